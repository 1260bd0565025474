// Stand-in for the platform's internal com.android.internal.os.BatterySipper of a pre-P device (gone since
// Android P): one consumer's battery use since the last charge, as BatteryStatsHelper lists it and
// BatterySipperProxy reads it. The device's side (the tests) fills in the parts; sumPower adds them up into
// totalPowerMah, as the platform's sipper does.
package com.android.internal.os;

public class BatterySipper {
    public enum DrainType {
        IDLE, CELL, PHONE, WIFI, BLUETOOTH, FLASHLIGHT, SCREEN, APP, USER, UNACCOUNTED, OVERCOUNTED, CAMERA,
        MEMORY
    }

    public DrainType drainType;
    public double totalPowerMah;
    public double cpuPowerMah;
    public double wakeLockPowerMah;
    public double mobileRadioPowerMah;
    public double wifiPowerMah;
    public double gpsPowerMah;
    public long wakeLockTimeMs;
    private final int mUid;

    public BatterySipper(DrainType drainType, int uid) {
        this.drainType = drainType;
        mUid = uid;
    }

    BatterySipper(BatterySipper other) {
        this(other.drainType, other.mUid);
        cpuPowerMah = other.cpuPowerMah;
        wakeLockPowerMah = other.wakeLockPowerMah;
        mobileRadioPowerMah = other.mobileRadioPowerMah;
        wifiPowerMah = other.wifiPowerMah;
        gpsPowerMah = other.gpsPowerMah;
        wakeLockTimeMs = other.wakeLockTimeMs;
        sumPower();
    }

    public int getUid() {
        return mUid;
    }

    public double sumPower() {
        totalPowerMah = cpuPowerMah + wakeLockPowerMah + mobileRadioPowerMah + wifiPowerMah
                + gpsPowerMah;
        return totalPowerMah;
    }
}
