/*
 * Watches device temperature and force-stops background packages recommended by the policy engine
 * while the temperature stays high. A main-looper message reads temperature nodes every 10
 * seconds, smooths the reading into mCurCpuTemp and posts a work-looper message that rebuilds the
 * shared mAccAppList at most about once a minute. In auto mode the list is killed right away, and
 * each package is spared for 10 minutes after being stopped; otherwise the listener is asked to
 * show a reminder. Thresholds and the node path depend on mIsAutoRun and are reset by
 * updateAutoSwitch. Polling starts only if a node path is found and stops on quit.
 */
package com.motorola.mya.performance.service.accelerate;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import com.motorola.mya.performance.service.accelerate.policy.AppKillItem;
import com.motorola.mya.performance.service.accelerate.policy.PolicyEngine;
import com.motorola.mya.performance.service.accelerate.policy.util.BatteryCPUUsageCollect;
import com.motorola.mya.performance.utils.AppKillUtil;
import com.motorola.mya.performance.utils.CapacityUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OverHeatFeature extends BoostUpFeature {

    /**
     * Seconds since last use below which a package counts as just having left the foreground.
     */
    private static final int TIME_LEAVE_TOP_THRESHOLD = 10;
    private static final int BACK_TEMP_CLEAN_THRESHOLD = 40;
    /**
     * Clean and cancel thresholds sit 5 degrees apart; a reading between them leaves the current
     * list as it is, neither cleared nor rebuilt.
     */
    private static final int BACK_TEMP_CANCEL_THRESHOLD = BACK_TEMP_CLEAN_THRESHOLD - 5;

    private static final int CPU_TEMP_CLEAN_THRESHOLD = 45;
    private static final int CPU_TEMP_CANCEL_THRESHOLD = CPU_TEMP_CLEAN_THRESHOLD - 5;

    private static final int CPU_TEMP_SAMPLE_NUM = 5;
    private static final int BACK_AND_FRONT_TEMP_SIZE = 2;
    private static final int BACK_TEMP_INDEX = 1;

    private static final int MSG_OVER_CHECK = 5;
    private static final int MSG_OVER_UPDATE_LIST = 6;

    private static final long OVER_CHECK_TIME_INTERVAL = 10 * 1000; // check temperature every 10s.
    private static final int AUTO_KILL_TIME_INTERVAL = 60 * 10 * 1000;  //do auto kill every 10 minutes
    private static final int UPDATE_TIME_THRESHOLD = 60 * 1000;  //refresh overheat list at most every 1 minute
    private static final int UPDATE_TIME_ACCURACY = 1000;  //tolerance subtracted from UPDATE_TIME_THRESHOLD

    private LogUtil.Logger mLogger = LogUtil.getLogger(OverHeatFeature.class.getSimpleName());
    private int mCurCpuTemp;
    private Long mLastRefreshTime = 0L;
    private Long mLastGetOverheatAppTime = 0L;

    /**
     * Newest average is at index 0. The array starts as zeros, so early readings are pulled toward
     * 0. Example: a first average of 50 gives 50/5 = 10.
     */
    private int[] mCpuTemperatureSample = new int[CPU_TEMP_SAMPLE_NUM];

    private int mOverheatCleanThreshold = CPU_TEMP_CLEAN_THRESHOLD;
    private int mOverheatCancelThreshold = CPU_TEMP_CANCEL_THRESHOLD;

    /**
     * Maps a package name to the time in ms when accelerate last force-stopped it.
     */
    private final ArrayMap<String, Long> mHasDealtAppsList = new ArrayMap<>();
    private Handler mWorkHandler = new WorkHandler(mWorkLopper);
    /**
     * Built with the no-argument constructor, so it uses the looper of the constructing thread;
     * temperature polling runs there while list work runs on mWorkHandler.
     */
    private Handler mMainHandler = new MainHandler();
    private ActivityManager manager;
    private CpuTemperatrue mCpuTemperature;

    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OVER_UPDATE_LIST:
                    updateOverheatList();
                    break;
                default:
                    break;
            }
        }
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OVER_CHECK:
                    checkCpuTemperature();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The next check is scheduled first, so a null or empty reading only skips this check.
     */
    private void checkCpuTemperature() {
        // mIsAutoRun picks which nodes are read; the result feeds mCurCpuTemp, which the work
        // handler reads on its own looper.
        ArrayList<Integer> cpuTemperatureList = mCpuTemperature.getValueFromSysfs(mIsAutoRun);
        mMainHandler.sendEmptyMessageDelayed(MSG_OVER_CHECK, OVER_CHECK_TIME_INTERVAL);
        if(cpuTemperatureList == null || cpuTemperatureList.size() == 0)
            return;
        mCurCpuTemp = updateTemperature(cpuTemperatureList);
        mWorkHandler.sendEmptyMessage(MSG_OVER_UPDATE_LIST);
        if (LogUtil.DEBUG) mLogger.d("checkCpuTemperature :" + mCurCpuTemp);
    }


    /**
     * Auto mode needs at least four readings and averages the four highest; manual mode needs
     * exactly two and takes the larger. Any other shape returns 0 without touching the history,
     * and 0 counts as low.
     */
    private int updateTemperature(ArrayList<Integer> tempList) {
        int avgTemp = 0;
        Collections.sort(tempList);

        if (tempList.size() < 4 || !mIsAutoRun) {
            if (tempList.size() == BACK_AND_FRONT_TEMP_SIZE && !mIsAutoRun) {
                avgTemp = tempList.get(BACK_TEMP_INDEX);
            } else {
                return 0;
            }
        } else { // at least 4 values && isAutoRun = true: average the 4 highest
            int size = tempList.size();
            // Example: sorted [38, 41, 44, 47, 52] gives (52+47+44+41)/4 = 46, with integer
            // division.
            for (int i = 1; i < 5; i++) {
                avgTemp += tempList.get(size - i);
            }
            avgTemp = avgTemp / 4;
        }
        // Shifts the history one slot and drops the oldest value; the return averages all five
        // slots, including any that are still zero.
        for (int i = (CPU_TEMP_SAMPLE_NUM - 1); i > 0; i--) {
            mCpuTemperatureSample[i] = mCpuTemperatureSample[i - 1];
        }

        mCpuTemperatureSample[0] = avgTemp;

        int totalBackTemp = 0;
        for (int i = 0; i < CPU_TEMP_SAMPLE_NUM; i++) {
            totalBackTemp += mCpuTemperatureSample[i];
        }

        return totalBackTemp / CPU_TEMP_SAMPLE_NUM;
    }

    /**
     * The window is 59,000 ms rather than 60,000. Example: a check arriving 59,500 ms after the
     * last refresh already passes.
     */
    private boolean isUpdateTimeAllow() {
        return System.currentTimeMillis() - mLastRefreshTime >= (UPDATE_TIME_THRESHOLD - UPDATE_TIME_ACCURACY);
    }

    /**
     * Linear scan; returns the last kill time, or null for a package never stopped or a null name.
     */
    private Long timeCheck(String pkgName) {
        for (int i = 0; i < mHasDealtAppsList.size(); i++) {
            if (pkgName != null && pkgName.equals(mHasDealtAppsList.keyAt(i)))
                return mHasDealtAppsList.valueAt(i);
        }
        return null;
    }

    /**
     * Reads the package of the top activity of the first running task.
     */
    private String getForegroundApp() {
        List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        ComponentName topActivity = taskInfo.get(0).topActivity;
        return topActivity.getPackageName();
    }

    /**
     * Returns seconds since the package was last used, from usage stats queried over the past day;
     * among several entries the latest last-used time wins. A null name, the current foreground
     * package, no stats or no entry all return 0, which isSafeApp treats as unsafe.
     */
    private long getLastUsageTime(String pckgName) {
        if (pckgName == null) {
            return 0L;
        }
        if (pckgName.equals(getForegroundApp())) {
            return 0L;
        }
        Calendar cale = Calendar.getInstance();
        cale.setTime(new Date());
        long endTime = cale.getTimeInMillis();
        cale.add(Calendar.DATE, -1);
        long startTime = cale.getTimeInMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_MONTHLY, startTime, endTime);
        if (usageStatsList == null || usageStatsList.isEmpty()) {
            return 0L;
        }
        Long lastUsed = null;
        for (UsageStats u : usageStatsList) {
            if (pckgName.equals(u.getPackageName())) {
                if (lastUsed == null || u.getLastTimeUsed() > lastUsed) {
                    lastUsed = u.getLastTimeUsed();
                }
            }
        }
        if (lastUsed != null) {
            long lastTime = System.currentTimeMillis() - lastUsed;
            return lastTime / 1000;
        }
        return 0L;
    }

    /**
     * Example: last used 25 s ago gives 25 ≥ 10, so the app is safe; last used 4 s ago or never
     * recorded gives a value below 10, so it is not.
     */
    private boolean isSafeApp(String pckgName) {
        if (getLastUsageTime(pckgName) < TIME_LEAVE_TOP_THRESHOLD) {
            mLogger.w("isSafeApp [" + pckgName + "], leave top no more than 10s !");
            return false;
        }
        return true;
    }


    /**
     * Without a node path no poll is ever scheduled, so mCurCpuTemp stays 0 and the feature stays
     * idle.
     */
    OverHeatFeature(Context context, AcceleratePreference preference, Looper workLopper, FeatureListener listener) {
        super(context, preference, workLopper, listener);
        manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mCpuTemperature = CpuTemperatrue.getInstance();
        if (mCpuTemperature.getCpuNodePath(mIsAutoRun) != null) {
            selectThreshold();
            mMainHandler.sendEmptyMessageDelayed(MSG_OVER_CHECK, OVER_CHECK_TIME_INTERVAL);
        } else {
            mLogger.w(" init failed because cannot check cpu temp.");
        }
    }

    private void selectThreshold() {
        if (!mIsAutoRun) {
            mOverheatCleanThreshold = BACK_TEMP_CLEAN_THRESHOLD;
            mOverheatCancelThreshold = BACK_TEMP_CANCEL_THRESHOLD;
        } else {
            mOverheatCleanThreshold = CPU_TEMP_CLEAN_THRESHOLD;
            mOverheatCancelThreshold = CPU_TEMP_CANCEL_THRESHOLD;
        }
    }

    @Override
    protected void accelerate() {
        if (mAccAppList.size() == 0) return;
        List<String> safe = new ArrayList<>();
        Long lastKilledTime;
        long nowTime = System.currentTimeMillis();
        for (AccelerateAppInfo item : mAccAppList) {
            String pkg = item.getmPkgName();
            lastKilledTime = timeCheck(pkg);
            // Example: a package stopped 4 minutes ago gives 240,000 < 600,000 ms and is skipped
            // this round.
            if (lastKilledTime == null || (nowTime - lastKilledTime >= AUTO_KILL_TIME_INTERVAL)) {
                if (isSafeApp(pkg)) {
                    safe.add(pkg);
                    // The kill time is recorded before forceStopPackages runs, and the package's
                    // CPU usage record is dropped.
                    mHasDealtAppsList.put(pkg, nowTime);
                    BatteryCPUUsageCollect.getInstance().removeByPkgName(pkg,mContext);
                }
            }
        }
        AppKillUtil.forceStopPackages(mContext, safe);
        // The list is cleared even of skipped packages, so they come back only with the next
        // refresh.
        mAccAppList.clear();
    }

    /**
     * Always reports a list change. An empty list withdraws the reminder; a non-empty one shows it
     * only when the reminder timing allows.
     */
    private void updateNotification() {
        mListener.onAccAppListChanged();
        if (mAccAppList.size() == 0) {
            mListener.notifyRemind(false);
        } else {
            if (!isAllowRemindForTime()) {
                if (LogUtil.DEBUG) mLogger.d("updateNotification isAllowRemindForTime false.");
                return;
            }
            mListener.notifyRemind(true);
        }
    }

    /**
     * An engine exception is logged and leaves an empty result, which empties the list. Only
     * packages passing isSafeApp are kept, and the list is replaced rather than merged.
     */
    private void refreshOverheatApp() {
        List<AccelerateAppInfo> retList = new ArrayList<>();
        List<AppKillItem> recommendProcessList = new ArrayList<>();

        try {
            recommendProcessList = PolicyEngine.getInstance().getRecommendProcessList(mContext, 1, 0);
        } catch (Exception e) {
            mLogger.e("refreshOverheatApp error :" + e.getMessage());
        }

        if (recommendProcessList != null && recommendProcessList.size() != 0) {
            for (AppKillItem item : recommendProcessList) {
                String pckgName = item.getPkgName();
                if (isSafeApp(pckgName)) {
                    retList.add(new AccelerateAppInfo(pckgName, item.getMemUsed()));
                    mLogger.i("refreshOverheatApp result : " + pckgName);
                }
            }
        }
        mAccAppList.clear();
        mAccAppList.addAll(retList);
    }

    /**
     * Order matters: low temperature clears first, charging stops all work, and then the
     * one-minute throttle applies. While throttled, auto mode still kills whatever is left in the
     * list on each tick if the temperature is high.
     */
    private void updateOverheatList() {
        if (isLowCpuTemperature()) {
            if (mAccAppList.size() > 0) {
                mAccAppList.clear();
                mListener.onAccAppListChanged();
                mListener.notifyRemind(false);
            }
            return;
        }
        if (CapacityUtils.getBatteryCharging(mContext)) {
            return;
        }
        if (!isUpdateTimeAllow()) {
            if (LogUtil.DEBUG) mLogger.d("updateOverheatList isUpdateTimeAllow false");
            if (mIsAutoRun && isHighCpuTemperature()) {
                accelerate();
            }
            return;
        }
        if (!isHighCpuTemperature()) {
            return;
        }

        // refresh everything while cpu temp is high and about 1m has passed since the last refresh.
        BatteryCPUUsageCollect.getInstance().updateCPUUsage(mContext);
        // mLastRefreshTime starts the throttle window; mLastGetOverheatAppTime starts the
        // one-minute validity that getAccAppList checks.
        mLastRefreshTime = System.currentTimeMillis();
        refreshOverheatApp();
        mLastGetOverheatAppTime = System.currentTimeMillis();
        // mCurCpuTemp is written on the main looper by checkCpuTemperature, so it is read again
        // after the refresh; if it has dropped below the clean threshold, the fresh list is
        // discarded.
        if (isHighCpuTemperature()) {
            if (mIsAutoRun) {
                accelerate();
            } else {
                updateNotification();
            }
        } else {
            mAccAppList.clear();
        }
    }

    /**
     * Example in auto mode: 45 is high, 40 to 44 is neither high nor low, and 39 is low.
     */
    private boolean isHighCpuTemperature() {
        return mCurCpuTemp >= mOverheatCleanThreshold;
    }

    private boolean isLowCpuTemperature() {
        return mCurCpuTemp < mOverheatCancelThreshold;
    }


    @Override
    protected boolean isCanCancelRemind() {
        return isLowCpuTemperature() || mAccAppList.size() == 0;
    }

    @Override
    protected List<AccelerateAppInfo> getAccAppList() {
        // Returns null when the temperature is not high, when the list is over 60,000 ms old, or
        // while charging. Example: a list fetched 70 s ago counts as stale.
        boolean isHigh = isHighCpuTemperature();
        boolean isTimeAllow = System.currentTimeMillis() - mLastGetOverheatAppTime > UPDATE_TIME_THRESHOLD;
        if (LogUtil.DEBUG)
            mLogger.d("getAccAppList isHigh[" + isHigh + "] isTimeAllow[" + isTimeAllow + "]");
        if (!isHigh || isTimeAllow || CapacityUtils.getBatteryCharging(mContext)) {
            return null;
        }
        return mAccAppList;
    }

    /**
     * Reselects thresholds and temperature nodes for the new mode; the sample history is kept, so
     * the first averages after a switch mix readings from both modes.
     */
    protected void updateAutoSwitch() {
        super.updateAutoSwitch();
        selectThreshold();
        mCpuTemperature.refreshNodePath(mIsAutoRun);
    }

    /**
     * Removing MSG_OVER_CHECK ends the self-rescheduling temperature poll.
     */
    protected void quit() {
        mMainHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
    }
}
