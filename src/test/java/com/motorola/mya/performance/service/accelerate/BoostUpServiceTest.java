package com.motorola.mya.performance.service.accelerate;

import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.activityManager;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.device;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.runApp;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.useMemory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Display;

import com.motorola.mya.Host;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The boost service's memory check and its overheat feature's temperature rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PolicyEngineTest.DeviceActivityManager.class)
public class BoostUpServiceTest {

    @Test
    public void memoryCheckRecommendsOverEightyPercentAndStopsWithTheScreenOffInAutoMode() {
        Application app = device(50);
        runApp("com.example.game", 400, 150, -1, false);
        runApp("com.example.maps", 100, 90, 0, false);
        BoostUpManager manager = BoostUpManager.getInstance();
        Host.settle();
        Looper work = workLooper();
        shadowOf(app).clearBroadcastIntents();

        // Half the memory in use: the two-minute check recommends nothing and tells no card.
        runCheck(work, Duration.ofMinutes(2));
        assertTrue(manager.getAccelerateAppList().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // Over 80 %: the next check lists the background app with its memory, and the listener tells the cards.
        useMemory(90);
        runCheck(work, Duration.ofMinutes(2));
        List<AccelerateAppInfo> apps = manager.getAccelerateAppList();
        assertEquals(1, apps.size());
        assertEquals("com.example.game", apps.get(0).getmPkgName());
        assertEquals(150, apps.get(0).getMenUsed());
        assertEquals(Arrays.asList(MayaCardReceiver.ACTION_CARD_BATTERY_CHANGED,
                MayaCardReceiver.ACTION_CARD_BOOST_NOTIFY), sentActions(app));

        // Back under: the list empties and the reminder is withdrawn.
        useMemory(50);
        shadowOf(app).clearBroadcastIntents();
        runCheck(work, Duration.ofMinutes(2));
        assertTrue(manager.getAccelerateAppList().isEmpty());
        assertEquals(Arrays.asList(MayaCardReceiver.ACTION_CARD_BATTERY_CHANGED,
                MayaCardReceiver.ACTION_CARD_BOOST_CANCEL), sentActions(app));

        // Auto mode lists nothing; a screen-off pass stops nothing once the screen is back on, and stops the
        // background app while it stays off.
        useMemory(90);
        manager.updateAutoAccSwitch(true);
        assertTrue(manager.getAccelerateAppList().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runCheck(work, Duration.ZERO);
        assertFalse(shadowOf(activityManager()).isPackageForceStopped("com.example.game"));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runCheck(work, Duration.ZERO);
        assertTrue(shadowOf(activityManager()).isPackageForceStopped("com.example.game"));
        assertFalse(shadowOf(activityManager()).isPackageForceStopped("com.example.maps"));
    }

    @Test
    public void overheatRunsOnlyOnItsThreeSocsAndAveragesTheirTemperatures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        // The feature polls only where this finds a thermal node: on the three SoCs /proc/cpuinfo may name.
        boolean known = cpuinfo.contains("SDM630") || cpuinfo.contains("MSM8920") || cpuinfo.contains("SDM636");
        assertEquals(known, CpuTemperatrue.getInstance().getCpuNodePath(false) != null);

        AcceleratePreference preference = new AcceleratePreference(app);
        OverHeatFeature feature = new OverHeatFeature(app, preference, Looper.getMainLooper(),
                new BoostUpFeature.FeatureListener() {
                    @Override
                    public void notifyRemind(boolean showNotification) {
                    }

                    @Override
                    public void onAccAppListChanged() {
                    }
                });

        // Manual mode (its thresholds set as a switch of mode sets them): the larger of the back and front readings,
        // averaged over five samples that start at zero; any other number of readings gives 0 and leaves the samples.
        feature.updateAutoSwitch();
        assertEquals(9, temperature(feature, 30, 45));
        assertEquals(18, temperature(feature, 45, 40));
        assertEquals(0, temperature(feature, 50, 50, 50));
        assertEquals(27, temperature(feature, 20, 45));
        assertHot(feature, 40, true, false);
        assertHot(feature, 39, false, false);
        assertHot(feature, 34, false, true);
        // Auto mode: the mean of the four highest CPU readings, and higher thresholds.
        preference.putAccelerateAuto(true);
        feature.updateAutoSwitch();
        assertEquals(36, temperature(feature, 38, 40, 42, 44, 46, 48));
        assertEquals(0, temperature(feature, 50, 50));
        assertHot(feature, 45, true, false);
        assertHot(feature, 44, false, false);
        assertHot(feature, 39, false, true);
    }

    /** The temperature the overheat feature keeps after one reading of these sensors. */
    private static int temperature(OverHeatFeature feature, Integer... readings) throws Exception {
        Method update = OverHeatFeature.class.getDeclaredMethod("updateTemperature", ArrayList.class);
        update.setAccessible(true);
        return (Integer) update.invoke(feature, new ArrayList<>(Arrays.asList(readings)));
    }

    private static void assertHot(OverHeatFeature feature, int temperature, boolean high, boolean low)
            throws Exception {
        Field current = OverHeatFeature.class.getDeclaredField("mCurCpuTemp");
        current.setAccessible(true);
        current.setInt(feature, temperature);
        Method isHigh = OverHeatFeature.class.getDeclaredMethod("isHighCpuTemperature");
        Method isLow = OverHeatFeature.class.getDeclaredMethod("isLowCpuTemperature");
        isHigh.setAccessible(true);
        isLow.setAccessible(true);
        assertEquals(high, isHigh.invoke(feature));
        assertEquals(low, isLow.invoke(feature));
    }

    /** Lets the given time pass, then runs what is due on the service's work thread and on the main thread. */
    public static void runCheck(Looper work, Duration time) {
        ShadowSystemClock.advanceBy(time);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(work).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The boost service's work thread's looper. */
    public static Looper workLooper() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BoostUpService_WorkThread")) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        throw new IllegalStateException("the boost service is not running");
    }

    private static List<String> sentActions(Application app) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }
}
