/*
 * Reads and writes boolean flags in a private SharedPreferences file named by FILE_PREF, with
 * public constants offered as the flag keys.
 */
package com.motorola.mya.performance.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PerformancePreference {
    public static final String APPS_DRAINING_BATTERY = "apps_drainning_battery";
    public static final String UNUSED_APP = "unused_app";
    public static final String UNUSED_FILE = "unused_file";
    public static final String SIMILAR_PHOTO = "similar_photo";
    public static final String DUPLICATE_PHOTO = "duplicate_photo";
    public static final String DETAIL_DUPLICATE_PHOTO = "detail_duplicate_photo";

    /**
     * Every instance opens this same file, so flags written through one instance are seen by the
     * others.
     */
    final String FILE_PREF = "storage";
    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public PerformancePreference(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(FILE_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key has never been written.
     */
    public boolean getPreferencesStatus(String prefKey, boolean defaultValue) {
        return mSharedPreferences.getBoolean(prefKey, defaultValue);
    }

    public void putPreferencesStatus(String prefKey, boolean isOpen) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(prefKey, isOpen);
        // commit() writes synchronously, so the flag is on disk when this call returns.
        editor.commit();
    }
}
