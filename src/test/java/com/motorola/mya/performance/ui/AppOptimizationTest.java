/*
 * Checks that the boost screen's remind bar opens AppOptimizationActivity, and that this screen
 * lists only the apps that have both a block rule and an optimize-history time, newest time first.
 * Three apps are started and all three get block rules, but chat gets no history. The test clicks
 * the bar, opens the activity that the click started, and checks the rows with assertRow.
 */
package com.motorola.mya.performance.ui;

import static com.motorola.mya.performance.service.accelerate.policy.PolicyEngineTest.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.ui.activity.AppOptimizationActivity;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The boost screen's remind bar opens the list of the apps optimized with block rules. */
@RunWith(RobolectricTestRunner.class)
public class AppOptimizationTest {

    @Test
    public void theRemindBarOpensTheOptimizedAppsNewestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        runApp("com.example.game", 400, 150, -1, false);
        runApp("com.example.news", 400, 80, -1, false);
        runApp("com.example.chat", 400, 60, -1, false);
        // Optimized as the battery screens do it: block rules plus a history time. Chat has rules and no history.
        AndroidPlusManagerProxy.addBlockRule("com.example.game", -1, AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START);
        // History times are 1,000,000 for game and 2,000,000 for news. The higher value is newer,
        // so news is expected in row 0.
        AbnormalAppOptimizeHistoryDao.getInstance().updateAndInsertTime("com.example.game", 1_000_000L);
        AndroidPlusManagerProxy.addBlockRule("com.example.news", -1, AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK);
        AbnormalAppOptimizeHistoryDao.getInstance().updateAndInsertTime("com.example.news", 2_000_000L);
        AndroidPlusManagerProxy.addBlockRule("com.example.chat", -1, AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION);

        Activity boost = Host.open(new Intent("com.lenovo.androidplus.BOOST_UP_REAL"));
        boost.findViewById(R.id.remind_layout).performClick();
        // getNextStartedActivity returns the intent that the remind bar click just started.
        // Host.open then runs that intent as a live activity.
        Activity screen = Host.open(shadowOf(app).getNextStartedActivity());
        assertEquals(AppOptimizationActivity.class, screen.getClass());
        ListView list = screen.findViewById(android.R.id.list);
        // Chat has a block rule but no history row, so only two rows are shown.
        assertEquals(2, list.getChildCount());
        assertRow(list, 0, "com.example.news", " | Block Wakelock");
        assertRow(list, 1, "com.example.game", " | Block AutoStart");
    }

    /**
     * Matches the row title against the installed label, and the summary against the rule text
     * followed by "\r\n". Whatever follows the line break is left unchecked.
     */
    private static void assertRow(ListView list, int row, String pkg, String rules) {
        assertEquals(ApplicationInfoUtils.getInstance().getAppInfo(pkg).mLabel,
                ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) list.getChildAt(row).findViewById(R.id.summary)).getText().toString()
                .startsWith(rules + "\r\n"));
    }
}
