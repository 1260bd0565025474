package com.motorola.mya.performance.service.battery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;

import com.android.internal.os.BatterySipper;
import com.motorola.mya.Host;
import com.motorola.mya.TestApp;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.utils.BackgroundRunnable;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.MD5Utils;
import com.motorola.mya.performance.utils.ThreadPoolUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app on a pre-P device (SDK 27), where its battery part runs: the battery tests have Robolectric create this
 * instead of TestApp (@Config(application = PrePDevice.class)); it sets the SDK level before the app starts, as
 * the level is read at App.onCreate. Also the device-side steps those tests share.
 */
public class PrePDevice extends TestApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        super.onCreate();
    }

    /** Installs an app with the given uid, labelled with the last part of its name (a system app if system). */
    public static void install(String packageName, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** An app's use of the CPU and Wi-Fi since the last charge, as the device's battery stats hold it. */
    public static BatterySipper use(int uid, double cpu, double wifi) {
        BatterySipper sipper = new BatterySipper(BatterySipper.DrainType.APP, uid);
        sipper.cpuPowerMah = cpu;
        sipper.wifiPowerMah = wifi;
        sipper.sumPower();
        return sipper;
    }

    /**
     * Rows of one app's use in each of the given number of hours up to lastHour, as the hourly trace saves them
     * (saveType HOURLY, or BG_HOURLY for its background part).
     */
    public static void hourlyRows(BatteryInfo.SaveType saveType, int uid, String packageName, long lastHour,
            int hours, long wakeLockMs, double mobile, double wifi, double gps) {
        BatteryInfo[] rows = new BatteryInfo[hours];
        for (int i = 0; i < hours; i++) {
            BatteryInfo row = new BatteryInfo();
            row.saveType = saveType.value();
            row.drainType = "APP";
            row.uid = uid;
            row.packages = "[" + packageName + "]";
            row.hourlyWakeLockTime = wakeLockMs;
            row.hourlyWakeLockPowerMah = wakeLockMs / 100000.0; // 1 mAh for each 100 s held
            row.hourlyMobileRadioPowerMah = mobile;
            row.hourlyWifiPowerMah = wifi;
            row.hourlyGpsPowerMah = gps;
            row.hourlyTotalPower = row.hourlyWakeLockPowerMah + mobile + wifi + gps;
            row.recordTime = lastHour - i * HourlyUtils.HOUR;
            row.recordRealTime = row.recordTime;
            rows[i] = row;
        }
        BatteryInfoDao.getInstance(RuntimeEnvironment.getApplication()).batchInsert(Arrays.asList(rows));
    }

    /**
     * The server's update of the system database (thresholds, system defaults): a copy of the current one with
     * the statement run once for each set of arguments, handed to the app's provider as SystemDatabaseUpdateHelp
     * hands a download (an UpdateLog row with the file and its MD5); then the app's reload runs.
     */
    public static void updateSystemDb(String sql, Object[]... args) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File update = new File(app.getCacheDir(), "battery_sys_update.db");
        Files.copy(app.getDatabasePath("battery_sys.db").toPath(), update.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(update.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (Object[] row : args) {
            db.execSQL(sql, row);
        }
        db.close();
        ContentValues log = new ContentValues();
        log.put("md5", MD5Utils.getFileMD5String(update.getPath()));
        log.put("extra_1", update.getPath());
        app.getContentResolver().insert(CommonProviderContract.UpdateLog.CONTENT_URI, log);
        settle();
    }

    /** The hour now, once at least a minute of it is left, so that it does not end while a test runs. */
    public static long thisHour() {
        long left = HourlyUtils.alignHourlyTime(System.currentTimeMillis()) + HourlyUtils.HOUR
                - System.currentTimeMillis();
        if (left < 60000) {
            try {
                Thread.sleep(left + 100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return HourlyUtils.alignHourlyTime(System.currentTimeMillis());
    }

    /** Runs the main looper until the condition holds (work on the app's own threads ends there). */
    public static void await(BooleanSupplier condition) {
        try {
            for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Lets the app's work run to its end: the main looper and the services it starts, the pool and the
     * background thread, over and over as each hands work to the others, until a round finds nothing new.
     */
    public static void settle() {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadPoolUtils.class, "sExecutor");
        long done = -1;
        try {
            for (int round = 0; round < 100; round++) {
                Host.settle();
                // A task just handed to the pool counts as active only once its thread runs it.
                Thread.sleep(20);
                while (pool.getActiveCount() > 0) {
                    Thread.sleep(10);
                }
                final CountDownLatch idle = new CountDownLatch(1);
                new BackgroundRunnable() {
                    @Override
                    public void run() {
                        idle.countDown();
                    }
                };
                idle.await(20, TimeUnit.SECONDS);
                if (pool.getCompletedTaskCount() == done && shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
                done = pool.getCompletedTaskCount();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
