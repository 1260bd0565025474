/*
 * Holds one photo's name, path, size, creation and modification times, owning package and an
 * optional DCT hash, and makes them Parcelable. Values are set once in a constructor and only read
 * afterwards. writeToParcel and the private parcel constructor must agree on field order, or every
 * field after the first mismatch is read wrong.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable {

  private String mFileName;
  private String mPath;
  private long mSize;
  private String mPackageName;
  private long mCreateTime;
  private long mLastModifiedTime;
  private String mDctHash;

  /**
   * Shorter form for callers that have no hash; the hash stays null.
   */
  public PhotoInfo(String fileName, String path, long size,
                   long createTime, long lastModifiedTime, String packageName) {
    this(fileName,path,size,createTime,lastModifiedTime, packageName, null);
  }

  public PhotoInfo(String fileName, String path, long size,
                   long createTime, long lastModifiedTime, String packageName, String dctHash) {
    mFileName = fileName;
    mPath = path;
    mSize = size;
    mCreateTime = createTime;
    mLastModifiedTime = lastModifiedTime;
    mPackageName = packageName;
    mDctHash = dctHash;
  }

  /**
   * The read order must match writeToParcel exactly: name, path, size, create time, modified time,
   * package, DCT hash.
   */
  private PhotoInfo(Parcel read) {
    mFileName = read.readString();
    mPath = read.readString();
    mSize = read.readLong();
    mCreateTime = read.readLong();
    mLastModifiedTime = read.readLong();
    mPackageName = read.readString();
    mDctHash = read.readString();
  }

  public String getFileName() {
    return mFileName;
  }

  public String getFilePath() {
    return mPath;
  }

  public Long getFileSize() {
    return mSize;
  }

  public Long getCreateTime() {
    return mCreateTime;
  }

  /**
   * Returns the stored last-modified time under the access-time name.
   */
  public Long getLastAccessTime() {
    return mLastModifiedTime;
  }

  public String getPackageName() {
    return mPackageName;
  }

  /**
   * Null when the object was built with the six-argument constructor.
   */
  public String getDctHash() { return mDctHash; };

  @Override
  public String toString(){
    // Only the path, size and package appear here; the name, times and hash are left out.
    return "PhotoInfo: {" + " Path: " + mPath + "  Size: " + mSize + "  Package: " + mPackageName + " }";
  }


  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(mFileName);
    parcel.writeString(mPath);
    parcel.writeLong(mSize);
    parcel.writeLong(mCreateTime);
    parcel.writeLong(mLastModifiedTime);
    parcel.writeString(mPackageName);
    // The hash is written even when null, since writeString stores null and readString returns it
    // as null.
    parcel.writeString(mDctHash);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Parcel calls this to rebuild PhotoInfo objects and arrays read from a Parcel.
   */
  public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
    @Override
    public PhotoInfo createFromParcel(Parcel in) {
      return new PhotoInfo(in);
    }

    @Override
    public PhotoInfo[] newArray(int size) {
      return new PhotoInfo[size];
    }
  };
}
