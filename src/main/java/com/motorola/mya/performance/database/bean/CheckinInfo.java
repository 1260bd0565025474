/*
 * Row bean for one check record: a type, a packages string, three timestamps, and per-app power,
 * CPU, process-state and policy figures. Rows enter through the Cursor constructor and leave
 * through getContentValues for the database and toJSONObject for JSON, and all three use the same
 * column names. Numeric fields start at -1 or -255 rather than zero until they are assigned.
 * initInterceptAutoStartCount can fill one count from a map after construction.
 */
package com.motorola.mya.performance.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@DbTable(createVersion = 17)
public class CheckinInfo{

    /**
     * Column names shared by the cursor constructor, getContentValues and toJSONObject. The other
     * columns are named by inline string literals equal to their field names, so renaming a field
     * means changing those literals too.
     */
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PACKAGES = "packages";

    public static final String FIELD_START_TIME = "startTime";
    public static final String FIELD_END_TIME = "endTime";
    public static final String FIELD_CHECK_TIME = "checkTime";

    /**
     * Values for the type column. Nothing in this class checks type against them.
     */
    public static final String TYPE_DAILY = "daily";

    public static final String TYPE_MANUAL_CHECK = "manual_check";
    public static final String TYPE_MANUAL_DEAL = "manual_deal";
    public static final String TYPE_AUTO_CHECK = "auto_check";
    public static final String TYPE_AUTO_DEAL = "auto_deal";

    public static final String TYPE_MANUAL_HOURLY_DRAIN_POP_DEAL = "manual_deal_hourly_drain_pop";

    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;
    @DbField
    public String type;
    @DbField
    public String packages;
    @DbField
    public long startTime;
    @DbField
    public long endTime;
    @DbField
    public long checkTime;
    /**
     * Metric doubles default to -1 and status ints to -255. A value that is never assigned passes
     * unchanged into getContentValues and toJSONObject.
     */
    @DbField
    public double totalMAh = -1;
    @DbField
    public double totalBgMAh = -1;
    @DbField
    public double bgGpsMAh = -1;
    @DbField
    public double bgMobileRdMAh = -1;
    @DbField
    public double bgWifiMAh = -1;
    @DbField
    public double wakeLockTimeMAh = -1;
    @DbField
    public double wakeLockTimeMs = -1;
    @DbField
    public int bgGpsStatus = -255;
    @DbField
    public int bgNetwokStatus = -255;
    @DbField
    public int bgWakeLockStatus = -255;
    @DbField
    public int autoStartStatus = -255;

    @DbField(version = 36)
    public int blockStatus = -255;

    /**
     * Flags default to false, except powerOptimizeSwitch, which starts as true.
     */
    @DbField
    public boolean isInTempBlackList = false;
    @DbField(version = 18)
    public boolean isWhiteApp = false;

    @DbField(version = 20)
    public int curProcessMode = -1;
    @DbField(version = 37)
    public boolean powerOptimizeSwitch = true;
    @DbField(version = 20)
    public double cpuMAh = -1;
    @DbField(version = 20)
    public double cpuMs = -1;
    @DbField(version = 20)
    public double cpuFgMs = -1;
    @DbField(version = 22)
    public double fgActivityMs = 0;

    /**
     * These process-state times have no initializer, so they start at 0.0 rather than -1.
     */
    @DbField(version = 24)
    public double psTopTimeMs;
    @DbField(version = 24)
    public double psFgServiceTimeMs;
    @DbField(version = 24)
    public double psTopSleepingTimeMs;
    @DbField(version = 24)
    public double psFgTimeMs;
    @DbField(version = 24)
    public double psBgTimeMs;
    @DbField(version = 24)
    public double psCachedTimeMs;

    @DbField(version = 22)
    public double bgProcessMs = 0;
    @DbField(version = 22)
    public double lastUseTimeMs = 0;
    @DbField(version = 22)
    public double lastFgCpuTimeMs = 0;

    @DbField(version = 22)
    public boolean isSystemApp = false;
    /**
     * Stays -1 unless initInterceptAutoStartCount finds a usable entry or a cursor supplies a
     * value.
     */
    @DbField(version = 28)
    public int interceptAutoStartCount = -1;

    /**
     * Keeps every field at its declared default.
     */
    public CheckinInfo() {
    }


