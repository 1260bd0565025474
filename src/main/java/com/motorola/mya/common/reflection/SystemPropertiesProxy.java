/*
 * Reads Android system properties through reflection on android.os.SystemProperties, returning the
 * caller's default whenever the class, the method lookup or the call fails with an exception.
 */
package com.motorola.mya.common.reflection;

public class SystemPropertiesProxy {
    static Class<?> sClsProperties;

    static {
        try {
            // Resolved once when the class loads; if the class is missing the field stays null and
            // the getters fall back to their defaults.
            sClsProperties = Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) { }
    }

    public static String get(String key, String def) {
        try {
            return (String) ProxyUtil.invokeStatic(ProxyUtil.getMethod(
                    "get", sClsProperties, String.class, String.class), key, def);
        } catch (Exception e) {
        }
        return def;
    }

    public static int getInt(String key, int def) {
        try {
            return (Integer) ProxyUtil.invokeStatic(ProxyUtil.getMethod(
                    "getInt", sClsProperties, String.class, int.class), key, def);
        } catch (Exception e) {
        }
        return def;
    }
}
