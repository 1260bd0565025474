/*
 * Builds the list of non-system running apps that the policy rules mark for stopping, under either
 * the accelerate rules or the overheat rules. One engine is shared. Each request, however, builds
 * a fresh PolicyExecution, samples per-app network traffic over ten seconds, prepares the policy
 * items and then evaluates each package in turn.
 */
package com.motorola.mya.performance.service.accelerate.policy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.ArrayMap;

import com.motorola.mya.performance.service.accelerate.policy.util.NetworkSpeedCollect;
import com.motorola.mya.performance.service.accelerate.policy.util.SystemUtil;
import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;
import com.motorola.mya.performance.service.accelerate.runningApp.RunningManager;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PolicyEngine {
    private static LogUtil.Logger mLogger = LogUtil.getLogger(PolicyEngine.class.getSimpleName());

    public final static int MODULE_INDEX_ACCELERATE = 1;
    public final static int MODULE_INDEX_OVERHEAT = 2;

    private static PolicyEngine sInstance = null;
    private static Context mContext = null;

    /**
     * Lazily creates the shared engine. The second null check, made under the class lock, keeps
     * two racing threads from each building an instance.
     */
    public static PolicyEngine getInstance() {
        if (sInstance == null) {
            synchronized (PolicyEngine.class) {
                if (sInstance == null) {
                    sInstance = new PolicyEngine();
                }
            }
        }
        return sInstance;
    }

    private PolicyEngine() {

    }

    public List<AppKillItem> getRecommendProcessList(Context context, int moduleType, int memory) {
        List<AppKillItem> killList = new ArrayList<>();
        PolicyExecution policyExecution = new PolicyExecution(context);
        policyExecution.buildAllExpression(context);

        ArrayMap<String, AppRunningRecord> appRecords = null;
        {
            long startTime = System.currentTimeMillis();
            StringBuffer sb = new StringBuffer();
            // The keys of this map decide both which apps get network sampling and which packages
            // the loop below evaluates.
            appRecords = RunningManager.parseRunningInfo(context, sb);
            NetworkSpeedCollect.getInstance().init(appRecords.values());
            NetworkSpeedCollect.getInstance().makeNetspeedSnapshotForApps();
            // The two snapshots bracket this ten-second pause, so the bit rate covers that window
            // and the calling thread blocks for it. An interrupt prints the trace and takes the
            // second snapshot early.
            try {
                Thread.sleep(1000 * 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            NetworkSpeedCollect.getInstance().makeNetspeedSnapshotForApps();
            NetworkSpeedCollect.getInstance().caculateNetBitRate();
            NetworkSpeedCollect.getInstance().logNetSpeedForApps();
        }

        {
            long startTime = System.currentTimeMillis();
            // Both flags are false here. This must run before any package is evaluated.
            policyExecution.prepare(false, false);
        }
        PackageManager packageManager = context.getPackageManager();

        Set<String> set = appRecords.keySet();
        for (String appPkg : set) {
            // A package that PackageManager cannot find counts as non-system and is still
            // evaluated.
            if (isSystemApp(packageManager, appPkg)) {
                continue;
            }
            mLogger.i("in getRecommendProcessList pkgName : " + appPkg);

            long startTime = System.currentTimeMillis();
            AppRunningRecord appRunningRecord = appRecords.get(appPkg);
            appRunningRecord.cacheKillLog();
            int ret;
            // MODULE_INDEX_OVERHEAT selects the overheat rules; any other value selects the
            // accelerate rules.
            if (moduleType == MODULE_INDEX_OVERHEAT) {
                ret = policyExecution.execOverheatSmartClean(appPkg, appRunningRecord);
            } else {
                ret = policyExecution.execAcceleareteSmartClean(appPkg, appRunningRecord);
            }
            // The kill log gets wakeup 0 and the name of the matching rule, or "none" when no rule
            // matched.
            appRunningRecord.cacheKillValue("wakeup", String.valueOf(0));
            appRunningRecord.cacheKillValue("policy", policyExecution.getCurrentExpName());

            // Under the overheat rules, FORCESTOP_APP means no base or senior rule matched. Under
            // the accelerate rules, it means a force-stop rule matched. Either way the item is
            // stored with kill type NOTIFY_APP.
            if (ret == PolicyExecution.FORCESTOP_APP) {
                AppKillItem item = new AppKillItem(appPkg, PolicyExecution.NOTIFY_APP, appRunningRecord.getUsedMem(context));
                killList.add(item);
            }
        }
        return killList;
    }

    private boolean isSystemApp(PackageManager packageManager, String pkgName) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            return SystemUtil.isSystemApp(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
