/*
 * Finds apps that kept drawing battery in the background after their last use, within a lookback
 * window ending at the aligned hour. It gathers uids with battery records in the window and uses
 * usage events to start each used app's range at its last use, flagging it only when it has been
 * idle past its per-package threshold; uids with no usage events are measured over the whole
 * window. Skipping white-listed and ignored uids, it fetches battery info for the flagged ranges,
 * counts it as USELESS, passes the counts through removeTopApp and changeValueIfPermissionDisable,
 * keeps entries over a component threshold and hands them to splitApps.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UselessDrain extends IDrain{

    private LogUtil.Logger mLogger = LogUtil.getLogger(UselessDrain.class.getSimpleName());

    public UselessDrain(Context context, UsageHelper usageHelper) {
        super(context, usageHelper);
    }

    @Override
    public Result search() {
        Result result = new Result(getAlignHourlyTime());
        // The window's end is the same aligned hour stored as the result's hourTime.
        long endCheckTime = getAlignHourlyTime();
        mLogger.d("search endCheckTime = "+ TimeUtil.getFormattedTime(endCheckTime, "yyyy-MM-dd HH:mm:ss"));

        long checkTimeInterval = (long) AbnormalThresholdHelp.getTimeReviesIntervalSecond() * 1000L;
        long oldestQueryTime = getBatteryDb().getOldestHourlySaveTime();
        // Returns an empty result until the oldest hourly record is at least one review interval
        // older than the end. Example: an interval of 3600 s gives 3,600,000 ms, so an oldest
        // record at 10:00 with an end of 10:30 returns early.
        if (oldestQueryTime + checkTimeInterval > endCheckTime) {
            return result;
        }

        // Example: a review length of 7200 s with an end at 12:00 gives a start of 10:00.
        long startCheckTime =  endCheckTime - (long) AbnormalThresholdHelp.getTimeReviesLengthSecond() * 1000L;
        mLogger.d("search startCheckTime = "+ TimeUtil.getFormattedTime(startCheckTime, "yyyy-MM-dd HH:mm:ss"));
        Set<Integer> uids = getBatteryDb().getAllUid(startCheckTime, endCheckTime);
        if (uids == null || uids.isEmpty()) {
            return result;
        }

        List<Integer> abnormalUids = new ArrayList<>();
        List<Long> abnormalUidsBeginList = new ArrayList<>();
        List<Long> abnormalUidsEndList = new ArrayList<>();

        //扫usage event 获取每个app的最后使用时间
        Map<String, Long> usageApps = mUsageHelper.getLastUsageTime(startCheckTime, endCheckTime);
        // With no usage data every uid falls through to the second loop and is measured from the
        // window start.
        if (usageApps != null && !usageApps.isEmpty()) {
            Set<String> iterators = usageApps.keySet();
            for (String packageName : iterators) {
                long time = usageApps.get(packageName);
                int uid = getUid(packageName);
                // Each used package's uid leaves the set whether or not it is flagged, so the
                // second loop sees only uids without usage events; packages sharing a uid can each
                // add it to the flagged list.
                uids.remove(uid);

                // Example: end 12:00, idle threshold 3600 s, last use 10:30: 11:00 is at or after
                // 10:30, so the uid is flagged with range 10:30 to 12:00; a last use at 11:30 is
                // not flagged.
                if (endCheckTime - AbnormalThresholdHelp.getTimeAppIdleSecond(packageName) * 1000L >= time && !isInWhiteList(uid) && !ignoreUid(uid)) {
                    abnormalUids.add(uid);
                    abnormalUidsBeginList.add(time);
                    abnormalUidsEndList.add(endCheckTime);
                }
            }
        }

        //usage event 没有收集到的durationApps 统一统计使用时间为原始
        Iterator<Integer> iterators = uids.iterator();
        while (iterators.hasNext()) {
            int key = iterators.next();
            if (ignoreUid(key) || isInWhiteList(key)) {
                continue;
            }
            abnormalUids.add(key);
            abnormalUidsBeginList.add(startCheckTime);
            abnormalUidsEndList.add(endCheckTime);
        }

        if (abnormalUids.size()>0) {
            // The three lists are parallel: index i holds a uid and the begin and end of its
            // range.
            List<BatteryInfo> executeResult = getBatteryDb().getAppBatteryInfos(
                    abnormalUids,
                    abnormalUidsBeginList,
                    abnormalUidsEndList);
            SparseArray<BatteryHourlyCountInfo> countInfos = getBatteryDb().countAppBattery(executeResult, SearchType.USELESS);

            removeTopApp(countInfos);

            changeValueIfPermissionDisable(countInfos);

            SparseArray<BatteryHourlyCountInfo> abnormalCountInfos = abnormal(countInfos);

            splitApps(result, abnormalCountInfos);
        }
        mLogger.d("search autoApps = "+ result.autoApps.size());
        mLogger.d("search manualApps = "+ result.manualApps.size());
        return result;
    }

    /**
     * Keeps an entry when any of GPS, wake lock, mobile radio, Wi-Fi or CPU exceeds its
     * per-package threshold. Each component at or below its threshold is zeroed on the entry in
     * place, so entries that are dropped are changed too; entries whose uid has no package name
     * are skipped untouched.
     */
    private SparseArray<BatteryHourlyCountInfo> abnormal(SparseArray<BatteryHourlyCountInfo> array) {
        SparseArray<BatteryHourlyCountInfo> result = new SparseArray<>();
        int size = array.size();
        BatteryHourlyCountInfo batteryHourlyCountInfo;
        for (int i = 0; i < size; i++) {
            batteryHourlyCountInfo = array.valueAt(i);
            String packageName = getFirstPackageName(batteryHourlyCountInfo.uid);
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            boolean isAbnormal = false;

            double avgHourlyGpsPowerMah = batteryHourlyCountInfo.getAverageHourlyGpsPowerMah();
            double gpsThreshold = AbnormalThresholdHelp.getBgGpsMAh(packageName);
            if (avgHourlyGpsPowerMah > gpsThreshold) {
                isAbnormal = true;
            } else {
                batteryHourlyCountInfo.hourlyGpsPowerMah = 0;
            }

            // Wake lock is compared by its raw hourly time against a millisecond threshold, not by
            // a power average, and falling short zeroes both its time and its power.
            double hourlyWakeLockTime = batteryHourlyCountInfo.hourlyWakeLockTime;
            double wakeLockThreshold = AbnormalThresholdHelp.getWakeLockTimeMs(packageName);
            if (hourlyWakeLockTime > wakeLockThreshold) {
                isAbnormal = true;
            } else {
                batteryHourlyCountInfo.hourlyWakeLockTime = 0;
                batteryHourlyCountInfo.hourlyWakeLockPowerMah = 0;
            }

            double avgHourlyMobilePowerMah = batteryHourlyCountInfo.getAverageHourlyMobileRadioPowerMah();
            double mobileThreshold = AbnormalThresholdHelp.getBgMobileRdMAh(packageName);
            if (avgHourlyMobilePowerMah > mobileThreshold) {
                isAbnormal = true;
            } else {
                batteryHourlyCountInfo.hourlyMobileRadioPowerMah = 0;
            }

            double avgHourlyWifiPowerMah = batteryHourlyCountInfo.getAverageHourlyWifiPowerMah();
            double wifiThreshold = AbnormalThresholdHelp.getBgWifiMAh(packageName);
            if (avgHourlyWifiPowerMah > wifiThreshold) {
                isAbnormal = true;
            } else {
                batteryHourlyCountInfo.hourlyWifiPowerMah = 0;
            }

            double avgHourlyCpuPowerMah = batteryHourlyCountInfo.getAverageHourlyCpuPowerMah();
            double cpuThreshold = AbnormalThresholdHelp.getBgCpuMAh(packageName);
            // CPU counts only when Feature.supportMaya() is false; otherwise CPU power is zeroed
            // whatever its value.
            if (!Feature.supportMaya() && avgHourlyCpuPowerMah > cpuThreshold) {
                isAbnormal = true;
            } else {
                batteryHourlyCountInfo.hourlyCpuPowerMah = 0;
            }

            if (isAbnormal) {
                // Flagged entries are keyed by uid.
                result.put(batteryHourlyCountInfo.uid, batteryHourlyCountInfo);
            }

            // The logged wake-lock time reflects the zeroing above, while the other components
            // print the averages computed before any zeroing.
            if (LogUtil.DEBUG) {
                mLogger.d("PackageName = " + packageName + ", hourlyTotalPower = " + String.format("%.2f", batteryHourlyCountInfo.hourlyTotalPower) + ", hourly = " + batteryHourlyCountInfo.hourly + ", abnormal = " + isAbnormal
                        + "\n gps|hour|threshold: " + String.format("%.2f", avgHourlyGpsPowerMah) +"|"+gpsThreshold
                        + " ,wakelock|hour|threshold:" + batteryHourlyCountInfo.hourlyWakeLockTime + "|"+wakeLockThreshold
                        + " ,mobile|hour|threshold:" + String.format("%.2f", avgHourlyMobilePowerMah) +"|"+mobileThreshold
                        + " ,wifi|hour|threshold:" + String.format("%.2f", avgHourlyWifiPowerMah) +"|"+wifiThreshold
                        + " ,cpu|hour|threshold:" + String.format("%.2f", avgHourlyCpuPowerMah) + "|"+cpuThreshold

                );
            }
        }

        return result;
    }

}
