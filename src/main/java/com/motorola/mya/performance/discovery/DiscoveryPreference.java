/*
 * Stores per-item display state for the discovery screen in a private SharedPreferences file named
 * "discovery". Each value is an int saved under the caller's key plus a suffix: "_visible" for
 * visibility and "_switch_enable" for the switch. The class is a lazily created singleton bound to
 * the application, so every caller shares one preferences object and one editor. The container
 * items read these values when they build their rows, and the provider's update writes the switch.
 */
package com.motorola.mya.performance.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import com.motorola.mya.performance.PerformanceApp;

/**
 * helps to store the UI vs switch in Shared Preference
 */
public class DiscoveryPreference {

    protected final String FILE_PREF = "discovery";

    private static DiscoveryPreference mInstance;

    /**
     * Static fields filled by the private constructor, so they are only usable once getInstance
     * has run at least once.
     */
    private static Context mContext;
    private static SharedPreferences mSharedPreferences;

    private static final String VISIBLE = "_visible";
    private static final String SWITCH_ENABLE = "_switch_enable";

    private DiscoveryPreference(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(
                FILE_PREF, Context.MODE_PRIVATE);
    }

    public static synchronized DiscoveryPreference getInstance() {
        if (mInstance == null) {
            mInstance = new DiscoveryPreference(PerformanceApp.getApplication());
        }
        return mInstance;
    }

    /**
     * Created on the first write and then reused by every setter; each commit writes
     * synchronously.
     */
    protected SharedPreferences.Editor mEditor;

    public void setVisible(String key, int value) {
        SharedPreferences.Editor editor = edit();
        editor.putInt(getVisibleKey(key), value).commit();
    }

    public int getVisible(String key) {
        // An item whose visibility was never stored reports 2.
        return mSharedPreferences.getInt(getVisibleKey(key), 2);
    }

    public void setSwitchEnable(String key, boolean value) {
        SharedPreferences.Editor editor = edit();
        // The boolean is saved as 1 or 0 so that the getter can return the same int a row carries;
        // nothing stored reads back as 1 (on).
        editor.putInt(getSwitchEnableKey(key), value ? 1 : 0).commit();
    }

    public int getSwitchEnable(String key) {
        return mSharedPreferences.getInt(getSwitchEnableKey(key), 1);
    }

    private String getVisibleKey(String key) {
        return key + VISIBLE;
    }

    private String getSwitchEnableKey(String key) {
        return key + SWITCH_ENABLE;
    }

    protected SharedPreferences.Editor edit() {
        if (mEditor == null) {
            mEditor = mSharedPreferences.edit();
        }
        return mEditor;
    }

}
