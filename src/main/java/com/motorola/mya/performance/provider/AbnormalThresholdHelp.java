/*
 * Loads background-usage thresholds from two content-provider tables and answers per-package
 * threshold queries. The first getInstance call builds the singleton and fills the default set. It
 * then reads PolicyThreshold rows into per-package, per-type and default ThresholdValues sets, and
 * then reads PolicyType rows that map packages to types. It also registers an observer that
 * repeats both reads on a new thread whenever PolicyThreshold changes. The static getters resolve
 * a key through the package's own set, then its type's set, then the defaults. Device-wide
 * settings come only from default rows whose keys the per-set switch does not accept.
 */
package com.motorola.mya.performance.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.service.PerformanceServiceApp;

import java.util.HashMap;
import java.util.Map;

public class AbnormalThresholdHelp {
    /**
     * Built once under the getInstance lock and never replaced.
     */
    private static AbnormalThresholdHelp _sInstance;

    /**
     * Action codes stored next to each threshold value. ACTION_NONE is also what lookups return
     * when no level supplies an action.
     */
    private static final int ACTION_NONE = 0; // no action
    private static final int ACTION_DISABLE = 1;
    private static final int ACTION_KILL = 2;

    /**
     * Matched against a row's "type" column. "default" targets the default set, "app" targets a
     * per-package set keyed by the row's packageName, and any other text names a shared type set
     * keyed by that text.
     */
    private static final String THRESHOLD_TYPE_DEFAULT = "default";
    private static final String THRESHOLD_TYPE_SINGLE_APP = "app";

    /**
     * The first seven keys live inside ThresholdValues. The rest are device-wide and read only
     * from default rows. Matching is exact and case-sensitive, so device_bg_total_mAh must keep
     * its mixed case.
     */
    private static final String KEY_BG_GPS_MAH = "bg_gps_mah";
    private static final String KEY_BG_MOBILE_RD_MAH = "bg_mobile_rd_mah";
    private static final String KEY_BG_WIFI_MAH = "bg_wifi_mah";
    private static final String KEY_BG_CPU_MAH = "bg_cpu_mah";
    private static final String KEY_WAKELOCK_TIME_SECOND = "wakelock_time_second";
    private static final String KEY_APP_BG_TOTAL_MAH = "app_bg_total_mah";
    private static final String KEY_TIME_APP_IDLE_SECOND = "time_app_idle_second";
    private static final String KEY_TIME_REVIES_LENGTH_SECOND = "time_revies_length_second";
    private static final String KEY_TIME_REVIES_INTERVAL_SECOND = "time_revies_interval_second";
    private static final String KEY_DEVICE_BG_TOTAL_MAH = "device_bg_total_mAh";
    private static final String KEY_TIME_APP_USELESS_SECOND_FOR_KILL = "time_app_useless_second_for_kill";
    private static final String KEY_APP_BG_ALERT_MAH = "app_bg_alert_mah";
    private static final String KEY_IS_COLLECT_SOURCE_DATA = "is_collect_source_data";

    /**
     * Forces construction, so the provider queries and observer registration happen at a chosen
     * point rather than on the first getter call.
     */
    public static void init() {
        getInstance();
    }

    /**
     * The first call builds the Handler, so it must run on a thread with a Looper; observer
     * callbacks are delivered on that thread. initInternal runs while the class lock is held, so
     * other first callers wait until loading is done.
     */
    public static synchronized AbnormalThresholdHelp getInstance() {
        if (_sInstance == null) {
            _sInstance = new AbnormalThresholdHelp();
            _sInstance.initInternal();
        }

        return _sInstance;
    }

    /**
     * One set of thresholds. Any field left at INVALID_VALUE fails isValueValid, which makes
     * lookups fall through to the next level.
     */
    private static class ThresholdValues {
        /**
         * Negative infinity is never greater than 0, so it always reads as unset.
         */
        public static final double INVALID_VALUE = Double.NEGATIVE_INFINITY;
        private double mAppBgTotalMAh;
        private double mTimeAppIdleSecond;
        private double mBgGpsMAh;
        private int mBgGpsAction;
        private double mBgMobileRdMAh;
        private int mBgMobileRdAction;
        private double mBgWifiMAh;
        private int mBgWifiAction;
        /**
         * Held in milliseconds even though the key is in seconds. initValue converts the value and
         * getValue returns it unconverted.
         */
        private double mWakeLockTimeMs;
        private int mWakeLockAction;
        private double mBgCpuMAh;
        private int mBgCpuAction;

