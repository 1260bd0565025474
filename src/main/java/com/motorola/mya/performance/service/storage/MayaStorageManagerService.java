/*
 * Runs a bound storage-cleanup service that scans six categories of reclaimable storage, answers
 * permission-checked query and delete calls from clients, and pushes summary changes to registered
 * listeners. Start intents drive the scan cycle: a boot action schedules a job, a schedule action
 * runs every scan, and a cancel action stops the image scan. Clients bind with one specific action
 * to get the binder stub, whose methods forward to the service's public methods. Helper objects
 * built in onCreate do the scanning and deleting. The notify methods compare each helper's cached
 * result with the last summary sent and call listeners only when it changed, all under one lock.
 */
package com.motorola.mya.performance.service.storage;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.motorola.mya.performance.service.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MayaStorageManagerService extends Service {
    private static final String TAG = "MayaStorageManagerService";
    /**
     * True on every build type except "user", so the debug logs below are skipped on release
     * builds.
     */
    private static final Boolean Debug = (!"user".equals(Build.TYPE))?true:false;

    /**
     * These six helpers are created in onCreate and are shared by the scan tasks, the query and
     * delete methods and the notify methods, so they must exist before any binder call or start
     * intent is handled.
     */
    public DuplicatedPhotosHelper mPhotoHelper;
    public AppUsageHelper mAppHelper;
    public DownloadsFilesHelper mDownloadsFilesHelper;
    public MediaStoreHelper mLargeFilesHelper;
    public MediaStoreHelper mApkFilesHelper;
    public UninstallAppResiduesHelper mUninstallAppResiduesHelper;

    /**
     * Guards mListeners and every last-sent summary field below, so registration, unregistration
     * and the notify methods never interleave.
     */
    private final Object mLock = new Object();

    /**
     * Registered remote listeners; duplicates are allowed, and entries are removed only by
     * unRegisterListener.
     */
    private List<IMayaStorageListener> mListeners;

    //For CallBack
    private List<String> mPhotoPathList;
    /**
     * Each list and size pair here is the last summary sent to listeners for one category; the
     * public notify methods compare fresh helper data against it to suppress repeat callbacks.
     */
    private long mPhotoTotalSize;

    private List<String> mDownloadFilesList;
    private long mDownloadFilesTotalSize;

    private List<String> mResidueFilesList;
    private long mResidueFilesTotalSize;

    private List<String> mLargeFilesList;
    private long mLargeFilesTotalSize;

    private List<String> mApkFilesList;
    private long mApkFilesTotalSize;

    private List<String> mUnusedAppsList;
    private long mUnusedAppsTotalSize;

    @Override
    public void onCreate() {
        super.onCreate();

        mPhotoHelper = new DuplicatedPhotosHelper(this);
        mAppHelper = new AppUsageHelper(this);
        mDownloadsFilesHelper = new DownloadsFilesHelper(this);
        // One helper class serves two categories, told apart by the FileType passed in, so large
        // files and APK files keep separate instances and separate cached results.
        mLargeFilesHelper = new MediaStoreHelper(this, MediaStoreHelper.FileType.LARGE);
        mApkFilesHelper = new MediaStoreHelper(this, MediaStoreHelper.FileType.APK);
        // The residues helper is a shared instance rather than a new one, and it is handed this
        // service before any scan can start.
        mUninstallAppResiduesHelper = UninstallAppResiduesHelper.getInstance();
        mUninstallAppResiduesHelper.setMayaStorageManagerService(this);

        // Created in onCreate, so registerListener and the notify methods depend on onCreate
        // having run first.
        this.mListeners = new ArrayList();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent with exactly this action gets the binder; any other action, or a null
        // intent, gets null, and the bind is not given an interface.
        if (intent != null && "com.motorola.maya.action.BIND_STORAGEMANAGER".equals(intent.getAction())) {
            return mBinder;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is possible here because the service returns START_STICKY and may be
        // restarted without one; in that case nothing is done.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.motorola.maya.action.BOOT_STORAGEMANAGE".equals(action)) {
                MayaStorageJobService.schedule(this);
            } else if ("com.motorola.maya.action.STORAGE_JOB_SCHEDULE".equals(action)) {
                scanTask();
            } else if ("com.motorola.maya.action.STORAGE_JOB_CANCEL".equals(action)) {
                cancelTask();
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed, which is
        // why the null intent above must be tolerated.
        return Service.START_STICKY;
    }

    private void scanTask() {
        // Cancelling first stops any image scan from an earlier cycle, so at most one image scan
        // is tracked through the static slot at a time.
        cancelTask();

        // The image scan is stored in a static slot and not run here; cancelTask and the
        // background thread below both find it through that slot.
        ScanImagesTask.setScanImagesTask(new ScanImagesTask(this, mPhotoHelper));

        // The other five scans are started and not waited on, so they may still be running when
        // the finished broadcast goes out.
        new ScanUnusedAppsTask(mAppHelper).execute((Void) null);

        new ScanDownloadsFilesTask(mDownloadsFilesHelper).execute((Void) null);

        new ScanLargeFilesTask(mLargeFilesHelper).execute((Void) null);

        new ScanApkFilesTask(mApkFilesHelper).execute((Void) null);

        new ScanUninstallAppResiduesTask(mUninstallAppResiduesHelper).execute((Void) null);

        // A separate thread is needed because waiting on the image scan blocks, and it must not
        // block the thread that delivered the start intent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanImagesTask scanImagesTask = null;
                try {
                    scanImagesTask = ScanImagesTask.getScanImagesTask();
                    if (scanImagesTask != null) {
                        // get() blocks until the image scan completes, so the finished broadcast
                        // below follows the image scan's end and not merely its start.
                        scanImagesTask.execute((Void) null).get();
                    }
                } catch (Exception e) {
                    // Any exception while running or waiting, including one caused by cancelTask
                    // cancelling the scan, is logged by class name only and the finally block
                    // still runs.
                    Log.v(TAG, "execute ScanImagesTask : Exception " + e.getClass().getName() + " was thrown.");
                } finally {
                    // The slot is cleared only if it still holds this thread's task; if a newer
                    // scanTask has stored a new task meanwhile, that newer task is left in place.
                    if (ScanImagesTask.getScanImagesTask() == scanImagesTask) {
                        ScanImagesTask.setScanImagesTask(null);
                    }

                    // Sent on success, on exception and on cancellation alike, so receivers learn
                    // the cycle ended but not whether it succeeded.
                    notifyScanTaskFinished();
                }
            }
        }).start();
    }

    private void notifyScanTaskFinished() {
        if (Debug) Log.d(TAG, "notifyScanTaskFinished");
        Intent intent = new Intent("com.motorola.maya.action.STORAGE_JOB_FINISHED");
        // A local broadcast reaches only receivers registered through LocalBroadcastManager in
        // this process, not other apps.
        LocalBroadcastManager.getInstance(MayaStorageManagerService.this).sendBroadcast(intent);
    }

    private boolean cancelTask() {
        if (Debug) Log.d(TAG, "cancelTask");
        ScanImagesTask scanImagesTask = ScanImagesTask.getScanImagesTask();
        if (scanImagesTask != null) {
            // Only the image scan can be cancelled; the other five scans started by scanTask are
            // not tracked and keep running.
            scanImagesTask.cancel(true);
        }
        // The slot is cleared even when nothing was running, and the method always returns true, a
        // value the callers shown here ignore.
        ScanImagesTask.setScanImagesTask(null);
        return true;
    }

    public List<FileInfo> queryDownloadsFilesList() {
        // enforceCallingOrSelfPermission throws SecurityException unless the binder caller, or
        // this process when called locally, holds the permission; every query and delete method
        // below starts with the same check before touching a helper.
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "queryDownloadsFilesList Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        // The list is built at call time from the public Downloads directory, not from the summary
        // cache that notifyDownloadsFilesSummay reads.
        return mDownloadsFilesHelper.loadFiles(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS));
    }

    public boolean deleteDownloadsFile(List<String> files) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteDownloadsFile Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mDownloadsFilesHelper.deleteDownloadsFile(files);
    }

    public List<SimilarPhotoInfoGroup> querySimilarPhotoInfoGroupList() {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "querySimilarPhotoInfoGroupList Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        // Returns the full grouped result, while the listener callbacks get only the flattened
        // path list and total size.
        return mPhotoHelper.loadSimilarPhotoInfoGroupList();
    }

    public boolean deleteSimilarPhoto(List<String> photolist) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteSimilarPhoto Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mPhotoHelper.deleteSimilarPhoto(photolist);
    }

    public List<PackageInfo> queryUnusedAppsList() {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "queryUnusedAppsList Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mAppHelper.loadUnusedApps();
    }

    public boolean deleteUnusedApps(List<String> packageNames, IMayaPackageDeleteObserver observer) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteUnusedApp Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        // The observer is passed straight to the helper, which decides when and how it is called;
        // the boolean comes from the helper too.
        return mAppHelper.deleteUnusedApps(packageNames, observer);
    }

    public void deleteAppExternalData(String packageName) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteAppExternalData Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        // Returns nothing to the caller, so a failure inside the helper is not reported back
        // across the binder.
        mAppHelper.deleteAppExternalData(packageName);
    }

    public List<FileInfo> queryLargeFilesList() {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "queryDownloadsFilesList Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        // Reads through the large-files instance of MediaStoreHelper; queryApkFilesList uses the
        // same method on the APK instance.
        return mLargeFilesHelper.loadFilesList();
    }

    public boolean deleteLargeFiles(List<String> files) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteDownloadsFile Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mLargeFilesHelper.deleteFiles(files);
    }

    public List<FileInfo> queryApkFilesList() {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "queryDownloadsFilesList Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mApkFilesHelper.loadFilesList();
    }

    public boolean deleteApkFiles(List<String> files) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteDownloadsFile Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mApkFilesHelper.deleteFiles(files);
    }

    public List<UninstallAppResidueGroup> queryUninstallAppResiduesList() {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "queryUninstallAppResiduesList Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        // Returns grouped residues, while listeners receive only the flattened file list and total
        // from the helper's cache.
        return mUninstallAppResiduesHelper.loadUninstallAppResidueGroupList();
    }

    public boolean deleteUninstallAppResidueFiles(List<String> files) {
        MayaStorageManagerService.this.enforceCallingOrSelfPermission("com.motorola.maya.permission.MAYA_SERVICE",
                "deleteUninstallAppResidueFiles Requires permission "
                        + "com.motorola.maya.permission.MAYA_SERVICE");

        return mUninstallAppResiduesHelper.deleteUninstallAppResidue(files);
    }

    public void registerListener(final IMayaStorageListener newListener) {
        // Registration runs on a new thread and returns at once, so the first summaries arrive
        // after registerListener returns and the caller does not wait on the lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    // The new listener is added and sent its first summaries under one lock hold,
                    // so no public notify call can fire between adding it and sending it the
                    // starting state.
                    mListeners.add(newListener);

                    // Only three categories are sent on registration; large files, APK files and
                    // residues reach a listener only when their own public notify method detects a
                    // change.
                    notifyUnusedAppsSummay(newListener);

                    notifyDownloadsFilesSummay(newListener);

                    notifySimilarPhotosSummay(newListener);
                }
            }
        }).start();
    }

    /**
     * Sends the current cached unused-apps summary to one listener and records it as the last sent
     * value.
     */
    private void notifyUnusedAppsSummay(IMayaStorageListener newListener) {
        if (newListener != null) {
            try {
                List<String> pathList = mAppHelper.getUnusedAppsListFromCache();
                Long totalSize = mAppHelper.getUnusedAppsTotalSizeFromCache();

                if (Debug) Log.d(TAG, "notifyUnusedAppsSummay " + pathList);
                // Overwriting the baseline here means a later notifyUnusedAppsSummay compares
                // against what this newest listener received, which can suppress a callback that
                // older listeners would otherwise get.
                mUnusedAppsList = pathList;
                mUnusedAppsTotalSize = totalSize;
                newListener.onUnusedAppsSummaryChanged(totalSize, pathList);
            } catch (RemoteException e) {
                // A failure to reach this listener is only logged; it stays registered.
                e.printStackTrace();
            }
        }
    }

    private void notifyDownloadsFilesSummay(IMayaStorageListener newListener) {
        if (newListener != null) {
            try {
                List<String> pathList = mDownloadsFilesHelper.getDownloadFilesListFromCache();
                Long totalSize = mDownloadsFilesHelper.getDownloadFilesTotalSizeFromCache();

                if (Debug) Log.d(TAG, "notifyDownloadsFilesSummay " + pathList);
                mDownloadFilesList = pathList;
                mDownloadFilesTotalSize = totalSize;
                newListener.onDownloadsFilesSummaryChanged(totalSize, pathList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifySimilarPhotosSummay(IMayaStorageListener newListener) {
        if (newListener != null) {
            try {
                ArrayList<String> last_path_list = new ArrayList();
                // The helper fills the empty list passed in with paths and returns the total size,
                // so the list is never null here even if the helper adds nothing.
                long totalSize  = mPhotoHelper.loadSimilarPhotoInfoGroupListSummary(last_path_list);

                if (Debug) Log.d(TAG, "notifySimilarPhotosSummay " + last_path_list);
                mPhotoPathList = last_path_list;
                mPhotoTotalSize = totalSize;
                newListener.onSimilarPhotosSummaryChanged(totalSize, last_path_list);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called whenever the unused-apps cache may have changed; it notifies every listener only if
     * the paths or total differ from the last summary sent.
     */
    public void notifyUnusedAppsSummay() {
        synchronized (mLock) {
            try {
                List<String> pathList = mAppHelper.getUnusedAppsListFromCache();
                Long totalSize = mAppHelper.getUnusedAppsTotalSizeFromCache();

                HashSet<String> newSet = null;
                HashSet<String> oldSet = null;
                // Sets ignore order and duplicates, so the lists are compared by which entries
                // they contain; sets are built only when both lists exist.
                if (pathList != null && mUnusedAppsList != null) {
                    newSet = new HashSet<String>(pathList);
                    oldSet = new HashSet(mUnusedAppsList);
                }

                // lists differ unless both are null or both hold the same entries
                boolean files_different = (pathList != null || mUnusedAppsList != null)
                        && (newSet == null || !newSet.equals(oldSet));

                // Example: last sent [a, b] at 500, new [b, a] at 500 gives equal sets and equal
                // sizes, so this returns early; new [a] at 500, or [a, b] at 600, goes on to
                // notify. Null then empty counts as different.
                if (files_different == false && totalSize.longValue() == mUnusedAppsTotalSize) {
                    if (Debug) Log.d(TAG, "notifyUnusedAppsSummay same list");
                    return;
                }

                if (Debug) Log.d(TAG, "notifyUnusedAppsSummay size :" + totalSize + " list:" + pathList);
                // The baseline is updated before the fan-out, so even if some listeners fail, the
                // same data will not be resent on the next call.
                mUnusedAppsList = pathList;
                mUnusedAppsTotalSize = totalSize;

                // Iterating while holding mLock keeps registerListener and unRegisterListener from
                // changing the list mid-loop.
                for (IMayaStorageListener iMayaStorageListener : mListeners) {
                    if (iMayaStorageListener != null) {
                        try {
                            iMayaStorageListener.onUnusedAppsSummaryChanged(totalSize, pathList);
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                // Any other RemoteException escapes the loop and lands here, so listeners after
                // the one that threw are not called this time.
                e.printStackTrace();
            }
        }
    }

    /**
     * Same change check and fan-out as notifyUnusedAppsSummay, applied to the download-files cache
     * and its last-sent fields.
     */
    public void notifyDownloadsFilesSummay() {
        synchronized (this.mLock) {
            try {
                List<String> pathList = mDownloadsFilesHelper.getDownloadFilesListFromCache();
                Long totalSize = mDownloadsFilesHelper.getDownloadFilesTotalSizeFromCache();

                HashSet<String> newSet = null;
                HashSet<String> oldSet = null;
                if (pathList != null && mDownloadFilesList != null) {
                    newSet = new HashSet<String>(pathList);
                    oldSet = new HashSet(mDownloadFilesList);
                }

                boolean files_different = (pathList != null || mDownloadFilesList != null)
                        && (newSet == null || !newSet.equals(oldSet));

                if (files_different == false && totalSize.longValue() == mDownloadFilesTotalSize) {
                    if (Debug) Log.d(TAG, "notifyDownloadsFilesSummay same list");
                    return;
                }

                if (Debug) Log.d(TAG, "notifyDownloadsFilesSummay size :" + totalSize + " list:" + pathList);
                mDownloadFilesList = pathList;
                mDownloadFilesTotalSize = totalSize;
                for (IMayaStorageListener iMayaStorageListener : mListeners) {
                    if (iMayaStorageListener != null) {
                        try {
                            iMayaStorageListener.onDownloadsFilesSummaryChanged(totalSize, pathList);
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same change check and fan-out, but the summary is recomputed from the photo helper each call
     * instead of read from a cached list.
     */
    public void notifySimilarPhotosSummay() {
        synchronized (this.mLock) {
            try {
                ArrayList<String> last_path_list = new ArrayList();
                long totalSize  = mPhotoHelper.loadSimilarPhotoInfoGroupListSummary(last_path_list);

                HashSet<String> newSet = null;
                HashSet<String> oldSet = null;
                // last_path_list is always non-null, so the sets are built whenever a previous
                // summary exists; the lists differ only when mPhotoPathList is null or the sets
                // differ.
                if (last_path_list != null && mPhotoPathList != null) {
                    newSet = new HashSet<String>(last_path_list);
                    oldSet = new HashSet(mPhotoPathList);
                }

                boolean files_different = (last_path_list != null || mPhotoPathList != null)
                        && (newSet == null || !newSet.equals(oldSet));

                // Example: previous [p1, p2] at 300 and new [p2, p1] at 300 means no callback; the
                // same paths with a new total of 250 triggers one.
                if (files_different == false && mPhotoTotalSize == totalSize) {
                    if (Debug) Log.d(TAG, "notifySimilarPhotosSummay same list");
                    return;
                }

                if (Debug) Log.d(TAG, "notifySimilarPhotosSummay size:" + totalSize + " list: " + last_path_list);
                mPhotoPathList = last_path_list;
                mPhotoTotalSize = totalSize;

                for (IMayaStorageListener iMayaStorageListener : mListeners) {
                    if (iMayaStorageListener != null) {
                        try {
                            iMayaStorageListener.onSimilarPhotosSummaryChanged(totalSize, last_path_list);
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same change check and fan-out for large files, reading the helper's last scan results
     * instead of a summary cache.
     */
    public void notifyLargeFilesSummay() {
        synchronized (this.mLock) {
            try {
                List<String> pathList = mLargeFilesHelper.getLastPathList();
                Long totalSize = mLargeFilesHelper.getLastTotalSize();

                HashSet<String> newSet = null;
                HashSet<String> oldSet = null;
                if (pathList != null && mLargeFilesList != null) {
                    newSet = new HashSet<String>(pathList);
                    oldSet = new HashSet(mLargeFilesList);
                }

                boolean files_different = (pathList != null || mLargeFilesList != null)
                        && (newSet == null || !newSet.equals(oldSet));

                if (files_different == false && totalSize.longValue() == mLargeFilesTotalSize) {
                    if (Debug) Log.d(TAG, "notifyLargeFilesSummay same list");
                    return;
                }

                if (Debug) Log.d(TAG, "notifyLargeFilesSummay size :" + totalSize + " list:" + pathList);
                mLargeFilesList = pathList;
                mLargeFilesTotalSize = totalSize;
                for (IMayaStorageListener iMayaStorageListener : mListeners) {
                    if (iMayaStorageListener != null) {
                        try {
                            // The fields were just set to pathList and totalSize, so listeners
                            // receive the same values the comparison used.
                            iMayaStorageListener.onLargeFilesSummaryChanged(mLargeFilesTotalSize, mLargeFilesList);
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same change check and fan-out for APK files, reading the APK instance's last scan results.
     */
    public void notifyApkFilesSummay() {
        synchronized (this.mLock) {
            try {
                List<String> pathList = mApkFilesHelper.getLastPathList();
                Long totalSize = mApkFilesHelper.getLastTotalSize();

                HashSet<String> newSet = null;
                HashSet<String> oldSet = null;
                if (pathList != null && mApkFilesList != null) {
                    newSet = new HashSet<String>(pathList);
                    oldSet = new HashSet(mApkFilesList);
                }

                boolean files_different = (pathList != null || mApkFilesList != null)
                        && (newSet == null || !newSet.equals(oldSet));

                if (files_different == false && totalSize.longValue() == mApkFilesTotalSize) {
                    if (Debug) Log.d(TAG, "notifyApkFilesSummay same list");
                    return;
                }

                if (Debug) Log.d(TAG, "notifyApkFilesSummay size :" + totalSize + " list:" + pathList);
                mApkFilesList = pathList;
                mApkFilesTotalSize = totalSize;
                for (IMayaStorageListener iMayaStorageListener : mListeners) {
                    if (iMayaStorageListener != null) {
                        try {
                            iMayaStorageListener.onApkFilesSummaryChanged(mApkFilesTotalSize, mApkFilesList);
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same change check and fan-out for uninstalled-app residues, reading the residues helper's
     * cache.
     */
    public void notifyUninstallAppResiduesSummay() {
        synchronized (this.mLock) {
            try {
                List<String> residueFilesList = mUninstallAppResiduesHelper.getUninstallAppResidueFileListFromCache();
                Long totalSize = mUninstallAppResiduesHelper.getUninstallAppResidueTotalSizeFromCache();

                HashSet<String> newSet = null;
                HashSet<String> oldSet = null;
                if (residueFilesList != null && mResidueFilesList != null) {
                    newSet = new HashSet<String>(residueFilesList);
                    oldSet = new HashSet(mResidueFilesList);
                }

                boolean files_different = (residueFilesList != null || mResidueFilesList != null)
                        && (newSet == null || !newSet.equals(oldSet));

                if (files_different == false && totalSize.longValue() == mResidueFilesTotalSize) {
                    if (Debug) Log.d(TAG, "notifyUninstallAppResiduesSummay same list");
                    return;
                }

                if (Debug) Log.d(TAG, "notifyUninstallAppResiduesSummay size :" + totalSize + " list:" + residueFilesList);
                mResidueFilesList = residueFilesList;
                mResidueFilesTotalSize = totalSize;
                for (IMayaStorageListener iMayaStorageListener : mListeners) {
                    if (iMayaStorageListener != null) {
                        try {
                            iMayaStorageListener.onUninstallAppResiduesSummaryChanged(mResidueFilesTotalSize, mResidueFilesList);
                        } catch (DeadObjectException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every registered entry matching the given listener; a listener not found leaves the
     * list unchanged.
     */
    public void unRegisterListener(IMayaStorageListener mayaStorageListener) {
        synchronized (this.mLock) {
            // Walking from the end keeps remove(i) from shifting entries that have not been
            // checked yet, so adjacent duplicates are all removed.
            for (int i = mListeners.size() - 1; i >= 0; i--) {
                IMayaStorageListener listener = mListeners.get(i);
                // A remote caller's listener may arrive as a different proxy object on each call,
                // so entries are matched by identity or by equal underlying binders.
                if (listener == mayaStorageListener || (listener != null && mayaStorageListener != null
                        && listener.asBinder().equals(mayaStorageListener.asBinder()))) {
                    mListeners.remove(i);
                }
            }
        }
    }

    /**
     * Each stub method forwards to the service method of the same name, so permission checks and
     * threading follow those methods.
     */
    private IMayaStorageManager.Stub mBinder = new IMayaStorageManager.Stub() {
        @Override
        public List<SimilarPhotoInfoGroup> querySimilarPhotoInfoGroupList() throws RemoteException {
            return MayaStorageManagerService.this.querySimilarPhotoInfoGroupList();
        }

        @Override
        public boolean deleteSimilarPhoto(List<String> photolist) throws RemoteException {
            return MayaStorageManagerService.this.deleteSimilarPhoto(photolist);
        }

        @Override
        public List<FileInfo> queryDownloadsFilesList() throws RemoteException {
            return MayaStorageManagerService.this.queryDownloadsFilesList();
        }

        @Override
        public boolean deleteDownloadsFile(List<String> files) throws RemoteException {
            return MayaStorageManagerService.this.deleteDownloadsFile(files);
        }

        @Override
        public List<PackageInfo> queryUnusedAppsList() throws RemoteException {
            return MayaStorageManagerService.this.queryUnusedAppsList();
        }

        @Override
        public boolean deleteUnusedApps(List<String> packageNames, IMayaPackageDeleteObserver observer) throws RemoteException {
            return MayaStorageManagerService.this.deleteUnusedApps(packageNames, observer);
        }

        @Override
        public List queryLargeFilesList() throws RemoteException {
            return MayaStorageManagerService.this.queryLargeFilesList();
        }

        @Override
        public boolean deleteLargeFiles(List<String> paths) throws RemoteException {
            return MayaStorageManagerService.this.deleteLargeFiles(paths);
        }

        @Override
        public List queryApkFilesList() throws RemoteException {
            return MayaStorageManagerService.this.queryApkFilesList();
        }

        @Override
        public boolean deleteApkFiles(List<String> paths) throws RemoteException {
            return MayaStorageManagerService.this.deleteApkFiles(paths);
        }

        @Override
        public void deleteAppExternalData(String packageName) throws RemoteException {
            MayaStorageManagerService.this.deleteAppExternalData(packageName);
        }

        @Override
        public List queryUninstallAppResiduesList() throws RemoteException {
            return MayaStorageManagerService.this.queryUninstallAppResiduesList();
        }

        @Override
        public boolean deleteUninstallAppResidueFiles(List<String> paths) throws RemoteException {
            return MayaStorageManagerService.this.deleteUninstallAppResidueFiles(paths);
        }

        @Override
        public int getConfigAppUnusedDays() {
            // Reads the unused-days setting from app resources on each call rather than through a
            // helper.
            return getApplicationContext().getResources()
                    .getInteger(R.integer.pf_config_app_unused_days);
        }

        @Override
        public void registerListener(IMayaStorageListener newListener) throws RemoteException {
            MayaStorageManagerService.this.registerListener(newListener);
        }

        @Override
        public void unRegisterListener(IMayaStorageListener mayaStorageListener) throws RemoteException {
            MayaStorageManagerService.this.unRegisterListener(mayaStorageListener);
        }
    };
}
