/*
 * Background task that resolves the shared public Downloads directory and passes it to
 * DownloadsFilesHelper.loadFiles off the main thread.
 */
package com.motorola.mya.performance.service.storage;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * This class refresh the info about files saved in the public downloads folder
 */
public class ScanDownloadsFilesTask extends AsyncTask<Void, Void, Void> {
    private final String TAG = "MayaScanDownloadsFilesTask";
    /**
     * Logging is on for every build type other than user.
     */
    private final Boolean Debug = !"user".equals(Build.TYPE);
    private DownloadsFilesHelper mDownloadsFilesHelper;

    public ScanDownloadsFilesTask(DownloadsFilesHelper downloadsFilesHelper) {
        mDownloadsFilesHelper = downloadsFilesHelper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (Debug) Log.i(TAG, "doInBackground ");
        File downloads = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The helper does the scan itself; this task returns nothing and defines no onPostExecute,
        // so results reach callers only through the helper.
        mDownloadsFilesHelper.loadFiles(downloads);
        return null;
    }
}
