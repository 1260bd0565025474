// Binder interface of the storage manager service: scan results, deletes and summary listeners.
package com.motorola.mya.performance.service.storage;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method maps to one binder transaction code in Stub. Through a Proxy a call blocks the
 * calling thread until the other process replies, and a remote process that has died surfaces as a
 * RemoteException instead of a result.
 */
public interface IMayaStorageManager extends IInterface {
    /**
     * Through a Proxy the caller receives new objects unparceled from the reply. When asInterface
     * returned the local stub, the caller gets the implementation's own list object with no
     * parceling in between.
     */
    List<SimilarPhotoInfoGroup> querySimilarPhotoInfoGroupList() throws RemoteException;
    /**
     * The boolean crosses the binder as an int, 1 or 0. A null paths list is sent as null and
     * reaches the implementation as null.
     */
    boolean deleteSimilarPhoto(List<String> paths) throws RemoteException;
    /**
     * Uses the same FileInfo parcel type as the large-file and APK queries, so a change to how
     * FileInfo is parceled affects all three results.
     */
    List<FileInfo> queryDownloadsFilesList() throws RemoteException;
    boolean deleteDownloadsFile(List<String> paths) throws RemoteException;
    /**
     * PackageInfo resolves to the type in this package, because the platform class is not
     * imported, and it is read back with that type's own CREATOR.
     */
    List<PackageInfo> queryUnusedAppsList() throws RemoteException;
    /**
     * The observer may be null: the Proxy then writes a null binder and the stub side turns it
     * back into null. Otherwise the implementation receives an observer built from the caller's
     * binder by IMayaPackageDeleteObserver.Stub.asInterface.
     */
    boolean deleteUnusedApps(List<String> packageNames, IMayaPackageDeleteObserver observer) throws RemoteException;
    List<FileInfo> queryLargeFilesList() throws RemoteException;
    boolean deleteLargeFiles(List<String> paths) throws RemoteException;
    List<FileInfo> queryApkFilesList() throws RemoteException;
    boolean deleteApkFiles(List<String> paths) throws RemoteException;
    /**
     * Returns nothing, yet the call is still two-way. The reply carries only the exception status,
     * so a Proxy caller waits until the implementation returns.
     */
    void deleteAppExternalData(String packageName) throws RemoteException;
    List<UninstallAppResidueGroup> queryUninstallAppResiduesList() throws RemoteException;
    boolean deleteUninstallAppResidueFiles(List<String> paths) throws RemoteException;
    /**
     * A plain int with no parceled object. The Proxy returns exactly the value the implementation
     * wrote.
     */
    int getConfigAppUnusedDays() throws RemoteException;
    /**
     * A null listener travels as a null binder and arrives at the implementation as null.
     */
    void registerListener(IMayaStorageListener listener) throws RemoteException;
    void unRegisterListener(IMayaStorageListener listener) throws RemoteException;

    /**
     * Binder-side base class; MayaStorageManagerService implements it. Codes 1 to 16 and the
     * descriptor must match the Proxy in the calling process. Result lists are parceled as typed
     * lists of the Parcelable beans, so a null list arrives as null.
     */
    abstract class Stub extends Binder implements IMayaStorageManager {
        /**
         * Each Proxy call writes this string as the interface token, and enforceInterface checks
         * that token before any argument is read. attachInterface and queryLocalInterface also use
         * it to find a local stub. A different string on one side makes every call fail at
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "com.motorola.mya.performance.service.storage.IMayaStorageManager";

        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code for user calls. These
         * numbers are the wire protocol, so inserting a method between existing ones shifts every
         * later code and must be done on both sides together.
         */
        static final int TRANSACTION_querySimilarPhotoInfoGroupList = 1;
        static final int TRANSACTION_deleteSimilarPhoto = 2;
        static final int TRANSACTION_queryDownloadsFilesList = 3;
        static final int TRANSACTION_deleteDownloadsFile = 4;
        static final int TRANSACTION_queryUnusedAppsList = 5;
        static final int TRANSACTION_deleteUnusedApps = 6;
        static final int TRANSACTION_queryLargeFilesList = 7;
        static final int TRANSACTION_deleteLargeFiles = 8;
        static final int TRANSACTION_queryApkFilesList = 9;
        static final int TRANSACTION_deleteApkFiles = 10;
        static final int TRANSACTION_deleteAppExternalData = 11;
        static final int TRANSACTION_queryUninstallAppResiduesList = 12;
        static final int TRANSACTION_deleteUninstallAppResidueFiles = 13;
        static final int TRANSACTION_getConfigAppUnusedDays = 14;
        static final int TRANSACTION_registerListener = 15;
        static final int TRANSACTION_unRegisterListener = 16;

