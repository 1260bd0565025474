/*
 * Checks the power-intensive apps screen end to end on a test device. Two apps get hourly battery
 * rows, the screen lists them checked, and the optimize button acts only on apps still checked.
 * Optimizing sets a block rule through AndroidPlusManager and writes an optimize-history row,
 * while an unchecked app gets neither. Once the last app is optimized, the screen finishes and
 * starts the done screen, which opens and shows its second text. The h1000dp qualifier gives a
 * tall screen, so every list row is laid out as a child view that row() can find.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.motorola.mya.performance.ui.Screens.row;
import static com.motorola.mya.performance.ui.Screens.rows;
import static com.motorola.mya.performance.ui.Screens.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.androidplus.AndroidPlusManager;
import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.service.battery.PrePDevice;
import com.motorola.mya.performance.ui.activity.OptimizeDoneActivity;
import com.motorola.mya.performance.ui.activity.PowerIntensiveAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The power-intensive apps screen optimizes the apps left checked (block rule and history); once none is left it
 * opens the optimization-done screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class, qualifiers = "h1000dp")
public class PowerIntensiveScreenTest {

    @Test
    public void checkedAppsAreOptimizedThenDoneScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        PrePDevice.install("com.example.idle", 10901, false);
        PrePDevice.install("com.example.sleepless", 10902, false);
        PrePDevice.settle();
        long hour = PrePDevice.thisHour();
        // The two apps' rows share the hour and the 6 but differ in the later arguments, and only
        // sleepless then shows the wakelock reason as its summary.
        PrePDevice.hourlyRows(SaveType.HOURLY, 10901, "com.example.idle", hour, 6, 0, 0, 0, 3);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10902, "com.example.sleepless", hour, 6, 150000, 0, 0, 0);
        AbnormalAppOptimizeHistoryDao history = AbnormalAppOptimizeHistoryDao.getInstance();

        Activity activity = Host.open(new Intent(app, PowerIntensiveAppsActivity.class));
        ListView list = activity.findViewById(R.id.listView);
        // This waits on child views, not apps: three children for the two apps, falling to two
        // once idle is optimized and leaves the list.
        PrePDevice.await(() -> list.getChildCount() == 3);
        assertEquals(app.getString(R.string.pf_abnormal_reason_wakelock),
                ((TextView) row(list, "sleepless").findViewById(R.id.summary)).getText().toString());
        // Apps start checked, so this click unchecks sleepless and the optimize below covers idle
        // only.
        row(list, "sleepless").findViewById(R.id.checkbox_view).performClick();
        activity.findViewById(R.id.btn_optimize).performClick();
        PrePDevice.await(() -> list.getChildCount() == 2);
        assertEquals(4, AndroidPlusManager.getBlockRule("com.example.idle", -1));
        assertNotNull(history.getByPackageName("com.example.idle"));
        // The unchecked app keeps rule 0 and has no history row.
        assertEquals(0, AndroidPlusManager.getBlockRule("com.example.sleepless", -1));
        assertNull(history.getByPackageName("com.example.sleepless"));

        // Checking sleepless again makes it the only app left, so this optimize empties the list
        // and finishes the screen.
        row(list, "sleepless").findViewById(R.id.checkbox_view).performClick();
        activity.findViewById(R.id.btn_optimize).performClick();
        PrePDevice.await(activity::isFinishing);
        assertEquals(2, AndroidPlusManager.getBlockRule("com.example.sleepless", -1));
        // The done screen is started from the application, so its intent is read from the
        // application's shadow.
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(OptimizeDoneActivity.class.getName(), done.getComponent().getClassName());
        Activity doneScreen = Host.open(done);
        assertFalse(doneScreen.isFinishing());
        assertEquals(View.VISIBLE, doneScreen.findViewById(R.id.optimize_done_second_tv).getVisibility());
    }
}
