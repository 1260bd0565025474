/*
 * Abstract base for one boost strategy running on a worker looper. It carries the context,
 * preferences, a list of app entries and a listener used to report remind changes and list
 * changes. Subclasses supply accelerate, quit, list retrieval and the cancel-remind check. The
 * base keeps the auto-run flag in step with preferences and rate-limits reminders to one per 24
 * hours.
 */
package com.motorola.mya.performance.service.accelerate;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BoostUpFeature {
    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
     */
    private static final long REMIND_TIME_INTERVAL = 1000 * 60 * 60 * 24L;

    protected boolean mIsAutoRun = false;
    protected Context mContext;
    protected Looper mWorkLopper;
    protected AcceleratePreference mPreference;
    protected List<AccelerateAppInfo> mAccAppList;
    protected FeatureListener mListener;

    protected BoostUpFeature(Context context, AcceleratePreference preference, Looper workLooper, FeatureListener listener) {
        mContext = context;
        mPreference = preference;
        mWorkLopper = workLooper;
        mAccAppList = new ArrayList<>();
        mListener = listener;
        // Read once here, so a later change to the preference takes effect only after
        // updateAutoSwitch is called.
        mIsAutoRun = mPreference.getAccelerateAuto();
    }

    protected interface FeatureListener {
        void notifyRemind(boolean showNotification);
        void onAccAppListChanged();
    }

    protected abstract boolean isCanCancelRemind();
    protected abstract void accelerate();
    protected abstract void quit();
    protected abstract List<AccelerateAppInfo> getAccAppList();

    protected void updateAutoSwitch() {
        mIsAutoRun = mPreference.getAccelerateAuto();
    }

    /**
     * With a stored remind time of 0 the gap always exceeds a day; with one 23 hours old it
     * returns false.
     */
    protected boolean isAllowRemindForTime() {
        long time = System.currentTimeMillis();
        long lastTime = mPreference.getMemoryRemindLastTime();
        return (time - lastTime) >= REMIND_TIME_INTERVAL;
    }

    /**
     * Null or empty input, or an empty current list, returns at once without scanning.
     */
    protected void removeAccAppList(List<String> accList) {
        if (accList == null || accList.size() < 1 || mAccAppList.size() < 1) {
            return;
        }
        for (String pkgName : accList) {
            for (AccelerateAppInfo accelerateAppInfo : mAccAppList) {
                if (pkgName.equals(accelerateAppInfo.getmPkgName())) {
                    mAccAppList.remove(accelerateAppInfo);
                    // Stopping after the first match avoids a ConcurrentModificationException from
                    // continuing to iterate a list just modified; it also means each name removes
                    // at most one entry.
                    break;
                }
            }
        }
    }
}
