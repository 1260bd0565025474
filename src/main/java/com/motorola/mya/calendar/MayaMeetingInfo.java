/*
 * Holds one calendar meeting's details and carries them between processes as a Parcelable. The
 * setters for location, Hangout link, Skype link, phone number and PIN also OR a bit into mFlags
 * when given a non-empty value, so callers can test getFlags() instead of checking each string.
 * The Parcel constructor and writeToParcel handle the fields in one fixed order, because Parcel
 * data carries no field names.
 */
package com.motorola.mya.calendar;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class MayaMeetingInfo implements Parcelable {
    /**
     * The Parcel framework uses this to rebuild instances: createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an empty array of the requested length.
     */
    public static final Creator<MayaMeetingInfo> CREATOR = new Creator<MayaMeetingInfo>() {
        @Override
        public MayaMeetingInfo createFromParcel(Parcel in) {
            return new MayaMeetingInfo(in);
        }

        @Override
        public MayaMeetingInfo[] newArray(int size) {
            return new MayaMeetingInfo[size];
        }
    };

    /**
     * Each flag sits in its own hex digit (0x1, 0x10, 0x100, 0x1000, 0x10000), so they combine by
     * OR without overlap; for example, a Hangout link plus a PIN gives mFlags 0x1001, which is
     * 4097.
     */
    public static long FLAG_HAVE_HANGOUT   = 0x1;
    public static long FLAG_HAVE_SKYPE = 0x1<<4;
    public static long FLAG_HAVE_DIALNUMBER = 0x1 << 8;
    public static long FLAG_HAVE_PIN    = 0x1 << 12;
    public static long FLAG_HAVE_LOCATION = 0x1 << 16;

    private Account mAccount;
    private long mEventId;
    private boolean mIsOrganizer;
    private int mSelfAttendeeStatus;
    private String mTitle;
    private String mDescription;
    private String mLocation;
    private long mBegin;
    private long mEnd;
    private String mHangoutLink;
    private String mSkypeLink;
    private String mPhoneNumber;
    private String mPinCode;
    /**
     * Bit set built from the FLAG_HAVE_* constants; there is no setter, so it changes only through
     * the string setters or a Parcel read.
     */
    private long mFlags;
    private int mUserAction;
    private int mMeetingApp;
    /**
     * Only toString uses this pattern, passing it to MayaCalendarUtils.getDate to format mBegin
     * and mEnd.
     */
    private static final String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing the order on one
     * side but not the other shifts every later value onto the wrong field. The Account is rebuilt
     * first because writeToParcel writes it first.
     */
    protected MayaMeetingInfo(Parcel in) {
        mAccount = new Account(in);
        mEventId = in.readLong();
        // The boolean travels as an int written as 1 or 0, and any positive value reads back as
        // true.
        mIsOrganizer = (in.readInt() > 0);
        mSelfAttendeeStatus = in.readInt();
        mTitle = in.readString();
        mDescription = in.readString();
        mLocation = in.readString();
        mBegin = in.readLong();
        mEnd = in.readLong();
        mHangoutLink = in.readString();
        mSkypeLink = in.readString();
        mPhoneNumber = in.readString();
        mPinCode = in.readString();
        mFlags = in.readLong();
        mUserAction = in.readInt();
        mMeetingApp = in.readInt();
    }

    /**
     * Leaves mAccount null and every other field at its default, with mFlags at 0; setAccount must
     * be called before writeToParcel, which calls mAccount.writeToParcel directly.
     */
    public MayaMeetingInfo() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mAccount.writeToParcel(dest,flags);
        dest.writeLong(mEventId);
        dest.writeInt(mIsOrganizer?1:0);
        dest.writeInt(mSelfAttendeeStatus);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeString(mLocation);
        dest.writeLong(mBegin);
        dest.writeLong(mEnd);
        dest.writeString(mHangoutLink);
        dest.writeString(mSkypeLink);
        dest.writeString(mPhoneNumber);
        dest.writeString(mPinCode);
        dest.writeLong(mFlags);
        dest.writeInt(mUserAction);
        dest.writeInt(mMeetingApp);
    }

    public Account getAccount() {
        return mAccount;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        this.mEventId = eventId;
    }

    public boolean getIsOrgnizer() {
        return mIsOrganizer;
    }

    public void setIsOrganizer(boolean value) {
        mIsOrganizer = value;
    }

    public int getSelfAttendeeStatus() {
        return mSelfAttendeeStatus;
    }

    public void setSelfAttendeeStatus(int value) {
        mSelfAttendeeStatus = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getLocation() {
        return mLocation;
    }

    /**
     * A non-null, non-empty location ORs in FLAG_HAVE_LOCATION. A null or empty one is stored but
     * leaves the bit as it was, so a bit set by an earlier call stays set.
     */
    public void setLocation(String location) {
        if (location != null && !location.isEmpty()) {
            mFlags |= FLAG_HAVE_LOCATION;
        }
        mLocation = location;
    }

    public long getBegin() {
        return mBegin;
    }

    public void setBegin(long begin) {
        mBegin = begin;
    }

    public long getEnd() {
        return mEnd;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    public String getHangoutLink() {
        return mHangoutLink;
    }

    /**
     * Same rule as setLocation, using FLAG_HAVE_HANGOUT.
     */
    public void setHangoutLink(String hangoutLink) {
        if (hangoutLink != null && !hangoutLink.isEmpty()) {
            mFlags |= FLAG_HAVE_HANGOUT;
        }
        mHangoutLink = hangoutLink;
    }

    /**
     * Same rule as setLocation, using FLAG_HAVE_SKYPE (0x10).
     */
    public void setSkypeLink(String skypeLink) {
        if (skypeLink != null && !skypeLink.isEmpty()) {
            mFlags |= FLAG_HAVE_SKYPE;
        }
        mSkypeLink = skypeLink;
    }

    public String getSkypeLink() {
        return mSkypeLink;
    }

    /**
     * Same rule as setLocation, using FLAG_HAVE_DIALNUMBER (0x100).
     */
    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            mFlags |= FLAG_HAVE_DIALNUMBER;
        }
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Same rule as setLocation, using FLAG_HAVE_PIN (0x1000).
     */
    public void setPinCode(String pinCode) {
        if (pinCode != null && !pinCode.isEmpty()) {
            mFlags |= FLAG_HAVE_PIN;
        }
        mPinCode = pinCode;
    }

    public String getPinCode() {
      return mPinCode;
    }

    public long getFlags() {
      return mFlags;
    }

    public int getUserAction() {
        return mUserAction;
    }

    public void setUserAction(int userAction) {
        mUserAction = userAction;
    }

    public void setMeetingAppa(int meetingApp) {
        mMeetingApp = meetingApp;
    }

    public int getMeetingApp() {
        return mMeetingApp;
    }

    /**
     * Builds a one-line debug string. Begin and end are formatted with TIME_FORMAT in the default
     * locale, the flags print in decimal (0x1001 shows as 4097), and the description is left out.
     */
    @Override
    public String toString() {
        return "Account Name: "+mAccount +
                ", Event Id: " +mEventId +
                ", IsOrganizer: "+ mIsOrganizer +
                ", SelfAttendeeStatus: " +mSelfAttendeeStatus +
                ", title: "+mTitle +
                ", location: "+mLocation +
                ", Begin: "+ MayaCalendarUtils.getDate(mBegin, TIME_FORMAT,  Locale.getDefault()) +
                ", End: "+MayaCalendarUtils.getDate(mEnd, TIME_FORMAT, Locale.getDefault()) +
                ", Hangout: "+mHangoutLink +
                ", Skype: "+mSkypeLink +
                ", PhoneNumber: "+mPhoneNumber +
                ", PinCode: "+mPinCode +
                ", Flags: "+mFlags +
                ", Meeting App : " +mMeetingApp+
                ", UserAction: " + mUserAction;
    }
}
