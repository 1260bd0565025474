// Wraps the platform's internal BatteryStatsHelper (gone since Android P) through reflection.
package com.motorola.mya.common.reflection;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper class is looked up by name, so it is used wherever a device still ships it. Without
 * it, usage lists are empty, the stats period is 0, getStats() is null and
 * getBackgroundUsageList() throws NoSuchMethodError.
 */
public class BatteryStatsHelperProxy {
    private static final String TAG = "BatteryStatsHelperProxy";
    private static final Class<?> sClsHelper =
            ProxyUtil.findClass("com.android.internal.os.BatteryStatsHelper");
    /**
     * BatteryStats.STATS_SINCE_CHARGED.
     */
    private static final int STATS_SINCE_CHARGED = 0;
    private Object mHelper;

    public BatteryStatsHelperProxy(Context context, boolean collectBatteryBroadcast) {
        if (sClsHelper == null) {
            Log.w(TAG, "BatteryStatsHelper unavailable");
            return;
        }
        try {
            mHelper = sClsHelper.getConstructor(Context.class, boolean.class)
                    .newInstance(context, collectBatteryBroadcast);
        } catch (Exception e) {
            Log.e(TAG, "BatteryStatsHelper not created", e);
        }
    }

    public void create(Bundle icicle) {
        if (mHelper == null) {
            return;
        }
        try {
            ProxyUtil.invoke(ProxyUtil.getMethod("create", sClsHelper, Bundle.class), mHelper,
                    icicle);
        } catch (Exception e) {
            Log.e(TAG, "create failed", e);
        }
    }

    /**
     * Recomputes the usage lists for the stats since the last charge.
     */
    public void refreshStatsSinceCharged(List<UserHandle> profiles) {
        if (mHelper == null) {
            return;
        }
        try {
            ProxyUtil.invoke(ProxyUtil.getMethod("refreshStats", sClsHelper, int.class, List.class),
                    mHelper, STATS_SINCE_CHARGED, profiles);
        } catch (Exception e) {
            Log.e(TAG, "refreshStats failed", e);
        }
    }

    /**
     * A copy of the helper's BatterySipper list; read each one with BatterySipperProxy.
     */
    public List<Object> getUsageList() {
        return getList("getUsageList");
    }

    /**
     * The vendor's list of background BatterySipper objects.
     *
     * @throws NoSuchMethodError when the helper or its getBackgroundUsageList() is absent
     */
    public List<Object> getBackgroundUsageList() {
        if (mHelper == null) {
            throw new NoSuchMethodError("BatteryStatsHelper.getBackgroundUsageList");
        }
        try {
            ProxyUtil.getMethod("getBackgroundUsageList", sClsHelper);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError("BatteryStatsHelper.getBackgroundUsageList");
        }
        return getList("getBackgroundUsageList");
    }

    /**
     * @return the length of the stats period in microseconds, or 0 without the helper
     */
    public long getStatsPeriod() {
        if (mHelper == null) {
            return 0;
        }
        try {
            return (Long) ProxyUtil.invoke(ProxyUtil.getMethod("getStatsPeriod", sClsHelper),
                    mHelper);
        } catch (Exception e) {
            Log.e(TAG, "getStatsPeriod failed", e);
        }
        return 0;
    }

    /**
     * Null without the helper or when it holds no stats.
     */
    public BatteryStatsProxy getStats() {
        if (mHelper == null) {
            return null;
        }
        try {
            Object stats = ProxyUtil.invoke(ProxyUtil.getMethod("getStats", sClsHelper), mHelper);
            if (stats != null) {
                return new BatteryStatsProxy(stats);
            }
        } catch (Exception e) {
            Log.e(TAG, "getStats failed", e);
        }
        return null;
    }

    private List<Object> getList(String methodName) {
        List<Object> result = new ArrayList<>();
        if (mHelper == null) {
            return result;
        }
        try {
            List<?> list = (List<?>) ProxyUtil.invoke(ProxyUtil.getMethod(methodName, sClsHelper),
                    mHelper);
            if (list != null) {
                result.addAll(list);
            }
        } catch (Exception e) {
            Log.e(TAG, methodName + " failed", e);
        }
        return result;
    }
}
