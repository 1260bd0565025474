// Reaches hidden StorageVolume / StorageManager calls through reflection.
package com.motorola.mya.common.reflection;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.motorola.mya.performance.common.CommonApp;

public class StorageManagerProxy {

    /**
     * Calls the hidden StorageVolume.getPath(). Returns null when the call fails.
     */
    public static String getStorageVolumePath(StorageVolume volume) {
        try {
            return (String) ProxyUtil.invoke(ProxyUtil.getMethod("getPath", StorageVolume.class),
                    volume);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Calls the hidden StorageManager.getPrimaryStorageSize() in bytes. It is an instance method
     * on current platforms, so it is invoked on the application's StorageManager (a static
     * version would ignore the target). Returns 0, meaning unknown, when the call fails or the
     * application is not set yet.
     */
    public static long getPrimaryStorageSize() {
        try {
            StorageManager storageManager = (StorageManager) CommonApp.getApplication()
                    .getSystemService(Context.STORAGE_SERVICE);
            return (Long) ProxyUtil.invoke(ProxyUtil.getMethod("getPrimaryStorageSize",
                    StorageManager.class), storageManager);
        } catch (Exception e) {
        }
        return 0L;
    }
}
