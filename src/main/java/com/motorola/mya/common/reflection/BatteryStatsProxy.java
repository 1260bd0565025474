// Wraps a BatteryStats object, as returned by BatteryStatsHelper.getStats(), through reflection.
package com.motorola.mya.common.reflection;

import android.util.Log;

/**
 * The method is looked up on the object's own class, so a BatteryStats subclass and any other
 * public class with the same public method both serve.
 */
public class BatteryStatsProxy {
    private static final String TAG = "BatteryStatsProxy";
    private final Object mStats;

    BatteryStatsProxy(Object stats) {
        mStats = stats;
    }

    /**
     * @param curTime elapsed realtime in microseconds
     * @return the estimated time until empty in microseconds, or -1 when unknown or the call
     * fails
     */
    public long computeBatteryTimeRemaining(long curTime) {
        try {
            return (Long) ProxyUtil.invoke(ProxyUtil.getMethod("computeBatteryTimeRemaining",
                    mStats.getClass(), long.class), mStats, curTime);
        } catch (Exception e) {
            Log.e(TAG, "computeBatteryTimeRemaining failed", e);
        }
        return -1;
    }
}
