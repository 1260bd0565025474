/*
 * Reads and writes per-hour battery usage rows through a content provider URI, one row per uid,
 * recorded hour and save type. Every read goes through query, which turns each cursor row into a
 * BatteryInfo and closes the cursor. Every write goes through delete or batchInsert. The many
 * finder methods differ only in the where clause they build from the recordTime, saveType,
 * drainType, uid and packages columns. The save paths replace data: saveAllBatteryInfo and
 * saveBgAllBatteryInfo first delete rows of the same hours and save type, then insert the new
 * list, while countAppBattery folds hourly rows into per-uid totals.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;
import com.motorola.mya.performance.service.battery.engine.SearchType;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shared as one instance per process via getInstance; mLastClearTime is its only field that
 * changes after construction and throttles clearOut7DayBatteryInfo.
 */
public class BatteryInfoDao {
    /**
     * class name used for log.
     */
    LogUtil.Logger logger = LogUtil.getLogger(BatteryInfoDao.class.getSimpleName());

    /**
     * Created on the first getInstance call and reused afterwards, so the context passed on later
     * calls is ignored.
     */
    static BatteryInfoDao _INSTANCE;
    private ContentResolver mResolver;
    private Uri mUri;
    /**
     * 86,400,000 ms, used both as the interval between clears and as the width of the window in
     * getOneDayAppBatteryInfos.
     */
    private static final long ONE_DAY_TIME_MILLI = 24 * 60 * 60 * 1000L;
    /**
     * Starts at 0, so the first clearOut7DayBatteryInfo call in a process always runs; the value
     * lives only in memory and resets when the process restarts.
     */
    private long mLastClearTime;

