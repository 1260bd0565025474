/*
 * Gives the app a mounted SD card that reports 96 % used, starts the assist app, then feeds
 * summaries through the proxy. It checks two notification paths. Before any version is set, the
 * notification travels inside the card row, with display place 5 once similar photos reach the
 * threshold. After the version is set to 2, the app posts a real notification, but only once the
 * assist app's storagenotification status is true. The order of the steps matters, because each
 * provider update changes how the following summaries are handled.
 */
package com.motorola.mya.performance.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;

/**
 * Above 90 % of storage used, a summary also raises the storage notification: through the assist
 * app's provider on card protocol version 1, through NotificationHelper on version 2.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageNotificationTest {

    @Test
    public void above90PercentTheSummaryNotifiesByProtocolVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A mounted SD card, 96 % used.
        File sdcard = new File("/storage/0000-0000");
        // The volume is built in the mounted state, so it is the one the app measures.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume.Builder(
                "sdcard", sdcard, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        // Robolectric's stats are 100 blocks in total, with 4 free and 4 available. That makes 96
        // of 100 used, which is over the 90 % line.
        ShadowStatFs.registerStats(sdcard, 100, 4, 4);
        // start() absorbs the three initial card writes, so each awaitCard(1) below counts only
        // the write caused by the next summary.
        AssistApp assist = new AssistApp(app).start();
        MayaStorageManagerProxy proxy = MayaStorageManagerProxy.getInstance();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Version 1: similar photos notify from 500 MB up, in the card row itself.
        proxy.onSimilarPhotosSummaryChanged(100L << 20, Collections.<String>emptyList());
        // 100 MiB is below the 500 MB mark, so the row keeps display place 1 and carries no
        // notification.
        assist.awaitCard(1);
        assertEquals(1, (int) assist.row("storage").getAsInteger("display_place"));
        // 600L << 20 is 629,145,600 bytes, which is over 500 MB in either decimal or binary units,
        // so this summary does raise the notification.
        proxy.onSimilarPhotosSummaryChanged(600L << 20, Collections.<String>emptyList());
        assist.awaitCard(1);
        ContentValues row = assist.row("storage");
        // Display place 5 together with the notification_* columns is how version 1 carries the
        // notification in the row itself.
        assertEquals(5, (int) row.getAsInteger("display_place"));
        assertEquals(R.string.pf_storage_notification_title, (int) row.getAsInteger("notification_title"));
        assertEquals(R.string.pf_storage_between_50_90_message_photos,
                (int) row.getAsInteger("notification_description"));
        assertEquals(StorageCardHelper.ACTION_PHOTO, row.getAsString("notification_action"));
        // The description follows the 96 % usage that the volume reports.
        assertEquals(R.string.pf_storage_over_90_title, assist.card().getJSONArray("descriptions").getInt(0));
        // Large files have no version 1 notification; their summary still reaches the card.
        proxy.onLargeFilesSummaryChanged(3L << 30, Collections.<String>emptyList());
        assist.awaitCard(1);
        assertEquals(Formatter.formatFileSize(app, 3L << 30), assist.card().getJSONObject("suggestions")
                .getJSONObject("large").getString("size"));
        // Nothing was posted to NotificationManager: on version 1, notifications go only through
        // the provider row.
        assertEquals(0, shadowOf(notifications).size());

        // Version 2: the app posts the notification itself, when the assist app's switch is on.
        assist.set("version", "version", "2");
        proxy.onUnusedAppsSummaryChanged(1L << 30, Collections.<String>emptyList());
        assist.awaitCard(1);
        // The switch is still off, so the row is not marked for notification and nothing is
        // posted.
        assertEquals(1, (int) assist.row("storage").getAsInteger("display_place"));
        assertEquals(0, shadowOf(notifications).size());
        // Turns on the assist app's storage-notification switch through its provider path, which
        // the next summary reads.
        assist.set("storagenotification", "status", "true");
        proxy.onUninstallAppResiduesSummaryChanged(2L << 30, Collections.<String>emptyList());
        assist.awaitCard(1);
        // The first and only notification posted, caused by the 2 GiB residue summary.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("performance_storage_channel_headsup", notification.getChannelId());
        // The text puts the formatted size of 2L << 30 bytes into the residues message.
        assertEquals(app.getString(R.string.pf_residues_notification_msg, Formatter.formatFileSize(app, 2L << 30)),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification fires a PendingIntent whose saved Intent carries the residual
        // action, the same action the card uses.
        assertEquals(StorageCardHelper.ACTION_RESIDUAL,
                shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }
}
