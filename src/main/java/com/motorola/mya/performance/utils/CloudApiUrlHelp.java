/*
 * Builds the full URLs of the cloud endpoints by joining a host with a fixed relative path. A
 * single shared instance, created lazily by getInstance, reads the test-host system property once
 * when it is constructed, so later changes to the property are not seen. Each getter checks
 * mProductServer: with no test host set it prefixes the production host, otherwise the test host.
 */
package com.motorola.mya.performance.utils;

import com.motorola.mya.common.reflection.SystemPropertiesProxy;

public class CloudApiUrlHelp {
    /**
     * Holds the lazily created shared instance; it stays null until the first getInstance call.
     */
    public static CloudApiUrlHelp sInstance;
    /**
     * System property naming a test host such as "http://127.0.0.1:8080/"; when set, every getter
     * uses it.
     */
    private static final String PROP_TEST_HOST = "debug.mya.cloud.test_host";
    private String TEST_HOST = SystemPropertiesProxy.get(PROP_TEST_HOST, "https://203.0.113.80/");
    private String PRODUCT_HOST_BATTERY = "https://power.example/";

    private String PRODUCT_HOST_SAFES = "https://security.example/";

    private String SYS_DATA_BASE_URI = "safecenter/api/security/checkUpdate";
    private String CHECKIN_URI = "safecenter/api/security/log";
    private String DAILY_DEVICEINFO_URI = "safecenter/api/security/log2";
    private String PERMISSION_HISTORY_URI = "safecenter/api/security/log3";
    private String BATTERY_INFO_URI = "safecenter/api/analyze/log/batteryInfo";
    private String USAGE_STATS_INFO_URI = "safecenter/api/analyze/log/usageStatsInfo";

    /**
     * When true, all getters use PRODUCT_HOST_BATTERY; when false, all use TEST_HOST. False only
     * when PROP_TEST_HOST is set.
     */
    private boolean mProductServer = SystemPropertiesProxy.get(PROP_TEST_HOST, "").isEmpty();

    /**
     * Synchronized so that concurrent first calls cannot build two instances; every later call
     * returns the same object.
     */
    public static synchronized CloudApiUrlHelp getInstance() {
        if (sInstance == null) {
            sInstance = new CloudApiUrlHelp();
        }
        return sInstance;
    }

    public String getSysDatabaseUrl() {
        if (mProductServer) {
            return PRODUCT_HOST_BATTERY + SYS_DATA_BASE_URI;
        } else {
            return TEST_HOST + SYS_DATA_BASE_URI;
        }
    }

    public String getCheckinUrl() {
        if (mProductServer) {
            return PRODUCT_HOST_BATTERY + CHECKIN_URI;
        } else {
            return TEST_HOST + CHECKIN_URI;
        }
    }

    public String getDailyDeviceInfoUrl() {
        if (mProductServer) {
            return PRODUCT_HOST_BATTERY + DAILY_DEVICEINFO_URI;
        } else {
            return TEST_HOST + DAILY_DEVICEINFO_URI;
        }
    }

    public String getPermissionHistoryUrl() {
        if (mProductServer) {
            return PRODUCT_HOST_BATTERY + PERMISSION_HISTORY_URI;
        } else {
            return TEST_HOST + PERMISSION_HISTORY_URI;
        }
    }

    public String getBatteryInfoUrl() {
        if (mProductServer) {
            return PRODUCT_HOST_BATTERY + BATTERY_INFO_URI;
        } else {
            return TEST_HOST + BATTERY_INFO_URI;
        }
    }

    public String getUsageStatsInfoUrl() {
        if (mProductServer) {
            return PRODUCT_HOST_BATTERY + USAGE_STATS_INFO_URI;
        } else {
            return TEST_HOST + USAGE_STATS_INFO_URI;
        }
    }
}
