// Small helpers shared by the Maya modules.
package com.motorola.mya.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class MayaCommonUtils {

    /**
     * True if the package is installed and enabled. A package whose enabled setting is DEFAULT
     * follows its manifest; a package that is not installed gives false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            int state = pm.getApplicationEnabledSetting(packageName);
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                return pm.getApplicationInfo(packageName, 0).enabled;
            }
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (IllegalArgumentException | PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
