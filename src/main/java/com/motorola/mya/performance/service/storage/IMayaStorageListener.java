/*
 * Carries six storage-summary callbacks across Binder, each reporting a byte size and a list of
 * paths for one category such as similar photos, downloads, unused apps, large files, APK files or
 * leftovers of uninstalled apps. The service side holds a Proxy obtained from asInterface and
 * calls it; each call writes the interface token, the size and the path list into a parcel and
 * sends it one-way under its own transaction code. On the listener side, Stub.onTransact verifies
 * the token, reads the fields back in the same order and calls the matching abstract method. Both
 * Proxy and Stub rely on the same descriptor, codes and field order, so a change to one method's
 * fields must be made on both sides together.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMayaStorageListener extends IInterface {
    void onSimilarPhotosSummaryChanged(long size, List<String> paths) throws RemoteException;
    void onDownloadsFilesSummaryChanged(long size, List<String> paths) throws RemoteException;
    void onUnusedAppsSummaryChanged(long size, List<String> paths) throws RemoteException;
    void onLargeFilesSummaryChanged(long size, List<String> paths) throws RemoteException;
    void onApkFilesSummaryChanged(long size, List<String> paths) throws RemoteException;
    void onUninstallAppResiduesSummaryChanged(long size, List<String> paths) throws RemoteException;

    abstract class Stub extends Binder implements IMayaStorageListener {
        /**
         * Written by every Proxy method as the first parcel field and checked by enforceInterface
         * before any field is read, so both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "com.motorola.mya.performance.service.storage.IMayaStorageListener";

        /**
         * Each code maps one Proxy method to one onTransact case; the six values must stay
         * distinct and match on both sides, or a summary is delivered under the wrong category.
         */
        static final int TRANSACTION_onSimilarPhotosSummaryChanged = 1;
        static final int TRANSACTION_onDownloadsFilesSummaryChanged = 2;
        static final int TRANSACTION_onUnusedAppsSummaryChanged = 3;
        static final int TRANSACTION_onLargeFilesSummaryChanged = 4;
        static final int TRANSACTION_onApkFilesSummaryChanged = 5;
        static final int TRANSACTION_onUninstallAppResiduesSummaryChanged = 6;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IMayaStorageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the local object directly when the listener is in this process, skipping
            // parceling; otherwise wraps the binder in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IMayaStorageListener) {
                return (IMayaStorageListener)iInterface;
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
                // Answers the framework's descriptor query with the same string used as the
                // interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSimilarPhotosSummaryChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so readLong consumes the size before
                    // createStringArrayList reads the list, matching the writeLong then
                    // writeStringList order in Proxy; a null list written by the sender comes back
                    // as null rather than empty.
                    onSimilarPhotosSummaryChanged(data.readLong(), data.createStringArrayList());
                    return true;
                case TRANSACTION_onDownloadsFilesSummaryChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadsFilesSummaryChanged(data.readLong(), data.createStringArrayList());
                    return true;
                case TRANSACTION_onUnusedAppsSummaryChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onUnusedAppsSummaryChanged(data.readLong(), data.createStringArrayList());
                    return true;
                case TRANSACTION_onLargeFilesSummaryChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onLargeFilesSummaryChanged(data.readLong(), data.createStringArrayList());
                    return true;
                case TRANSACTION_onApkFilesSummaryChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onApkFilesSummaryChanged(data.readLong(), data.createStringArrayList());
                    return true;
                case TRANSACTION_onUninstallAppResiduesSummaryChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onUninstallAppResiduesSummaryChanged(data.readLong(), data.createStringArrayList());
                    return true;
                default:
                    // Codes outside the six known ones fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IMayaStorageListener {
            /**
             * Remote binder every call is sent to; the Proxy holds no other state.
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
             * Not part of the interface; it only exposes the same descriptor the calls are stamped
             * with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSimilarPhotosSummaryChanged(long size, List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For example, size 2048 with paths ["a", "b"] produces the token, then the
                    // long 2048, then a count of 2 followed by both strings, which is exactly what
                    // onTransact reads back.
                    data.writeLong(size);
                    data.writeStringList(paths);
                    // One-way with no reply parcel: the call returns at once and the listener's
                    // own exceptions never come back here.
                    mRemote.transact(TRANSACTION_onSimilarPhotosSummaryChanged, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel goes back to the pool whether or not transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onDownloadsFilesSummaryChanged(long size, List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(size);
                    data.writeStringList(paths);
                    // Same layout as the other summaries; only the transaction code tells the
                    // receiver this is the downloads category.
                    mRemote.transact(TRANSACTION_onDownloadsFilesSummaryChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onUnusedAppsSummaryChanged(long size, List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(size);
                    data.writeStringList(paths);
                    // Uses the unused-apps code, so the receiver's onTransact routes these fields
                    // to onUnusedAppsSummaryChanged.
                    mRemote.transact(TRANSACTION_onUnusedAppsSummaryChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLargeFilesSummaryChanged(long size, List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(size);
                    data.writeStringList(paths);
                    // Uses the large-files code; the size and list fields are laid out the same as
                    // in every other summary call.
                    mRemote.transact(TRANSACTION_onLargeFilesSummaryChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onApkFilesSummaryChanged(long size, List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(size);
                    data.writeStringList(paths);
                    // Sent with the APK-files code, so it reaches onApkFilesSummaryChanged on the
                    // receiving side.
                    mRemote.transact(TRANSACTION_onApkFilesSummaryChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onUninstallAppResiduesSummaryChanged(long size, List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(size);
                    data.writeStringList(paths);
                    // Last of the six codes; adding a seventh callback needs a new distinct code
                    // here and a matching case in onTransact.
                    mRemote.transact(TRANSACTION_onUninstallAppResiduesSummaryChanged, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
