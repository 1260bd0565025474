/*
 * Stops apps by package name through ActivityManager. One method asks the platform to kill each
 * package's background processes; the other force-stops each package through ActivityManagerProxy.
 * Each method walks the whole list inside a single try block, so the first exception, including
 * one from a null list, is logged and skips every remaining package.
 */
package com.motorola.mya.performance.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.motorola.mya.common.reflection.ActivityManagerProxy;

import java.util.List;

public class AppKillUtil {
    private static LogUtil.Logger logger = LogUtil.getLogger(AppKillUtil.class.getSimpleName());

    public static void killBackgroundProcesses(Context context, List<String> list) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (String packageName : list) {
                logger.i("killBackgroundProcesses: " + packageName);
                // The platform requires the KILL_BACKGROUND_PROCESSES permission for this call.
                am.killBackgroundProcesses(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.e("killBackgroundProcesses error:" + e.getMessage());
        }
    }

    public static void forceStopPackages(Context context, List<String> list) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (String packageName : list) {
                logger.i("forceStopPackages : " + packageName);
                // Each package is passed to ActivityManagerProxy together with the ActivityManager
                // fetched above.
                ActivityManagerProxy.forceStopPackage(am, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.e("killBackgroundProcesses error:" + e.getMessage());
        }
    }
}
