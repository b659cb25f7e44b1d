package bluetooth.bhsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final BhsService service = new BhsService();

    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(Collectors.toList());
    }

    @Test
    public void startRegistersCallbackAndShowsButtons() {
        MainActivity activity = Start.launch(service);
        assertTrue(activity.isResumed());
        assertTrue(log("BHSApp").contains("Obtained IBinder successfully"));
        assertTrue(service.callback instanceof vendor.qti.hardware.bhs.IbhsCallback.Stub);
        for (String word : new String[] {"Disable", "Enable", "Battery events"}) {
            assertTrue(Start.button(activity, word).isShown());
        }
    }

    @Test
    public void undeclaredServiceIsLoggedAndScreenStillShows() {
        MainActivity activity = Start.launch(null);
        assertTrue(log("BHSApp").contains("Ibhs not Declared"));
        assertTrue(activity.isResumed());
        assertTrue(Start.button(activity, "Disable").isShown());
    }

    @Test
    public void bluetoothPermissionDecidesRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(Start.launch(service)).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED,
                Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowActivity.IntentForResult started = shadowOf(Start.launch(service)).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
        assertEquals(1, started.requestCode);
    }

    @Test
    public void permissionResultLogsGrantedOrDenied() {
        MainActivity activity = Start.launch(service);
        String[] asked = {Manifest.permission.BLUETOOTH};
        activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        List<String> lines = log("BHSApp");
        assertEquals(List.of("BT Permission granted ", "BT Permission denied ", "BT Permission denied "),
                lines.subList(lines.size() - 3, lines.size()));
    }
}
