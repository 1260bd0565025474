package com.motorola.mya.performance;

import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.system.Os;

import com.motorola.mya.Host;
import com.motorola.mya.performance.service.storage.MayaStorageJobService;
import com.motorola.mya.stubs.MediaStoreFiles;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the storage tests place on the Robolectric device: one shared-storage volume (the user's
 * external dir, the public directories and the media index all on it), files with their access
 * times and writer packages, installed apps, and the system's part in a daily job run.
 */
public final class StorageDevice {
    public static final long DAY = TimeUnit.DAYS.toMillis(1);

    private StorageDevice() {
    }

    /** Mounts a fresh shared-storage volume and the media index over it; returns its root. */
    public static File sharedStorage() {
        File root = ShadowEnvironment.addExternalDir("emulated" + System.nanoTime());
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        return root;
    }

    /** A file of the given size (sparse: nothing is written), last opened daysAgo days ago. */
    public static File file(File dir, String name, long size, int daysAgo) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        Files.setAttribute(file.toPath(), "lastAccessTime",
                FileTime.fromMillis(System.currentTimeMillis() - daysAgo * DAY));
        return file;
    }

    /** The writer packages the kernel records on a folder a package wrote into. */
    public static File writers(File dir, String packages) throws Exception {
        dir.mkdirs();
        Os.setxattr(dir.getPath(), "user.dwriter.name", packages.getBytes(), 0);
        return dir;
    }

    /**
     * A 320x240 picture: a scene of soft patches drawn from scene (what makes pictures alike or
     * unlike) under fine grain drawn from grain (what makes alike pictures differ).
     */
    public static File picture(File dir, String name, int scene, int grain, int quality)
            throws IOException {
        int w = 320, h = 240;
        Random patches = new Random(scene);
        int[][] patch = new int[7][9];
        for (int[] row : patch) {
            for (int i = 0; i < row.length; i++) {
                row[i] = 40 + patches.nextInt(176);
            }
        }
        Random noise = new Random(grain);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double px = x * 8.0 / w, py = y * 6.0 / h, fx = px - (int) px, fy = py - (int) py;
                int[] top = patch[(int) py], bottom = patch[(int) py + 1];
                double v = (1 - fy) * ((1 - fx) * top[(int) px] + fx * top[(int) px + 1])
                        + fy * ((1 - fx) * bottom[(int) px] + fx * bottom[(int) px + 1]);
                int g = Math.max(0, Math.min(255, (int) v + noise.nextInt(31) - 15));
                pixels[y * w + x] = 0xff000000 | g << 16 | (255 - g) << 8 | g / 2;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    /** Installs a launchable user app, first installed daysAgo days ago, of the given size. */
    public static void installApp(String pkg, int daysAgo, long bytes) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = System.currentTimeMillis() - daysAgo * DAY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        StorageStats stats = new StorageStats();
        stats.codeBytes = bytes;
        ShadowStorageStatsManager storage =
                Shadow.extract(context.getSystemService(StorageStatsManager.class));
        storage.addStorageStats(StorageManager.UUID_DEFAULT, pkg,
                Process.myUserHandle(), stats);
    }

    /** Marks an installed package as part of the system image, as this app is on a phone. */
    public static void systemApp(String pkg) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    /** The user last used the package daysAgo days ago. */
    public static void used(String pkg, int daysAgo) {
        long time = System.currentTimeMillis() - daysAgo * DAY;
        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(time - DAY).setLastTimeStamp(time)
                .setLastTimeUsed(time).build());
    }

    /** The system starts a run of the daily storage job. */
    public static MayaStorageJobService startDailyJob() {
        MayaStorageJobService job = Robolectric.buildService(MayaStorageJobService.class).create().get();
        job.onStartJob(null);
        Host.settle();
        return job;
    }

    /** The system runs the daily storage job once, until the job says it is finished. */
    public static void runDailyJob() {
        MayaStorageJobService job = startDailyJob();
        await(() -> shadowOf(job).getIsJobFinished());
    }

    /** Lets the main looper and the started services run until done holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Host.settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
