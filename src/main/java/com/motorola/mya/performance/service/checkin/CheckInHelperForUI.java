/*
 * Records abnormal-app check-in rows from the UI side into the same CheckinInfoDao table that
 * CheckInHelperForService uploads. The rows match the service helper's, but the settings snapshot
 * is read through BatteryPerformanceManager rather than preferences. Window start times can be
 * derived from the manager's review length, and a manual user action is stored as a single
 * manual_deal row.
 */
package com.motorola.mya.performance.service.checkin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.bean.CheckinInfo;
import com.motorola.mya.performance.database.dao.CheckinInfoDao;
import com.motorola.mya.performance.service.battery.BatteryPerformanceManager;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.Feature;

import java.util.ArrayList;
import java.util.List;

public class CheckInHelperForUI {
    private static final String TAG = "CheckInHelperForUI";
    private static CheckInHelperForUI _instance;
    private Context mContext;

    /**
     * Lazily creates the single instance under the class lock with the application context.
     */
    public static synchronized CheckInHelperForUI getInstance() {
        if (_instance == null) {
            _instance = new CheckInHelperForUI();
            _instance.mContext = CommonApp.getApplication();
        }
        return _instance;
    }

    /**
     * Derives the window start from the manager's review length in seconds. The cast binds before
     * the multiply, so 3600.7 s truncates to 3600 and gives 3,600,000 ms. When the length is
     * unavailable the call only logs and records nothing.
     */
    public void collectAbnormalApp(List<BatteryHourlyCountInfo> detailInfoList, String type, long endTime) {
        Double reviesLengthSecond =  BatteryPerformanceManager.getInstance().getTimeReviesLengthSecond();
        long startTime;
        if(reviesLengthSecond != null) {
            startTime = endTime - (long) reviesLengthSecond.doubleValue() * 1000;
            getInstance().collectAbnormalApp(detailInfoList, type, startTime, endTime);
        } else {
            Log.e(TAG, "collectAbnormalApp: getTimeReviesLengthSecond failed!!!");
        }
    }

    /**
     * Does nothing when self check-in is off; otherwise it inserts synchronously on the calling
     * thread.
     */
    public void collectAbnormalApp(List<BatteryHourlyCountInfo> detailInfoList, String type,
                                   long startTime, long endTime) {
        if (!Feature.supportSelfCheckin()) {
            return;
        }
        collectAbnormalAppInner(detailInfoList, type, startTime, endTime, false);
    }

    /**
     * Converts each non-null entry whose uid resolves to a package name into a row sharing one
     * checkTime; an empty result inserts nothing.
     */
    private void collectAbnormalAppInner(List<BatteryHourlyCountInfo> detailInfoList, String type,
                                        long startTime, long endTime, boolean async) {
        if (null != detailInfoList && detailInfoList.size() > 0) {
            long checkTime = System.currentTimeMillis();
            final List<CheckinInfo> checkinInfoList = new ArrayList<CheckinInfo>();
            for (BatteryHourlyCountInfo hourlyCountInfo : detailInfoList) {
                if (null == hourlyCountInfo) {
                    continue;
                }

                CheckinInfo checkinInfo = new CheckinInfo();
                checkinInfo.type = type;
                String packages = ApplicationInfoUtils.getInstance().getPackageName(hourlyCountInfo.uid);
                if (TextUtils.isEmpty(packages)) {
                    continue;
                }
                checkinInfo.packages = packages;
                checkinInfo.startTime = startTime;
                checkinInfo.endTime = endTime;
                checkinInfo.checkTime = checkTime;
                checkinInfo.totalBgMAh = hourlyCountInfo.hourlyTotalPower;
                checkinInfo.bgGpsMAh = hourlyCountInfo.hourlyGpsPowerMah;
                checkinInfo.bgMobileRdMAh = hourlyCountInfo.hourlyMobileRadioPowerMah;
                checkinInfo.bgWifiMAh = hourlyCountInfo.hourlyWifiPowerMah;
                checkinInfo.wakeLockTimeMAh = hourlyCountInfo.hourlyWakeLockPowerMah;
                checkinInfo.wakeLockTimeMs = hourlyCountInfo.hourlyWakeLockTime;
                checkinInfo.cpuMAh = hourlyCountInfo.hourlyCpuPowerMah;
                initCheckinInfoData(checkinInfo, packages, mContext);
                checkinInfoList.add(checkinInfo);
            }

            if (checkinInfoList.size() <= 0) {
                return;
            }

            // The final list lets the background thread capture it; with async false the insert
            // finishes before return.
            if (async) {
                new Thread() {
                    @Override
                    public void run() {
                        CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
                    }
                }.start();
            } else {
                CheckinInfoDao.getInstance().batchInsert(checkinInfoList);
            }
        }
    }

    /**
     * Stores one manual_deal row with no start or end time. The service helper's upload includes
     * that type and deletes the row once the server accepts it.
     */
    public void collectManualDealAbnormalApp(String packages) {
        if (!Feature.supportSelfCheckin()) {
            return;
        }
        CheckinInfo info = new CheckinInfo();
        info.type = "manual_deal";
        info.packages = packages;
        info.checkTime = System.currentTimeMillis();
        initCheckinInfoData(info, packages, mContext);
        CheckinInfoDao.getInstance().insert(info);
    }

    /**
     * Snapshots block rule, remind-to-user state, abnormal-process mode and power-optimization
     * switch for the first package in the string. The temp-blacklist flag is always false.
     */
    private void initCheckinInfoData(CheckinInfo info, String packages, Context mContext) {
        String packageName = BatteryInfo.getFirstPackageName(packages);
        BatteryPerformanceManager manager = BatteryPerformanceManager.getInstance();
        info.blockStatus = AndroidPlusManagerProxy.getBlockRule(packageName, -1);
        info.isInTempBlackList = false;
        info.isWhiteApp = manager
                .isAppStatusEnabled(AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value(), packageName);
        info.curProcessMode = manager.getAbnormalProcessMode();
        info.powerOptimizeSwitch = manager.getBatteryPowerOptimizationValue();
    }
}
