/*
 * Decides and applies per-package power restrictions for apps that the battery engine's last
 * result flagged as abnormal. Entries flagged ALWAYS are matched against the processes running
 * now. Every other entry gets a rule bit for each power source it used that the package does not
 * block yet. Input method packages are skipped in both cases. Unless justCollectInfo is set, the
 * merged rules are added and packages are force-stopped, and the affected apps are then reported
 * through check-in. Both public entry points use the same window ending at the hour boundary and
 * differ only in that flag.
 */
package com.motorola.mya.performance.service.battery.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.common.reflection.ActivityManagerProxy;
import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.dao.AbnormalAppOptimizeHistoryDao;
import com.motorola.mya.performance.provider.AbnormalThresholdHelp;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.service.battery.engine.BatteryEngine;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.service.battery.engine.SearchType;
import com.motorola.mya.performance.service.checkin.CheckInHelperForService;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoProcessAbnormalAppHelper {
    private static LogUtil.Logger logger = LogUtil.getLogger("AutoProcessAbnormalAppHelper");

    public void autoProcess() {
        // The window ends at the current hour boundary and reaches back the configured review
        // length. The cast makes seconds * 1000 a long product, so a long review length cannot
        // overflow int.
        long statsEndTime = HourlyUtils.alignHourlyTime(System.currentTimeMillis());
        long statsStartTime = statsEndTime - (long) AbnormalThresholdHelp.getTimeReviesLengthSecond() * 1000L;

        autoProcess(statsStartTime, statsEndTime, false);
    }

    /**
     * Same window as autoProcess, but nothing is blocked or stopped: the results are only
     * reported, labelled auto_check.
     */
    public void autoProcessJustCollectInfo() {
        long statsEndTime = HourlyUtils.alignHourlyTime(System.currentTimeMillis());
        long statsStartTime = statsEndTime - (long) AbnormalThresholdHelp.getTimeReviesLengthSecond() * 1000L;

        autoProcess(statsStartTime, statsEndTime, true);
    }

    private Set<String> getInputMethodPackages() {
        return ApplicationInfoUtils.getInputMethodPackages();
    }

    /**
     * Builds needBlockMap from package name to the OR of rule bits to add, applies it, then
     * reports. By the reporting step, needBlockApps holds only the entries that earned at least
     * one new bit.
     */
    private void autoProcess(long statsStartTime, long statsEndTime, boolean justCollectInfo) {
        try {
            Set<String> inputMethodPackages = getInputMethodPackages();

            Result result = BatteryEngine.getEngine().getLastResult();

            List<BatteryHourlyCountInfo> needBlockApps = new ArrayList<BatteryHourlyCountInfo>();

            //Screen off running packages
            Set<String> alwaysRunningPackages = new HashSet<String>();
            // ALWAYS entries are reduced to package names for the running-process check below;
            // every other entry becomes a candidate for rule-based blocking.
            for (BatteryHourlyCountInfo info : result.autoApps) {
                if (info.searchType == SearchType.ALWAYS) {
                    alwaysRunningPackages.add(ApplicationInfoUtils.getInstance().getPackageName(info.uid));
                } else {
                    needBlockApps.add(info);
                }
            }

            //Get need block apps from screen off
            Set<String> alwaysNeedBlocks = new HashSet<String>();
            if (alwaysRunningPackages != null && alwaysRunningPackages.size() > 0) {
                Set<String> runningPackages = new HashSet<String>();
                ActivityManager am = (ActivityManager) PerformanceServiceApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
                // A process can host several packages, so every name in each pkgList is collected.
                for (ActivityManager.RunningAppProcessInfo appInfo : apps) {
                    String[] pkgList = appInfo.pkgList;
                    for (String pkg : pkgList) {
                        runningPackages.add(pkg);
                    }
                }

                // An ALWAYS package qualifies only while it is still running and is not an input
                // method.
                for (String pkg : alwaysRunningPackages) {
                    if (runningPackages.contains(pkg)) {
                        if (inputMethodPackages.contains(pkg)) {
                            continue;
                        }
                        alwaysNeedBlocks.add(pkg);
                    }
                }
            }

            //Do need block apps from result
            Map<String, Integer> needBlockMap = new HashMap<String, Integer>();
            if (needBlockApps != null) {
                // Walks backwards so that remove(i) never shifts an entry that has not been
                // visited yet.
                for (int i = needBlockApps.size() - 1; i >= 0; i--) {
                    BatteryHourlyCountInfo needBlockApp = needBlockApps.get(i);
                    String packageName = ApplicationInfoUtils.getInstance().getPackageName(needBlockApp.uid);
                    //Remove empty and input method packages.
                    if (TextUtils.isEmpty(packageName) || inputMethodPackages.contains(packageName)) {
                        needBlockApps.remove(i);
                        continue;
                    }
                    // Each check below adds a bit only when the power source was used and the
                    // package lacks that bit in its current rule, so newBlockRule collects only
                    // additions.
                    int oldBlockRule = AndroidPlusManagerProxy.getBlockRule(packageName, needBlockApp.uid);
                    int newBlockRule = AndroidPlusManagerProxy.BLOCK_RULE_NONE;

                    // Auto-start blocking from CPU use is only considered when
                    // Feature.supportMaya() is false.
                    if (!Feature.supportMaya()) {
                        if (needBlockApp.hourlyCpuPowerMah > 0 && (oldBlockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) == 0) {
                            newBlockRule = newBlockRule | AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START;
                        }
                    }

                    if (needBlockApp.hourlyWakeLockTime > 0 && (oldBlockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK) == 0) {
                        newBlockRule = newBlockRule | AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK;
                    }

                    if (needBlockApp.hourlyGpsPowerMah > 0 && (oldBlockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION) == 0) {
                        newBlockRule = newBlockRule | AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION;
                    }

                    // Wi-Fi use asks for the full network block unless all of its bits are already
                    // set. Mobile radio use is checked only when that branch is not taken: for
                    // example, no Wi-Fi power and 3 mAh of mobile radio power with the mobile bit
                    // unset adds only the mobile block.
                    if (needBlockApp.hourlyWifiPowerMah > 0 && (oldBlockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL) != AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL) {
                        newBlockRule = newBlockRule | AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL;
                    } else if (needBlockApp.hourlyMobileRadioPowerMah > 0 && (oldBlockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_MOBILE) == 0) {
                        newBlockRule = newBlockRule | AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_MOBILE;
                    }

                    // Several uids can resolve to the same package name, so their bits are merged
                    // with OR.
                    if (newBlockRule != AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
                        Integer oldRule = needBlockMap.get(packageName);
                        if (oldRule == null) {
                            needBlockMap.put(packageName, newBlockRule);
                        } else {
                            needBlockMap.put(packageName, oldRule | newBlockRule);
                        }
                    } else {
                        // An entry that needs nothing new is dropped, so it is neither counted in
                        // the ao event nor reported as abnormal.
                        needBlockApps.remove(i);
                    }
                }
            }


            ActivityManager mActivityManager = (ActivityManager) PerformanceServiceApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE);

            if (!Feature.supportMaya()) {
                //Block auto start of packages still running after screen off, or stop them if already blocked
                for (String packageName : alwaysNeedBlocks) {
                    int blockRule = AndroidPlusManagerProxy.getBlockRule(packageName, -1);
                    if ((blockRule & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) == 0) {
                        Integer rules = needBlockMap.get(packageName);
                        if (rules == null) {
                            needBlockMap.put(packageName, AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START);
                        } else {
                            needBlockMap.put(packageName, rules | (AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START));
                        }
                    } else {
                        if (!justCollectInfo) {
                            forceStopPackage(mActivityManager, packageName);
                        }
                    }
                }
            }

            //Do block rules
            if (!justCollectInfo && needBlockMap.size() > 0) {
                Set<String> needBlockApps2 = needBlockMap.keySet();
                if (needBlockApps2.size() > 0) {
                    for (String packageName : needBlockApps2) {
                        int rules = needBlockMap.get(packageName);

                        // A package gaining the auto-start block is force-stopped before its rules
                        // are added. The history time is stamped per package after each add.
                        if ((rules & AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START) != 0) {
                            forceStopPackage(mActivityManager, packageName);
                        }

                        AndroidPlusManagerProxy.addBlockRule(packageName, -1, rules);
                        AbnormalAppOptimizeHistoryDao.getInstance().updateTime(packageName, System.currentTimeMillis());
                    }
                }
            }

            CheckinManager mCheckinManager = new CheckinManager(PerformanceServiceApp.getApplication(), "Performance");
            //Do other check in here
            if (!needBlockApps.isEmpty()) {
                // One entry per remaining candidate, each with count 1, named by the first package
                // of its package list; two uids of one package give two entries.
                long counts[] = new long[needBlockApps.size()];
                String packageArray[] = new String[needBlockApps.size()];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = 1;
                    packageArray[i] = BatteryInfo.getFirstPackageName(needBlockApps.get(i).packages);

                }
                mCheckinManager.logEvent("ao", packageArray, counts, CheckinManager.ATTRIBUTE_VALUES);
            }
            // Both lists are reported in either mode; the label tells a collect-only run
            // (auto_check) from one that applied rules (auto_deal).
            CheckInHelperForService.getInstance().collectAbnormalApp(needBlockApps, justCollectInfo ? "auto_check" : "auto_deal",  statsStartTime, statsEndTime);
            CheckInHelperForService.getInstance().collectAbnormalApp(alwaysNeedBlocks, justCollectInfo ? "auto_check" : "auto_deal", statsStartTime, statsEndTime);

        } catch (Exception e) {
            // Any failure ends the run here: rules and stops already applied stay in place and the
            // remaining steps are skipped.
            logger.e("autoProcess error,statStartTime=" + statsStartTime + ",statEndTime=" + statsEndTime + ", msg=" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A no-op when Feature.supportMaya() is true, and every stop in autoProcess goes through this
     * check.
     */
    private void forceStopPackage(ActivityManager mActivityManager, String packageName) {
        if (Feature.supportMaya()) {
            return;
        }
        ActivityManagerProxy.forceStopPackage(mActivityManager, packageName);
    }
}
