/*
 * Lazily created singleton holding the Application; getApplication returns null until onCreate has
 * been called on getInstance().
 */
package com.motorola.mya.performance.common;

import android.app.Application;

public class CommonApp {
    private static CommonApp sInstance;
    private Application mApp;

    public void onCreate(Application app) {
        mApp = app;
    }

    public static synchronized CommonApp getInstance() {
        if (sInstance == null) {
            sInstance = new CommonApp();
        }
        return sInstance;
    }

    public static Application getApplication() {
        return getInstance().mApp;
    }
}
