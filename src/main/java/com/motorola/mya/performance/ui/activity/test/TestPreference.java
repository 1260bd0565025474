/*
 * Keeps the debug logging switch in a private shared preferences file and passes each new value on
 * to LogUtil.
 */
package com.motorola.mya.performance.ui.activity.test;

import android.content.Context;
import android.content.SharedPreferences;

import com.motorola.mya.performance.utils.LogUtil;

public class TestPreference {

    final String FILE_PREF = "TestPreference";

    final String LOG_DEBUG_SWITCH = "log_debug_switch";

    Context mContext;
    SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;

    public TestPreference(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
    }

    public void setLogDebug(boolean value) {
        // commit writes synchronously before LogUtil is updated, so the stored value is in place
        // by the time logging changes.
        edit().putBoolean(LOG_DEBUG_SWITCH, value).commit();
        LogUtil.setDebugForLog(value);
    }

    public boolean getLogDebug() {
        // Falls back to the current LogUtil.DEBUG when no value has been stored.
        return mSharedPreferences.getBoolean(LOG_DEBUG_SWITCH, LogUtil.DEBUG);
    }

    protected SharedPreferences.Editor edit() {
        // The editor is created on first use and reused for every later write.
        if (mEditor == null) {
            mEditor = mSharedPreferences.edit();
        }
        return mEditor;
    }
}
