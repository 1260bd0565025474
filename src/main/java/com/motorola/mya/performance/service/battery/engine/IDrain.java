/*
 * Base class for the drain detectors, holding the helpers their search implementations share: hour
 * alignment, DAO access and uid-to-package conversion. It also provides the two filters, ignoreUid
 * and isInWhiteList, and the post-processing applied to counted results. That post-processing
 * removes the foreground app, zeroes the power components the platform blocks, and splits entries
 * into automatic and manual lists according to the optimisation history. The UsageHelper comes
 * from the caller so detectors can share it. The uids of installed input methods are read once
 * when the object is built.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.database.dao.BatteryInfoDao;
import com.motorola.mya.performance.service.battery.appstatusmapping.AppStatusMappingFactory;
import com.motorola.mya.performance.service.battery.appstatusmapping.AppStatusMappingInterface;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.HourlyUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class IDrain {

    protected Context mContext;
    // 记录输入法的uid作为缓存，加速判断
    private Set<Integer> mInputMethodUids;
    // 记录上次启动过的应用package：启动时间
    protected UsageHelper mUsageHelper;

    public IDrain(Context context, UsageHelper usageHelper) {
        mContext = context;
        mUsageHelper = usageHelper;
        // Computed once per instance, so an input method installed later is not ignored until a
        // new detector is constructed.
        mInputMethodUids = getInputMethodUids();
    }

    protected long getAlignHourlyTime() {
        return HourlyUtils.alignHourlyTime(System.currentTimeMillis());
    }

    protected BatteryInfoDao getBatteryDb() {
        return BatteryInfoDao.getInstance(mContext);
    }

    protected AbnormalAppOptimizeHistoryDao getHistoryDao() {
        return AbnormalAppOptimizeHistoryDao.getInstance();
    }

    /**
     * Negative uids give null; for a shared uid, only the first package PackageManager returns is
     * used by the callers.
     */
    protected String getFirstPackageName(int uid) {
        if (uid < 0) {
            return null;
        }
        String[] arrays = mContext.getPackageManager().getPackagesForUid(uid);
        if (arrays != null && arrays.length > 0) {
            return arrays[0];
        }
        return null;
    }

    /**
     * -1 marks a package with no app info; callers pass it to remove calls, where it matches
     * nothing unless present.
     */
    protected int getUid(String packageName) {
        int uid = -1;
        ApplicationInfoUtils.AppInfo appInfo = ApplicationInfoUtils.getInstance()
                .getAppInfo(packageName);
        if (appInfo != null) {
            uid = appInfo.mUid;
        }
        return uid;
    }

    /**
     * Returns true when the uid's first package resolves to DISABLED for the remind type, and the
     * searches then skip it; a uid without a package returns false.
     */
    protected boolean isInWhiteList(int uid) {
        String packageName = getFirstPackageName(uid);
        AppStatusMappingInterface whiteList = AppStatusMappingFactory
                .getAppStatusMappingImpl(AppStatusMappingType.TYPE_REMIND_APP_TO_USER);
        return whiteList.isStatusEnabled(packageName);
    }

    // 应用是否已被优化
    protected boolean appOptimized(String packageName) {
        // Any history row for the package counts as optimised.
        return getHistoryDao().getByPackageName(packageName) != null;
    }

    // 当前的app根据之前的优化历史，来分类到自动还是手动列表中
    protected void splitApps(Result result, SparseArray<BatteryHourlyCountInfo> abuseApps) {
        int size = abuseApps.size();
        for (int i = 0; i < size; i++) {
            BatteryHourlyCountInfo info = abuseApps.valueAt(i);
            // A shared uid is judged by its first package; an entry whose package has history goes
            // to autoApps, otherwise to manualApps.
            String packageName = getFirstPackageName(info.uid);
            if (appOptimized(packageName)) {
                result.autoApps.add(info);
            } else {
                result.manualApps.add(info);
            }
        }
    }

    // 将前台应用移除
    protected void removeTopApp(SparseArray<BatteryHourlyCountInfo> batteryInfoSparseArray) {
        // Only the single current top package is removed, looked up by its uid.
        String topPkg = ApplicationInfoUtils.getTopPackage(mContext);
        if (!TextUtils.isEmpty(topPkg)) {
            batteryInfoSparseArray.remove(getUid(topPkg));
        }
    }

    // 权限关了，耗电对应为0
    protected SparseArray<BatteryHourlyCountInfo> changeValueIfPermissionDisable(
            SparseArray<BatteryHourlyCountInfo> abuseApps) {
        // The set of running packages is read once and checked in the auto-start rule below.
        Set<String> auoStarts = ApplicationInfoUtils.getRunningPackages(mContext);
        int size = abuseApps.size();
        for (int i = 0; i < size; i++) {
            BatteryHourlyCountInfo info = abuseApps.valueAt(i);
            String packageName = getFirstPackageName(info.uid);
            // A per-package, per-uid bitmask of platform block rules decides which power
            // components are set to zero.
            int rules = AndroidPlusManagerProxy.getBlockRule(packageName, info.uid);
            if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK & rules) != 0) {
                info.hourlyWakeLockPowerMah = 0;
            }
            if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION & rules) != 0) {
                info.hourlyGpsPowerMah = 0;
            }
            // If every bit of NETWORK_ALL is set, both Wi-Fi and mobile power become zero; if only
            // some of its bits are set, only mobile radio power does.
            if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL & rules)
                    == AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL) {
                info.hourlyWifiPowerMah = 0;
                info.hourlyMobileRadioPowerMah = 0;
            } else if ((AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL & rules) != 0) {
                info.hourlyMobileRadioPowerMah = 0;
            }
            // 禁止自启动且未在运行时，CPU耗电为0
            if (!Feature.supportMaya() &&
                    (rules & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) != 0 && !auoStarts.contains(packageName)) {
                info.hourlyCpuPowerMah = 0;
            }
        }
        // Entries are changed in place and the same array is returned, so callers can ignore the
        // return value.
        return abuseApps;
    }

    // 已安装输入法的应用列表
    protected Set<Integer> getInputMethodUids() {
        Set<String> pkgs = getInputMethodPackages();
        Set<Integer> uids = new HashSet<>(pkgs.size());
        for (String pkg : pkgs) {
            uids.add(getUid(pkg));
        }
        return uids;
    }

    protected Set<String> getInputMethodPackages() {
        return ApplicationInfoUtils
                .getInputMethodPackages();
    }

    /**
     * A uid is ignored if any check holds: no package name, package not installed, system app,
     * preloaded app, or a cached input-method uid.
     */
    protected boolean ignoreUid(int uid) {
        String packageName = ApplicationInfoUtils.getInstance().getPackageName(uid);
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        if (!ApplicationInfoUtils.getInstance().isPackageInstalled(packageName)) {
            return true;
        }
        if (ApplicationInfoUtils.getInstance().isSystemApp(uid)) {
            return true;
        }
        if (ApplicationInfoUtils.isPreloadApp(packageName)) {
            return true;
        }
        if (mInputMethodUids.contains(uid)) {
            return true;
        }
        return false;
    }

    /**
     * Each call builds and returns a new Result for the current hour.
     */
    public abstract Result search();
}
