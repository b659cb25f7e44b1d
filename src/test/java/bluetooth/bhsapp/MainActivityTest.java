/*
 * Robolectric tests that start MainActivity on a prepared device through Start.launch and drive it
 * by clicking its buttons. press clears the log, clicks a button, and collects from the BhsService
 * log the last digit of each line that begins with the button's word, giving one int per subsystem
 * id in order. The tests also check the app's own lines under the tag BHSApp, the Robolectric
 * shadows of ActivityManager and AudioManager, and the device state that assertSubsystemsOn reads.
 * The remote helper wraps a binder so that asInterface cannot find it locally, which makes every
 * call go through Proxy and onTransact.
 */
package bluetooth.bhsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import vendor.qti.hardware.bhs.Ibhs;
import vendor.qti.hardware.bhs.IbhsCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh service and no
     * callback carries over from another test.
     */
    private final BhsService service = new BhsService();

    static List<String> log(String tag) {
        // Only the message text is kept, so tests compare plain strings and ignore level and tag.
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(Collectors.toList());
    }

    /** What the service got back for each subsystem id on the last press. */
    static int[] press(MainActivity activity, String button) {
        // Clearing first keeps only this press's lines; without it, a second press would also
        // count the first press's results.
        ShadowLog.clear();
        Start.button(activity, button).performClick();
        // BhsService logs lines such as "DisableSubSystem(0) = 1", which begin with the button
        // word Disable; the last character minus '0' turns "= 1" into 1. Each result is therefore
        // read as a single decimal digit.
        return log(BhsService.TAG).stream().filter(line -> line.startsWith(button))
                .mapToInt(line -> line.charAt(line.length() - 1) - '0').toArray();
    }

    /** Radio, Wi-Fi and Bluetooth are all on and airplane mode off, or the other way round. */
    static void assertSubsystemsOn(MainActivity activity, boolean on) {
        assertEquals(on, activity.telephonyManager.isRadioOn());
        assertEquals(on, activity.wifiManager.isWifiEnabled());
        assertEquals(on, activity.bluetoothAdapter.isEnabled());
        // The default of -1 makes a missing setting fail both the on and the off expectation.
        assertEquals(on ? 0 : 1, Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, -1));
    }

    /** A binder in front of local that is not local itself, as one from another process. */
    static IBinder remote(IBinder local) {
        // A plain Binder with no attached interface gives null from queryLocalInterface, so
        // asInterface builds a Proxy, and this onTransact passes the parcels on to the wrapped
        // binder's transact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void startRegistersCallbackAndShowsButtons() {
        MainActivity activity = Start.launch(service);
        assertTrue(activity.isResumed());
        assertTrue(log("BHSApp").contains("Obtained IBinder successfully"));
        // The service binder is the local BhsService, so registration is a direct call and the
        // service holds the activity's own Stub rather than a Proxy.
        assertTrue(service.callback instanceof IbhsCallback.Stub);
        for (String word : new String[] {"Disable", "Enable", "Battery events"}) {
            assertTrue(Start.button(activity, word).isShown());
        }
    }

    @Test
    public void undeclaredServiceIsLoggedAndScreenStillShows() {
        // null leaves the service undeclared, so the activity must start and handle its buttons
        // without a binder.
        MainActivity activity = Start.launch(null);
        assertTrue(log("BHSApp").contains("Ibhs not Declared"));
        assertTrue(activity.isResumed());
        assertTrue(Start.button(activity, "Disable").isShown());
        for (String word : new String[] {"Disable", "Enable", "Battery events"}) {
            Start.button(activity, word).performClick();
        }
        // Each of the three buttons logs this line once when there is no service.
        assertEquals(3, Collections.frequency(log("BHSApp"), "Ibhs service not available"));
    }

    @Test
    public void bluetoothPermissionDecidesRequest() {
        // While BLUETOOTH_CONNECT is not granted, launching asks for the three Bluetooth
        // permissions with request code 2.
        ShadowActivity.PermissionsRequest request = shadowOf(Start.launch(service)).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_PRIVILEGED,
                Manifest.permission.BLUETOOTH_CONNECT}, request.requestedPermissions);

        // Once BLUETOOTH_CONNECT is granted, a second launch starts the enable-Bluetooth intent
        // with request code 1 instead.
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
        // An empty result array is logged as denied, the same as an explicit denial.
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        List<String> lines = log("BHSApp");
        assertEquals(List.of("BT Permission granted ", "BT Permission denied ", "BT Permission denied "),
                lines.subList(lines.size() - 3, lines.size()));
    }

    @Test
    public void disableSwitchesSubsystemsOffOnce() {
        MainActivity activity = Start.launch(service);
        // Nine results, one for each id from BHS_SS_MODEM to BHS_SS_GNSS: the first six report 1
        // and the last three report 0.
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 0, 0, 0}, press(activity, "Disable"));
        assertSubsystemsOn(activity, false);
        ShadowActivityManager activityManager = shadowOf(activity.getSystemService(ActivityManager.class));
        assertTrue(activityManager.isPackageForceStopped("org.codeaurora.snapcam"));
        assertTrue(activityManager.isPackageForceStopped("com.android.camera2"));
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);

        // A second press gives 0 for the first four ids now that those subsystems are already off,
        // while the fifth and sixth still report 1.
        assertArrayEquals(new int[] {0, 0, 0, 0, 1, 1, 0, 0, 0}, press(activity, "Disable"));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // With the focus request refused, the sixth result drops to 0, which ties that id to the
        // audio focus request checked above.
        assertEquals(0, press(activity, "Disable")[5]);
    }

    @Test
    public void enableSwitchesSubsystemsBackOn() {
        MainActivity activity = Start.launch(service);
        press(activity, "Disable");
        // After a disable, enable reports 1 for the first four ids and the sixth, and 0 for the
        // fifth and the last three.
        assertArrayEquals(new int[] {1, 1, 1, 1, 0, 1, 0, 0, 0}, press(activity, "Enable"));
        assertSubsystemsOn(activity, true);
        ShadowAudioManager audio = shadowOf(activity.getSystemService(AudioManager.class));
        // Enabling abandons focus with the same listener that disabling used to request it.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void batteryEventsReachService() {
        press(Start.launch(service), "Battery events");
        // Battery events trigger no subsystem calls, so this is the service's only log line.
        assertEquals(List.of("physical battery events started"), log(BhsService.TAG));
    }

    @Test
    public void callsCrossBinderBothWays() throws RemoteException {
        MainActivity activity = Start.launch(service);
        // Wrapping the activity's callback sends these calls through Proxy.call and
        // Stub.onTransact, including the string reply path used for the hash.
        IbhsCallback callback = IbhsCallback.Stub.asInterface(remote(service.callback.asBinder()));
        assertEquals(1, callback.DisableSubSystem(0));
        assertFalse(activity.telephonyManager.isRadioOn());
        assertEquals(1, callback.getInterfaceVersion());
        assertEquals("84a7d3b81d4a259449b1e042e0c4d353885421ed", callback.getInterfaceHash());

        BhsService other = new BhsService();
        // The other direction: the service is reached through a Proxy. assertSame below shows that
        // a binder passed within this process arrives as the same object.
        Ibhs proxy = Ibhs.Stub.asInterface(remote(other));
        assertEquals(1, proxy.registerCallback(service.callback));
        assertSame(service.callback, other.callback);
        // Event 7 falls to BhsService's default branch, which logs the event and returns BHS_ERR,
        // read back here as 0.
        assertEquals(0, proxy.bhsEvent(7));
        assertTrue(log(BhsService.TAG).contains("unknown event 7"));
    }

    @Test
    public void serviceDeathIsLogged() {
        MainActivity activity = Start.launch(service);
        // Calling the death recipients the activity linked to the service binder imitates the
        // service process dying.
        for (IBinder.DeathRecipient recipient : shadowOf((Binder) ServiceManager.getService(Start.SERVICE)).getDeathRecipients()) {
            recipient.binderDied();
        }
        assertTrue(log("BHSApp").contains("Binder is dead"));
        // After binderDied, Disable produces no service log lines and the activity reports the
        // service as unavailable.
        assertEquals(0, press(activity, "Disable").length);
        assertTrue(log("BHSApp").contains("Ibhs service not available"));
    }

    @Test
    public void audioFocusChangesAreLogged() {
        MainActivity activity = Start.launch(service);
        press(activity, "Disable");
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // 42 is not one of the focus constants, so it exercises the listener's fallback message.
        listener.onAudioFocusChange(42);
        List<String> lines = log("BHSApp");
        assertEquals(List.of("This app gained Audio focus", "This app lost Audio focus", "Unknown audio focus change: 42"),
                lines.subList(lines.size() - 3, lines.size()));
    }
}
