/*
 * Posts and cancels three kinds of notification (storage, battery and a boost prompt), each under
 * a fixed notification ID, so posting again replaces the earlier one of that kind and cancel
 * removes it. The constructor registers four channels, a quiet default one and a high-importance
 * heads-up one for both battery and storage, and it runs before any notify call can happen. Each
 * notify method skips posting while the keyguard is locked. Otherwise a private builder assembles
 * a two-button notification whose buttons send broadcasts or start activities through
 * PendingIntents with distinct request codes.
 */
package com.motorola.mya.performance.ui.remind;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.utils.LogUtil;

public class NotificationHelper {

    private LogUtil.Logger mLogger;
    private Context mContext;
    private NotificationManager mManager;

    /**
     * The system identifies channels by these strings, so renaming one registers a new channel
     * rather than changing the old one. Each builder picks the plain or the heads-up ID on every
     * call.
     */
    private static final String BATTERY_CHANNEL = "performance_battery_channel";
    private static final String BATTERY_CHANNEL_HEADSUP = "performance_battery_channel_headsup";
    private static final String STORAGE_CHANNEL = "performance_storage_channel";
    private static final String STORAGE_CHANNEL_HEADSUP = "performance_storage_channel_headsup";
    /**
     * One notification slot per kind, shared by the notify and cancel methods of that kind.
     */
    private final int NOTIFY_BATTERY = 88;
    private final int NOTIFY_STORAGE = 89;
    /**
     * Request codes differ per button, so the two buttons of one notification get separate
     * PendingIntents. With FLAG_UPDATE_CURRENT, a repost whose intent matches an existing one
     * reuses that PendingIntent and only refreshes its extras.
     */
    private static final int INTENT_BATTERY_LATER = 71;
    private static final int INTENT_BATTERY_CHECK = 72;
    private static final int INTENT_STORAGE_LATER = 74;
    private static final int INTENT_STORAGE_SAVE = 75;

    //launch boost ++
    private final int NOTIFY_BOOST = 90;
    /**
     * Boost request codes follow the same scheme and don't overlap the storage or battery codes.
     */
    private static final int INTENT_BOOST_LEFT = 76;
    private static final int INTENT_BOOST_RIGHT = 77;

    //launch boost --
    public static class NotificationEntry {
        /**
         * Text and intent action for a storage or battery notification. A null or empty action
         * means nothing is posted; otherwise the action becomes the intent for both the primary
         * button and a tap on the body.
         */
        public String title;
        public String message;
        public String action;
    }