    /**
     * Reads every column by name. getColumnIndexOrThrow throws IllegalArgumentException for any
     * missing column, so the query must project all of them, not only the FIELD_ constants. The
     * four boolean columns are read as strings and parsed by string2Boolean, so both word and
     * numeric storage forms are accepted.
     */
    public CheckinInfo(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
        type = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_TYPE));
        packages = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_PACKAGES));
        startTime = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_START_TIME));
        endTime = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_END_TIME));
        checkTime = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_CHECK_TIME));
        totalMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("totalMAh"));
        totalBgMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("totalBgMAh"));
        bgGpsMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("bgGpsMAh"));
        bgMobileRdMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("bgMobileRdMAh"));
        bgWifiMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("bgWifiMAh"));
        wakeLockTimeMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("wakeLockTimeMAh"));
        wakeLockTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("wakeLockTimeMs"));
        bgGpsStatus = cursor.getInt(cursor.getColumnIndexOrThrow("bgGpsStatus"));
        bgNetwokStatus = cursor.getInt(cursor.getColumnIndexOrThrow("bgNetwokStatus"));
        bgWakeLockStatus = cursor.getInt(cursor.getColumnIndexOrThrow("bgWakeLockStatus"));
        autoStartStatus = cursor.getInt(cursor.getColumnIndexOrThrow("autoStartStatus"));
        blockStatus = cursor.getInt(cursor.getColumnIndexOrThrow("blockStatus"));
        isInTempBlackList = string2Boolean(cursor.getString(cursor.getColumnIndexOrThrow("isInTempBlackList")));
        isWhiteApp = string2Boolean(cursor.getString(cursor.getColumnIndexOrThrow("isWhiteApp")));
        curProcessMode = cursor.getInt(cursor.getColumnIndexOrThrow("curProcessMode"));
        powerOptimizeSwitch = string2Boolean(cursor.getString(cursor.getColumnIndexOrThrow("powerOptimizeSwitch")));
        cpuMAh = cursor.getDouble(cursor.getColumnIndexOrThrow("cpuMAh"));
        cpuMs = cursor.getDouble(cursor.getColumnIndexOrThrow("cpuMs"));
        cpuFgMs = cursor.getDouble(cursor.getColumnIndexOrThrow("cpuFgMs"));
        fgActivityMs = cursor.getDouble(cursor.getColumnIndexOrThrow("fgActivityMs"));
        psTopTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("psTopTimeMs"));
        psFgServiceTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("psFgServiceTimeMs"));
        psTopSleepingTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("psTopSleepingTimeMs"));
        psFgTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("psFgTimeMs"));
        psBgTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("psBgTimeMs"));
        psCachedTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("psCachedTimeMs"));
        bgProcessMs = cursor.getDouble(cursor.getColumnIndexOrThrow("bgProcessMs"));
        lastUseTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("lastUseTimeMs"));
        lastFgCpuTimeMs = cursor.getDouble(cursor.getColumnIndexOrThrow("lastFgCpuTimeMs"));
        isSystemApp = string2Boolean(cursor.getString(cursor.getColumnIndexOrThrow("isSystemApp")));
        interceptAutoStartCount = cursor.getInt(cursor.getColumnIndexOrThrow("interceptAutoStartCount"));
    }

    /**
     * Leaves interceptAutoStartCount unchanged when the map is null, when the map has no entry for
     * the key, or when the entry has fewer than three items. Example: an entry of {5, 2, 9} sets
     * the count to 9.
     */
    public void initInterceptAutoStartCount(String pkgName, Map<String, Integer[]> countMap) {
        if(countMap == null) {
            return;
        }
        // The lookup key is BatteryInfo.getFirstPackageName(pkgName), not pkgName itself, so map
        // keys must be in that form.
        Integer[] counts = countMap.get(BatteryInfo.getFirstPackageName(pkgName));
        if(counts == null || counts.length < 3) {
            return;
        }
        // Takes the third item. If that item is null, intValue throws NullPointerException.
        interceptAutoStartCount = counts[2].intValue();
    }

    /**
     * Builds JSON whose keys match the column names. org.json rejects NaN and infinite doubles
     * with JSONException.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(FIELD_TYPE, type);
            json.put(FIELD_PACKAGES, packages);
            json.put(FIELD_START_TIME, startTime);
            json.put(FIELD_END_TIME, endTime);
            json.put(FIELD_CHECK_TIME, checkTime);
            json.put("totalBgMAh", totalBgMAh);
            json.put("bgGpsMAh", bgGpsMAh);
            json.put("bgMobileRdMAh", bgMobileRdMAh);
            json.put("bgWifiMAh", bgWifiMAh);
            json.put("wakeLockTimeMAh", wakeLockTimeMAh);
            json.put("wakeLockTimeMs", wakeLockTimeMs);
            json.put("bgGpsStatus", bgGpsStatus);
            json.put("bgNetwokStatus", bgNetwokStatus);
            json.put("bgWakeLockStatus", bgWakeLockStatus);
            json.put("autoStartStatus", autoStartStatus);
            json.put("blockStatus", blockStatus);
            json.put("isInTempBlackList", isInTempBlackList);
            json.put("isWhiteApp", isWhiteApp);
            json.put("curProcessMode", curProcessMode);
            json.put("powerOptimizeSwitch", powerOptimizeSwitch);
            json.put("cpuMAh", cpuMAh);
            json.put("cpuMs", cpuMs);
            json.put("cpuFgMs", cpuFgMs);
            json.put("fgActivityMs", fgActivityMs);

            json.put("psTopTimeMs", psTopTimeMs);
            json.put("psFgServiceTimeMs", psFgServiceTimeMs);
            json.put("psTopSleepingTimeMs", psTopSleepingTimeMs);
            json.put("psFgTimeMs", psFgTimeMs);
            json.put("psBgTimeMs", psBgTimeMs);
            json.put("psCachedTimeMs", psCachedTimeMs);

            json.put("bgProcessMs", bgProcessMs);
            json.put("lastUseTimeMs", lastUseTimeMs);
            json.put("lastFgCpuTimeMs", lastFgCpuTimeMs);
            json.put("isSystemApp", isSystemApp);
            json.put("interceptAutoStartCount", interceptAutoStartCount);
        } catch (JSONException e) {
            // After a failed put, the object still returns, holding only the keys added before the
            // failure.
            e.printStackTrace();
        }
        return json;
    }

    public static ContentValues getContentValues(CheckinInfo data) {
        // A null row gives null, so callers must check before inserting.
        if (data == null) return null;
        // _id is left out, so the values set every column except the row id.
        ContentValues values = new ContentValues();
        values.put(FIELD_TYPE, data.type);
        values.put(FIELD_PACKAGES, data.packages);
        values.put(FIELD_START_TIME, data.startTime);
        values.put(FIELD_END_TIME, data.endTime);
        values.put(FIELD_CHECK_TIME, data.checkTime);
        values.put("totalMAh", data.totalMAh);
        values.put("totalBgMAh", data.totalBgMAh);
        values.put("bgGpsMAh", data.bgGpsMAh);
        values.put("bgMobileRdMAh", data.bgMobileRdMAh);
        values.put("bgWifiMAh", data.bgWifiMAh);
        values.put("wakeLockTimeMAh", data.wakeLockTimeMAh);
        values.put("wakeLockTimeMs", data.wakeLockTimeMs);
        values.put("bgGpsStatus", data.bgGpsStatus);
        values.put("bgNetwokStatus", data.bgNetwokStatus);
        values.put("bgWakeLockStatus", data.bgWakeLockStatus);
        values.put("autoStartStatus", data.autoStartStatus);
        values.put("blockStatus", data.blockStatus);
        values.put("isInTempBlackList", data.isInTempBlackList);
        values.put("isWhiteApp", data.isWhiteApp);
        values.put("curProcessMode", data.curProcessMode);
        values.put("powerOptimizeSwitch", data.powerOptimizeSwitch);
        values.put("cpuMAh", data.cpuMAh);
        values.put("cpuMs", data.cpuMs);
        values.put("cpuFgMs", data.cpuFgMs);
        values.put("fgActivityMs", data.fgActivityMs);
        values.put("psTopTimeMs", data.psTopTimeMs);
        values.put("psFgServiceTimeMs", data.psFgServiceTimeMs);
        values.put("psTopSleepingTimeMs", data.psTopSleepingTimeMs);
        values.put("psFgTimeMs", data.psFgTimeMs);
        values.put("psBgTimeMs", data.psBgTimeMs);
        values.put("psCachedTimeMs", data.psCachedTimeMs);
        values.put("bgProcessMs", data.bgProcessMs);
        values.put("lastUseTimeMs", data.lastUseTimeMs);
        values.put("lastFgCpuTimeMs", data.lastFgCpuTimeMs);
        values.put("isSystemApp", data.isSystemApp);
        values.put("interceptAutoStartCount", data.interceptAutoStartCount);
        return values;
    }

    // Accepts "true"/"false" in either case, otherwise a number where non-zero means true
    private boolean string2Boolean(String value) {
        // Only the exact spellings "true"/"TRUE" and "false"/"FALSE" count as words. Anything
        // else, including "True" or null, goes to Integer.valueOf, so "2" gives true, "0" gives
        // false, and non-numeric or null text throws NumberFormatException.
        if ("true".equals(value) || "TRUE".equals(value)) {
            return true;
        }
        if ("false".equals(value) || "FALSE".equals(value)) {
            return false;
        }
        return Integer.valueOf(value) != 0;
    }
}
