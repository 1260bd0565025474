/*
 * Posts the storage, battery and boost notifications through NotificationHelper, then reads them
 * back from the shadow notification manager by id. The check helper compares channel, title, text
 * and the two button labels. The screen helper resolves a pending intent to the activity it would
 * open. The second half fires the "later" buttons through the app's registered receiver and hands
 * the boost-now intent straight to a new MayaCardReceiver, then expects the manager to be empty.
 */
package com.motorola.mya.performance.ui.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.card.BatteryCardController;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.ui.activity.ApkFilesActivity;
import com.motorola.mya.performance.ui.activity.AppsDrainingBatteryActivity;
import com.motorola.mya.performance.ui.activity.BoostUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The storage, battery and boost notifications: their channels and texts, the buttons that send
 * the actions MayaCardReceiver handles, and the taps that open the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void notificationsPostAndTheirActionsReachReceiversAndScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager shadow = shadowOf(app.getSystemService(NotificationManager.class));
        NotificationHelper helper = new NotificationHelper(app);
        // One entry object is reused, so the storage notification must already have taken its
        // fields before they are overwritten for battery.
        NotificationHelper.NotificationEntry entry = new NotificationHelper.NotificationEntry();
        entry.title = "Storage";
        entry.message = "Free 1 GB";
        entry.action = StorageCardHelper.ACTION_APK;
        helper.notifyStorage(entry, false);
        entry.title = "Battery";
        entry.message = "Apps drain";
        entry.action = BatteryCardController.ACTION_POWER_HEADUP;
        helper.notifyBattery(entry, true);
        // Boost takes its two actions and texts as arguments instead of an entry.
        helper.notifyBoostUp(BatteryCardController.ACTION_BOOST_UP, MayaCardReceiver.ACTION_CARD_BOOST_UP,
                "Boost", "Speed up");

        // The helper posts storage as 89, battery as 88 and boost as 90.
        Notification storage = shadow.getNotification(89);
        check(storage, "performance_storage_channel", "Storage", "Free 1 GB", R.string.pf_later, R.string.pf_save_now);
        assertEquals(ApkFilesActivity.class.getName(), screen(storage.contentIntent));
        // On the storage notification, the second button opens the same screen as tapping the
        // notification.
        assertEquals(screen(storage.contentIntent), screen(storage.actions[1].actionIntent));
        Notification battery = shadow.getNotification(88);
        check(battery, "performance_battery_channel_headsup", "Battery", "Apps drain", R.string.pf_maybe_later,
                R.string.pf_check_now);
        assertEquals(AppsDrainingBatteryActivity.class.getName(), screen(battery.contentIntent));
        Notification boost = shadow.getNotification(90);
        check(boost, "performance_battery_channel_headsup", "Boost", "Speed up", R.string.pf_boost_view_detail,
                R.string.pf_boost_boost_now);
        assertEquals(BoostUpActivity.class.getName(), screen(boost.contentIntent));
        // On the boost notification, the first button ("view detail") opens the boost screen too.
        assertEquals(BoostUpActivity.class.getName(), screen(boost.actions[0].actionIntent));

        // "Later" sends the cancel action that the registered MayaCardReceiver handles.
        storage.actions[0].actionIntent.send();
        battery.actions[0].actionIntent.send();
        // The broadcasts are queued until the main looper idles, and only then does the receiver
        // cancel the notifications.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNotification(89));
        assertNull(shadow.getNotification(88));
        // "Boost now" sends CARD_BOOST_UP, which MayaCardReceiver handles (it listens for it only
        // where boost-up is supported): the boost starts and the notification goes.
        Intent boostNow = shadowOf(boost.actions[1].actionIntent).getSavedIntent();
        assertEquals(MayaCardReceiver.ACTION_CARD_BOOST_UP, boostNow.getAction());
        new MayaCardReceiver().onReceive(app, boostNow);
        // Zero remaining means the boost notification went too, after the two cancelled above.
        assertEquals(0, shadow.size());
    }

    /**
     * Index 0 is always the "later" button and index 1 the do-now button, on all three
     * notifications.
     */
    private static void check(Notification notification, String channel, String title, String text,
            int laterLabel, int doLabel) {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(channel, notification.getChannelId());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(laterLabel), notification.actions[0].title.toString());
        assertEquals(app.getString(doLabel), notification.actions[1].title.toString());
    }

    /** The activity a tap opens. */
    private static String screen(PendingIntent pendingIntent) {
        // The saved intent is the one wrapped at build time. Resolving it with no flags yields the
        // manifest activity, whose name is its class name. An intent that resolves to nothing
        // fails the test with a null dereference.
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                .activityInfo.name;
    }
}
