package com.motorola.mya.performance.service.storage;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

/**
 * Runs mHelper.loadFilesList() on the background thread and returns nothing; the log line appears
 * only when the build type is not user.
 */
public class ScanLargeFilesTask extends AsyncTask<Void, Void, Void> {

    private final String TAG = "MayaScanLargeFilesTask";
    private final Boolean Debug = !"user".equals(Build.TYPE);
    private MediaStoreHelper mHelper;

    public ScanLargeFilesTask(MediaStoreHelper helper) {
        mHelper = helper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        d("doInBackground ");
        this.mHelper.loadFilesList();
        return null;
    }

    private void d(String message) {
        if (this.Debug) {
            Log.i(this.TAG, message);
        }
    }
}
