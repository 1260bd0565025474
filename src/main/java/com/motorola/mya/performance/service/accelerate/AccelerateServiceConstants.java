/*
 * Names used to bind the boost service: the bind action, the service's explicit component and the
 * permission string.
 */
package com.motorola.mya.performance.service.accelerate;

import android.content.ComponentName;

public class AccelerateServiceConstants {
    public static final String ACTION_BIND_ACCELERATE_SERVICE = "com.motorola.maya.action.ACTION_BIND_ACCELERATE_SERVICE";

    public static final ComponentName ACCELERATE_MANAGER_SERVICE_NAME =
            new ComponentName("com.motorola.mya",
                    "com.motorola.mya.performance.service.accelerate.BoostUpService");

    public static final String PERMISSION_MAYA_SERVICE = "com.motorola.maya.permission.MAYA_SERVICE";
}
