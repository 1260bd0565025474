package com.motorola.mya.performance.service.storage;

import android.os.AsyncTask;
import android.os.Build;

import com.motorola.mya.performance.utils.LogUtil;

/**
 * Runs mHelper.loadUninstallAppResidueGroupList() on the background thread and returns nothing; it
 * logs only when Build.USER differs from Build.TYPE.
 */
public class ScanUninstallAppResiduesTask extends AsyncTask<Void, Void, Void> {

    private static LogUtil.Logger sLogger = LogUtil.getLogger(ScanUninstallAppResiduesTask.class.getSimpleName());

    private final Boolean Debug = !Build.USER.equals(Build.TYPE);

    private UninstallAppResiduesHelper mHelper;

    public ScanUninstallAppResiduesTask(UninstallAppResiduesHelper helper) {
        mHelper = helper;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(this.Debug) {
            sLogger.i("doInBackground ");
        }
        this.mHelper.loadUninstallAppResidueGroupList();
        return null;
    }

}
