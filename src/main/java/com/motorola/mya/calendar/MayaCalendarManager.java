/*
 * Wraps an IMayaCalendarManager binder interface so callers can query meetings, accounts, free
 * time slots and the first meeting time, and cancel, delay or answer meetings, without handling
 * RemoteException. Each method forwards its arguments unchanged to the interface. If the remote
 * call throws, the method logs in debug builds and returns a default: null for lists, false for
 * booleans and 0 for the time. The class also declares the action, component and extra names used
 * for binding and for first-meeting and account change notifications.
 */
package com.motorola.mya.calendar;

import android.accounts.Account;
import android.content.ComponentName;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class MayaCalendarManager {

    public static final String ACTION_BIND_CALENDAR_MGR = "com.motorola.maya.calendar.BIND_CALENDAR_MGR";

    /**
     * Names the service class inside its package, so it can be targeted explicitly rather than
     * resolved by action.
     */
    public static final ComponentName MAYA_CALENDAR_SERVICE_NAME = new ComponentName(
            "com.motorola.mya", "com.motorola.mya.calendar.MayaCalendarService");

    public static final String CALENDAR_FIRST_MEETING_TIME_CHANGED =
            "com.motorola.mya.calendar.first_meeting_time_changed";
    public static final String CALENDAR_FIRST_MEETING_TIME_CHANGED_EXTRA =
            "com.motorola.mya.calendar.first_meeting_time_changed_extra";
    public static final String CALENDAR_FIRST_MEETING_EVENTID_EXTRA =
            "com.motorola.mya.calendar.first_meeting_eventid_extra";
    public static final String CALENDAR_ACCOUNT_CHANGED = "com.motorola.mya.calendar.account_changed";

    private static final String TAG = "MayaCalendarManager";

    private IMayaCalendarManager mService;

    private MayaCalendarManager(IMayaCalendarManager service) {
        mService = service;
    }

    /**
     * Builds a new wrapper around the given interface on every call, so no instance is shared
     * between callers.
     */
    public synchronized static MayaCalendarManager getInstance(IMayaCalendarManager service) {
        return new MayaCalendarManager(service);
    }

    /**
     * Returns whatever list the remote side returns, so null means either that value or a
     * RemoteException.
     */
    public List<MayaMeetingInfo> getMeetings(List<Account> accounts, long actionId) {
        List<MayaMeetingInfo> meetingInfoList = null;
        try {
            meetingInfoList = mService.getMeetings(accounts, actionId);
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return meetingInfoList;
    }

    public boolean cancelMeeting(MayaMeetingInfo info) {
        boolean canceled = false;
        try {
            canceled = mService.cancelMeeting(info);
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return canceled;
    }

    public boolean delayMeeting(MayaMeetingInfo info, long delayTime) {
        boolean delayed = false;
        try {
            delayed = mService.delayMeeting(info, delayTime);
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return delayed;
    }

    /**
     * Forwards status without checking its range; false covers both a remote refusal and a
     * RemoteException.
     */
    public boolean updateAttendeeStatus(MayaMeetingInfo info, int status) {
        boolean updated = false;
        try {
            updated = mService.updateAttendeeStatus(info, status);
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return updated;
    }

    public List<Account> getAccounts() {
        List<Account> accounts = null;
        try {
            accounts = mService.getAccounts();
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return accounts;
    }

    public List<MayaCalendarTimeSlot> findTimeSlot(Account account, long duration){
        List<MayaCalendarTimeSlot> slots = null;
        try {
            slots = mService.findTimeSlot(account, duration);
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return slots;
    }

    /**
     * A result of 0 can come from a RemoteException as well as from the service, and callers
     * cannot tell the two apart.
     */
    public long getFirstMeetingTime(List<Account> accounts) {
        long time = 0;
        try {
            time = mService.getFirstMeetingTime(accounts);
        } catch (RemoteException e) {
            if (MayaCalendarUtils.CALENDAR_DEBUG) Log.e(TAG, "RemoteException :" + e);
        }
        return time;
    }
}
