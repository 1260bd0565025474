/*
 * Wraps the private "accelerate" SharedPreferences file. It stores the auto-boost switch and three
 * timestamps: last boost, last scan and last remind. Each setter writes through apply, which
 * updates memory at once and writes to disk asynchronously. Unset timestamps read as 0, and the
 * auto switch defaults to off. BoostUpFeature compares the remind timestamp against a 24-hour
 * interval.
 */
package com.motorola.mya.performance.service.accelerate;

import android.content.Context;
import android.content.SharedPreferences;

public class AcceleratePreference {
    private static final String FILE_PREF = "accelerate";
    private static final String MEM_ACC_LAST_TIME = "memory_accelerate_last_time";
    private static final String MEM_SCAN_LAST_TIME = "memory_scan_last_time";
    private static final String MEM_REMIND_LAST_TIME = "memory_remind_last_time";
    private static final String AUTO_RUN_KEY = "auto_run";

    /**
     * Opened once per instance, so several instances built from the same context share the same
     * file.
     */
    private SharedPreferences mSharedPreferences;

    public AcceleratePreference(Context context) {
        mSharedPreferences = context.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
    }

    public boolean getAccelerateAuto() {
        return mSharedPreferences.getBoolean(AUTO_RUN_KEY, false);
    }

    public void putAccelerateAuto(boolean autoRun) {
        mSharedPreferences.edit().putBoolean(AUTO_RUN_KEY, autoRun).apply();
    }

    public long getMemoryAccelerateLastTime() {
        return mSharedPreferences.getLong(MEM_ACC_LAST_TIME, 0);
    }

    public void putMemoryAccelerateLastTime(long millis) {
        mSharedPreferences.edit().putLong(MEM_ACC_LAST_TIME, millis).apply();
    }

    public long getMemoryScanLastTime() {
        return mSharedPreferences.getLong(MEM_SCAN_LAST_TIME, 0);
    }

    public void putMemoryScanLastTime(long millis) {
        mSharedPreferences.edit().putLong(MEM_SCAN_LAST_TIME, millis).apply();
    }

    public long getMemoryRemindLastTime() {
        // A 0 default means that with no remind ever stored, BoostUpFeature's 24-hour check passes
        // immediately.
        return mSharedPreferences.getLong(MEM_REMIND_LAST_TIME, 0);
    }

    public void putMemoryRemindLastTime(long millis) {
        mSharedPreferences.edit().putLong(MEM_REMIND_LAST_TIME, millis).apply();
    }
}
