package com.motorola.mya.performance.utils;

import android.os.Build;

/**
 * Feature switches; every method except supportBattery returns a constant.
 */
public class Feature {

    /**
     * Feature Maya Battery Savor
     *
     * @return Always true
     */
    public static boolean supportMaya() { return true; }

    /**
     * Feature Update Maya Threshold for Battery Savor
     *
     * @return Always false
     */
    public static boolean supportUpdateThreshold() { return false; }

    /**
     * Feature Maya BoostUp for Battery
     *
     * @return Always false
     */
    public static boolean supportBoostUp() { return false; }

    /**
     * Feature Maya Battery
     *
     * @return true on releases before Android P
     */
    public static boolean supportBattery() {
        // True only below API 28 (Android P), so battery features are off on P and later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * Feature to support self-checkin API
     *
     * @return Always false
     */
    public static boolean supportSelfCheckin() { return false; }

}
