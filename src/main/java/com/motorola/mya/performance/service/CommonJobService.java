/*
 * Acts both as a started service that schedules a JobInfo passed in an intent, and as the
 * JobService that runs that job. A caller starts it with KEY_JOB_ID set to
 * JOB_ID_UPDATE_SYSTEM_DATABASE and KEY_JOB_INFO holding the JobInfo, and handleCommand passes it
 * to JobScheduler. When the scheduler later fires job 10, onStartJob runs the database update and
 * the check-in report, each only if its Feature flag is on. All of that work happens inside
 * onStartJob.
 */
package com.motorola.mya.performance.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.motorola.mya.performance.provider.SystemDatabaseUpdateHelp;
import com.motorola.mya.performance.service.checkin.CheckInHelperForService;
import com.motorola.mya.performance.utils.Feature;

/**
 * Schedules jobs with {@link JobScheduler} on request and runs the system database update job.
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CommonJobService extends JobService {
    private static final String TAG = "CommonJobService";

    public static final String KEY_JOB_ID = "jobId";
    public static final String KEY_JOB_INFO = "JobInfo";

    /**
     * Must match both the id in the scheduled JobInfo and the KEY_JOB_ID extra, since both paths
     * compare against it.
     */
    public static final int JOB_ID_UPDATE_SYSTEM_DATABASE = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Service destroyed");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            handleCommand(intent);
        }
        // START_NOT_STICKY means a killed service is not restarted to redeliver a scheduling
        // request.
        return START_NOT_STICKY;
    }

    /**
     * Handles the intent for this {@link android.app.job.JobService}. If it requests the system
     * database update job, the {@link JobInfo} it carries is scheduled.
     *
     * @param intent intent containing the id of the {@link android.app.job.JobService} to be
     *               identified by the {@link JobScheduler}.
     */
    private void handleCommand(Intent intent) {
        // A missing extra reads as -1, and any id other than 10 is ignored without scheduling.
        int jobId = intent.getIntExtra(KEY_JOB_ID, -1);

        if (jobId == JOB_ID_UPDATE_SYSTEM_DATABASE) {
            scheduleJob((JobInfo) intent.getParcelableExtra(KEY_JOB_INFO));
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "on start job: " + params.getJobId());
        int id = params.getJobId();
        if (id == JOB_ID_UPDATE_SYSTEM_DATABASE) {
            // The two tasks are gated separately, so either one, both or neither may run for the
            // same job.
            if (Feature.supportUpdateThreshold()) {
                SystemDatabaseUpdateHelp.getInstance().startSystemDBUpdate();
            }
            if (Feature.supportSelfCheckin()) {
                CheckInHelperForService.getInstance().sendReoprtToServer();
            }
        }
        // Returning false tells the scheduler the job finished inside this call, so jobFinished is
        // never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "on stop job: " + params.getJobId());
        // Returning true asks the scheduler to reschedule the job if it is stopped before
        // finishing.
        return true;
    }


    private void scheduleJob(JobInfo ji) {
        Log.d(TAG, "Scheduling job");
        JobScheduler js =
                (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        js.schedule(ji);
    }
}
