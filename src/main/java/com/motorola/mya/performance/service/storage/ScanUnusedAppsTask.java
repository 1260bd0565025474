package com.motorola.mya.performance.service.storage;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * Runs mAppHelper.loadUnusedApps() on the background thread, returning nothing; it logs only when
 * the build type is not user.
 */
public class ScanUnusedAppsTask extends AsyncTask<Void, Void, Void> {

    private final String TAG = "MayaScanUnusedAppsTask";
    private final Boolean Debug = !"user".equals(Build.TYPE);

    private AppUsageHelper mAppHelper;

    public ScanUnusedAppsTask(AppUsageHelper helper) {
        mAppHelper = helper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(this.Debug) {
            Log.i(TAG, "doInBackground ");
        }
        this.mAppHelper.loadUnusedApps();
        return null;
    }

}
