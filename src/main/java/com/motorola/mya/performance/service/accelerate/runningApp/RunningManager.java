/*
 * Builds a package-keyed map of AppRunningRecord by querying ActivityManager in a fixed order:
 * processes, services, running tasks, recent tasks, and, when this app is not a system app, a
 * dumped task list. Only the process and service passes may create records. The later passes only
 * enrich packages already in the map, so the order of the passes matters. Every record gets the
 * caller's logBuffer, so the records share one log text.
 */
package com.motorola.mya.performance.service.accelerate.runningApp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.ArrayMap;

import com.motorola.mya.performance.service.accelerate.policy.dump.DumpTask;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;
import com.motorola.mya.performance.service.accelerate.policy.util.SystemUtil;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RunningManager {
    private static LogUtil.Logger mLogger = LogUtil.getLogger(RunningManager.class.getSimpleName());

    /**
     * Groups running processes, services, tasks, recent tasks and dumped task records by package.
     */
    public static ArrayMap<String, AppRunningRecord> parseRunningInfo(Context context, StringBuffer logBuffer) {
        final ArrayMap<String, AppRunningRecord> appRunningInfos = new ArrayMap<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        final List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = am.getRunningAppProcesses();
        for (int i = 0; runningAppProcessInfos != null && i < runningAppProcessInfos.size(); i++) {
            // SystemUtil.getCanKillPkgName picks the package a process is filed under. A blank
            // result drops the process.
            String pkg = SystemUtil.getCanKillPkgName(context, runningAppProcessInfos.get(i), pm);
            if (LogUtil.DEBUG) {
                mLogger.d("for getRunningAppProcesses pkg = " + pkg);
            }
            if (StringUtils.isBlank(pkg)) {
                continue;
            }
            AppRunningRecord info = appRunningInfos.get(pkg);
            if (info == null) {
                info = new AppRunningRecord(logBuffer);
                appRunningInfos.put(pkg, info);
            }
            info.processInfo.add(runningAppProcessInfos.get(i));
        }

        final List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; runningServiceInfos != null && i < runningServiceInfos.size(); i++) {
            String pkg = runningServiceInfos.get(i).service.getPackageName();
            if (LogUtil.DEBUG) {
                mLogger.d("for getRunningServices pkg = " + pkg);
            }
            if (StringUtils.isBlank(pkg)) {
                continue;
            }
            AppRunningRecord info = appRunningInfos.get(pkg);
            if (info == null) {
                // A service whose package has no process record gets a new record only when
                // SystemUtil.isKillApp accepts the package.
                if (!SystemUtil.isKillApp(context, pkg)) {
                    continue;
                }
                info = new AppRunningRecord(logBuffer);
                appRunningInfos.put(pkg, info);
            }
            info.serviceInfo.add(runningServiceInfos.get(i));
        }

        final List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(Integer.MAX_VALUE);
        for (int i = 0; runningTaskInfos != null && i < runningTaskInfos.size(); i++) {
            String pkg = runningTaskInfos.get(i).baseActivity.getPackageName();
            if (LogUtil.DEBUG) {
                mLogger.d("for getRunningTasks pkg = " + pkg);
            }
            if (StringUtils.isBlank(pkg)) {
                continue;
            }
            AppRunningRecord info = appRunningInfos.get(pkg);
            // Running tasks never create records. They attach only to packages found in the first
            // two passes.
            if (info != null) {
                info.taskinfo.add(runningTaskInfos.get(i));
            }
        }

        //need latest in the front.
        final List<ActivityManager.RecentTaskInfo> recentTaskInfos = am.getRecentTasks(Integer.MAX_VALUE, 2);
        if (LogUtil.DEBUG) {
            mLogger.d("for getRecentTasks total size = " + recentTaskInfos.size() );
        }
        // The counter advances only for matched tasks, so positions are dense. For example, for
        // recent tasks A, X, B where only A and B have running tasks, A gets 0 and B gets 1. A
        // package seen twice keeps its later position.
        int recentPostion = 0;
        for (int i = 0; recentTaskInfos != null && i < recentTaskInfos.size(); i++) {
            ActivityManager.RecentTaskInfo info = recentTaskInfos.get(i);
            if (info.baseIntent == null || info.baseIntent.getComponent() == null){
                //skip invalided task.
                continue;
            }
            String pkg = (info.baseIntent.getComponent().getPackageName());
            if (StringUtils.isBlank(pkg)) {
                continue;
            }
            AppRunningRecord record = appRunningInfos.get(pkg);
            // A recent task counts only for a package that also has a running task from the
            // previous pass.
            if (record != null && record.taskinfo.size() > 0) {
                record.recentPosition = recentPostion++;
                record.recent.add(recentTaskInfos.get(i));
            }
        }

        // For a non-system app, DumpTask.dump supplies task records. Each one's pos overrides the
        // recentPosition set by the recent-task pass.
        if (!SystemUtil.meIsSystemApp(context)) {
            ArrayList<TaskRecord> dumpinfo = DumpTask.dump(context);
            for (int i = 0; dumpinfo != null && i < dumpinfo.size(); i++) {
                String pkg = dumpinfo.get(i).pkg;
                if (LogUtil.DEBUG) {
                    mLogger.d("for meIsSystemApp pkg = " + pkg);
                }
                if (StringUtils.isBlank(pkg)) {
                    continue;
                }
                AppRunningRecord info = appRunningInfos.get(pkg);
                if (info != null) {
                    info.taskRecord = dumpinfo.get(i);
                    info.recentPosition = info.taskRecord.pos;
                }
            }
        }
        return appRunningInfos;
    }

}
