package com.motorola.mya.performance.service.accelerate.policy.util;

import android.net.TrafficStats;

import com.motorola.mya.performance.service.accelerate.runningApp.AppRunningRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The network accounting is not related with the running state of processes. To reduce the computation cost,
 * the system just snapshot the Netspeed of the "Running-App"
 */
public class NetworkSpeedCollect {
    /**
     * Null until init runs, so every other method must be called after init.
     */
    Map<String, NetworkStatusInfoUnit> mNetworkStatusMap;
    private static final float NETWORK_DOWNLOAD_TEST_VALUE = 10 * 1024;
    private static NetworkSpeedCollect sNetworkSpeedCollect = null;

    public static NetworkSpeedCollect getInstance() {
        if (null == sNetworkSpeedCollect) {
            sNetworkSpeedCollect = new NetworkSpeedCollect();
        }
        return sNetworkSpeedCollect;
    }

    private NetworkSpeedCollect() {

    }

    /**
     * Rebuilds the map from scratch, dropping all earlier snapshots. A package listed twice keeps
     * the uid of its first record.
     */
    public void init(Collection<AppRunningRecord> runningApp) {
        mNetworkStatusMap = new HashMap<>();
        for (AppRunningRecord app_rt : runningApp) {
            if (!mNetworkStatusMap.containsKey(app_rt.getPackageName())) {
                mNetworkStatusMap.put(app_rt.getPackageName(), new NetworkStatusInfoUnit(app_rt.getUid()));
            }
        }
    }

    /**
     * Appends one snapshot per app. caculateNetSpeed reads only the first two, so later snapshots
     * change nothing until init resets the history.
     */
    public void makeNetspeedSnapshotForApps() {
        for (NetworkStatusInfoUnit unit : mNetworkStatusMap.values()) {
            unit.snapshotNetspeed();
        }
    }

    public void caculateNetBitRate() {
        for (NetworkStatusInfoUnit unit : mNetworkStatusMap.values()) {
            unit.caculateNetSpeed();
        }
    }

    /**
     * Get the network speed of app by its package name
     *
     * @param pkgName pkgName
     * @return the current NetSpeed of app which has pkgName
     */
    public float getSpeedByPkgName(String pkgName) {
        float netspeed = 0.0f;

        if (mNetworkStatusMap.containsKey(pkgName)) {
            netspeed = mNetworkStatusMap.get(pkgName).getAppNetSpeed();
        }

        return netspeed;
    }

    public void logNetSpeedForApps() {
        StringBuilder netbitlog = new StringBuilder();
        for (String pkg : mNetworkStatusMap.keySet()) {
            if (mNetworkStatusMap.get(pkg).mNetSpeed > 0.0f) {
                netbitlog.append("\nPackage Name: " + pkg);
                netbitlog.append(" NetBitRate: " + mNetworkStatusMap.get(pkg).getNetBitsRate());
            }
        }
    }

    public static class NetworkStatusInfoUnit {
        List<NetStatBean> mNetStatHistory;
        float mNetSpeed;
        int mUid;

        public NetworkStatusInfoUnit(int uid) {
            mUid = uid;
            mNetStatHistory = new ArrayList<>();
        }

        /**
         * @param uid uid of the app
         * @return total bytes received and sent by the uid
         */
        private static long getNetBitRate(int uid) {
            // Cumulative byte count for the uid, not a rate; a rate needs two snapshots.
            return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
        }

        public void snapshotNetspeed() {
            long currentTimeMillis = System.currentTimeMillis();
            long netBitRate = getNetBitRate(mUid);
            mNetStatHistory.add(new NetStatBean(currentTimeMillis, netBitRate));
        }

        public void caculateNetSpeed() {
            // With fewer than two snapshots the speed keeps its previous value, which is 0 for a
            // new unit.
            if (mNetStatHistory.size() <= 1) {
                // not enough snapshots yet
            } else {
                // Float division keeps fractions of a second. Snapshots 2500 ms apart give 2.5 s,
                // so 300000 bytes over that gap gives 120000 bytes/s.
                float deltaInSecond = (mNetStatHistory.get(1).mTimeFlag - mNetStatHistory.get(0).mTimeFlag) / 1000f;
                mNetSpeed = (mNetStatHistory.get(1).mNetRTRecord - mNetStatHistory.get(0).mNetRTRecord) / deltaInSecond;
            }
        }

        /**
         * Bytes/S -> KBytes/S
         */
        public float getAppNetSpeed() {
            // e.g. 150000 bytes/s gives about 146.5.
            return mNetSpeed / 1024f;
        }

        /**
         * Get the NetBits right now (BYTES)
         *
         * @return NetBits speed
         */
        public String getNetBitsRate() {
            String netbitsformat = null;
            // The unit is chosen by size: 2097152 bytes/s prints as 2.0 MBytes/S, and 2048 prints
            // as 2.0 KBytes/S.
            if (mNetSpeed > 1024f * 1024f) {
                netbitsformat = (mNetSpeed / 1024f) / 1024f + " MBytes/S";
            } else if (mNetSpeed > 1024f) {
                netbitsformat = (mNetSpeed / 1024f) + " KBytes/S";
            } else {
                netbitsformat = mNetSpeed + " Bytes/S";
            }
            return netbitsformat;
        }
    }

    public static class NetStatBean {
        public long mTimeFlag;// in Millis
        public long mNetRTRecord;

        public NetStatBean(long time, long netBitRecord) {
            mTimeFlag = time;
            mNetRTRecord = netBitRecord;
        }
    }
}
