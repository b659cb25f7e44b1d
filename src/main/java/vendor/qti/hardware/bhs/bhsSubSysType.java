package vendor.qti.hardware.bhs;

/**
 * Subsystem ids are plain ints running 0 to 8 with no gaps.
 */
public @interface bhsSubSysType {
	/* Add the subsystems that can perform BHS
    **/
	int BHS_SS_MODEM = 0;

	int BHS_SS_WLAN = 1;

	int BHS_SS_BT = 2;

	int BHS_SS_AIRPLANE = 3;

	int BHS_SS_CAMERA = 4;

	int BHS_SS_AUDIO = 5;

	int BHS_SS_VIDEO = 6;

	int BHS_SS_DISPLAY = 7;

	int BHS_SS_GNSS = 8;
}
