/*
 * Keeps, in the private "remind" shared-preferences file, the last time in milliseconds at which
 * each kind of reminder was shown. Writes go through one cached Editor and are committed at once.
 * Reads fall back to 0 when nothing is stored, which RemindManager's cool-down checks treat as
 * long ago.
 */
package com.motorola.mya.performance.service.battery;

import android.content.Context;
import android.content.SharedPreferences;

import com.motorola.mya.performance.utils.LogUtil;

class RemindPreference {
    final LogUtil.Logger logger = LogUtil.getLogger("RemindPreference");
    protected final String FILE_PREF = "remind";
    final String RAPID_REMIND_TIME = "useless_remind_time";
    final String USELESS_ALWAYS_REMIND_TIME = "useless_always_remind_time";
    Context mContext;
    protected SharedPreferences.Editor mEditor;
    SharedPreferences mSharedPreferences;

    public RemindPreference(Context context) {
        this.mContext = context;
        this.mSharedPreferences = this.mContext.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
    }

    public void setRapidRemindTime(long time) {
        this.logger.d("setRapidRemindTime: " + time);
        // commit blocks until the write finishes and returns whether it succeeded; that result is
        // ignored here.
        edit().putLong(RAPID_REMIND_TIME, time).commit();
    }

    public long getRapidRemindTime() {
        // The default of 0 means no rapid reminder has been recorded yet.
        long result = this.mSharedPreferences.getLong(RAPID_REMIND_TIME, 0);
        this.logger.d("getRapidRemindTime: " + result);
        return result;
    }

    public void setUselessAlwaysRemindTime(long time) {
        this.logger.d("setUselessAlwaysRemindTime: " + time);
        edit().putLong(USELESS_ALWAYS_REMIND_TIME, time).commit();
    }

    public long getUselessAlwaysRemindTime() {
        long result = this.mSharedPreferences.getLong(USELESS_ALWAYS_REMIND_TIME, 0);
        this.logger.d("getUselessAlwaysRemindTime: " + result);
        return result;
    }

    /**
     * The editor is created once and shared by both setters; each setter commits right away, so no
     * change is left pending on it.
     */
    protected SharedPreferences.Editor edit() {
        if (this.mEditor == null) {
            this.mEditor = this.mSharedPreferences.edit();
        }
        return this.mEditor;
    }
}