    /**
     * Binds the resolver of the given context to the battery info URI once; every query and delete
     * below goes to this URI.
     */
    BatteryInfoDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = PerformanceProviderConstants.CONTENT_URI_BATTERY_INFO;
    }

    public static BatteryInfoDao getInstance(Context context) {
        if(_INSTANCE == null) {
            _INSTANCE = new BatteryInfoDao(context);
        }
        return _INSTANCE;
    }

    /**
     * The where string is passed as raw SQL with no selection args, so callers build complete
     * clauses with literal values; returns true only when at least one row was removed.
     */
    public boolean delete(String where) {
        int rowNum = mResolver.delete(mUri, where, null);
        return rowNum > 0;
    }

    /**
     * Returns null when the resolver gives no cursor and an empty list when nothing matches. A
     * null projection asks for all columns. Callers append "LIMIT 1" to sortOrder to fetch a
     * single row. The finally block closes the cursor even if building a BatteryInfo throws.
     */
    public List<BatteryInfo> query(String where, String sortOrder) {
        Cursor c = null;
        try {
            c = mResolver.query(mUri, null, where, null, sortOrder);
            if(c == null) {
                return null;
            }
            List<BatteryInfo> list = new ArrayList<>();
            while (c.moveToNext()) {
                list.add(new BatteryInfo(c));
            }
            return list;
        } finally {
            if(c != null) {
                c.close();
            }
        }
    }

    /**
     * Converts each entry in order and sends them in one bulkInsert; the list must be non-null,
     * and an empty list sends an empty array.
     */
    public void batchInsert(List<BatteryInfo> list) {
        ContentValues[] valuesArray = new ContentValues[list.size()];
        for(int i = 0, size = list.size();i < size;i++) {
            valuesArray[i] = BatteryInfo.getContentValues(list.get(i));
        }
        mResolver.bulkInsert(mUri, valuesArray);
    }

    /**
     * Null or empty input is ignored, so existing rows are kept.
     */
    public void saveAllBatteryInfo(List<BatteryInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Collects the distinct hours present in the list; the contains check only skips re-adding
        // a value the HashSet would ignore anyway.
        Set<Long> recordTimeSet = new HashSet<>();
        for (BatteryInfo batteryInfo : list) {
            if(!recordTimeSet.contains(batteryInfo.recordTime)) {
                recordTimeSet.add(batteryInfo.recordTime);
            }
        }
        // Removing HOURLY rows at those hours before inserting keeps a re-saved hour from
        // appearing twice; the delete always uses the HOURLY type, whatever saveType the new
        // entries carry.
        deleteHourlyBatteryInfo(recordTimeSet, BatteryInfo.SaveType.HOURLY.value());
        batchInsert(list);
    }

    /**
     * Deletes rows of save types 0, 3, 4 and 6 whose recordTime is before the start of the last
     * 7-day window, which HourlyUtils derives from the current time aligned to the hour; rows of
     * other save types are kept.
     */
    public void clearOut7DayBatteryInfo() {
        long currentTime = System.currentTimeMillis();
        // runs at most once a day
        if(currentTime - mLastClearTime < ONE_DAY_TIME_MILLI) {
            return;
        }
        // The timestamp is stored before the delete runs, so the next attempt waits a full day
        // even if this delete removes nothing.
        mLastClearTime = currentTime;
        String where = "(saveType = 0 OR saveType = 3 OR saveType = 4 OR saveType = 6) AND recordTime < "
                + HourlyUtils.last7DayStartTime(HourlyUtils
                .alignHourlyTime(currentTime));
        delete(where);
    }

    /**
     * Builds "(recordTime = a OR recordTime = b ...) AND saveType = s"; for example {1000, 2000}
     * with type 0 gives "(recordTime = 1000 OR recordTime = 2000) AND saveType = 0", with terms in
     * HashSet iteration order. A null or empty set deletes nothing.
     */
    public void deleteHourlyBatteryInfo(Set<Long> recordTimeSet, int saveType) {
        StringBuilder where = new StringBuilder();
        if(recordTimeSet != null && !recordTimeSet.isEmpty()) {
            for (Long recordTime : recordTimeSet) {
                // The first term opens the parenthesis and later ones join with OR, so the
                // saveType condition applies to the whole group rather than only the last time.
                if(where.length() > 0) {
                    where.append(" OR ");
                } else {
                    where.append("(");
                }
                where.append("recordTime = " + recordTime);
            }
            if(where.length() > 0) {
                where.append(") AND saveType = " + saveType);
            }
            delete(where.toString());
        }
    }

    /**
     * Deletes every row whose saveType equals that of the first entry, then inserts the whole
     * list, so all entries are expected to share that save type; null or empty input does nothing.
     */
    public void clearAndSaveTypeBattery(List<BatteryInfo> list) {
        if(list == null || list.isEmpty()) {
            return;
        }
        delete("saveType=" + list.get(0).saveType);
        batchInsert(list);
    }

    /**
     * Looks up the uid by package name, deletes all rows of that uid and returns it; when no row
     * lists the package, the uid is -1 and the delete targets uid = -1.
     */
    public int removeUninstallPackage(String packageName) {
        logger.d("removeUninstallPackage: " + packageName);
        int uid = getPackageUid(packageName);
        String where = "uid = " + uid;
        delete(where);
        return uid;
    }

    public int getPackageUid(String packageName) {
        // LIKE "%name%" is a substring match that narrows the candidates, and appending GROUP BY
        // to the where clause yields one row per distinct packages string; substring hits such as
        // "com.ab" for "com.a" are filtered by the exact comparison below.
        String where = "packages like \"%" + packageName + "%\" GROUP BY packages";
        List<BatteryInfo> list = query(where, null);
        if (list != null && !list.isEmpty()) {
            for (BatteryInfo info : list) {
                String pkg = info.packages;
                // packages is stored as "[pkg1, pkg2, ...]"
                if (!TextUtils.isEmpty(pkg) && pkg.startsWith("[")) {
                    pkg = pkg.replace("[", "");
                    pkg = pkg.replace("]", "");
                    String[] pkgs = pkg.split(", ");
                    for (String temp : pkgs) {
                        // Returns the uid of the first row whose list contains the name exactly;
                        // otherwise the loop falls through to -1.
                        if (packageName.equals(temp)) {
                            return info.uid;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Fetches the newest recordTime among saveType 8 rows by sorting descending with LIMIT 1 in
     * the sort order; returns 0 when there are none.
     */
    public long getLastHourlySaveTime() {
        StringBuilder where = new StringBuilder("saveType = ");
        where.append(8).append(" ");
        List<BatteryInfo> list = query(where.toString()
                , " recordTime DESC LIMIT 1");
        if(list == null || list.isEmpty()) {
            return 0;
        }
        return list.get(0).recordTime;
    }

    /**
     * Collects the distinct uids that have saveType 0 APP rows in (startTime, endTime] with uid of
     * at least 10000 (the start of Android application uids) and non-null packages; GROUP BY uid
     * rides at the end of the where clause. Returns an empty set, never null.
     */
    public Set<Integer> getAllUid(long startTime, long endTime) {
        Set<Integer> uidSet = new HashSet<>();
        StringBuilder where = new StringBuilder("(");
        where.append("recordTime").append(" > ").append(startTime);
        where.append(" AND ").append("recordTime").append(" <= ").append(endTime);
        where.append(" AND ").append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        where.append(" AND ").append("saveType").append(" = ").append(0);
        where.append(" AND ").append("uid").append(" >= ").
                append(10000);
        where.append(" AND ").append("packages").append(" is not null ");
        where.append(") ");
        where.append("GROUP BY ").append("uid").append(" ");
        StringBuilder order = new StringBuilder();
        order.append(" recordTime DESC").append(" ");
        List<BatteryInfo> list = query(where.toString(), order.toString());
        if (list == null || list.isEmpty()) {
            return uidSet;
        }
        for (BatteryInfo info : list) {
            uidSet.add(info.uid);
        }
        return uidSet;
    }

    /**
     * Earliest recordTime among saveType 0 rows via ascending order with LIMIT 1; 0 when the table
     * holds none.
     */
    public long getOldestHourlySaveTime() {
        StringBuilder where = new StringBuilder();
        where.append("saveType").append(" = ").append(0).append(" ");
        List<BatteryInfo> list = query(where.toString()
                , "recordTime" + " ASC " + "LIMIT 1");
        if(list == null || list.isEmpty()) {
            return 0;
        }
        return list.get(0).recordTime;
    }

    public SparseArray<BatteryHourlyCountInfo> getAppOneDayCountInfo(long startTime) {
        // wholeDayTime returns the day's start and end bounds, which getAppBatteryInfos then
        // aligns to the hour before querying.
        long[] wholeTime = HourlyUtils.wholeDayTime(startTime);
        List<BatteryInfo> batteryList = getAppBatteryInfos(wholeTime[0], wholeTime[1]);
        return countAppBattery(batteryList, SearchType.NONE);
    }

    /**
     * Returns an empty array for null or empty input. The first row seen for a uid seeds a
     * BatteryHourlyCountInfo with hourly = 1 and that row's values, and later rows of the same uid
     * are merged through add. For example, three rows for uid 10050 give one entry seeded from the
     * first row plus two add calls. packages, drainType and total1DayTime come from whichever row
     * of that uid arrives first.
     */
    public SparseArray<BatteryHourlyCountInfo> countAppBattery(List<BatteryInfo> queryList, SearchType searchType) {
        SparseArray<BatteryHourlyCountInfo> sparseArray = new SparseArray<>();
        if(queryList == null || queryList.isEmpty()) {
            return sparseArray;
        }
        for(BatteryInfo info:queryList) {
            BatteryHourlyCountInfo countInfo = sparseArray.get(info.uid);
            if(countInfo == null) {
                countInfo = new BatteryHourlyCountInfo();
                countInfo.hourly = 1;
                countInfo.uid = info.uid;
                countInfo.packages = info.packages;
                countInfo.drainType = info.drainType;
                countInfo.hourlyTotalPower = info.hourlyTotalPower;
                countInfo.hourlyWakeLockTime = info.hourlyWakeLockTime;
                countInfo.hourlyMobileRadioPowerMah = info.hourlyMobileRadioPowerMah;
                countInfo.hourlyWifiPowerMah = info.hourlyWifiPowerMah;
                countInfo.hourlyCpuPowerMah = info.hourlyCpuPowerMah;
                countInfo.hourlyWakeLockPowerMah = info.hourlyWakeLockPowerMah;
                countInfo.hourlyGpsPowerMah = info.hourlyGpsPowerMah;
                countInfo.total1DayTime = HourlyUtils.getWholeDaySaveTime(info.recordTime);
                countInfo.searchType = searchType;
                sparseArray.put(info.uid, countInfo);
            } else {
                countInfo.add(info);
            }
        }
        return sparseArray;
    }

    /**
     * Bounds are aligned to the hour and the range is half-open, (start, end], so the row at the
     * aligned start hour is excluded and the one at the end hour is included.
     */
    public List<BatteryInfo> getAppBatteryInfos(long startTime, long endTime) {
        StringBuilder where = new StringBuilder();
        where.append("recordTime").append(" > ").append(HourlyUtils.alignHourlyTime(startTime));
        where.append(" AND ").append("recordTime").append(" <= ").append(HourlyUtils.alignHourlyTime(endTime));
        where.append(" AND ").append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        where.append(" AND ").append("saveType").append(" = ").append(0);
        return query(where.toString(), null);
    }

    /**
     * Entry i of the three parallel lists gives one uid and its own (start, end] window, and each
     * becomes a parenthesised group joined by OR; for example uids [10001, 10002] with windows (a,
     * c] and (b, d] give "(... uid = 10001 AND recordTime > a AND recordTime <= c ...) OR (...)".
     * Null, empty or mismatched lists return null without querying.
     */
    public List<BatteryInfo> getAppBatteryInfos(List<Integer> uidList, List<Long> startTimeList, List<Long> endTimeList) {
        if (uidList == null || startTimeList == null || endTimeList == null
                || uidList.size() == 0 || uidList.size() != startTimeList.size() || startTimeList.size() != endTimeList.size()) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < uidList.size(); i++) {
            if(where.length() > 0) {
                where.append(" OR ");
            }
            where.append("(");
            where.append("drainType").append(" = ").append("\"").append("APP").append("\"");
            where.append(" AND ").append("saveType").append(" = ").append(0);
            where.append(" AND ").append("uid").append(" = ").append(uidList.get(i));
            where.append(" AND ").append("recordTime").append(" > ").append(startTimeList.get(i));
            where.append(" AND ").append("recordTime").append(" <= ").append(endTimeList.get(i));
            where.append(" AND ").append("packages").append(" is not null");
            where.append(")");
        }
        return query(where.toString(), null);
    }

    /**
     * All uids share one (startTime, endTime] window that is not aligned here; the uid terms are
     * OR-ed inside one parenthesis so the other conditions apply to every uid. A null or empty set
     * returns null.
     */
    public List<BatteryInfo> getAppBatteryInfos(Set<Integer> uidSet, long startTime, long endTime) {
        if (uidSet == null || uidSet.size() == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        where.append("(");
        for (int uid : uidSet) {
            // A length above that of the lone "(" means a uid term was already written, so an OR
            // separator is needed.
            if (where.length() > "(".length()) {
                where.append(" OR ");
            }
            where.append("uid").append(" = ").append(uid);
        }
        where.append(")");
        where.append(" AND ").append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        where.append(" AND ").append("saveType").append(" = ").append(0).append(" ");
        where.append(" AND ").append("recordTime").append(" > ").append(startTime);
        where.append(" AND ").append("recordTime").append(" <= ").append(endTime);
        where.append(" AND ").append("packages").append(" is not null");
        return query(where.toString(), null);
    }

    /**
     * Returns HOURLY rows stored at exactly the hour that contains time, since the stored
     * recordTime values are compared with the aligned value.
     */
    public List<BatteryInfo> getBatteryInfos(long time) {
        StringBuilder where = new StringBuilder();
        where.append("recordTime").append("=").append(HourlyUtils.alignHourlyTime(time));
        where.append(" AND ").append("saveType").append("=").append(BatteryInfo.SaveType.HOURLY.value());
        return query(where.toString(), null);
    }

    /**
     * Returns all rows of the given save type, in the provider's default order.
     */
    public List<BatteryInfo> getBatteryInfos(BatteryInfo.SaveType saveType) {
        StringBuilder where = new StringBuilder();
        where.append("saveType").append("=").append(saveType.value());
        return query(where.toString(), null);
    }

    /**
     * Returns saveType 4 APP rows at exactly recordTime whose hourlyTotalPower is strictly above
     * drain, highest drain first; recordTime is not aligned here, so it must equal a stored value.
     */
    public List<BatteryInfo> getBatteryRapidDrain(long recordTime, double drain) {
        StringBuilder where = new StringBuilder();
        where.append(" ").append("recordTime").append(" = ").append(recordTime);
        where.append(" AND ").append("hourlyTotalPower").append(" > ").append(drain);
        where.append(" AND ").append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        where.append(" AND ").append("saveType").append(" = ").append(4);
        where.append(" AND ").append("packages").append(" is not null");
        StringBuilder order = new StringBuilder();
        order.append(" ").append("hourlyTotalPower").append(" desc ");
        return query(where.toString(), order.toString());
    }

    /**
     * Returns saveType 0 rows in (startTime, endTime] with uid strictly above 10000, oldest first;
     * unlike the other app queries this one applies no drainType filter.
     */
    public List<BatteryInfo> getNeedUploadToServerList(long startTime, long endTime) {
        StringBuilder where = new StringBuilder();
        where.append(" ").append("recordTime").append(" > ").append(startTime);
        where.append(" AND ").append("recordTime").append(" <= ").append(endTime);
        where.append(" AND ").append("uid").append(" > ")
                .append(10000).append(" ");
        where.append(" AND ").append("saveType").append(" = ")
                .append(0);
        StringBuilder order = new StringBuilder();
        order.append("recordTime").append(" ASC ");
        return query(where.toString(), order.toString());
    }

    /**
     * Returns BG_HOURLY rows stored at the hour that contains time.
     */
    public List<BatteryInfo> getBgBatteryInfos(long time) {
        StringBuilder where = new StringBuilder();
        where.append("recordTime").append("=").append(HourlyUtils.alignHourlyTime(time));
        where.append(" AND ").append("saveType").append("=").append(BatteryInfo.SaveType.BG_HOURLY.value());
        return query(where.toString(), null);
    }

    /**
     * Returns every BG_HOURLY row, whatever its time or uid.
     */
    public List<BatteryInfo> getBgAllBatteryInfos() {
        StringBuilder where = new StringBuilder();
        where.append("saveType").append("=").append(BatteryInfo.SaveType.BG_HOURLY.value());
        return query(where.toString(), null);
    }

    /**
     * Returns null when the uid set is null or empty; otherwise it matches any of the uids at the
     * hour that contains lastActiveTime, with the OR group parenthesised before the AND
     * conditions.
     */
    public List<BatteryInfo> getBgBatteryInfos(Set<Integer> uidSet, long lastActiveTime) {
        long time = HourlyUtils.alignHourlyTime(lastActiveTime);
        StringBuilder where = new StringBuilder();
        List<BatteryInfo> list = null;
        if (uidSet != null && !uidSet.isEmpty()) {
            for (Integer v : uidSet) {
                if (where.length() > 0) {
                    where.append(" OR ");
                } else {
                    where.append("(");
                }
                where.append("uid").append(" = ").append(v);
            }
            if (where.length() > 0) {
                where.append(")");
                where.append(" AND ").append("recordTime").append(" = ").append(time);
                where.append(" AND ").append("saveType").append(" = ").append(BatteryInfo.SaveType.BG_HOURLY.value());
            }
            list = query(where.toString(), null);
        }
        return list;
    }

    /**
     * Newest recordTime among saveType 9 rows, or 0 when none exist.
     */
    public long getBgLastHourlySaveTime() {
        StringBuilder where = new StringBuilder();
        where.append("saveType").append(" = ").append(9).append(" ");
        List<BatteryInfo> list = query(where.toString()
                , "recordTime DESC LIMIT 1");
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.get(0).recordTime;
    }

    /**
     * Same replace step as saveAllBatteryInfo but for BG_HOURLY rows; the list must be non-null,
     * and an empty list deletes nothing and bulk inserts an empty array.
     */
    public void saveBgAllBatteryInfo(List<BatteryInfo> list) {
        Set<Long> timeSet = new HashSet<>();
        for (BatteryInfo batteryInfo : list) {
            if (!timeSet.contains(batteryInfo.recordTime)) {
                timeSet.add(batteryInfo.recordTime);
            }
        }
        deleteHourlyBatteryInfo(timeSet, BatteryInfo.SaveType.BG_HOURLY.value());
        batchInsert(list);
    }

    /**
     * Queries the hourly app battery rows of the given uid in the time range.
     * @param uid uid
     */
    public List<BatteryInfo> getAppBatteryInfoListByUid(int uid, long startTime, long endTime) {
        // Bounds are used as given, not aligned to the hour, and rows come back newest first.
        StringBuilder where = new StringBuilder();
        where.append("recordTime").append(" > ").append(startTime);
        where.append(" AND ").append("recordTime").append(" <= ").append(endTime);
        where.append(" AND ").append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        where.append(" AND ").append("saveType").append(" = ").append(0);
        where.append(" AND ").append("uid").append("= ").append(uid);
        StringBuilder order = new StringBuilder();
        order.append(" ").append("recordTime").append(" DESC ");
        return query(where.toString(), order.toString());
    }

    /**
     * Sums hourlyCpuPowerMah over HOURLY APP rows in (startTime, endTime]. The inner ifnull counts
     * null cells as 0, and the outer one turns the null sum over no rows into 0, so the provider
     * returns a single numeric row.
     */
    public double getCpuDrainCountInfo(long startTime, long endTime) {
        String[] projection = {
                "ifnull(sum(ifnull(" + "hourlyCpuPowerMah" + ",0)),0)"
        };
        StringBuilder selectionType = new StringBuilder();
        selectionType.append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        selectionType.append(" AND ").append("saveType").append(" = ").append(BatteryInfo.SaveType.HOURLY.value());
        selectionType.append(" AND ").append("recordTime").append(" > ").append("?  ");
        selectionType.append("AND ").append("recordTime").append(" <= ").append("? ");
        // The two times are bound to the "?" placeholders in order, the start to the lower bound
        // and the end to the upper bound.
        String[] selectionArgs = {"" + startTime, "" + endTime};
        Cursor c = mResolver.query(mUri, projection, selectionType.toString(), selectionArgs, null);
        try {
            if(c != null) {
                while (c.moveToNext()) {
                    // Returns the value from the first row right away; the finally block still
                    // closes the cursor.
                    double hourlyCpuPowerMah = c.getDouble(0);
                    logger.i("getCpuDrainCountInfo drainPower=" + hourlyCpuPowerMah);
                    return hourlyCpuPowerMah;
                }
            }
        } catch (Exception e) {
            logger.e("getCpuDrainCountInfo error msg=" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached when there is no cursor, no row, or a logged exception while reading the cursor.
        return 0;
    }

    /**
     * Covers (targetDate, targetDate + one day] for the given save type, with targetDate used
     * unaligned.
     */
    public List<BatteryInfo> getOneDayAppBatteryInfos(int saveType, long targetDate) {
        StringBuilder where = new StringBuilder();
        where.append(" ").append("drainType").append(" = ")
                .append("\"").append("APP").append("\"");
        where.append(" AND ").append("saveType").append(" = ").append(saveType);
        where.append(" AND ").append("recordTime").append(" > ").append(targetDate);
        where.append(" AND ").append("recordTime").append(" <= ").append(targetDate + ONE_DAY_TIME_MILLI);
        return query(where.toString(), null);
    }
}
