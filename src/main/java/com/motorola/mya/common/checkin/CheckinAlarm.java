// Daily alarm that makes CheckinService publish the stored check-in events.
package com.motorola.mya.common.checkin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The alarm starts CheckinService with ACTION_REPORT_DAILY, which publishes and then calls
 * setDailyAlarm again. Nothing else sends that action, so the first alarm is armed when the
 * instance is created (by the first CheckinService start in the process) if none is pending.
 */
public class CheckinAlarm {
    private static CheckinAlarm sInstance;

    private CheckinAlarm(Context context) {
        if (getDailyIntent(context, PendingIntent.FLAG_NO_CREATE) == null) {
            setDailyAlarm(context);
        }
    }

    public static synchronized CheckinAlarm getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CheckinAlarm(context);
        }
        return sInstance;
    }

    /**
     * Arms the report one day from now; an alarm already set for it is replaced. The alarm does
     * not wake the device, so it fires at the first wake-up after that time.
     */
    public void setDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                getDailyIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private PendingIntent getDailyIntent(Context context, int flags) {
        Intent intent = new Intent(context, CheckinService.class)
                .setAction(EventsConstants.ACTION_REPORT_DAILY);
        return PendingIntent.getService(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
