package com.motorola.mya.performance.service.accelerate.policy.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;

import com.motorola.mya.common.reflection.BatterySipperProxy;
import com.motorola.mya.common.reflection.BatteryStatsHelperProxy;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Please ensure that the collection interval is less than POWER_INVALID_TIME_THRESHOLD
 */
public class BatteryCPUUsageCollect {
    private static LogUtil.Logger mLogger = LogUtil.getLogger(BatteryCPUUsageCollect.class.getSimpleName());

    private static final int CPU_BACKGROUND_TIME_THRESHOLD = 10000;

    /**
     * When more than POWER_INVALID_TIME_THRESHOLD, it is judged that this information is invalid
     */
    private static final int POWER_INVALID_TIME_THRESHOLD = 300000;//ms

    /**
     * The power threshold in the time period between two collections
     */
    private static final int POWER_THRESHOLD = 1;//mAh

    /**
     * If the power exceeded BIG_POWER_THRESHOLD in the time period between two collections
     * it is considered to be power consumption over POWER_THRESHOLD
     */
    private static final int BIG_POWER_THRESHOLD = 3;//mAh

    /**
     * Keyed by uid, so packages that share a uid share one record. Entries are added in
     * updateCPUUsage and removed only by removeByPkgName.
     */
    Map<Integer, BatteryCPUStatsBean> mBatteryStatusMap;
    private BatteryStatsHelperProxy mHelper;

    private static BatteryCPUUsageCollect mBatteryCPUUsageCollect = null;

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static BatteryCPUUsageCollect getInstance() {
        if (null == mBatteryCPUUsageCollect) {
            mBatteryCPUUsageCollect = new BatteryCPUUsageCollect();
        }
        return mBatteryCPUUsageCollect;
    }

    private BatteryCPUUsageCollect() {
        mBatteryStatusMap = new HashMap<>();
    }

    /**
     * Per-uid rolling window of the last three CPU power deltas, each being the mAh gained between
     * two consecutive collections.
     */
    public static class BatteryCPUStatsBean {
        public String pkgName;

        /**
         * Time of updating power recently
         */
        public long lastUpdateTime;

        /**
         * Recently recorded power from BatteryStatsHelperProxy
         */
        public double lastCpuPower;

        /**
         * 0: oldest power difference
         * 1: previous power difference
         * 2: latest power difference
         */
        public double[] mCPUPowerMah = new double[3];

        /**
         * The first sample only sets the baseline. All three deltas start at zero, so a new record
         * cannot report over-usage until at least one update has run.
         */
        public BatteryCPUStatsBean(BatterySipperProxy batterySipperProxy, String pkgName) {
            this.pkgName = pkgName;
            lastCpuPower = batterySipperProxy.cpuPowerMah;
            mCPUPowerMah[0] = 0.0d;
            mCPUPowerMah[1] = 0.0d;
            mCPUPowerMah[2] = 0.0d;
            lastUpdateTime = System.currentTimeMillis();
        }

        public void update(BatterySipperProxy batterySipperProxy) {
            long currentTimeMillis = System.currentTimeMillis();
            // After a gap longer than POWER_INVALID_TIME_THRESHOLD (300000 ms), the old baseline
            // no longer describes one collection interval. The window is cleared and the current
            // reading becomes the new baseline.
            if (currentTimeMillis - lastUpdateTime > POWER_INVALID_TIME_THRESHOLD) {
                //Updated is too long, re-initialization, but Update the timestamp
                lastCpuPower = batterySipperProxy.cpuPowerMah;
                mCPUPowerMah[0] = 0.0d;
                mCPUPowerMah[1] = 0.0d;
                mCPUPowerMah[2] = 0.0d;
                lastUpdateTime = currentTimeMillis;
            } else {
                // Delta against the previous reading, e.g. 12.5 mAh last time and 14.0 now gives
                // 1.5. A lower reading gives a negative delta, which is below any positive
                // threshold.
                double delta_power = batterySipperProxy.cpuPowerMah - lastCpuPower;
                // update moves backward one unit
                mCPUPowerMah[0] = mCPUPowerMah[1];
                mCPUPowerMah[1] = mCPUPowerMah[2];
                mCPUPowerMah[2] = delta_power;
                lastCpuPower = batterySipperProxy.cpuPowerMah;
                lastUpdateTime = currentTimeMillis;
                DecimalFormat decimalFormat = new DecimalFormat("####.####");
                mLogger.d("update: pkg: " + pkgName + " delta_power: " + decimalFormat.format(delta_power));
            }

        }

