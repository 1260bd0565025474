/*
 * Provides the hourly trace template. saveForHourly fixes the current time, asks for the last
 * screen-off and hourly save times and takes the later one as the regress point, then loads the
 * baseline. It either rebuilds missed hours oldest first through computeRollback followed by
 * saveAllData, or saves only this hour, and always ends with saveSystemData. The other hooks
 * default to doing nothing.
 */
package com.motorola.mya.performance.service.battery.trace;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.motorola.mya.performance.utils.HourlyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseTrace implements ITrace {

    Context mContext;

    long mLastScreenOffSaveTime;
    long mLastHourlySaveTime;
    long mRegressTime;
    double mTotalDurationRegressTime;//unit ms
    long mCurTime;
    TracePreference mTracePreference;

    public BaseTrace(Context context) {
        mContext = context;
        mTracePreference = new TracePreference(mContext);
    }

    abstract public long getLastScreenOffSaveTime();

    abstract public long getLastHourlySaveTime();

    public abstract void computeRollback(long curTimeMinusoffset);

    @Override
    public void saveForHourly() {
        mCurTime = System.currentTimeMillis();

        mLastScreenOffSaveTime = getLastScreenOffSaveTime();
        mLastHourlySaveTime = getLastHourlySaveTime();
        computeRegressTime();
        mTotalDurationRegressTime = mCurTime - mRegressTime;

        getRegressInfos();

        // Whole hours since the regress time, zero when nothing was ever saved; 3 h 25 min gives
        // 3.
        int count = 0;
        if (mRegressTime != 0) {
            count = (int) ((mCurTime - mRegressTime) / HourlyUtils.HOUR);
        }
        // The hour count is kept only when it agrees with the count derived from the later
        // recorded stats period; otherwise only the current hour is handled.
        long statsPeriod = Math.max(mTracePreference.getStatsPeriodLastTrace(), mTracePreference.getStatsPeriodScreenOff());
        long statsPeriodCount = (int) ((mCurTime - statsPeriod / 1000) / HourlyUtils.HOUR);
        if (count != statsPeriodCount) {
            count = 0;
        }

        // At least one offset is always present. At 14:25 with count 3 the offsets are 25, 85 and
        // 145 minutes, reversed so the hours rebuilt are 12:00, 13:00 and then 14:00.
        List<Long> curTimeList = new ArrayList<Long>(count);
        long offset = mCurTime - HourlyUtils.alignHourlyTime(mCurTime);
        curTimeList.add(offset);
        for (int i = 1; i < count; i++) {
            curTimeList.add(offset + i * HourlyUtils.HOUR);
        }
        Collections.reverse(curTimeList);

        // getAppBatteryInfo runs before the loop, so APP records are differenced against the
        // snapshot that computeRollback later replaces.
        if (enableRollback()) {
            getAppBatteryInfo();
            for (long curTime : curTimeList) {
                computeRollback(curTime);
            }
            saveAllData();
        } else {
            saveThisHourData();
        }

        saveSystemData();
    }

    protected boolean enableRollback() {
        return true;
    }

    void computeRegressTime() {
        mRegressTime = (mLastScreenOffSaveTime > mLastHourlySaveTime ? mLastScreenOffSaveTime : mLastHourlySaveTime);
    }

    protected void getRegressInfos() {

    }

    protected void saveThisHourData() {

    }

    protected void saveAllData() {

    }

    protected void saveSystemData() {

    }

    public void getAppBatteryInfo() {

    }

    String[] getPackages(int uid) {
        if (uid < 0) {
            return null;
        }
        return mContext.getPackageManager().getPackagesForUid(uid);
    }

    int getUid(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        int uid = -1;
        try {
            PackageManager pm = mContext.getPackageManager();
            uid = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }
        return uid;
    }

    /**
     * Interpolates linearly by the share of the duration elapsed at that hour; baseline 10, total
     * 40, duration 3 h and offset 1 h give 10 + 30 * 2/3 = 30.
     */
    double computeTotal(double regress, double oldTotal, long curTimeMinusOffset, double duration) {
        return regress + (oldTotal - regress) * ((duration - curTimeMinusOffset) / duration);
    }
}