        /**
         * Registers this object under DESCRIPTOR. This lets asInterface in the same process find
         * it through queryLocalInterface and skip the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder from this process yields the service stub
         * itself, so calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static IMayaStorageManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Only a binder created in this process gives a non-null local interface here. A
            // binder from another process yields null and falls through to the Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test stops an object of another type that is registered under the
            // same descriptor from being cast.
            if (iInterface != null && iInterface instanceof IMayaStorageManager) {
                return (IMayaStorageManager)iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so handing out the implementation's asBinder() hands
            // out this object.
            return this;
        }

        /**
         * For remote calls this runs on binder threads of the service process, so several
         * implementation methods can run at the same time on different threads.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Handled before any enforceInterface, because this framework query carries no
                // interface token. The descriptor written here is what a remote caller gets from
                // IBinder.getInterfaceDescriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_querySimilarPhotoInfoGroupList: {
                    // This must be the first read. The Proxy writes the token first, and a Parcel
                    // is read back in the same order it was written.
                    data.enforceInterface(DESCRIPTOR);
                    List<SimilarPhotoInfoGroup> _result = querySimilarPhotoInfoGroupList();
                    // The status header goes before the result because the Proxy calls
                    // readException before reading any value. Swapping the two would make the
                    // Proxy misread the reply.
                    reply.writeNoException();
                    // Each element is written through its own writeToParcel and read back by the
                    // matching CREATOR in the Proxy, so both must agree on field order.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteSimilarPhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList returns null when the Proxy sent a null list, so each
                    // delete method can receive null paths.
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = deleteSimilarPhoto(_arg0);
                    reply.writeNoException();
                    // Encoded as 1 or 0. The Proxy treats any non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryDownloadsFilesList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<FileInfo> _result = queryDownloadsFilesList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteDownloadsFile: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = deleteDownloadsFile(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryUnusedAppsList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PackageInfo> _result = queryUnusedAppsList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteUnusedApps: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    // Arguments are read in the order the Proxy wrote them: the path list, then
                    // the observer binder. Any other order would misparse the parcel.
                    IMayaPackageDeleteObserver _arg1 = IMayaPackageDeleteObserver.Stub.asInterface(data.readStrongBinder());
                    boolean _result = deleteUnusedApps(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryLargeFilesList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<FileInfo> _result = queryLargeFilesList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteLargeFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = deleteLargeFiles(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_queryApkFilesList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<FileInfo> _result = queryApkFilesList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteApkFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = deleteApkFiles(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deleteAppExternalData: {
                    data.enforceInterface(DESCRIPTOR);
                    // May be null, since writeString and readString both carry null through.
                    String _arg0 = data.readString();
                    deleteAppExternalData(_arg0);
                    // The status header is written even with no return value, so the Proxy's
                    // readException has something to read.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryUninstallAppResiduesList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<UninstallAppResidueGroup> _result = queryUninstallAppResiduesList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteUninstallAppResidueFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = deleteUninstallAppResidueFiles(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getConfigAppUnusedDays: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getConfigAppUnusedDays();
                    reply.writeNoException();
                    // The raw int is passed on, with no conversion on either side.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener, which reaches registerListener
                    // unchanged.
                    IMayaStorageListener _arg0 = IMayaStorageListener.Stub.asInterface(data.readStrongBinder());
                    registerListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IMayaStorageListener _arg0 = IMayaStorageListener.Stub.asInterface(data.readStrongBinder());
                    unRegisterListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here go to Binder.onTransact, which handles the framework's
                    // own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The client side. Each method writes the token and then the arguments, makes a blocking
         * transact with the matching code, checks the exception status, then reads the result, and
         * always recycles both parcels.
         */
        private static class Proxy implements IMayaStorageManager {
            /**
             * The binder of the remote service. It is set once in the constructor and never
             * replaced.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this wrapper, so the proxy can be passed on in
                // another parcel or used for death notifications.
                return mRemote;
            }

            /**
             * Not part of IMayaStorageManager. It returns the constant without asking the remote
             * side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public List<SimilarPhotoInfoGroup> querySimilarPhotoInfoGroupList() throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both to the pool even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<SimilarPhotoInfoGroup> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a two-way call, so the thread waits for the other process
                    // to reply. Calling it from the main thread stalls the UI for as long as the
                    // query takes.
                    mRemote.transact(Stub.TRANSACTION_querySimilarPhotoInfoGroupList, data, reply, 0);
                    // Rethrows any exception the stub side recorded in the reply, before a result
                    // is read.
                    reply.readException();
                    // Uses the CREATOR of the element type the stub wrote. If writer and reader
                    // disagree on a field, every later field is read wrong.
                    _result = reply.createTypedArrayList(SimilarPhotoInfoGroup.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Returned only after the finally block, so the list is fully built before the
                // reply parcel is recycled.
                return _result;
            }

            @Override
            public boolean deleteSimilarPhoto(List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes the count and then each string. A null list is
                    // written as a null marker, which the stub reads back as null.
                    data.writeStringList(paths);
                    mRemote.transact(Stub.TRANSACTION_deleteSimilarPhoto, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, matching the stub's 1 or 0.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<FileInfo> queryDownloadsFilesList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<FileInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_queryDownloadsFilesList, data, reply, 0);
                    reply.readException();
                    // Same FileInfo.CREATOR as in the large-file and APK queries.
                    _result = reply.createTypedArrayList(FileInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean deleteDownloadsFile(List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(paths);
                    mRemote.transact(Stub.TRANSACTION_deleteDownloadsFile, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<PackageInfo> queryUnusedAppsList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PackageInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_queryUnusedAppsList, data, reply, 0);
                    reply.readException();
                    // Uses the CREATOR of this package's PackageInfo type, the same type the stub
                    // wrote.
                    _result = reply.createTypedArrayList(PackageInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean deleteUnusedApps(List<String> packageNames, IMayaPackageDeleteObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(packageNames);
                    // A null observer is sent as a null binder. It is written after the path list
                    // to match the order in which the stub reads.
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_deleteUnusedApps, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<FileInfo> queryLargeFilesList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<FileInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_queryLargeFilesList, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(FileInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean deleteLargeFiles(List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(paths);
                    mRemote.transact(Stub.TRANSACTION_deleteLargeFiles, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public List<FileInfo> queryApkFilesList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<FileInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_queryApkFilesList, data, reply, 0);
                    reply.readException();
                    _result = reply.createTypedArrayList(FileInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean deleteApkFiles(List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(paths);
                    mRemote.transact(Stub.TRANSACTION_deleteApkFiles, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void deleteAppExternalData(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null package name is allowed, since writeString carries null.
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_deleteAppExternalData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<UninstallAppResidueGroup> queryUninstallAppResiduesList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<UninstallAppResidueGroup> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_queryUninstallAppResiduesList, data, reply, 0);
                    reply.readException();
                    // UninstallAppResidueGroup.CREATOR must match how the stub's elements were
                    // written.
                    _result = reply.createTypedArrayList(UninstallAppResidueGroup.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean deleteUninstallAppResidueFiles(List<String> paths) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(paths);
                    mRemote.transact(Stub.TRANSACTION_deleteUninstallAppResidueFiles, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getConfigAppUnusedDays() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConfigAppUnusedDays, data, reply, 0);
                    reply.readException();
                    // The value comes back exactly as the stub wrote it.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void registerListener(IMayaStorageListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder crosses the process boundary. The stub rebuilds a
                    // listener from it on the other side.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegisterListener(IMayaStorageListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Sent the same way as registerListener: the listener's binder, or null.
                    mRemote.transact(Stub.TRANSACTION_unRegisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
