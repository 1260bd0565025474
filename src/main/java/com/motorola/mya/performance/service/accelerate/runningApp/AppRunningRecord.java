/*
 * Collects what RunningManager.parseRunningInfo groups under one package (running processes,
 * services, running tasks, recent tasks and an optional dumped task) and derives the package's
 * uid, name, service uptimes, memory, best importance and task count from those lists. Callers
 * fill the public lists first, and the getters read only what has been added, so an empty record
 * yields fallback values such as -1, null or Integer.MAX_VALUE. The StringBuffer passed to the
 * constructor is shared by every record from one parse. cacheKillLog clears it and writes a
 * summary, cacheKillValue appends to it, and getKillLog reads it, so per record they are called in
 * that order.
 */
package com.motorola.mya.performance.service.accelerate.runningApp;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.motorola.mya.performance.service.accelerate.policy.util.PkgUtil;
import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.util.ArrayList;

public class AppRunningRecord {

    /**
     * The first entry is the one getUid and getPackageName read, so the order in which processes
     * were added matters.
     */
    public ArrayList<ActivityManager.RunningAppProcessInfo> processInfo = new ArrayList<>(2);
    public ArrayList<ActivityManager.RunningServiceInfo> serviceInfo = new ArrayList<>(4);
    public ArrayList<ActivityManager.RunningTaskInfo> taskinfo = new ArrayList<>(1);
    public ArrayList<ActivityManager.RecentTaskInfo> recent = new ArrayList<>(1);
    /**
     * Set only from the dumped task list. While it is non-null, getTaskNum reports 1 whatever
     * taskinfo holds.
     */
    public TaskRecord taskRecord;
    private StringBuffer mLogBuffer = null;
    /**
     * Rank among recent tasks whose package also has a running task, counted from 0, or the dumped
     * task's pos when one is attached.
     */
    public int recentPosition = 0;
    public AppRunningRecord(StringBuffer logBuffer) {
        mLogBuffer = logBuffer;
    }

