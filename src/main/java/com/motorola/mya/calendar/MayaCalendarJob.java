/*
 * Runs the calendar refetch job: for the refetch-accounts job id it gets the calendar service from
 * the local-service registry and has it execute the job. When the system stops the job, it reports
 * the job finished and has the service schedule its daily run again.
 */
package com.motorola.mya.calendar;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.motorola.mya.common.MayaScheduledJobIds;
import com.motorola.mya.common.utils.MayaLocalServices;

public class MayaCalendarJob extends JobService {

    static private final String TAG = "MayaCalendarJob";

    @Override
    public boolean onStartJob(JobParameters params) {

       int id = params.getJobId();
       // Daily meeting update job
       if(id == MayaScheduledJobIds.CALENDAR_REFETCH_ACCOUNTS) {
           if (MayaCalendarUtils.CALENDAR_DEBUG)Log.d(TAG, "Job starting for updateMeeetings");
           MayaCalendarService calendarService = MayaLocalServices.getService(MayaCalendarService.class);
           if(calendarService != null) {
                calendarService.executeJob();
           }
       }

        // Returning true tells the system the job keeps running after this method returns,
        // whatever the job id was.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Passing false asks the system not to reschedule; the next run is set up through
        // scheduleDaily below.
        jobFinished(params, false);
        MayaCalendarService calendarService = MayaLocalServices.getService(MayaCalendarService.class);
        if(calendarService != null) {
            calendarService.scheduleDaily();
        }

        return false;
    }
}
