/*
 * Defines a Binder interface for a battery service together with both of its ends. A caller gets
 * an implementation through Stub.asInterface. When caller and service share a process, that is the
 * service's own Stub subclass. Across processes it is a Proxy that writes the interface token and
 * the arguments into a Parcel, sends them under a fixed transaction code and reads the reply. On
 * the service side, Stub.onTransact matches the code, checks the token, reads the arguments in the
 * order the Proxy wrote them, calls the abstract method and writes a no-exception marker followed
 * by the result. The codes, the argument order and the nullable-object layout (an int flag, then
 * the object) must stay identical on both ends.
 */
package com.motorola.mya.performance.service.battery;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.mya.performance.service.battery.engine.Result;

/**
 * Each method declares RemoteException, which a Proxy call can raise when the cross-process
 * transaction fails or the service side reports an error.
 */
public interface IMayaBatteryManager extends IInterface {
    void clearCache() throws RemoteException;

    int getAbnormalProcessMode() throws RemoteException;

    int getAppUndefinedStatus(int uid) throws RemoteException;

    boolean getBatteryPowerOptimizationValue() throws RemoteException;

    /**
     * The Result may be null; across processes a null travels as a 0 flag and comes back as null.
     */
    Result getLastResult() throws RemoteException;

    Bundle getLastUsageTime(long time, long levelAndTime) throws RemoteException;

    Bundle getLastUsageTimeDefault(long time) throws RemoteException;

    double getTimeReviesLengthSecond() throws RemoteException;

    boolean isAppStatusEnabled(int appUid, String appPkgName) throws RemoteException;

    boolean isPowerOptimizationOn() throws RemoteException;

    void reSearchAbnormalAppsResult() throws RemoteException;

    void registerListener(IMayaBatteryListener listener) throws RemoteException;

    void unRegisterListener(IMayaBatteryListener listener) throws RemoteException;

    void updateAppStatus(int appUid, String appPkgName, int status) throws RemoteException;

    /**
     * Base class a service extends to receive calls: it is both the Binder that receives
     * transactions and the local object that asInterface hands back within the same process.
     */
    public static abstract class Stub extends Binder implements IMayaBatteryManager {
        /**
         * Token that every Proxy call writes and that enforceInterface checks in onTransact;
         * Proxy.getInterfaceDescriptor returns the same text, so changing one without the other
         * makes every call fail the check.
         */
        private static final String DESCRIPTOR = "com.motorola.mya.performance.service.battery.IMayaBatteryManager";
        /**
         * One transaction code per method; the Proxy sends these constants and onTransact switches
         * on them, so each must stay unique and both sides must agree on every number.
         */
        static final int TRANSACTION_clearCache = 2;
        static final int TRANSACTION_getAbnormalProcessMode = 11;
        static final int TRANSACTION_getAppUndefinedStatus = 9;
        static final int TRANSACTION_getBatteryPowerOptimizationValue = 12;
        static final int TRANSACTION_getLastResult = 1;
        static final int TRANSACTION_getLastUsageTime = 4;
        static final int TRANSACTION_getLastUsageTimeDefault = 5;
        static final int TRANSACTION_getTimeReviesLengthSecond = 10;
        static final int TRANSACTION_isAppStatusEnabled = 8;
        static final int TRANSACTION_isPowerOptimizationOn = 6;
        static final int TRANSACTION_reSearchAbnormalAppsResult = 3;
        static final int TRANSACTION_registerListener = 13;
        static final int TRANSACTION_unRegisterListener = 14;
        static final int TRANSACTION_updateAppStatus = 7;

