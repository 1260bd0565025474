// Reflection helpers shared by the proxies in this package.
package com.motorola.mya.common.reflection;

import java.lang.reflect.Method;

/**
 * Every helper throws what reflection throws (a null class or target gives a
 * NullPointerException), so callers catch Exception and fall back to their default.
 */
public class ProxyUtil {

    /**
     * Returns null when the class is not on this device.
     */
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Public methods only, inherited ones included.
     */
    public static Method getMethod(String name, Class<?> cls, Class<?>... params)
            throws NoSuchMethodException {
        return cls.getMethod(name, params);
    }

    public static Object invokeStatic(Method method, Object... args)
            throws ReflectiveOperationException {
        return method.invoke(null, args);
    }

    public static Object invoke(Method method, Object target, Object... args)
            throws ReflectiveOperationException {
        return method.invoke(target, args);
    }

    /**
     * Reads a public field of cls from obj.
     */
    public static Object getField(Class<?> cls, Object obj, String name)
            throws ReflectiveOperationException {
        return cls.getField(name).get(obj);
    }
}
