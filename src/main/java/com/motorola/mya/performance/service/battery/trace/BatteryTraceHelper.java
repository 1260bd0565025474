/*
 * Supplies the foreground variant of BaseBatteryTrace, mapping its hourly, screen-off and system
 * save types to the HOURLY, SCREEN_OFF and SYSTEM values. Full data and the hourly save time go
 * through the database, while the screen-off snapshot is kept only in memory in mScreenOff. The
 * screen-off time and list read back whatever saveScreenOffData last stored.
 */
package com.motorola.mya.performance.service.battery.trace;

import android.content.Context;

import com.motorola.mya.common.reflection.BatteryStatsHelperProxy;
import com.motorola.mya.performance.database.bean.BatteryInfo;

import java.util.List;

public class BatteryTraceHelper extends BaseBatteryTrace {
    /**
     * In-memory screen-off snapshot, replaced rather than merged by each saveScreenOffData call,
     * and null until the first one.
     */
    private List<BatteryInfo> mScreenOff;

    public BatteryTraceHelper(Context context, BatteryStatsHelperProxy helper) {
        super(context, helper);
    }

    @Override
    public int getHourlySaveType() {
        return BatteryInfo.SaveType.HOURLY.value();
    }

    @Override
    public int getScreenOffSaveType() {
        return BatteryInfo.SaveType.SCREEN_OFF.value();
    }

    @Override
    public int getSystemSaveType() {
        return BatteryInfo.SaveType.SYSTEM.value();
    }

    @Override
    public long getHourlyLastSaveTime() {
        return mDb.getLastHourlySaveTime();
    }

    @Override
    public long getScreenOffSaveTime() {
        // Uses the first entry's recordTime as the snapshot time, so before any save, or after an
        // empty list is saved, this yields 0.
        return (mScreenOff == null || mScreenOff.isEmpty()) ? 0 : mScreenOff.get(0).recordTime;
    }

    @Override
    public List<BatteryInfo> getScreenOffBattery(long dropOnScreenOff) {
        return mScreenOff;
    }

    @Override
    public List<BatteryInfo> getSystemBatteryFromDb() {
        return mDb.getBatteryInfos(BatteryInfo.SaveType.SYSTEM);
    }

    @Override
    public List<Object> getUsageList() {
        return mStatsHelper.getUsageList();
    }

    @Override
    public void saveAllData(List<BatteryInfo> allBatteryInfoList) {
        mDb.saveAllBatteryInfo(allBatteryInfoList);
    }

    @Override
    public void saveScreenOffData(List<BatteryInfo> screenOffBatteryInfoList) {
        mScreenOff = screenOffBatteryInfoList;
    }
}
