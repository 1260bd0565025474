/*
 * Holds the Application passed to onCreate in a lazily created singleton and starts the
 * database-update job and threshold setup at that point. getApplication returns null until
 * onCreate has run.
 */
package com.motorola.mya.performance.service;

import android.app.Application;
import android.content.Context;

import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.provider.SystemDatabaseUpdateHelp;

public class PerformanceServiceApp {
    private static PerformanceServiceApp _sInstance;

    private Application mApp;

    public static synchronized PerformanceServiceApp getInstance() {
        if (_sInstance == null) {
            _sInstance = new PerformanceServiceApp();
        }
        return _sInstance;
    }

    public PerformanceServiceApp() {
    }

    public void onCreate(Application application) {
        mApp = application;
        SystemDatabaseUpdateHelp.initUpdateSystemDataBaseJob();
        AbnormalThresholdHelp.init();

    }

    public static Application getApplication() {
        return getInstance().mApp;
    }

    /**
     * Casts the context's application context, so it does not depend on onCreate having been
     * called.
     */
    public static Application get(Context context) {
        return (Application) context.getApplicationContext();
    }
}
