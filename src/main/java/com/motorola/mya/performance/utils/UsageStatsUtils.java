/*
 * Collects app usage stats for roughly the past month into a map keyed by package name. The
 * monthly query can return several entries for one package, and only the entry with the latest
 * last-used time is kept. A null or empty query result yields an empty map rather than null.
 */
package com.motorola.mya.performance.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageStatsUtils {
  public static Map<String, UsageStats> getOneMonthUsage(Context context) {
    Map<String, UsageStats> usageMap = new HashMap<>();
    UsageStatsManager manager = (UsageStatsManager) context.getSystemService(
        Context.USAGE_STATS_SERVICE);
    long endTime = System.currentTimeMillis();

    List<UsageStats> list = manager.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY,
        TimeUtil.getOneMonthMillis(), endTime);
    if (list == null || list.isEmpty()) {
      return usageMap;
    }

    for (UsageStats stats : list) {
      if (usageMap.containsKey(stats.getPackageName())) {
        // On a tie in last-used time the entry seen first stays.
        if (usageMap.get(stats.getPackageName()).getLastTimeUsed() < stats.getLastTimeUsed()) {
          usageMap.put(stats.getPackageName(), stats);
        }
      } else {
        usageMap.put(stats.getPackageName(), stats);
      }
    }
    return usageMap;
  }
}