        /**
         * Determine if power consumption is over threshold
         *
         * @param threshold the power threshold in the time period between two collections
         * @param big_threshold the power threshold that is exceeded by the latest collection alone
         * @return If one is exceeded, return  true
         */
        public boolean isCPUOverUsage(float threshold, float big_threshold) {

            // Over-usage is either one latest delta at or above big_threshold, or all three deltas
            // at or above threshold. With 1 and 3 mAh, {1.2, 1.0, 1.5} and {0, 0, 3.0} are over
            // usage, but {0.9, 2.0, 2.0} is not.
            if (mCPUPowerMah[2] >= big_threshold) {
                return true;
            } else {
                if (mCPUPowerMah[0] >= threshold && mCPUPowerMah[1] >= threshold && mCPUPowerMah[2] >= threshold) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        /**
         * We use the string to express the cpu consumption data structure.
         *
         * @return string include 3 consume of cpu power records
         */
        public String toAIAvatarString() {
            // Three fields, each followed by '#', with at most two decimals, e.g. 0.5, 1.234, 2
            // gives "0.5#1.23#2#".
            DecimalFormat decimalFormat = new DecimalFormat("####.##");
            return decimalFormat.format(mCPUPowerMah[0])
                    + "#" + decimalFormat.format(mCPUPowerMah[1])
                    + "#" + decimalFormat.format(mCPUPowerMah[2]) + "#";
        }

        /**
         * Same three-field shape with -1 in every field, so callers can tell "no record" from zero
         * usage.
         */
        public static String toAIAvatarNullString() {
            return "-1#-1#-1#";
        }
    }

    public void updateCPUUsage(Context context) {
        if (mHelper == null) {
            // Built once, on the first call, with the Context passed then; later calls reuse it.
            mHelper = new BatteryStatsHelperProxy(context, true);
            mHelper.create((Bundle) null);
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        List<UserHandle> profiles = userManager.getUserProfiles();
        /**
         * Get current object reference from BatteryStatsHelperProxy
         */
        mHelper.refreshStatsSinceCharged(profiles);
        List<Object> usageList = mHelper.getUsageList();

        long curTimeMilsecond = System.currentTimeMillis();
        ArrayList<BatterySipperProxy> sippers = new ArrayList<>();
        for (Object usageObj : usageList) {
            sippers.add(new BatterySipperProxy(usageObj));
        }

        ApplicationInfoUtils appInfoUtils = ApplicationInfoUtils.getInstance();
        for (int ix = 0; ix < sippers.size(); ix++) {
            int uid = sippers.get(ix).uid;
            BatterySipperProxy batterySipper = sippers.get(ix);
            // Uids without a package name are skipped and never get a record.
            String pkgName = appInfoUtils.getPackageName(uid);
            //if the uid is already tracked, update its record; otherwise start a new record for it

            if ( null != pkgName) {
                // Records for uids absent from this usage list are left unchanged. A uid seen for
                // the first time only stores its baseline, and its deltas start on the next call.
                if (mBatteryStatusMap.containsKey(uid)) {
                    mBatteryStatusMap.get(uid).update(batterySipper);
                } else {
                    BatteryCPUStatsBean batteryCPUStatsBean = new BatteryCPUStatsBean(batterySipper, pkgName);
                    mBatteryStatusMap.put(uid, batteryCPUStatsBean);
                }
            }


        }

    }

    /**
     * Determine if the package is Power consuming process
     *
     * @param pkgName package name
     * @param mContext context
     * @return : If power consuming process, return true
     */
    public boolean getOverheatStateByPkgName(String pkgName, Context mContext) {
        boolean overheated = false;

        PackageManager pm = mContext.getPackageManager();
        // Stays -1 when the package is not installed, which makes the result false.
        int uid = -1;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (uid >= 0 && mBatteryStatusMap.containsKey(uid)) {
            // Thresholds are 1 mAh per interval over three intervals, or 3 mAh in the latest one.
            overheated = mBatteryStatusMap.get(uid).isCPUOverUsage((float) POWER_THRESHOLD, (float) BIG_POWER_THRESHOLD);
        }

        return overheated;
    }

    /**
     * Get battery consumption
     *
     * @param pkgName package name
     * @param mContext context
     * @return latest power difference recorded for the package
     */
    public double getOverheatBatteryByPkgName(String pkgName, Context mContext) {
        // 0 for an unknown package or a missing record; otherwise the latest delta in mAh, which
        // is also 0 right after a baseline or reset.
        double consume = 0.0f;

        PackageManager pm = mContext.getPackageManager();
        int uid = -1;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (uid >= 0 && mBatteryStatusMap.containsKey(uid)) {
            consume = mBatteryStatusMap.get(uid).mCPUPowerMah[2];
        }

        return consume;
    }

    /**
     * Get battery consuming information from mBatteryStatusMap and turn battery consumption data into string
     *
     * @param pkgName process name of String type
     * @param mContext context
     * @return battery consumption data in string
     */
    public String getOverheatBatteryByPkgNameToString(String pkgName, Context mContext) {
        String text = null;

        PackageManager pm = mContext.getPackageManager();
        int uid = -1;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // An unknown package or a missing record yields the -1 string instead of null.
        if (uid >= 0 && mBatteryStatusMap.containsKey(uid)) {
            text = mBatteryStatusMap.get(uid).toAIAvatarString();
        } else {
            text = BatteryCPUStatsBean.toAIAvatarNullString();
        }

        return text;
    }

    /**
     * Drops the uid's record, so the next updateCPUUsage starts it over from a fresh baseline.
     */
    public void removeByPkgName(String pkgName, Context mContext) {

        PackageManager pm = mContext.getPackageManager();
        int uid = -1;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mBatteryStatusMap.containsKey(uid)) {
            mBatteryStatusMap.remove(uid);
        }
    }
}
