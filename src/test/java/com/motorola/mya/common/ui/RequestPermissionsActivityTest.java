package com.motorola.mya.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.motorola.mya.Host;
import com.motorola.mya.common.utils.MayaPermissionDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The permission prompt: it asks, shows the rationale or leads to the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final int NOTIFY_PERMISSION = 91;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theMissingPermissionsNoticeAsksThenLeadsToSettings() {
        shadowOf(mApp).denyPermissions(STORAGE);
        shadowOf(mApp).denyPermissions(LOCATION);
        MayaPermissionDisplay.getInstance().updatePermission(mApp);
        Notification notice = shadowOf(mNotifications).getNotification(NOTIFY_PERMISSION);
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();

        // First time: the system prompt for the default list; the user allows storage only.
        Activity prompt = Host.open(tap);
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertArrayEquals(MayaPermissionDisplay.NEED_MOTO_REQUEST_DANGEROUS_PERMISSIONS, request.requestedPermissions);
        mNotifications.cancel(NOTIFY_PERMISSION); // dismissed; it comes back as what is missing changed
        shadowOf(mApp).grantPermissions(STORAGE);
        answer(prompt, request);
        assertTrue(prompt.isFinishing());
        assertNotNull(shadowOf(mNotifications).getNotification(NOTIFY_PERMISSION));

        // Then (never ask again): the dialog that leads to the app's details in Settings.
        prompt = Host.open(tap);
        assertNull(shadowOf(prompt).getLastRequestedPermission());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
        assertTrue(prompt.isFinishing());

        // Allowed there: the next prompt just updates the notice, which goes.
        shadowOf(mApp).grantPermissions(LOCATION);
        prompt = Host.open(tap);
        assertTrue(prompt.isFinishing());
        assertNull(shadowOf(mNotifications).getNotification(NOTIFY_PERMISSION));
    }

    @Test
    public void eachActionAsksForItsPermissionsOrForwards() {
        PackageManager pm = mApp.getPackageManager();
        shadowOf(mApp).denyPermissions(STORAGE);
        shadowOf(mApp).denyPermissions(LOCATION);

        // Never asked: the storage-gated screen opens (it asks), each permission action asks at once.
        Host.open(new Intent("com.lenovo.androidplus.UNUSED_FILES"));
        assertEquals("com.lenovo.androidplus.UNUSED_FILES_REAL",
                shadowOf(mApp).getNextStartedActivity().getAction());
        Activity asking = Host.open(new Intent("com.motorola.mya.performance.REQUEST_STORAGE_PERMISSIONS"));
        assertArrayEquals(STORAGE, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        asking = Host.open(new Intent("com.motorola.mya.context.REQUEST_LOCATION_PERMISSIONS"));
        assertArrayEquals(LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        shadowOf(mApp).clearNextStartedActivities();

        // Denied for good: the storage-gated screens and both permission actions offer Settings;
        // "no thanks" just closes.
        String[] actions = {"com.lenovo.androidplus.UNUSED_FILES", "com.lenovo.androidplus.SIMILAR_PHOTOS",
                "com.motorola.mya.performance.REQUEST_STORAGE_PERMISSIONS",
                "com.motorola.mya.context.REQUEST_LOCATION_PERMISSIONS"};
        for (String action : actions) {
            Activity prompt = Host.open(new Intent(action));
            assertNull(action, shadowOf(prompt).getLastRequestedPermission());
            click(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(action, prompt.isFinishing());
            assertNull(action, shadowOf(mApp).getNextStartedActivity());
        }

        // Denied, but the user may still be asked: the gated screens open (they ask), the permission
        // actions show the rationale, whose "yes" asks for their own permissions.
        for (String permission : STORAGE) {
            shadowOf(pm).setShouldShowRequestPermissionRationale(permission, true);
        }
        shadowOf(pm).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        String[] screens = {"com.lenovo.androidplus.UNUSED_FILES_REAL", "com.lenovo.androidplus.SIMILAR_PHOTOS_REAL"};
        for (int i = 0; i < screens.length; i++) {
            Host.open(new Intent(actions[i]));
            Intent screen = shadowOf(mApp).getNextStartedActivity();
            assertEquals(screens[i], screen.getAction());
            assertEquals(mApp.getPackageName(), screen.getPackage());
        }
        String[][] asked = {STORAGE, LOCATION};
        for (int i = 0; i < asked.length; i++) {
            Activity prompt = Host.open(new Intent(actions[2 + i]));
            click(AlertDialog.BUTTON_POSITIVE);
            ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
            assertArrayEquals(asked[i], request.requestedPermissions);
            answer(prompt, request);
            assertTrue(prompt.isFinishing());
        }

        // A list of the caller's own: asked as given, at once while never asked, then after the rationale.
        String[] calendar = {Manifest.permission.READ_CALENDAR};
        shadowOf(mApp).denyPermissions(calendar);
        Intent own = new Intent("com.motorola.mya.performance.REQUEST_PERMISSIONS")
                .putExtra(RequestPermissionsActivity.EXTRA_REQUEST_PERMISSIONS_NAMES, calendar);
        Activity prompt = Host.open(own);
        assertArrayEquals(calendar, shadowOf(prompt).getLastRequestedPermission().requestedPermissions);
        shadowOf(pm).setShouldShowRequestPermissionRationale(calendar[0], true);
        prompt = Host.open(own);
        click(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(calendar, shadowOf(prompt).getLastRequestedPermission().requestedPermissions);
    }

    /** The system's answer: each permission as the host now holds it. */
    private void answer(Activity prompt, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = mApp.checkSelfPermission(request.requestedPermissions[i]);
        }
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        Host.settle();
    }
}
