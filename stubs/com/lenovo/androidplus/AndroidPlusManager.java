// Stand-in for the vendor AndroidPlus manager (com.lenovo.androidplus.AndroidPlusManager), the device service
// that keeps each package's block rules (bits: 1 auto-start, 2 wake lock, 4 location, 8 mobile data, 16 Wi-Fi)
// and counts the auto-starts it lets through or intercepts; AndroidPlusManagerProxy and PermissionInfoProxy reach
// it by reflection. It holds the rules the app adds and sets, lists them as permission items of the block-rules
// type (8), and answers the auto-start counts of a day from the starts the device's side reported to it.
package com.lenovo.androidplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AndroidPlusManager {
    private static final int PERMISSION_TYPE_BLOCK_RULES = 8;
    private static final int BLOCK_RULE_REJECT_AUTO_START = 1;
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;
    private static final Map<String, Integer> sRules = new TreeMap<>();
    /** Per day (days since the epoch): package -> {starts, allowed, intercepted}. */
    private static final Map<Long, Map<String, Integer[]>> sAutoStarts = new HashMap<>();

    /** The rules of the package; a uid of -1 means any uid of it. */
    public static synchronized int getBlockRule(String packageName, int uid) {
        Integer rules = sRules.get(packageName);
        return rules == null ? 0 : rules;
    }

    public static synchronized void addBlockRule(String packageName, int uid, int rules) {
        sRules.put(packageName, getBlockRule(packageName, uid) | rules);
    }

    public static synchronized void setBlockRule(String packageName, int uid, int rules) {
        sRules.put(packageName, rules);
    }

    public static synchronized List<PermissionInfo> queryPermissionInfosByType(int type) {
        List<PermissionInfo> infos = new ArrayList<>();
        if (type == PERMISSION_TYPE_BLOCK_RULES) {
            for (Map.Entry<String, Integer> rule : sRules.entrySet()) {
                infos.add(new PermissionInfo(rule.getKey(), rule.getValue()));
            }
        }
        return infos;
    }

    /** A package tries to start by itself now: it is intercepted when its rules reject auto-start. */
    public static synchronized boolean autoStart(String packageName) {
        boolean intercepted = (getBlockRule(packageName, -1) & BLOCK_RULE_REJECT_AUTO_START) != 0;
        Map<String, Integer[]> day = sAutoStarts.get(System.currentTimeMillis() / ONE_DAY);
        if (day == null) {
            day = new HashMap<>();
            sAutoStarts.put(System.currentTimeMillis() / ONE_DAY, day);
        }
        Integer[] counts = day.get(packageName);
        if (counts == null) {
            counts = new Integer[] {0, 0, 0};
            day.put(packageName, counts);
        }
        counts[0]++;
        counts[intercepted ? 2 : 1]++;
        return !intercepted;
    }

    public static synchronized Map<String, Integer[]> getApplicationAutoStartTime(int dayOffset) {
        Map<String, Integer[]> day = sAutoStarts.get(System.currentTimeMillis() / ONE_DAY - dayOffset);
        Map<String, Integer[]> result = new HashMap<>();
        if (day != null) {
            for (Map.Entry<String, Integer[]> entry : day.entrySet()) {
                result.put(entry.getKey(), entry.getValue().clone());
            }
        }
        return result;
    }

    /** One permission of a package; for the block-rules type its status is the package's rule bits. */
    public static class PermissionInfo {
        private final String mPackageName;
        private int mStatus;

        public PermissionInfo(String packageName, int status) {
            mPackageName = packageName;
            mStatus = status;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            mStatus = status;
        }
    }
}
