/*
 * Client-side singleton for the boost service running in another process. It binds by explicit
 * component, registers a binder listener on connect, and rebinds whenever the connection drops.
 * The service's callbacks arrive through ListenerDelegate and become broadcasts that
 * MayaCardReceiver handles, and list changes also fan out to local AccAppListeners. Public calls
 * that depend on the connection return false, an empty list or nothing while it is down.
 */
package com.motorola.mya.performance.service.accelerate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.receiver.MayaCardReceiver;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoostUpManager {
    private static BoostUpManager _INSTANCE = null;
    private LogUtil.Logger mLogger = LogUtil.getLogger(BoostUpManager.class.getSimpleName());
    private IBoostUpManager mService;
    private Context mContext;
    private IBoostUpListener mListener;
    private List<AccAppListener> mAccAppListenerList;

    /**
     * Both callbacks share mService with the public methods.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLogger.i("onServiceConnected");
            mService = IBoostUpManager.Stub.asInterface(service);
            try {
                // Registers mListener, which the constructor assigns only after calling
                // bindService, so this relies on the connection callback arriving after
                // construction has finished.
                mService.registerListener(mListener);
            } catch (RemoteException e) {
                mLogger.e("registerListener RemoteException");
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLogger.i("memory service onServiceDisconnected");
            // Clearing mService first makes the public calls take their not-connected path until
            // the rebind below connects again.
            mService = null;
            mContext.bindService(new Intent(AccelerateServiceConstants.ACTION_BIND_ACCELERATE_SERVICE)
                            .setComponent(AccelerateServiceConstants.ACCELERATE_MANAGER_SERVICE_NAME),
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    };

    /**
     * Turns remote callbacks into local broadcasts and listener calls; the methods run on a binder
     * thread.
     */
    class ListenerDelegate extends IBoostUpListener.Stub {

        @Override
        public void notifyRemind(boolean show) throws RemoteException {
            if (show) {
                // The boost notify and cancel actions reach MayaCardReceiver only when it
                // registered them under boost support.
                mContext.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_BOOST_NOTIFY));
            } else {
                mContext.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_BOOST_CANCEL));
            }
        }

        @Override
        public void onAccelerateAppChanged() throws RemoteException {
            // A changed app list refreshes the battery card by broadcast and then notifies
            // in-process listeners.
            mContext.sendBroadcast(new Intent(MayaCardReceiver.ACTION_CARD_BATTERY_CHANGED));
            notifyAccAppListener();
        }
    }

    private BoostUpManager(Context applicationContext) {
        mContext = applicationContext;
        mContext.bindService(new Intent(AccelerateServiceConstants.ACTION_BIND_ACCELERATE_SERVICE)
                        .setComponent(AccelerateServiceConstants.ACCELERATE_MANAGER_SERVICE_NAME),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        mListener = new ListenerDelegate();
        // A copy-on-write list lets listeners be added or removed while notifyAccAppListener
        // iterates on a binder thread.
        mAccAppListenerList = new CopyOnWriteArrayList<>();
    }

    public static void init() {
        getInstance();
    }

    public static synchronized BoostUpManager getInstance() {
        if (_INSTANCE == null) {
            // Needs PerformanceApp's application to be available before the first call, because
            // the constructor binds through it.
            _INSTANCE = new BoostUpManager(PerformanceApp.getApplication());
        }
        return _INSTANCE;
    }

    public void addAccAppListener(AccAppListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are not filtered, so a listener added twice is called twice and needs two
        // removals.
        mAccAppListenerList.add(listener);
    }

    public void removeAccAppListener(AccAppListener listener) {
        if (listener == null) {
            return;
        }
        mAccAppListenerList.remove(listener);
    }

    private void notifyAccAppListener() {
        for (AccAppListener listener : mAccAppListenerList) {
            listener.onAccAppListChanged();
        }
    }

    public interface AccAppListener {
        void onAccAppListChanged();
    }

    public boolean getAccelerateAuto() {
        if (mService == null) {
            mLogger.e("getAccelerateAuto mService is null");
            return false;
        } else {
            try {
                // Returns false when the service is not connected or the remote call fails, the
                // same as an explicit off.
                return mService.getAccelerateAuto();
            } catch (RemoteException e) {
                mLogger.e("getAccelerateAuto remoteException");
                e.printStackTrace();
                return false;
            }
        }
    }

    public List<AccelerateAppInfo> getAccelerateAppList() {
        List<AccelerateAppInfo> appInfoList = new ArrayList<>();
        // Catches Exception rather than only RemoteException, so a call before the service
        // connects, when mService is null, also yields the empty list.
        try {
            List<AccelerateAppInfo> result = mService.getAccelerateAppList();
            if (result != null) {
                appInfoList = result;
            }
        } catch (Exception e) {
            mLogger.e("getAccelerateAppList Exception");
            e.printStackTrace();
        }
        return appInfoList;
    }

    public void boostUpForApp(List<String> pkgList) {
        if (mService == null) {
            mLogger.e("boostUpForApp mService is null");
            return;
        }
        try {
            mService.performAcceleration(pkgList);
        } catch (RemoteException e) {
            mLogger.e("boostUpForApp remoteException");
            e.printStackTrace();
        }
    }

    public void boostUpForUser() {
        if (mService == null) {
            mLogger.e("boostUpForUser mService is null");
            return;
        }
        try {
            // Passes null instead of a package list, unlike boostUpForApp; the service decides
            // what null selects.
            mService.performAcceleration(null);
        } catch (RemoteException e) {
            mLogger.e("boostUpForUser remoteException ");
            e.printStackTrace();
        }
    }

    public void updateAutoAccSwitch(boolean open) {
        if (mService == null) {
            mLogger.e("updateAutoAccSwitch mService is null");
            return;
        }
        try {
            mService.updateAutoAccSwitch(open);
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("overheatUpdateThreshold remoteException : " + e.getMessage());
        }
    }
}