        private String mType;
        private String mPackageName;

        /**
         * Every value starts unset and every action starts as ACTION_NONE, so an empty set never
         * wins a lookup.
         */
        public ThresholdValues(final String type) {
            mAppBgTotalMAh = INVALID_VALUE;
            mTimeAppIdleSecond = INVALID_VALUE;
            mBgGpsMAh = INVALID_VALUE;
            mBgGpsAction = ACTION_NONE;
            mBgMobileRdMAh = INVALID_VALUE;
            mBgMobileRdAction = ACTION_NONE;
            mBgWifiMAh = INVALID_VALUE;
            mBgWifiAction = ACTION_NONE;
            mWakeLockTimeMs = INVALID_VALUE;
            mWakeLockAction = ACTION_NONE;
            mBgCpuMAh = INVALID_VALUE;
            mBgCpuAction = ACTION_NONE;

            mType = type;
        }

        public ThresholdValues(final String type, final String packageName) {
            mAppBgTotalMAh = INVALID_VALUE;
            mTimeAppIdleSecond = INVALID_VALUE;
            mBgGpsMAh = INVALID_VALUE;
            mBgGpsAction = ACTION_NONE;
            mBgMobileRdMAh = INVALID_VALUE;
            mBgMobileRdAction = ACTION_NONE;
            mBgWifiMAh = INVALID_VALUE;
            mBgWifiAction = ACTION_NONE;
            mWakeLockTimeMs = INVALID_VALUE;
            mWakeLockAction = ACTION_NONE;
            mBgCpuMAh = INVALID_VALUE;
            mBgCpuAction = ACTION_NONE;

            mType = type;
            mPackageName = packageName;
        }

        /**
         * Called only on the default set, before the provider rows are read, so that rows override
         * these values. Actions are left as they are. Examples: idle time is 4*3600 = 14400 s and
         * wake-lock time is 10*60*1000 = 600000 ms.
         */
        public void resetDefaultValues() {
            mAppBgTotalMAh = 10.0;
            mTimeAppIdleSecond = 4 * 3600;
            mBgGpsMAh = 2.5;
            mBgMobileRdMAh = 2.5;
            mBgWifiMAh = 2.5;
            mWakeLockTimeMs = 10 * 60 * 1000;
            mBgCpuMAh = 5.0;
        }

        /**
         * Returns false for a value that is not positive (0, negatives, NaN) or for a key outside
         * the seven per-set keys. The caller treats false as "try the device-wide keys". Because
         * of this, a stored 0 never overwrites an earlier value. The key must not be null, since
         * switching on a null String throws NullPointerException.
         */
        public boolean initValue(final String key, final double value, final int action) {
            if(!isValueValid(value)) {
                return false;
            }

            String keyString = key;
            switch (keyString) {
                case KEY_BG_GPS_MAH:
                    mBgGpsMAh = value;
                    mBgGpsAction = action;
                    break;
                case KEY_BG_MOBILE_RD_MAH:
                    mBgMobileRdMAh = value;
                    mBgMobileRdAction = action;
                    break;
                case KEY_BG_WIFI_MAH:
                    mBgWifiMAh = value;
                    mBgWifiAction = action;
                    break;
                case KEY_WAKELOCK_TIME_SECOND:
                    // Example: 600 stored seconds becomes 600000 ms.
                    mWakeLockTimeMs = value * 1000; // Second To Millisecond
                    mWakeLockAction = action;
                    break;
                case KEY_BG_CPU_MAH:
                    mBgCpuMAh = value;
                    mBgCpuAction = action;
                    break;
                // The total and idle keys have no action field, so their action column is ignored.
                case KEY_APP_BG_TOTAL_MAH:
                    mAppBgTotalMAh = value;
                    break;
                case KEY_TIME_APP_IDLE_SECOND:
                    mTimeAppIdleSecond = value;
                    break;
                default:
                    return false;
            }

            return true;
        }

