package com.motorola.mya.performance.service.storage;

import android.os.AsyncTask;
import android.os.Build;

import com.motorola.mya.performance.utils.LogUtil;

/**
 * Runs mHelper.loadUninstallAppResidueGroupList() on the background thread and returns nothing; it
 * logs only when the build type is not user.
 */
public class ScanUninstallAppResiduesTask extends AsyncTask<Void, Void, Void> {

    private static LogUtil.Logger sLogger = LogUtil.getLogger(ScanUninstallAppResiduesTask.class.getSimpleName());

    private final Boolean Debug = !"user".equals(Build.TYPE);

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
