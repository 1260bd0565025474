// Implements the hidden PackageManager.OnPermissionsChangedListener through a dynamic proxy.
package com.motorola.mya.common.reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Subclasses receive onPermissionsChanged(uid). ReflectionUtils.PackageManager registers
 * getInterfaceInstance() with the package manager; the same instance is returned on every call,
 * so it can be removed again.
 */
public abstract class OnPermissionsChangedCallbackProxy {
    private static final Class<?> sClsListener =
            ProxyUtil.findClass("android.content.pm.PackageManager$OnPermissionsChangedListener");
    private Object mInstance;

    public abstract void onPermissionsChanged(int uid);

    public Class<?> getInterfaceClass() {
        return sClsListener;
    }

    /**
     * Null when the listener interface is absent.
     */
    public synchronized Object getInterfaceInstance() {
        if (mInstance == null && sClsListener != null) {
            mInstance = Proxy.newProxyInstance(sClsListener.getClassLoader(),
                    new Class<?>[]{sClsListener}, new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // The package manager keeps listeners in a map, so equals and
                            // hashCode are those of the proxy object itself. Both
                            // onPermissionsChanged overloads start with the uid.
                            switch (method.getName()) {
                                case "onPermissionsChanged":
                                    onPermissionsChanged((Integer) args[0]);
                                    return null;
                                case "equals":
                                    return proxy == args[0];
                                case "hashCode":
                                    return System.identityHashCode(proxy);
                                case "toString":
                                    return OnPermissionsChangedCallbackProxy.this.toString();
                                default:
                                    return null;
                            }
                        }
                    });
        }
        return mInstance;
    }
}
