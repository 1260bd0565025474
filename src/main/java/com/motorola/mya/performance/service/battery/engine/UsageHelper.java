/*
 * Turns the system's usage events for a time window into each package's latest event timestamp.
 * Events are read once in order; a pause that comes 0 to 1 ms after the last resume recorded for
 * its package marks that package and class as noise, dropped from this query. The ignore sets are
 * fields kept for the helper's lifetime, so flagged events are also skipped on later calls, and
 * the method is synchronized so concurrent calls don't race on them.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.motorola.mya.performance.database.bean.BatteryUsageEvent;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageHelper {
    private Context mContext;
    private LogUtil.Logger mLogger = LogUtil.getLogger("UsageHelper");
    UsageStatsManager mUsageStatsManager;
    Set<String> mIgnorePackages = new HashSet<>();
    Set<String> mIgnoreClassNames = new HashSet<>();

    public UsageHelper(Context ct) {
        mContext = ct;
        mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        mIgnorePackages = new HashSet<>();
        mIgnoreClassNames = new HashSet<>();
    }

    /**
     * Returns null when the usage service returns no events; otherwise a map from package name to
     * the largest timestamp among its kept events, of any event type. Example: a package with kept
     * events at 1000 and 5000 maps to 5000.
     */
    public synchronized HashMap<String, Long> getLastUsageTime(long start, long end) {
        final UsageEvents usageEvents = mUsageStatsManager.queryEvents(start, end);
        if (usageEvents == null) {
            return null;
        }

        // One Event object is reused because getNextEvent overwrites it each step, so its values
        // are copied into a new BatteryUsageEvent before moving on.
        UsageEvents.Event event = new UsageEvents.Event();
        List<BatteryUsageEvent> batteryUsageEvents = new ArrayList<>();
        Map<String, BatteryUsageEvent> last = new HashMap<>();
        boolean needInitIgnore = false;
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // Events without a class name are skipped entirely and never update a package's time.
            if (event.getClassName() == null) {
                continue;
            }

            if ((mIgnoreClassNames.contains(event.getClassName()) && mIgnorePackages.contains(event.getPackageName()))) {
                continue;
            }

            BatteryUsageEvent batteryUsageEvent = new BatteryUsageEvent(event.getPackageName(), event.getClassName(), event.getTimeStamp(), event.getEventType());
            batteryUsageEvents.add(batteryUsageEvent);
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED) {
                BatteryUsageEvent old = last.get(event.getPackageName());
                if (old != null && event.getClassName() == old.mClass) {
                    long timeStampInterval = event.getTimeStamp() - old.mTimeStamp;
                    // Example: a resume at 1000 and a pause at 1001 give an interval of 1, so both
                    // events are dropped; a pause at 1002 keeps them, and a negative interval is
                    // never treated as noise.
                    if (timeStampInterval >= 0 && timeStampInterval <= 1) {//1ms
                        // A resume immediately followed by a pause of the same class is ignored
                        mLogger.i("PackageName = " + event.getPackageName() + ", ClassName = " + event.getClassName() + ", timeInterval = " + timeStampInterval);
                        batteryUsageEvents.remove(old);
                        batteryUsageEvents.remove(batteryUsageEvent);
                        // Recording the pair makes later calls skip it while reading, and
                        // needInitIgnore makes the final pass drop any of its events already kept
                        // earlier in this call.
                        mIgnoreClassNames.add(event.getClassName());
                        mIgnorePackages.add(event.getPackageName());
                        needInitIgnore = true;
                    }
                }
            } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                // Only the most recent resume per package is stored, so each pause is compared
                // with that one.
                last.put(event.getPackageName(), batteryUsageEvent);
            }
        }

        HashMap<String, Long> result = new HashMap<>();

        for (BatteryUsageEvent usage : batteryUsageEvents) {
            if (needInitIgnore && (mIgnoreClassNames.contains(usage.mClass) && mIgnorePackages.contains(usage.mPackage))) {
                continue;
            }

            // Keeps the maximum timestamp rather than the last one seen.
            if (result.containsKey(usage.mPackage)) {
                if (result.get(usage.mPackage) < usage.mTimeStamp) {
                    result.put(usage.mPackage, usage.mTimeStamp);
                }
            } else {
                result.put(usage.mPackage, usage.mTimeStamp);
            }
        }
        return result;
    }
}
