// Device identity strings sent with server requests; every getter returns a non-null String.
package com.motorola.mya.performance.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.motorola.mya.common.reflection.SystemPropertiesProxy;

public class DevicesUtils {

    private static final String PROP_MOT_BUILD_CUSTOMERID = "ro.mot.build.customerid";
    private static final String PROP_CARRIER = "ro.carrier";

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Empty when the platform refuses the device id (from Q on it needs a privileged permission).
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getMotBuildCustomid() {
        return SystemPropertiesProxy.get(PROP_MOT_BUILD_CUSTOMERID, "");
    }

    public static String getCarrier() {
        return SystemPropertiesProxy.get(PROP_CARRIER, "");
    }
}
