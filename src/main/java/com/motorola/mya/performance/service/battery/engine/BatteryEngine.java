/*
 * Process-wide singleton that merges the drain detectors into one cached Result for the current
 * hour. reSearch runs the useless and rapid searches, plus the always-on search when
 * Feature.supportMaya() is false, all while holding the lock on the cache object. Only after all
 * of them finish does it clear the cache, stamp it with the current aligned hour and append each
 * result. getLastResult reruns the search once the hour has moved on and hands back a clone taken
 * under the same lock. removeUseAgain drops a uid's entries from the cached lists. All the
 * detectors share one UsageHelper built here.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.content.Context;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;
import com.motorola.mya.performance.utils.Feature;
import com.motorola.mya.performance.utils.HourlyUtils;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BatteryEngine implements IEngine {

    LogUtil.Logger mLogger = LogUtil.getLogger("BatteryEngine");
    /**
     * Created lazily by getEngine on the application Context and kept for the life of the process.
     */
    private static BatteryEngine _INSTANCE;
    private Context mContext;
    // 耗电卡
    private UselessDrain mUselessDrain;
    // 极速耗电
    private RapidDrain mRapidDrain;
    // 常驻
    private AlwaysDrain mAlwaysDrain;
    private UsageHelper mUsageHelper;

    private final boolean DEBUG = false;
    /**
     * Serves as both the cached result and the lock object; being final keeps the lock identity
     * fixed across resets.
     */
    private final Result mCache;
    /**
     * Start of the usage window clearUseAgain scans; it is -1 after a cache clear and is set to
     * the cache hour after each reSearch.
     */
    private long mLastClearUseAgainTime = -1;

    BatteryEngine(Context context) {
        this.mContext = context;
        mCache = new Result(System.currentTimeMillis());

        mUsageHelper = new UsageHelper(mContext);
        mUselessDrain = new UselessDrain(mContext, mUsageHelper);
        mRapidDrain = new RapidDrain(mContext, mUsageHelper);
        mAlwaysDrain = new AlwaysDrain(mContext, mUsageHelper);
    }

    public static synchronized BatteryEngine getEngine() {
        if (_INSTANCE == null) {
            _INSTANCE = new BatteryEngine(PerformanceServiceApp.getApplication());
        }
        return _INSTANCE;
    }

    @Override
    public void reSearch() {
        synchronized (mCache) {
            // The searches run before the cache is cleared, so if one of them throws, the previous
            // contents stay in place.
            Result uselessResult = mUselessDrain.search();
            Result rapidResult = mRapidDrain.search();
            Result alwaysResult = null;
            // MAYA 不检测常驻耗电
            if (!Feature.supportMaya()) {
                alwaysResult = mAlwaysDrain.search();
            }
            // The clear also resets mLastClearUseAgainTime to -1, and the end of reSearch sets it
            // to the cache hour.
            clearCache_();
            // 以当前时间为hourTime
            mCache.hourTime = HourlyUtils.alignHourlyTime(System.currentTimeMillis());
            mCache.append(uselessResult);
            mCache.append(rapidResult);
            // MAYA 不检测常驻耗电
            if (!Feature.supportMaya()) {
                mCache.append(alwaysResult);
            }
            mLogger.d("search mCache.hourTime = " + TimeUtil
                    .getFormattedTime(mCache.hourTime, "yyyy-MM-dd HH:mm:ss"));
        }
        // This write is made outside the lock on mCache.
        mLastClearUseAgainTime = mCache.hourTime;
    }

    @Override
    public Result getLastResult() {
        // 如果当前时间与上次的时间戳不一致，需要重新searchresult
        if (mCache.hourTime != HourlyUtils.alignHourlyTime(System.currentTimeMillis())) {
            reSearch();
        }
        mLogger.d("getLastResult autoApps = " + mCache.autoApps.size());
        mLogger.d("getLastResult manualApps = " + mCache.manualApps.size());
        synchronized (mCache) {
            // The clone is taken while holding the lock, so it never sees a cache that reSearch
            // has only partly rebuilt.
            return mCache.clone();
        }
    }

    @Override
    public void clearCache() {
        synchronized (mCache) {
            clearCache_();
        }
    }

    private void clearCache_() {
        mCache.clear();
        mLastClearUseAgainTime = -1;
    }

    public HashMap<String, Long> getLastUsageTime(long start, long end) {
        return mUsageHelper.getLastUsageTime(start, end);
    }

    /**
     * Looks up packages used between mLastClearUseAgainTime and now and removes each one's uid
     * from the cache. It then moves the window start to now, so the next call scans only newer
     * usage.
     */
    private void clearUseAgain() {
        long now = System.currentTimeMillis();
        Map<String, Long> lastUsages = mUsageHelper.getLastUsageTime(
                    mLastClearUseAgainTime,
                    now);
        if (lastUsages != null && !lastUsages.isEmpty()) {
            for (String one : lastUsages.keySet()) {
                removeUseAgain(ApplicationInfoUtils.getInstance().getUid(one));
            }
        }
        mLastClearUseAgainTime = now;
    }

    // 移除耗电卡中再次使用的记录
    public void removeUseAgain(int uid) {
        synchronized (mCache) {
            // Looping over a copy allows entries to be removed from the live list during the loop.
            List<BatteryHourlyCountInfo> arrays = new ArrayList<>();
            arrays.addAll(mCache.manualApps);
            for (BatteryHourlyCountInfo info : arrays) {
                // Every entry with a matching uid is removed, not just the first, and the same
                // pass then runs over autoApps.
                if (info.uid == uid) {
                    mCache.manualApps.remove(info);
                    mLogger.d("removeUseAgain packageName = " + info.packages);
                }
            }

            arrays.clear();
            arrays.addAll(mCache.autoApps);
            for (BatteryHourlyCountInfo info : arrays) {
                if (info.uid == uid) {
                    mCache.autoApps.remove(info);
                    mLogger.d("removeUseAgain packageName = " + info.packages);
                }
            }
        }
    }
}
