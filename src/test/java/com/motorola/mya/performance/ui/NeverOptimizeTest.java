/*
 * Covers the "never optimize" whitelist across the boost screen and its two list screens. Three
 * apps are started and a memory check lists all three. A long press with the box ticked adds the
 * game to BoostUpWhiteDao and drops it from the boost list. The boost menu opens
 * DoNotAutoOptimizeActivity, and that screen's menu opens AddDoNotAutoOptimizeActivity. apply
 * checks a row by label and presses the bar button, which adds the app on the picker and removes
 * it on the list. whitelist reads the table into a sorted set. Finally, recommended shows that the
 * whitelisted app is left out.
 */
package com.motorola.mya.performance.ui;

import static com.motorola.mya.performance.service.accelerate.BoostUpServiceTest.runCheck;
import static com.motorola.mya.performance.service.accelerate.BoostUpServiceTest.workLooper;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.device;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.recommended;
import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.runApp;
import static com.motorola.mya.performance.ui.BoostUpScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.dao.BoostUpWhiteDao;
import com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest;
import com.motorola.mya.performance.ui.activity.AddDoNotAutoOptimizeActivity;
import com.motorola.mya.performance.ui.activity.DoNotAutoOptimizeActivity;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** "Never optimize": the boost whitelist, filled from the boost screen and kept on its two screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PolicyEngineTest.DeviceActivityManager.class)
public class NeverOptimizeTest {

    @Test
    public void whitelistedAppsAreListedAddedRemovedAndNoLongerRecommended() {
        Application app = device(90);
        runApp("com.example.game", 400, 150, -1, false);
        runApp("com.example.news", 400, 80, -1, false);
        runApp("com.example.chat", 400, 60, -1, false);
        Activity boost = Host.open(new Intent("com.lenovo.androidplus.BOOST_UP_REAL"));
        ListView boosted = boost.findViewById(R.id.boosted_app_lv);
        runCheck(workLooper(), Duration.ofMinutes(2));
        // All three apps are listed after the check.
        await(() -> boosted.getCount() == 3);

        // A long press on the game's row, the box ticked and OK: the game is never optimized and leaves the list.
        boosted.getOnItemLongClickListener().onItemLongClick(boosted, boosted.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.add_to_do_not_remind_list_cb).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(Collections.singleton("com.example.game"), whitelist());
        // The count drops from 3 to 2 once the game is whitelisted.
        assertEquals(2, boosted.getCount());

        // The menu opens the list of apps never optimized; its menu opens the picker, which adds news.
        shadowOf(boost).clickMenuItem(R.id.do_not_optimize);
        Activity list = Host.open(shadowOf(app).getNextStartedActivity());
        assertEquals(DoNotAutoOptimizeActivity.class, list.getClass());
        ListView listed = list.findViewById(R.id.remind_apps_list);
        // The list screen shows the one whitelisted app, the game.
        await(() -> listed.getCount() == 1);
        // Menu item 1 on the list screen starts the picker.
        shadowOf(list).clickMenuItem(1);
        Activity picker = Host.open(shadowOf(app).getNextStartedActivity());
        assertEquals(AddDoNotAutoOptimizeActivity.class, picker.getClass());
        ListView candidates = picker.findViewById(R.id.remind_apps_list);
        await(() -> candidates.getCount() > 0);
        apply(picker, candidates, "com.example.news");
        assertTrue(picker.isFinishing());
        assertEquals(new TreeSet<>(Arrays.asList("com.example.game", "com.example.news")), whitelist());

        // The list removes the game; the whitelisted news is no longer recommended, the game is again.
        apply(list, listed, "com.example.game");
        assertEquals(Collections.singleton("com.example.news"), whitelist());
        // News is whitelisted and left out. The game is recommended again now that it has been
        // removed.
        assertEquals(new TreeSet<>(Arrays.asList("com.example.chat", "com.example.game")), recommended(app).keySet());
    }

    /** Checks the package's row and presses the count bar's button. */
    private static void apply(Activity screen, ListView list, String pkg) {
        // Rows are matched by installed label, not by package. Every attached row whose title
        // equals that label is clicked.
        String label = ApplicationInfoUtils.getInstance().getAppInfo(pkg).mLabel;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        // The button is pressed even when no row matched, in which case nothing is checked.
        screen.findViewById(R.id.delete_image_btn).performClick();
    }

    /**
     * query(null) returns every whitelist row. The TreeSet sorts and removes duplicates, and Set
     * equality ignores order, so the comparisons with TreeSet and singleton sets hold whatever
     * order the rows come in.
     */
    private static Set<String> whitelist() {
        Set<String> apps = new TreeSet<>();
        for (BoostUpWhite white : BoostUpWhiteDao.getInstance().query(null)) {
            apps.add(white.packageName);
        }
        return apps;
    }
}
