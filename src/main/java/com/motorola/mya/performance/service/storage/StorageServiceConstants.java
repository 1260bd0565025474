/*
 * Constants shared by the storage components: intent action names for scheduling, cancelling and
 * finishing storage jobs and for booting and binding the storage manager, a permission name, and
 * the component that identifies the storage manager service.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ComponentName;

public class StorageServiceConstants {

    public static final String ACTION_STORAGE_JOB_SCHEDULE =
            "com.motorola.maya.action.STORAGE_JOB_SCHEDULE";
    public static final String ACTION_STORAGE_JOB_CANCEL =
            "com.motorola.maya.action.STORAGE_JOB_CANCEL";
    public static final String ACTION_STORAGE_JOB_FINISHED =
            "com.motorola.maya.action.STORAGE_JOB_FINISHED";
    public static final String ACTION_BOOT_STORAGEMANAGER =
            "com.motorola.maya.action.BOOT_STORAGEMANAGE";
    public static final String ACTION_BIND_STORAGEMANAGER =
            "com.motorola.maya.action.BIND_STORAGEMANAGER";
    public static final String PERMISSION_MAYA_SERVICE =
            "com.motorola.maya.permission.MAYA_SERVICE";

    /**
     * Identity of the Maya Storage Manager Service.
     */
    public static final ComponentName MAYA_STORAGE_MANAGER_SERVICE_NAME =
            new ComponentName(
                    "com.motorola.mya",
                    "com.motorola.mya.performance.service.storage.MayaStorageManagerService");
}
