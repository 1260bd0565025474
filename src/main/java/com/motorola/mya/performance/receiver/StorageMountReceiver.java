/*
 * Refreshes the storage card after external media is mounted or unmounted, debounced so a burst of
 * events leads to a single refresh. The receiver instance is shared, and its Handler holds the
 * single pending refresh.
 */
package com.motorola.mya.performance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.motorola.mya.performance.card.StorageCardController;
import com.motorola.mya.performance.utils.LogUtil;

public class StorageMountReceiver extends BroadcastReceiver {
    private static LogUtil.Logger logger = LogUtil.getLogger(StorageMountReceiver.class
            .getSimpleName());

    private static final int CHECK_DELAY = 1000;

    /**
     * Shared instance, so repeated register calls reuse one receiver and one Handler.
     */
    private static StorageMountReceiver mReceiver;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the receiver, and
     * the delayed refresh runs there.
     */
    private Handler mHandler = new Handler();

    public static void register(Context context) {
        if (mReceiver == null) {
            mReceiver = new StorageMountReceiver();
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intent.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount intents carry a file-scheme data URI, and a filter without a data scheme
        // would not match them.
        intent.addDataScheme("file");
        context.registerReceiver(mReceiver, intent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (LogUtil.DEBUG)
            logger.d("onReceive: " + intent.getAction());
        // Clearing pending work first gives debouncing: mount then unmount 300 ms apart leaves
        // only one refresh, 1000 ms after the unmount.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StorageCardController.getInstance().show(context,
                        7);
            }
        }, CHECK_DELAY);
    }
}
