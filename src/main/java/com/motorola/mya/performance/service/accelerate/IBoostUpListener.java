/*
 * Defines the binder callback a client hands to the service to hear that the speed-up list changed
 * and to show or withdraw a reminder. Stub unpacks incoming transactions in the client and
 * dispatches them to its implementation, while Proxy packs the calls the service makes; both sides
 * must share the descriptor and transaction codes. Both calls are one-way, so the service never
 * waits for the client and gets no result or exception back.
 */
package com.motorola.mya.performance.service.accelerate;

public interface IBoostUpListener extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements IBoostUpListener
    {
        private static final java.lang.String DESCRIPTOR = "com.motorola.mya.performance.service.accelerate.IBoostUpListener";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; if the two sides
         * disagree on the order, calls reach the wrong method.
         */
        static final int TRANSACTION_onAccelerateAppChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_notifyRemind = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IBoostUpListener interface,
         * generating a proxy if needed.
         */
        public static IBoostUpListener asInterface(android.os.IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // Within one process the binder is the Stub itself, so calls go straight to it without
            // parcels.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBoostUpListener))) {
                return ((IBoostUpListener)iin);
            }
            return new IBoostUpListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Each call first checks the interface token, so enforceInterface rejects a parcel
            // written for another interface.
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onAccelerateAppChanged: {
                    data.enforceInterface(descriptor);
                    this.onAccelerateAppChanged();
                    return true;
                }
                case TRANSACTION_notifyRemind: {
                    data.enforceInterface(descriptor);
                    // Booleans travel as an int; any non-zero value reads as true.
                    boolean b0 = (0 != data.readInt());
                    this.notifyRemind(b0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBoostUpListener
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
            public void onAccelerateAppChanged() throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting
                    // for the client to run the callback.
                    mRemote.transact(Stub.TRANSACTION_onAccelerateAppChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    // The request parcel goes back to the pool even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void notifyRemind(boolean enable) throws android.os.RemoteException
            {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(((enable) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_notifyRemind, data, null, android.os.IBinder.FLAG_ONEWAY);
                }
                finally {
                    data.recycle();
                }
            }
        }
    }

    public void onAccelerateAppChanged() throws android.os.RemoteException;

    public void notifyRemind(boolean enable) throws android.os.RemoteException;
}
