/*
 * Simulates the parts of a device that the policy engine reads, then checks which running apps it
 * recommends stopping for the accelerate module. device() must run first: it clears the shared
 * process list and PSS map, posts a sticky discharging battery state, sets a default keyboard and
 * fixes memory use. Each runApp() then installs a package, appends a running process to
 * sProcesses, puts that process's PSS into DeviceActivityManager.sPssKb and can record when the
 * app was last used. The DeviceActivityManager shadow answers memory queries from that map, and
 * recommended() turns the engine's answer into a package-to-MB map. The helpers are public static
 * so the boost service tests can build the same device.
 */
package com.motorola.mya.performance.service.accelerate.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Debug;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.dao.BoostUpWhiteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The policy engine over the device's running apps, with the rules of the policy-10 asset. The device helpers here
 * are shared by the boost tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PolicyEngineTest.DeviceActivityManager.class)
public class PolicyEngineTest {
    /**
     * The keyboard is both the default input method set by device() and a running app, so the
     * engine sees a protected IME process.
     */
    private static final String KEYBOARD = "com.example.keyboard";
    /**
     * Holds every process added since the last device() call; runApp hands the shadow a copy of
     * the whole list each time.
     */
    private static final List<ActivityManager.RunningAppProcessInfo> sProcesses = new ArrayList<>();

    @Test
    public void recommendsTheBackgroundAppsTheRulesStopWithTheirMemory() {
        Application app = device(50);
        // Arguments are importance, PSS in MB, minutes since last use and system flag: the game
        // has background importance 400, 150 MB and was last used 180 minutes ago.
        runApp("com.example.game", 400, 150, 180, false);
        runApp("com.example.news", 300, 80, -1, false);
        runApp("com.example.maps", 100, 90, 0, false);
        runApp("com.example.video", 200, 60, -1, false);
        runApp(KEYBOARD, 400, 40, -1, false);
        runApp("com.example.sms", 400, 30, -1, false);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        runApp("com.example.mail", 400, 50, -1, false);
        // The mailto scheme is added to the SENDTO filter so the app answers mail intents.
        handles("com.example.mail", new IntentFilter(Intent.ACTION_SENDTO), "mailto");
        runApp("com.example.notes", 400, 20, -1, false);
        BoostUpWhite white = new BoostUpWhite();
        white.packageName = "com.example.notes";
        BoostUpWhiteDao.getInstance().insert(white);
        runApp("com.example.reader", 400, 70, 5, false);
        runApp("com.example.home", 400, 100, -1, false);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        handles("com.example.home", home, null);
        // The only app with FLAG_SYSTEM; despite its 200 MB it must be absent from the result.
        runApp("com.example.system", 400, 200, -1, true);

        // Foreground and visible, keyboard, SMS, mail, whitelisted, recently used and launcher apps are protected;
        // the dumpsys-based rules (audio, widget) find nothing here and protect no one; system apps are skipped.
        Map<String, Integer> expected = new TreeMap<>();
        // Expected values equal the PSS given to runApp, because the shadow reports pssMb * 1024
        // kB and the engine's memory is read back in MB.
        expected.put("com.example.game", 150);
        expected.put("com.example.news", 80);
        assertEquals(expected, recommended(app));
    }

    /** The apps the engine recommends, with their memory in MB. */
    public static Map<String, Integer> recommended(Context context) {
        // A TreeMap makes the comparison independent of the engine's order; packages sharing a
        // name would collapse into one entry.
        Map<String, Integer> apps = new TreeMap<>();
        for (AppKillItem item : PolicyEngine.getInstance().getRecommendProcessList(context,
                PolicyEngine.MODULE_INDEX_ACCELERATE, 0)) {
            apps.put(item.getPkgName(), item.getMemUsed());
        }
        return apps;
    }

    /**
     * The device's part the policy reads: a discharging battery, a default keyboard, and usedPercent of the memory
     * /proc/meminfo gives in use. No app runs yet.
     */
    public static Application device(int usedPercent) {
        Application app = RuntimeEnvironment.getApplication();
        // Static lists outlive a single call, so processes and PSS left by earlier runApp calls
        // are dropped here.
        sProcesses.clear();
        DeviceActivityManager.sPssKb.clear();
        // Sticky, so a later registerReceiver with a null receiver still returns this discharging,
        // 60-of-100 battery state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Stored as "package/.Class", the form the setting uses for a component.
        Settings.Secure.putString(app.getContentResolver(), "default_input_method", KEYBOARD + "/.Ime");
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(KEYBOARD, KEYBOARD + ".Ime", "Ime", null)));
        useMemory(usedPercent);
        return app;
    }

    public static void useMemory(int usedPercent) {
        long totalKb;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Takes the first line of the host's /proc/meminfo and strips every non-digit, so
            // "MemTotal: 8000000 kB" yields 8000000.
            totalKb = Long.parseLong(reader.readLine().replaceAll("\\D+", ""));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalKb * 1024;
        // Example: 8000000 kB gives totalMem 8192000000 bytes; at 90 percent used, availMem is
        // 8192000000 * 10 / 100 = 819200000. Multiplying before dividing keeps the integer result
        // exact.
        info.availMem = info.totalMem * (100 - usedPercent) / 100;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    /**
     * Installs an app (a system one when system) with one running process of that importance and PSS, last used
     * lastUsedMinutes ago (never when negative).
     */
    public static void runApp(String pkg, int importance, int pssMb, long lastUsedMinutes, boolean system) {
        Application app = RuntimeEnvironment.getApplication();
        // Pids count up from 2000 in the order of runApp calls after each device(), and uids are
        // 10000 + pid, so the first app gets pid 2000 and uid 12000.
        int pid = 2000 + sProcesses.size();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = 10000 + pid;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] {pkg});
        process.importance = importance;
        process.uid = info.applicationInfo.uid;
        sProcesses.add(process);
        shadowOf(activityManager()).setProcesses(new ArrayList<>(sProcesses));
        // Stored in kB: 150 MB becomes 153600.
        DeviceActivityManager.sPssKb.put(pid, pssMb * 1024);
        if (lastUsedMinutes >= 0) {
            // Minutes are converted to milliseconds: 180 minutes places the use 10800000 ms before
            // now. A negative value records no usage stats at all.
            long used = System.currentTimeMillis() - lastUsedMinutes * 60_000;
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                    UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                            .setPackageName(pkg).setFirstTimeStamp(used).setLastTimeStamp(used)
                            .setLastTimeUsed(used).build());
        }
    }

    /** Gives the app an activity that answers the filter (with that data scheme, when not null). */
    private static void handles(String pkg, IntentFilter filter, String scheme) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        if (scheme != null) {
            // Adds the scheme to the caller's filter object itself before registering it.
            filter.addDataScheme(scheme);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The device's activity manager, which measures each running process's memory. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Maps pid to PSS in kB; runApp fills it and getProcessMemoryInfo reads it, and a pid with
         * no entry reports 0.
         */
        static final Map<Integer, Integer> sPssKb = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per requested pid, in the same order, with only dalvikPss set
            // and the other PSS fields left at zero.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = sPssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }
    }
}
