/*
 * Checks that each of the six storage summary callbacks on the MayaStorageManagerProxy singleton
 * rewrites the "storage" row in the suggestion provider. Each write carries a formatted size, an
 * action, display place 1 and an icon blob for that suggestion's key. Each callback is followed by
 * awaitCard(1), so the row asserted is the one that callback produced. A final callback with the
 * storage permission denied checks that a permission suggestion takes the place of the normal
 * ones.
 */
package com.motorola.mya.performance.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.text.format.Formatter;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Each storage summary the storage service delivers to the app (MayaStorageManagerProxy, the
 * listener it calls) rewrites the storage card in the assist app's provider.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageCardTest {

    @Test
    public void eachSummaryWritesTheStorageCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AssistApp assist = new AssistApp(app);
        // The protocol version is written before start(), so the card written for each later
        // summary carries version 2, as checked near the end.
        assist.set("version", "version", "2");
        assist.start();
        // Writes a real 60×60 PNG for the similar-photos summary, because checkCard expects a
        // photos_icon_a blob in the row.
        File photo = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Takes the singleton instance and calls its listener methods directly, exactly as the
        // storage service would.
        MayaStorageManagerProxy proxy = MayaStorageManagerProxy.getInstance();

        // 1L << 20 is 1,048,576 bytes. The sizes 1 to 6 MiB are all distinct, so each check can
        // only match its own summary.
        proxy.onSimilarPhotosSummaryChanged(1L << 20, Collections.singletonList(photo.getPath()));
        checkCard(assist, "photos", 1L << 20, StorageCardHelper.ACTION_PHOTO);
        // Uses the app's own package name, so the unused-apps entry refers to a package that is
        // actually installed.
        proxy.onUnusedAppsSummaryChanged(2L << 20, Collections.singletonList(app.getPackageName()));
        checkCard(assist, "apps", 2L << 20, StorageCardHelper.ACTION_APP);
        proxy.onDownloadsFilesSummaryChanged(3L << 20, Collections.singletonList("/sdcard/Download/a.txt"));
        checkCard(assist, "files", 3L << 20, StorageCardHelper.ACTION_FILE);
        // 4L << 30 is 4 GiB, 4,294,967,296 bytes. With an int shift, 4 << 30 would overflow to 0,
        // so the long literal is required.
        proxy.onLargeFilesSummaryChanged(4L << 30, Collections.singletonList("/sdcard/Movies/m.mp4"));
        checkCard(assist, "large", 4L << 30, StorageCardHelper.ACTION_LARGE);
        proxy.onApkFilesSummaryChanged(5L << 20, Collections.singletonList("/sdcard/a.apk"));
        checkCard(assist, "apk", 5L << 20, StorageCardHelper.ACTION_APK);
        proxy.onUninstallAppResiduesSummaryChanged(6L << 20, Collections.singletonList("/sdcard/gone"));
        checkCard(assist, "residual", 6L << 20, StorageCardHelper.ACTION_RESIDUAL);
        // The card read here is the one written for the last of the six summaries.
        JSONObject card = assist.card();
        assertEquals(2, card.getInt("version"));
        assertEquals(R.string.pf_storage_general_tips_title, card.getJSONArray("descriptions").getInt(0));

        // Without the storage permission the card asks for it instead.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A seventh summary, sent after the denial, makes the app write the card once more.
        proxy.onApkFilesSummaryChanged(7L << 20, Collections.singletonList("/sdcard/b.apk"));
        assist.awaitCard(1);
        card = assist.card();
        assertEquals(R.string.pf_storage_no_permission_title, card.getJSONArray("descriptions").getInt(0));
        JSONObject suggestions = card.getJSONObject("suggestions");
        // The apk suggestion just reported is left out; only the permission entry remains.
        assertFalse(suggestions.has("apk"));
        assertEquals("com.motorola.mya.performance.REQUEST_STORAGE_PERMISSIONS",
                suggestions.getJSONObject("permission").getString("action"));
        assertEquals(R.string.pf_storage_no_permission_message,
                suggestions.getJSONObject("permission").getInt("resid"));
    }

    /**
     * Waits for exactly one card write and for the card work to finish, then inspects the
     * suggestion stored under key. The expected size comes from the same Formatter call on the
     * same byte count, so the check does not depend on locale or unit formatting. The key is the
     * assertNotNull message, so a missing icon names its suggestion.
     */
    private static void checkCard(AssistApp assist, String key, long size, String action) throws Exception {
        assist.awaitCard(1);
        ContentValues row = assist.row("storage");
        JSONObject suggestion = new JSONObject(row.getAsString("content"))
                .getJSONObject("suggestions").getJSONObject(key);
        assertEquals(Formatter.formatFileSize(RuntimeEnvironment.getApplication(), size),
                suggestion.getString("size"));
        assertEquals(action, suggestion.getString("action"));
        assertEquals(1, (int) row.getAsInteger("display_place"));
        assertNotNull(key, row.getAsByteArray(key + "_icon_a"));
    }
}
