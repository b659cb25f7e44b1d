/*
 * Defines the two-method bhs binder interface and how its calls are marshalled on both ends. A
 * caller turns an IBinder into an Ibhs through Stub.asInterface: it gets the object itself when it
 * lives in this process, and a Proxy otherwise. The Proxy writes the interface token and the
 * argument into a Parcel and transacts with a method code. On the receiving Stub, onTransact
 * checks the token, reads the argument in the same order, calls the implementation, and writes an
 * exception header and then the int result. Proxy.call reads them back in that same order.
 */
package vendor.qti.hardware.bhs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The bhs service's AIDL interface, in the form the AIDL compiler gives a Java interface,
 * trimmed to what the app uses. Each method returns a bhsErrorType code.
 */
public interface Ibhs extends IInterface {
    String DESCRIPTOR = "vendor.qti.hardware.bhs.Ibhs";

    int registerCallback(IbhsCallback cb) throws RemoteException;

    int bhsEvent(int event) throws RemoteException;

    abstract class Stub extends Binder implements Ibhs {
        /**
         * These codes are the only link between Proxy and onTransact, so both sides must number
         * the methods the same way.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_bhsEvent = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, and callers in the same process skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind obj, or a Proxy that marshals each call to it. */
        public static Ibhs asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof Ibhs) {
                return (Ibhs) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int result;
            switch (code) {
                // The descriptor query is answered without a token check and without an exception
                // header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // enforceInterface throws when the token written by the Proxy's
                    // writeInterfaceToken is not this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder read here becomes a null callback, because asInterface returns
                    // null for null.
                    result = registerCallback(IbhsCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_bhsEvent:
                    data.enforceInterface(DESCRIPTOR);
                    result = bhsEvent(data.readInt());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Proxy.call reads the exception header before the int, so the header must be written
            // first.
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements Ibhs {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int registerCallback(IbhsCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // The callback travels as a binder, which onTransact reads with readStrongBinder
                // and wraps again through IbhsCallback.Stub.asInterface.
                data.writeStrongInterface(cb);
                return call(TRANSACTION_registerCallback, data);
            }

            @Override
            public int bhsEvent(int event) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(event);
                return call(TRANSACTION_bhsEvent, data);
            }

            private int call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // false means the far side did not handle this code, as happens when its
                    // onTransact falls through to the default branch.
                    if (!mRemote.transact(code, data, reply, 0)) {
                        throw new RemoteException("Method " + code + " is unimplemented.");
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
