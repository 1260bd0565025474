// Wraps the platform's internal PowerProfile through reflection.
package com.motorola.mya.common.reflection;

import android.content.Context;
import android.util.Log;

public class PowerProfileProxy {
    private static final String TAG = "PowerProfileProxy";
    private static final Class<?> sClsPowerProfile =
            ProxyUtil.findClass("com.android.internal.os.PowerProfile");
    private Object mPowerProfile;

    public PowerProfileProxy(Context context) {
        try {
            mPowerProfile = sClsPowerProfile.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "PowerProfile unavailable", e);
        }
    }

    /**
     * @return the battery capacity in mAh, or 0 when the power profile is unavailable
     */
    public double getBatteryCapacity() {
        try {
            return (Double) ProxyUtil.invoke(ProxyUtil.getMethod("getBatteryCapacity",
                    sClsPowerProfile), mPowerProfile);
        } catch (Exception e) {
        }
        return 0;
    }
}
