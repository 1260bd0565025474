// Binder interface of the privileged companion app's MayaUiAutomationService.
package com.motorola.mya.fmwkwrapper;

import android.accessibilityservice.IAccessibilityServiceClient;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.InputEvent;
import android.view.WindowAnimationFrameStats;
import android.view.WindowContentFrameStats;

/**
 * The UiAutomation calls that MayaUiAutomationConnection forwards. The Stub and the Proxy must
 * agree on the descriptor, the codes and the argument order. Parcelable arguments and results
 * are written with writeTypedObject, so null travels as a 0 marker.
 */
public interface IMayaUiAutomationService extends IInterface {

    /**
     * Server side of the interface. A subclass implements the methods declared at the end of the
     * interface, and onTransact unpacks each incoming call from its parcel and runs it on this
     * object.
     */
    public abstract static class Stub extends Binder implements IMayaUiAutomationService {
        /**
         * The Proxy writes this string as the interface token of every call, and enforceInterface
         * checks it, so both sides must hold the same value or every call fails. It is also the
         * answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR =
                "com.motorola.mya.fmwkwrapper.IMayaUiAutomationService";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, in the order of the interface
         * methods below.
         */
        static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Inserting a method anywhere but the end shifts every later code by one. Each Stub and
         * Proxy built from this interface must then be rebuilt together, or calls land on the
         * wrong case.
         */
        static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_injectInputEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setRotation = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_takeScreenshot = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_clearWindowContentFrameStats =
                (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getWindowContentFrameStats =
                (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_clearWindowAnimationFrameStats =
                (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getWindowAnimationFrameStats =
                (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_grantRuntimePermission = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_revokeRuntimePermission =
                (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_executeShellCommand = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_executeShellCommandUpdated =
                (IBinder.FIRST_CALL_TRANSACTION + 12);
        /**
         * This is the highest code. onTransact uses connect and shutdown as the bounds of its
         * range check, so a code added after shutdown needs that bound moved, or its calls fall
         * through to Binder's default handling.
         */
        static final int TRANSACTION_shutdown = (IBinder.FIRST_CALL_TRANSACTION + 13);

        public Stub() {
            // attachInterface records this object under DESCRIPTOR. That lets asInterface, called
            // in the same process, get the stub back from queryLocalInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local stub itself in the same process, otherwise a Proxy.
         */
        public static IMayaUiAutomationService asInterface(IBinder obj) {
            // A null binder gives a null interface, so callers check the result before use.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object attached under DESCRIPTOR only when obj is a
            // Binder living in this process. Calls then run directly, with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMayaUiAutomationService) {
                return (IMayaUiAutomationService) iin;
            }
            // The binder belongs to another process, so calls go through a new Proxy. A fresh
            // wrapper is made on each asInterface call.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Answered before enforceInterface because a descriptor query carries no interface
            // token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range, such as the platform's ping or dump, go to
            // Binder before enforceInterface, since they carry no token either.
            if (code < TRANSACTION_connect || code > TRANSACTION_shutdown) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads follow the Proxy's write order.
            data.enforceInterface(DESCRIPTOR);
            // When the implementation throws, writeNoException is never reached, so the reply
            // carries no result for the Proxy to read.
            switch (code) {
                case TRANSACTION_connect:
                    // Java evaluates arguments left to right, so the binder is read before the
                    // flags int, matching connect's write order. A null binder written by the
                    // Proxy comes back as a null client.
                    this.connect(IAccessibilityServiceClient.Stub.asInterface(
                            data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_injectInputEvent: {
                    InputEvent event = data.readTypedObject(InputEvent.CREATOR);
                    // Booleans travel as ints: the Proxy writes 1 or 0 and any nonzero value reads
                    // as true.
                    boolean result = this.injectInputEvent(event, data.readInt() != 0);
                    reply.writeNoException();
                    // The result is sent as 1 or 0, and Proxy.injectInputEvent turns it back with
                    // != 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setRotation: {
                    boolean result = this.setRotation(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_takeScreenshot: {
                    // Width is read first because the Proxy writes width, then height. The inline
                    // readInt below is therefore the height.
                    int width = data.readInt();
                    Bitmap result = this.takeScreenshot(width, data.readInt());
                    reply.writeNoException();
                    // A null bitmap is written as the 0 marker and reaches the caller as null.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_clearWindowContentFrameStats: {
                    // The one argument is the window id; the boolean result goes back as 1 or 0.
                    boolean result = this.clearWindowContentFrameStats(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getWindowContentFrameStats: {
                    WindowContentFrameStats result =
                            this.getWindowContentFrameStats(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Takes no arguments and gives no result, so the reply holds only the no-exception
                // header.
                case TRANSACTION_clearWindowAnimationFrameStats:
                    this.clearWindowAnimationFrameStats();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getWindowAnimationFrameStats: {
                    WindowAnimationFrameStats result = this.getWindowAnimationFrameStats();
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_grantRuntimePermission: {
                    // The order is packageName, permission, then the user id int, as
                    // grantRuntimePermission in the Proxy writes them.
                    String packageName = data.readString();
                    String permission = data.readString();
                    this.grantRuntimePermission(packageName, permission, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                // Same layout as the grant case; only the transaction code tells the two calls
                // apart.
                case TRANSACTION_revokeRuntimePermission: {
                    String packageName = data.readString();
                    String permission = data.readString();
                    this.revokeRuntimePermission(packageName, permission, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeShellCommand: {
                    String command = data.readString();
                    // The descriptor may arrive as null when the caller passed null. This stub
                    // does not close it after the call.
                    this.executeShellCommand(command,
                            data.readTypedObject(ParcelFileDescriptor.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_executeShellCommandUpdated: {
                    String command = data.readString();
                    // Sink is read before source because the Proxy writes output before input.
                    // Swapping the order would hand the command its input stream as its output.
                    ParcelFileDescriptor sink = data.readTypedObject(ParcelFileDescriptor.CREATOR);
                    this.executeShellCommandUpdated(command, sink,
                            data.readTypedObject(ParcelFileDescriptor.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_shutdown:
                    this.shutdown();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side. Each method gets a data parcel that already carries the token, writes its
         * arguments in the order the matching Stub case reads them, and makes a blocking call. It
         * then reads the result and recycles both parcels in finally, even when the call throws.
         */
        private static class Proxy implements IMayaUiAutomationService {
            /**
             * The binder of the remote stub. asBinder returns it so the interface can be passed on
             * or wrapped again.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends data, rethrows an exception the remote side wrote, and leaves the reply
             * positioned at the result. The caller recycles both parcels.
             */
            private void call(int code, Parcel data, Parcel reply) throws RemoteException {
                // Flags 0 make this a two-way call: transact blocks until the remote onTransact
                // returns and the reply is filled. A RemoteException, such as a dead remote
                // process, propagates to the caller.
                mRemote.transact(code, data, reply, 0);
                // Consumes the header written by writeNoException. If the remote side wrote an
                // exception instead, it is thrown here, so the results are read only after a
                // successful call.
                reply.readException();
            }

            private static Parcel obtainData() {
                Parcel data = Parcel.obtain();
                // The token must come before any argument, because the Stub's enforceInterface
                // reads it first.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void connect(IAccessibilityServiceClient client, int flags)
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // A null client is sent as a null binder, which the Stub turns back into a
                    // null client.
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    data.writeInt(flags);
                    call(Stub.TRANSACTION_connect, data, reply);
                } finally {
                    // Recycling in finally returns both pooled parcels even when the call throws.
                    // A parcel must not be touched after recycle, so every result is read inside
                    // the try.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    call(Stub.TRANSACTION_disconnect, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean injectInputEvent(InputEvent event, boolean sync)
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 mark this as an argument, not a return value. A null event goes as
                    // the 0 marker and reaches the implementation as null.
                    data.writeTypedObject(event, 0);
                    data.writeInt(sync ? 1 : 0);
                    call(Stub.TRANSACTION_injectInputEvent, data, reply);
                    // Read inside the try, before finally recycles the reply.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setRotation(int rotation) throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(rotation);
                    call(Stub.TRANSACTION_setRotation, data, reply);
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bitmap takeScreenshot(int width, int height) throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // Width, then height, as the Stub's takeScreenshot case reads them.
                    data.writeInt(width);
                    data.writeInt(height);
                    call(Stub.TRANSACTION_takeScreenshot, data, reply);
                    // Returns null when the remote side returned no bitmap.
                    return reply.readTypedObject(Bitmap.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean clearWindowContentFrameStats(int windowId) throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // The window id is the only argument; the remote returns its boolean as 1 or
                    // 0.
                    data.writeInt(windowId);
                    call(Stub.TRANSACTION_clearWindowContentFrameStats, data, reply);
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public WindowContentFrameStats getWindowContentFrameStats(int windowId)
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(windowId);
                    call(Stub.TRANSACTION_getWindowContentFrameStats, data, reply);
                    // Returns null when the remote side sent the 0 marker.
                    return reply.readTypedObject(WindowContentFrameStats.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearWindowAnimationFrameStats() throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // No arguments; the reply is checked only for a remote exception.
                    call(Stub.TRANSACTION_clearWindowAnimationFrameStats, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public WindowAnimationFrameStats getWindowAnimationFrameStats()
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    call(Stub.TRANSACTION_getWindowAnimationFrameStats, data, reply);
                    // Returns null when the remote side had no stats to send.
                    return reply.readTypedObject(WindowAnimationFrameStats.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grantRuntimePermission(String packageName, String permission, int userId)
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // The two strings are written before userId, in the order the Stub's grant
                    // case reads them.
                    data.writeString(packageName);
                    data.writeString(permission);
                    data.writeInt(userId);
                    call(Stub.TRANSACTION_grantRuntimePermission, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revokeRuntimePermission(String packageName, String permission, int userId)
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // Same layout as grantRuntimePermission; the transaction code alone selects
                    // revoke.
                    data.writeString(packageName);
                    data.writeString(permission);
                    data.writeInt(userId);
                    call(Stub.TRANSACTION_revokeRuntimePermission, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void executeShellCommand(String command, ParcelFileDescriptor fd)
                    throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(command);
                    // A null fd is allowed and is sent as the 0 marker.
                    data.writeTypedObject(fd, 0);
                    call(Stub.TRANSACTION_executeShellCommand, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void executeShellCommandUpdated(String command, ParcelFileDescriptor sink,
                    ParcelFileDescriptor source) throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeString(command);
                    // Sink goes before source, which is the order the Stub's
                    // executeShellCommandUpdated case reads them.
                    data.writeTypedObject(sink, 0);
                    data.writeTypedObject(source, 0);
                    call(Stub.TRANSACTION_executeShellCommandUpdated, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = obtainData();
                Parcel reply = Parcel.obtain();
                try {
                    // Takes no arguments; any exception from the remote shutdown is rethrown by
                    // call.
                    call(Stub.TRANSACTION_shutdown, data, reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The client's binder and the flags are forwarded unchanged; a null client is allowed by both
     * sides.
     */
    void connect(IAccessibilityServiceClient client, int flags) throws RemoteException;

    void disconnect() throws RemoteException;

    boolean injectInputEvent(InputEvent event, boolean sync) throws RemoteException;

    boolean setRotation(int rotation) throws RemoteException;

    /**
     * Through the Proxy, a null return means the remote side sent no bitmap.
     */
    Bitmap takeScreenshot(int width, int height) throws RemoteException;

    boolean clearWindowContentFrameStats(int windowId) throws RemoteException;

    WindowContentFrameStats getWindowContentFrameStats(int windowId) throws RemoteException;

    void clearWindowAnimationFrameStats() throws RemoteException;

    WindowAnimationFrameStats getWindowAnimationFrameStats() throws RemoteException;

    /**
     * userId is sent as a plain int, after the package and permission names.
     */
    void grantRuntimePermission(String packageName, String permission, int userId)
            throws RemoteException;

    void revokeRuntimePermission(String packageName, String permission, int userId)
            throws RemoteException;

    /**
     * fd may be null; the Stub passes it through without closing it.
     */
    void executeShellCommand(String command, ParcelFileDescriptor fd) throws RemoteException;

    /**
     * Runs command with its output written to sink and its input read from source.
     */
    void executeShellCommandUpdated(String command, ParcelFileDescriptor sink,
            ParcelFileDescriptor source) throws RemoteException;

    /**
     * Takes no arguments and returns nothing; a failure shows up only as a RemoteException.
     */
    void shutdown() throws RemoteException;
}
