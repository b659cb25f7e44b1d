package bluetooth.bhsapp;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import vendor.qti.hardware.bhs.Ibhs;

/**
 * The start: runs MainActivity under Robolectric on a device made of stand-ins, prints the app's
 * and the service's log, and presses the buttons named by -Dpress (comma-separated), in order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final String SERVICE = Ibhs.DESCRIPTOR + "/default";

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        MainActivity activity = launch(new BhsService());
        for (String name : System.getProperty("press", "").split(",")) {
            if (!name.isEmpty()) {
                button(activity, name.trim()).performClick();
            }
        }
    }

    /**
     * Prepares the device as a phone has it (airplane mode off; radio, Wi-Fi and Bluetooth on),
     * declares the given bhs service (none: not declared) and starts MainActivity.
     */
    static MainActivity launch(BhsService service) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        app.getSystemService(TelephonyManager.class).setRadioPower(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        if (service != null) {
            ShadowServiceManager.addBinderService(SERVICE, Ibhs.class, service);
            ShadowServiceManager.setServiceDeclaredOrNot(SERVICE, true);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The layout's button with the given word on it. */
    static Button button(MainActivity activity, String text) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            Button button = (Button) layout.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }
}
