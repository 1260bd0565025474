// Shows the user, as a notification, that dangerous permissions the app needs are not granted.
package com.motorola.mya.common.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.ArraySet;
import android.util.Log;

import com.motorola.mya.common.R;
import com.motorola.mya.common.ui.RequestPermissionsActivity;

import java.util.Set;

/**
 * updatePermission runs at app start, after each permission result and hourly. While any of
 * NEED_MOTO_REQUEST_DANGEROUS_PERMISSIONS is denied a notification is shown; tapping it opens
 * RequestPermissionsActivity for that list (or Settings after "never ask again"). Once all are
 * granted the notification is removed. It is posted again only when the set of denied permissions
 * changes, so the hourly refresh does not bring back a notification the user dismissed.
 */
public class MayaPermissionDisplay {
    private static final String TAG = "MayaPermissionDisplay";

    /**
     * Calendar and accounts for the meeting assistant, storage for the clean-up screens, location
     * for the context engine.
     */
    public static final String[] NEED_MOTO_REQUEST_DANGEROUS_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String ACTION_REQUEST_PERMISSIONS =
            "com.motorola.mya.performance.REQUEST_PERMISSIONS";
    private static final String PERMISSION_CHANNEL = "common_permission_channel";
    /**
     * Distinct from the performance notifications (88-90) and their request codes (71-77).
     */
    private static final int NOTIFY_PERMISSION = 91;
    private static final int INTENT_PERMISSION = 78;

    private static MayaPermissionDisplay sInstance;

    /**
     * Denied permissions at the last update; empty before the first one.
     */
    private Set<String> mDeniedPermissions = new ArraySet<>();

    public static synchronized MayaPermissionDisplay getInstance() {
        if (sInstance == null) {
            sInstance = new MayaPermissionDisplay();
        }
        return sInstance;
    }

    public synchronized void updatePermission(Context context) {
        Context appContext = context.getApplicationContext();
        Set<String> denied = new ArraySet<>();
        for (String permission : NEED_MOTO_REQUEST_DANGEROUS_PERMISSIONS) {
            if (appContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        Log.d(TAG, "updatePermission denied: " + denied);

        NotificationManager manager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (denied.isEmpty()) {
            manager.cancel(NOTIFY_PERMISSION);
        } else if (!denied.equals(mDeniedPermissions)) {
            manager.notify(NOTIFY_PERMISSION, buildNotification(appContext, manager));
        }
        mDeniedPermissions = denied;
    }

    private Notification buildNotification(Context context, NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel(PERMISSION_CHANNEL,
                context.getString(R.string.cm_permission_notification_channel),
                NotificationManager.IMPORTANCE_LOW);
        manager.createNotificationChannel(channel);

        // No permission list extra, so the activity asks for NEED_MOTO_REQUEST_DANGEROUS_PERMISSIONS.
        Intent intent = new Intent(context, RequestPermissionsActivity.class)
                .setAction(ACTION_REQUEST_PERMISSIONS)
                .putExtra(RequestPermissionsActivity.EXTRA_GOTO_SETTINGS_DENIED_NEVER_ASK_AGAIN, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, INTENT_PERMISSION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new Notification.Builder(context, PERMISSION_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.cm_permission_notification_title))
                .setContentText(context.getString(R.string.cm_permission_notification_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }
}