        /**
         * Unknown keys give INVALID_VALUE. The wake-lock key gives milliseconds.
         */
        public double getValue(final String key) {
            String keyString = key;
            switch (keyString) {
                case KEY_BG_GPS_MAH:
                    return mBgGpsMAh;
                case KEY_BG_MOBILE_RD_MAH:
                    return mBgMobileRdMAh;
                case KEY_BG_WIFI_MAH:
                    return mBgWifiMAh;
                case KEY_WAKELOCK_TIME_SECOND:
                    return mWakeLockTimeMs;
                case KEY_BG_CPU_MAH:
                    return mBgCpuMAh;
                case KEY_APP_BG_TOTAL_MAH:
                    return mAppBgTotalMAh;
                case KEY_TIME_APP_IDLE_SECOND:
                    return mTimeAppIdleSecond;
                default:
                    break;
            }

            return INVALID_VALUE;
        }

        /**
         * The total key, the idle key and unknown keys all give ACTION_NONE.
         */
        public int getAction(final String key) {
            String keyString = key;
            int action = ACTION_NONE;
            switch (keyString) {
                case KEY_BG_GPS_MAH:
                    action = mBgGpsAction;
                    break;
                case KEY_BG_MOBILE_RD_MAH:
                    action = mBgMobileRdAction;
                    break;
                case KEY_BG_WIFI_MAH:
                    action = mBgWifiAction;
                    break;
                case KEY_WAKELOCK_TIME_SECOND:
                    action = mWakeLockAction;
                    break;
                case KEY_BG_CPU_MAH:
                    action = mBgCpuAction;
                    break;
                default:
                    break;
            }
            return action;
        }

        /**
         * Zero, negative numbers and NaN all count as invalid.
         */
        public boolean isValueValid(final double value) { return  value > 0;  }
    }

    /**
     * Device-wide settings. The constructor defaults stay in place unless a default-type row
     * carries the matching key.
     */
    private double mTimeReviesLengthSecond;
    private double mTimeReviesIntervalSecond;
    private double mDeviceBgTotalMAh;
    private double mTimeAppUselessSecondForKill;
    private double mAppBgAlertMah;
    /**
     * Kept as a double like the other values and interpreted by getIsCollectSourceData.
     */
    private double mIsCollectSourceData;

    /**
     * Maps a package name to a type name. It is filled only by initPolicyType and entries are
     * never removed.
     */
    private Map<String, String> mAppsTypeMap;
    /**
     * One key space holds both package names (from "app" rows) and type names. initPolicyType
     * therefore refuses to give a type to a package that has its own set.
     */
    private Map<String, ThresholdValues> mTypeThresholdValuesMap;
    /**
     * Always non-null, and also used as the lock for the default values.
     */
    private ThresholdValues mDefaultThresholdValues;
    private Handler mHandler;

    /**
     * Example defaults: 24*3600 = 86400 s, 4*3600 = 14400 s and 48*3600 = 172800 s. Nothing is
     * read from the provider here; getInstance adds that through initInternal.
     */
    public AbnormalThresholdHelp() {
        mAppsTypeMap = new HashMap<String, String>();
        mTypeThresholdValuesMap = new HashMap<String, ThresholdValues>();
        mDefaultThresholdValues = new ThresholdValues(THRESHOLD_TYPE_DEFAULT);

        mTimeReviesLengthSecond = 24 * 3600;
        mTimeReviesIntervalSecond = 4* 3600;
        mDeviceBgTotalMAh = 100;
        mTimeAppUselessSecondForKill = 48 * 3600;
        mAppBgAlertMah = 30;
        mIsCollectSourceData = 0;

        mHandler = new Handler();
    }

