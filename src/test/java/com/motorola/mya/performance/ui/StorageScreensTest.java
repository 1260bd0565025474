/*
 * Checks the storage overview and the storage permission gate. The first test fakes the data
 * partition's size with ShadowStatFs, checks the total and used sizes shown, and checks that each
 * of the three rows starts its own screen. The second denies both storage permissions and follows
 * the screen through its request and a refusal. It then follows the dialog that leads to app
 * settings and the return with permissions granted, after which the content fragment appears.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.StartTest;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.StorageDevice;
import com.motorola.mya.performance.ui.activity.DuplicatedPhotosActivity;
import com.motorola.mya.performance.ui.activity.StorageActivity;
import com.motorola.mya.performance.ui.activity.UnusedAppsActivity;
import com.motorola.mya.performance.ui.activity.UnusedFilesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** The storage overview, and the storage permission gate of the storage screens. */
@RunWith(RobolectricTestRunner.class)
public class StorageScreensTest {

    @Test
    public void overviewShowsUsedOfTotalAndOpensItsThreeScreens() {
        Application app = RuntimeEnvironment.getApplication();
        // registerStats takes the block count, free blocks and available blocks: 1000 blocks in
        // all with 250 available, so the screen shows 1000 blocks in total and 750 used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        long block = ShadowStatFs.BLOCK_SIZE;
        StartTest.bindMayaManager();

        Activity overview = Host.open(new Intent(app, StorageActivity.class));
        ListView rows = overview.findViewById(R.id.storage_lv);
        StorageDevice.await(() -> rows.getAdapter() != null);
        // Runs main-thread work scheduled within the next second, so the texts below are read
        // after any delayed update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Formatter.formatFileSize(app, 1000 * block), text(overview, R.id.total_storage_tv));
        assertEquals(Formatter.formatFileSize(app, 750 * block), text(overview, R.id.used_storage_tv));
        Class<?>[] screens = {DuplicatedPhotosActivity.class, UnusedAppsActivity.class, UnusedFilesActivity.class};
        assertEquals(3, rows.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // getNextStartedActivity consumes each intent, so every pass checks only the screen
            // started by that row's click.
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            assertEquals(screens[i].getName(),
                    shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutStoragePermissionTheScreenAsksAndAfterARefusalLeadsToSettings() {
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        StartTest.bindMayaManager();

        Activity screen = Host.open(new Intent(app, DuplicatedPhotosActivity.class));
        // Robolectric records the request and also starts an activity for result with the
        // request-permissions action, which is checked next.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        // Without the permissions, no content fragment is added.
        assertNull(screen.getFragmentManager().findFragmentById(R.id.fragment_content));

        // Refused for good: the rationale leads to this app's settings, where the user grants them.
        screen.onRequestPermissionsResult(request.requestCode, storage,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Settle lets the work from the dialog click run before the settings intent is read.
        Host.settle();
        // peek leaves the intent queued so it can be handed back through receiveResult below.
        Intent settings = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        shadowOf(app).grantPermissions(storage);
        // The result code is canceled, yet with permissions now granted the screen adds its
        // fragment, so the grant, not the result code, decides.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Host.settle();
        assertNotNull(screen.getFragmentManager().findFragmentById(R.id.fragment_content));
    }

    /**
     * Reads the shown text of a TextView by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
