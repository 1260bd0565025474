/*
 * Client-side wrapper around a remote IMayaManager registry. The constructor turns a bound IBinder
 * into an IMayaManager proxy. getService and addService forward named lookups and registrations
 * through that proxy. A RemoteException is printed and mapped to a fallback result instead of
 * being thrown to the caller.
 */
package com.motorola.mya.common;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.mya.IMayaManager;

public class MayaServiceManager {

    private static final String TAG = "MayaServiceManager";

    public static final String ACTION_BIND_MAYAMANAGER = "com.motorola.maya.action.BIND_MAYAMANAGER";

    public static final String DEVICE_USAGE = "du_pattern_prediction";
    public static final String EVENT_SERVICE ="du_event";

    public static final int SUCCESS = 0;
    public static final int FAIL = -1;

    public static final ComponentName MAYA_MANAGER_SERVICE_NAME = new ComponentName("com.motorola.mya",
            "com.motorola.mya.MayaManagerService");

    public static final String PERMISSION_MAYA_SERVICE = "com.motorola.maya.permission.MAYA_SERVICE";

    private IMayaManager mMayaServiceManager;

    public MayaServiceManager(IBinder object) {
        // Every later call goes through this proxy, so the IBinder passed in must implement
        // IMayaManager.
        mMayaServiceManager = IMayaManager.Stub.asInterface(object);
    }

    public IBinder getService(String name) {
        try {
            return mMayaServiceManager.getService(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
       // Reached only after a RemoteException, so the caller sees null.
       return null;
    }

    public int addService(String name, IBinder service) {
        try {
            return mMayaServiceManager.addService(name, service);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Returns FAIL (-1) after a RemoteException; otherwise the remote result, such as SUCCESS
        // (0), is returned as is.
        return FAIL;
    }
}
