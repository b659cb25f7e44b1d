/*
 * Connects to the Ibhs vendor binder service, registers a callback stub through which that service
 * asks the app to switch device subsystems off or on, and offers three button handlers that send
 * events to the service. onCreate fetches the telephony and Wi-Fi managers and the Bluetooth
 * adapter before initialisation registers the callback, so those fields are set before the service
 * can call into the stub. The service handle iBatteryHotSwap is shared by the button handlers and
 * the death recipient, which clears it when the remote process dies. The audio focus helpers and
 * forceStopCamera are used only by the callback cases.
 */
package bluetooth.bhsapp;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import vendor.qti.hardware.bhs.Ibhs;
import vendor.qti.hardware.bhs.IbhsCallback;
import vendor.qti.hardware.bhs.bhsEventType;
import vendor.qti.hardware.bhs.bhsSubSysType;

public class MainActivity extends Activity {
    private static final String TAG = "BHSApp";
    /**
     * Set only by initialisation and cleared by deathRecipient; each button handler checks it for
     * null before calling the service.
     */
    private Ibhs iBatteryHotSwap;
    boolean battery_event_flag = false;
    /**
     * Set to true by forceStopCamera and never cleared; the camera disable case reads it right
     * after calling that method.
     */
    boolean camera_flag = false;
    TelephonyManager telephonyManager;
    WifiManager wifiManager;
    /**
     * Reassigned from getSystemService on every airplane request in either callback method rather
     * than once in onCreate.
     */
    private ConnectivityManager mCM;
    /**
     * The bhs service calls back into this stub with the bhsSubSysType ids handled below, so these
     * cases must stay in step with the ids the service sends. Each method returns 1 when the
     * subsystem changed state, and 0 when it was already in the requested state, the change
     * failed, or the subsystem is not handled.
     */
    private IbhsCallback iBatteryHotSwapCb = new IbhsCallback.Stub() {
        @Override
        public int DisableSubSystem(int subsys) {
            // Each case checks the current state first, so a disable request for a subsystem that
            // is already off returns 0 without touching it.
            switch (subsys) {
                case bhsSubSysType.BHS_SS_MODEM:
                    if (telephonyManager.isRadioOn()) {
                        // A false return from setRadioPower makes the callback report 0, just as
                        // the already-off check above does.
                        if (telephonyManager.setRadioPower(false)) {
                            Log.d(TAG, "Modem disabled successfully!");
                        } else {
                            Log.d(TAG, "Modem disable failed!");
                            return 0;
                        }
                    } else {
                        Log.d(TAG, "MODEM already disabled!");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_WLAN:
                    if (wifiManager.isWifiEnabled()) {
                        if (wifiManager.setWifiEnabled(false)) {
                            Log.d(TAG, "Wifi disabled successfully!");
                        } else {
                            Log.d(TAG, "Wifi disable failed!");
                            return 0;
                        }
                    } else {
                        Log.d(TAG, "WLAN already disabled!");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_BT:
                    if (bluetoothAdapter.isEnabled()) {
                        if (!bluetoothAdapter.disable(false)) {
                            Log.e(TAG, "Bluetooth disable failed!");
                            return 0;
                        } else {
                            Log.d(TAG, "Bluetooth disabled successfully!");
                        }
                    } else {
                        Log.d(TAG, "Bluetooth already disabled!");
                        return 0;
                    }
                    break;
                // AIRPLANE_MODE_ON holds 0 when airplane mode is off, so only then is it switched
                // on. If the setting is missing, the stack trace is printed and the case still
                // breaks to return 1.
                case bhsSubSysType.BHS_SS_AIRPLANE:
                    mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        if (Settings.Global.getInt(getContentResolver(),Settings.Global.AIRPLANE_MODE_ON) == 0) {
                            mCM.setAirplaneMode(true);
                            Log.d(TAG, "Airplane mode enabled successfully!");
                        } else {
                            Log.d(TAG, "Airplane mode already enabled!");
                            return 0;
                        }
                    }catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                // forceStopCamera sets camera_flag before this check, so this branch logs success
                // whether or not a camera app was running.
                case bhsSubSysType.BHS_SS_CAMERA:
                    forceStopCamera();
                    if (camera_flag){
                        Log.d(TAG, "CAMERA Disable successfully!");
                    }else {
                        Log.d(TAG, "No CAMERA app running...!");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_AUDIO:
                    // Requests permanent focus on the music stream; an app that held focus gets a
                    // loss callback and may pause its playback.
                    int status = requestAudioFocus();
                    if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        Log.d(TAG, "This APP gained Audio focus if any audio session running it will be paused!");
                    } else {
                        Log.d(TAG, "Unable to get Audio focus, Audio will not be handled..");
                        return 0;
                    }
                    break;
                // Video and display have no disable action and always report 0.
                case bhsSubSysType.BHS_SS_VIDEO:
                    Log.d(TAG, "no BHS_SS_VIDEO Disable implemented!");
                    return 0;
                case bhsSubSysType.BHS_SS_DISPLAY:
                    Log.d(TAG, "no BHS_SS_DISPLAY Disable implemented!");
                    return 0;
                default:
                    Log.d(TAG, "Invalid subsys:"+subsys);
                    return 0;
            }
            // Reached only by cases that break after changing state; every other path has already
            // returned 0.
            return 1;
        }
        @Override
        public int EnableSubSystem(int subsys) {
            // Mirrors DisableSubSystem with the state checks inverted: a subsystem already on
            // returns 0.
            switch (subsys) {
                case bhsSubSysType.BHS_SS_MODEM:
                    if (!telephonyManager.isRadioOn()) {
                        if (telephonyManager.setRadioPower(true)) {
                            Log.d(TAG, "Modem enabled successfully!");
                        } else {
                            Log.d(TAG, "Modem enable failed!");
                            return 0;
                        }
                    } else {
                        Log.d(TAG, "Modem already enabled!");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_WLAN:
                    if (!wifiManager.isWifiEnabled()) {
                        if (wifiManager.setWifiEnabled(true)) {
                            Log.d(TAG, "Wifi Enabled successfully!");
                        } else {
                            Log.d(TAG, "Wifi Enable failed!!!");
                            return 0;
                        }
                    } else {
                        Log.d(TAG, "WLAN already enabled!");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_BT:
                    if (!bluetoothAdapter.isEnabled()) {
                        if (!bluetoothAdapter.enable()) {
                            Log.e(TAG, "BT Enable failed!");
                            return 0;
                        } else {
                            Log.d(TAG, "BT Enabled successfully!");
                        }
                    } else {
                        Log.d(TAG, "BT already enabled!");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_AIRPLANE:
                    mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        // A value of 1 means airplane mode is on; as in the disable path, a
                        // missing setting still ends in return 1.
                        if (Settings.Global.getInt(getContentResolver(),Settings.Global.AIRPLANE_MODE_ON) == 1) {
                            mCM.setAirplaneMode(false);
                            Log.d(TAG, "Airplane mode disabled successfully!");
                        } else {
                            Log.d(TAG, "Airplane mode already disabled!");
                            return 0;
                        }
                    }catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                        break;
                // The camera cannot be reopened here, so this request always reports 0.
                case bhsSubSysType.BHS_SS_CAMERA:
                    Log.d(TAG, "Not implemented camera re-open");
                    return 0;
                case bhsSubSysType.BHS_SS_AUDIO:
                    // Releasing focus through the same listener lets a player paused by the
                    // earlier request regain it; AUDIOFOCUS_REQUEST_GRANTED means the release
                    // succeeded.
                    int status = abandonAudioFocus();
                    if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        Log.d(TAG, "we abandoned Audio focus, privious session may resumed or still paused");
                    } else {
                        Log.d(TAG, "Unable to abandon Audio focus, Audio will not be handled..");
                        return 0;
                    }
                    break;
                case bhsSubSysType.BHS_SS_VIDEO:
                    Log.d(TAG, "BHS_SS_VIDEO Enable not handled");
                    return 0;
                case bhsSubSysType.BHS_SS_DISPLAY:
                    Log.d(TAG, "BHS_SS_DISPLAY Enable not handledn");
                    return 0;
                default:
                    Log.d(TAG, "Invalid subsys:" +subsys);
                    return 0;
            }
            return 1;
        }

        // Reports the version and hash of the callback interface this stub was built against, so
        // the service can check it matches its own definition.
        @Override
        public final int getInterfaceVersion() {
            return IbhsCallback.VERSION;
        }

        @Override
        public final String getInterfaceHash() {
            return IbhsCallback.HASH;
        }
    };
    /**
     * Clears the handle when the service process dies, so button presses log that the service is
     * unavailable instead of calling a dead binder. No reconnect is attempted.
     */
    private IBinder.DeathRecipient deathRecipient =
            new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.d(TAG, "Binder is dead");
                    iBatteryHotSwap = null;
                }
            };
    /**
     * Assigned in onCreate from getDefaultAdapter; the Bluetooth callback cases use it without a
     * null check.
     */
    BluetoothAdapter bluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initialisation registers the callback because the modem and WLAN cases
        // dereference these managers.
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
        // The boolean result is ignored; the adapter is fetched and the service connected whether
        // or not permission is granted yet.
        checkBTPermissions();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setContentView(R.layout.activity_main);
        initialisation();
    }

    /**
     * With BLUETOOTH_CONNECT granted, it launches the system prompt to turn Bluetooth on (request
     * code 1) and returns true. Otherwise it asks for three Bluetooth permissions under request
     * code 2 and returns false.
     */
    private boolean checkBTPermissions() {
        int permissionCheck = this.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, 1);
        } else {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_PRIVILEGED,
                            Manifest.permission.BLUETOOTH_CONNECT},
                            2);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "BT Permission granted ");
                } else {
                    Log.d(TAG, "BT Permission denied ");
                }
                return;
        }
    }

    private void initialisation() {
        // The instance name is the interface descriptor plus "/default"; when no such instance is
        // declared, the method returns and iBatteryHotSwap stays null.
        boolean isDeclared = ServiceManager.isDeclared(Ibhs.DESCRIPTOR + "/default");
        Log.d(TAG, "Ibhs.DESCRIPTOR " + Ibhs.DESCRIPTOR + " isDeclared " + isDeclared);
        if (!isDeclared) {
            Log.e(TAG, "Ibhs not Declared");
            return;
        }
        // waitForDeclaredService blocks until the declared service is up, and allowBlocking lets
        // synchronous calls through this binder block without warnings.
        IBinder binder = Binder.allowBlocking(ServiceManager.waitForDeclaredService(
                        Ibhs.DESCRIPTOR + "/default"));
        if (binder == null) {
            Log.e(TAG, "Failed to obtain IBinder");
            return;
        } else {
            Log.d(TAG, "Obtained IBinder successfully");
        }
        iBatteryHotSwap = Ibhs.Stub.asInterface(binder);
        try {
            // Linked before registering the callback; a failure here is only logged, and
            // registration still goes ahead.
            binder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            Log.e(TAG, "unable to link death recipient for "+ binder + " or callback registration failed : " + e);
        }
        try {
            // After this call the service can invoke DisableSubSystem or EnableSubSystem at any
            // time on a binder thread, not on the UI thread.
            iBatteryHotSwap.registerCallback(iBatteryHotSwapCb);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "unable to registerCallback "+ e);
        }
    }

    /**
     * Button handler. iBatteryHotSwap stays unset when initialisation returns early, and is
     * cleared again when the service dies; a press then only logs that the service is not available.
     */
    public void disable_ss(View v) {
        // Sends BHS_SS_DISABLE to the service; a RemoteException is only printed and the button
        // gives no other feedback.
        Log.d(TAG, "Calling  bhsEvent disable event:0");
        if (iBatteryHotSwap == null) {
            Log.e(TAG, "Ibhs service not available");
            return;
        }
        try {
            iBatteryHotSwap.bhsEvent(bhsEventType.BHS_SS_DISABLE);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as disable_ss, but sends BHS_SS_ENABLE.
     */
    public void enable_ss(View v) {
        Log.d(TAG, "Calling  bhsEvent enable event:1");
        if (iBatteryHotSwap == null) {
            Log.e(TAG, "Ibhs service not available");
            return;
        }
        try {
            iBatteryHotSwap.bhsEvent(bhsEventType.BHS_SS_ENABLE);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the other two handlers, sending BHS_BAT_DEFAULT to the service.
     */
    public void battery_event(View v) {
        Log.d(TAG, "Initializing physical battery events:2");
        if (iBatteryHotSwap == null) {
            Log.e(TAG, "Ibhs service not available");
            return;
        }
        try {
            iBatteryHotSwap.bhsEvent(bhsEventType.BHS_BAT_DEFAULT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs focus changes and takes no action. The same instance must be passed to both
     * request and abandon so the system can match the two calls.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    /* We have gained focus */
                    Log.d(TAG, "This app gained Audio focus");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    /* We have lost focus */
                    Log.d(TAG, "This app lost Audio focus");
                    break;
                default:
                    Log.d(TAG, "Unknown audio focus change: " + focusChange);
            }
        }
    };

    /**
     * Returns the AudioManager result code, which the audio disable case compares with
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private int requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        return am.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Uses the same listener instance as requestAudioFocus, so it releases exactly the request
     * made there.
     */
    private int abandonAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        return am.abandonAudioFocus(mAudioFocusChangeListener);
    }

    /**
     * Force-stops two camera packages by name and sets camera_flag unconditionally, whether either
     * package was installed or running.
     */
    public void forceStopCamera(){
        ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mActivityManager.forceStopPackage("org.codeaurora.snapcam");
        mActivityManager.forceStopPackage("com.android.camera2");
        camera_flag = true;
    }
}
