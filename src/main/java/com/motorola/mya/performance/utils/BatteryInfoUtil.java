/*
 * Decides from an app's hourly battery record whether it should be acted on and which blocking
 * rules apply. The uid is mapped to an installed package, and getBlockingRule turns the record's
 * search type and nonzero power figures into a combined rule mask.
 */
package com.motorola.mya.performance.utils;

import android.text.TextUtils;

import com.motorola.mya.common.reflection.AndroidPlusManagerProxy;
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.service.battery.engine.SearchType;

public class BatteryInfoUtil {
    private static LogUtil.Logger mLogger = LogUtil.getLogger(BatteryInfoUtil.class.getSimpleName());

    /**
     * Returns true only when the uid maps to an installed package name and getBlockingRule yields
     * a rule other than BLOCK_RULE_NONE; an empty name also fails the installed check.
     */
    public static boolean CheckBatteryHourlyCountInfo(BatteryHourlyCountInfo info) {
        String pkgName = ApplicationInfoUtils.getInstance().getPackageName(info.uid);
        boolean valid = !TextUtils.isEmpty(pkgName);

        if (!ApplicationInfoUtils.getInstance().isPackageInstalled(pkgName)) {
            valid = false;
            mLogger.w("no install, uid = " + info.uid + ", package = " + pkgName);
        }

        int blockRule = getBlockingRule(info);
        if (blockRule == AndroidPlusManagerProxy.BLOCK_RULE_NONE) {
            return false;
        }

        return valid;
    }

    /**
     * Records of search type ALWAYS get only the auto-start rule, whatever their power figures.
     * Otherwise each nonzero hourly figure adds a rule; nonzero wifi power adds the all-network
     * rule and then mobile radio power is ignored. For example, cpu 0.4, wakelock 0, gps 0, wifi 0
     * and mobile 1.2 give REJECT_AUTO_START | REJECT_NETWORK_MOBILE.
     */
    public static int getBlockingRule(BatteryHourlyCountInfo cleanApp) {
        if (cleanApp.searchType.value() == SearchType.ALWAYS.value()) {
            return AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START;
        }

        int rules = AndroidPlusManagerProxy.BLOCK_RULE_NONE;
        if (cleanApp.hourlyCpuPowerMah > 0) {
            rules |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_AUTO_START;
        }
        if (cleanApp.hourlyWakeLockPowerMah > 0) {
            rules |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_WAKE_LOCK;
        }
        if (cleanApp.hourlyGpsPowerMah > 0) {
            rules |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_LOCATION;
        }
        if (cleanApp.hourlyWifiPowerMah > 0) {
            rules |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_ALL;
        } else if (cleanApp.hourlyMobileRadioPowerMah > 0) {
            rules |= AndroidPlusManagerProxy.BLOCK_RULE_REJECT_NETWORK_MOBILE;
        }

        return rules;
    }
}
