/*
 * Covers both "do not remind" screens on a PrePDevice application with a tall screen. The test
 * installs four apps, one of them a system app, and sets three to DISABLED for the remind type
 * through BatteryPerformanceManager. The list should then show only the two user apps among them.
 * Removing the checked quiet app is verified through the manager's status and a toast. Menu item 1
 * opens the Add screen, where checking plain and pressing the button adds it and finishes with
 * RESULT_OK. Rows are read by label through Screens.row and Screens.rows.
 */
package com.motorola.mya.performance.ui;

import static com.motorola.mya.performance.ui.Screens.row;
import static com.motorola.mya.performance.ui.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.service.battery.PrePDevice;
import com.motorola.mya.performance.ui.activity.AddDoNotRemindAppsActivity;
import com.motorola.mya.performance.ui.activity.DoNotRemindListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The "do not remind" list: it shows the user apps left out of the battery reminders, removes the checked ones
 * from it, and its "Add" screen adds the checked ones of the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrePDevice.class, qualifiers = "h1000dp")
public class DoNotRemindScreensTest {

    @Test
    public void appsAreRemovedFromAndAddedToTheList() {
        Application app = RuntimeEnvironment.getApplication();
        PrePDevice.install("com.example.other", 11001, false);
        PrePDevice.install("com.example.plain", 11002, false);
        PrePDevice.install("com.example.quiet", 11003, false);
        // The system app is disabled like the others on the next lines, yet it never appears in
        // the list.
        PrePDevice.install("com.example.system", 11004, true);
        // Lets the installs take effect before any status is written for these packages.
        PrePDevice.settle();
        BatteryPerformanceManager manager = BatteryPerformanceManager.getInstance();
        for (String quiet : new String[] {"com.example.other", "com.example.quiet", "com.example.system"}) {
            manager.updateAppStatus(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), quiet, AppStatusMappingValue.DISABLED.value());
        }

        Activity activity = Host.open(new Intent(app, DoNotRemindListActivity.class));
        ListView list = activity.findViewById(R.id.remind_apps_list);
        // The list loads asynchronously, so the test waits for two rows before reading them.
        PrePDevice.await(() -> list.getChildCount() == 2);
        // Rows are app labels. The system app is left out, so only other and quiet are shown.
        assertEquals("[other, quiet]", rows(list).toString());
        row(list, "quiet").findViewById(R.id.checkbox_view).performClick();
        activity.findViewById(R.id.delete_image_btn).performClick();
        assertFalse(manager.isAppStatusEnabled(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), "com.example.quiet"));
        // The toast names the removed app by its label, "quiet".
        assertEquals(app.getString(R.string.pf_remove_app_message_name, "quiet"), ShadowToast.getTextOfLatestToast());
        PrePDevice.await(() -> list.getChildCount() == 1);

        // Menu item 1 is the one that starts the Add screen.
        shadowOf(activity).clickMenuItem(1);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddDoNotRemindAppsActivity.class.getName(), add.getComponent().getClassName());
        Activity adding = Host.open(add);
        ListView others = adding.findViewById(R.id.remind_apps_list);
        PrePDevice.await(() -> others.getChildCount() > 0);
        // The candidates include quiet, which was just removed from the list, and exclude other,
        // which is still on it.
        assertTrue(rows(others).containsAll(Arrays.asList("plain", "quiet")));
        assertFalse(rows(others).contains("other"));
        row(others, "plain").findViewById(R.id.checkbox_view).performClick();
        adding.findViewById(R.id.delete_image_btn).performClick();
        assertTrue(manager.isAppStatusEnabled(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), "com.example.plain"));
        // Adding finishes the screen and returns RESULT_OK to its caller.
        assertTrue(adding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
    }
}
