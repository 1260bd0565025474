/*
 * Holds one hour's battery-drain findings: the hour's start time plus two lists of per-app hourly
 * counts, kept apart as manual and automatic. Results for one hour can be merged with append,
 * reset with clear, deep-copied with clone, and sent across processes as a Parcelable whose write
 * order mirrors the Parcel constructor's read order.
 */
package com.motorola.mya.performance.service.battery.engine;

import android.os.Parcel;
import android.os.Parcelable;

import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Result implements Cloneable, Parcelable {

    private static final LogUtil.Logger logger = LogUtil.getLogger(Result.class.getSimpleName());

    //每个小时的开始时间
    public long hourTime;

    public Result(long hourTime) {
        this.hourTime = hourTime;
    }

    //手动列表
    public List<BatteryHourlyCountInfo> manualApps = new ArrayList<>();
    //自动列表
    public List<BatteryHourlyCountInfo> autoApps = new ArrayList<>();

    /**
     * Merges only when both hours match; on a mismatch it logs a warning and leaves this object
     * unchanged. The other result's entries are added by reference, and this is returned for
     * chaining.
     */
    public Result append(Result result) {
        if (this.hourTime == result.hourTime) {
            manualApps.addAll(result.manualApps);
            autoApps.addAll(result.autoApps);
        } else {
            logger.w("append error. this time:" + this.hourTime
                    + ", that time:" + result.hourTime);
        }
        return this;
    }

    public Result clear(){
        // -1 marks the result as holding no hour, so after clear, append accepts only another
        // result whose hourTime is also -1.
        this.hourTime = -1;
        this.manualApps.clear();
        this.autoApps.clear();
        return this;
    }

    @Override
    public Result clone() {
        try {
            // super.clone copies hourTime but shares the list objects, so both lists are replaced
            // with new lists of cloned entries and edits to the copy don't reach this one.
            Result result = (Result) super.clone();
            result.manualApps = new ArrayList<>();
            for (BatteryHourlyCountInfo info:manualApps) {
                result.manualApps.add(info.clone());
            }

            result.autoApps = new ArrayList<>();
            for (BatteryHourlyCountInfo info:autoApps){
                result.autoApps.add(info.clone());
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them: hourTime, then manual list, then auto
     * list; changing one side alone breaks unparceling.
     */
    protected Result(Parcel in) {
        hourTime = in.readLong();
        manualApps = in.createTypedArrayList(BatteryHourlyCountInfo.CREATOR);
        autoApps = in.createTypedArrayList(BatteryHourlyCountInfo.CREATOR);
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(hourTime);
        dest.writeTypedList(manualApps);
        dest.writeTypedList(autoApps);
    }
}
