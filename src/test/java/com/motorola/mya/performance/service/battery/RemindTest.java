/*
 * Drives one pass through what the battery service does with drainers. An alarm firing blocks the
 * optimized app, a fall to 25 % raises the notification and fills the battery card, and a rise to
 * 60 % cancels the reminder. Three listeners on the service's binder record what they hear. This
 * checks that a dead client, and one that unregisters inside its callback, do not stop the others.
 */
package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.lenovo.androidplus.AndroidPlusManager;
import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.AssistApp;
import com.motorola.mya.performance.card.BatteryCardController;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.utils.HourlyUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the battery service does with the drainers it finds: on its hourly start it adds block rules to the apps
 * optimized before that drain again; when the battery is at 15 to 30 % it reminds the user of the others, and
 * the battery card, the notification in the assist app and the clients of the service follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class)
public class RemindTest {

    @Test
    public void drainersAreRemindedAtLowBatteryAndOptimizedOnesBlocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssistApp assist = new AssistApp(app);
        // RemindRulesTest sets the same two assist-app values before it expects a notification.
        assist.set("version", "version", "2");
        assist.set("batterynotification", "status", "true");
        PrePDevice.install("com.example.burst", 10401, false);
        PrePDevice.install("com.example.optimized", 10402, false);
        PrePDevice.settle();
        long hour = PrePDevice.thisHour();
        // Burst has one background hour of 40 mAh on the mobile radio. Optimized has six hours of
        // 3 mAh Wi-Fi and 3 mAh GPS, and its optimization time is seven hours back, before those
        // six.
        PrePDevice.hourlyRows(SaveType.BG_HOURLY, 10401, "com.example.burst", hour, 1, 0, 40, 0, 0);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10402, "com.example.optimized", hour, 6, 0, 0, 3, 3);
        AbnormalAppOptimizeHistoryDao history = AbnormalAppOptimizeHistoryDao.getInstance();
        history.updateAndInsertTime("com.example.optimized", hour - 7 * HourlyUtils.HOUR);

        // The hourly start, at 80 %: the optimized app gets its GPS and network blocked, nobody is reminded.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The armed alarm is the hourly start of BatteryPerformanceService.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        PrePDevice.settle();
        // The bits match AutoProcessRulesTest: 4 for the GPS it used and 8 | 16 for its Wi-Fi.
        assertEquals(4 | 24, AndroidPlusManager.getBlockRule("com.example.optimized", -1));
        assertTrue(history.getByPackageName("com.example.optimized").time >= hour);
        // The burst app has no optimization history, so it gets no rule.
        assertEquals(0, AndroidPlusManager.getBlockRule("com.example.burst", -1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).size());

        // Clients of the service's binder: one whose process has died, one that goes when told, one that stays.
        final IMayaBatteryManager binder = IMayaBatteryManager.Stub.asInterface(Host.service(
                BatteryPerformanceService.class).onBind(new Intent(BatteryServiceConstants.ACTION_BIND_BATTERYMANAGER)));
        final List<String> heard = new ArrayList<>();
        // Throws DeadObjectException as a client in a dead process would. It is heard only once,
        // and the listeners registered after it are still told.
        binder.registerListener(new IMayaBatteryListener.Stub() {
            @Override
            public void notifyRemind(boolean alarm) throws RemoteException {
                heard.add("dead");
                throw new DeadObjectException();
            }
        });
        // Unregisters itself from within the callback, so the service's pass over its listeners
        // has to survive a removal during the call.
        binder.registerListener(new IMayaBatteryListener.Stub() {
            @Override
            public void notifyRemind(boolean alarm) throws RemoteException {
                heard.add("going " + alarm);
                binder.unRegisterListener(this);
            }
        });
        binder.registerListener(new IMayaBatteryListener.Stub() {
            @Override
            public void notifyRemind(boolean alarm) {
                heard.add("staying " + alarm);
            }
        });

        // The battery falls to 25 %.
        battery(25);
        PrePDevice.settle();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.pf_battery_notification_title),
                shadowOf(notification).getContentTitle());
        // The card's content JSON has drain "1", the burst app alone, since the optimized one was
        // handled by block rules. The icon of the app shown is stored as bytes.
        ContentValues card = assist.row("battery");
        assertEquals(BatteryCardController.TYPE_CARD, (int) card.getAsInteger("display_place"));
        JSONObject apps = new JSONObject(card.getAsString("content")).getJSONObject("suggestions")
                .getJSONObject("apps");
        assertEquals("1", apps.getString("drain"));
        assertEquals(R.string.pf_battery_between_50_15_title_d1, apps.getInt("titleResId"));
        assertNotNull(card.getAsByteArray("apps_icon_a"));

        // Charged to 60 %: the reminder is cancelled, and only the client still there hears it.
        battery(60);
        PrePDevice.settle();
        // At 25 % all three listeners hear true, in the order they registered. The dead one and
        // the unregistered one are gone by 60 %, so only the staying one hears false.
        assertEquals(Arrays.asList("dead", "going true", "staying true", "staying false"), heard);
    }

    /**
     * Sent sticky, so a receiver registered later still gets the last level. A scale of 100 makes
     * the level a percentage, and the extras mark the device as discharging and unplugged.
     */
    static void battery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }
}
