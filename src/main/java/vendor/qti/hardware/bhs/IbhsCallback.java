/*
 * Defines the callback interface through which the bhs service asks this process to disable or
 * enable one subsystem by int id, plus the usual version and hash queries. Stub.asInterface picks
 * the local object or a Proxy. The Proxy writes the token and any int arguments and transacts. On
 * the receiving Stub, onTransact reads them back in order, calls the implementation, and replies
 * with an exception header followed by an int, or a string for the hash query. Unlike in Ibhs, the
 * Proxy's call hands the reply Parcel back to its caller, which reads the result from it.
 */
package vendor.qti.hardware.bhs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback the bhs service calls to switch subsystems (bhsSubSysType ids), in the form the
 * AIDL compiler gives a versioned Java interface, trimmed to what is used.
 */
public interface IbhsCallback extends IInterface {
    String DESCRIPTOR = "vendor.qti.hardware.bhs.IbhsCallback";
    int VERSION = 1;
    String HASH = "84a7d3b81d4a259449b1e042e0c4d353885421ed";

    int DisableSubSystem(int subsys) throws RemoteException;

    int EnableSubSystem(int subsys) throws RemoteException;

    int getInterfaceVersion() throws RemoteException;

    String getInterfaceHash() throws RemoteException;

    abstract class Stub extends Binder implements IbhsCallback {
        static final int TRANSACTION_DisableSubSystem = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_EnableSubSystem = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * FIRST_CALL_TRANSACTION is 1, so getInterfaceVersion gets 16777215, which is
         * LAST_CALL_TRANSACTION, and getInterfaceHash gets the code one below. These codes sit at
         * the top of the range, far from the method codes, so they keep their numbers however many
         * methods come before them.
         */
        static final int TRANSACTION_getInterfaceVersion = IBinder.FIRST_CALL_TRANSACTION + 16777214;
        static final int TRANSACTION_getInterfaceHash = IBinder.FIRST_CALL_TRANSACTION + 16777213;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind obj, or a Proxy that marshals each call to it. */
        public static IbhsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IbhsCallback) {
                return (IbhsCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checked before the switch, so the descriptor query needs no token and writes no
            // exception header.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int result;
            switch (code) {
                case TRANSACTION_DisableSubSystem:
                    data.enforceInterface(DESCRIPTOR);
                    result = DisableSubSystem(data.readInt());
                    break;
                case TRANSACTION_EnableSubSystem:
                    data.enforceInterface(DESCRIPTOR);
                    result = EnableSubSystem(data.readInt());
                    break;
                case TRANSACTION_getInterfaceVersion:
                    data.enforceInterface(DESCRIPTOR);
                    result = getInterfaceVersion();
                    break;
                case TRANSACTION_getInterfaceHash:
                    data.enforceInterface(DESCRIPTOR);
                    // The hash reply carries a string instead of an int, so this case writes its
                    // own reply and returns before the shared int write below.
                    reply.writeNoException();
                    reply.writeString(getInterfaceHash());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IbhsCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int DisableSubSystem(int subsys) throws RemoteException {
                // The reply comes back already positioned past its exception header, so the first
                // readInt gives the result.
                return call(TRANSACTION_DisableSubSystem, subsys).readInt();
            }

            @Override
            public int EnableSubSystem(int subsys) throws RemoteException {
                return call(TRANSACTION_EnableSubSystem, subsys).readInt();
            }

            @Override
            public int getInterfaceVersion() throws RemoteException {
                return call(TRANSACTION_getInterfaceVersion).readInt();
            }

            @Override
            public String getInterfaceHash() throws RemoteException {
                return call(TRANSACTION_getInterfaceHash).readString();
            }

            /** Sends a call with its int arguments; gives back the reply, past its exception. */
            private Parcel call(int code, int... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // DisableSubSystem and EnableSubSystem pass one int here, while the version
                    // and hash queries pass none, so for those only the token is written.
                    for (int arg : args) {
                        data.writeInt(arg);
                    }
                    // false means the far side did not handle the code, such as a peer whose
                    // onTransact ends in its default branch.
                    if (!mRemote.transact(code, data, reply, 0)) {
                        throw new RemoteException("Method " + code + " is unimplemented.");
                    }
                    // readException rethrows any exception the far side recorded in its reply
                    // header; only once it returns does the reply hold the result.
                    reply.readException();
                    return reply;
                } finally {
                    // Only the request is recycled here, because the caller still has to read its
                    // result from the reply.
                    data.recycle();
                }
            }
        }
    }
}
