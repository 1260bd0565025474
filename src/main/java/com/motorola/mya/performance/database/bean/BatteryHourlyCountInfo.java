/*
 * Sums hourly power figures from BatteryInfo records and divides them by the record count to give
 * per-record averages. add adds each figure and increments hourly, so the average methods give a
 * number only after at least one add. The object travels through a Parcel with a fixed field order
 * and can be copied with clone.
 */
package com.motorola.mya.performance.database.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.motorola.mya.performance.service.battery.engine.SearchType;

/**
 * Hourly power consumption information with Battery.
 */
public class BatteryHourlyCountInfo implements Parcelable, Cloneable {

    public double hourlyTotalPower;

    public long hourlyWakeLockTime;

    /**
     * Count of records passed to add; every average divides by it.
     */
    public int hourly;

    public double hourlyMobileRadioPowerMah;

    public String drainType;

    public int uid;

    public String packages;

    public double hourlyWifiPowerMah;

    public double hourlyCpuPowerMah;

    public double hourlyWakeLockPowerMah;

    public double hourlyGpsPowerMah;

    /**
     * Not touched by add; only carried through the Parcel.
     */
    public long total1DayTime;

    /**
     * Must be non-null before writeToParcel, which calls searchType.value().
     */
    public SearchType searchType;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel field for field; adding a
        // field means changing both.
        dest.writeInt(uid);
        dest.writeString(packages);
        dest.writeDouble(hourlyTotalPower);
        dest.writeLong(hourlyWakeLockTime);
        dest.writeDouble(hourlyMobileRadioPowerMah);
        dest.writeDouble(hourlyWifiPowerMah);
        dest.writeDouble(hourlyCpuPowerMah);
        dest.writeDouble(hourlyWakeLockPowerMah);
        dest.writeDouble(hourlyGpsPowerMah);
        dest.writeInt(hourly);
        dest.writeString(drainType);
        dest.writeLong(total1DayTime);
        dest.writeInt(searchType.value());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Double division: 12.0 mAh over 4 records gives 3.0; with hourly at 0 the result is NaN or
     * Infinity rather than an exception.
     */
    public double getAverageHourlyTotalPower() {
        return hourlyTotalPower / (double) hourly;
    }

    public long getAverageHourlyWakeLockTime() {
        // Long division truncates, so 10 over 4 records gives 2; with hourly at 0 it throws
        // ArithmeticException.
        return hourlyWakeLockTime / hourly;
    }

    public double getAverageHourlyMobileRadioPowerMah() {
        return hourlyMobileRadioPowerMah / (double) hourly;
    }

    public double getAverageHourlyWifiPowerMah() {
        return hourlyWifiPowerMah / (double) hourly;
    }

    public double getAverageHourlyCpuPowerMah() {
        return hourlyCpuPowerMah / (double) hourly;
    }

    public double getAverageHourlyWakeLockPowerMah() {
        return hourlyWakeLockPowerMah / (double) hourly;
    }

    public double getAverageHourlyGpsPowerMah() {
        return hourlyGpsPowerMah / (double) hourly;
    }

    /**
     * A null item is ignored and does not raise the count; uid, packages, drainType and
     * total1DayTime are left unchanged.
     */
    public void add(BatteryInfo item) {
        if (item == null) {
            return;
        }
        this.hourlyTotalPower += item.hourlyTotalPower;
        this.hourlyWakeLockTime += item.hourlyWakeLockTime;
        this.hourlyMobileRadioPowerMah += item.hourlyMobileRadioPowerMah;
        this.hourlyWifiPowerMah += item.hourlyWifiPowerMah;
        this.hourlyCpuPowerMah += item.hourlyCpuPowerMah;
        this.hourlyWakeLockPowerMah += item.hourlyWakeLockPowerMah;
        this.hourlyGpsPowerMah += item.hourlyGpsPowerMah;
        this.hourly++;
    }


    @Override
    public BatteryHourlyCountInfo clone() {
        try {
            // Shallow copy of every field.
            return (BatteryHourlyCountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable.
            throw new AssertionError();
        }
    }

    public static final Creator<BatteryHourlyCountInfo> CREATOR
            = new Creator<BatteryHourlyCountInfo>() {
        @Override
        public BatteryHourlyCountInfo createFromParcel(Parcel in) {
            BatteryHourlyCountInfo result = new BatteryHourlyCountInfo();
            result.uid = in.readInt();
            result.packages = in.readString();
            result.hourlyTotalPower = in.readDouble();
            result.hourlyWakeLockTime = in.readLong();
            result.hourlyMobileRadioPowerMah = in.readDouble();
            result.hourlyWifiPowerMah = in.readDouble();
            result.hourlyCpuPowerMah = in.readDouble();
            result.hourlyWakeLockPowerMah = in.readDouble();
            result.hourlyGpsPowerMah = in.readDouble();
            result.hourly = in.readInt();
            result.drainType = in.readString();
            result.total1DayTime = in.readLong();
            // Rebuilds the search type from the int written by searchType.value().
            result.searchType = SearchType.getSearchType(in.readInt());
            return result;
        }

        @Override
        public BatteryHourlyCountInfo[] newArray(int size) {
            return new BatteryHourlyCountInfo[size];
        }
    };
}
