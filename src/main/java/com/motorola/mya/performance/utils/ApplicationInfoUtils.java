/*
 * Looks up and caches per-app details through PackageManager and answers questions about apps: uid
 * to package name and back, whether a package is installed, system-app status, running and top
 * packages, enabled input methods, and whether a package was preloaded. A lazily created single
 * instance bound to the application context serves the instance methods. AppInfo objects are
 * cached weakly in two maps that share each reference, so either lookup can reuse what the other
 * built. System-app answers are cached in a static uid-keyed map written by the static PackageInfo
 * check. The preloaded-app set stays empty until initPreloadApps fills it, either from an
 * installer's XML config or, failing that, from a scan of preinstall folders.
 */
package com.motorola.mya.performance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.motorola.mya.common.reflection.ActivityManagerProxy;
import com.motorola.mya.common.reflection.ContextProxy;
import com.motorola.mya.performance.common.CommonApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class ApplicationInfoUtils {
    private static final String TAG = "ApplicationInfoUtils";
    /**
     * Root that the XML config's apk names are resolved against; also the first folder the V2 scan
     * walks.
     */
    private static final String PREINSTALL_FOLDER = "/oem/preinstall/";
    private static final String APK_CHANNEL_CONFIG_NAME = "apk_channel_config";
    private static final String ATTRIBUTE_APK_NAME = "name";

    /**
     * Text file of comma-separated names; each token names a subfolder of a preinstall folder that
     * the V2 scan skips.
     */
    private static final String WAITPREINSTALLAPP_PATH = "/data/system/waitpreinstallapp";
    /**
     * Package whose resources hold the apk_channel_config XML; when it cannot be opened, the V2
     * folder scan is used instead.
     */
    private static final String AUTOPACKAGEINSTALLER_PACKAGE_NAME
            = "com.motorola.autopackageinstaller";
    private static final String[] PREINSTALL_FOLDERS_V2 = new String[]{
            PREINSTALL_FOLDER,
            "/system/preinstall"
    };
    /**
     * Cache from uid to system-app answer. It is static, so every instance and the static
     * isSystemApp(PackageInfo) share it, and it is guarded by synchronizing on the map itself.
     */
    private static final SparseArray<WeakReference<Boolean>> mSystemAppMap =
            new SparseArray<>();
    private final Context mContext;
    private final PackageManager mPackageManager;
    public static ApplicationInfoUtils sInstance;
    /**
     * Package names of preloaded apps; it is only ever added to and never cleared, and both
     * initPreloadApps and isPreloadApp lock on it.
     */
    private static Set<String> sPreloadApps = new HashSet<>();

    /**
     * Snapshot of a package's uid, name, label and icon, taken from PackageManager at first
     * lookup; the fields never change afterwards.
     */
    public static class AppInfo {
        public final int mUid;
        public final String mPackageName;
        public final String mLabel;
        public final Drawable mIcon;

        AppInfo(int uid, String packageName, String label, Drawable icon) {
            this.mUid = uid;
            this.mPackageName = packageName;
            this.mLabel = label;
            this.mIcon = icon;
        }
    }

    /**
     * Weak caches of AppInfo by package name and by uid. Both lookups store the same WeakReference
     * in both maps, so an entry lives only while some caller still holds the AppInfo strongly.
     * Each map is locked on its own object.
     */
    private Map<String, WeakReference<AppInfo>> mNameMap = new HashMap<>();
    private SparseArray<WeakReference<AppInfo>> mUidMap = new SparseArray<>();

    private ApplicationInfoUtils(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    /**
     * Binds to CommonApp's application rather than to a caller's context, so the instance can
     * outlive any activity.
     */
    public static synchronized ApplicationInfoUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationInfoUtils(CommonApp.getApplication());
        }
        return sInstance;
    }

    /**
     * Checks the name cache first and drops the entry if its referent has been collected. On a
     * miss it queries PackageManager outside any lock and fills both caches; if two threads miss
     * at once, both query and the later put wins. Returns null for an unknown package.
     */
    public AppInfo getAppInfo(String packageName) {
        AppInfo info = null;
        WeakReference<AppInfo> refAppInfo;
        synchronized (mNameMap) {
            refAppInfo = mNameMap.get(packageName);
            if (refAppInfo != null) {
                info = refAppInfo.get();
                if (info == null) {
                    mNameMap.remove(packageName);
                }
            }
        }
        if (info == null) {
            info = getAppInfoByPackageNameLock(packageName);
            if (info != null) {
                refAppInfo = new WeakReference<>(info);
                synchronized (mNameMap) {
                    mNameMap.put(packageName, refAppInfo);
                }
                synchronized (mUidMap) {
                    mUidMap.put(info.mUid, refAppInfo);
                }
            }
        }
        return info;
    }

    /**
     * Same cache scheme, keyed by uid. A uid shared by several packages resolves to its first
     * package, and the name cache is filled under that package's name, so a later getAppInfo(name)
     * for that package hits the cache.
     */
    public AppInfo getAppInfo(int uid) {
        AppInfo info = null;
        WeakReference<AppInfo> refAppInfo;
        synchronized (mUidMap) {
            refAppInfo = mUidMap.get(uid);
            if (refAppInfo != null) {
                info = refAppInfo.get();
                if (info == null) {
                    mUidMap.remove(uid);
                }
            }
        }
        if (info == null) {
            info = getAppInfoByUideLock(uid);
            if (info != null) {
                refAppInfo = new WeakReference<>(info);
                synchronized (mNameMap) {
                    mNameMap.put(info.mPackageName, refAppInfo);
                }
                synchronized (mUidMap) {
                    mUidMap.put(info.mUid, refAppInfo);
                }
            }
        }
        return info;
    }

    /**
     * Uses only the first package returned for the uid; returns null when the uid has no packages.
     */
    private AppInfo getAppInfoByUideLock(int uid) {
        String[] packages = mPackageManager.getPackagesForUid(uid);
        if (packages != null && packages.length > 0) {
            return getAppInfoByPackageNameLock(packages[0]);
        }
        return null;
    }

    /**
     * The label is converted to a String at lookup time. A package that is not found yields null
     * instead of throwing.
     */
    private AppInfo getAppInfoByPackageNameLock(String packageName) {
        AppInfo info = null;
        try {
            ApplicationInfo ai = mPackageManager.getApplicationInfo(packageName, 0);
            Drawable icon = mPackageManager.getApplicationIcon(ai);
            String label = mPackageManager.getApplicationLabel(ai).toString();
            info = new AppInfo(ai.uid, packageName, label, icon);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }

    /**
     * Any failure, including an unknown package, returns 0, which callers cannot tell apart from
     * uid 0 itself.
     */
    public int getUid(String packageName) {
        try {
            PackageManager pm = mContext.getPackageManager();
            return pm.getApplicationInfo(packageName, 1).uid;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the first package sharing the uid, or an empty string when there is none or the
     * lookup throws.
     */
    public String getPackageName(int uid) {
        String packageName = "";
        try {
            PackageManager pm = mContext.getPackageManager();
            String[] packageNames = pm.getPackagesForUid(uid);
            if (packageNames != null && packageNames.length > 0) {
                packageName = packageNames[0];
            }
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * Check if package installed or not
     */
    public boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            ApplicationInfo ai = mPackageManager.getApplicationInfo(packageName, 0);
            if (ai != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore error
        }
        return false;
    }

    /**
     * Returns true as soon as one of the uid's packages resolves an icon without
     * NameNotFoundException; returns false for a uid with no packages.
     */
    public static boolean haveIcon(Context context, int uid) {
        PackageManager pm = context.getPackageManager();
        String[] packageNames = pm.getPackagesForUid(uid);
        if (packageNames == null || packageNames.length == 0) {
            return false;
        }
        for (String packageName : packageNames) {
            try {
                pm.getApplicationIcon(packageName);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
        }
        return false;
    }

    /**
     * Uids below FIRST_APPLICATION_UID count as system without any lookup. Otherwise a cached
     * answer is used when present; on a miss, each package of the uid is checked through
     * isSystemApp(PackageInfo), which also writes the cache. A uid with no packages returns false
     * and is not cached.
     */
    public boolean isSystemApp(int uid) {
        if (uid < android.os.Process.FIRST_APPLICATION_UID) {
            return true;
        }
        synchronized (mSystemAppMap) {
            WeakReference<Boolean> ref = mSystemAppMap.get(uid);
            if (ref != null) {
                Boolean result = ref.get();
                if (result != null) {
                    return result;
                }
            }
        }
        String[] packages = mPackageManager.getPackagesForUid(uid);
        if (packages == null || packages.length == 0) {
            return false;
        }

        // One system package among several sharing the uid is enough to answer true.
        for (String packageName : packages) {
            try {
                if (isSystemApp(mPackageManager
                        .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES))) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return false;
    }

    /**
     * Unknown packages answer false; known ones go through the static check and so also update the
     * uid cache.
     */
    public boolean isSystemApp(String packagename) {
        try {
            PackageInfo packageInfo = mPackageManager.getPackageInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
            return isSystemApp(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * A package counts as system if its uid is below FIRST_APPLICATION_UID or it carries
     * FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, so an updated preinstalled app still counts.
     * Flag-based answers are stored under the app's uid; the low-uid case returns early without
     * caching.
     */
    public static boolean isSystemApp(PackageInfo packageInfo) {
        ApplicationInfo ai = packageInfo.applicationInfo;
        if (ai.uid < android.os.Process.FIRST_APPLICATION_UID) {
            return true;
        }
        if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP))
                == 0) {
            synchronized (mSystemAppMap) {
                WeakReference<Boolean> ref = new WeakReference<>(false);
                mSystemAppMap.put(ai.uid, ref);
                return false;
            }
        } else {
            synchronized (mSystemAppMap) {
                WeakReference<Boolean> ref = new WeakReference<>(true);
                mSystemAppMap.put(ai.uid, ref);
                return true;
            }
        }
    }

    /**
     * Union of the package lists of all running processes; a package hosted in several processes
     * appears once.
     */
    public static synchronized Set<String> getRunningPackages(Context context) {
        Set<String> packages = new HashSet<>();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process
                : activityManager.getRunningAppProcesses()) {
            for (String pkg : process.pkgList) {
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Takes the first recent task for the calling context's user and returns its top activity's
     * package, or null when there is no task or no top activity.
     */
    public static synchronized String getTopPackage(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> recentTaskInfos =
                ActivityManagerProxy.getRecentTasksForUser(activityManager,
                        2, 3,
                        ContextProxy.getUserId(context));
        if (recentTaskInfos != null && recentTaskInfos.size() > 0) {
            ActivityManager.RecentTaskInfo recentTaskInfo = recentTaskInfos.get(0);
            if (recentTaskInfo != null && recentTaskInfo.topActivity != null) {
                return recentTaskInfo.topActivity.getPackageName();
            }
        }
        return null;
    }

    /**
     * Collects the package of each enabled input method, using the application context; the set is
     * empty when the list is null.
     */
    public static synchronized Set<String> getInputMethodPackages() {
        Context context = CommonApp.getApplication();
        Set<String> packages = new HashSet<>();
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputs = imm.getEnabledInputMethodList();
        if (inputs != null) {
            for (InputMethodInfo input : inputs) {
                packages.add(input.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Parses the archive without installing it; returns null when the file is absent or
     * PackageManager cannot read it.
     */
    private static String getApkPackageName(final Context context, final String apkAbsName) {
        if (!new File(apkAbsName).exists()) {
            return null;
        }
        String packageName = null;
        final PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo =
                pm.getPackageArchiveInfo(apkAbsName, 0);
        if (pkgInfo != null) {
            packageName = pkgInfo.packageName;
        }
        return packageName;
    }

    /**
     * Uses two sources. If the installer package can be opened, its apk_channel_config XML lists
     * apk file names; otherwise parsePreloadAppsV2 scans folders. When the installer exists but
     * lacks the XML resource, nothing is added and no scan happens.
     */
    private static void parsePreloadApps(final Context context) {
        Context installerContext = null;
        try {
            installerContext = context.createPackageContext(
                    AUTOPACKAGEINSTALLER_PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        if (installerContext == null) {
            parsePreloadAppsV2(context);
            return;
        }
        final int id = installerContext.getResources().getIdentifier(
                APK_CHANNEL_CONFIG_NAME, "xml", AUTOPACKAGEINSTALLER_PACKAGE_NAME);
        if (id <= 0) {
            return;
        }
        final XmlResourceParser parser = installerContext.getResources().getXml(id);
        int eventType;
        try {
            // Advances past the first event before reading the type, so the loop starts on the
            // event after the document start.
            parser.next();
            eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlResourceParser.START_TAG:
                        // Any start tag with a non-empty name attribute is taken as an apk file
                        // under PREINSTALL_FOLDER. For example, name="X.apk" resolves to
                        // /oem/preinstall/X.apk, and its package is added only if that file exists
                        // and parses.
                        String apkName = parser.getAttributeValue(null, ATTRIBUTE_APK_NAME);
                        if (!TextUtils.isEmpty(apkName)) {
                            String packageName = getApkPackageName(context,
                                    PREINSTALL_FOLDER + apkName);
                            if (!TextUtils.isEmpty(packageName)) {
                                sPreloadApps.add(packageName);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Walks each folder in PREINSTALL_FOLDERS_V2 one level deep. Only subdirectories not named in
     * the ignore set are entered, and inside them only regular files ending in .apk, in any letter
     * case, are parsed. APK files placed directly in a top folder are not read, and missing
     * folders or empty listings are skipped.
     */
    private static void parsePreloadAppsV2(final Context context) {
        final Set<String> ignoreFolderNames = parsePreloadIgnoreAppsV2(context);
        final FileFilter preinstallIgnoreFolderFileFilter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) {
                    if (ignoreFolderNames.contains(pathname.getName())) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        };

        final FileFilter preinstallFileFilter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (!pathname.isFile()) {
                    return false;
                }
                final String apkName = pathname.getName().toLowerCase();
                return apkName.endsWith(".apk");
            }
        };

        for (String preinstallFolderName : PREINSTALL_FOLDERS_V2) {
            File preinstallFolder = new File(preinstallFolderName);
            if (!preinstallFolder.exists() || !preinstallFolder.isDirectory()) {
                continue;
            }

            File[] preinstallIgnoreFolders = preinstallFolder
                    .listFiles(preinstallIgnoreFolderFileFilter);
            if (preinstallIgnoreFolders == null || preinstallIgnoreFolders.length <= 0) {
                continue;
            }

            for (File preinstallIgnoreFolder : preinstallIgnoreFolders) {
                File[] preinstallApkFiles = preinstallIgnoreFolder
                        .listFiles(preinstallFileFilter);
                if (preinstallApkFiles == null || preinstallApkFiles.length <= 0) {
                    continue;
                }
                for (File preinstallApkFile : preinstallApkFiles) {
                    final String apkAbsoluteName = preinstallApkFile.getAbsolutePath();
                    final String packageName = getApkPackageName(context, apkAbsoluteName);
                    if (!TextUtils.isEmpty(packageName)) {
                        sPreloadApps.add(packageName);
                    }
                }
            }
        }
    }

    /**
     * Each line is split on commas and every token is kept as is, without trimming. For example,
     * the line "a,b" adds "a" and "b", while "a, b" adds "a" and " b". A missing file gives an
     * empty set, so no folder is skipped.
     */
    private static Set<String> parsePreloadIgnoreAppsV2(final Context context) {
        final Set<String> preinstallIgnoreFolderNames = new HashSet<String>();
        File waitpreinstallapp = new File(WAITPREINSTALLAPP_PATH);
        if (!waitpreinstallapp.exists() || !waitpreinstallapp.isFile()) {
            return preinstallIgnoreFolderNames;
        }

        FileReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            reader = new FileReader(waitpreinstallapp);
            bufferedReader = new BufferedReader(reader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] packageNames = line.split(",");
                if (packageNames != null && packageNames.length > 0) {
                    for (String packageName : packageNames) {
                        preinstallIgnoreFolderNames.add(packageName);
                    }
                }
            }
        } catch (final FileNotFoundException e) {
            Log.d(TAG, "parsePreloadIgnoreAppsV2 error:" + e.getMessage());
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return preinstallIgnoreFolderNames;
    }

    /**
     * Holding the set's lock for the whole parse makes isPreloadApp wait until parsing ends.
     * Repeated calls add to the existing set without clearing it.
     */
    public static void initPreloadApps(Context context) {
        synchronized (sPreloadApps) {
            parsePreloadApps(context);
        }
    }

    /**
     * Returns false for every package until initPreloadApps has run.
     */
    public static boolean isPreloadApp(final String packageName) {
        synchronized (sPreloadApps) {
            return sPreloadApps.contains(packageName);
        }
    }

    public static boolean isInControllableSystemApps(final String packageName) {
        return false;
    }
}
