/*
 * Wraps the Wi-Fi scanner system service through reflection so that background scans can be
 * started and stopped and the bucket periods read. The constructor fetches the service and, only
 * when it is non-null, resolves the three Method handles once. Each public method then invokes its
 * cached handle on the stored service. When the service or a handle is missing, the resulting
 * NullPointerException is caught and printed, and the call does nothing, or returns null for the
 * bucket periods.
 */
package com.motorola.mya.common.reflection;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiScannerProxy {
    private final String TAG = "WifiScannerProxy";
    private Object mWifiScanner;
    private Class mScannerClass;
    private Method mStartBackgroundScanMethod;
    private Method mGetBucketPeriodsMethod;
    private Method mStopBackgroundScanMethod;

    /**
     * Any exception from the service lookup leaves the scanner null, so no methods are resolved.
     */
    public WifiScannerProxy(Context context) {
        try {
            mWifiScanner = context.getSystemService("wifiscanner");
        } catch (Exception e) {
            Log.d(TAG, "Wifiscanner unavailable ! - cannot use background scans");
            mWifiScanner = null;
        }
        Log.d(TAG, "Wifi scanner = " + mWifiScanner);
        if (mWifiScanner != null) {
            initMethods();
        }
    }

    private void initMethods() {
        try {
            mScannerClass = Class.forName("android.net.wifi.WifiScanner");
            for (Method method : mScannerClass.getMethods()) {
                if (method.getName().equals("startBackgroundScan")) {
                    // Only a two-parameter startBackgroundScan is kept, matching the
                    // settings-plus-listener call in startBgScan. If several overloads qualify,
                    // the last one returned by getMethods wins.
                    if (method.getParameterTypes().length == 2) {
                        mStartBackgroundScanMethod = method;
                    }
                } else if (method.getName().equals("stopBackgroundScan")) {
                    // Any overload with this name is accepted, so the last one seen in getMethods
                    // order is the one kept.
                    mStopBackgroundScanMethod = method;
                } else if (method.getName().equals("getBucketPeriods")) {
                    mGetBucketPeriodsMethod = method;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void startBgScan(ScanSettingsProxy settings, Object listener) {
        try {
            // A null settings object also throws here and is caught by the NullPointerException
            // handler.
            mStartBackgroundScanMethod.invoke(mWifiScanner, settings.getScanSettings(), listener);
        } catch (IllegalAccessException | InvocationTargetException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void stopBgScan(Object listener) {
        try {
            mStopBackgroundScanMethod.invoke(mWifiScanner, listener);
        } catch (IllegalAccessException | InvocationTargetException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    public int[] getBucketPeriods() {
        // Stays null when the handle was never resolved or the call failed, so callers must check
        // for null.
        int[] bucketPeriods = null;
        try {
            bucketPeriods = (int[])mGetBucketPeriodsMethod.invoke(mWifiScanner);
        } catch (IllegalAccessException | InvocationTargetException | NullPointerException e) {
            e.printStackTrace();

        }
        return bucketPeriods;
    }
}
