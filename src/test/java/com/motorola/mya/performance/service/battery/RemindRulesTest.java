package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import com.motorola.mya.performance.card.AssistApp;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * When the reminder comes and goes: only at 15 to 30 % of battery, for background drain over the device-wide
 * total, at most once per review interval; it is withdrawn above 50 %.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class RemindRulesTest {

    @Test
    public void remindFollowsBatteryLevelTotalAndInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssistApp assist = new AssistApp(app);
        assist.set("version", "version", "2");
        assist.set("batterynotification", "status", "true");
        long hour = PrePDevice.thisHour();
        PrePDevice.install("com.example.idle", 10501, false);
        PrePDevice.settle();
        // 18 mAh of GPS in the background over 6 hours; the device-wide total allowed is 100 mAh.
        PrePDevice.hourlyRows(SaveType.HOURLY, 10501, "com.example.idle", hour, 6, 0, 0, 0, 3);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        RemindTest.battery(25);
        PrePDevice.settle();
        assertEquals(0, notifications.size());

        PrePDevice.updateSystemDb("INSERT INTO policy_threshold(type, key, value) VALUES (?, ?, ?)",
                new Object[] {"default", "device_bg_total_mAh", 10});
        while (AbnormalThresholdHelp.getDeviceBgTotalMAh() != 10) {
            Thread.sleep(10);
        }
        RemindTest.battery(35);
        PrePDevice.settle();
        assertEquals(0, notifications.size());
        RemindTest.battery(30);
        PrePDevice.settle();
        assertEquals(1, notifications.size());

        RemindTest.battery(51);
        PrePDevice.settle();
        assertEquals(0, notifications.size());
        // Reminded less than the review interval (4 hours) ago.
        RemindTest.battery(15);
        PrePDevice.settle();
        assertEquals(0, notifications.size());
    }
}
