/*
 * Defines the binder interface through which a client reads the automatic speed-up setting,
 * fetches the apps to stop, toggles the setting, triggers stopping and registers its callback.
 * Proxy writes the interface token and arguments into a request parcel, sends it synchronously and
 * reads the reply. Stub, extended by the service, checks the token, calls the matching method and
 * writes a no-exception marker before any result. The encodings in Proxy and in onTransact must
 * mirror each other field for field and in the same order. Listener arguments cross as binder
 * objects and are turned back into IBoostUpListener on the receiving side.
 */
package com.motorola.mya.performance.service.accelerate;

public interface IBoostUpManager extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements IBoostUpManager
    {
        private static final java.lang.String DESCRIPTOR = "com.motorola.mya.performance.service.accelerate.IBoostUpManager";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; both sides must agree or a
         * call lands on the wrong method.
         */
        static final int TRANSACTION_getAccelerateAuto = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getAccelerateAppList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_updateAutoAccSwitch = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_performAcceleration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_registerListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        static final int TRANSACTION_unRegisterListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBoostUpManager interface,
         * generating a proxy if needed.
         */
        public static IBoostUpManager asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // Within the service's own process this returns the Stub itself, skipping parcels
            // entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBoostUpManager))) {
                return ((IBoostUpManager)iin);
            }
            return new IBoostUpManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // A descriptor query is answered without a token check, since it carries no
                // arguments.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getAccelerateAuto: {
                    data.enforceInterface(descriptor);
                    boolean result = this.getAccelerateAuto();
                    // Proxy reads the exception header before the value, so writeNoException has
                    // to come first here.
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getAccelerateAppList: {
                    data.enforceInterface(descriptor);
                    // A null list is written as a null marker and arrives as null at the client.
                    java.util.List result = this.getAccelerateAppList();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_updateAutoAccSwitch: {
                    data.enforceInterface(descriptor);
                    // Any non-zero int reads as true, matching the 1 or 0 Proxy writes.
                    boolean b0 = (0 != data.readInt());
                    this.updateAutoAccSwitch(b0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_performAcceleration: {
                    data.enforceInterface(descriptor);
                    // A null list sent by Proxy comes back as null here, which BoostUpService
                    // treats as a request to speed up everything.
                    java.util.List p0 = data.createStringArrayList();
                    this.performAcceleration(p0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(descriptor);
                    // A null binder gives a null listener, because asInterface returns null for
                    // null.
                    IBoostUpListener p0 = IBoostUpListener.Stub.asInterface(data.readStrongBinder());
                    this.registerListener(p0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterListener: {
                    data.enforceInterface(descriptor);
                    IBoostUpListener p0 = IBoostUpListener.Stub.asInterface(data.readStrongBinder());
                    this.unRegisterListener(p0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBoostUpManager
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public boolean getAccelerateAuto() throws android.os.RemoteException
            {
                // Both parcels come from the pool and are recycled in finally even if transact
                // throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so the calling thread waits for the
                    // service.
                    mRemote.transact(Stub.TRANSACTION_getAccelerateAuto, data, reply, 0);
                    // Rethrows an exception the service reported before any value is read.
                    reply.readException();
                    result = (0 != reply.readInt());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public java.util.List<AccelerateAppInfo> getAccelerateAppList() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.util.List<AccelerateAppInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccelerateAppList, data, reply, 0);
                    reply.readException();
                    // Rebuilds each item through AccelerateAppInfo.CREATOR; yields null if the
                    // service wrote a null list.
                    result = reply.createTypedArrayList(AccelerateAppInfo.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void updateAutoAccSwitch(boolean auto) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0 to match the int read in onTransact.
                    data.writeInt(((auto) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_updateAutoAccSwitch, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void performAcceleration(java.util.List<String> packg) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is allowed here and reaches the service as null.
                    data.writeStringList(packg);
                    mRemote.transact(Stub.TRANSACTION_performAcceleration, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IBoostUpListener listener) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's binder, or null; the service turns it back into a
                    // Proxy, or its own local object, through asInterface.
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegisterListener(IBoostUpListener listener) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unRegisterListener, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public boolean getAccelerateAuto() throws android.os.RemoteException;

    public java.util.List<AccelerateAppInfo> getAccelerateAppList() throws android.os.RemoteException;

    public void updateAutoAccSwitch(boolean auto) throws android.os.RemoteException;

    public void performAcceleration(java.util.List<String> packg) throws android.os.RemoteException;

    public void registerListener(IBoostUpListener listener) throws android.os.RemoteException;

    public void unRegisterListener(IBoostUpListener listener) throws android.os.RemoteException;
}
