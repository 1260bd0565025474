/*
 * Wraps hidden Android platform APIs behind static methods that find each class and method by name
 * through reflection on every call, with nothing cached. The wrapped APIs are SystemProperties,
 * ServiceManager, package permission listeners and deletion, UserHandle and
 * Environment.UserEnvironment. Most failures are swallowed: reflection exceptions are printed, and
 * the method returns a fallback such as null, -1 or the caller's default, so callers must check
 * results. UserEnvironment calls depend on UserHandle.myUserId, and deletePackageAsUser depends on
 * ServiceManager.checkService.
 */
package com.motorola.mya.common;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.os.IBinder;
import android.util.Log;

import com.motorola.mya.common.reflection.OnPermissionsChangedCallbackProxy;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {

    private static final String TAG = "MayaReflectionUtils";

    public static class SystemProperties {
        /**
         * Get the value for the given key.
         * @return null if the lookup fails
         * @throws IllegalArgumentException if the lookup rejects the key
         */
        public static String get(String key, String defaultValue) {
            // Stays null unless invoke succeeds, so a swallowed failure returns null, not
            // defaultValue.
            String result = null;
            try {
                Class<?> sPClass = Class.forName("android.os.SystemProperties");
                Method get = sPClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
                // The target method is static, so invoke ignores the sPClass receiver; key and
                // defaultValue are passed through unchanged.
                result = (String) get.invoke(sPClass, new Object[]{key, defaultValue});
            } catch (IllegalArgumentException iAE) {
                // Only an IllegalArgumentException raised by the reflective call itself reaches
                // the caller. An exception thrown inside the property lookup arrives wrapped in
                // InvocationTargetException and falls into the silent catch below.
                throw iAE;
            }  catch (Exception e) {
            }
            return result;
        }

        /**
         * Get the value for the given key.
         * @return defaultValue if the key isn't found
         */
        public static long getLong(String key, long defaultValue) {
            try {
                Class<?> sPClass = Class.forName("android.os.SystemProperties");
                Method getLong = sPClass.getDeclaredMethod("getLong", new Class[]{String.class, long.class});
                // defaultValue doubles as the result slot: on success it holds the property value,
                // and on failure it keeps the caller's default, e.g. getLong("x", 5) returns 5
                // when the lookup fails.
                defaultValue = (Long) getLong.invoke(sPClass, new Object[]{key, defaultValue});
            } catch (IllegalArgumentException iAE) {
                throw iAE;
            } catch (Exception e) {
                // Unlike get, a failure here is logged with the key rather than passed over
                // silently.
                Log.e(TAG, "Failed to get system property, " + key);
            }
            return defaultValue;
        }
    }

    /**
     * Proxies for android.os.ServiceManager; each method invokes a static method, hence the null
     * receiver.
     */
    public static class ServiceManager {
        public static void addService(String name, IBinder service) {
            try {
                Method method = Class.forName("android.os.ServiceManager").getMethod("addService",
                        new Class[]{String.class, IBinder.class});
                // The result of addService is discarded; failures are only printed.
                method.invoke(null, new Object[]{name, service});
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        public static IBinder getService(String name) {
            IBinder result = null;
            try {
                Method method = Class.forName("android.os.ServiceManager").getMethod("getService",
                        new Class[]{String.class});
                result = (IBinder)method.invoke(null, name);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Same reflection as getService but calls checkService. deletePackageAsUser uses it to
         * find the "package" binder. Returns null if reflection fails.
         */
        public static IBinder checkService(String name) {
            IBinder result = null;
            try {
                Method method = Class.forName("android.os.ServiceManager").getMethod("checkService",
                        new Class[]{String.class});
                result = (IBinder)method.invoke(null, name);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static class PackageManager {
        public static final int DELETE_SUCCEEDED = 1;

        public static void addOnPermissionsChangeListener(Context context, OnPermissionsChangedCallbackProxy proxy) {
            try {
                android.content.pm.PackageManager packageManager = context.getPackageManager();
                // getDeclaredMethod searches only ApplicationPackageManager itself, and the
                // parameter type comes from the proxy, so the proxy's interface class must match
                // the listener type that method declares.
                Method method = Class.forName("android.app.ApplicationPackageManager").getDeclaredMethod("addOnPermissionsChangeListener",
                        proxy.getInterfaceClass());
                // The PackageManager from context must be an ApplicationPackageManager instance.
                // Otherwise invoke throws IllegalArgumentException, which is not in the catch list
                // and reaches the caller.
                method.invoke(packageManager, proxy.getInterfaceInstance());
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        public static void removeOnPermissionsChangeListener(Context context, OnPermissionsChangedCallbackProxy proxy) {
            try {
                android.content.pm.PackageManager packageManager = context.getPackageManager();
                // Mirrors the add method; the listener removed is whatever
                // proxy.getInterfaceInstance() returns.
                Method method = Class.forName("android.app.ApplicationPackageManager").getDeclaredMethod("removeOnPermissionsChangeListener",
                        proxy.getInterfaceClass());
                method.invoke(packageManager, proxy.getInterfaceInstance());
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        public static void deletePackageAsUser(String packageName,
                                                int versionCode,
                                                IPackageDeleteObserver observer,
                                                int flags,
                                                int userId) {
            try {
                // The package manager binder is fetched by its service name "package" instead of
                // through a Context.
                IBinder packageService = ServiceManager.checkService("package");
                // Stub.asInterface turns the raw binder into an IPackageManager object, on which
                // deletePackageAsUser is then invoked reflectively.
                Method asInterfaceMethod = Class.forName("android.content.pm.IPackageManager$Stub").getDeclaredMethod(
                        "asInterface",
                        Class.forName("android.os.IBinder"));
                Object packageManagerService = asInterfaceMethod.invoke(null, packageService);
                // The observer class is looked up by name to build the exact parameter signature
                // (String, int, observer, int, int) that getDeclaredMethod must match.
                Class<?> packageDeleteObserverClass = Class.forName("android.content.pm.IPackageDeleteObserver");
                Method deletePackageMethod = Class.forName("android.content.pm.IPackageManager").getDeclaredMethod("deletePackageAsUser",
                        new Class[]{String.class,
                                int.class,
                                packageDeleteObserverClass,
                                int.class,
                                int.class});

                // Nothing is returned: the outcome reaches the caller only through observer, and
                // reflection failures are just printed.
                deletePackageMethod.invoke(packageManagerService, packageName,
                        versionCode,
                        observer,
                        userId,
                        flags);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static class UserHandle {
        public static int myUserId() {
            // -1 is the fallback when reflection fails, so callers should treat it as an unknown
            // user.
            int userId = -1;
            try {
                Class<?> userHandleClass = Class.forName("android.os.UserHandle");
                Method myUserIdMethod = userHandleClass.getDeclaredMethod("myUserId");
                // invoke returns a boxed Integer, which the cast unboxes.
                userId = (int) myUserIdMethod.invoke(null);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return userId;
        }

        /**
         * Same lookup as myUserId but for the user id of the current binder caller; -1 on failure.
         */
        public static int getCallingUserId() {
            int userId = -1;
            try {
                Class<?> userHandleClass = Class.forName("android.os.UserHandle");
                Method getCallingUserIdMethod = userHandleClass.getDeclaredMethod("getCallingUserId");
                userId = (int) getCallingUserIdMethod.invoke(null);
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return userId;
        }
    }

    public static class ApplicationInfo {
        public String volumeUuid;
    }

    public static class UserEnvironment {
        /**
         * Builds a UserEnvironment for the current user via UserHandle.myUserId and returns its
         * external Android data directories; null on any reflection failure.
         */
        public static File[] buildExternalStorageAndroidDataDirs() {
            File[] files = null;
            try {
                Class<?> userEnvironmentClass = Class.forName("android.os.Environment$UserEnvironment");
                // getConstructor finds only a public constructor taking the user id as an int.
                Constructor<?> constructor = userEnvironmentClass.getConstructor(int.class);
                // If myUserId fell back to -1, that value is passed to the constructor unchanged.
                Object userEnvironment = constructor.newInstance(UserHandle.myUserId());
                Method dataDirMethod = userEnvironmentClass.getDeclaredMethod("buildExternalStorageAndroidDataDirs");
                files = (File[]) dataDirMethod.invoke(userEnvironment);
            } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return files;
        }

        /**
         * Same construction as above but calls getExternalDirs; null on failure, so callers must
         * check before iterating.
         */
        public static File[] getExternalDirs() {
            File[] files = null;
            try {
                Class<?> userEnvironmentClass = Class.forName("android.os.Environment$UserEnvironment");
                Constructor<?> constructor = userEnvironmentClass.getConstructor(int.class);
                Object userEnvironment = constructor.newInstance(UserHandle.myUserId());
                Method dataDirMethod = userEnvironmentClass.getDeclaredMethod("getExternalDirs");
                files = (File[]) dataDirMethod.invoke(userEnvironment);
            } catch (ClassNotFoundException | InstantiationException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return files;
        }
    }
}
