package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.battery.engine.SearchType;
import com.motorola.mya.performance.utils.HourlyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The battery engine's search, asked for through the battery service's binder (IMayaBatteryManager, through
 * BatteryPerformanceManager): apps that drained the battery in the background over the review window (USELESS)
 * or fast this hour (RAPID), split into those to show the user and those already optimized.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class AbnormalAppsTest {

    @Test
    public void reSearchFindsBackgroundDrainersAndServesThem() {
        PrePDevice.install("com.example.idle", 10201, false);
        PrePDevice.install("com.example.burst", 10202, false);
        PrePDevice.install("com.example.optimized", 10203, false);
        PrePDevice.settle();
        long hour = PrePDevice.thisHour();
        // The last 6 hours: two unused apps kept GPS on (3 mAh an hour); the second was optimized by the user
        // before. This hour a third drained 40 mAh in the background.
        PrePDevice.hourlyRows(SaveType.HOURLY, 10201, "com.example.idle", hour, 6, 0, 0, 0, 3);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10203, "com.example.optimized", hour, 6, 0, 0, 0, 3);
        PrePDevice.hourlyRows(SaveType.BG_HOURLY, 10202, "com.example.burst", hour, 1, 0, 0, 40, 0);
        AbnormalAppOptimizeHistoryDao.getInstance().updateAndInsertTime("com.example.optimized",
                hour - 7 * HourlyUtils.HOUR);

        BatteryPerformanceManager manager = BatteryPerformanceManager.getInstance();
        manager.reSearch();
        Result result = manager.getLastResult();

        assertEquals(hour, result.hourTime);
        assertEquals(2, result.manualApps.size());
        BatteryHourlyCountInfo idle = result.manualApps.get(0);
        assertEquals(10201, idle.uid);
        assertEquals(SearchType.USELESS, idle.searchType);
        assertEquals(6, idle.hourly);
        assertEquals(18, idle.hourlyGpsPowerMah, 1e-9);
        BatteryHourlyCountInfo burst = result.manualApps.get(1);
        assertEquals(10202, burst.uid);
        assertEquals(SearchType.RAPID, burst.searchType);
        assertEquals(40, burst.hourlyWifiPowerMah, 1e-9);
        assertEquals(1, result.autoApps.size());
        assertEquals(10203, result.autoApps.get(0).uid);
        assertEquals("[com.example.optimized]", result.autoApps.get(0).packages);
    }
}
