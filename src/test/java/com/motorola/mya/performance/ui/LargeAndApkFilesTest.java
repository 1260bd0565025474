/*
 * Checks the large-files and APK-files screens against files written to shared storage. After the
 * Maya manager is bound, both screens fill their adapters asynchronously, so each read goes
 * through StorageDevice.await. The large-files screen counts files of 50 MiB and over, filters
 * them by menu type, and deletes the selected ones. Its totals are compared with StorageResUtils
 * text. The APK screen lists both APKs, whatever their size, and deletes the one that is clicked.
 * Files outside the selection must survive.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.StartTest;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.StorageDevice;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.ui.helper.BaseFileInfo;
import com.motorola.mya.performance.utils.StorageResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Large files (50 MiB and up) and APK files, from the media index, listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class LargeAndApkFilesTest {
    /**
     * 1 << 20 is 1,048,576. Products such as 70 * MIB are computed as long because MIB is a long.
     */
    private static final long MIB = 1 << 20;

    @Test
    public void largeFilesFilteredByTypeAndApksAreListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = StorageDevice.sharedStorage();
        File game = StorageDevice.file(root, "Apks/game.apk", 70 * MIB, 0);
        File trip = StorageDevice.file(root, "Movies/trip.mp4", 60 * MIB, 0);
        File disk = StorageDevice.file(root, "Backup/disk.img", 50 * MIB, 0);
        File tool = StorageDevice.file(root, "Apks/tool.apk", MIB, 0);
        // This file is one byte under 50 MiB and stays out of the large list. Disk, at exactly 50
        // MiB, is counted.
        StorageDevice.file(root, "Backup/notes.img", 50 * MIB - 1, 0);
        StartTest.bindMayaManager();

        AppCompatActivity large = (AppCompatActivity) Host.open(new Intent("com.lenovo.androidplus.LARGE_FILES"));
        ListView list = large.findViewById(R.id.list_view);
        StorageDevice.await(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // 70 + 60 + 50 = 180 MiB, from the game, trip and disk files. Tool is 1 MiB and notes is
        // under the limit.
        assertEquals(StorageResUtils.getFileSizeStr(180 * MIB, app), text(large, R.id.total_size));

        // Display by video, select all: only the video is selected and deleted.
        shadowOf(large).clickMenuItem(R.id.display_by_video);
        // The video filter leaves trip.mp4 only.
        StorageDevice.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(trip.getPath(), ((BaseFileInfo) list.getAdapter().getItem(0)).getPath());
        large.findViewById(R.id.select_all_all).performClick();
        // The selected size is shown in the action bar's custom view, not in the activity layout.
        TextView selected = large.getSupportActionBar().getCustomView().findViewById(R.id.select_size_tv);
        assertEquals(app.getString(R.string.pf_selected_size, StorageResUtils.getFileSizeStr(60 * MIB, app)),
                selected.getText().toString());
        large.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        // Waits for both the file to be deleted on disk and the adapter to refresh.
        StorageDevice.await(() -> !trip.exists() && list.getAdapter().getCount() == 0);
        shadowOf(large).clickMenuItem(R.id.display_by_all);
        StorageDevice.await(() -> list.getAdapter().getCount() == 2);
        // Without trip, the total is 70 + 50 = 120 MiB.
        assertEquals(StorageResUtils.getFileSizeStr(120 * MIB, app), text(large, R.id.total_size));
        // The manager's own query agrees with the screen and returns two files.
        assertEquals(2, MayaStorageManagerProxy.getInstance().getMayaStorageManager()
                .queryLargeFilesList().size());

        AppCompatActivity apks = (AppCompatActivity) Host.open(new Intent("com.lenovo.androidplus.APK_FILES"));
        ListView apkList = apks.findViewById(R.id.list_view);
        StorageDevice.await(() -> apkList.getAdapter() != null);
        assertEquals(2, apkList.getAdapter().getCount());
        // The adapter puts tool.apk at index 1, which is the row clicked next.
        assertEquals(tool.getPath(), ((BaseFileInfo) apkList.getAdapter().getItem(1)).getPath());
        // getView with a null convertView builds the row passed to the click, which selects it.
        apkList.performItemClick(apkList.getAdapter().getView(1, null, apkList), 1, 1);
        apks.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        StorageDevice.await(() -> !tool.exists() && apkList.getAdapter().getCount() == 1);
        // The game and disk files were never selected, so both deletions left them in place.
        assertTrue(game.exists() && disk.exists());
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
