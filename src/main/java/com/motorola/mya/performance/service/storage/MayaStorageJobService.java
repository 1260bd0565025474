/*
 * Runs the storage task as a periodic JobScheduler job that requires charging and an idle device.
 * The job does no work itself. onStartJob sends a start intent to the storage manager service and
 * registers a local broadcast receiver, and when the finished broadcast arrives the receiver
 * unregisters itself and calls jobFinished with the saved parameters. onStopJob and onDestroy send
 * a cancel intent to the same service.
 */
package com.motorola.mya.performance.service.storage;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.motorola.mya.common.MayaScheduledJobIds;
import com.motorola.mya.common.ReflectionUtils;

public class MayaStorageJobService extends JobService {
    private static final String TAG = "MayaStorageJobService";
    /**
     * True on every build type except "user"; it only gates debug logging.
     */
    private static final Boolean Debug = !"user".equals(Build.TYPE);
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    private static final long PERIOD = 1000 * 60 * 60 * 24;

    /**
     * A system property that overrides PERIOD, read only when the job is scheduled.
     */
    private static final String DEBUG_PERIOD_FLAG = "debug.maya.storage.period";

    private JobParameters mJobParameters;


    public static void schedule(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Schedules only when no job with this id is pending, so repeated calls neither duplicate
        // the job nor pick up a changed period property.
        if (jobScheduler.getPendingJob(MayaScheduledJobIds.STORAGE_TASK_DAILY_JOB) == null) {
            if (Debug) Log.d(TAG, "schedule STORAGE_TASK_DAILY_JOB");
            long period = ReflectionUtils.SystemProperties.getLong(DEBUG_PERIOD_FLAG, PERIOD);
            ComponentName mayaStorageService = new ComponentName(context, MayaStorageJobService.class);
            JobInfo jobInfo = new JobInfo.Builder(MayaScheduledJobIds.STORAGE_TASK_DAILY_JOB, mayaStorageService)
                    .setPeriodic(period)
                    .setRequiresCharging(true)
                    .setRequiresDeviceIdle(true)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (Debug) Log.d(TAG, "onStartJob");

        // Saved for jobFinishedReceiver, which needs the same parameters to end this run.
        mJobParameters = params;

        //start the job
        Intent intent = new Intent("com.motorola.maya.action.STORAGE_JOB_SCHEDULE");
        intent.setComponent(StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME);
        startService(intent);

        IntentFilter intentFilter = new IntentFilter("com.motorola.maya.action.STORAGE_JOB_FINISHED");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(jobFinishedReceiver, intentFilter);

        // Returning true keeps the job active until jobFinished is called or the scheduler stops
        // it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (Debug) Log.d(TAG, "onStopJob");

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(jobFinishedReceiver);

        //cancel the job
        Intent intent = new Intent("com.motorola.maya.action.STORAGE_JOB_CANCEL");
        intent.setComponent(StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME);
        startService(intent);

        // Returning true asks JobScheduler to reschedule the stopped work under its retry policy.
        return true;
    }

    @Override
    public void onDestroy(){
        if (Debug) Log.d(TAG, "onDestroy");

        // Sent on every destroy, including after a run that already finished normally.
        Intent intent = new Intent("com.motorola.maya.action.STORAGE_JOB_CANCEL");
        intent.setComponent(StorageServiceConstants.MAYA_STORAGE_MANAGER_SERVICE_NAME);
        startService(intent);

        super.onDestroy();
    }

    private BroadcastReceiver jobFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Debug) Log.d(TAG, "jobFinished");
            LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(jobFinishedReceiver);
            // Passing false requests no retry; the periodic schedule alone decides the next run.
            jobFinished(mJobParameters, false);
        }
    };
}
