package bluetooth.bhsapp;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	public static final class array {
		public static final int AdvertiseMode=0x7f010000;
		public static final int AdvertiseTxPower=0x7f010001;
	}

	public static final class dimen {
			public static final int activity_base_margin=0x7f020000;
	}

	public static final class drawable {
			public static final int ic_launcher=0x7f030000;
	}

	public static final class id {
		public static final int id_tv=0x7f040000;
	}

	public static final class layout {
		public static final int activity_main=0x7f050000;
	}

	public static final class string {
		public static final int app_name=0x7f060000;
		public static final int blank=0x7f060001;
		public static final int bt_finder=0x7f060002;
		public static final int cancel=0x7f060003;

	}
	public static final class style {
		public static final int AppBaseTheme=0x7f070000;
		public static final int AppTheme=0x7f070001;
		public static final int AppTheme_NOACTION_BAR=0x7f070002;
	}
}
