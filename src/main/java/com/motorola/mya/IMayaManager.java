/*
 * Binder interface for a registry that stores named binders and looks them up by name, with two
 * calls: addService and getService. Stub runs on the serving side and decodes each incoming
 * transaction in onTransact. Proxy runs on the calling side and encodes the same fields into a
 * Parcel. The two sides must agree on transaction codes and field order: for addService, the
 * token, then the name, then the binder; for getService, the token, then the name. The reply
 * always carries an exception status before the result. asInterface hands back the local object
 * when caller and stub share a process, which avoids marshalling.
 */
package com.motorola.mya;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMayaManager extends IInterface {

    public abstract static class Stub extends Binder implements IMayaManager {
        /**
         * Interface token that the proxy writes at the start of every call and the stub checks, so
         * both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.motorola.mya.IMayaManager";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, and the proxy and the
         * onTransact switch must use the same code for each method.
         */
        static final int TRANSACTION_addService = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getService = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it directly within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.motorola.mya.IMayaManager
         * interface, generating a proxy if needed.
         */
        public static IMayaManager asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a proxy around null.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMayaManager))) {
                return ((IMayaManager) iin);
            }
            // The binder belongs to another process, so calls are wrapped in a Proxy that marshals
            // them through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered
                // without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_addService:
                    // enforceInterface throws a SecurityException when the incoming token does not
                    // match DESCRIPTOR, so a foreign call fails before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    IBinder _arg1 = data.readStrongBinder();
                    int _result = this.addService(_arg0, _arg1);
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException first and only then reads the result.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getService:
                    data.enforceInterface(DESCRIPTOR);
                    String _arg2 = data.readString();
                    IBinder _result2 = this.getService(_arg2);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result2);
                    return true;
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMayaManager {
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
            public int addService(String name, IBinder b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeStrongBinder(b);
                    mRemote.transact(Stub.TRANSACTION_addService, data, reply, 0);
                    // readException rethrows, in the caller, an exception that the remote side
                    // wrote into the reply.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder getService(String name)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemote.transact(Stub.TRANSACTION_getService, data, reply, 0);
                    reply.readException();
                    _result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }
    /**
     * Registers a binder under a name; the service implementation treats a null binder as removal
     * and returns -1 for an empty name, otherwise 0.
     */
    public int addService(String name, IBinder b)
            throws RemoteException;
    /**
     * Returns the binder stored for the name, or null when none is stored.
     */
    public IBinder getService(String name)
            throws RemoteException;
}
