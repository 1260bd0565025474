// Copies the public values of the platform's internal BatterySipper (gone since Android P).
package com.motorola.mya.common.reflection;

import android.util.Log;

/**
 * The fields have the BatterySipper names. drainType is the name of its DrainType value, e.g.
 * "APP". A value that cannot be read keeps its default (null for drainType).
 */
public class BatterySipperProxy {
    private static final String TAG = "BatterySipperProxy";
    private static final Class<?> sClsSipper =
            ProxyUtil.findClass("com.android.internal.os.BatterySipper");

    public int uid;
    public String drainType;
    public double totalPowerMah;
    public long wakeLockTimeMs;
    public double cpuPowerMah;
    public double wakeLockPowerMah;
    public double mobileRadioPowerMah;
    public double wifiPowerMah;
    public double gpsPowerMah;

    public BatterySipperProxy(Object batterySipper) {
        try {
            uid = (Integer) ProxyUtil.invoke(ProxyUtil.getMethod("getUid", sClsSipper),
                    batterySipper);
            Object type = ProxyUtil.getField(sClsSipper, batterySipper, "drainType");
            drainType = type instanceof Enum ? ((Enum<?>) type).name() : String.valueOf(type);
            totalPowerMah = (Double) ProxyUtil.getField(sClsSipper, batterySipper, "totalPowerMah");
            wakeLockTimeMs = (Long) ProxyUtil.getField(sClsSipper, batterySipper, "wakeLockTimeMs");
            cpuPowerMah = (Double) ProxyUtil.getField(sClsSipper, batterySipper, "cpuPowerMah");
            wakeLockPowerMah = (Double) ProxyUtil.getField(sClsSipper, batterySipper,
                    "wakeLockPowerMah");
            mobileRadioPowerMah = (Double) ProxyUtil.getField(sClsSipper, batterySipper,
                    "mobileRadioPowerMah");
            wifiPowerMah = (Double) ProxyUtil.getField(sClsSipper, batterySipper, "wifiPowerMah");
            gpsPowerMah = (Double) ProxyUtil.getField(sClsSipper, batterySipper, "gpsPowerMah");
        } catch (Exception e) {
            Log.e(TAG, "BatterySipper not readable", e);
        }
    }
}
