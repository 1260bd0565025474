/*
 * Finds apps that kept draining battery in the background across a window that ends at the current
 * hour and lasts the kill threshold from AbnormalThresholdHelp. It runs only when saved hourly
 * data reaches back to the window's start. It takes every uid with battery rows in the window and
 * drops uids whose packages were used in that window. It also drops ignored and whitelisted uids.
 * It then counts the rest with SearchType.ALWAYS and applies the IDrain post-processing before
 * splitting them into automatic and manual lists. Every early exit returns an empty Result stamped
 * with the hour.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.content.Context;
import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.TimeUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlwaysDrain extends IDrain {

    private LogUtil.Logger mLogger = LogUtil.getLogger("AlwaysDrain");

    public AlwaysDrain(Context context, UsageHelper usageHelper) {
        super(context, usageHelper);
    }

    @Override
    public Result search() {
        // The end is the current time aligned to the hour, and the Result carries it so even an
        // empty result names the hour it covers.
        long endCheckTime = getAlignHourlyTime();
        Result result = new Result(endCheckTime);
        mLogger.d("search endCheckTime = " + TimeUtil
                .getFormattedTime(endCheckTime, "yyyy-MM-dd HH:mm:ss"));
        // 阈值
        long timeThresholdForKill = (long) AbnormalThresholdHelp.getTimeAppUselessSecondForKill() * 1000L;
        // 数据库最旧的一小时时间
        long oldestTime = getBatteryDb().getOldestHourlySaveTime();
        // 数据库至少需要在阈值之前有一个数据，否则不检测
        if (oldestTime + timeThresholdForKill > endCheckTime) {
            // For example, with a 3-hour threshold, an oldest saved hour of 10:00 and an end of
            // 12:00 give 13:00 > 12:00, so no search runs.
            return result;
        }
        // The threshold is recomputed here in double arithmetic; for example, 7200 seconds moves
        // an end of 12:00 back to a start of 10:00.
        long startCheckTime = endCheckTime
                - (long) (AbnormalThresholdHelp.getTimeAppUselessSecondForKill() * 1000.0);
        mLogger.d("search startCheckTime = " + TimeUtil
                .getFormattedTime(startCheckTime, "yyyy-MM-dd HH:mm:ss"));
        // Collects the uids that survive the ignore and whitelist filters; only these are counted.
        Set<Integer> uids = new HashSet<Integer>();
        // 指定时间区间的所有用户id
        Set<Integer> allUid = getBatteryDb().getAllUid(startCheckTime, endCheckTime);
        if (allUid == null || allUid.isEmpty()) {
            return result;
        }
        mLogger.d("search allUid = " + allUid.size());
        // 排除前台运行
        Map<String, Long> lastUsages = mUsageHelper.getLastUsageTime(startCheckTime, endCheckTime);
        if (lastUsages != null && !lastUsages.isEmpty()) {
            for (String one : lastUsages.keySet()) {
                // A package without app info maps to -1, which removes nothing unless -1 is in the
                // set.
                allUid.remove(getUid(one));
            }
        }
        // 过滤系统，输入法
        for (Integer uid : allUid) {
            // ignoreUid runs first, so the whitelist lookup, which queries the status tables, only
            // runs for uids that pass it.
            if (ignoreUid(uid)) {
                continue;
            }
            // 白名单，不做检测
            if (isInWhiteList(uid)) {
                continue;
            }
            uids.add(uid);
        }
        // start检测
        if (uids.size() > 0) {
            // Battery rows are fetched only for the filtered uids and only within the same window
            // as the uid scan.
            List<BatteryInfo> batteryInfos = getBatteryDb()
                    .getAppBatteryInfos(uids, startCheckTime, endCheckTime);
            SparseArray<BatteryHourlyCountInfo> abuseApps = getBatteryDb()
                    .countAppBattery(batteryInfos, SearchType.ALWAYS);
            // 排除前台应用
            removeTopApp(abuseApps);
            // 关掉权限后，耗电为0
            changeValueIfPermissionDisable(abuseApps);

            // 分类为自动处理和手动处理两类结果
            splitApps(result, abuseApps);
        }
        // A result that returned early never reaches these logs.
        mLogger.d("search autoApps = " + result.autoApps.size());
        mLogger.d("search manualApps = " + result.manualApps.size());
        return result;
    }

}
