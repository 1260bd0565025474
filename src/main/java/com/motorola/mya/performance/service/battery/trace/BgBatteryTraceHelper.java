/*
 * Supplies the background variant of BaseBatteryTrace, mapping its save types to BG_HOURLY,
 * BG_SCREEN_OFF and SYSTEM_BG and using the database's background methods for the hourly time and
 * full saves. As in the foreground helper, the screen-off snapshot lives only in mScreenOff.
 * Unlike it, usage data may be missing on some devices, and every full save is followed by a daily
 * check-in report attempt.
 */
package com.motorola.mya.performance.service.battery.trace;

import android.content.Context;

import com.motorola.mya.common.reflection.BatteryStatsHelperProxy;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.service.checkin.CheckInHelperForService;

import java.util.List;

public class BgBatteryTraceHelper extends BaseBatteryTrace {
    /**
     * Screen-off snapshot held in memory only and replaced by each saveScreenOffData call.
     */
    private List<BatteryInfo> mScreenOff;

    public BgBatteryTraceHelper(Context context, BatteryStatsHelperProxy helper) {
        super(context, helper);
    }

    @Override
    public int getHourlySaveType() {
        return BatteryInfo.SaveType.BG_HOURLY.value();
    }

    @Override
    public int getScreenOffSaveType() {
        return BatteryInfo.SaveType.BG_SCREEN_OFF.value();
    }

    @Override
    public int getSystemSaveType() {
        return BatteryInfo.SaveType.SYSTEM_BG.value();
    }

    @Override
    public long getHourlyLastSaveTime() {
        return mDb.getBgLastHourlySaveTime();
    }

    @Override
    public List<BatteryInfo> getSystemBatteryFromDb() {
        return mDb.getBatteryInfos(BatteryInfo.SaveType.SYSTEM_BG);
    }

    @Override
    public long getScreenOffSaveTime() {
        // The first entry's recordTime is used, and 0 is returned when nothing or an empty list
        // was saved.
        return (mScreenOff == null || mScreenOff.isEmpty()) ? 0 : mScreenOff.get(0).recordTime;
    }

    @Override
    public List<BatteryInfo> getScreenOffBattery(long dropOnScreenOff) {
        return mScreenOff;
    }

    @Override
    public List<Object> getUsageList() {
        // The background usage method may not exist on the stats helper, so a NoSuchMethodError is
        // logged and null returned; callers must cope with a null list.
        try {
            return mStatsHelper.getBackgroundUsageList();
        } catch (NoSuchMethodError e) {
            logger.d(e.getMessage());
            return null;
        }
    }

    @Override
    public void saveAllData(List<BatteryInfo> allBatteryInfoList) {
        mDb.saveBgAllBatteryInfo(allBatteryInfoList);
        // Runs after every background full save, right after the data is written.
        CheckInHelperForService.getInstance().tryToCollectDailyReport();
    }

    @Override
    public void saveScreenOffData(List<BatteryInfo> screenOffBatteryInfoList) {
        mScreenOff = screenOffBatteryInfoList;
    }
}
