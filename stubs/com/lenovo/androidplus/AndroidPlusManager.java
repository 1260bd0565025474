// Stand-in for the vendor AndroidPlus manager (per-app block rules), which only the vendor's system image carries.
package com.lenovo.androidplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds each package's block-rule bits as they were added or set; the uid is not kept (callers pass -1 for any uid).
 */
public class AndroidPlusManager {
    /** The permission type whose items carry a package's block-rule bits as their status. */
    private static final int PERMISSION_TYPE_BLOCK_RULES = 8;
    private static final Map<String, Integer> sBlockRules = new HashMap<>();

    public static synchronized int getBlockRule(String packageName, int uid) {
        Integer rules = sBlockRules.get(packageName);
        return rules == null ? 0 : rules;
    }

    public static synchronized void addBlockRule(String packageName, int uid, int rules) {
        sBlockRules.put(packageName, getBlockRule(packageName, uid) | rules);
    }

    public static synchronized void setBlockRule(String packageName, int uid, int rules) {
        sBlockRules.put(packageName, rules);
    }

    /** One item a package with rules held, for the block-rules type; nothing is held for other types. */
    public static synchronized List<PermissionInfo> queryPermissionInfosByType(int type) {
        List<PermissionInfo> infos = new ArrayList<>();
        if (type == PERMISSION_TYPE_BLOCK_RULES) {
            for (Map.Entry<String, Integer> entry : sBlockRules.entrySet()) {
                infos.add(new PermissionInfo(entry.getKey(), entry.getValue()));
            }
        }
        return infos;
    }

    public static class PermissionInfo {
        private final String mPackageName;
        private final int mStatus;

        PermissionInfo(String packageName, int status) {
            mPackageName = packageName;
            mStatus = status;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public int getStatus() {
            return mStatus;
        }
    }
}
