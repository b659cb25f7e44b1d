package bluetooth.bhsapp;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stand-in for the device's modem radio: a Robolectric shadow of TelephonyManager whose
 * isRadioOn and setRadioPower work over one radio state, as the phone service would.
 */
@Implements(TelephonyManager.class)
public class ShadowModemTelephonyManager extends ShadowTelephonyManager {
    private static boolean radioOn;

    @Implementation
    protected boolean isRadioOn() {
        return radioOn;
    }

    /**
     * Always true, with no permission check; the platform's version needs MODIFY_PHONE_STATE.
     */
    @Implementation
    protected boolean setRadioPower(boolean turnOn) {
        radioOn = turnOn;
        return true;
    }
}
