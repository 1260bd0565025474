/*
 * Wraps a list of PhotoInfo so a group of similar photos can be passed as a Parcelable.
 * writeToParcel writes the list, and the private constructor, reached through CREATOR, reads it
 * back in the same order.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

/**
 * A group of similar photos.
 */

public class SimilarPhotoInfoGroup implements Parcelable {

    /**
     * Public and mutable; getPhotoInfoList returns this same list rather than a copy.
     */
    public List<PhotoInfo> photoInfos;

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SimilarPhotoInfoGroup> CREATOR
            = new Parcelable.Creator<SimilarPhotoInfoGroup>() {
        @Override
        public SimilarPhotoInfoGroup createFromParcel(final Parcel in) {
            return new SimilarPhotoInfoGroup(in);
        }

        @Override
        public SimilarPhotoInfoGroup[] newArray(final int size) {
            return new SimilarPhotoInfoGroup[size];
        }
    };

    public SimilarPhotoInfoGroup(List<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    private SimilarPhotoInfoGroup(final Parcel in) {
        this.photoInfos = new LinkedList<PhotoInfo>();
        // The list is filled in place, using this class's loader to rebuild the PhotoInfo items;
        // an unparcelled group always holds a LinkedList, whatever list type was written.
        in.readList(photoInfos, SimilarPhotoInfoGroup.class.getClassLoader());
    }

    public List<PhotoInfo> getPhotoInfoList() {
        return photoInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeList(photoInfos);
    }
}
