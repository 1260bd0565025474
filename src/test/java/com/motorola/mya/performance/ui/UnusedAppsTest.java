/*
 * Checks the unused apps screen against apps installed on a test storage with given sizes, some
 * marked as used or as system apps. The first test reads the early reminder, the listed rows and
 * the total, then deletes all of them. The screen sends one system uninstall request at a time,
 * and as each is confirmed it removes that app's leftover files. The second test has the
 * package-removed broadcast arrive before the uninstall result and checks that the next app stays
 * queued and its folder untouched.
 */
package com.motorola.mya.performance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.mya.Host;
import com.motorola.mya.performance.R;
import com.motorola.mya.performance.StorageDevice;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.ui.activity.UnusedAppsActivity;
import com.motorola.mya.performance.ui.helper.UnusedAppsAsyncHelper.UnusedAppInfo;
import com.motorola.mya.performance.utils.StorageResUtils;
import com.motorola.mya.stubs.SystemUninstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Unused apps: listed with sizes, uninstalled one by one through the system, leftovers removed. */
@RunWith(RobolectricTestRunner.class)
public class UnusedAppsTest {

    @Test
    public void unusedAppsAreListedAndEachUninstallRemovesItsLeftoverFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = StorageDevice.sharedStorage();
        // This app is made a system app, as radio is below, and neither appears in the list.
        StorageDevice.systemApp(app.getPackageName());
        StorageDevice.installApp("com.example.maps", 60, 5_000_000);
        StorageDevice.installApp("com.example.chess", 45, 2_000_000);
        StorageDevice.installApp("com.example.mail", 60, 7_000_000);
        // Of the five apps only maps and chess are listed: mail is marked used, radio is a system
        // app, and news is not listed either.
        StorageDevice.used("com.example.mail", 2);
        StorageDevice.installApp("com.example.news", 3, 1_000_000);
        StorageDevice.installApp("com.example.radio", 90, 1_000_000);
        StorageDevice.systemApp("com.example.radio");
        File maps = StorageDevice.writers(new File(root, "Maps"), "com.example.maps");
        File tiles = StorageDevice.file(maps, "tiles.bin", 4000, 0);
        File shot = StorageDevice.file(maps, "Shots/route.jpg", 3000, 0);
        File chess = StorageDevice.writers(new File(root, "Chess"), "com.example.chess");
        StorageDevice.file(chess, "games.db", 1000, 0);

        // Opened before the storage service has bound, the screen still shows how many days count.
        assertNull(MayaStorageManagerProxy.getInstance().getMayaStorageManager());
        AppCompatActivity early = Robolectric.buildActivity(UnusedAppsActivity.class).setup().get();
        assertTrue(((TextView) early.findViewById(R.id.unused_app_remind_tv)).getText().toString()
                .contains("30"));
        // Settle runs the work the early screen queued before the main screen opens.
        Host.settle();

        AppCompatActivity screen = (AppCompatActivity) Host.open(new Intent("com.lenovo.androidplus.UNUSED_APPS"));
        ListView list = screen.findViewById(R.id.unused_app_lv);
        StorageDevice.await(() -> list.getAdapter() != null);
        // There are two rows, maps then chess, each showing the size passed to installApp; the
        // total of 7_000_000 is their sum, 5_000_000 plus 2_000_000.
        assertEquals(2, list.getAdapter().getCount());
        String[] rows = {"com.example.maps", "com.example.chess"};
        long[] sizes = {5_000_000, 2_000_000};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], ((UnusedAppInfo) row.findViewById(R.id.app_checkbox).getTag()).getPackageName());
            assertEquals(StorageResUtils.getFileSizeStr(sizes[i], app),
                    ((TextView) row.findViewById(R.id.file_size_tv)).getText().toString());
        }
        assertEquals(StorageResUtils.getFileSizeStr(7_000_000, app),
                ((TextView) screen.findViewById(R.id.unused_app_total_size)).getText().toString());

        // Select all checks both rows, so delete covers both packages.
        screen.findViewById(R.id.select_all_all_tv).performClick();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();
        for (String pkg : rows) {
            // Requests come one at a time in row order, each an uninstall for result with the
            // package in the data URI.
            Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, request.getAction());
            // EXTRA_RETURN_RESULT makes the system uninstaller report back through
            // onActivityResult.
            assertTrue(request.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
            assertEquals(pkg, request.getData().getSchemeSpecificPart());
            SystemUninstaller.confirm(screen);
        }
        // Leftovers are removed per app: tiles.bin in Maps and the Chess folder go, while
        // Shots/route.jpg inside Maps stays.
        StorageDevice.await(() -> !tiles.exists() && !chess.exists());
        assertTrue(shot.exists());
        // Both uninstalled apps leave the list.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aRemovalHeardBeforeItsResultLeavesTheNextAppQueued() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = StorageDevice.sharedStorage();
        StorageDevice.systemApp(app.getPackageName());
        StorageDevice.installApp("com.example.maps", 60, 5_000_000);
        StorageDevice.installApp("com.example.chess", 45, 2_000_000);
        File chess = StorageDevice.writers(new File(root, "Chess"), "com.example.chess");
        StorageDevice.file(chess, "games.db", 1000, 0);
        AppCompatActivity screen = (AppCompatActivity) Host.open(new Intent("com.lenovo.androidplus.UNUSED_APPS"));
        ListView list = screen.findViewById(R.id.unused_app_lv);
        StorageDevice.await(() -> list.getAdapter() != null);
        screen.findViewById(R.id.select_all_all_tv).performClick();
        screen.getSupportActionBar().getCustomView().findViewById(R.id.delete_image_btn).performClick();

        // get removes the maps request from the queue, so the peek at the end sees only what the
        // screen starts afterwards.
        ShadowActivity.IntentForResult maps = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        // Settle delivers the removal broadcast before the uninstall result below.
        Host.settle();
        shadowOf(screen).receiveResult(maps.intent, Activity.RESULT_OK, null);
        Host.settle();
        // Only maps left the list; chess is still listed and its Chess folder is untouched.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(chess.exists());
        // The chess request is the next one started, so the queue moved on after the maps result.
        assertEquals("com.example.chess",
                shadowOf(screen).peekNextStartedActivityForResult().intent.getData().getSchemeSpecificPart());
    }
}
