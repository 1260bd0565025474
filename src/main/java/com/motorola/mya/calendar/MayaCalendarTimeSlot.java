/*
 * A Parcelable pair of start and end times in milliseconds, carried in results such as those of
 * findTimeSlot and printable for logging.
 */
package com.motorola.mya.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class MayaCalendarTimeSlot implements Parcelable {

    public static final Parcelable.Creator<MayaCalendarTimeSlot> CREATOR = new Parcelable.Creator<MayaCalendarTimeSlot>() {
        public MayaCalendarTimeSlot createFromParcel(Parcel source) {
            return new MayaCalendarTimeSlot(source);
        }

        public MayaCalendarTimeSlot[] newArray(int size) {
            return new MayaCalendarTimeSlot[size];
        }
    };

    /**
     * Day-first pattern with milliseconds, used only by toString.
     */
    private static final String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    private long mStart;
    private long mEnd;
    public MayaCalendarTimeSlot() {
        mStart = 0;
        mEnd = 0;
    }

    public MayaCalendarTimeSlot(long mStart, long mEnd) {
        this.mStart = mStart;
        this.mEnd = mEnd;
    }

    /**
     * Reads the two longs in the same order writeToParcel writes them; changing one order without
     * the other would swap start and end.
     */
    protected MayaCalendarTimeSlot(Parcel in) {
        mStart = in.readLong();
        mEnd = in.readLong();
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public void setStart(long start) {
        mStart = start;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Start must be written before end to match the Parcel constructor.
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
    }

    @Override
    public String toString() {
        // Formats each time in the device's default time zone through getDate. For example, a
        // start of 0 on a device set to UTC prints as 01/01/1970 00:00:00.000.
        StringBuilder b = new StringBuilder();
        b.append("start: ").append(
                MayaCalendarUtils.getDate(mStart, TIME_FORMAT, new Locale("us")));
        b.append(", end: ").append(
                MayaCalendarUtils.getDate(mEnd, TIME_FORMAT, new Locale("us")));

        return b.toString();
    }
}
