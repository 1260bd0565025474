/*
 * Drives the boost screen from an empty state through a memory check to its two boost answers and
 * the persisted auto-boost switch. Apps are started through PolicyEngineTest helpers, and
 * BoostUpServiceTest runs the check on its worker looper. Results reach the list through the main
 * looper, so every read goes through await or rows, which idle that looper first. The helper boost
 * clicks Boost, confirms, then clicks the chosen answer. Force stops are read from the shadow
 * ActivityManager. await is public and is reused by NeverOptimizeTest.
 */
package com.motorola.mya.performance.ui;

import static com.motorola.mya.performance.service.accelerate.BoostUpServiceTest.runCheck;
import static com.motorola.mya.performance.service.accelerate.BoostUpServiceTest.workLooper;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.activityManager;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.device;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.service.accelerate.AccelerateAppInfo;
import com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The boost screen: the apps the memory check lists, boosted with "Later" or with "Enable", and the auto switch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PolicyEngineTest.DeviceActivityManager.class)
public class BoostUpScreenTest {

    @Test
    public void laterStopsTheCheckedAppsAndEnableTurnsOnAutoBoostAndStopsTheRest() {
        Application app = device(90);
        runApp("com.example.game", 400, 150, -1, false);
        runApp("com.example.news", 400, 80, -1, false);
        // Maps is started with different arguments from the other two apps. It is never listed and
        // never force-stopped, even when "Enable" stops every listed app.
        runApp("com.example.maps", 100, 90, 0, false);
        Activity screen = Host.open(new Intent("com.lenovo.androidplus.BOOST_UP_REAL"));
        ListView list = screen.findViewById(R.id.boosted_app_lv);
        TextView emptyTitle = screen.findViewById(R.id.empty_ui_title_tv);
        // The empty title is checked before the check runs, so the screen starts with no apps.
        assertEquals(app.getString(R.string.pf_currently_no_apps), emptyTitle.getText().toString());

        // The screen bound the boost service; its memory check lists the background apps, largest first, all checked.
        runCheck(workLooper(), Duration.ofMinutes(2));
        // getCount reads the adapter, which fills only after the worker's result is posted to the
        // main looper.
        await(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("com.example.game", "com.example.news"), rows(list));
        assertTrue(checkBox(list, 0).isChecked() && checkBox(list, 1).isChecked());

        // Unchecked news stays; "Later" stops the checked game only.
        list.performItemClick(list.getChildAt(1), 1, 0);
        boost(screen, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(activityManager()).isPackageForceStopped("com.example.game"));
        assertFalse(shadowOf(activityManager()).isPackageForceStopped("com.example.news"));
        await(() -> rows(list).equals(Arrays.asList("com.example.news")));

        // "Enable" turns auto boost on and stops every listed app; the empty state says so.
        boost(screen, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activityManager()).isPackageForceStopped("com.example.news"));
        assertFalse(shadowOf(activityManager()).isPackageForceStopped("com.example.maps"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_ui).getVisibility());
        assertEquals(app.getString(R.string.pf_auto_boost_enable), emptyTitle.getText().toString());

        // The switch persists: the screen opened again shows auto boost on, and turning it off is kept.
        Activity again = Host.open(new Intent("com.lenovo.androidplus.BOOST_UP_REAL"));
        Switch autoSwitch = again.findViewById(R.id.auto_boost_switch);
        await(() -> autoSwitch.isChecked());
        assertEquals(app.getString(R.string.pf_auto_boost_on),
                ((TextView) again.findViewById(R.id.on_off_tv)).getText().toString());
        autoSwitch.performClick();
        // The default is true, so only an explicitly stored false passes. A missing "auto_run" key
        // would fail the assertion.
        assertFalse(app.getSharedPreferences("accelerate", 0).getBoolean("auto_run", true));
        assertEquals(app.getString(R.string.pf_currently_no_apps),
                ((TextView) again.findViewById(R.id.empty_ui_title_tv)).getText().toString());
    }

    /** Presses Boost, confirms, and answers the auto-boost question with the given button. */
    private static void boost(Activity screen, int answer) {
        // The click opens the confirm dialog, which the loop below answers first.
        screen.findViewById(R.id.boost_up_btn).performClick();
        // The first pass clicks Positive on the confirm dialog. The second pass clicks the given
        // answer on the dialog that follows, which is then the latest one. Idling after each click
        // lets the next dialog and the list update appear before they are read.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, answer}) {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Idles first so that pending adapter updates are applied. It reads only attached child views,
     * so rows scrolled off screen are not counted. Each package comes from the AccelerateAppInfo
     * tagged under the key R.id.boosted_app_lv.
     */
    private static List<String> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((AccelerateAppInfo) list.getChildAt(i).getTag(R.id.boosted_app_lv)).getmPkgName());
        }
        return rows;
    }

    private static CheckBox checkBox(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.app_checkbox);
    }

    /** Lets the main thread run until the screen shows what the worker threads loaded. */
    public static void await(BooleanSupplier condition) {
        // The condition is polled every 20 ms for up to 30 seconds, and the main looper is idled
        // on each pass. Results that worker threads post therefore land before the condition is
        // tested again.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not update");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }
}