    public boolean isExistProc(int pid) {
        boolean isExist = false;
        for (int i = 0; i < processInfo.size(); i++) {
            if (processInfo.get(i).pid == pid) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Processes take precedence over services. Returns -1 when both lists are empty.
     */
    public int getUid() {
        int uid = -1;
        if (!processInfo.isEmpty()){
            uid = processInfo.get(0).uid;
        } else if (!serviceInfo.isEmpty()){
            uid = serviceInfo.get(0).uid;
        }
        return uid;
    }

    /**
     * The first process's first pkgList entry overrides its processName. If the result is empty,
     * it falls back to the first service's package, and it returns null when both lists are empty.
     */
    public String getPackageName() {
        String targetPkgName = null;
        if (!processInfo.isEmpty()){
            targetPkgName = processInfo.get(0).processName;
            if (processInfo.get(0).pkgList != null && processInfo.get(0).pkgList.length > 0) {
                targetPkgName = processInfo.get(0).pkgList[0];
            }
            if (!TextUtils.isEmpty(targetPkgName)) {
               return targetPkgName;
            }
        }
        if (!serviceInfo.isEmpty()){
            targetPkgName = serviceInfo.get(0).service.getPackageName();
        }
        return targetPkgName;
    }

    /**
     * Measures each service against the current elapsedRealtime and keeps the largest. For
     * example, at 10000 ms, services active since 1000 and 4000 give 9000. With no services it
     * returns Integer.MAX_VALUE.
     */
    public long getServiceUptime() {
        long serviceMaxAliveTime = 0;
        long timeTmp;
        for (int i = 0; i < serviceInfo.size(); i++) {
            ActivityManager.RunningServiceInfo tmpInfo = serviceInfo.get(i);
            timeTmp = SystemClock.elapsedRealtime() - tmpInfo.activeSince;
            if (timeTmp > serviceMaxAliveTime) {
                serviceMaxAliveTime = timeTmp;
            }
        }
        if (serviceInfo.isEmpty()){
            serviceMaxAliveTime = Integer.MAX_VALUE;
        }
        return serviceMaxAliveTime;
    }

    /**
     * Returns the earliest activeSince among the services. Integer.MAX_VALUE is the starting bound
     * and is returned unchanged when there are no services.
     */
    public long getServiceRealtime() {
        long serviceMinCreateTime = Integer.MAX_VALUE;
        for (int i = 0; i < serviceInfo.size(); i++) {
            long timeTmp = serviceInfo.get(i).activeSince;
            if (timeTmp < serviceMinCreateTime) {
                serviceMinCreateTime = timeTmp;
            }
        }
        return serviceMinCreateTime;
    }

    public int getAdjvalueForApp(Context context) {
        return  Integer.MAX_VALUE;
    }

    public boolean haveServices() {
        return !serviceInfo.isEmpty();
    }

    /**
     * Builds "className/uptimeMs" for the longest-running service, for example "Svc/9000". On
     * equal uptimes the first service wins. It returns "" when there are no services or no uptime
     * above 0.
     */
    public String getFirstServiceAndLaunchtime() {
        String name = "";
        int serviceCount = serviceInfo.size();
        long maxUpTime = 0;
        for (int i = 0; i < serviceCount; i++) {
            final ActivityManager.RunningServiceInfo info = serviceInfo.get(i);
            final long upTime = SystemClock.elapsedRealtime() - info.activeSince;
            if (upTime > maxUpTime) {
                name = info.service.getClassName();
                maxUpTime = upTime;
            }
        }
        if (!StringUtils.isBlank(name)) {
            return name + "/" + String.valueOf(maxUpTime);
        }
        return "";
    }

    public boolean isForeground() {
        for (int i = 0; i < serviceInfo.size(); i++) {
            if (serviceInfo.get(i).foreground) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects every process pid and hands them to PkgUtil.computeMemory in one call. With no
     * processes it returns 0 without querying.
     */
    public int getUsedMem(Context context) {
        int pss = 0;
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (processInfo.size() > 0) {
            int[] pids = new int[processInfo.size()];
            for (int i = 0; i < processInfo.size(); i++) {
                pids[i] = processInfo.get(i).pid;
            }
            pss = PkgUtil.computeMemory(am, pids);
        }
        return pss;
    }

    /** @return importance level of the process with the "best" level among all processes
     * for this app.
     */
    public int getMaxImportance() {
        // A lower importance value means more important, so the minimum is kept. Integer.MAX_VALUE
        // is returned when there are no processes.
        int level = Integer.MAX_VALUE;
        for (int i = 0; i < processInfo.size(); i++) {
            if (processInfo.get(i).importance < level) {
                level = processInfo.get(i).importance;
            }
        }
        return level;
    }

    /** Kills the package's background processes if any of its processes is in the background. */
    public void killBackgroundProcess(ActivityManager am, String pkgName) {
        for (int i = 0; i < processInfo.size(); i++) {
            // One killBackgroundProcesses call covers the whole package, so the loop stops at the
            // first background-level process.
            if (processInfo.get(i).importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                am.killBackgroundProcesses(pkgName);
                break;
            }
        }
    }

    /**
     * Clearing first discards the previous record's text, since the buffer is shared. It produces
     * text such as "pro-2>serv-1>task-1>recent-0>impt-100".
     */
    public void cacheKillLog() {
        if (mLogBuffer != null) {
            mLogBuffer.setLength(0);
            mLogBuffer.append("pro-");
            mLogBuffer.append(processInfo.size());
            mLogBuffer.append(">serv-");
            mLogBuffer.append(serviceInfo.size());
            mLogBuffer.append(">task-");
            mLogBuffer.append(getTaskNum());
            mLogBuffer.append(">recent-");
            mLogBuffer.append(recentPosition);
            mLogBuffer.append(">impt-");
            mLogBuffer.append(getMaxImportance());
        }
    }

    /**
     * Appends ">key-value" after the summary written by cacheKillLog. It does nothing when no
     * buffer was supplied.
     */
    public void cacheKillValue(String key, String value) {
        if (mLogBuffer != null) {
            mLogBuffer.append(">");
            mLogBuffer.append(key);
            mLogBuffer.append("-");
            mLogBuffer.append(value);
        }
    }

    public String getKillLog() {
        return mLogBuffer == null ? "" : mLogBuffer.toString();
    }

    public int getTaskNum() {
        if(taskRecord != null){
            return 1;
        }
        return taskinfo.size();
    }
}
