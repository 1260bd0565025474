package com.motorola.mya.performance.service.storage;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * This class refresh the info about application files saved on internal/external memory
 */
public class ScanApkFilesTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = "MayaScanApkFilesTask";
    /**
     * Logging is on whenever the build type is not user.
     */
    private final Boolean Debug = !"user".equals(Build.TYPE);
    private MediaStoreHelper mHelper;

    public ScanApkFilesTask(MediaStoreHelper ApkFilesHelper) {
        mHelper = ApkFilesHelper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (Debug) Log.i(TAG, "doInBackground ");
        // The result is not returned here. It reaches the service through the helper's cached
        // fields and its notification.
        mHelper.loadFilesList();
        return null;
    }
}
