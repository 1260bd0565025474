// In-process registry of service objects, keyed by their class.
package com.motorola.mya.common.utils;

import android.util.ArrayMap;

/**
 * Lets components of this process reach a running service object without binding, e.g.
 * MayaCalendarJob reaching MayaCalendarService. A service adds itself in onCreate and removes
 * itself in onDestroy, so getService returns null while it is not running.
 */
public final class MayaLocalServices {

    private static final ArrayMap<Class<?>, Object> sLocalServiceObjects = new ArrayMap<>();

    private MayaLocalServices() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        synchronized (sLocalServiceObjects) {
            return (T) sLocalServiceObjects.get(type);
        }
    }

    /**
     * A second add for the same class replaces the first object.
     */
    public static <T> void addService(Class<T> type, T service) {
        synchronized (sLocalServiceObjects) {
            sLocalServiceObjects.put(type, service);
        }
    }

    public static void removeService(Class<?> type) {
        synchronized (sLocalServiceObjects) {
            sLocalServiceObjects.remove(type);
        }
    }
}
