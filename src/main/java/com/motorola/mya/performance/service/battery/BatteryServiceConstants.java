/*
 * Shared keys, the bind action, abnormal-process mode codes and the explicit service component
 * used by the battery service and its clients.
 */
package com.motorola.mya.performance.service.battery;

import android.content.ComponentName;

public class BatteryServiceConstants {

    public static final String KEY_PACKAGE_LAST_USAGE_TIME = "PackageLastUsageTime";

    public static final String ACTION_BIND_BATTERYMANAGER = "com.motorola.maya.action.BIND_BATTERYMANAGER";

    /**
     * USAGE is what BatterySettingsPreference returns when the mode is unset, and FORBID makes the
     * hourly check skip all processing.
     */
    public static final int ABNORMAL_PROCESS_MODE_FACTORY = -1;
    public static final int ABNORMAL_PROCESS_MODE_USAGE = 0;
    public static final int ABNORMAL_PROCESS_MODE_AUTO = 1;
    public static final int ABNORMAL_PROCESS_MODE_FORBID = 2;

    /**
     * Default for the optimization switch; any stored value above 0 counts as on.
     */
    public static final int POWER_OPTIMIZATION_SWITCH_DEFAULT = 1;

    public static final ComponentName MAYA_BATTERY_MANAGER_SERVICE_NAME =
        new ComponentName("com.motorola.mya","com.motorola.mya.performance.service.battery.BatteryPerformanceService");
}
