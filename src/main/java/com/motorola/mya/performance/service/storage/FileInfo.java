/*
 * Parcelable value object holding a file's name, path, size and last access time, with no setters.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {

    private String mFileName;
    private String mPath;
    private long mSize;
    private long mLastAccessTime;

    public FileInfo(String fileName, String filePath, long size, long lastAccessTime) {
        this.mFileName = fileName;
        this.mPath = filePath;
        this.mSize = size;
        this.mLastAccessTime = lastAccessTime;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other would put values into the wrong fields.
     */
    private FileInfo(Parcel in) {
        mFileName = in.readString();
        mPath = in.readString();
        mSize = in.readLong();
        mLastAccessTime = in.readLong();
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFilePath() {
        return mPath;
    }

    /**
     * Returns the primitive field boxed as a Long.
     */
    public Long getFileSize() {
        return mSize;
    }

    public Long getLastAccessTime() {
        return mLastAccessTime;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mFileName);
        out.writeString(mPath);
        out.writeLong(mSize);
        out.writeLong(mLastAccessTime);
    }

    /**
     * Used by Parcel to rebuild single instances and arrays on the receiving side.
     */
    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
