package com.motorola.mya.performance.service.storage;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.mya.common.ReflectionUtils;
import com.motorola.mya.performance.service.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unused Apps helper class
 */
public class AppUsageHelper {

    /**
     * Tag shared by every log call in this helper.
     */
    private static final String TAG = "MayaAppUsageHelper";
    public static final long NEVER_USED = Long.MAX_VALUE;

    private static final String UNUSED_APP_LIST = "unused_app_list";
    private static final String UNUSED_APP_TOTAL_SIZE = "unused_app_total_size";

    /**
     * Sentinel for a missing day count, returned by both getDaysSinceInstalled and
     * getDaysSinceLastUse; isAppUnused rejects any app that carries it.
     */
    private static final long UNKNOWN_LAST_USE = -1L;

    private static final String DEBUG_APP_UNUSED_OVERRIDE = "debug.maya.app_unused_limit";

    /**
     * Verbose logging is on whenever the build type is not user.
     */
    private final Boolean Debug = !"user".equals(Build.TYPE);
    private final Boolean Debug_DeleteFiles = false;

    /**
     * Guards the preference list and total size so readers in this instance never see one key
     * updated without the other.
     */
    private final Object mLock = new Object();

    private Context mContext;
    private PackageManager mPackageManager;
    private UsageStatsManager mUsageStatsManager;
    private StorageStatsManager mStorageStatsManager;
    private MayaStorageManagerService mStorageManagerService;
    private String[] mPackageWhitelistArray;
    private IMayaPackageDeleteObserver mOberver;

    public AppUsageHelper(MayaStorageManagerService storageManagerService) {
        mContext = storageManagerService;
        mStorageManagerService = storageManagerService;
        mPackageManager = mContext.getPackageManager();
        mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        mStorageStatsManager = mContext.getSystemService(StorageStatsManager.class);
        mPackageWhitelistArray = mContext.getResources().getStringArray(R.array.pf_config_app_unused_whitelist);
    }

    /*
     * Load Unused Apps List
     * Return PackageInfo if the app is unused for unused days limit
     */
    public List<PackageInfo> loadUnusedApps() {
        long currentTimeMillis = System.currentTimeMillis();
        // Aggregates all retained history from time 0; packages with no record map to null.
        Map <String, UsageStats> appUsageMap = mUsageStatsManager.queryAndAggregateUsageStats(0, currentTimeMillis);
        List<ApplicationInfo> installedApps = mPackageManager.getInstalledApplications(0);
        List<PackageInfo> infos = new ArrayList<>();
        final int len = installedApps.size();

        //Check with system property then default value
        Long minDaysUnused = ReflectionUtils.SystemProperties.getLong(DEBUG_APP_UNUSED_OVERRIDE, (long)
                mContext.getResources().getInteger(R.integer.pf_config_app_unused_days));
        for (int i = 0; i < len; i++) {
            ApplicationInfo appInfo = installedApps.get(i);
            if (isBundled(appInfo.flags) || isPersistentProcess(appInfo.flags)) {
                continue;
            }

            // Skip whitelisted packages
            if (Arrays.asList(mPackageWhitelistArray).contains(appInfo.packageName)) {
                continue;
            }
            // Skip packages without icons (no point user can tap/use it)
            if (!hasIcon(mPackageManager, appInfo.packageName)) {
                continue;
            }
            UsageStats usageStats = appUsageMap.get(appInfo.packageName);
            // Install age must be computed first because last-use falls back to it when there are
            // no usage stats.
            long daysSinceInstalled = getDaysSinceInstalled(appInfo.packageName);
            long daysSinceLastUse = getDaysSinceLastUse(usageStats, daysSinceInstalled);

            if (isAppUnused(appInfo.packageName, daysSinceInstalled, daysSinceLastUse, minDaysUnused)) {
                long totalBytes = 0;
                try {
                    final StorageStats stats = mStorageStatsManager.queryStatsForPackage(
                            appInfo.storageUuid, appInfo.packageName, UserHandle.getUserHandleForUid(appInfo.uid));
                    // Any exception below leaves totalBytes at 0, and the app is still listed.
                    totalBytes = stats.getCacheBytes() + stats.getAppBytes() + stats.getDataBytes();
                } catch (IOException e) {
                    Log.e(TAG, "Fail to queryStatsForUid");
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Fail to query package");
                } catch (SecurityException se) {
                    Log.e(TAG, "Fail to get total bytes. " + se.getMessage());
                }
                PackageInfo lowInfo = new PackageInfo(appInfo.packageName, totalBytes,
                        daysSinceInstalled, daysSinceLastUse);
                infos.add(lowInfo);
            }
        }

        // Overwrites the previous cache even when the list is empty, and runs before the notify so
        // listeners read the new values.
        saveStateToCache(infos);
        mStorageManagerService.notifyUnusedAppsSummay();
        return infos;
    }