    /**
     * The order matters. Defaults are reset before rows overwrite them, and thresholds load before
     * types because initPolicyType keeps a mapping only if the type's set already exists. Only the
     * PolicyThreshold URI is observed (descendants included), so a PolicyType change by itself
     * triggers no reload.
     */
    private void initInternal() {
        mDefaultThresholdValues.resetDefaultValues();

        Context context = PerformanceServiceApp.getApplication();
        initPolicyThreshold();
        initPolicyType();
        context.getContentResolver().registerContentObserver(CommonProviderContract.PolicyThreshold.CONTENT_URI,
                true, new ContentObserver(mHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        reInit();
                    }
                });
    }

    /**
     * Nested locks follow the order mAppsTypeMap, then mTypeThresholdValuesMap, then
     * mDefaultThresholdValues, as the other methods also do. Rows only add or overwrite, so a
     * value whose row was deleted keeps its last loaded setting.
     */
    private void initPolicyThreshold() {
        Cursor cursor = null;
        final Context context = PerformanceServiceApp.getApplication();
        try {
            cursor = context.getContentResolver().query(CommonProviderContract.PolicyThreshold.CONTENT_URI, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                synchronized (mTypeThresholdValuesMap) {
                synchronized (mDefaultThresholdValues) {
                    do {
                        final String type = cursor.getString(cursor.getColumnIndex("type"));
                        if (TextUtils.isEmpty(type)) {
                            // Inside a do-while, continue still runs the loop condition, so
                            // moveToNext advances past the skipped row.
                            continue;
                        }

                        ThresholdValues thresholdValues = null;
                        if (THRESHOLD_TYPE_SINGLE_APP.equals(type)) {
                            final String packageName = cursor.getString(cursor
                                    .getColumnIndex("packageName"));
                            if (TextUtils.isEmpty(packageName)) {
                                continue;
                            }

                            // Example: a row with type "app", package com.x, key bg_gps_mah, value
                            // 3.0 and action 2 gives com.x's own set 3.0 with ACTION_KILL.
                            thresholdValues = mTypeThresholdValuesMap.get(packageName);
                            if (thresholdValues == null) {
                                thresholdValues = new ThresholdValues(type, packageName);
                                mTypeThresholdValuesMap.put(packageName, thresholdValues);
                            }
                        } else if (THRESHOLD_TYPE_DEFAULT.equals(type)) {
                            thresholdValues = mDefaultThresholdValues;
                        } else {
                            thresholdValues = mTypeThresholdValuesMap.get(type);
                            if (thresholdValues == null) {
                                thresholdValues = new ThresholdValues(type);
                                mTypeThresholdValuesMap.put(type, thresholdValues);
                            }
                        }

                        final String key = cursor.getString(cursor.getColumnIndex("key"));
                        final double value = cursor.getDouble(cursor.getColumnIndex("value"));
                        final int action = cursor.getInt(cursor.getColumnIndex("action"));
                        // Example: a default row with key device_bg_total_mAh and value 150 is
                        // rejected by initValue, so mDeviceBgTotalMAh becomes 150. A default row
                        // for bg_gps_mah with value 0 is also rejected, but it matches no case
                        // here and changes nothing.
                        if (!thresholdValues.initValue(key, value, action)) {
                            // Device-wide settings only come from the default threshold set
                            if (thresholdValues == mDefaultThresholdValues) {
                                String keyString = key;
                                switch (keyString) {
                                    case KEY_TIME_REVIES_LENGTH_SECOND:
                                        mTimeReviesLengthSecond = value;
                                        break;
                                    case KEY_TIME_REVIES_INTERVAL_SECOND:
                                        mTimeReviesIntervalSecond = value;
                                        break;
                                    case KEY_DEVICE_BG_TOTAL_MAH:
                                        mDeviceBgTotalMAh = value;
                                        break;
                                    case KEY_TIME_APP_USELESS_SECOND_FOR_KILL:
                                        mTimeAppUselessSecondForKill = value;
                                        break;
                                    case KEY_APP_BG_ALERT_MAH:
                                        mAppBgAlertMah = value;
                                        break;
                                    case KEY_IS_COLLECT_SOURCE_DATA:
                                        mIsCollectSourceData = value;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                continue;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Example: a row with type "game" and package com.x is kept only if "game" rows were loaded
     * and com.x has no "app" rows. Existing mappings are overwritten but never cleared.
     */
    private void initPolicyType() {
        Cursor cursor = null;
        final Context context = PerformanceServiceApp.getApplication();

        try {
            cursor = context.getContentResolver().query(CommonProviderContract.PolicyType.CONTENT_URI, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                synchronized (mAppsTypeMap) {
                synchronized (mTypeThresholdValuesMap) {
                    do {
                        final String type = cursor.getString(cursor.getColumnIndex("type"));
                        final String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(packageName) &&
                                mTypeThresholdValuesMap.containsKey(type) &&
                                !mTypeThresholdValuesMap.containsKey(packageName)) {
                            mAppsTypeMap.put(packageName, type);
                        }
                    } while (cursor.moveToNext());
                }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The queries run on a new thread so the Handler's thread is not blocked. Each provider change
     * starts its own thread, and overlapping reloads are kept apart only by the per-map locks.
     */
    private void reInit() {
        new Thread(){
            @Override
            public void run() {
                initPolicyThreshold();
                initPolicyType();
            }
        }.start();
    }

    // Lookup order: app-specific values, then the app's type, then the defaults
    private double getThresholdValue(final String packageName, final String key) {
        // With an empty package or key, Double.MAX_VALUE is returned in place of a threshold. A
        // level counts only if its value is positive. The default level is returned as is, so an
        // unknown key yields negative infinity. Example: com.x's own GPS value is unset and type
        // "game" has 4.0, so the result is 4.0. With neither set, the default 2.5 applies.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key)) {
            double value = ThresholdValues.INVALID_VALUE;
            synchronized (mTypeThresholdValuesMap) {
                ThresholdValues thresholdValues = mTypeThresholdValuesMap.get(packageName);
                if (thresholdValues != null) {
                    value = thresholdValues.getValue(key);
                    if (thresholdValues.isValueValid(value)) {
                        return value;
                    }
                }
            }

            synchronized (mAppsTypeMap) {
                String type = mAppsTypeMap.get(packageName);
                if (!TextUtils.isEmpty(type)) {
                    synchronized (mTypeThresholdValuesMap) {
                    ThresholdValues thresholdValues = mTypeThresholdValuesMap.get(type);
                    if (thresholdValues != null) {
                        value = thresholdValues.getValue(key);
                        if (thresholdValues.isValueValid(value)) {
                            return value;
                        }
                    }
                    }
                }
            }

            synchronized (mDefaultThresholdValues) {
                return mDefaultThresholdValues.getValue(key);
            }
         }

        return Double.MAX_VALUE;
    }

    /**
     * Takes the action from the same level that getThresholdValue would take the value from, so a
     * value and its action always come from one set. With an empty package or key, ACTION_NONE is
     * returned.
     */
    private int getThresholdAction(final String packageName, final String key) {
        int action = ACTION_NONE;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(key)) {
            synchronized (mTypeThresholdValuesMap) {
                ThresholdValues thresholdValues = mTypeThresholdValuesMap.get(packageName);
                if (thresholdValues != null) {
                    if (thresholdValues.isValueValid(thresholdValues.getValue(key))) {
                        return thresholdValues.getAction(key);
                    }
                }
            }

            synchronized (mAppsTypeMap) {
                String type = mAppsTypeMap.get(packageName);
                if (!TextUtils.isEmpty(type)) {
                    ThresholdValues thresholdValues = mTypeThresholdValuesMap.get(type);
                    if (thresholdValues != null) {
                        if (thresholdValues.isValueValid(thresholdValues.getValue(key))) {
                            return thresholdValues.getAction(key);
                        }
                    }
                }
            }

            synchronized (mDefaultThresholdValues) {
                return mDefaultThresholdValues.getAction(key);
            }
        }

        return action;
    }

    /**
     * Each getter goes through getInstance, so the first call anywhere triggers the initial load.
     */
    public static double getBgGpsMAh(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_BG_GPS_MAH);
    }

    public static double getBgMobileRdMAh(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_BG_MOBILE_RD_MAH);
    }

    public static double getBgWifiMAh(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_BG_WIFI_MAH);
    }

    public static double getBgCpuMAh(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_BG_CPU_MAH);
    }

    /**
     * Returns milliseconds. initValue converts the stored seconds.
     */
    public static double getWakeLockTimeMs(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_WAKELOCK_TIME_SECOND);
    }

    public static double getAppBgTotalMAh(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_APP_BG_TOTAL_MAH);
    }

    public static double getTimeAppIdleSecond(final String packageName) {
        return getInstance().getThresholdValue(packageName, KEY_TIME_APP_IDLE_SECOND);
    }

    /**
     * Device-wide values are read without taking a lock.
     */
    public static double getTimeReviesLengthSecond() {
        return getInstance().mTimeReviesLengthSecond;
    }

    public static double getTimeReviesIntervalSecond() {
        return getInstance().mTimeReviesIntervalSecond;
    }

    public static double getDeviceBgTotalMAh() {
        return getInstance().mDeviceBgTotalMAh;
    }

    public static double getTimeAppUselessSecondForKill() {
        return getInstance().mTimeAppUselessSecondForKill;
    }

    public static double getAppBgAlertMah() {
        return getInstance().mAppBgAlertMah;
    }

    /**
     * The value is truncated before comparing. For example, 1.7 gives true, while 2.0 and 0.9 give
     * false.
     */
    public static boolean getIsCollectSourceData() {
        return (int)getInstance().mIsCollectSourceData == 1;
    }

    /**
     * A fixed 30*60*1000 = 1800000 ms that is not read from the provider.
     */
    public static long getRecentlyLaunchedIntervalMillisecond() {
        return 30 * 60 * 1000;
    }
}
