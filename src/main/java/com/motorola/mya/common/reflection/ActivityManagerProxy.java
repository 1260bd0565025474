// Reaches hidden ActivityManager calls through reflection.
package com.motorola.mya.common.reflection;

import android.app.ActivityManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class ActivityManagerProxy {
    private static final String TAG = "ActivityManagerProxy";

    /**
     * Calls the hidden ActivityManager.forceStopPackage(String), which needs
     * FORCE_STOP_PACKAGES. A failure is logged and the package keeps running.
     */
    public static void forceStopPackage(ActivityManager am, String packageName) {
        try {
            ProxyUtil.invoke(ProxyUtil.getMethod("forceStopPackage", ActivityManager.class,
                    String.class), am, packageName);
        } catch (Exception e) {
            Log.e(TAG, "forceStopPackage failed: " + packageName, e);
        }
    }

    /**
     * Calls the hidden ActivityManager.getRecentTasksForUser(int, int, int). Platforms without
     * it (Android P and later) get the public getRecentTasks(maxNum, flags), which ignores userId
     * and lists only the caller's own tasks there. Returns null when the call fails.
     */
    @SuppressWarnings("unchecked")
    public static List<ActivityManager.RecentTaskInfo> getRecentTasksForUser(ActivityManager am,
            int maxNum, int flags, int userId) {
        try {
            Method method;
            try {
                method = ProxyUtil.getMethod("getRecentTasksForUser", ActivityManager.class,
                        int.class, int.class, int.class);
            } catch (NoSuchMethodException e) {
                return am.getRecentTasks(maxNum, flags);
            }
            return (List<ActivityManager.RecentTaskInfo>) ProxyUtil.invoke(method, am, maxNum,
                    flags, userId);
        } catch (Exception e) {
            Log.e(TAG, "getRecentTasksForUser failed", e);
        }
        return null;
    }
}
