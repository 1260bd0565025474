/*
 * Lazily builds one mapping implementation per known type value and caches it in a static
 * SparseArray keyed by that value. Both overloads are synchronized on the class, so concurrent
 * callers receive the same cached instance. A value outside AppStatusMappingType returns null.
 * Only TYPE_REMIND_APP_TO_USER constructs an implementation, so other valid types also return null
 * and are never cached.
 */
package com.motorola.mya.performance.service.battery.appstatusmapping;

import android.util.SparseArray;

import com.motorola.mya.performance.database.bean.AppStatusMappingType;
import com.motorola.mya.performance.service.PerformanceServiceApp;

public class AppStatusMappingFactory {

    private static SparseArray<AppStatusMappingInterface> sAppStatusMappings = new SparseArray<>();

    public synchronized static AppStatusMappingInterface getAppStatusMappingImpl(AppStatusMappingType type) {
        return getAppStatusMappingImpl(type.value());
    }

    public synchronized static AppStatusMappingInterface getAppStatusMappingImpl(int type) {
        if (!checkValueValid(type)) {
            return null;
        }
        AppStatusMappingInterface result = sAppStatusMappings.get(type);
        if (result != null) {
            return result;
        }
        // The instance is built on the application Context so the cached object does not hold a
        // shorter-lived one.
        if (type == AppStatusMappingType.TYPE_REMIND_APP_TO_USER.value()) {
            result = new RemindAppStatusMappingImpl(PerformanceServiceApp.getApplication());
        }
        if (result != null) {
            sAppStatusMappings.put(type, result);
        }
        return result;
    }

    /**
     * Linear scan over the enum values; it returns true on the first value that matches.
     */
    private static boolean checkValueValid(int value) {
        for (AppStatusMappingType fensType : AppStatusMappingType.values()) {
            if (value == fensType.value()) {
                return true;
            }
        }
        return false;
    }
}
