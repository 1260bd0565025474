/*
 * Parcelable pair of package name and memory figure, ordered by memory. Items sort from most to
 * least memory used.
 */
package com.motorola.mya.performance.service.accelerate;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class AccelerateAppInfo implements Parcelable , Comparable<AccelerateAppInfo>{
    private String mPkgName;
    private int mMemUsed;

    public AccelerateAppInfo(String pkgName, int memUsed){
        this.mPkgName = pkgName;
        this.mMemUsed = memUsed;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (string, then int), and the two
     * must stay in step.
     */
    public AccelerateAppInfo(Parcel parcel){
        this.mPkgName = parcel.readString();
        this.mMemUsed = parcel.readInt();
    }

    public int getMenUsed(){
        return mMemUsed;
    }

    public String getmPkgName(){
        return mPkgName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeInt(mMemUsed);
    }

    @Override
    public int compareTo(@NonNull AccelerateAppInfo o) {
        // Reversed subtraction sorts in descending order: for a with 100 and b with 300,
        // a.compareTo(b) gives 200, so b comes first.
        return o.getMenUsed() - this.getMenUsed();
    }

    /**
     * Required by Parcelable so the list returned over binder can be rebuilt on the receiving
     * side.
     */
    public static final Creator<AccelerateAppInfo> CREATOR = new Creator<AccelerateAppInfo>() {

        @Override
        public AccelerateAppInfo createFromParcel(Parcel source) {
            return new AccelerateAppInfo(source);
        }

        @Override
        public AccelerateAppInfo[] newArray(int size) {
            return new AccelerateAppInfo[size];
        }
    };
}
