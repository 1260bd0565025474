// Stand-in for the platform's internal com.android.internal.os.BatteryStatsHelper of a pre-P device (gone since
// Android P), which BatteryStatsHelperProxy reaches by reflection. The device's side (the tests) gives it the
// battery use since the last charge (per consumer, all and background only, the vendor's extension), the length
// of that period and the time the device estimates is left; refreshStats takes a snapshot of the use, as the
// platform's helper does when it reads the battery stats service, and the lists and period answer from it.
package com.android.internal.os;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatsHelper {
    private static final List<BatterySipper> sUsage = new ArrayList<>();
    private static final List<BatterySipper> sBackgroundUsage = new ArrayList<>();
    private static long sStatsPeriodUs;
    private static long sTimeRemainingUs = -1;

    private final List<BatterySipper> mUsageList = new ArrayList<>();
    private final List<BatterySipper> mBackgroundUsageList = new ArrayList<>();
    private long mStatsPeriodUs;

    /** The device's battery use since the last charge, which lasted periodUs microseconds. */
    public static synchronized void setStats(long periodUs, List<BatterySipper> usage,
            List<BatterySipper> backgroundUsage) {
        sStatsPeriodUs = periodUs;
        copy(usage, sUsage);
        copy(backgroundUsage, sBackgroundUsage);
    }

    /** The device's estimate of the time left on battery, in microseconds; -1 when it has none. */
    public static synchronized void setTimeRemaining(long timeRemainingUs) {
        sTimeRemainingUs = timeRemainingUs;
    }

    public BatteryStatsHelper(Context context, boolean collectBatteryBroadcast) {
    }

    public void create(Bundle icicle) {
    }

    public void refreshStats(int statsType, List<UserHandle> profiles) {
        synchronized (BatteryStatsHelper.class) {
            copy(sUsage, mUsageList);
            copy(sBackgroundUsage, mBackgroundUsageList);
            mStatsPeriodUs = sStatsPeriodUs;
        }
    }

    public List<BatterySipper> getUsageList() {
        return mUsageList;
    }

    public List<BatterySipper> getBackgroundUsageList() {
        return mBackgroundUsageList;
    }

    public long getStatsPeriod() {
        return mStatsPeriodUs;
    }

    public Stats getStats() {
        return new Stats();
    }

    private static void copy(List<BatterySipper> from, List<BatterySipper> to) {
        to.clear();
        for (BatterySipper sipper : from) {
            to.add(new BatterySipper(sipper));
        }
    }

    /** The battery stats the helper reads. */
    public static class Stats {
        public long computeBatteryTimeRemaining(long curTime) {
            synchronized (BatteryStatsHelper.class) {
                return sTimeRemainingUs;
            }
        }
    }
}
