/*
 * Turns cumulative battery sipper counters into per-hour records keyed by drainType + uid. In
 * saveForHourly, the current sipper list is copied into mUsageList and BaseTrace's pipeline runs.
 * That pipeline reloads the previous hourly snapshot, loads the regress baseline, differences APP
 * entries against the snapshot and interpolates other drain types for each missed hour. A raw
 * snapshot is then stored under the system save type, and resetData clears every per-run field.
 * Subclasses supply the sipper list, the save-type codes and all storage reads and writes.
 */
package com.motorola.mya.performance.service.battery.trace;

import android.content.Context;
import android.os.UserManager;

import com.motorola.mya.common.reflection.BatterySipperProxy;
import com.motorola.mya.common.reflection.BatteryStatsHelperProxy;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBatteryTrace extends BaseTrace {

    final LogUtil.Logger logger = LogUtil.getLogger("BaseBatteryTrace");

    /**
     * One hour in milliseconds, used for the first-hour-after-boot window and, multiplied by 1000,
     * for the rollback check.
     */
    final long HOURLY = HourlyUtils.HOUR;//unit ms

    /**
     * Baseline at the regress time, keyed like "APP10123"; computeRollback interpolates from it.
     */
    HashMap<String, BatteryInfo> mRegressMap = new HashMap<>();

    /**
     * Raw sipper objects copied in by saveForHourly and wrapped in BatterySipperProxy on each use.
     */
    List<Object> mUsageList = new ArrayList<>();//BatterySipper

    /**
     * Cumulative values of the previous hour per key; hourly figures are the current cumulative
     * value minus this entry.
     */
    HashMap<String, BatteryInfo> mPreviousHourlyMap = new HashMap<>();

    List<BatteryInfo> mHourlyBatteryResult = new ArrayList<>();

    /**
     * Field initializers run after super(context) has set mContext, so these can use it.
     */
    BatteryInfoDao mDb = BatteryInfoDao.getInstance(mContext);
    TracePreference mTracePreference = new TracePreference(mContext);
    UserManager mUm = (UserManager) mContext.getSystemService(Context.USER_SERVICE);

    BatteryStatsHelperProxy mStatsHelper;

    public BaseBatteryTrace(Context context, BatteryStatsHelperProxy statsHelperProxy) {
        super(context);
        mStatsHelper = statsHelperProxy;
    }

    public abstract List<Object> getUsageList();

    public abstract long getScreenOffSaveTime();

    public abstract List<BatteryInfo> getSystemBatteryFromDb();

    public abstract int getHourlySaveType();

    public abstract int getScreenOffSaveType();

    public abstract int getSystemSaveType();

    public abstract void saveScreenOffData(List<BatteryInfo> batteryList);

    public abstract void saveAllData(List<BatteryInfo> batteryList);

    public abstract List<BatteryInfo> getScreenOffBattery(long screenOffTime);

    public abstract long getHourlyLastSaveTime();

    /**
     * Skips when there is no usage, during the first hour after boot, or when the stats period
     * equals the one stored at the last screen-off save. The new period is stored before saving,
     * so a repeat call with the same period does nothing.
     */
    @Override
    public void saveForScreenOff() {
        logger.d("savePowerScreenOff");

        List<Object> usageList = getUsageList();
        if (usageList == null || usageList.isEmpty()) {
            return;
        }
        if (isFirstAfterBoot()) {
            logger.d("firstAfterBoot return");
            return;
        }

        long lastStatsPeriod = mTracePreference.getStatsPeriodScreenOff();
        long currentStatsPeriod = mStatsHelper.getStatsPeriod();
        if (lastStatsPeriod == currentStatsPeriod) {
            logger.d("statsPeriod not change");
            return;
        }

        List<BatteryInfo> batteryList = new ArrayList<>();
        for (Object batterySipper : usageList) {
            BatterySipperProxy sipper = new BatterySipperProxy(batterySipper);
            batteryList.add(getBatteryInfoFromSipper(sipper, getScreenOffSaveType()));
        }

        mTracePreference.setStatsPeriodScreenOff(currentStatsPeriod);
        saveScreenOffData(batteryList);
    }

    @Override
    public long getLastScreenOffSaveTime() {
        return getScreenOffSaveTime();
    }

    /**
     * Besides returning the time, reloads mPreviousHourlyMap from storage; BaseTrace.saveForHourly
     * calls this before getRegressInfos and the rollback, which both depend on that map.
     */
    @Override
    public long getLastHourlySaveTime() {
        long hourlyLastSaveTime = getHourlyLastSaveTime();

        listToMap(getSystemBatteryFromDb(), mPreviousHourlyMap);

        return hourlyLastSaveTime;
    }

    /**
     * Takes the screen-off snapshot when it is newer than the last hourly save, otherwise the
     * stored system snapshot. This matches the later of the two times that computeRegressTime
     * picks.
     */
    @Override
    protected void getRegressInfos() {
        super.getRegressInfos();

        List<BatteryInfo> list = null;
        if (mLastScreenOffSaveTime > mLastHourlySaveTime) {
            list = getScreenOffBattery(mLastScreenOffSaveTime);
        } else {
            list = getSystemBatteryFromDb();
        }
        listToMap(list, mRegressMap);
    }

    /**
     * Rollback is turned off while the current stats period is below HOURLY * 1000; BaseTrace then
     * saves only the current hour.
     */
    @Override
    protected boolean enableRollback() {
        boolean enableRollback = true;
        if (mStatsHelper.getStatsPeriod() - HOURLY * 1000 < 0) {
            enableRollback = false;
        }

        return enableRollback;
    }

    /**
     * Handles APP sippers only, leaving other drain types to computeRollback, and adds nothing
     * when no previous snapshot exists.
     */
    @Override
    public void getAppBatteryInfo() {
        boolean isFirstAfterBoot = isFirstAfterBoot();

        if (mPreviousHourlyMap.isEmpty()) {
            return;
        }

        BatterySipperProxy sipper;
        String key;
        BatteryInfo info;
        for (Object batterySipper : mUsageList) {
            sipper = new BatterySipperProxy(batterySipper);
            if ("APP".equals(sipper.drainType)) {//Only care APP
                key = sipper.drainType + sipper.uid;
                info = computeHourlyInfo(getBatteryInfoFromSipper(sipper, getHourlySaveType()), key, isFirstAfterBoot);
                if (info != null) {
                    mHourlyBatteryResult.add(info);
                }
            }
        }
    }

    /**
     * Called once per missed hour, oldest first, with the offset from mCurTime back to that hour's
     * boundary. For each non-APP sipper that has a baseline, every counter is interpolated between
     * the baseline and the current total. The interpolated cumulative record becomes the next
     * hour's baseline, and its difference from the previous baseline is the hourly result.
     */
    @Override
    public void computeRollback(long curTimeMinusOffset) {

        // The boot check uses the hour being rebuilt, not the current time.
        boolean isFirstAfterBoot = isFirstAfterBoot(mCurTime - curTimeMinusOffset);

        BatteryInfo info;
        String packageArray[];
        String key;
        List<BatteryInfo> hourlyList = new ArrayList<>();
        List<BatteryInfo> baselineList = new ArrayList<>();
        if (mRegressMap.isEmpty() || mPreviousHourlyMap.isEmpty()) {
            return;
        }
        for (Object batterySipper : mUsageList) {
            BatterySipperProxy sipper = new BatterySipperProxy(batterySipper);
            if ("APP".equals(sipper.drainType)) {
                continue;
            } else {
                info = new BatteryInfo();
                info.uid = sipper.uid;
                info.drainType = sipper.drainType;
                packageArray = getPackages(sipper.uid);
                if (packageArray != null && packageArray.length > 0) {
                    info.packages = Arrays.toString(packageArray);
                }
                info.recordRealTime = mCurTime;
                info.saveType = getHourlySaveType();
                info.recordTime = mCurTime - curTimeMinusOffset;
                key = info.drainType + info.uid;
                // Sippers with no baseline entry are skipped, so they get no rolled-back hour.
                if(mRegressMap.get(key) != null) {
                    info.hourlyTotalPower = computeTotal(mRegressMap.get(key).hourlyTotalPower, sipper.totalPowerMah, curTimeMinusOffset, mTotalDurationRegressTime);
                    // Wake lock time is interpolated as a double and truncated to long.
                    info.hourlyWakeLockTime = (long) computeTotal(mRegressMap.get(key).hourlyWakeLockTime, sipper.wakeLockTimeMs, curTimeMinusOffset, mTotalDurationRegressTime);
                    info.hourlyMobileRadioPowerMah = computeTotal(mRegressMap.get(key).hourlyMobileRadioPowerMah, sipper.mobileRadioPowerMah, curTimeMinusOffset, mTotalDurationRegressTime);
                    info.hourlyWifiPowerMah = computeTotal(mRegressMap.get(key).hourlyWifiPowerMah, sipper.wifiPowerMah, curTimeMinusOffset, mTotalDurationRegressTime);
                    info.hourlyCpuPowerMah = computeTotal(mRegressMap.get(key).hourlyCpuPowerMah, sipper.cpuPowerMah, curTimeMinusOffset, mTotalDurationRegressTime);
                    info.hourlyWakeLockPowerMah = computeTotal(mRegressMap.get(key).hourlyWakeLockPowerMah, sipper.wakeLockPowerMah, curTimeMinusOffset, mTotalDurationRegressTime);
                    info.hourlyGpsPowerMah = computeTotal(mRegressMap.get(key).hourlyGpsPowerMah, sipper.gpsPowerMah, curTimeMinusOffset, mTotalDurationRegressTime);

                    baselineList.add(info);
                    // computeHourlyInfo returns a new differenced record when a previous entry
                    // exists, otherwise this same object.
                    info = computeHourlyInfo(info, key, isFirstAfterBoot);
                    hourlyList.add(info);
                }
            }
        }
        // Replacing the previous snapshot with this hour's interpolated values makes the next,
        // later hour difference against this one.
        mPreviousHourlyMap.clear();
        listToMap(baselineList, mPreviousHourlyMap);
        mHourlyBatteryResult.addAll(hourlyList);
    }

    @Override
    public void saveForHourly() {
        // Synchronized on mUsageList so two saveForHourly calls on this instance run one after the
        // other over the shared maps and lists.
        synchronized (mUsageList) {
            logger.d("saveForHourly");

            List<Object> usageList = getUsageList();
            if (usageList == null || usageList.isEmpty()) {
                return;
            }
            mUsageList.addAll(usageList);

            super.saveForHourly();

            //record statsPeriod
            mTracePreference.setStatsPeriodLastTrace(mStatsHelper.getStatsPeriod());

            // Clears all per-run state so the next call starts from values loaded afresh through
            // the hooks.
            resetData();
        }
    }

    private void resetData() {
        mLastScreenOffSaveTime = 0;
        mLastHourlySaveTime = 0;
        mRegressTime = 0;
        mTotalDurationRegressTime = 0;
        mCurTime = 0;
        mRegressMap.clear();
        mPreviousHourlyMap.clear();
        mHourlyBatteryResult.clear();
        mUsageList.clear();
    }

    @Override
    protected void saveAllData() {
        logger.d("saveAllData");
        super.saveAllData();

        saveAllData(mHourlyBatteryResult);
    }

    /**
     * Stores each sipper's raw cumulative values under the system save type, unlike the hourly
     * records, which are differences.
     */
    @Override
    protected void saveSystemData() {
        List<BatteryInfo> batteryList = new ArrayList<>();
        for (Object batterySipper : mUsageList) {
            BatterySipperProxy sipper = new BatterySipperProxy(batterySipper);
            batteryList.add(getBatteryInfoFromSipper(sipper, getSystemSaveType()));
        }
        mDb.clearAndSaveTypeBattery(batteryList);
    }

    /**
     * Used when rollback is disabled: records raw cumulative values for every drain type under the
     * hourly save type, with no differencing.
     */
    @Override
    protected void saveThisHourData() {
        logger.d("saveThisHourData");

        super.saveThisHourData();

        for (Object batterySipper : mUsageList) {
            BatterySipperProxy sipper = new BatterySipperProxy(batterySipper);
            BatteryInfo info = getBatteryInfoFromSipper(sipper, getHourlySaveType());
            mHourlyBatteryResult.add(info);
        }
        saveAllData(mHourlyBatteryResult);
    }

    /**
     * recordTime is the current time aligned to the hour. packages is the Arrays.toString form
     * such as "[a, b]", or stays unset for a negative uid or no packages.
     */
    private BatteryInfo getBatteryInfoFromSipper(BatterySipperProxy sipper, int saveType) {
        BatteryInfo batteryInfo = new BatteryInfo();
        batteryInfo.uid = sipper.uid;
        batteryInfo.saveType = saveType;
        batteryInfo.hourlyTotalPower = sipper.totalPowerMah;
        batteryInfo.drainType = sipper.drainType.toString();
        String packageArray[] = getPackages(sipper.uid);
        if (packageArray != null && packageArray.length > 0) {
            batteryInfo.packages = Arrays.toString(packageArray);
        }
        batteryInfo.recordRealTime = System.currentTimeMillis();
        batteryInfo.recordTime = HourlyUtils.alignHourlyTime(batteryInfo.recordRealTime);
        batteryInfo.hourlyWakeLockTime = sipper.wakeLockTimeMs;
        batteryInfo.hourlyMobileRadioPowerMah = sipper.mobileRadioPowerMah;
        batteryInfo.hourlyWifiPowerMah = sipper.wifiPowerMah;
        batteryInfo.hourlyCpuPowerMah = sipper.cpuPowerMah;
        batteryInfo.hourlyWakeLockPowerMah = sipper.wakeLockPowerMah;
        batteryInfo.hourlyGpsPowerMah = sipper.gpsPowerMah;

        return batteryInfo;
    }

    /**
     * Returns info unchanged when there is no previous snapshot, in the first hour after boot, or
     * when the key has no previous entry. Otherwise each counter is current minus previous: CPU 50
     * mAh now and 42 mAh before gives 8 mAh.
     */
    private BatteryInfo computeHourlyInfo(BatteryInfo info, String key, boolean isFirstAfterBoot) {
        BatteryInfo result;
        if (mPreviousHourlyMap.isEmpty() || isFirstAfterBoot) {
            result = info;
        } else {
            if(mPreviousHourlyMap.get(key)== null) {
                return info;
            }
            result = new BatteryInfo();
            result.uid = info.uid;
            result.packages = info.packages;
            result.drainType = info.drainType;
            result.recordTime = info.recordTime;
            result.recordRealTime = info.recordRealTime;
            result.saveType = info.saveType;
            result.hourlyTotalPower = info.hourlyTotalPower - mPreviousHourlyMap.get(key).hourlyTotalPower;
            result.hourlyWakeLockTime = info.hourlyWakeLockTime - mPreviousHourlyMap.get(key).hourlyWakeLockTime;
            result.hourlyMobileRadioPowerMah = info.hourlyMobileRadioPowerMah - mPreviousHourlyMap.get(key).hourlyMobileRadioPowerMah;
            result.hourlyWifiPowerMah = info.hourlyWifiPowerMah - mPreviousHourlyMap.get(key).hourlyWifiPowerMah;
            result.hourlyCpuPowerMah = info.hourlyCpuPowerMah - mPreviousHourlyMap.get(key).hourlyCpuPowerMah;
            result.hourlyWakeLockPowerMah = info.hourlyWakeLockPowerMah - mPreviousHourlyMap.get(key).hourlyWakeLockPowerMah;
            result.hourlyGpsPowerMah = info.hourlyGpsPowerMah - mPreviousHourlyMap.get(key).hourlyGpsPowerMah;
        }

        return result;
    }

    boolean isFirstAfterBoot() {
        long curTime = System.currentTimeMillis();
        return isFirstAfterBoot(curTime);
    }

    /**
     * True only when a boot time is stored and curTime is less than one hour after it; with boot
     * at 10:00, 10:59 gives true and 11:00 gives false.
     */
    boolean isFirstAfterBoot(long curTime) {
        boolean isFirstAfterBoot = false;
        long bootCompleteTime = mTracePreference.getBootCompleteTime();
        if (bootCompleteTime > 0 && (curTime - HOURLY) < bootCompleteTime) {
            isFirstAfterBoot = true;
        }
        logger.d("firstAfterBoot: " + isFirstAfterBoot);
        return isFirstAfterBoot;
    }

    /**
     * Always clears the map first, so a null or empty list leaves it empty; a duplicate key keeps
     * the last item.
     */
    void listToMap(List<BatteryInfo> list, Map<String, BatteryInfo> map) {
        map.clear();
        if (list == null || list.isEmpty()) {
            return;
        }
        String key;
        for (BatteryInfo item : list) {
            key = item.drainType + item.uid;
            map.put(key, item);
        }
    }
}
