/*
 * Persists three timestamps as longs in the private "hourly" preferences file: boot completion,
 * the screen-off stats period and the last-trace stats period. Each setter logs the value and
 * commits synchronously through one editor that is created lazily and reused. Each getter reads
 * straight from the preferences, logs the value and returns 0 when the key was never written.
 */
package com.motorola.mya.performance.service.battery.trace;

import android.content.Context;
import android.content.SharedPreferences;

import com.motorola.mya.performance.utils.LogUtil;

public class TracePreference {
    final LogUtil.Logger logger = LogUtil.getLogger("TracePreference");
    final String FILE_PREF = "hourly";
    Context mContext;
    SharedPreferences mSharedPreferences;
    /**
     * Cached editor from edit(), shared by all setters and null until the first write.
     */
    protected SharedPreferences.Editor mEditor;

    final String BOOT_COMPLETE = "boot_complete";
    final String STATS_PERIOD_SCREEN_OFF = "stats_period_screen_off";
    final String STATS_PERIOD_LAST_TRACE = "stats_period_last_trace";

    public TracePreference(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
    }

    public void setBootCompleteTime(long time) {
        logger.d("setBootCompleteTime: " + time);
        // commit writes synchronously before returning, so a following getter call sees the new
        // value.
        edit().putLong(BOOT_COMPLETE, time).commit();
    }


    public long getBootCompleteTime() {
        // 0 stands for "never recorded", so callers cannot tell it from a real zero time.
        long bootTime = mSharedPreferences.getLong(BOOT_COMPLETE, 0);
        logger.d("getBootCompleteTime: " + bootTime);
        return bootTime;
    }

    public void setStatsPeriodScreenOff(long time) {
        logger.d("setStatsPeriodScreenOff: " + time);
        edit().putLong(STATS_PERIOD_SCREEN_OFF, time).commit();
    }


    public long getStatsPeriodScreenOff() {
        long v = mSharedPreferences.getLong(STATS_PERIOD_SCREEN_OFF, 0);
        logger.d("getStatsPeriodScreenOff: " + v);
        return v;
    }

    public void setStatsPeriodLastTrace(long time) {
        logger.d("setStatsPeriodLastTrace: " + time);
        edit().putLong(STATS_PERIOD_LAST_TRACE, time).commit();
    }


    public long getStatsPeriodLastTrace() {
        long v = mSharedPreferences.getLong(STATS_PERIOD_LAST_TRACE, 0);
        logger.d("getStatsPeriodLastTrace: " + v);
        return v;
    }


    /**
     * Builds the editor on first use and returns the same one afterwards, so any pending change on
     * it is written with the next commit.
     */
    protected SharedPreferences.Editor edit() {
        if (mEditor == null) {
            mEditor = mSharedPreferences.edit();
        }
        return mEditor;
    }
}
