/*
 * Checks that each intent action used by cards and notifications opens the expected screen and
 * that the screen does not finish at once. The first test opens each action directly. The second
 * covers two actions whose activity hands off by starting another, so the screen checked there is
 * the next activity the application started.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.motorola.mya.Host;
import com.motorola.mya.StartTest;
import com.motorola.mya.performance.ui.activity.ApkFilesActivity;
import com.motorola.mya.performance.ui.activity.AppsDrainingBatteryActivity;
import com.motorola.mya.performance.ui.activity.BoostUpActivity;
import com.motorola.mya.performance.ui.activity.DuplicatedPhotosActivity;
import com.motorola.mya.performance.ui.activity.LargeFilesActivity;
import com.motorola.mya.performance.ui.activity.UninstallResiduesActivity;
import com.motorola.mya.performance.ui.activity.UnusedAppsActivity;
import com.motorola.mya.performance.ui.activity.UnusedFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The actions that cards and notifications send each open their screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {

    @Test
    public void cardAndNotificationActionsOpenTheirScreens() {
        StartTest.bindMayaManager();
        // actions and screens are parallel arrays read by the same index, so an entry added to one
        // needs its match in the other.
        String[] actions = {"com.lenovo.androidplus.UNUSED_APPS", "com.lenovo.androidplus.LARGE_FILES",
                "com.lenovo.androidplus.APK_FILES", "com.lenovo.androidplus.APP_RESIDUES",
                "com.lenovo.androidplus.DRAINING_BATTERY_CARD", "com.lenovo.androidplus.DRAINING_BATTERY_HEADUP",
                "com.lenovo.androidplus.BOOST_UP_REAL"};
        // Both draining battery actions, card and heads-up, lead to the same screen.
        Class<?>[] screens = {UnusedAppsActivity.class, LargeFilesActivity.class, ApkFilesActivity.class,
                UninstallResiduesActivity.class, AppsDrainingBatteryActivity.class,
                AppsDrainingBatteryActivity.class, BoostUpActivity.class};
        for (int i = 0; i < actions.length; i++) {
            Activity screen = Host.open(new Intent(actions[i]));
            // Each assertion message is the action, naming which entry failed.
            assertEquals(actions[i], screens[i], screen.getClass());
            assertFalse(actions[i], screen.isFinishing());
        }
    }

    @Test
    public void permissionGatedActionsForwardToTheirScreens() {
        StartTest.bindMayaManager();
        Application app = RuntimeEnvironment.getApplication();
        String[] actions = {"com.lenovo.androidplus.SIMILAR_PHOTOS", "com.lenovo.androidplus.UNUSED_FILES"};
        Class<?>[] screens = {DuplicatedPhotosActivity.class, UnusedFilesActivity.class};
        for (int i = 0; i < actions.length; i++) {
            // The activity this action resolves to is not the one checked; the screen it starts is
            // taken from the application's queue and opened.
            Host.open(new Intent(actions[i]));
            Activity screen = Host.open(shadowOf(app).getNextStartedActivity());
            assertEquals(actions[i], screens[i], screen.getClass());
            assertFalse(actions[i], screen.isFinishing());
        }
    }
}
