/*
 * Holds one lazily created instance whose onCreate, given the Application, starts the app's
 * helpers in a fixed order: the background runner, the common and service layers, then, only on
 * Maya or Maya Lite devices, battery, storage, card receivers and memory boost, and last the
 * stored log-debug setting. The Application is kept in mApp for getApplication, which returns null
 * until onCreate has stored it.
 */
package com.motorola.mya.performance;

import android.app.Application;
import android.content.Context;

import com.motorola.mya.common.utils.MayaFeatureConfig;
import com.motorola.mya.performance.card.BatteryCardDao;
import com.motorola.mya.performance.card.StorageCardHelper;
import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.receiver.StorageMountReceiver;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.service.accelerate.BoostUpManager;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.ui.activity.test.TestPreference;
import com.motorola.mya.performance.utils.BackgroundRunnable;
import com.motorola.mya.performance.utils.Feature;

public class PerformanceApp {

    private static PerformanceApp _sInstance;
    private Application mApp;

    public static synchronized PerformanceApp getInstance() {
        if (_sInstance == null) {
            _sInstance = new PerformanceApp();
        }
        return _sInstance;
    }

    public void onCreate(Application app) {
        BackgroundRunnable.initialize(app);

        CommonApp.getInstance().onCreate(app);
        PerformanceServiceApp.getInstance().onCreate(app);
        // Set only after CommonApp and PerformanceServiceApp have run their onCreate, so
        // getApplication still returns null during those two calls.
        mApp = app;

        if (MayaFeatureConfig.isMaya(app) || MayaFeatureConfig.isMayaLite(app)) {
            if (Feature.supportBattery()) {
                BatteryPerformanceManager.getInstance().init();
            }else {
                // Without battery support the battery card data is deleted instead of the battery
                // manager being started.
                BatteryCardDao.getInstance().delete();
            }
            MayaStorageManagerProxy.getInstance().init();
            initMayaCard();
            initMemoryAccelerate();
        }
        // Runs outside the Maya check, so the log setting is reapplied on every device.
        handleLogDebugSwitch();
    }

    /**
     * Re-applies the stored log debug setting.
     */
    private void handleLogDebugSwitch() {
        TestPreference preference = new TestPreference(mApp);
        preference.setLogDebug(preference.getLogDebug());
    }

    public static Application getApplication() {
        return getInstance().mApp;
    }

    public static Application get(Context context) {
        return (Application) context.getApplicationContext();
    }

    private void initMayaCard() {
        StorageMountReceiver.register(mApp.getApplicationContext());
        // The returned instance is not kept; the call is made only for what getInstance does
        // itself.
        StorageCardHelper.getInstance();
        MayaCardReceiver.register(mApp.getApplicationContext());
    }

    private void initMemoryAccelerate() {
        if (Feature.supportBoostUp()) {
            BoostUpManager.init();
        }
    }
}
