/*
 * Defines a one-method binder callback in the usual Binder stub-and-proxy pattern. The receiving
 * side extends Stub, which decodes incoming transactions; Proxy wraps a remote IBinder and encodes
 * calls. Both sides must agree on DESCRIPTOR and the transaction code, or enforceInterface and the
 * switch in onTransact will not accept the call.
 */
package com.motorola.mya.performance.service.battery;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMayaBatteryListener extends IInterface {
    public static abstract class Stub extends Binder implements
        IMayaBatteryListener {

        private static final String DESCRIPTOR =
            "com.motorola.mya.performance.service.battery.IMayaBatteryListener";

        static final int TRANSACTION_notifyRemind = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so calls skip parceling;
         * otherwise it wraps the binder in a new Proxy. A null binder gives null.
         */
        public static IMayaBatteryListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMayaBatteryListener) {
                return (IMayaBatteryListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION lets the platform ask for the descriptor; unknown codes
                // fall through to Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyRemind: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag travels as an int, and any nonzero value means true, matching Proxy
                    // writing 1 or 0.
                    boolean result = data.readInt() != 0;
                    notifyRemind(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMayaBatteryListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void notifyRemind(boolean alarm) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(alarm ? 1 : 0);
                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // listener to run, and the listener's own exceptions are not sent back to the
                    // caller.
                    mRemote.transact(TRANSACTION_notifyRemind, data, null,
                                     IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycled in finally so the Parcel goes back to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }
        };
    }

    void notifyRemind(boolean alarm) throws RemoteException;
}
