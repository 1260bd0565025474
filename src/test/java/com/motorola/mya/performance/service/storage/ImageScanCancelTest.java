/*
 * Checks that turning the screen on during the daily storage job cancels the duplicate-photo scan,
 * and that the next run still groups every pair. It makes five pairs of pictures, starts the job,
 * and holds the storage database's lock so the screen-on arrives while the scan waits inside
 * saveDuplicatedPhotoToDatabase. Once that job ends with no groups, a second run must give five
 * groups of two and ten hash rows.
 */
package com.motorola.mya.performance.service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.motorola.mya.StartTest;
import com.motorola.mya.performance.StorageDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The screen turning on cancels a run's image scan; the next run keeps the hashes and regroups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageScanCancelTest {

    @Test
    public void screenOnCancelsTheImageScanAndTheNextRunGroupsAfresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dcim = new File(StorageDevice.sharedStorage(), "DCIM");
        for (int scene = 1; scene <= 5; scene++) {
            // Each scene number gives an a and a b picture made with the same scene argument, so
            // the two should group together and apart from the other scenes.
            StorageDevice.picture(dcim, scene + "a.jpg", scene, 2 * scene, 100);
            StorageDevice.picture(dcim, scene + "b.jpg", scene, 2 * scene + 1, 97);
        }
        StartTest.bindMayaManager();
        MayaStorageManager manager = MayaStorageManagerProxy.getInstance().getMayaStorageManager();

        // The screen turns on while the scan saves its first groups.
        MayaStorageJobService job = StorageDevice.startDailyJob();
        // The screen-on broadcast goes out and the main looper idles, so its receivers run while
        // the scan is still held before its first save.
        whenImageScanWaitsIn("saveDuplicatedPhotoToDatabase", () -> {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
        });
        StorageDevice.await(() -> shadowOf(job).getIsJobFinished());
        // Cancelled before any group was saved, the run leaves no groups.
        assertTrue(manager.querySimilarPhotoInfoGroupList().isEmpty());

        StorageDevice.runDailyJob();
        List<SimilarPhotoInfoGroup> groups = manager.querySimilarPhotoInfoGroupList();
        assertEquals(5, groups.size());
        for (SimilarPhotoInfoGroup group : groups) {
            HashSet<String> names = new HashSet<>();
            for (PhotoInfo photo : group.photoInfos) {
                // File names start with the one-digit scene number, so a single first character
                // per group means the group is exactly one pair.
                names.add(photo.getFileName().substring(0, 1));
            }
            assertEquals(2, group.photoInfos.size());
            assertEquals(1, names.size());
        }
        try (Cursor hashes = app.getContentResolver().query(
                MayaStorageContentProvider.CONTENT_URI_DCTHASH, null, null, null, null)) {
            // There is one hash row for each of the ten pictures.
            assertEquals(10, hashes.getCount());
        }
    }

    /**
     * Holds the storage database, letting its users through one call at a time, until the image
     * scan waits for it inside the given method; then runs whileWaiting and lets go.
     */
    private static void whenImageScanWaitsIn(String method, Runnable whileWaiting)
            throws InterruptedException {
        // The helper object is the lock held below; a thread blocked on it shows SQLiteOpenHelper
        // at the top of its stack.
        Object database = MayaStorageDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            Thread waiting = null;
            synchronized (database) {
                while (waiting == null) {
                    assertTrue("no scan reached " + method, System.currentTimeMillis() < end);
                    Thread.sleep(1);
                    for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                        StackTraceElement[] stack = t.getValue();
                        if (t.getKey().getState() == Thread.State.BLOCKED && stack.length > 0
                                && stack[0].getClassName().endsWith("SQLiteOpenHelper")) {
                            waiting = t.getKey();
                            // Only a scan waiting inside the named method gets whileWaiting, which
                            // runs while the lock is still held; returning leaves the synchronized
                            // block and lets the scan go on.
                            if (Arrays.toString(stack).contains(method)) {
                                whileWaiting.run();
                                return;
                            }
                        }
                    }
                }
            }
            // Another user is waiting, so the lock is released. The loop spins until that thread
            // is no longer BLOCKED, meaning it took the lock, before holding the database again.
            while (waiting.getState() == Thread.State.BLOCKED) {
                Thread.onSpinWait();
            }
        }
    }
}
