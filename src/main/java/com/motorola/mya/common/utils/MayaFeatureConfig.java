// Tells which Maya variant this build is, from the flavor's boolean resources.
package com.motorola.mya.common.utils;

import android.content.Context;

import com.motorola.mya.common.R;

/**
 * The variant is fixed per build flavor: each flavor sets cm_config_is_maya and
 * cm_config_is_maya_lite. Callers treat "either one" as "Maya is enabled on this device"; with
 * neither set, no Maya service or performance part starts.
 */
public class MayaFeatureConfig {

    public static boolean isMaya(Context context) {
        return context.getResources().getBoolean(R.bool.cm_config_is_maya);
    }

    public static boolean isMayaLite(Context context) {
        return context.getResources().getBoolean(R.bool.cm_config_is_maya_lite);
    }
}
