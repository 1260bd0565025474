/*
 * Works out, for one target package, how many minutes have passed since it was last active. It
 * reads that from two sources: the first recent-task entry in its running record, and the system
 * usage statistics of the last five days. prepare reloads the usage statistics list. update then
 * resets both values, fills them from the record and that list, and caches them on the record as
 * strings. updateVariable copies the same values into an exp4j expression under the names that
 * setExpressBuilderVar registers, so update must run before updateVariable.
 */
package com.motorola.mya.performance.service.accelerate.policy.policyItem;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public final class UseTimeItem extends BaseExecuteItem {
    private UsageStats mPkgUsage;
    private List<UsageStats> mUsageStatsList;
    /**
     * Sentinel for an unknown time: Integer.MAX_VALUE widened to long, so a missing entry reads as
     * a very long idle time.
     */
    private final long BIG_LONG_TIME = Integer.MAX_VALUE;
    private long mRecentDiffLastTime = 0;
    private long mUsageDiffLastTime = 0;

    public UseTimeItem(PackageManager pm, Context context){
        super(pm, context);
    }

    private void refrush() {
        UsageStatsManager usageStatsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar calendar = Calendar.getInstance();
        // The query window starts five days back, so a package not used in that span keeps the
        // sentinel usageTime.
        calendar.add(Calendar.DAY_OF_YEAR, -5);
        mUsageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                calendar.getTimeInMillis(), System.currentTimeMillis());
    }

    @Override
    public void setExpressBuilderVar(ExpressionBuilder builder) {
        builder.variables("usageTime");
        builder.variables("recentTime");
    }

    @Override
    public void updateVariable(Expression ex) {
        ex.setVariable("usageTime", mUsageDiffLastTime);
        ex.setVariable("recentTime", mRecentDiffLastTime);
    }

    public long getLastUsageTime() {
        return mUsageDiffLastTime;
    }

    @Override
    public void prepare(boolean criticalFlag) {
        refrush();
    }

    @Override
    public void update(String targetPKG, AppRunningRecord record) {
        mPkgUsage = null;
        // Both values are reset for each package so that results from the previous target never
        // carry over.
        mRecentDiffLastTime = BIG_LONG_TIME;
        mUsageDiffLastTime = BIG_LONG_TIME;

        //get last activity time recent task or usagestat.
        if (!record.recent.isEmpty()) {
            try {
                // lastActiveTime is read by reflection; any failure is caught and leaves
                // recentTime at the sentinel.
                Field FieldObj = ActivityManager.RecentTaskInfo.class.getField("lastActiveTime");
                long lastTime = FieldObj.getLong(record.recent.get(0));
                mRecentDiffLastTime = System.currentTimeMillis() - lastTime;
                // milliseconds to minutes
                mRecentDiffLastTime = mRecentDiffLastTime / 1000L / 60L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        record.cacheKillValue("recentTime", String.valueOf(mRecentDiffLastTime));

        if (mUsageStatsList != null && mUsageStatsList.size() != 0) {
            int size = mUsageStatsList.size();
            for (int i = 0; i < size; i++) {
                UsageStats usageStats = mUsageStatsList.get(i);
                // A package can appear in several buckets; they are merged with UsageStats.add so
                // getLastTimeUsed covers all of them.
                if (usageStats.getPackageName().equals(targetPKG)) {
                    if (mPkgUsage == null) {
                        mPkgUsage = usageStats;
                    } else {
                        mPkgUsage.add(usageStats);
                    }
                }
            }

            if (mPkgUsage != null) {
                mUsageDiffLastTime = System.currentTimeMillis() - mPkgUsage.getLastTimeUsed();
                // milliseconds to minutes
                mUsageDiffLastTime = mUsageDiffLastTime / 1000L / 60L;
            }
            // usageTime is cached in both branches, holding the sentinel when no usage entry
            // matched or the list is empty.
            record.cacheKillValue("usageTime", String.valueOf(mUsageDiffLastTime));
        } else {
            record.cacheKillValue("usageTime", String.valueOf(mUsageDiffLastTime));
        }
    }
}
