/*
 * Watches system memory use and, when more than 80 percent is in use, builds a list of packages
 * from the policy engine that can be force-stopped to free memory. In manual mode a work-looper
 * message rechecks memory every two minutes, refreshes the shared mAccAppList and tells the
 * listener whether to show a reminder. In auto mode a screen-off broadcast triggers a cleanup
 * instead. Both paths run on the work looper handler, so checking, fetching and killing touch
 * mAccAppList one after another. A stored last-accelerate time gives auto cleanup a 30-minute cool
 * down, and quit stops the check loop and unregisters the receiver.
 */
package com.motorola.mya.performance.service.accelerate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.motorola.mya.performance.service.accelerate.policy.AppKillItem;
import com.motorola.mya.performance.service.accelerate.policy.PolicyEngine;
import com.motorola.mya.performance.service.accelerate.runningApp.RecentAppManager;
import com.motorola.mya.performance.utils.AppKillUtil;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.SystemMemoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MemoryFeature extends BoostUpFeature {
    private static final long AUTO_CLEAN_TIME_INTERVAL = 1000 * 60 * 30; // global cool down time.

    private static final long MEM_CHECK_TIME_INTERVAL = 1000 * 60 * 2; // check memory every 2 minutes.

    private static final int MEMORY_USED_PERCENT = 80; // used memory percent to do acceleration

    private static final int MSG_MEM_CHECK = 1;

    private static final int MSG_MEM_AUTO_ACC = 2;

    private BroadcastReceiver mReceiver;

    private LogUtil.Logger mLogger = LogUtil.getLogger(MemoryFeature.class.getSimpleName());

    /**
     * Set in a field initializer, so it exists before the constructor body calls updateAutoSwitch;
     * every message below is handled on the work looper.
     */
    private Handler mWorkHandler = new WorkHandler(mWorkLopper);

    /**
     * Reacts only to screen off and posts a message, so the scan and force-stop run on the work
     * looper rather than inside onReceive.
     */
    private class BoostUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (LogUtil.DEBUG) mLogger.d("onReceive ACTION_SCREEN_OFF");
                mWorkHandler.sendEmptyMessage(MSG_MEM_AUTO_ACC);
            }
        }
    }


    MemoryFeature(Context context, AcceleratePreference preference, Looper workLopper, FeatureListener listener) {
        super(context, preference, workLopper, listener);
        updateAutoSwitch();
    }

    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MEM_CHECK:
                    checkMemoryOverload();
                    // Any pending check is removed before reposting, so at most one MSG_MEM_CHECK
                    // stays queued and the loop repeats 120,000 ms after each check.
                    mWorkHandler.removeMessages(MSG_MEM_CHECK);
                    mWorkHandler.sendEmptyMessageDelayed(MSG_MEM_CHECK, MEM_CHECK_TIME_INTERVAL);
                    break;
                case MSG_MEM_AUTO_ACC:
                    autoAcceleration();
                    break;
                default:
                    break;
            }
        }
    }

    private void registerBoostUpReceiver() {
        if(LogUtil.DEBUG) mLogger.d("registerBoostUpReceiver");
        mReceiver = new BoostUpReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver,intentFilter);
    }

    private void unRegisterBoostUpReceiver() {
        if (mReceiver != null) {
            if(LogUtil.DEBUG) mLogger.d("unRegisterBoostUpReceiver");
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Below the threshold, a non-empty list is cleared and the reminder withdrawn. Above it, the
     * list is refetched and the listener told it changed even if it did not. A reminder is then
     * shown only when the list is non-empty and isAllowRemindForTime permits.
     */
    private void checkMemoryOverload() {
        if(LogUtil.DEBUG) mLogger.d("checkMemoryOverload");
        if (!isHighMemoryUsed()) {
            if (mAccAppList.size() > 0) {
                mAccAppList.clear();
                mListener.onAccAppListChanged();
                mListener.notifyRemind(false);
            }
            return;
        }
        fetchAccelerateApp();
        mListener.onAccAppListChanged();

        if (mAccAppList.size() == 0) {
            mListener.notifyRemind(false);
            return;
        }

        if (!isAllowRemindForTime()) {
            mLogger.i("checkMemoryOverload allow remind : false.");
            return;
        }
        mListener.notifyRemind(true);
    }

    private void autoAcceleration() {
        try {
            // Both gates must pass: memory above 80 percent and at least 30 minutes since the last
            // accelerate. Example: a cleanup 20 minutes ago gives 1,200,000 < 1,800,000 ms, so
            // nothing happens.
            if (!isHighMemoryUsed() || !isAllowAccForTime()) return;
            fetchAccelerateApp();
            // The screen may be on again by the time the message runs, and then nothing is
            // stopped; memory is also checked again after the fetch before any kill.
            if (isScreenOn()) {
                mLogger.i("autoAcceleration exit because screen status is ON");
            } else if (isHighMemoryUsed()) {
                accelerate();
            }
            // Drops MSG_MEM_AUTO_ACC messages queued by repeated screen-off events, so one pass
            // handles them all.
            mWorkHandler.removeMessages(MSG_MEM_AUTO_ACC);
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.e("autoAcceleration exception : " + e.getMessage());
        }
    }

    @Override
    protected void updateAutoSwitch() {
        super.updateAutoSwitch();
        // Auto mode swaps the periodic check for the screen-off trigger; manual mode schedules the
        // first check one interval out and drops the receiver.
        if (mIsAutoRun) {
            mWorkHandler.removeMessages(MSG_MEM_CHECK);
            registerBoostUpReceiver();
        } else {
            //first check should be scheduled with some delay
            mWorkHandler.sendEmptyMessageDelayed(MSG_MEM_CHECK, MEM_CHECK_TIME_INTERVAL);
            unRegisterBoostUpReceiver();
        }
    }

    /**
     * Returns null, not an empty list, while memory is at or below 80 percent, so callers must
     * handle null.
     */
    protected List<AccelerateAppInfo> getAccAppList() {
        if (!isHighMemoryUsed()) return null;
        return mAccAppList;
    }

    /**
     * A null or empty engine result empties the list. On an exception the scan time is not stored.
     * If a package name repeats, the map keeps the memory value of its last item.
     */
    private void fetchAccelerateApp() {
        try {
            List<AppKillItem> processList = PolicyEngine.getInstance().
                    getRecommendProcessList(mContext, 1, 0);
            if (processList == null || processList.size() == 0) {
                mAccAppList.clear();
                return;
            }
            List<String> pkgNameList = new ArrayList<>();
            Map<String, Integer> memUsedMap = new HashMap<>();
            for (AppKillItem item : processList) {
                pkgNameList.add(item.getPkgName());
                memUsedMap.put(item.getPkgName(), item.getMemUsed());
            }
            checkLinkedPackage(pkgNameList, memUsedMap);

            mAccAppList.clear();
            for (String pkg : pkgNameList) {
                int memUsed = memUsedMap.get(pkg);
                mAccAppList.add(new AccelerateAppInfo(pkg, memUsed));
                mLogger.i("fetchAccelerateApp result : pkgName[" +pkg + "] memUsed[" + memUsed + "]");
            }
            mPreference.putMemoryScanLastTime(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            mLogger.e("fetchAccelerateApp exception :" + e.getMessage());
        }
    }

    private boolean isAllowAccForTime() {
        boolean lsAllow = System.currentTimeMillis() - mPreference.getMemoryAccelerateLastTime() >= AUTO_CLEAN_TIME_INTERVAL;
        if(LogUtil.DEBUG) mLogger.d("isAllowAccForTime lsAllow[" + lsAllow + "]");
        return lsAllow;
    }

    /**
     * Strictly greater than: exactly 80 percent used does not count as high.
     */
    private boolean isHighMemoryUsed() {
        boolean isHigh = SystemMemoryUtil.getUsedPercentage(mContext) > MEMORY_USED_PERCENT;
        if(LogUtil.DEBUG) mLogger.d("isHighMemoryUsed isHigh[" + isHigh + "]");
        return isHigh;
    }

    /**
     * Removes a base package when its linked top package is not itself a candidate. Example: with
     * a link from top to base, the list [base, x] becomes [x]; if top is also listed, base stays.
     */
    private void checkLinkedPackage(List<String> pkgNameList, Map<String, Integer> memUsedMap) {
        Map<String, String> linkedPkgs = new RecentAppManager(mContext).getLinkedPackages();
        for(String top : linkedPkgs.keySet()) {
            String base = linkedPkgs.get(top);
            if(!pkgNameList.contains(top) && pkgNameList.contains(base)) {
                pkgNameList.remove(base);
                memUsedMap.remove(base);
                mLogger.i("checkLinkedPackage ignore foreground Apps base: " + base + " top: " + top);
            }
        }
    }

    /**
     * A missing WindowManager counts as screen off, which lets autoAcceleration go on to the kill.
     */
    private boolean isScreenOn() {
        WindowManager mWindowManger = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManger == null) return false;
        return mWindowManger.getDefaultDisplay().getState() == Display.STATE_ON;
    }

    @Override
    protected boolean isCanCancelRemind() {
        return !isHighMemoryUsed() || mAccAppList.size() == 0;
    }

    /**
     * Stops every listed package, stores the time that starts the 30-minute auto cool down, and
     * empties the list so it must be refetched before the next kill.
     */
    @Override
    protected void accelerate() {
        ArrayList<String> pkgs = new ArrayList<String>();
        for (AccelerateAppInfo appInfo : mAccAppList) {
            pkgs.add(appInfo.getmPkgName());
        }
        AppKillUtil.forceStopPackages(mContext, pkgs);
        mPreference.putMemoryAccelerateLastTime(System.currentTimeMillis());
        mAccAppList.clear();
    }

    /**
     * Removing all queued work also ends the self-rescheduling memory check loop.
     */
    protected void quit() {
        mWorkHandler.removeCallbacksAndMessages(null);
        unRegisterBoostUpReceiver();
    }
}
