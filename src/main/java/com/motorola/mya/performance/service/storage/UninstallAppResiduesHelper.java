/*
 * Finds, caches and deletes files left on external storage by uninstalled apps, and keeps a
 * database history of installed app labels so those leftovers can later be named. A scan lists
 * top-level storage folders, keeps those whose writer packages are all missing from the installed
 * list, groups them by first writer, drops empty groups, then writes the file paths and total size
 * to shared preferences and notifies the storage manager service. Deletion removes the given files
 * and rescans. The history is seeded once in the background and updated as packages are added. One
 * lock serializes scans, cache reads and writes, and the seeding task;
 * setMayaStorageManagerService must be called before any scan, since each completed scan calls
 * that service.
 */
package com.motorola.mya.performance.service.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.motorola.mya.performance.receiver.HistoryAppReceiver;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UninstallAppResiduesHelper {

    private static LogUtil.Logger sLogger =
            LogUtil.getLogger(UninstallAppResiduesHelper.class.getSimpleName());

    private static final boolean DEBUG = !"user".equals(Build.TYPE);

    private static UninstallAppResiduesHelper _INSTANCE;
    private Context mContext;
    private MayaStorageManagerService mStorageManagerService;
    /**
     * Guards the preference cache and the scan; saveStateToCache locks it again inside
     * loadUninstallAppResidueGroupList, which works because Java monitors are reentrant.
     */
    private final Object mLock = new Object();

    private static final String RESIDUES_TOTAL_SIZE = "uninstall_app_residues_total_size";
    private static final String PREF_INSTALLED_APP_INITED = "installed_app_inited";

    private static final String RESIDUES_FILES_LIST = "uninstall_app_residues_files_list";

    private UninstallAppResiduesHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Lazily creates the single instance with the application context; synchronized so two first
     * callers do not build two instances.
     */
    public static synchronized UninstallAppResiduesHelper getInstance(){
        if (_INSTANCE == null) {
            _INSTANCE = new UninstallAppResiduesHelper(PerformanceServiceApp.getApplication());
        }
        return _INSTANCE;
    }

    public void setMayaStorageManagerService(MayaStorageManagerService mayaStorageManagerService) {
        mStorageManagerService = mayaStorageManagerService;
    }

    /**
     * Collects top-level folders on external storage whose writer packages are all no longer
     * installed, grouped by the first writer package.
     */
    public List<UninstallAppResidueGroup> loadUninstallAppResidueGroupList() {
        synchronized (mLock) {
            final List<UninstallAppResidueGroup> groups = new ArrayList<>();
            final Map<String, UninstallAppResidueGroup> packageGroupMap = new HashMap<>();
            long totalSize = 0;
            try {
                List<PackageInfo> installedPackages =
                        mContext.getPackageManager().getInstalledPackages(0);
                Set<String> installedPackageNames = new HashSet<>();
                for (PackageInfo installedPackage : installedPackages) {
                    installedPackageNames.add(installedPackage.packageName);
                }
                File externalStorageDir = Environment.getExternalStorageDirectory();
                // These early returns leave the method before saveStateToCache and the service
                // notification, so the previous cache is kept.
                if (!externalStorageDir.isDirectory()) {
                    return groups;
                }
                File[] storageFiles = externalStorageDir.listFiles();
                if (storageFiles == null || storageFiles.length <= 0) {
                    return groups;
                }
                for (File storageFile : storageFiles) {
                    if (!storageFile.isDirectory()) {
                        continue;
                    }
                    // Standard public directories are shared by many apps and are never treated as
                    // residue.
                    if (Arrays.asList(MayaStorageConstants.STANDARD_DIRECTORIES)
                            .contains(storageFile.getName())) {
                        continue;
                    }
                    String[] packageNames = FileHelper.getFolderWriterPackages(
                            storageFile.getPath());
                    if (packageNames == null || packageNames.length <= 0) {
                        continue;
                    }
                    // A folder counts as residue only when none of its writer packages is
                    // installed; one installed writer keeps it.
                    boolean appUninstalled = true;
                    for (String packageName : packageNames) {
                        if (installedPackageNames.contains(packageName)) {
                            appUninstalled = false;
                            break;
                        }
                    }
                    if (!appUninstalled) {
                        continue;
                    }
                    // A folder with several uninstalled writers is filed under the first one only,
                    // so each folder belongs to exactly one group.
                    String packageName = packageNames[0];
                    UninstallAppResidueGroup group = packageGroupMap.get(packageName);
                    if (group == null) {
                        group = new UninstallAppResidueGroup(packageName);
                        packageGroupMap.put(packageName, group);
                        groups.add(group);
                    }
                    group.addResidue(storageFile, true);
                }
                // Walks backwards so removing an entry does not shift entries not yet visited;
                // with groups A, B (empty), C it visits C, removes B, then visits A.
                for (int i = groups.size() - 1; i >= 0; i--) {
                    UninstallAppResidueGroup group = groups.get(i);
                    if (group.fileInfoList.size() > 0) {
                        group.totalSizeBytes = 0;
                        for (FileInfo fileInfo : group.fileInfoList) {
                            group.totalSizeBytes += fileInfo.getFileSize();
                        }
                        totalSize = totalSize + group.totalSizeBytes;
                    } else {
                        groups.remove(group);
                    }
                }
            } catch (Exception e) {
                sLogger.e("catch exception in loadUninstallAppResidueGroupList");
            }
            saveStateToCache(groups, totalSize);
            mStorageManagerService.notifyUninstallAppResiduesSummay();
            return groups;
        }
    }

    /**
     * Deletes each path, then rescans so the cache and summary reflect what is left; it returns
     * true whatever the deletions did.
     */
    public boolean deleteUninstallAppResidue(List<String> fileList) {
        for (String file : fileList) {
            FileHelper.deleteFileAndScanFile(mContext, file);
        }
        loadUninstallAppResidueGroupList();
        return true;
    }

    /**
     * Only file paths and the total are cached; group structure and labels are rebuilt by the next
     * scan.
     */
    private void saveStateToCache(List<UninstallAppResidueGroup> groups, long totalSize) {
        synchronized (mLock) {
            Set<String> set = new HashSet<>();
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(mContext).edit();
            for (UninstallAppResidueGroup group : groups) {
                for (FileInfo fileInfo : group.fileInfoList) {
                    set.add(fileInfo.getFilePath());
                }
            }
            editor.putLong(RESIDUES_TOTAL_SIZE, totalSize);
            editor.putStringSet(RESIDUES_FILES_LIST, set);
            editor.commit();
        }
    }

    /**
     * Returns null both when nothing was cached and when the cached set is empty, never an empty
     * list.
     */
    public List<String> getUninstallAppResidueFileListFromCache() {
        synchronized (mLock) {
            Set<String> set = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getStringSet(RESIDUES_FILES_LIST, null);
            if (set != null && set.size() > 0) {
                return new ArrayList<>(set);
            }
            return null;
        }
    }

    public Long getUninstallAppResidueTotalSizeFromCache() {
        synchronized (mLock) {
            Long totalSize = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getLong(RESIDUES_TOTAL_SIZE, 0);
            return totalSize;
        }
    }

    /**
     * Registers the package receiver on every call, but the database seeding runs at most once per
     * install because of the preference flag checked under the lock.
     */
    public void initInstalledAppsIfNeed() {
        HistoryAppReceiver.register(PerformanceServiceApp.getApplication());

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    Context context = mContext;
                    if (isInstalledAppsInited(context)) {
                        return;
                    }
                    List<PackageInfo> installedPackages =
                            mContext.getPackageManager().getInstalledPackages(0);
                    List<HistoryAppInfo> infoList = new ArrayList<>();
                    for (PackageInfo packageInfo : installedPackages) {
                        // System apps and apps with an empty label are skipped, so the history
                        // holds only user apps that can be shown by name.
                        if (ApplicationInfoUtils.isSystemApp(packageInfo)) {
                            continue;
                        }
                        String packageLabel = getPackageLabel(packageInfo);
                        if (TextUtils.isEmpty(packageLabel)) {
                            continue;
                        }
                        HistoryAppInfo info = new HistoryAppInfo();
                        info.packageName = packageInfo.packageName;
                        info.label = packageLabel;
                        infoList.add(info);
                    }
                    HistoryAppInfoDao.getInstance().batchInsert(infoList);
                    // The flag is set only after the batch insert, so a task that fails before
                    // this point is retried on the next call.
                    setInstalledAppsInited(context);
                }
            }
        });
    }

    private boolean isInstalledAppsInited(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_INSTALLED_APP_INITED, false);
    }

    private void setInstalledAppsInited(Context context) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(PREF_INSTALLED_APP_INITED, true);
        editor.commit();
    }


    /**
     * Records or refreshes a newly added package in the history so its label is available after a
     * later uninstall; an unknown package is logged and ignored.
     */
    public static void onPackageAdded(String packageName) {
        PackageInfo packageInfo = null;
        PackageManager pm = PerformanceServiceApp.getApplication().getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null || ApplicationInfoUtils.isSystemApp(packageInfo)) {
            return;
        }
        String packageLabel = getPackageLabel(packageInfo);
        if (TextUtils.isEmpty(packageLabel)) {
            return;
        }
        HistoryAppInfoDao.getInstance().updateOrInsertTime(packageName, packageLabel);
    }

    private static String getPackageLabel(PackageInfo packageInfo) {
        PackageManager packageManager =
                PerformanceServiceApp.getApplication().getPackageManager();
        // Loads the label through the application's package manager, so it works from the static
        // onPackageAdded as well as from the instance task.
        return packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }
}
