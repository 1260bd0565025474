/*
 * Opens the app's launcher activity and presses its debug buttons in turn, checking each one's
 * visible effect. The effects are the database copy, the posted notification, the log switch with
 * its stored flag and label, the threshold text, the shortcut broadcast, the two visibility
 * toggles and the card update. Every step shares one activity, application and shadow state, so
 * the order matters: the notification count assumes nothing was posted earlier. The click helper
 * settles the looper after each press so assertions see finished work.
 */
package com.motorola.mya.performance.ui.activity.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;
import com.motorola.mya.performance.discovery.DiscoveryPreference;
import com.motorola.mya.performance.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The hub's buttons other than those that open screens and the cloud update. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void hubButtonsDoWhatTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts whatever activity the launcher intent resolves to, as a user tapping the app icon
        // would.
        Activity hub = Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // This text view is the output area for both the copy result and the threshold readout.
        TextView status = hub.findViewById(R.id.tv_battery_status);

        // Copy the database to the external storage root. A phone creates the app's providers (this one
        // opens battery.db) when the process starts; Robolectric, at their first use.
        ShadowContentResolver.getProvider(PerformanceProviderConstants.CONTENT_URI);
        click(hub, R.id.btn_copy);
        assertEquals("success!!!", status.getText().toString());
        // Compares the two files byte for byte, so a partial or stale copy fails.
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("battery.db").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "battery.db").toPath()));

        // The battery notification.
        click(hub, R.id.btn_abnormal_app_headup);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification, so no earlier step may post one.
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.pf_battery_notification_title),
                posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The log switch flips the debug log, stores it and says so; the label names the next click.
        boolean debug = LogUtil.DEBUG;
        // Two rounds flip the flag from its current value and back. Whatever the starting state,
        // the test passes and leaves DEBUG as it found it. Starting from false, the first click
        // expects true with the disable label, and the second expects false with the enable label.
        for (int i = 0; i < 2; i++) {
            debug = !debug;
            click(hub, R.id.btn_log_debug);
            assertEquals(debug, LogUtil.DEBUG);
            assertEquals(debug, new TestPreference(app).getLogDebug());
            assertEquals(app.getString(debug ? R.string.pf_log_debug_disable : R.string.pf_log_debug_enable),
                    ((Button) hub.findViewById(R.id.btn_log_debug)).getText().toString());
            assertEquals(app.getString(R.string.pf_log_debug_info), ShadowToast.getTextOfLatestToast());
        }

        // The threshold readout (the shipped defaults).
        click(hub, R.id.btn_show_threshold);
        // The full text is passed as the failure message; only the prefix is fixed, so later lines
        // can vary.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith(
                "App background alert: 30.0 mAh\nApp background total: 10.0 mAh\nApp idle time: 14400.0 s\n"));

        // The launcher shortcut to the hub.
        click(hub, R.id.btn_show_hide_icon);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast is taken because earlier steps may have sent others.
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals(DemoActivity.ACTION_ADD_SHORTCUT, shortcut.getAction());
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(DemoActivity.class.getName(), target.getComponent().getClassName());

        // The discovery and photos visibility toggles, each twice.
        DiscoveryPreference pref = DiscoveryPreference.getInstance();
        int[] buttons = {R.id.btn_discovery, R.id.btn_photos};
        String[] keys = {"myacontainer", "myacontainer/duplicatephotos"};
        int[][] labels = {{R.string.discovery_visible, R.string.discovery_invisible},
                {R.string.photos_visible, R.string.photos_invisible}};
        for (int b = 0; b < buttons.length; b++) {
            // Each button is pressed twice, expecting stored values 1 then 2. A value of 2 picks
            // the first label of the pair, and 1 picks the second. For example, after the first
            // discovery click the stored value is 1 and the button reads the invisible string.
            for (int visible : new int[] {1, 2}) {
                click(hub, buttons[b]);
                assertEquals(visible, pref.getVisible(keys[b]));
                assertEquals(app.getString(labels[b][visible == 2 ? 0 : 1]),
                        ((Button) hub.findViewById(buttons[b])).getText().toString());
            }
        }

        // The Maya card button writes the storage card to the assist app's provider (the card's
        // content is the cards' part).
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The count before the click marks where this click's update lands, so it can be read by
        // index afterwards.
        int updates = resolver.getUpdateStatements().size();
        click(hub, R.id.btn_maya_card);
        assertEquals("content://com.motorola.assist.provider.SuggestionProvider/storage",
                resolver.getUpdateStatements().get(updates).getUri().toString());
    }

    /**
     * Settling after each click runs the handlers' posted work before the caller asserts.
     */
    private static void click(Activity hub, int id) {
        hub.findViewById(id).performClick();
        Host.settle();
    }
}
