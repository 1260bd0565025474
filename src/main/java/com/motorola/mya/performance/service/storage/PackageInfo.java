/*
 * Carries one package's name, size, days since first install and days since last use, and makes
 * them Parcelable so they can cross component boundaries; the private parcel constructor reads the
 * four fields in the order writeToParcel writes them.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class PackageInfo implements Parcelable {

    private String mPackageName;
    private long mSize;
    private long mDaysSinceFirstInstall;
    private long mDaysSinceLastUse;

    public PackageInfo(String pkgName, long size, long daysSinceFirstInstall, long daysSinceLastUse) {
        mPackageName = pkgName;
        mSize = size;
        mDaysSinceFirstInstall = daysSinceFirstInstall;
        mDaysSinceLastUse = daysSinceLastUse;
    }

    /**
     * Reads must stay in writeToParcel's order (name, size, first-install days, last-use days),
     * because a mismatch would shift every later value.
     */
    private PackageInfo(Parcel read) {
        mPackageName = read.readString();
        mSize = read.readLong();
        mDaysSinceFirstInstall = read.readLong();
        mDaysSinceLastUse = read.readLong();
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The getters box the primitive long fields into Long, so they never return null.
     */
    public Long getPackageSize() {
        return mSize;
    }

    public Long getDaysSinceFirstInstall() {
        return mDaysSinceFirstInstall;
    }

    public Long getDaysSinceLastUse() {
        return mDaysSinceLastUse;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mPackageName);
        parcel.writeLong(mSize);
        parcel.writeLong(mDaysSinceFirstInstall);
        parcel.writeLong(mDaysSinceLastUse);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances; newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<PackageInfo> CREATOR = new Parcelable.Creator<PackageInfo>() {
        public PackageInfo createFromParcel(Parcel in) {
            return new PackageInfo(in);
        }

        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };
}
