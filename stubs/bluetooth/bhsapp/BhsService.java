package bluetooth.bhsapp;

import android.os.RemoteException;
import android.util.Log;

import vendor.qti.hardware.bhs.Ibhs;
import vendor.qti.hardware.bhs.IbhsCallback;
import vendor.qti.hardware.bhs.bhsErrorType;
import vendor.qti.hardware.bhs.bhsEventType;
import vendor.qti.hardware.bhs.bhsSubSysType;

/**
 * Stand-in for the device's bhs service (vendor.qti.hardware.bhs.Ibhs/default): keeps the
 * registered callback and, for a disable or enable event, has it switch every subsystem in turn.
 */
public class BhsService extends Ibhs.Stub {
    static final String TAG = "BhsService";
    IbhsCallback callback;

    @Override
    public int registerCallback(IbhsCallback cb) {
        callback = cb;
        Log.d(TAG, "callback registered");
        return bhsErrorType.BHS_OK;
    }

    @Override
    public int bhsEvent(int event) throws RemoteException {
        if (callback == null) {
            Log.e(TAG, "no callback for event " + event);
            return bhsErrorType.BHS_ERR;
        }
        switch (event) {
            case bhsEventType.BHS_SS_DISABLE:
            case bhsEventType.BHS_SS_ENABLE:
                boolean disable = event == bhsEventType.BHS_SS_DISABLE;
                for (int id = bhsSubSysType.BHS_SS_MODEM; id <= bhsSubSysType.BHS_SS_GNSS; id++) {
                    int result = disable ? callback.DisableSubSystem(id) : callback.EnableSubSystem(id);
                    Log.d(TAG, (disable ? "DisableSubSystem(" : "EnableSubSystem(") + id + ") = " + result);
                }
                return bhsErrorType.BHS_OK;
            case bhsEventType.BHS_BAT_DEFAULT:
                Log.d(TAG, "physical battery events started");
                return bhsErrorType.BHS_OK;
            default:
                Log.e(TAG, "unknown event " + event);
                return bhsErrorType.BHS_ERR;
        }
    }
}
