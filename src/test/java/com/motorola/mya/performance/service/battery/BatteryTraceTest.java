/*
 * Checks the hourly trace from end to end. It installs one app, sets the device's battery stats
 * before each of two alarm firings, and reads back what was saved. It finds one row, holding the
 * difference between the two snapshots, plus its background twin. After both firings, exactly one
 * alarm, for the next hour, is still armed.
 */
package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.android.internal.os.BatteryStatsHelper;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.utils.HourlyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

/**
 * The hourly trace: each start of BatteryPerformanceService by its hourly alarm saves what every app used of the
 * battery since the last start (from the device's battery stats) as that hour's rows, and arms the next alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class BatteryTraceTest {
    /**
     * An hour in microseconds, since HourlyUtils.HOUR is in milliseconds (thisHour adds it to
     * currentTimeMillis); it is used for the stats time passed to setStats.
     */
    private static final long HOUR_US = HourlyUtils.HOUR * 1000;

    @Test
    public void hourlyStartSavesEachAppsHourAndRearms() {
        Application app = RuntimeEnvironment.getApplication();
        // thisHour leaves at least a minute of the hour, so the alarm armed at start and the one
        // re-armed after each firing all fall on this same boundary.
        long nextHour = PrePDevice.thisHour() + HourlyUtils.HOUR;
        PrePDevice.install("com.example.drain", 10101, false);
        PrePDevice.settle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(nextHour, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Two hourly starts: the second saves the use between them.
        BatteryStatsHelper.setStats(2 * HOUR_US, Collections.singletonList(PrePDevice.use(10101, 1, 2)),
                Collections.singletonList(PrePDevice.use(10101, 0, 1)));
        // Firing the armed alarm is the service's hourly start; settle waits for the saving to end
        // before the stats change.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        PrePDevice.settle();
        BatteryStatsHelper.setStats(3 * HOUR_US, Collections.singletonList(PrePDevice.use(10101, 1.5, 5)),
                Collections.singletonList(PrePDevice.use(10101, 0, 4)));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        PrePDevice.settle();

        BatteryInfoDao dao = BatteryInfoDao.getInstance(app);
        List<BatteryInfo> rows = dao.getBatteryInfos(System.currentTimeMillis());
        assertEquals(1, rows.size());
        BatteryInfo row = rows.get(0);
        assertEquals(10101, row.uid);
        assertEquals("[com.example.drain]", row.packages);
        assertEquals("APP", row.drainType);
        // Traced: CPU 1.5 - 1 = 0.5, Wi-Fi 5 - 2 = 3, total 6.5 - 3 = 3.5; the background list
        // gives Wi-Fi 4 - 1 = 3.
        assertEquals(0.5, row.hourlyCpuPowerMah, 1e-9);
        assertEquals(3, row.hourlyWifiPowerMah, 1e-9);
        assertEquals(3.5, row.hourlyTotalPower, 1e-9);
        assertEquals(3, dao.getBgBatteryInfos(System.currentTimeMillis()).get(0).hourlyWifiPowerMah, 1e-9);
        // Re-arming after each firing does not pile up alarms: one remains, still for the next
        // hour.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(nextHour, alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
