/*
 * Reads temperature values from thermal-zone sysfs nodes chosen by matching /proc/cpuinfo against
 * three known CPU markers. getValueFromSysfs resolves the node set and a divisor lazily through
 * getCpuNodePath, then reads the first line of each node and divides it by that divisor. The node
 * array and divisor are cached on the instance and reselected only after refreshNodePath sets the
 * update flag. checkSecondary picks between a two-node set and a larger alternative set.
 */
package com.motorola.mya.performance.service.accelerate;

import com.motorola.mya.performance.utils.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CpuTemperatrue {

    private static final int CPU_TYPE_SDM630 = 1;
    private static final int CPU_TYPE_MSM8920 = 2;
    private static final int CPU_TYPE_SDM636 = 3;
    private static final int CPU_TYPE_NONE = 0;

    /**
     * Lazily created shared instance; the constructor is public, so other instances can exist with
     * their own cache.
     */
    private static CpuTemperatrue mCpuTemperatrue;
    private static LogUtil.Logger mLogger = LogUtil.getLogger(CpuTemperatrue.class.getSimpleName());
    private String[] mTempretureNodePath;
    /**
     * Divisor applied to every raw reading; it is set together with the node array so the two
     * always match.
     */
    private int mTemperatureScale;
    /**
     * Set by refreshNodePath so the next read picks nodes again, for example with a different
     * checkSecondary.
     */
    private boolean mIsNeedUpdateNodePath;

    public CpuTemperatrue() {
        mTemperatureScale = 10;
        mIsNeedUpdateNodePath = false;
    }

    public static CpuTemperatrue getInstance() {
        if (mCpuTemperatrue == null) {
            mCpuTemperatrue = new CpuTemperatrue();
        }
        return  mCpuTemperatrue;
    }

    /**
     * Returns one value per node in node-array order, or null when no node set matches this CPU or
     * any node cannot be read.
     */
    public ArrayList<Integer> getValueFromSysfs(boolean checkSecondary) {
        if (mTempretureNodePath == null || mIsNeedUpdateNodePath) {
            getCpuNodePath(checkSecondary);
            // Cleared after reselection, so checkSecondary only matters on the first call and on
            // the first call after refreshNodePath.
            mIsNeedUpdateNodePath = false;
            // An unrecognised CPU leaves the array null, so each later call retries detection and
            // returns null.
            if (mTempretureNodePath == null) {
                mLogger.e("fromFile == null");
                return null;
            }
        }

        ArrayList<Integer> temperatureList = new ArrayList<Integer>();
        for (int i = 0, length = mTempretureNodePath.length; i < length; i++) {
            String valueString = null;
            BufferedReader buffer = null;
            try {
                buffer = new BufferedReader(
                        new FileReader(mTempretureNodePath[i]), 128);
                String line = buffer.readLine();
                if (line != null) {
                    valueString = line.trim();
                }
                buffer.close();
            } catch (IOException e) {
                mLogger.e("Error reading from file " + mTempretureNodePath[i] + " : " + e.getMessage(), e);
                if (buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException ignored) {
                    }
                }
                // One unreadable node fails the whole read instead of giving a partial list.
                return null;
            }
            // An empty node counts as 0, and integer division truncates: raw 45678 gives 45 with
            // divisor 1000 and 4567 with divisor 10.
            int value = valueString != null ? Integer.valueOf(valueString) : 0;
            temperatureList.add(value / mTemperatureScale);
        }
        return temperatureList;
    }


    /**
     * When checkSecondary is false, each known CPU uses two nodes with divisor 1000; otherwise it
     * uses four or five nodes with divisor 10 or 1. This method does not clear the update flag
     * itself; getValueFromSysfs does after calling it.
     */
    public String[] getCpuNodePath(boolean checkSecondary) {
        if (mTempretureNodePath == null || mIsNeedUpdateNodePath) {
            int cpuType = getCpuInfo();
            switch (cpuType) {
                case CPU_TYPE_SDM630:
                    mLogger.d("getCpuNodePath: payton");
                    if (!checkSecondary) {
                        mTemperatureScale = 1000;
                        mTempretureNodePath = new String[]{"/sys/devices/virtual/thermal/thermal_zone24/temp",
                                "/sys/devices/virtual/thermal/thermal_zone25/temp"};
                    } else {
                        mTemperatureScale = 10;
                        mTempretureNodePath = new String[]{"/sys/devices/virtual/thermal/thermal_zone13/temp",
                                "/sys/devices/virtual/thermal/thermal_zone14/temp",
                                "/sys/devices/virtual/thermal/thermal_zone15/temp",
                                "/sys/devices/virtual/thermal/thermal_zone16/temp",
                                "/sys/devices/virtual/thermal/thermal_zone17/temp"};
                    }
                    break;
                case CPU_TYPE_MSM8920:
                    mLogger.d("getCpuNodePath: ashely");
                    if (!checkSecondary) {
                        mTemperatureScale = 1000;
                        mTempretureNodePath = new String[]{"/sys/devices/virtual/thermal/thermal_zone19/temp",
                                "/sys/devices/virtual/thermal/thermal_zone20/temp"};
                    } else {
                        mTemperatureScale = 1;
                        mTempretureNodePath = new String[]{"/sys/devices/virtual/thermal/thermal_zone12/temp",
                                "/sys/devices/virtual/thermal/thermal_zone13/temp",
                                "/sys/devices/virtual/thermal/thermal_zone14/temp",
                                "/sys/devices/virtual/thermal/thermal_zone15/temp"};
                    }
                    break;
                case CPU_TYPE_SDM636:
                    mLogger.d("getCpuNodePath: shelby");
                    if (!checkSecondary) {
                        mTemperatureScale = 1000;
                        mTempretureNodePath = new String[]{"/sys/devices/virtual/thermal/thermal_zone27/temp",
                                "/sys/devices/virtual/thermal/thermal_zone28/temp"};

                    } else {
                        mTemperatureScale = 10;
                        mTempretureNodePath = new String[]{"/sys/devices/virtual/thermal/thermal_zone12/temp",
                                "/sys/devices/virtual/thermal/thermal_zone14/temp",
                                "/sys/devices/virtual/thermal/thermal_zone15/temp",
                                "/sys/devices/virtual/thermal/thermal_zone16/temp",
                                "/sys/devices/virtual/thermal/thermal_zone17/temp"};
                    }
                    break;
                // Both fields stay unchanged here, so a previously cached array survives a refresh
                // when detection finds nothing.
                default:
                    mLogger.d("getCpuNodePath: UNKNOWN");
                    break;
            }
        }

        return mTempretureNodePath;
    }

    /**
     * Scans /proc/cpuinfo line by line and stops at the first line holding one of the markers; a
     * read error yields CPU_TYPE_NONE.
     */
    private int getCpuInfo() {
        int cpuType = CPU_TYPE_NONE;
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            try {
            BufferedReader br = new BufferedReader(fr, 8192);
            String mInfo = null;
            while (true) {
                mInfo = br.readLine();
                if (!(mInfo != null)) {
                    break;
                }
                if (mInfo.contains("SDM630")) {
                    cpuType = CPU_TYPE_SDM630;
                    break;
                } else if (mInfo.contains("MSM8920")) {
                    cpuType = CPU_TYPE_MSM8920;
                    break;
                } else if (mInfo.contains("SDM636")) {
                    cpuType = CPU_TYPE_SDM636;
                    break;
                } else {
                    continue;
                }
            }
            } finally {
                // Closing in finally also covers the early break and a failed read.
                fr.close();
            }
        } catch (IOException e) {
        }
        return cpuType;
    }

    /**
     * Only marks the cache stale; reselection happens on the next getValueFromSysfs or
     * getCpuNodePath call.
     */
    public void refreshNodePath(boolean needRefreshNodePath) {
        mIsNeedUpdateNodePath = true;
    }

}
