/*
 * Binder interface for calendar operations: reading meetings for a set of accounts from a start
 * time, cancelling, delaying, or changing the attendee status of a meeting, listing accounts,
 * finding time slots, and reading the first meeting time. Stub.onTransact decodes each call by its
 * transaction code and passes it to the abstract methods. Proxy encodes the same fields in the
 * same order through transact. A nullable Parcelable argument travels as a presence int, 1
 * followed by the object or 0 alone. Booleans return as int 1 or 0, and lists are typed lists. Any
 * change to one side's field order must be mirrored in the other.
 */
package com.motorola.mya.calendar;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IMayaCalendarManager extends IInterface {

    public abstract static class Stub extends Binder implements IMayaCalendarManager {
        /**
         * Token written first by the proxy and checked by every stub case except
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.motorola.mya.calendar.IMayaCalendarManager";

        /**
         * The seven codes run from FIRST_CALL_TRANSACTION + 0 to + 6, and each proxy method must
         * send the code whose case decodes its arguments.
         */
        static final int TRANSACTION_getMeetings = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancelMeeting = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_delayMeeting = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_updateAttendeeStatus = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getAccounts = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_findTimeSlot = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getFirstMeetingTime = (IBinder.FIRST_CALL_TRANSACTION + 6);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface return this object itself to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.motorola.mya.calendar.IMayaCalendarManager
         * interface, generating a proxy if needed.
         */
        public static IMayaCalendarManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns a non-null object only when the binder lives in this
            // process and was attached with the same descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMayaCalendarManager))) {
                return ((IMayaCalendarManager) iin);
            }
            // A remote binder is wrapped in a Proxy, so every call crosses the process boundary
            // through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads the accounts list, then the start time, in the order getMeetings in Proxy
                // writes them.
                case TRANSACTION_getMeetings: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<Account> _arg0;
                    // createTypedArrayList returns null when the sender wrote a null list, so a
                    // Proxy call with accounts == null reaches getMeetings with null.
                    _arg0 = data.createTypedArrayList(Account.CREATOR);
                    long _arg1;
                    _arg1 = data.readLong();

                    java.util.List<MayaMeetingInfo> _result = this.getMeetings(_arg0, _arg1);
                    reply.writeNoException();
                    // writeTypedList also encodes a null result, which the proxy then reads back
                    // as null.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_cancelMeeting: {
                    data.enforceInterface(DESCRIPTOR);
                    MayaMeetingInfo _arg0;
                    // The leading int says whether a meeting follows: 0 gives a null argument, and
                    // any other value decodes a MayaMeetingInfo.
                    if ((0 != data.readInt())) {
                        _arg0 = MayaMeetingInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _result = this.cancelMeeting(_arg0);
                    reply.writeNoException();
                    // The boolean goes back as 1 for true and 0 for false, and the proxy treats
                    // any non-zero int as true.
                    if (_result) {
                        reply.writeInt(1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_delayMeeting: {
                    data.enforceInterface(DESCRIPTOR);
                    MayaMeetingInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MayaMeetingInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The start time is read after the meeting, matching the proxy, which writes
                    // it after the presence flag and the meeting data.
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _result = this.delayMeeting(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result) {
                        reply.writeInt(1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateAttendeeStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    MayaMeetingInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = MayaMeetingInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _arg1;
                    // The status int follows the meeting fields, and it is passed on unchanged to
                    // the implementation.
                    _arg1 = data.readInt();
                    boolean _result = this.updateAttendeeStatus(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result) {
                        reply.writeInt(1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                // Has no arguments beyond the token; the reply is a typed list of accounts.
                case TRANSACTION_getAccounts: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<Account> _result = this.getAccounts();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_findTimeSlot: {
                    data.enforceInterface(DESCRIPTOR);
                    Account _arg0;
                    // The account uses the same presence encoding: with a leading 0 the account is
                    // null and only the start time follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Account.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    long _arg1;
                    _arg1 = data.readLong();
                    java.util.List<MayaCalendarTimeSlot> _result = this.findTimeSlot(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getFirstMeetingTime: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<Account> _arg0;
                    _arg0 = data.createTypedArrayList(Account.CREATOR);
                    // The result is a raw long written straight into the reply, with no presence
                    // flag.
                    long _result = this.getFirstMeetingTime(_arg0);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
            }
            // Unrecognised codes are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation: each method obtains two parcels, writes the token and
         * arguments, calls transact with flags 0, which waits for the reply, checks for a remote
         * exception, reads the result, and recycles both parcels in finally.
         */
        private static class Proxy implements IMayaCalendarManager {
            /**
             * The remote binder that every call is sent through, and the object asBinder returns.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.util.List<MayaMeetingInfo> getMeetings(java.util.List<Account> accounts,
                                                               long startTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.util.List<MayaMeetingInfo> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the element count and then each Account, matching
                    // createTypedArrayList on the stub side.
                    data.writeTypedList(accounts);
                    data.writeLong(startTime);
                    mRemote.transact(Stub.TRANSACTION_getMeetings, data, reply, 0);
                    reply.readException();
                    // A null list written by the remote side comes back here as null rather than
                    // an empty list.
                    _result = reply.createTypedArrayList(MayaMeetingInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean cancelMeeting(MayaMeetingInfo meetingInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 and then the meeting's own parcel data, or only 0 for a null
                    // meeting, which the stub decodes as null.
                    if (meetingInfo != null) {
                        data.writeInt(1);
                        meetingInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_cancelMeeting, data, reply, 0);
                    reply.readException();
                    // Any non-zero reply int counts as true; for example, a reply of 1 returns
                    // true and a reply of 0 returns false.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean delayMeeting(MayaMeetingInfo meetingInfo, long startTime)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (meetingInfo != null) {
                        data.writeInt(1);
                        meetingInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The start time follows the meeting fields, so the stub reads it only after
                    // decoding or skipping the meeting.
                    data.writeLong(startTime);
                    mRemote.transact(Stub.TRANSACTION_delayMeeting, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean updateAttendeeStatus(MayaMeetingInfo meetingInfo, int status)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (meetingInfo != null) {
                        data.writeInt(1);
                        meetingInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The status goes after the meeting fields, in the order the stub reads them.
                    data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_updateAttendeeStatus, data, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<Account> getAccounts() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.util.List<Account> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccounts, data, reply, 0);
                    reply.readException();
                    // The accounts are rebuilt on this side through Account.CREATOR, so they are
                    // new objects, separate from the remote side's list.
                    _result = reply.createTypedArrayList(Account.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public java.util.List<MayaCalendarTimeSlot> findTimeSlot(
                    Account selectedAccount, long startTime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                java.util.List<MayaCalendarTimeSlot> _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null account is sent as a single 0, and the stub then passes null to
                    // findTimeSlot.
                    if (selectedAccount != null) {
                        data.writeInt(1);
                        selectedAccount.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeLong(startTime);
                    mRemote.transact(Stub.TRANSACTION_findTimeSlot, data, reply, 0);
                    reply.readException();
                    // Each slot is rebuilt through MayaCalendarTimeSlot.CREATOR, so that class
                    // must read its fields in the order its writeToParcel writes them.
                    _result = reply.createTypedArrayList(MayaCalendarTimeSlot.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public long getFirstMeetingTime(java.util.List<Account> accounts) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The accounts list is the only argument after the token.
                    data.writeTypedList(accounts);
                    mRemote.transact(Stub.TRANSACTION_getFirstMeetingTime, data, reply, 0);
                    reply.readException();
                    // The long is read directly after the exception check, matching the stub's
                    // writeLong.
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Returns meetings for the given accounts starting from startTime; across processes, a null
     * list argument or result arrives as null.
     */
    public java.util.List<MayaMeetingInfo> getMeetings(java.util.List<Account> accounts, long startTime) throws RemoteException;

    /**
     * Returns true or false from the implementation; the meeting argument may arrive as null.
     */
    public boolean cancelMeeting(MayaMeetingInfo meetingInfo) throws RemoteException;

    /**
     * Takes the meeting and a long time value, and reports the outcome as a boolean.
     */
    public boolean delayMeeting(MayaMeetingInfo meetingInfo, long startTime) throws RemoteException;

    /**
     * The status is an int passed through unchanged; the meaning of each value is up to the
     * implementation.
     */
    public boolean updateAttendeeStatus(MayaMeetingInfo meetingInfo, int status) throws RemoteException;

    /**
     * Takes no arguments and returns the implementation's account list, which may be null.
     */
    public java.util.List<Account> getAccounts() throws RemoteException;

    /**
     * The account may be null; slots come back as a typed list.
     */
    public java.util.List<MayaCalendarTimeSlot> findTimeSlot(
            Account selectedAccount, long startTime) throws RemoteException;

    /**
     * Returns a single long for the given accounts, with no separate marker for "none".
     */
    public long getFirstMeetingTime(java.util.List<Account> accounts) throws RemoteException;
}
