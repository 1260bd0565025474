/*
 * ORM-mapped record of one battery usage entry: a uid, its package list and drain type, total and
 * per-component power figures, wake-lock time, a save type and two record times. The same fields
 * can be read from a Cursor, written as ContentValues and exported as a JSONObject, all under the
 * same key names. getFirstPackageName extracts one package from a bracketed list string.
 */
package com.motorola.mya.performance.database.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

import org.json.JSONException;
import org.json.JSONObject;

@DbTable
public class BatteryInfo {
    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;

    @DbField
    public double hourlyTotalPower;

    @DbField(version = 7)
    public long hourlyWakeLockTime;

    @DbField(version = 15)
    public double hourlyMobileRadioPowerMah;

    /**
     * The default of 0 equals the code of SaveType.HOURLY.
     */
    @DbField(defauleValue = "0",version = 2)
    public int saveType;

    @DbField
    public String drainType;

    @DbField
    public int uid;

    @DbField
    public String packages;

    @DbField(version = 7)
    public double hourlyWifiPowerMah;

    @DbField(version = 7)
    public double hourlyCpuPowerMah;

    @DbField(version = 7)
    public double hourlyWakeLockPowerMah;

    @DbField(version = 7)
    public double hourlyGpsPowerMah;

    @DbField
    public long recordTime;

    @DbField
    public long recordRealTime;

    /**
     * Returns the input unchanged when it is null, empty or does not start with "["; otherwise
     * splits on ", " and strips the brackets from the first piece. "[com.a, com.b]" gives "com.a",
     * "[com.a]" gives "com.a", and "com.a" is returned as is.
     */
    public static String getFirstPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        if (!packageName.startsWith("[")) {
            return packageName;
        }

        String[] packageInfo = packageName.split(", ");
        return packageInfo[0].replace("[", "").replace("]", "");
    }

    /**
     * Leaves out _id. A JSONException is only printed, so the object returned holds just the keys
     * put before the failure; org.json rejects NaN and infinite doubles this way.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_UID, uid);
            json.put("hourlyTotalPower", hourlyTotalPower);
            json.put("packages", packages);
            json.put("drainType", drainType);
            json.put(FIELD_RECORD_TIME, recordTime);
            json.put("recordRealTime", recordRealTime);
            json.put(FIELD_SAVE_TYPE, saveType);
            json.put("hourlyWakeLockTime", hourlyWakeLockTime);
            json.put("hourlyWifiPowerMah", hourlyWifiPowerMah);
            json.put("hourlyCpuPowerMah", hourlyCpuPowerMah);
            json.put("hourlyWakeLockPowerMah", hourlyWakeLockPowerMah);
            json.put("hourlyGpsPowerMah", hourlyGpsPowerMah);
            json.put("hourlyMobileRadioPowerMah", hourlyMobileRadioPowerMah);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public BatteryInfo() {
    }

    /**
     * Throws IllegalArgumentException if the cursor lacks any of these columns.
     */
    public BatteryInfo(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
        uid = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_UID));
        hourlyTotalPower = cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyTotalPower"));
        packages = cursor.getString(cursor.getColumnIndexOrThrow("packages"));
        drainType = cursor.getString(cursor.getColumnIndexOrThrow("drainType"));
        recordTime = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_RECORD_TIME));
        recordRealTime = cursor.getLong(cursor.getColumnIndexOrThrow("recordRealTime"));
        saveType = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_SAVE_TYPE));
        hourlyWakeLockTime = cursor.getLong(cursor.getColumnIndexOrThrow("hourlyWakeLockTime"));
        hourlyWifiPowerMah = cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyWifiPowerMah"));
        hourlyCpuPowerMah = cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyCpuPowerMah"));
        hourlyWakeLockPowerMah = cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyWakeLockPowerMah"));
        hourlyGpsPowerMah = cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyGpsPowerMah"));
        hourlyMobileRadioPowerMah = cursor.getDouble(cursor.getColumnIndexOrThrow("hourlyMobileRadioPowerMah"));
    }

    /**
     * Omits _id so the auto-increment key is assigned on insert; writes the same keys as
     * toJSONObject.
     */
    public static ContentValues getContentValues(BatteryInfo batteryInfo) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_UID, batteryInfo.uid);
        cv.put("hourlyTotalPower", batteryInfo.hourlyTotalPower);
        cv.put("packages", batteryInfo.packages);
        cv.put("drainType", batteryInfo.drainType);
        cv.put(FIELD_RECORD_TIME, batteryInfo.recordTime);
        cv.put("recordRealTime", batteryInfo.recordRealTime);
        cv.put(FIELD_SAVE_TYPE, batteryInfo.saveType);
        cv.put("hourlyWakeLockTime", batteryInfo.hourlyWakeLockTime);
        cv.put("hourlyWifiPowerMah", batteryInfo.hourlyWifiPowerMah);
        cv.put("hourlyCpuPowerMah", batteryInfo.hourlyCpuPowerMah);
        cv.put("hourlyWakeLockPowerMah", batteryInfo.hourlyWakeLockPowerMah);
        cv.put("hourlyGpsPowerMah", batteryInfo.hourlyGpsPowerMah);
        cv.put("hourlyMobileRadioPowerMah", batteryInfo.hourlyMobileRadioPowerMah);
        return cv;
    }

    // field DB
    public static final String FIELD_ID = "_id";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_RECORD_TIME = "recordTime";
    public static final String FIELD_SAVE_TYPE = "saveType";

    /**
     * {@link #HOURLY}: Foreground Hourly. <br/>
     * <br/>
     * <p>
     * {@link #SCREEN_OFF}: Deprecated. <br/>
     * {@link #AVERAGE_7_DAY}: Deprecated. <br/>
     * {@link #TOTAL_1_DAY}: Deprecated. <br/>
     * <p>
     * {@link #BG_HOURLY}: Background Hourly.<br/>
     * <br/>
     * <p>
     * {@link #BG_SCREEN_OFF}: Deprecated. <br/>
     * {@link #BG_AVERAGE_7_DAY}: Deprecated. <br/>
     * {@link #BG_TOTAL_1_DAY}: Deprecated.
     */
    public enum SaveType {
        /**
         * Codes run from 0 to 9; the constants without a Deprecated mark are HOURLY, BG_HOURLY,
         * SYSTEM and SYSTEM_BG.
         */
        HOURLY(0),

        @Deprecated
        SCREEN_OFF(1),

        @Deprecated
        AVERAGE_7_DAY(2),

        @Deprecated
        TOTAL_1_DAY(3),

        BG_HOURLY(4),

        @Deprecated
        BG_SCREEN_OFF(5),

        @Deprecated
        BG_AVERAGE_7_DAY(6),

        @Deprecated
        BG_TOTAL_1_DAY(7),

        SYSTEM(8),

        SYSTEM_BG(9);

        SaveType(int type) {
            this.type = type;
        }

        public int value() {
            return this.type;
        }

        /**
         * value() returns this explicit code rather than the ordinal, so reordering or inserting
         * constants does not change any value.
         */
        int type;
    }
}
