/*
 * Listens for this app's card and notification broadcasts plus power connect and disconnect, and
 * turns each into a battery card, storage card, boost or notification-cancel call. register adds
 * two receiver instances. The first is non-exported and covers the internal actions, with the
 * boost actions added only when Feature.supportBoostUp() is true. The second covers only the
 * assist data request. onReceive matches the action against each constant in turn. Card refreshes
 * and the boost itself go into inline BackgroundRunnable subclasses, while notification cancels
 * run directly on the receiving thread.
 */
package com.motorola.mya.performance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.motorola.mya.performance.card.BatteryCardController;
import com.motorola.mya.performance.card.StorageCardController;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.service.accelerate.BoostUpManager;
import com.motorola.mya.performance.ui.remind.NotificationHelper;
import com.motorola.mya.performance.utils.BackgroundRunnable;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.LogUtil;

public class MayaCardReceiver extends BroadcastReceiver {

    /**
     * This is the only action given its own receiver, registered with the two-argument
     * registerReceiver rather than the RECEIVER_NOT_EXPORTED form used for the other actions.
     */
    public static final String ACTION_CARD_MOTO_DATA_REQUIRED = "com.motorola.assist.intent.action.APP_DATA_REQUIRED";

    public static final String ACTION_CARD_BATTERY_REMIND = "com.motorola.mya.performance.action.CARD_BATTERY_REMIND";
    public static final String ACTION_CARD_BATTERY_REMIND_CANCEL = "com.motorola.mya.performance.action.CARD_BATTERY_REMIND_CANCEL";
    public static final String ACTION_CARD_BATTERY_CHANGED = "com.motorola.mya.performance.action.CARD_BATTERY_CHANGED";

    public static final String ACTION_CARD_BOOST_NOTIFY = "com.motorola.mya.performance.action.CARD_BOOST_NOTIFY";
    public static final String ACTION_CARD_BATTERY_CANCEL_NOTIFY = "com.motorola.mya.performance.action.CARD_BATTERY_CANCEL_NOTIFY";
    public static final String ACTION_CARD_BOOST_CANCEL = "com.motorola.mya.performance.action.CARD_BOOST_CANCEL";
    public static final String ACTION_CARD_BOOST_UP = "com.motorola.mya.performance.action.CARD_BOOST_UP";

    public static final String ACTION_CARD_STORAGE_CANCEL_NOTIFY = "com.motorola.mya.performance.action.CARD_STORAGE_CANCEL_NOTIFY";

    private static LogUtil.Logger logger = LogUtil.getLogger(MayaCardReceiver.class
            .getSimpleName());

    /**
     * Each call builds and registers two new receivers, so calling it twice on the same context
     * makes every matching broadcast get handled twice.
     */
    public static void register(Context context) {
        MayaCardReceiver receiver = new MayaCardReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CARD_BATTERY_REMIND);
        intentFilter.addAction(ACTION_CARD_BATTERY_REMIND_CANCEL);
        intentFilter.addAction(ACTION_CARD_BATTERY_CHANGED);
        intentFilter.addAction(ACTION_CARD_STORAGE_CANCEL_NOTIFY);
        intentFilter.addAction(ACTION_CARD_BATTERY_CANCEL_NOTIFY);
        // Without boost support the three boost actions are never in the filter, so their branches
        // in onReceive cannot be reached through this receiver.
        if (Feature.supportBoostUp()) {
            intentFilter.addAction(ACTION_CARD_BOOST_NOTIFY);
            intentFilter.addAction(ACTION_CARD_BOOST_CANCEL);
            intentFilter.addAction(ACTION_CARD_BOOST_UP);
        }
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out of this filter, while system
        // broadcasts such as the power actions still arrive.
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        IntentFilter motoFilter = new IntentFilter(ACTION_CARD_MOTO_DATA_REQUIRED);
        context.registerReceiver(new MayaCardReceiver(), motoFilter);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Every comparison below calls equals on the constant, so a null action matches nothing
        // and the broadcast is dropped.
        final String action = intent.getAction();
        if(LogUtil.DEBUG) logger.d("onReceive : " + action);
        // A data request refreshes both the storage card and the battery card, in that order.
        if (ACTION_CARD_MOTO_DATA_REQUIRED.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    // Uses the application context because the work is handed off and may outlive
                    // this onReceive call and its context.
                    StorageCardController.getInstance().show(context.getApplicationContext(),
                            StorageCardHelper.TYPE_CARD);
                    BatteryCardController.getInstance().showInMoto(context.getApplicationContext(),
                            BatteryCardController.TYPE_CARD);
                }
            };
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)){
            new BackgroundRunnable() {
                @Override
                public void run() {
                    // The trailing boolean tells the battery card the new power state: true here
                    // on connect, false in the disconnect branch.
                    BatteryCardController.getInstance().showInMoto(context.getApplicationContext(),
                            BatteryCardController.TYPE_CARD, true);
                }
            };
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    BatteryCardController.getInstance().showInMoto(context.getApplicationContext(),
                            BatteryCardController.TYPE_CARD, false);
                }
            };
        } else if (ACTION_CARD_BATTERY_REMIND.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    // TYPE_BATTERY selects the battery reminder, unlike the TYPE_CARD refreshes in
                    // the other branches.
                    BatteryCardController.getInstance().showInMoto(context.getApplicationContext(),
                            BatteryCardController.TYPE_BATTERY);
                }
            };
        } else if (ACTION_CARD_BATTERY_REMIND_CANCEL.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    BatteryCardController.getInstance().cancelNotification(context.getApplicationContext());
                }
            };
        } else if (ACTION_CARD_BATTERY_CHANGED.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    BatteryCardController.getInstance().showInMoto(context.getApplicationContext(),
                            BatteryCardController.TYPE_CARD);
                }
            };
        } else if (ACTION_CARD_BOOST_NOTIFY.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    // Reached when BoostUpManager's listener reports a remind with show set to
                    // true.
                    BatteryCardController.getInstance().showInMoto(context.getApplicationContext(),
                            BatteryCardController.TYPE_BOOST);
                }
            };
        } else if (ACTION_CARD_BOOST_UP.equals(action)) {
            new BackgroundRunnable() {
                @Override
                public void run() {
                    // The boost is handed off, but the boost notification below is cancelled right
                    // away on the receiving thread.
                    BoostUpManager.getInstance().boostUpForUser();
                }
            };
            new NotificationHelper(context).cancelBoostUp();
        } else if (ACTION_CARD_BOOST_CANCEL.equals(action)) {
            // Sent by BoostUpManager when the service reports a remind with show set to false; it
            // only removes the notification.
            new NotificationHelper(context).cancelBoostUp();
        } else if (ACTION_CARD_STORAGE_CANCEL_NOTIFY.equals(action)) {
            new NotificationHelper(context).cancelStorage();
        } else if (ACTION_CARD_BATTERY_CANCEL_NOTIFY.equals(action)) {
            new NotificationHelper(context).cancelBattery();
        }
    }
}
