/*
 * Checks that binding the storage manager schedules the daily storage job, then that one run of
 * that job gives every storage type a size. The job is looked up in the JobScheduler and must be
 * periodic, need charging and an idle device, and repeat every DAY. The test then writes an
 * installed app, files and pictures into shared storage, runs the job once and reads each type's
 * size back from StorageCardHelper.
 */
package com.motorola.mya.performance.service.storage;

import static com.motorola.mya.performance.StorageDevice.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.motorola.mya.StartTest;
import com.motorola.mya.performance.StorageDevice;
import com.motorola.mya.performance.card.StorageCardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The daily storage job, from the storage service's boot to the six scans a run starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageJobTest {

    @Test
    public void bootSchedulesTheDailyJobWhoseRunScansAllSixKinds() throws Exception {
        File root = StorageDevice.sharedStorage();
        StartTest.bindMayaManager();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 0 must already be pending at this point. getPendingJob returns null for an
        // unscheduled id, so the next line would throw a NullPointerException rather than fail an
        // assertion.
        JobInfo job = scheduler.getPendingJob(0);
        assertTrue(job.isPeriodic() && job.isRequireCharging() && job.isRequireDeviceIdle());
        assertEquals(DAY, job.getIntervalMillis());

        StorageDevice.installApp("com.example.old", 60, 5_000_000);
        File download = StorageDevice.writers(new File(root, "Download"), "com.android.providers.downloads");
        StorageDevice.file(download, "old.pdf", 1000, 40);
        // 60L << 20 is 60 MiB, which is 62,914,560 bytes.
        StorageDevice.file(root, "Movies/trip.mp4", 60L << 20, 0);
        StorageDevice.file(root, "Apks/tool.apk", 2000, 0);
        StorageDevice.file(StorageDevice.writers(new File(root, "GoneApp"), "com.example.gone"),
                "cache.bin", 3000, 0);
        StorageDevice.picture(new File(root, "DCIM"), "a1.jpg", 1, 1, 100);
        StorageDevice.picture(new File(root, "DCIM"), "a2.jpg", 1, 2, 97);

        StorageDevice.runDailyJob();
        // The loop covers types 1 through 6 inclusive. Element 0 of getSizeAndUnit is the size
        // text, and "0" there means that type found nothing.
        for (int type = 1; type <= 6; type++) {
            assertNotEquals("type " + type, "0", StorageCardHelper.getInstance().getSizeAndUnit(type)[0]);
        }
    }
}
