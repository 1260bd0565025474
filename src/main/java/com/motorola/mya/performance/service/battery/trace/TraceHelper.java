/*
 * Drives both traces from one shared BatteryStatsHelperProxy. Each save refreshes stats since
 * charge for the user's profiles, then runs the foreground trace before the background one.
 */
package com.motorola.mya.performance.service.battery.trace;

import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

import com.motorola.mya.common.reflection.BatteryStatsHelperProxy;

import java.util.concurrent.atomic.AtomicBoolean;

public class TraceHelper {
    /**
     * Static, so saves are serialized across every TraceHelper instance, and a refresh plus its
     * two saves never interleave with another.
     */
    private static final byte[] sLock = new byte[0];
    BatteryStatsHelperProxy mStatsHelper;
    UserManager mUm;
    private AtomicBoolean mScreenOffSaving = new AtomicBoolean(false);
    ITrace mBatteryTrace;
    ITrace mBgBatteryTrace;

    public TraceHelper(Context context) {
        mStatsHelper = new BatteryStatsHelperProxy(context, true);
        mUm = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Created once here before the traces are built, and both traces share this same proxy.
        mStatsHelper.create((Bundle) null);
        mBatteryTrace = new BatteryTraceHelper(context, mStatsHelper);
        mBgBatteryTrace = new BgBatteryTraceHelper(context, mStatsHelper);
    }

    public void saveForScreenOff() {
        // A screen-off request arriving while another is waiting or running returns at once
        // instead of queuing; hourly saves never skip like this.
        if (!mScreenOffSaving.compareAndSet(false, true)) {
            return;
        }
        synchronized (sLock) {
            mStatsHelper.refreshStatsSinceCharged(mUm.getUserProfiles());
            mBatteryTrace.saveForScreenOff();
            mBgBatteryTrace.saveForScreenOff();
            // Cleared inside the lock only after both screen-off saves finish.
            mScreenOffSaving.set(false);
        }
    }

    public void saveForHourly() {
        synchronized (sLock) {
            mStatsHelper.refreshStatsSinceCharged(mUm.getUserProfiles());
            mBatteryTrace.saveForHourly();
            mBgBatteryTrace.saveForHourly();
        }
    }
}
