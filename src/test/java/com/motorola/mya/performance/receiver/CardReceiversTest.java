package com.motorola.mya.performance.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import com.motorola.mya.performance.card.AssistApp;
import com.motorola.mya.performance.card.BatteryCardController;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.ui.remind.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The card receivers the app registers at its start: MayaCardReceiver (the assist app's data
 * request, power changes, the card actions) and StorageMountReceiver (media mounted/unmounted).
 */
@RunWith(RobolectricTestRunner.class)
public class CardReceiversTest {

    @Test
    public void receiversRefreshTheCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssistApp assist = new AssistApp(app).start();

        // The assist app asks for its data: the storage card is written again, on the version it
        // now advertises.
        assist.set("version", "version", "2");
        app.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_MOTO_DATA_REQUIRED));
        shadowOf(Looper.getMainLooper()).idle();
        assist.awaitCard(1);
        assertEquals(2, assist.card().getInt("version"));

        // Power changes refresh the battery card, which is off from Android P on.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        idleBackground();
        assertEquals(0, assist.row("battery").size());

        // The card actions cancel the notifications they name.
        NotificationHelper helper = new NotificationHelper(app);
        NotificationHelper.NotificationEntry entry = new NotificationHelper.NotificationEntry();
        entry.action = StorageCardHelper.ACTION_PHOTO;
        helper.notifyStorage(entry, true);
        entry.action = BatteryCardController.ACTION_POWER_HEADUP;
        helper.notifyBattery(entry, true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_STORAGE_CANCEL_NOTIFY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        app.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_BATTERY_REMIND_CANCEL));
        shadowOf(Looper.getMainLooper()).idle();
        idleBackground();
        assertEquals(0, shadowOf(notifications).size());

        // Storage mounted or unmounted: one card refresh a second after the last of them.
        assist.set("version", "version", "1");
        Uri sdcard = Uri.parse("file:///storage/0000-0000");
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, sdcard));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, sdcard));
        shadowOf(Looper.getMainLooper()).idle();
        assist.assertNoCardWrite();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assist.awaitCard(1);
        assist.assertNoCardWrite();
        assertEquals(1, assist.card().getInt("version"));
    }

    /** Runs what the app has posted to its background thread. */
    private static void idleBackground() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive()
                    && "PerformanceBgThread".equals(thread.getName())) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }
}
