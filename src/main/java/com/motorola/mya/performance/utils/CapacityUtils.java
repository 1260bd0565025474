/*
 * Reads battery figures: design capacity in mAh from the power profile, and current level and
 * charging state from the sticky ACTION_BATTERY_CHANGED broadcast. registerReceiver with a null
 * receiver returns that broadcast without registering anything. getRemainingCapacity combines
 * capacity and level.
 */
package com.motorola.mya.performance.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.motorola.mya.common.reflection.PowerProfileProxy;

public class CapacityUtils {

    /**
     * @return mAh
     */
    public static double getBatteryCapacity(Context context) {
        return new PowerProfileProxy(context).getBatteryCapacity();
    }

    /**
     * @return percentage value. ex) 50%
     */
    public static int getRemainingLevel(Context context) {
        return getRemainingLevel(context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED)));
    }

    /**
     * @return percentage value. ex) 50%
     */
    public static int getRemainingLevel(Intent batteryStatus) {
        // Uses integer math: level 45 with scale 90 gives 45 * 100 / 90 = 50. A missing level
        // reads as 0, and a missing scale defaults to 100.
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 /
                batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    /**
     * @return mAh
     */
    public static int getRemainingCapacity(Context context) {
        // The cast applies to the product before the division; for example, 4000.0 mAh at 37%
        // gives 148000 / 100 = 1480 mAh.
        return (int) (getBatteryCapacity(context) * getRemainingLevel(context)) / 100;
    }

    /**
     * @return if battery charging, return true. else return false.
     */
    public static boolean getBatteryCharging(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // Both extras default to -1 when absent, which matches none of the compared constants.
        int mBatteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int mChargingMethod = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        LogUtil.Logger logger = LogUtil.getLogger("getBatteryCharging");
        boolean chargeStatus, usbCharge, acCharge;
        chargeStatus = mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING;
        usbCharge = mChargingMethod == BatteryManager.BATTERY_PLUGGED_USB;
        acCharge = mChargingMethod == BatteryManager.BATTERY_PLUGGED_AC;
        if (LogUtil.DEBUG) {
            logger.d("getBatteryCharging chargeStatus = " + chargeStatus);
            logger.d("getBatteryCharging usbCharge = " + usbCharge);
            logger.d("getBatteryCharging acCharge = " + acCharge);
        }

        // Reports charging when the status says so or the plug is USB or AC; any other plug type
        // counts only if the status is charging.
        if (chargeStatus || usbCharge || acCharge) {
            return true;
        }

        return false;
    }
}