    /**
     * Scans top-level folders of external storage, skipping standard ones. Only the first folder
     * whose writers allow deletion for this package has its non-media contents erased. All
     * exceptions are logged and swallowed.
     */
    private void deleteExternalDataBytesForPackage(String packageName) {
        try {
            File externalCacheDir = Environment.getExternalStorageDirectory();
            if (externalCacheDir.isDirectory()) {
                File[] files = externalCacheDir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    if (!file.isDirectory() ||
                            Arrays.asList(MayaStorageConstants.STANDARD_DIRECTORIES).contains(file.getName())) {
                        continue;
                    }
                    String[] writers = FileHelper.getFolderWriterPackages(file.getPath());
                    if (writers != null &&  writers.length > 0) {
                        if (allowToDeleteData(writers, packageName)) {
                            List<String> mediaFolderList = getMediaStoreFoldersList(file);
                            eraseFiles(mediaFolderList, file);
                            // At most one folder is erased per call.
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "catch exception in deleteExternalDataBytesForPackage");
        }
    }

    /**
     * True only when packageName is among the writers and no writer, including itself, is still
     * installed. Null or empty writers give false.
     */
    private boolean allowToDeleteData(String[] writers, String packageName) {
        if (writers == null || writers.length == 0) {
            return false;
        }
        List<String> writerList = Arrays.asList(writers);
        if (!writerList.contains(packageName)) {
            return false;
        }
        for (int i = 0; i < writerList.size(); i++) {
            try {
                mPackageManager.getPackageInfo(writerList.get(i), 0);
                // A single installed writer blocks deletion of the shared folder.
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                if (Debug) {
                    Log.d(TAG, packageName + " was deleted.");
                }
                continue;
            }
        }
        return true;
    }

    /**
     * Returns the paths of folders under f that hold MediaStore media, or null if f is not a
     * directory. Each distinct parent id is resolved to a path with a second query. A failing
     * lookup is logged and skipped, so the list may be partial.
     */
    private List<String> getMediaStoreFoldersList (File f) {
        if (!f.isDirectory()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        Uri targetUri = MediaStore.Files.getContentUri("external");
        String[] parentProjection = new String[] {"DISTINCT parent" };
        String[] pathProjection = new String[] {"_data" };
        Cursor parentCursor = null, pathCursor = null;
        try {
            parentCursor = mContext.getContentResolver().query(targetUri, parentProjection,
                   "_data like ? AND media_type!=0", new String[] { f.getPath() + "%" }, null);
            // A null cursor throws here and is caught below, yielding an empty list.
            while (parentCursor.moveToNext()) {
                try {
                    int id = parentCursor.getInt(0);
                    pathCursor = mContext.getContentResolver().query(targetUri, pathProjection,
                            "_id = ?", new String[] {String.valueOf(id)}, null);
                    if (pathCursor.moveToFirst()) {
                        list.add(pathCursor.getString(0));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error happens when quering _data from MediaStore");
                } finally {
                    if (pathCursor != null) {
                        pathCursor.close();
                    }
                }
            }
        } catch (Exception e1) {
            Log.e(TAG, "error happens when quering parent from MediaStore");
        } finally {
            if (parentCursor != null) {
                parentCursor.close();
            }
        }
        if (Debug_DeleteFiles) {
            Log.d(TAG, "getMediaStoreFoldersList " + list);
        }
        return list;
    }

    /**
     * Depth-first delete that keeps any listed folder with its whole subtree. Children go before
     * their parent so an emptied directory can then be removed.
     */
    private void eraseFiles(List<String> list, File dir) {
        if (dir.isDirectory()) {
            if (list != null && list.contains(dir.getPath())) {
                if (Debug_DeleteFiles) {
                    Log.d(TAG, "skip :" + dir.getPath());
                }
                return;
            } else {
                String [] children = dir.list();
                if (children != null) {
                    for (String child : children) {
                        File childFile = new File(dir, child);
                        eraseFiles(list, childFile);
                    }
                }
            }
        }
        if (Debug_DeleteFiles) {
            Log.d(TAG, "eraseFiles:" + dir.getPath());
        }
        // The result is ignored; a directory that still holds a kept child fails to delete and
        // stays.
        dir.delete();
    }

    /**
     * Write the list of unused apps and their total size on shared preferences.
     * @param infos: list of unused apps
     */
    private void saveStateToCache(List<PackageInfo> infos) {
        synchronized (mLock) {
            long totalUnusedSize = 0;
            List<String> packageList = new ArrayList<String>();
            Set<String> packageSet = new HashSet<String>();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            for(PackageInfo info:infos){
                totalUnusedSize += info.getPackageSize();
                packageList.add(info.getPackageName());
            }
            packageSet.addAll(packageList);
            editor.putLong(UNUSED_APP_TOTAL_SIZE, totalUnusedSize);
            editor.putStringSet(UNUSED_APP_LIST, packageSet);
            // commit is synchronous, so callers that notify afterwards see the new values.
            editor.commit();
        }
    }

    /**
     * Get the unused apps package list from cache.
     * @return packages list that are unused
     */
    public List<String> getUnusedAppsListFromCache(){
        synchronized (mLock) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Set<String> packageSetFromCache = preferences.getStringSet(UNUSED_APP_LIST, null);
            List<String> packageList = null;
            if(packageSetFromCache != null && packageSetFromCache.size() > 0){
                packageList = new ArrayList<String>(packageSetFromCache);
            }
            return packageList;
        }
    }

    /**
     * Get the total size of the unused apps from cache.
     * @return total bytes of unused apps
     */
    public Long getUnusedAppsTotalSizeFromCache(){
        synchronized (mLock) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // 0 when nothing has been saved yet.
            return preferences.getLong(UNUSED_APP_TOTAL_SIZE, 0);
        }
    }

    /**
     * Runs on a new thread because it does file I/O and MediaStore queries; no result is reported
     * back.
     */
    public void deleteAppExternalData(final String pkgName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteExternalDataBytesForPackage(pkgName);
            }
        }).start();
    }

	/**
	 * Deletion is asynchronous and this always returns true. One observer counts down
	 * pkgList.size() callbacks. Each batch's observer keeps its own listener, so callbacks from an
	 * earlier batch still reach the earlier caller. With an empty list no callback arrives and onFinish is
	 * never called.
	 */
	public boolean deleteUnusedApps(List<String> pkgList, IMayaPackageDeleteObserver Oberver) {
            PackageDeletionObserver observer = new PackageDeletionObserver(pkgList.size());
            observer.mBatchObserver = Oberver;
            this.mOberver = Oberver;
            for (String pkgName : pkgList) {
                try {
                    mPackageManager.getApplicationInfo(pkgName, 0);
                } catch (Exception e) {

                }
                int userId = ReflectionUtils.UserHandle.getCallingUserId();
                ReflectionUtils.PackageManager.deletePackageAsUser(pkgName,
                        PackageManager.VERSION_CODE_HIGHEST, observer, 0, userId);
            }
            return true;
    }


	/**
	 * Counts delete callbacks so the caller hears onFinish once, after every package in the batch
	 * has reported.
	 */
	private class PackageDeletionObserver extends IPackageDeleteObserver.Stub {
        private final AtomicInteger mPackagesRemaining = new AtomicInteger(0);
        private volatile IMayaPackageDeleteObserver mBatchObserver;

        public PackageDeletionObserver(int packagesToBeRemoved) {
            mPackagesRemaining.set(packagesToBeRemoved);
        }

        @Override
        public void packageDeleted(String pkgName, int returnCode) {
            try {
                if (returnCode != PackageManager.DELETE_SUCCEEDED) {
                    if (Debug) {
                        Log.d(TAG, "package deleted failed" + pkgName);
                    }
                    if (mBatchObserver != null) {
                        mBatchObserver.onError(pkgName);
                    }
                } else {
                    if (Debug) {
                        Log.d(TAG, "package deleted succeed" + pkgName);
                    }
                    // External data is only cleaned after a successful uninstall, on the callback
                    // thread.
                    deleteExternalDataBytesForPackage(pkgName);
                }
                // Failures also count down, so one failed package does not stop onFinish.
                final int remainingPackages = mPackagesRemaining.decrementAndGet();
                if (remainingPackages == 0) {
                    if (mBatchObserver != null) {
                        mBatchObserver.onFinish();
                    }
                    // Rescans so the cache and summary reflect the batch result.
                    loadUnusedApps();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "catch exception in packageDeleted");
            }
        }
    }

    /**
     * A package counts as having an icon only when it has a launch intent.
     */
    private static boolean hasIcon(PackageManager pm, String packageName) {
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Return whether the app is unused according to the following constraints:
     *   1. App is not used in the last N days.
     *   2. App is installed for more than N days.
     * If the app has no usage stats, it will return whether the app has been installed for
     * more than N days.
     * If either the install time or the last use is unknown, it returns false.
     * N is defined by minDaysUnused
     *
     * @param packageName name of the package
     * @param daysSinceInstalled days since the app was installed
     * @param daysSinceLastUse days since the app was last used
     * @param minDaysUnused minimum number of days to consider the app unused
     * @return true if Unused otherwise false.
     */
    private boolean isAppUnused(String packageName, long daysSinceInstalled,
            long daysSinceLastUse, long minDaysUnused) {
        if(daysSinceLastUse == UNKNOWN_LAST_USE || daysSinceInstalled == UNKNOWN_LAST_USE) {
            if (Debug) {
                Log.w(TAG, "Missing information. Skipping app");
            }
            return false;
        }
        // An app is unused only if both its install age and its last-use age reach the limit. E.g.
        // installed 40 days, last used 10, limit 30: min is 10, so the app is kept.
        long min = Math.min(daysSinceInstalled, daysSinceLastUse);

        boolean unused = min >= minDaysUnused;
        if (unused && Debug) {
            Log.i(TAG, "Accepting " + packageName
                        + " with a minimum of " + min);
        }

        return unused;
    }

    /*
     * Return the number of days since this app was last used. If application doesn't have usageStats
     * it is assumed its last use was at install time
     * Return UNKNOWN_LAST_USE if it is unable to get the last used stats
     * @return Number of days since this app was last used
     */
    private long getDaysSinceLastUse(UsageStats usageStats, long daysSinceInstalled) {
        //if usageStats is null, it doesn't mean the app wasn't used,
        //so it should assume its last use was after install
        if(usageStats == null) {
            //check if we don't have any information
            //if we don't have days Since installed, it will return UNKNOWN_LAST_USE and it can't be used to decide if app is used
            return daysSinceInstalled;
        }
        // A non-positive last-use time means no recorded use and gives UNKNOWN_LAST_USE rather
        // than the install fallback.
        long lineLastUsed = usageStats.getLastTimeUsed();
        if(lineLastUsed <= 0) {
            return UNKNOWN_LAST_USE;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // toDays truncates, e.g. 47 hours gives 1 day.
        return TimeUnit.MILLISECONDS.toDays(currentTimeMillis - lineLastUsed);

    }

    /**
     * Uses firstInstallTime, so app updates do not reset the age. A package that is not found
     * gives UNKNOWN_LAST_USE.
     */
    private long getDaysSinceInstalled(String packageName) {
        android.content.pm.PackageInfo pkgInfo = null;
        try {
            pkgInfo = mPackageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, packageName + " was not found.");
        }
        if (pkgInfo == null) {
            return UNKNOWN_LAST_USE;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            return TimeUnit.MILLISECONDS.toDays(currentTimeMillis - pkgInfo.firstInstallTime);
        }
    }

    /**
     * FLAG_SYSTEM apps are never offered as unused.
     */
    private static boolean isBundled(int flags) {
        return (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static boolean isPersistentProcess(int flags) {
        return (flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
    }

}
