/*
 * Package-level checks for process killing: which package a running process stands for, whether a
 * package may be killed, and which packages own given pids. isKillApp answers from FastCache when
 * it can. Otherwise it derives the verdict from isSystemApp and isCanRunApp and stores it together
 * with a CmpUtil GCM check.
 */
package com.motorola.mya.performance.service.accelerate.policy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.motorola.mya.performance.service.accelerate.cache.CachePkgItem;
import com.motorola.mya.performance.service.accelerate.cache.FastCache;

import java.util.List;

public class SystemUtil {


    /**
     * The process's first listed package wins; the process name is the fallback when pkgList is
     * null or empty.
     */
    public static String getCanKillPkgName(Context context, ActivityManager.RunningAppProcessInfo appProcessInfo,
                                           PackageManager packageManager) {
        String processName = appProcessInfo.processName;
        if (appProcessInfo.pkgList != null && appProcessInfo.pkgList.length > 0) {
            processName = appProcessInfo.pkgList[0];
        }
        return processName;
    }

    /**
     * judge whether the process can be killed or not
     *
     * @param packageName : process name
     * @return ：return the conclusion: kill or not
     */
    public static boolean isKillApp(Context context, String packageName) {

        // A non-null cached item answers directly, skipping the package-manager queries below.
        CachePkgItem item = FastCache.getKillAppName(packageName);
        if (item != null) {
            return item.isKill;
        }

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // An unknown package returns false and is not cached, so the next call looks it up again.
        if (applicationInfo == null) {
            return false;
        }

        // Killable means no FLAG_SYSTEM bit and at least one launcher activity; a user app with no
        // launcher entry is kept.
        boolean canKill = !isSystemApp(applicationInfo);
        if (canKill && !isCanRunApp(context, applicationInfo)) {
            canKill = false;
        }
        // Stores the verdict along with whether the package handles the GCM receive action, as
        // probed by CmpUtil.containCmp.
        FastCache.addPkgCache(packageName, canKill, CmpUtil.containCmp(context, applicationInfo.packageName, CmpUtil.CMP_GCM));
        return canKill;
    }


    /**
     * judge whether the process is a system app or not
     *
     * @param applicationInfo: ApplicationInfo data structure
     * @return ：return conclusion of whether the process is a system app or not
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    /**
     * Check whether the package has a launcher activity
     *
     * @param applicationInfo " the package info"
     * @return "the result for return"
     */
    public static boolean isCanRunApp(Context context, ApplicationInfo applicationInfo) {
        boolean hasLauncher = false;
        PackageManager packageManager = context.getPackageManager();

        // Any MAIN activity in the LAUNCHER category, limited to this package, counts as a
        // launcher entry.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(applicationInfo.packageName);
        List resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);
        if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
            hasLauncher = true;
        }
        return hasLauncher;
    }

    public static boolean meIsSystemApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Tests a fixed package name rather than the caller's context package, so the result
        // depends only on what that package was granted.
        int check = packageManager.checkPermission("android.permission.FORCE_STOP_PACKAGES",
                "com.motorola.mya.performance");

        return check == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The result lines up with pids: pkgList[i] belongs to pids[i] and stays null when no running
     * process has that pid. A match prefers the first pkgList entry over the process name. A null
     * context, or null or empty pids, give null.
     */
    public static String[] getPkgsByPids(Context context, Integer... pids) {
        if (context == null || pids == null || pids.length <= 0) {
            return null;
        }
        int max = pids.length;
        String[] pkgList = new String[max];
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();

        for (int i = 0; i < max; i++) {
            pkgList[i] = null;
            for (int j = 0; processInfos != null && j < processInfos.size(); j++) {
                ActivityManager.RunningAppProcessInfo info = processInfos.get(j);
                if (info != null && info.pid == pids[i]) {
                    pkgList[i] = info.processName;
                    if (info.pkgList != null && info.pkgList.length > 0) {
                        pkgList[i] = info.pkgList[0];
                    }
                    break;
                }
            }
        }
        return pkgList;
    }
}
