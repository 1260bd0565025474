/*
 * Exercises the apps-draining-battery screen on a PrePDevice application. Idle and sleepless get
 * hourly battery rows for the current hour. Optimized and blocked get history times two and three
 * hours earlier plus block rules. The screen should list the two drainers before the two optimized
 * apps. A tap writes or clears a block rule and a history row, a long press marks the app for the
 * remind type, and the hint opens the Q&A page. TempBlackListActivity then shows each remaining
 * history entry with its rule names and formatted time.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.motorola.mya.performance.ui.Screens.row;
import static com.motorola.mya.performance.ui.Screens.rows;
import static com.motorola.mya.performance.ui.Screens.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.androidplus.AndroidPlusManager;
import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.BatteryInfo.SaveType;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.service.battery.PrePDevice;
import com.motorola.mya.performance.ui.activity.AppsDrainingBatteryActivity;
import com.motorola.mya.performance.ui.activity.AppsDrainingQaActivity;
import com.motorola.mya.performance.ui.activity.test.TempBlackListActivity;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps-draining-battery screen: it lists the drainers and the optimized apps; a tap optimizes a drainer (block
 * rule and history) or restores an optimized app; a long press adds an app to "do not remind"; its hint opens the
 * Q&A page. The test screen of block rules then lists the optimized apps, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class, qualifiers = "h1000dp")
public class DrainingAppsScreenTest {

    @Test
    public void drainersAreOptimizedRestoredAndLeftOut() {
        Application app = RuntimeEnvironment.getApplication();
        PrePDevice.install("com.example.idle", 10801, false);
        PrePDevice.install("com.example.sleepless", 10802, false);
        PrePDevice.install("com.example.optimized", 10803, false);
        PrePDevice.install("com.example.blocked", 10804, false);
        PrePDevice.settle();
        long hour = PrePDevice.thisHour();
        // The two drainers get different hourly values, yet both rows show the same drain summary.
        PrePDevice.hourlyRows(SaveType.HOURLY, 10801, "com.example.idle", hour, 6, 0, 0, 0, 3);
        PrePDevice.hourlyRows(SaveType.HOURLY, 10802, "com.example.sleepless", hour, 6, 150000, 0, 0, 0);
        AbnormalAppOptimizeHistoryDao history = AbnormalAppOptimizeHistoryDao.getInstance();
        history.updateAndInsertTime("com.example.optimized", hour - 2 * HourlyUtils.HOUR);
        // Rule 4 is shown later as "Block GPS".
        AndroidPlusManager.setBlockRule("com.example.optimized", -1, 4);
        history.updateAndInsertTime("com.example.blocked", hour - 3 * HourlyUtils.HOUR);
        // 8 | 16 is 24, which the test screen shows as "Block WIFI | Block Cell data".
        AndroidPlusManager.setBlockRule("com.example.blocked", -1, 8 | 16);

        Activity activity = Host.open(new Intent(app, AppsDrainingBatteryActivity.class));
        RecyclerView list = activity.findViewById(R.id.battery_lv);
        // The wait counts attached RecyclerView children. The row list built on the next lines has
        // four entries.
        PrePDevice.await(() -> list.getChildCount() == 5);
        String drain = app.getString(R.string.pf_summary_text);
        String optimized = app.getString(R.string.pf_app_battery_optimized_summary);
        assertEquals("[idle: " + drain + ", sleepless: " + drain + ", optimized: " + optimized + ", blocked: "
                + optimized + "]", rows(list).toString());

        // Optimize the first drainer, restore the first optimized app.
        row(list, "idle").performClick();
        // The history row is written asynchronously, so the test waits for it before checking the
        // rule.
        PrePDevice.await(() -> history.getByPackageName("com.example.idle") != null);
        // Optimizing idle gives it rule 4, the same value that optimized had.
        assertEquals(4, AndroidPlusManager.getBlockRule("com.example.idle", -1));
        row(list, "optimized").performClick();
        assertEquals(0, AndroidPlusManager.getBlockRule("com.example.optimized", -1));
        // Restoring both clears the rule to 0 and deletes the history row.
        assertNull(history.getByPackageName("com.example.optimized"));
        // Leave the other drainer out of the reminders.
        row(list, "sleepless").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press dialog is the add-to-"do not remind" entry.
        assertEquals(app.getString(R.string.pf_add_to_do_not_remind), shadowOf(dialog).getItems()[0]);
        shadowOf(dialog).clickOnItem(0);
        // Waits until sleepless has the remind-type status enabled, since the dialog click updates
        // it asynchronously.
        PrePDevice.await(() -> BatteryPerformanceManager.getInstance().isAppStatusEnabled(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), "com.example.sleepless"));

        activity.findViewById(R.id.drainingAppLimitedHintLayout).performClick();
        Intent qa = shadowOf(app).getNextStartedActivity();
        assertEquals(AppsDrainingQaActivity.class.getName(), qa.getComponent().getClassName());
        assertTrue(texts(Host.open(qa).getWindow().getDecorView()).contains(
                app.getString(R.string.pf_apps_draining_qa_text)));

        // The list has two entries: idle, whose history was just written, and blocked. Optimized
        // dropped out when it was restored.
        ListView blocked = Host.open(new Intent(app, TempBlackListActivity.class)).findViewById(android.R.id.list);
        PrePDevice.await(() -> blocked.getChildCount() == 2);
        // Idle comes first because its time is now, which is newer than blocked's time three hours
        // back. Its time is read from the history table because the click set it.
        assertEquals("[idle:  | Block GPS\r\n" + TimeUtil.getFormattedTime(history.getByPackageName(
                "com.example.idle").time) + ", blocked:  | Block WIFI | Block Cell data\r\n"
                + TimeUtil.getFormattedTime(hour - 3 * HourlyUtils.HOUR) + "]", rows(blocked).toString());
    }
}
