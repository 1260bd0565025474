/*
 * Runs the abnormal-battery search on a pre-P device with thirteen user and system apps, each set
 * up to test one rule. Eleven apps get six hours of background GPS above the built-in limit; each
 * is then excluded in its own way: recent use, system flag, input method, recent task, disabled
 * reminder, block rule, optimize history or a per-app threshold from the system database. Two more
 * apps have this hour's background drain on either side of the database's alert level. The search
 * runs twice: first with an 8-hour review interval, under which the six-hour traces are too short,
 * and then with 4 hours. The results are compared as uid-to-search-type maps.
 */
package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lenovo.androidplus.AndroidPlusManager;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.battery.engine.SearchType;
import com.motorola.mya.performance.utils.HourlyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's rules: which background use counts, which apps are left out, and the thresholds it holds them
 * against (the built-in ones and those of the system database, per app and device-wide).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class AbnormalAppRulesTest {
    /**
     * Columns _id, packageName, type, key, value, filled in that order by each argument array.
     */
    private static final String THRESHOLD =
            "INSERT INTO policy_threshold(_id, packageName, type, key, value) VALUES (?, ?, ?, ?, ?)";

    @Test
    public void searchKeepsOnlyIdleUserAppsOverTheirThresholds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long hour = PrePDevice.thisHour();
        // The index sets the uid as 10301 + i: gps 10301, recent 10302, earlier 10303, and so on
        // up to wakelock 10310 and optimized 10311.
        String[] apps = {"gps", "recent", "earlier", "system", "ime", "top", "white", "own", "blocked",
                "wakelock", "optimized"};
        for (int i = 0; i < apps.length; i++) {
            PrePDevice.install("com.example." + apps[i], 10301 + i, apps[i].equals("system"));
            // The wakelock app gets a separate row without GPS, so only its wake lock can make it
            // count.
            if (!apps[i].equals("wakelock")) {
                // 6 hours of GPS in the background, 3 mAh an hour (the built-in threshold is 2.5), and some Wi-Fi.
                PrePDevice.hourlyRows(SaveType.HOURLY, 10301 + i, "com.example." + apps[i], hour, 6, 0, 0, 1, 3);
            }
        }
        // Held 150 s of wake lock an hour: 15 min in all, over the 10 min allowed.
        PrePDevice.hourlyRows(SaveType.HOURLY, 10310, "com.example.wakelock", hour, 6, 150000, 0, 0, 0);
        // This hour's background use: 25 and 15 mAh.
        PrePDevice.install("com.example.rapid", 10320, false);
        PrePDevice.install("com.example.slow", 10321, false);
        // 25 mAh is at or above the database's 20 mAh alert and 15 mAh is below it, so only the
        // rapid app is expected to be found.
        PrePDevice.hourlyRows(SaveType.BG_HOURLY, 10320, "com.example.rapid", hour, 1, 0, 25, 0, 0);
        PrePDevice.hourlyRows(SaveType.BG_HOURLY, 10321, "com.example.slow", hour, 1, 0, 15, 0, 0);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("com.example.ime", "Ime", "Ime", null)));
        PrePDevice.settle();
        // Used an hour ago, and four and a half hours ago (the built-in idle time is 4 hours).
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        usage.addEvent(resumed("com.example.recent", hour - HourlyUtils.HOUR));
        // Multiplying before dividing gives exactly 4.5 hours in integer arithmetic: 9 * HOUR / 2.
        usage.addEvent(resumed("com.example.earlier", hour - 9 * HourlyUtils.HOUR / 2));
        ActivityManager.RecentTaskInfo top = new ActivityManager.RecentTaskInfo();
        top.topActivity = new ComponentName("com.example.top", "Main");
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(Collections.singletonList(top));
        BatteryPerformanceManager manager = BatteryPerformanceManager.getInstance();
        manager.updateAppStatus(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), "com.example.white",
                AppStatusMappingValue.DISABLED.value());
        AndroidPlusManager.addBlockRule("com.example.blocked", -1, 4);
        AbnormalAppOptimizeHistoryDao.getInstance().updateAndInsertTime("com.example.optimized", hour);
        // The system database: the own app may use 4 mAh of GPS an hour; background alerts from 20 mAh; no
        // review before 8 hours of trace.
        PrePDevice.updateSystemDb(THRESHOLD, new Object[] {1, "com.example.own", "app", "bg_gps_mah", 4},
                new Object[] {2, null, "default", "app_bg_alert_mah", 20},
                new Object[] {3, null, "default", "time_revies_interval_second", 8 * 3600});
        // The system database reloads asynchronously, so this waits until the new review interval
        // is visible; it has no timeout.
        while (AbnormalThresholdHelp.getTimeReviesIntervalSecond() != 8 * 3600) {
            Thread.sleep(10);
        }

        manager.reSearch();
        Result result = manager.getLastResult();
        // With 8 hours of trace required, none of the six-hour rows is reviewed, so only the
        // hourly alert is found.
        assertEquals("{10320=RAPID}", found(result.manualApps));
        assertEquals("{}", found(result.autoApps));

        // Lowers row _id 3 to 4 hours, which makes the six-hour traces long enough to be reviewed.
        PrePDevice.updateSystemDb("UPDATE policy_threshold SET value = ? WHERE _id = ?", new Object[] {4 * 3600, 3});
        while (AbnormalThresholdHelp.getTimeReviesIntervalSecond() != 4 * 3600) {
            Thread.sleep(10);
        }
        manager.reSearch();
        result = manager.getLastResult();
        // gps and earlier count (earlier's last use was 4.5 hours ago, past the 4-hour idle time);
        // recent, system, ime, top, white and blocked are left out; own's 3 mAh is under its own 4
        // mAh limit; the optimized app appears among the auto apps.
        assertEquals("{10301=USELESS, 10303=USELESS, 10310=USELESS, 10320=RAPID}", found(result.manualApps));
        assertEquals("{10311=USELESS}", found(result.autoApps));
        for (BatteryHourlyCountInfo info : result.manualApps) {
            if (info.uid == 10301) {
                // Over the whole window; the Wi-Fi under its threshold does not count.
                assertEquals(6, info.hourly);
                // Six rows at 3 mAh each give 18.
                assertEquals(18, info.hourlyGpsPowerMah, 1e-9);
                assertEquals(0, info.hourlyWifiPowerMah, 1e-9);
            } else if (info.uid == 10303) {
                // From its last use on.
                assertEquals(5, info.hourly);
                // Five hourly rows at 3 mAh give 15.
                assertEquals(15, info.hourlyGpsPowerMah, 1e-9);
            } else if (info.uid == 10310) {
                // Six hours at 150000 ms each give 900000 ms, or 15 minutes.
                assertEquals(900000, info.hourlyWakeLockTime);
            }
        }
    }

    private static UsageEvents.Event resumed(String packageName, long time) {
        return ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName).setClass("Main")
                .setTimeStamp(time).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build();
    }

    private static String found(Iterable<BatteryHourlyCountInfo> apps) {
        // The TreeMap orders entries by uid, so the string is stable, e.g. "{10301=USELESS,
        // 10320=RAPID}"; a repeated uid keeps its last search type.
        Map<Integer, SearchType> found = new TreeMap<>();
        for (BatteryHourlyCountInfo info : apps) {
            found.put(info.uid, info.searchType);
        }
        return found.toString();
    }
}
