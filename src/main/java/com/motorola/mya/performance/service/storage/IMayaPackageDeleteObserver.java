/*
 * Carries a two-event callback for package deletion across Binder: one event signals that deleting
 * finished, the other reports a path where an error occurred. Stub runs on the receiving side,
 * checks the interface token and dispatches each incoming transaction code to onFinish or onError.
 * Proxy wraps a remote IBinder and turns each call into a one-way transaction, so the caller never
 * waits for the receiver and gets no result back. Both sides must agree on the descriptor string,
 * the two transaction codes and the order of fields in each parcel.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMayaPackageDeleteObserver extends IInterface {
    /**
     * called when deleting completely
     * @throws RemoteException
     */
    void onFinish() throws RemoteException;

    /**
     * called when deleting error occurs
     * @param path
     * @throws RemoteException
     */
    void onError(String path) throws RemoteException;

    abstract class Stub extends Binder implements IMayaPackageDeleteObserver {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use exactly the same value or the incoming call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.motorola.mya.performance.service.storage.IMayaPackageDeleteObserver";

        /**
         * These codes are the only link between a Proxy method and its Stub case, so renumbering
         * one side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_onFinish = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            // Registering here lets queryLocalInterface find this object when the caller lives in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMayaPackageDeleteObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In-process callers get the object itself and call it directly with no parcel, while
            // cross-process callers get a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IMayaPackageDeleteObserver) {
                return (IMayaPackageDeleteObserver)iInterface;
            }
            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads exactly the one string that Proxy.onError writes after the token; a
                    // null path written by the sender arrives as null.
                    onError(data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMayaPackageDeleteObserver {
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
            public void onFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY and a null reply parcel, transact returns without waiting,
                    // and exceptions thrown by the receiver's onFinish do not reach this caller.
                    mRemote.transact(TRANSACTION_onFinish, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onError(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_onError, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