    /**
     * Registers all four channels on every construction. Creating a channel whose ID already
     * exists does not reset settings the user has changed for it.
     */
    public NotificationHelper(Context context) {
        mLogger = LogUtil.getLogger("NotificationHelper");
        mContext = context;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the Battery NotificationChannel
        NotificationChannel notificationChannel = new NotificationChannel(BATTERY_CHANNEL, mContext.getString(R.string.pf_battery_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
        // The plain channels are silent, with no vibration, lights or sound. The heads-up channels
        // keep the default alerting apart from their light colour.
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);
        notificationChannel.setSound(null, null);
        mManager.createNotificationChannel(notificationChannel);

        // Create the Storage NotificationChannel
        NotificationChannel storageNotificationChannel = new NotificationChannel(STORAGE_CHANNEL, mContext.getString(R.string.pf_storage_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
        storageNotificationChannel.enableVibration(false);
        storageNotificationChannel.enableLights(false);
        storageNotificationChannel.setSound(null, null);
        mManager.createNotificationChannel(storageNotificationChannel);

        //Create the Heads-up notification channel
        NotificationChannel batteryNotificationChannelHeadsup = new NotificationChannel(BATTERY_CHANNEL_HEADSUP,
                        mContext.getString(R.string.pf_battery_notification_channel_headsup), NotificationManager.IMPORTANCE_HIGH);

        batteryNotificationChannelHeadsup.setLightColor(Color.GREEN);
        batteryNotificationChannelHeadsup.setLockscreenVisibility(2);

        mManager.createNotificationChannel(batteryNotificationChannelHeadsup);

        NotificationChannel storageNotificationChannelHeadsup = new NotificationChannel(STORAGE_CHANNEL_HEADSUP,
                        mContext.getString(R.string.pf_storage_notification_channel_headsup), NotificationManager.IMPORTANCE_HIGH);

        storageNotificationChannelHeadsup.setLightColor(Color.BLUE);
        storageNotificationChannelHeadsup.setLockscreenVisibility(2);

        mManager.createNotificationChannel(storageNotificationChannelHeadsup);
    }

    /**
     * Posts only if entry.action is non-empty and the screen is unlocked; TextUtils.isEmpty treats
     * null and "" alike. A skipped call is only logged, never queued. entry itself must be
     * non-null. headsup chooses the high-importance channel.
     */
    public void notifyStorage(NotificationEntry entry, boolean headsup) {
        if (TextUtils.isEmpty(entry.action)) {
            mLogger.i("notifyStorage entry.action is empty");
            return;
        }

        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // If KeyguardManager is unavailable, km is null, the lock check is skipped and the
        // notification posts anyway.
        if (km != null && km.isKeyguardLocked()) {
            mLogger.i("notifyStorage isKeyguardLocked");
            return;
        }

        mManager.notify(NOTIFY_STORAGE, getNotificationStorage(entry, headsup));
    }

    public void cancelStorage() {
        mManager.cancel(NOTIFY_STORAGE);
    }

    /**
     * Same gating as notifyStorage, for the battery notification under NOTIFY_BATTERY.
     */
    public void notifyBattery(NotificationEntry entry, boolean headsup) {
        if (TextUtils.isEmpty(entry.action)) {
            mLogger.i("notifyBattery entry.action is empty");
            return;
        }

        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && km.isKeyguardLocked()) {
            mLogger.i("notifyBattery isKeyguardLocked");
            return;
        }

        mManager.notify(NOTIFY_BATTERY, getNotificationBattery(entry, headsup));
    }

    public void cancelBattery() {
        mManager.cancel(NOTIFY_BATTERY);
    }

    //launch boost ++
    public void notifyBoostUp(String viewAction, String boostAction, String title, String text)
    {
        // Only the lock state gates this method; the action strings are not checked for emptiness,
        // unlike in the other two notify methods.
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);

        if(km != null && km.isKeyguardLocked()) {
            mLogger.i("notifyBoostUp isKeyguardLocked");
            return;
        }

        mManager.notify(NOTIFY_BOOST, getNotificationBoostUp(viewAction, boostAction, title, text));
    }

    public void cancelBoostUp() {
        mManager.cancel(NOTIFY_BOOST);
    }
    //launch boost --

    private Notification getNotificationStorage(NotificationEntry entry, boolean headsup) {
        // The two channels differ only in importance, so headsup decides whether the notification
        // pops over the screen.
        Notification.Builder builder = new Notification.Builder(mContext, headsup ? STORAGE_CHANNEL_HEADSUP : STORAGE_CHANNEL);
        // setup intent
        Intent intent = new Intent("com.motorola.mya.performance.action.CARD_STORAGE_CANCEL_NOTIFY");

        //Build later button
        PendingIntent intentLater = PendingIntent.getBroadcast(
                mContext, INTENT_STORAGE_LATER, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The later button starts no activity; it only sends an implicit broadcast for the storage
        // cancel-notify action.
        Notification.Action laterAction = new Notification.Action.Builder(
                Icon.createWithResource(mContext, R.drawable.pf_notification_storage_24),
                mContext.getString(R.string.pf_later),
                intentLater).build();

        // The caller's action string is launched as an activity. The same PendingIntent is also
        // the content intent, so tapping the body does the same as the save-now button.
        Intent saveIntent = new Intent(entry.action);

        //Build save now action
        PendingIntent intentSaveNow = PendingIntent.getActivity(
                mContext, INTENT_STORAGE_SAVE, saveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action saveNowAction = new Notification.Action.Builder(
                Icon.createWithResource(mContext, R.drawable.pf_notification_storage_24),
                mContext.getString(R.string.pf_save_now),
                intentSaveNow).build();

        builder.setStyle(new Notification.BigTextStyle());
        builder.setSmallIcon(R.drawable.pf_notification_storage_24);
        builder.setLargeIcon(Icon.createWithResource(mContext, R.drawable.pf_notification_storage_40));
        builder.addAction(laterAction);
        builder.addAction(saveNowAction);
        // Auto-cancel dismisses the notification when its body is tapped. Taps on the action
        // buttons are not covered by it.
        builder.setAutoCancel(true);
        builder.setContentIntent(intentSaveNow);
        // The timestamp is the build time, so every repost shows the time of that post.
        builder.setWhen(java.lang.System.currentTimeMillis());
        builder.setContentTitle(entry.title);
        builder.setContentText(entry.message);
        builder.setColor(mContext.getColor(R.color.pf_notification_bg));

        return builder.build();
    }

    /**
     * Mirrors getNotificationStorage with battery channels, icons, strings and request codes. The
     * check-now button starts entry.action, and maybe-later broadcasts the battery cancel-notify
     * action.
     */
    private Notification getNotificationBattery(NotificationEntry entry, boolean headsup) {
        Notification.Builder builder = new Notification.Builder(mContext, headsup ? BATTERY_CHANNEL_HEADSUP : BATTERY_CHANNEL);
        // setup intent
        Intent intent = new Intent("com.motorola.mya.performance.action.CARD_BATTERY_CANCEL_NOTIFY");

        //Build maybe later button
        PendingIntent intentLater = PendingIntent.getBroadcast(
                mContext, INTENT_BATTERY_LATER, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action laterAction = new Notification.Action.Builder(
                Icon.createWithResource(mContext, R.drawable.pf_notification_battery_24),
                mContext.getString(R.string.pf_maybe_later),
                intentLater).build();

        Intent batteryCheckIntent = new Intent(entry.action);

        //Build check now  action
        PendingIntent intentCheckNow = PendingIntent.getActivity(
                mContext, INTENT_BATTERY_CHECK, batteryCheckIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action checkNowAction = new Notification.Action.Builder(
                Icon.createWithResource(mContext, R.drawable.pf_notification_battery_24),
                mContext.getString(R.string.pf_check_now),
                intentCheckNow).build();

        builder.setStyle(new Notification.BigTextStyle());
        builder.setSmallIcon(R.drawable.pf_notification_battery_24);
        builder.setLargeIcon(Icon.createWithResource(mContext, R.drawable.pf_notification_battery_40));
        builder.addAction(laterAction);
        builder.addAction(checkNowAction);
        builder.setAutoCancel(true);
        builder.setContentIntent(intentCheckNow);
        builder.setWhen(java.lang.System.currentTimeMillis());
        builder.setContentTitle(entry.title);
        builder.setContentText(entry.message);
        builder.setColor(mContext.getColor(R.color.pf_notification_bg));

        return builder.build();
    }

    //launch boost ++
    private Notification getNotificationBoostUp(String viewAction, String boostAction, String title, String text)
    {
        // The boost prompt always uses the battery heads-up channel, so it inherits that channel's
        // high importance and any user settings for it.
        Notification.Builder builder = new Notification.Builder(mContext, BATTERY_CHANNEL_HEADSUP);

        // The button held in laterAction and a tap on the body both start an activity for
        // viewAction. The boost-now button instead sends boostAction as a broadcast.
        Intent viewDetailIntent = new Intent(viewAction);
        PendingIntent intentViewDetail = PendingIntent.getActivity(mContext, INTENT_BOOST_LEFT, viewDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action laterAction = new Notification.Action.Builder(
                Icon.createWithResource(mContext, R.drawable.pf_notification_boost_24),
                mContext.getString(R.string.pf_boost_view_detail),
                intentViewDetail).build();

        Intent boostNowIntent = new Intent(boostAction);
        PendingIntent intentBoostNow = PendingIntent.getBroadcast(mContext, INTENT_BOOST_RIGHT, boostNowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Action boostNowAction = new Notification.Action.Builder(
                Icon.createWithResource(mContext, R.drawable.pf_notification_boost_24),
                mContext.getString(R.string.pf_boost_boost_now),
                intentBoostNow).build();

        builder.setStyle(new Notification.BigTextStyle());
        builder.setSmallIcon(R.drawable.pf_notification_boost_24);
        builder.setLargeIcon(Icon.createWithResource(mContext, R.drawable.pf_notification_boost_40));
        builder.addAction(laterAction);
        builder.addAction(boostNowAction);
        builder.setAutoCancel(true);
        builder.setContentIntent(intentViewDetail);
        builder.setWhen(java.lang.System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setColor(mContext.getColor(R.color.pf_notification_bg));

        return builder.build();
    }
 //launch boost --
}