        /**
         * The Stub itself is the Binder object, so handing it to another process passes this
         * service directly.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Registers this object under the descriptor so that queryLocalInterface in asInterface
         * finds it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, "com.motorola.mya.performance.service.battery.IMayaBatteryManager");
        }

        /**
         * Returns null for a null binder, and returns the local object when the binder lives in
         * this process and implements the interface, so no parcels are used at all; in any other
         * case it wraps the binder in a new Proxy on every call.
         */
        public static IMayaBatteryManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMayaBatteryManager)) {
                return new Proxy(obj);
            }
            return (IMayaBatteryManager) iin;
        }

        /**
         * Runs on the service side for each incoming call: each case checks the caller's token,
         * reads the arguments in exactly the order the matching Proxy method wrote them, calls the
         * implementation, then writes a no-exception marker before any result. The Proxy reads the
         * marker first and the result second, so both layouts must change together.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the result of every boolean-returning call; booleans travel as int 1 for true
            // and 0 for false.
            boolean _arg0;
            // This code is answered with the descriptor alone, before any interface check, and no
            // method is called.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_getLastResult :
                    // enforceInterface throws if the token is missing or different, so a
                    // mismatched caller never reaches the implementation.
                    data.enforceInterface(DESCRIPTOR);
                    Result _result = getLastResult();
                    reply.writeNoException();
                    // A nullable object travels as an int flag followed by its contents: 1 and
                    // then the Result, or only 0 for null; Proxy.getLastResult reads the flag to
                    // decide whether to build a Result.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_clearCache :
                    data.enforceInterface(DESCRIPTOR);
                    clearCache();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reSearchAbnormalAppsResult :
                    data.enforceInterface(DESCRIPTOR);
                    reSearchAbnormalAppsResult();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLastUsageTime :
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first long read becomes the
                    // first parameter; swapping the Proxy's two writes would silently swap the
                    // values.
                    Bundle _result2 = getLastUsageTime(data.readLong(), data.readLong());
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getLastUsageTimeDefault :
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _result3 = getLastUsageTimeDefault(data.readLong());
                    reply.writeNoException();
                    if (_result3 != null) {
                        reply.writeInt(1);
                        _result3.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_isPowerOptimizationOn :
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = isPowerOptimizationOn();
                    reply.writeNoException();
                    reply.writeInt(_arg0 ? 1 : 0);
                    return true;
                case TRANSACTION_updateAppStatus :
                    data.enforceInterface(DESCRIPTOR);
                    // Reads uid, package name and status in that order, matching the writes in
                    // Proxy.updateAppStatus.
                    updateAppStatus(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isAppStatusEnabled :
                    data.enforceInterface(DESCRIPTOR);
                    // An int is read first and then a string, the same order
                    // Proxy.isAppStatusEnabled writes them.
                    _arg0 = isAppStatusEnabled(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_arg0 ? 1 : 0);
                    return true;
                case TRANSACTION_getAppUndefinedStatus :
                    data.enforceInterface(DESCRIPTOR);
                    int _result4 = getAppUndefinedStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_getTimeReviesLengthSecond :
                    data.enforceInterface(DESCRIPTOR);
                    double _result5 = getTimeReviesLengthSecond();
                    reply.writeNoException();
                    // Written as a double, so the Proxy must read it with readDouble; any other
                    // read would misinterpret the reply bytes.
                    reply.writeDouble(_result5);
                    return true;
                case TRANSACTION_getAbnormalProcessMode :
                    data.enforceInterface(DESCRIPTOR);
                    int _result6 = getAbnormalProcessMode();
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    return true;
                case TRANSACTION_getBatteryPowerOptimizationValue :
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = getBatteryPowerOptimizationValue();
                    reply.writeNoException();
                    reply.writeInt(_arg0 ? 1 : 0);
                    return true;
                case TRANSACTION_registerListener :
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a raw binder and is turned back into an
                    // IMayaBatteryListener through that interface's own Stub.asInterface before
                    // reaching the implementation.
                    registerListener(com.motorola.mya.performance.service.battery.IMayaBatteryListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterListener :
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same binder-to-listener conversion as registerListener.
                    unRegisterListener(com.motorola.mya.performance.service.battery.IMayaBatteryListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default :
                    // Unrecognised codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation used when the service runs in another process: each method
         * packs its call into a Parcel, sends it through mRemote and unpacks the reply.
         */
        private static class Proxy implements IMayaBatteryManager {
            /**
             * Binder of the remote Stub; every call in this class goes through it.
             */
            private IBinder mRemote;

            /**
             * Must match Stub's descriptor exactly, because onTransact rejects any other token.
             */
            public String getInterfaceDescriptor() {
                return "com.motorola.mya.performance.service.battery.IMayaBatteryManager";
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this wrapper, so passing the proxy on hands
             * over the service's own binder.
             */
            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public Result getLastResult() throws RemoteException {
                // Each call takes two pooled parcels and returns both in the finally block, so
                // they are recycled even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // Flags 0 makes this a two-way call: transact blocks until the service's
                    // onTransact has written the reply.
                    this.mRemote.transact(TRANSACTION_getLastResult, _data, _reply, 0);
                    // Rethrows an exception that the service side recorded in the reply, so an
                    // error there surfaces here before any result is read.
                    _reply.readException();
                    // Mirrors the Stub's layout: a 0 flag gives null, and any other value means a
                    // Result follows and is rebuilt through Result.CREATOR.
                    Result result = _reply.readInt() != 0 ? (Result) Result.CREATOR.createFromParcel(_reply) : null;
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearCache() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    this.mRemote.transact(TRANSACTION_clearCache, _data, _reply, 0);
                    // Nothing is returned, but readException is still needed so that a
                    // service-side error reaches the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reSearchAbnormalAppsResult() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    this.mRemote.transact(TRANSACTION_reSearchAbnormalAppsResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the two longs in parameter order; the Stub reads them back in the same order
             * as the first and second arguments of the implementation's getLastUsageTime.
             */
            @Override
            public Bundle getLastUsageTime(long startTimestampMillis, long endTimestampMillis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeLong(startTimestampMillis);
                    _data.writeLong(endTimestampMillis);
                    this.mRemote.transact(TRANSACTION_getLastUsageTime, _data, _reply, 0);
                    _reply.readException();
                    // Uses the same flag-then-object layout as getLastResult, with the Bundle
                    // rebuilt through Bundle.CREATOR.
                    Bundle bundle = _reply.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(_reply) : null;
                    return bundle;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getLastUsageTimeDefault(long endTimestampMillis) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // Only one long is sent, and the Stub reads exactly one for this code.
                    _data.writeLong(endTimestampMillis);
                    this.mRemote.transact(TRANSACTION_getLastUsageTimeDefault, _data, _reply, 0);
                    _reply.readException();
                    Bundle bundle = _reply.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(_reply) : null;
                    return bundle;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPowerOptimizationOn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // _result starts as true and is cleared only when the reply int is 0, so any
                    // nonzero value counts as true.
                    boolean _result = true;
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    this.mRemote.transact(TRANSACTION_isPowerOptimizationOn, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateAppStatus(int uid, String pkgName, int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(uid);
                    // pkgName may be null: Parcel.writeString accepts null, and the Stub's
                    // readString then returns null.
                    _data.writeString(pkgName);
                    _data.writeInt(status);
                    this.mRemote.transact(TRANSACTION_updateAppStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAppStatusEnabled(int appUid, String appPkgName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result = true;
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(appUid);
                    _data.writeString(appPkgName);
                    this.mRemote.transact(TRANSACTION_isAppStatusEnabled, _data, _reply, 0);
                    _reply.readException();
                    // Follows the same decoding as isPowerOptimizationOn: 0 means false and
                    // anything else means true.
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAppUndefinedStatus(int appUid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeInt(appUid);
                    this.mRemote.transact(TRANSACTION_getAppUndefinedStatus, _data, _reply, 0);
                    _reply.readException();
                    // The int is passed back unchanged; its meaning is set by the service
                    // implementation.
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public double getTimeReviesLengthSecond() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    this.mRemote.transact(TRANSACTION_getTimeReviesLengthSecond, _data, _reply, 0);
                    _reply.readException();
                    // Read with readDouble to match the Stub's writeDouble.
                    double _result = _reply.readDouble();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getAbnormalProcessMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    this.mRemote.transact(TRANSACTION_getAbnormalProcessMode, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getBatteryPowerOptimizationValue() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    boolean _result = true;
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    this.mRemote.transact(TRANSACTION_getBatteryPowerOptimizationValue, _data, _reply, 0);
                    _reply.readException();
                    // Follows the same boolean decoding as the other boolean calls.
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(IMayaBatteryListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // A null listener is sent as a null binder; otherwise the listener's binder is
                    // sent, so the service receives a reference it can use to reach it.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterListener(IMayaBatteryListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    // Sends listener.asBinder(), the same value registerListener sends for that
                    // listener.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_unRegisterListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
