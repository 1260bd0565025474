/*
 * Finds apps whose battery use in the current hour passes the background alert threshold from
 * AbnormalThresholdHelp. It asks the battery DAO for rows matching that hour and threshold and
 * skips whitelisted and ignored uids. It counts the remaining rows with SearchType.RAPID, then
 * removes the top app, zeroes blocked components and splits entries into automatic and manual
 * lists. Unlike AlwaysDrain it has no history coverage check and does not drop apps used earlier
 * in the window; only the current top app is removed. With no rows or no survivors it returns an
 * empty Result stamped with the hour.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.content.Context;
import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RapidDrain extends IDrain {

    private LogUtil.Logger mLogger = LogUtil.getLogger("RapidDrain");

    public RapidDrain(Context context, UsageHelper usageHelper) {
        super(context, usageHelper);
    }

    @Override
    public Result search() {
        // The aligned hour stamps the Result and is also the key passed to the rapid-drain query.
        Result result = new Result(getAlignHourlyTime());
        double appBgAlertMah = AbnormalThresholdHelp.getAppBgAlertMah();

        mLogger.d("search result.hourTime = " + TimeUtil.getFormattedTime(result.hourTime, "yyyy-MM-dd HH:mm:ss"));
        // The DAO receives both the hour and the threshold; a null or empty answer ends the
        // search.
        List<BatteryInfo> batteryInfos = getBatteryDb()
                .getBatteryRapidDrain(result.hourTime, appBgAlertMah);
        if (batteryInfos == null || batteryInfos.isEmpty()) {
            return result;
        }
        // 过滤
        List<BatteryInfo> abuseApps = new ArrayList<>();
        Iterator<BatteryInfo> it = batteryInfos.iterator();
        while (it.hasNext()) {
            BatteryInfo one = it.next();
            // Here the whitelist is checked before ignoreUid, so its status lookup runs even for
            // uids that ignoreUid would drop.
            if (isInWhiteList(one.uid)) {
                continue;
            }
            if (ignoreUid(one.uid)) {
                continue;
            }
            // 加入
            abuseApps.add(one);
            // The String.format calls run only when debug logging is on.
            if (LogUtil.DEBUG) {
                mLogger.d("rapidDrain,  package= " + one.packages
                        + ", TotalPower|" + String.format("%.2f", one.hourlyTotalPower)
                        + ", wakeLockTime|" + one.hourlyWakeLockTime
                        + ", wakeLockPower|" + String.format("%.2f", one.hourlyWakeLockPowerMah)
                        + ", wifiPower|" + String.format("%.2f", one.hourlyWifiPowerMah)
                        + ", mobileRadioPower|" + String.format("%.2f", one.hourlyMobileRadioPowerMah)
                        + ", gpsPower|" + String.format("%.2f", one.hourlyGpsPowerMah)
                        + ", cpuPowerMah|" + String.format("%.2f", one.hourlyCpuPowerMah));
            }
        }
        if (abuseApps.size() > 0) {
            // Only rows that passed both filters are counted; the top-app, permission and split
            // steps then run in the same order as in AlwaysDrain.
            SparseArray<BatteryHourlyCountInfo> sparseArray = getBatteryDb()
                    .countAppBattery(abuseApps, SearchType.RAPID);
            // 排除前台应用
            removeTopApp(sparseArray);
            // 关掉权限后，耗电为0
            changeValueIfPermissionDisable(sparseArray);
            // 分类
            splitApps(result, sparseArray);
        }

        mLogger.d("search autoApps = " + result.autoApps.size());
        mLogger.d("search manualApps = " + result.manualApps.size());
        return result;
    }

}
