// Records the label of each newly installed app, so the residue scan can name its folders later.
package com.motorola.mya.performance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.motorola.mya.performance.service.storage.UninstallAppResiduesHelper;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.ThreadPoolUtils;

public class HistoryAppReceiver extends BroadcastReceiver {
    private static LogUtil.Logger logger = LogUtil.getLogger(HistoryAppReceiver.class
            .getSimpleName());

    private static HistoryAppReceiver mReceiver;

    /**
     * Registers only once per process; later calls do nothing.
     */
    public static synchronized void register(Context context) {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new HistoryAppReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_PACKAGE_ADDED);
        intent.addDataScheme("package");
        context.registerReceiver(mReceiver, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter's "package" scheme means the data is package:<name>.
        final String packageName = intent.getData().getSchemeSpecificPart();
        if (LogUtil.DEBUG)
            logger.d("onReceive: " + intent.getAction() + " " + packageName);
        // onPackageAdded reads PackageManager and writes the provider, so keep it off the main
        // thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                UninstallAppResiduesHelper.onPackageAdded(packageName);
            }
        });
    }
}
