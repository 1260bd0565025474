/*
 * Checks that the unused-downloads screen lists only the files in the shared Download folder that
 * are past the age limit, and that its select-all and delete controls remove them. It seeds three
 * files of different sizes and ages, binds the storage manager, then opens the screen and waits
 * for its list. The deletion half depends on the listing half, since select-all acts on whatever
 * the list holds.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.motorola.mya.performance.ui.activity.UnusedFilesActivity;
import com.motorola.mya.performance.ui.helper.BaseFileInfo;
import com.motorola.mya.performance.utils.StorageResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Unopened downloads: files under Download not opened for 30 days are listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UnusedFilesTest {

    @Test
    public void downloadsNotOpenedForThirtyDaysAreListedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File download = StorageDevice.writers(new File(StorageDevice.sharedStorage(), "Download"),
                "com.android.providers.downloads");
        // Of the three ages, 40 and 31 days pass the 30-day limit and 29 does not, so only manual
        // and photos should appear.
        File manual = StorageDevice.file(download, "manual.pdf", 3000, 40);
        File photos = StorageDevice.file(download, "trip/photos.zip", 5000, 31);
        File ticket = StorageDevice.file(download, "ticket.pdf", 2000, 29);
        StartTest.bindMayaManager();

        AppCompatActivity screen = (AppCompatActivity) Host.open(new Intent(app, UnusedFilesActivity.class));
        ListView list = screen.findViewById(R.id.list_view);
        // The adapter is attached only once the scan finishes, so the test polls for it instead of
        // reading the list right after opening.
        StorageDevice.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(photos.getPath(), ((BaseFileInfo) list.getAdapter().getItem(0)).getPath());
        assertEquals(manual.getPath(), ((BaseFileInfo) list.getAdapter().getItem(1)).getPath());
        // The expected total is 3000 + 5000 = 8000, formatted by the app's own size helper so the
        // check does not depend on the unit text.
        assertEquals(StorageResUtils.getFileSizeStr(8000, app),
                ((TextView) screen.findViewById(R.id.total_size)).getText().toString());

        screen.findViewById(R.id.select_all_all).performClick();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        // Deletion runs asynchronously, so the test waits for both files to be gone and the list
        // to be empty together.
        StorageDevice.await(() -> !manual.exists() && !photos.exists() && list.getAdapter().getCount() == 0);
        // The 29-day ticket was never listed, so select-all must leave it on disk.
        assertTrue(ticket.exists());
        assertTrue(MayaStorageManagerProxy.getInstance().getMayaStorageManager()
                .queryDownloadsFilesList().isEmpty());
    }
}
