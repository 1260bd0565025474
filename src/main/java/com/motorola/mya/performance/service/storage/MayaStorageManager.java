/*
 * Client-side wrapper around the IMayaStorageManager binder interface. Each query and delete
 * method forwards straight to the remote manager and lets RemoteException reach the caller.
 * Listener support keeps one local MayaStorageListener and registers a single binder stub with the
 * remote side. The stub's callbacks forward to whichever listener is currently set and drop events
 * while none is set.
 */
package com.motorola.mya.performance.service.storage;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class MayaStorageManager {
    private static final String TAG = "MayaStorageManager";

    /**
     * Stored by the constructor but not read by any method shown.
     */
    private Context mContext;
    private IMayaStorageManager mManager;

    /**
     * Created once per wrapper, so register and unregister always hand the remote side the same
     * binder object and it can match the two calls.
     */
    private MayaStorageListenerDelegate mListenerDelegate;
    /**
     * Guarded by this wrapper's monitor, because it is written by register and unregister calls
     * and read by delegate callbacks that arrive on binder threads.
     */
    private MayaStorageListener mListener;

    public MayaStorageManager(Context context, IMayaStorageManager manager) {
        mContext = context;
        mManager = manager;
        mListenerDelegate = new MayaStorageListenerDelegate();
    }

    public List<SimilarPhotoInfoGroup> querySimilarPhotoInfoGroupList() throws RemoteException{
        return mManager.querySimilarPhotoInfoGroupList();
    }

    public boolean deleteSimilarPhoto(List<String> paths) throws RemoteException{
        return mManager.deleteSimilarPhoto(paths);
    }

    public List<FileInfo> queryDownloadsFilesList() throws RemoteException{
        return mManager.queryDownloadsFilesList();
    }

    public boolean deleteDownloadsFile(List<String> paths) throws RemoteException{
        return mManager.deleteDownloadsFile(paths);
    }

    public List<PackageInfo> queryUnusedAppsList() throws RemoteException {
        return mManager.queryUnusedAppsList();
    }

    /**
     * The observer is handed to the remote manager unchanged; this wrapper does not track it.
     */
    public boolean deleteUnusedApps(List<String> packages, IMayaPackageDeleteObserver observer) throws RemoteException {
        return mManager.deleteUnusedApps(packages, observer);
    }

    public List<FileInfo> queryLargeFilesList() throws RemoteException {
        return mManager.queryLargeFilesList();
    }

    public boolean deleteLargeFiles(List<String> paths) throws RemoteException {
        return mManager.deleteLargeFiles(paths);
    }

    public List<FileInfo> queryApkFilesList() throws RemoteException {
        return mManager.queryApkFilesList();
    }

    public boolean deleteApkFiles(List<String> paths) throws RemoteException {
        return mManager.deleteApkFiles(paths);
    }

    /**
     * Returns nothing, so the caller learns only whether a RemoteException was thrown.
     */
    public void deleteAppExternalData(String packageName) throws RemoteException {
        mManager.deleteAppExternalData(packageName);
    }

    public List<UninstallAppResidueGroup> queryUninstallAppResiduesList() throws RemoteException {
        return mManager.queryUninstallAppResiduesList();
    }

    public boolean deleteUninstallAppResidueFiles(List<String> paths) throws RemoteException {
        return mManager.deleteUninstallAppResidueFiles(paths);
    }

    public Integer getConfigAppUnusedDays() throws RemoteException {
        return mManager.getConfigAppUnusedDays();
    }

    /**
     * The listener is set before the remote registration, so a callback arriving right after
     * registration already finds it. Calling again replaces the listener and registers the same
     * delegate again.
     */
    public void registerListener(MayaStorageListener listener) throws RemoteException{
        synchronized (this) {
            mListener = listener;
        }
        mManager.registerListener(mListenerDelegate);
    }

    /**
     * Clearing first means callbacks still in flight are dropped even before the remote
     * unregistration completes.
     */
    public void unRegisterListener() throws RemoteException {
        synchronized (this) {
            mListener = null;
        }
        mManager.unRegisterListener(mListenerDelegate);
    }

    /**
     * Each callback repeats one pattern: take the wrapper's monitor, check for a listener, and
     * forward the arguments unchanged.
     */
    private class MayaStorageListenerDelegate extends IMayaStorageListener.Stub {
        @Override
        public void onSimilarPhotosSummaryChanged(long totalSize, List<String> photoPathList)
                throws RemoteException {
            // Locking the outer instance stops the listener from being cleared between the null
            // check and the call; the listener runs while the lock is held, so register or
            // unregister from another thread waits until it returns.
            synchronized (MayaStorageManager.this) {
                if (mListener != null) {
                    mListener.onSimilarPhotosSummaryChanged(totalSize, photoPathList);
                }
            }
        }

        @Override
        public void onDownloadsFilesSummaryChanged(long filesTotalSize, List<String> fileList)
                throws RemoteException {
            synchronized (MayaStorageManager.this) {
                if (mListener != null) {
                    mListener.onDownloadsFilesSummaryChanged(filesTotalSize, fileList);
                }
            }
        }

        @Override
        public void onUnusedAppsSummaryChanged(long appsTotalSize, List<String> pkgList) throws RemoteException {
            synchronized (MayaStorageManager.this) {
                if (mListener != null) {
                    mListener.onUnusedAppsSummaryChanged(appsTotalSize, pkgList);
                }
            }
        }

        @Override
        public void onLargeFilesSummaryChanged(long totalSize, List<String> largeFileList) throws RemoteException {
            synchronized (MayaStorageManager.this) {
                if (mListener != null) {
                    mListener.onLargeFilesSummaryChanged(totalSize, largeFileList);
                }
            }
        }

        @Override
        public void onApkFilesSummaryChanged(long totalSize, List<String> apkFileList) throws RemoteException {
            synchronized (MayaStorageManager.this) {
                if (mListener != null) {
                    mListener.onApkFilesSummaryChanged(totalSize, apkFileList);
                }
            }
        }

        @Override
        public void onUninstallAppResiduesSummaryChanged(long totalSize, List<String> residueFileList) throws RemoteException {
            synchronized (MayaStorageManager.this) {
                if (mListener != null) {
                    mListener.onUninstallAppResiduesSummaryChanged(totalSize, residueFileList);
                }
            }
        }
    }

    /**
     * Local callback for summary changes; each method receives a category's total size and its
     * list of paths or package names, passed on unchanged from the remote side.
     */
    public interface MayaStorageListener {
        void onSimilarPhotosSummaryChanged(long photosTotalSize, List<String> photoPathList);
        void onDownloadsFilesSummaryChanged(long filesTotalSize, List<String> fileList);
        void onUnusedAppsSummaryChanged(long appsTotalSize, List<String> pkgList);
        void onLargeFilesSummaryChanged(long totalSize, List<String> largeFileList);
        void onApkFilesSummaryChanged(long totalSize, List<String> apkFileList);
        void onUninstallAppResiduesSummaryChanged(long totalSize, List<String> residueFileList);
    }
}
