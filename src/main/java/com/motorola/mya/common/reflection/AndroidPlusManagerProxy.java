// Reaches the vendor AndroidPlus per-app block-rule and permission manager through reflection.
package com.motorola.mya.common.reflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls the static methods of the vendor class com.lenovo.androidplus.AndroidPlusManager:
 * <pre>
 * int getBlockRule(String packageName, int uid)
 * void addBlockRule(String packageName, int uid, int rules)
 * void setBlockRule(String packageName, int uid, int rules)
 * List&lt;?&gt; queryPermissionInfosByType(int type)
 * Map&lt;String, Integer[]&gt; getApplicationAutoStartTime(int dayOffset)
 * </pre>
 * A uid of -1 means any uid of the package. Rules are the BLOCK_RULE_* bits below. Without the
 * class, or when a call fails, no rule is set, add and set do nothing, the query is empty and the
 * auto-start map is empty.
 */
public class AndroidPlusManagerProxy {
    private static final Class<?> sClsManager =
            ProxyUtil.findClass("com.lenovo.androidplus.AndroidPlusManager");

    public static final int BLOCK_RULE_NONE = 0;
    public static final int BLOCK_RULE_REJECT_AUTO_START = 1;
    public static final int BLOCK_RULE_REJECT_WAKE_LOCK = 1 << 1;
    public static final int BLOCK_RULE_REJECT_LOCATION = 1 << 2;
    public static final int BLOCK_RULE_REJECT_NETWORK_MOBILE = 1 << 3;
    /**
     * Mobile data plus the Wi-Fi bit (1 << 4).
     */
    public static final int BLOCK_RULE_REJECT_NETWORK_ALL = BLOCK_RULE_REJECT_NETWORK_MOBILE | (1 << 4);

    /**
     * Permission type whose items carry a package's BLOCK_RULE_* bits as their status.
     */
    public static final int PERMISSION_TYPE_BLOCK_RULES = 8;
    /**
     * Status of an item of any other permission type.
     */
    public static final int PERMISSION_STATUS_ENABLE = 1;
    public static final int PERMISSION_STATUS_DISABLE = 0;

    public static int getBlockRule(String packageName, int uid) {
        try {
            return (Integer) ProxyUtil.invokeStatic(ProxyUtil.getMethod("getBlockRule",
                    sClsManager, String.class, int.class), packageName, uid);
        } catch (Exception e) {
        }
        return BLOCK_RULE_NONE;
    }

    /**
     * Adds rules to those the package already has.
     */
    public static void addBlockRule(String packageName, int uid, int rules) {
        try {
            ProxyUtil.invokeStatic(ProxyUtil.getMethod("addBlockRule", sClsManager, String.class,
                    int.class, int.class), packageName, uid, rules);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the package's rules; BLOCK_RULE_NONE clears them.
     */
    public static void setBlockRule(String packageName, int uid, int rules) {
        try {
            ProxyUtil.invokeStatic(ProxyUtil.getMethod("setBlockRule", sClsManager, String.class,
                    int.class, int.class), packageName, uid, rules);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new, modifiable list with one proxy per vendor item.
     */
    public static List<PermissionInfoProxy> queryPermissionInfosByType(int type) {
        List<PermissionInfoProxy> result = new ArrayList<>();
        try {
            List<?> infos = (List<?>) ProxyUtil.invokeStatic(ProxyUtil.getMethod(
                    "queryPermissionInfosByType", sClsManager, int.class), type);
            for (Object info : infos) {
                result.add(new PermissionInfoProxy(info));
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Auto-start counts of the day dayOffset days before today (0 = today), keyed by package
     * name. Element 2 of each array is the number of auto-starts that were intercepted.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer[]> getApplicationAutoStartTime(int dayOffset) {
        try {
            return (Map<String, Integer[]>) ProxyUtil.invokeStatic(ProxyUtil.getMethod(
                    "getApplicationAutoStartTime", sClsManager, int.class), dayOffset);
        } catch (Exception e) {
        }
        return new HashMap<>();
    }
}
