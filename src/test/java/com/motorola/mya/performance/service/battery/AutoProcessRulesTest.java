package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.androidplus.AndroidPlusManager;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.service.battery.logic.AutoProcessAbnormalAppHelper;
import com.motorola.mya.performance.utils.HourlyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Which block rules the automatic handling adds to an optimized app that drains again: one per resource it used
 * in the background and that is not blocked yet; an app with nothing new to block is left as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class AutoProcessRulesTest {

    @Test
    public void autoProcessAddsOnlyTheMissingRules() {
        long hour = PrePDevice.thisHour();
        long optimized = hour - 7 * HourlyUtils.HOUR;
        AbnormalAppOptimizeHistoryDao history = AbnormalAppOptimizeHistoryDao.getInstance();
        String[] apps = {"mobile", "wifi", "gps", "later"};
        for (int i = 0; i < apps.length; i++) {
            PrePDevice.install("com.example." + apps[i], 10601 + i, false);
            history.updateAndInsertTime("com.example." + apps[i], optimized);
        }
        PrePDevice.settle();
        PrePDevice.hourlyRows(SaveType.HOURLY, 10601, "com.example.mobile", hour, 6, 0, 3, 0, 0);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10602, "com.example.wifi", hour, 6, 0, 3, 3, 0);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10603, "com.example.gps", hour, 6, 150000, 0, 0, 3);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10604, "com.example.later", hour, 6, 0, 0, 3, 0);
        BatteryPerformanceManager.getInstance().reSearch();
        // After this hour's search, the user blocks all network use of the last one in the device's settings.
        AndroidPlusManager.setBlockRule("com.example.later", -1, 8 | 16);

        new AutoProcessAbnormalAppHelper().autoProcess();

        assertEquals(8, AndroidPlusManager.getBlockRule("com.example.mobile", -1));
        assertEquals(8 | 16, AndroidPlusManager.getBlockRule("com.example.wifi", -1));
        assertEquals(2 | 4, AndroidPlusManager.getBlockRule("com.example.gps", -1));
        assertEquals(8 | 16, AndroidPlusManager.getBlockRule("com.example.later", -1));
        for (String app : new String[] {"mobile", "wifi", "gps"}) {
            assertTrue(app, history.getByPackageName("com.example." + app).time >= hour);
        }
        assertEquals(optimized, history.getByPackageName("com.example.later").time);
    }
}
