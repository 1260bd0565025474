/*
 * Carries one recommended app, with its package name, kill type, used memory and a spare string,
 * so it can be written to and read back from an Android Parcel. The parcel constructor must read
 * the fields in exactly the order writeToParcel writes them: string, int, int, string. Otherwise
 * the values shift into the wrong fields.
 */
package com.motorola.mya.performance.service.accelerate.policy;

import android.os.Parcel;
import android.os.Parcelable;

public class AppKillItem implements Parcelable {
    private String mPkgName;
    private int mKillType;
    private int mMemUsed;
    private String mStrDefault;

    public AppKillItem(String pkgName, int killType, int memUsed) {
        this.mPkgName = pkgName;
        this.mKillType = killType;
        this.mMemUsed = memUsed;
        // Starts as an empty string rather than null. It changes only through setStrDefault or by
        // reading from a parcel.
        this.mStrDefault = "";
    }

    public AppKillItem(Parcel in) {
        this.mPkgName = in.readString();
        this.mKillType = in.readInt();
        this.mMemUsed = in.readInt();
        this.mStrDefault = in.readString();
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public int getKillType() {
        return mKillType;
    }

    public void setKillType(int killType) {
        this.mKillType = killType;
    }

    public String getStrDefault() {
        return mStrDefault;
    }

    public void setStrDefault(String strDefault) {
        this.mStrDefault = strDefault;
    }

    public int getMemUsed() {
        return mMemUsed;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeInt(mKillType);
        dest.writeInt(mMemUsed);
        dest.writeString(mStrDefault);
    }

    /**
     * Android reads this static CREATOR field to rebuild instances from a parcel. newArray only
     * allocates an array of the requested size.
     */
    public static final Parcelable.Creator<AppKillItem> CREATOR
            = new Parcelable.Creator<AppKillItem>() {
        public AppKillItem createFromParcel(Parcel in) {
            return new AppKillItem(in);
        }

        public AppKillItem[] newArray(int size) {
            return new AppKillItem[size];
        }
    };
}
