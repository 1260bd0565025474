/*
 * Runs a bound service that lists apps a client may stop to speed up the device, stops them on
 * request, and pushes list-change and reminder events back to one client listener. onCreate builds
 * one shared preference store and two BoostUpFeature instances, a memory one and an overheat one,
 * that share a worker looper and report back through this class as their FeatureListener. Binder
 * calls read or flip the automatic setting, merge both features' candidate lists, or force-stop
 * packages and then prune both features. Every path that notifies the client goes through the
 * single mListener slot.
 */
package com.motorola.mya.performance.service.accelerate;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.mya.performance.utils.AppKillUtil;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoostUpService extends Service implements BoostUpFeature.FeatureListener{
    private LogUtil.Logger mLogger = LogUtil.getLogger(BoostUpService.class.getSimpleName());
    /**
     * Handed out by onBind; its methods run on the caller's thread, not on mWorkThread.
     */
    private IBoostUpManager.Stub mBinder = new IBoostUpManager.Stub() {
        @Override
        public boolean getAccelerateAuto() throws RemoteException {
            return mPreference.getAccelerateAuto();
        }

        @Override
        public List<AccelerateAppInfo> getAccelerateAppList() throws RemoteException {
            return getBoostUpAppList();
        }

        @Override
        public void updateAutoAccSwitch(boolean auto) throws RemoteException {
            if (LogUtil.DEBUG) {
                mLogger.d("updateAutoAccSwitch to :" + auto);
            }
            // Only a real change is stored and passed to both features, so repeating the current
            // value does nothing.
            if (mPreference.getAccelerateAuto() != auto) {
                mPreference.putAccelerateAuto(auto);
                mMemoryFeature.updateAutoSwitch();
                mOverHeatFeature.updateAutoSwitch();
            }
        }

        @Override
        public void performAcceleration(List<String> packg) throws RemoteException {
            // A null list asks each feature for a full speed-up; a non-null list names the
            // packages to stop.
            realAccelerate(packg);
        }

        @Override
        public void registerListener(IBoostUpListener listener) throws RemoteException {
            // There is one slot only, so a new registration replaces the previous listener.
            mListener = listener;
        }

        @Override
        public void unRegisterListener(IBoostUpListener listener) throws RemoteException {
            mListener = null;
        }
    };

    private HandlerThread mWorkThread;
    private AcceleratePreference mPreference;
    private BoostUpFeature mMemoryFeature;
    private BoostUpFeature mOverHeatFeature;
    /**
     * Written by binder calls and read by feature callbacks, so readers copy it to a local first.
     */
    private IBoostUpListener mListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both features get this looper, so their queued work runs on one background thread.
        mWorkThread = new HandlerThread("BoostUpService_WorkThread");
        mWorkThread.start();
        mPreference = new AcceleratePreference(getApplicationContext());
        mMemoryFeature = new MemoryFeature(getApplicationContext(), mPreference, mWorkThread.getLooper(), this);
        mOverHeatFeature = new OverHeatFeature(getApplicationContext(), mPreference, mWorkThread.getLooper(), this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWorkThread.quit();
        mMemoryFeature.quit();
        mOverHeatFeature.quit();
    }

    /**
     * Returns an empty list while automatic speed-up is on; otherwise merges both features'
     * candidates by package name.
     */
    private List<AccelerateAppInfo> getBoostUpAppList() {
        List<AccelerateAppInfo> backgroundRunningPackageList = new ArrayList<>();
        if (mPreference.getAccelerateAuto()) {
            if (LogUtil.DEBUG) {
                mLogger.d("getBoostUpAppList auto acc is true, return empty.");
            }
            return backgroundRunningPackageList;
        }
        try {
            List<AccelerateAppInfo> overHeatList = mOverHeatFeature.getAccAppList();
            List<AccelerateAppInfo> memoryList = mMemoryFeature.getAccAppList();
            if (LogUtil.DEBUG) {
                mLogger.d("getBoostUpAppList: overHeatList[" + overHeatList + "] memoryList[" + memoryList + "]");
            }
            // Keyed by package so an app flagged by both features appears once; memory entries are
            // put last and win, so "a" with 120 from overheat and 80 from memory ends as ("a",
            // 80).
            Map<String, Integer> backgroundRunningPackageMap = new HashMap<>();
            if (overHeatList != null) {
                for (AccelerateAppInfo info : overHeatList) {
                    backgroundRunningPackageMap.put(info.getmPkgName(), info.getMenUsed());
                }
            }
            if (memoryList != null) {
                for (AccelerateAppInfo info : memoryList) {
                    backgroundRunningPackageMap.put(info.getmPkgName(), info.getMenUsed());
                }
            }
            if (backgroundRunningPackageMap.size() != 0) {
                for (Map.Entry<String, Integer> entry : backgroundRunningPackageMap.entrySet()) {
                    AccelerateAppInfo info = new AccelerateAppInfo(entry.getKey(), entry.getValue());
                    backgroundRunningPackageList.add(info);
                    if (LogUtil.DEBUG) {
                        mLogger.d("getBoostUpAppList : " + entry.getKey());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever was already collected is still sorted and
            // returned.
            mLogger.e("getBoostUpAppList Exception");
            e.printStackTrace();
        }
        // HashMap order is arbitrary, so the result is sorted by AccelerateAppInfo's natural
        // ordering.
        Collections.sort(backgroundRunningPackageList);
        return backgroundRunningPackageList;
    }

    private void realAccelerate(List<String> list) {
        if (LogUtil.DEBUG) {
            mLogger.d("realAccelerate list:" + list);
        }
        if (list != null) {
            ArrayList<String> pkgList = new ArrayList<>();
            pkgList.addAll(list);
            AppKillUtil.forceStopPackages(getApplicationContext(), pkgList);
            // Both features are pruned before the listener is notified, so a client that refetches
            // on the callback gets lists built after pruning.
            mOverHeatFeature.removeAccAppList(pkgList);
            mMemoryFeature.removeAccAppList(pkgList);
            onAccAppListChanged();
        } else {
            mOverHeatFeature.accelerate();
            mMemoryFeature.accelerate();
            onAccAppListChanged();
        }
    }

    @Override
    public void onAccAppListChanged() {
        if (LogUtil.DEBUG) {
            mLogger.d("onAccAppListChanged.");
        }
        // A local copy keeps the null check and the call on the same reference if
        // unRegisterListener clears the field meanwhile.
        IBoostUpListener listener = mListener;
        if (listener == null) {
            mLogger.e("onAccAppListChanged listener is null");
            return;
        }
        try {
            listener.onAccelerateAppChanged();
        } catch (RemoteException e) {
            // A failed callback is only logged; the listener stays registered.
            e.printStackTrace();
            mLogger.e("onAccAppListChanged error:" + e.getMessage());
        }
    }

    @Override
    public void notifyRemind(boolean enable) {
        IBoostUpListener listener = mListener;
        if (listener == null) {
            mLogger.e("notifyRemind listener is null");
            return;
        }
        try {
            if (LogUtil.DEBUG) {
                mLogger.d("notifyRemind enable:" + enable);
            }
            // A reminder is shown only while automatic mode is off, and its time is saved;
            // otherwise, including enable true with automatic mode on, it is withdrawn only when
            // both features say it can be cancelled.
            if (enable && !mPreference.getAccelerateAuto()) {
                listener.notifyRemind(true);
                mPreference.putMemoryRemindLastTime(System.currentTimeMillis());
            } else if (mOverHeatFeature.isCanCancelRemind() && mMemoryFeature.isCanCancelRemind()) {
                mLogger.i("notifyRemind is all can cancel remind.");
                listener.notifyRemind(false);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            mLogger.e("notifyRemind error:" + e.getMessage());
        }
    }
}
