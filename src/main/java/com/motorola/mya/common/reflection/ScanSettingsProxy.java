// Holds a hidden WifiScanner.ScanSettings, built through reflection, for WifiScannerProxy.
package com.motorola.mya.common.reflection;

import android.util.Log;

public class ScanSettingsProxy {
    private static final String TAG = "ScanSettingsProxy";
    private Object mScanSettings;

    /**
     * The settings keep the platform defaults. They stay null when the class is absent.
     */
    public ScanSettingsProxy() {
        try {
            mScanSettings = Class.forName("android.net.wifi.WifiScanner$ScanSettings")
                    .getConstructor().newInstance();
        } catch (Exception e) {
            Log.e(TAG, "WifiScanner.ScanSettings unavailable", e);
        }
    }

    public Object getScanSettings() {
        return mScanSettings;
    }
}
