// Wraps one vendor AndroidPlus permission item through reflection.
package com.motorola.mya.common.reflection;

/**
 * Calls the public methods String getPackageName(), int getStatus() and void setStatus(int) of
 * an item returned by AndroidPlusManager.queryPermissionInfosByType. The status is a
 * BLOCK_RULE_* bit set for PERMISSION_TYPE_BLOCK_RULES and PERMISSION_STATUS_ENABLE or
 * PERMISSION_STATUS_DISABLE for other types; setStatus hands the new status to the vendor item.
 */
public class PermissionInfoProxy {
    private final Object mInfo;

    PermissionInfoProxy(Object info) {
        mInfo = info;
    }

    /**
     * Null when the call fails.
     */
    public String getPackageName() {
        try {
            return (String) ProxyUtil.invoke(ProxyUtil.getMethod("getPackageName",
                    mInfo.getClass()), mInfo);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * BLOCK_RULE_NONE (0, also PERMISSION_STATUS_DISABLE) when the call fails.
     */
    public int getStatus() {
        try {
            return (Integer) ProxyUtil.invoke(ProxyUtil.getMethod("getStatus", mInfo.getClass()),
                    mInfo);
        } catch (Exception e) {
        }
        return AndroidPlusManagerProxy.BLOCK_RULE_NONE;
    }

    public void setStatus(int status) {
        try {
            ProxyUtil.invoke(ProxyUtil.getMethod("setStatus", mInfo.getClass(), int.class), mInfo,
                    status);
        } catch (Exception e) {
        }
    }
}
