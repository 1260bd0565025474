/*
 * Wraps a bound remote battery-manager service behind one process-wide instance, so app code can
 * ask for abnormal-app results, usage times, power-optimization state and per-app status without
 * handling the binding itself. init() starts the bind. When the connection comes up, the binder is
 * stored in a volatile field and a listener delegate is registered; on disconnect the field is
 * cleared and the bind is requested again. Each public method reads that field, returns a fixed
 * fallback when it is null, and otherwise forwards to the remote interface, turning
 * RemoteException into the same fallback. The listener turns remind callbacks from the service
 * into broadcasts and a check-in event.
 */
package com.motorola.mya.performance.service.battery;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.mya.common.checkin.CheckinManager;
import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.database.bean.AppStatusMappingValue;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.service.battery.engine.Result;
import com.motorola.mya.performance.utils.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryPerformanceManager {

    private LogUtil.Logger mLogger              = LogUtil.getLogger("BatteryPerformanceManager");
    /**
     * Written by the connection callbacks and read by any caller thread; volatile makes a new or
     * cleared binder visible without locking. It is null until the first onServiceConnected and
     * again after each disconnect.
     */
    private volatile IMayaBatteryManager              mMayaBatteryManagerSvc;
    Context                                     mContext;
    private MayaBatteryListenerDelegate listenerDelegate;
    /**
     * Created lazily by getInstance with the application context, so the binding is not tied to
     * any one Activity.
     */
    private static BatteryPerformanceManager _INSTANCE = null;

    /**
     * Does not bind by itself; init() must have been called before the forwarding methods can
     * return service data.
     */
    public static BatteryPerformanceManager getInstance() {
        if(null == _INSTANCE) {
            _INSTANCE = new BatteryPerformanceManager(PerformanceApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * The delegate is built once here, so the same listener object is registered again on every
     * reconnect.
     */
    BatteryPerformanceManager(Context context) {
        mContext = context;
        listenerDelegate = new MayaBatteryListenerDelegate();
    }

    /**
     * bindService is asynchronous and returns before onServiceConnected runs, so calls made right
     * after init() still see a null service and get their fallback. BIND_AUTO_CREATE starts the
     * service if it is not already running.
     */
    public void init() {
        Intent intent = new Intent("com.motorola.maya.action.BIND_BATTERYMANAGER");
        intent.setComponent(BatteryServiceConstants.MAYA_BATTERY_MANAGER_SERVICE_NAME);
        mContext.bindService(intent, mBatteryPerformanceServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fire-and-forget: when unbound or on a remote failure it returns with no signal to the
     * caller.
     */
    public void reSearch() {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("reSearch BatteryPerformanceService not bound");
            return;
        }

        try {
            mMayaBatteryManagerSvc.reSearchAbnormalAppsResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only method that waits for the binding. It copies the field to a local so the
     * null check and the call use the same binder even if a disconnect clears the field in
     * between. When unbound it blocks the calling thread once for 3 seconds and then rechecks; an
     * interrupt ends the wait early and is only logged. It returns null if still unbound or if the
     * call fails.
     */
    public Result getLastResult() {
        IMayaBatteryManager svc = mMayaBatteryManagerSvc;
        if (svc == null) {

            /** Waiting for service bound **/
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                mLogger.w("getLastResult Waiting bind BatteryPerformanceService be interrupted");
            }

            svc = mMayaBatteryManagerSvc;
            if (svc == null) {
                mLogger.w("getLastResult BatteryPerformanceService not bound");
                return null;
            }
        }

        try {
            return svc.getLastResult();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like reSearch, this silently does nothing when unbound.
     */
    public void clearCache() {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("clearCache BatteryPerformanceService not bound");
            return;
        }

        try {
            mMayaBatteryManagerSvc.clearCache();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The service returns the map inside a Bundle under "PackageLastUsageTime". A null bundle, a
     * missing key or a RemoteException all yield null, so callers must treat null as no data
     * rather than as an empty map.
     */
    public Map<String, Long> getLastUsageTime(long startTime, long endTime) {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("getLastUsageTime BatteryPerformanceService not bound");
            return null;
        }

        try {
            Bundle bundle = mMayaBatteryManagerSvc.getLastUsageTime(startTime, endTime);
            if (bundle != null) {
                Serializable ser = bundle.getSerializable("PackageLastUsageTime");
                if (ser != null) {
                    return (HashMap<String, Long>) ser;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Unpacks the result the same way as getLastUsageTime, but only endTime is passed, so the
     * service picks the start of the window.
     */
    public Map<String, Long> getLastUsageTimeDefault(long endTime) {
        IMayaBatteryManager svc = mMayaBatteryManagerSvc;
        if (svc == null) {
            mLogger.w("getLastUsageTimeDefault BatteryPerformanceService not bound");
            return null;
        }

        try {
            Bundle bundle = svc.getLastUsageTimeDefault(endTime);
            if (bundle != null) {
                Serializable ser = bundle.getSerializable("PackageLastUsageTime");
                if (ser != null) {
                    return (HashMap<String, Long>) ser;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns false both when unbound and on failure, so off and unknown look the same to callers.
     */
    public boolean isPowerOptimizationOn() {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("getLastResult BatteryPerformanceService not bound");
            return false;
        }

        try {
            return mMayaBatteryManagerSvc.isPowerOptimizationOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A failure is logged and dropped; the caller cannot tell whether the status was stored.
     */
    public void updateAppStatus(int statusType, String packageName, int status) {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("updateAppStatus BatteryPerformanceService not bound");
            return;
        }

        try {
            mMayaBatteryManagerSvc.updateAppStatus(statusType, packageName, status);
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("updateAppStatus error : " + e.getMessage());
        }
    }

    /**
     * Returns false when unbound or on failure, the same as a real disabled answer.
     */
    public boolean isAppStatusEnabled(int statusType, String packageName) {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("isAppStatusEnabled BatteryPerformanceService not bound");
            return false;
        }

        try {
            return mMayaBatteryManagerSvc.isAppStatusEnabled(statusType, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("isAppStatusEnabled error : " + e.getMessage());
        }

        return false;
    }

    /**
     * Falls back to AppStatusMappingValue.ENABLED.value() when unbound or failing, so an unknown
     * undefined status reads as enabled.
     */
    public int getAppUndefinedStatus(int statusType) {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("getAppUndefinedStatus BatteryPerformanceService not bound");
            return AppStatusMappingValue.ENABLED.value();
        }

        try {
            return mMayaBatteryManagerSvc.getAppUndefinedStatus(statusType);
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("getAppUndefinedStatus error : " + e.getMessage());
        }

        return AppStatusMappingValue.ENABLED.value();
    }

    /**
     * Returns a boxed Double so null can mean no answer; unboxing the result into a primitive
     * double would throw NullPointerException in that case.
     */
    public Double getTimeReviesLengthSecond() {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("getTimeReviesLengthSecond BatteryPerformanceService not bound");
            return null;
        }

        try {
            return mMayaBatteryManagerSvc.getTimeReviesLengthSecond();
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("getTimeReviesLengthSecond error : " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns 0 when unbound or failing, which callers cannot tell apart from a real mode of 0.
     */
    public int getAbnormalProcessMode() {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("getAbnormalProcessMode BatteryPerformanceService not bound");
            return 0;
        }

        try {
            return mMayaBatteryManagerSvc.getAbnormalProcessMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("getAbnormalProcessMode error : " + e.getMessage());
        }

        return 0;
    }

    /**
     * Falls back to true, the opposite of isPowerOptimizationOn, which falls back to false.
     */
    public boolean getBatteryPowerOptimizationValue() {
        if (mMayaBatteryManagerSvc == null) {
            mLogger.w("getBatteryPowerOptimizationValue BatteryPerformanceService not bound");
            return true;
        }

        try {
            return mMayaBatteryManagerSvc.getBatteryPowerOptimizationValue();
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("getBatteryPowerOptimizationValue error : " + e.getMessage());
        }

        return true;
    }

    /**
     * Shared by init() and the reconnect path, so both binds use one connection object.
     */
    private ServiceConnection mBatteryPerformanceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            mMayaBatteryManagerSvc = IMayaBatteryManager.Stub.asInterface(binder);
            try {
                // Registering on every connect means the service gets the delegate again after
                // each reconnect. A failure here is logged and the binder stays stored, so the
                // forwarding methods still work without remind callbacks.
                mMayaBatteryManagerSvc.registerListener(listenerDelegate);
            } catch (RemoteException e) {
                e.printStackTrace();
                mLogger.e("onServiceConnected error : " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            // Clearing the field first makes every forwarding method return its fallback while the
            // service is gone.
            mMayaBatteryManagerSvc = null;

            // Asks for a new bind with the same intent and connection as init(), so
            // onServiceConnected runs again when the service returns.
            Intent intent = new Intent("com.motorola.maya.action.BIND_BATTERYMANAGER");
            intent.setComponent(BatteryServiceConstants.MAYA_BATTERY_MANAGER_SERVICE_NAME);
            mContext.bindService(intent, mBatteryPerformanceServiceConnection, Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * The service calls this binder stub back through the listener registered in
     * onServiceConnected.
     */
    private class MayaBatteryListenerDelegate extends IMayaBatteryListener.Stub {
        @Override
        public void notifyRemind(boolean showRemind) throws RemoteException {
            // Locks the manager instance so concurrent notifications post their broadcasts one
            // after another; none of the forwarding methods take this lock.
            synchronized(BatteryPerformanceManager.this) {
                // true posts the remind broadcast and logs one check-in event with count 1; false
                // only posts the cancel broadcast. Both are global broadcasts, as MayaCardReceiver
                // registers for them with Context.registerReceiver.
                if (showRemind) {
                    mContext.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_BATTERY_REMIND));

                    CheckinManager mgr = new CheckinManager(mContext, "Performance");
                    mgr.logEvent("sh", null, 1L, CheckinManager.ATTRIBUTE_COUNT);
                } else {
                    mContext.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_BATTERY_REMIND_CANCEL));
                }
            }
        }
    }

}
