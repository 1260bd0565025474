/*
 * Keeps an in-memory list of upcoming calendar meetings that carry a conferencing link or a
 * dial-in number, and offers it through a binder together with actions that write to the calendar
 * provider. Calendar changes, account changes, locale changes, package-state changes and the
 * external executeJob call all re-post the same delayed mUpdateRunnable on a background handler
 * thread. That runnable refreshes the account list and then rebuilds mMeetings. The rebuild and
 * the binder reads of mMeetings both hold the service's monitor. A broadcast guarded by a
 * permission goes out whenever the account set or the first qualifying meeting changes.
 */
package com.motorola.mya.calendar;

import static com.motorola.mya.calendar.MayaCalendarUtils.CALENDAR_DEBUG;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.motorola.mya.common.MayaScheduledJobIds;
import com.motorola.mya.common.utils.MayaCommonUtils;
import com.motorola.mya.common.utils.MayaLocalServices;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MayaCalendarService extends Service {

    private final static String TAG = "MayaCalendarService";
    private static final String HANDLER_THREAD_NAME = "MayaCalendarHandlerThread";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String GOOGLE_EXCHANGE_TYPE = "com.google.android.gm.exchange";
    private static final String HANGOUT_LINK_NAME = "hangoutLink";
    /**
     * Target start of the daily job, in minutes after local midnight: 120 is 02:00.
     */
    private static final int DAILY_START_TIME_MINUTES = 120;
    /**
     * Extra window after the target start before the job's override deadline: 120 minutes, so the
     * deadline falls at 04:00.
     */
    private static final int DAILY_TRAINING_MAX_DELAY_MINUTES = 120;
    /**
     * The same ID is used to look for a pending job, to schedule one and to cancel it, so at most
     * one refetch job from this service exists.
     */
    private static final int JOB_ID = MayaScheduledJobIds.CALENDAR_REFETCH_ACCOUNTS;

    /**
     * Account types that the account listener watches and that getAccounts reads.
     */
    private static final String[] GOOGLE_ACCOUNTS_TYPES = {
        GOOGLE_ACCOUNT_TYPE,
        GOOGLE_EXCHANGE_TYPE
    };

    /**
     * Delay in milliseconds before mUpdateRunnable runs. Every trigger first removes any pending
     * post, so a burst of notifications arriving within 100 ms of each other collapses into a
     * single update that runs 100 ms after the last one.
     */
    private static final int UPDATE_MESSAGE_TIMEOUT = 100;
    /**
     * mIsHangoutEnabled and mIsSkypeEnabled start false and are written only by
     * updateDepPackageState under the monitor. getMeetings and updateMeetings read them to decide
     * which links to look up.
     */
    private boolean mIsHangoutEnabled = false;
    private String mHangoutPkgName;
    private boolean mIsSkypeEnabled = false;
    private String mSkypePkgName;

    private ContentResolver mContentResolver;
    private Handler mHandler;
    private ComponentName mJobCmpName;
    private JobScheduler mJobScheduler;
    /**
     * Stays null until the first updateAccounts call. It is replaced only when isAccountChanged
     * reports a difference, and getMeetings reads it to pick the calendars it queries.
     */
    private List<Account> mAccounts;
    /**
     * Guarded by the service's monitor. It holds only meetings whose flags include a link or dial
     * number, in ascending begin order, because getMeetings sorts by BEGIN and updateMeetings
     * keeps that order. getFirstMeetingTime depends on this ordering.
     */
    private List<MayaMeetingInfo> mMeetings;

    /**
     * Accounts are refreshed first so that the meeting query in updateMeetings selects calendars
     * from the current account list.
     */
    private Runnable mUpdateRunnable = () -> {
        if (CALENDAR_DEBUG) Log.d(TAG, "execute Update");
        updateAccounts();
        updateMeetings();
    };

    /**
     * The Handler is created while the service object is constructed on the main thread, so
     * onChange runs on the main looper. It therefore cannot run before onCreate has finished and
     * assigned mHandler, even though the observer is registered earlier in onCreate.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (CALENDAR_DEBUG) Log.d(TAG, Calendars.CONTENT_URI + "changed.");
            //Need to delay a bit as more than one content changes could be sent back.
            //Moreover, update need call into calendar provider and shouldn't be handled in the main
            //looper.
            mHandler.removeCallbacks(mUpdateRunnable);
            mHandler.postDelayed(mUpdateRunnable, UPDATE_MESSAGE_TIMEOUT);
        }
    };

    /**
     * One Intent instance is reused for every first-meeting broadcast; updateMeetings overwrites
     * its two extras each time before sending.
     */
    private Intent mFirstMeetingTimeChangedIntent = new Intent(
        "com.motorola.mya.calendar.first_meeting_time_changed");

    private Intent mAccountChangedIntent = new Intent("com.motorola.mya.calendar.account_changed");

    /**
     * Delivered through a main-looper Handler, so like the observer it runs only after onCreate
     * returns and mHandler exists. It ignores the account array and lets updateAccounts re-read
     * accounts itself.
     */
    private OnAccountsUpdateListener mListener = (Account[] accounts) -> {
        if (CALENDAR_DEBUG) Log.d(TAG, "onAccountsUpdated called.");
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.postDelayed(mUpdateRunnable, UPDATE_MESSAGE_TIMEOUT);
    };

    private AccountManager mAm;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // A locale change triggers a refresh because updateMeetings and isCanceledMeeting read
        // their match patterns from resources, and resource strings can differ by locale.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                mHandler.removeCallbacks(mUpdateRunnable);
                mHandler.postDelayed(mUpdateRunnable, UPDATE_MESSAGE_TIMEOUT);
            }
        }
    };

    /**
     * Snapshot of the first qualifying meeting from the last rebuild, with -1 meaning none. The
     * event count starts at -1, while a rebuild that finds nothing computes 0, so the first
     * rebuild always broadcasts, even when there are no meetings.
     */
    private long mFirstMeetingTime = -1;
    private long mFirstMeetingEndTime = -1;
    private long mFirstMeetingEventId = -1;
    /* Number of meetings starting at the first meeting time */
    private long mFirstMeetingEventsCount = -1;

    /**
     * Binder methods run on binder threads. The two reads below filter the cached mMeetings under
     * the monitor, and the other methods query or write the provider directly.
     */
    private IMayaCalendarManager.Stub mBinder =
        new IMayaCalendarManager.Stub() {
            // Returns a new list and never null. It is empty when accounts is null or duration is
            // not positive. A meeting is included when its begin lies in [now, now + duration],
            // both ends inclusive, and its account is in the list. For example, with duration
            // 3,600,000 a meeting 30 minutes from now is returned and one 61 minutes from now is
            // not.
            public List<MayaMeetingInfo> getMeetings(List<Account> accounts, long duration) {
                ArrayList<MayaMeetingInfo> meetings = new ArrayList<>();
                if (accounts != null && duration > 0) {
                    synchronized (MayaCalendarService.this) {
                        if (mMeetings.size() > 0) {
                            long start = System.currentTimeMillis();
                            long end = start + duration;
                            Iterator<MayaMeetingInfo> itr = mMeetings.iterator();
                            while (itr.hasNext()) {
                                MayaMeetingInfo info = itr.next();
                                long time = info.getBegin();
                                if (time >= start && time <= end &&
                                        accounts.contains(info.getAccount())) {
                                    meetings.add(info);
                                }
                            }
                        }
                    }
                }
                return meetings;
            }

            // These four methods only forward to the private implementations, which check
            // permissions and talk to the calendar provider themselves.
            public boolean cancelMeeting(MayaMeetingInfo info) {
                return MayaCalendarService.this.cancelMeeting(info);
            }

            public boolean delayMeeting(MayaMeetingInfo info, long delay) {
                return MayaCalendarService.this.delayMeeting(info, delay);
            }

            public boolean updateAttendeeStatus(MayaMeetingInfo info, int status) {
                return MayaCalendarService.this.updateAttendeeStatus(info, status);
            }

            public List<Account> getAccounts() {
                return MayaCalendarService.this.getAccounts();
            }

            public List<MayaCalendarTimeSlot> findTimeSlot(Account account, long slotDuration) {
                return MayaCalendarService.this.findTimeSlot(account, slotDuration);
            }

        // Because mMeetings is in ascending begin order, the first entry that begins at or after
        // now and belongs to one of the accounts is the earliest such meeting. Its begin time is
        // returned at once. The method returns -1 when accounts is null or nothing qualifies.
        @Override
        public long getFirstMeetingTime(List<Account> accounts) {
            long time = -1;
            if (accounts != null) {
                synchronized (MayaCalendarService.this) {
                    if (mMeetings.size() > 0) {
                        long now = System.currentTimeMillis();
                        Iterator<MayaMeetingInfo> itr = mMeetings.iterator();
                        while(itr.hasNext()) {
                            MayaMeetingInfo info = itr.next();
                            time = info.getBegin();
                            if (time >= now && accounts.contains(info.getAccount())) {
                                return time;
                            }
                        }
                    }
                }
            }
            return -1;
        }

        };

    /**
     * The order matters here: mMeetings exists before any update or binder call, mAccounts is
     * filled synchronously, and mHandler is created before the first post and before
     * updateDepPackageState, which may post to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Lets in-process code look this instance up by class; onDestroy removes it again.
        MayaLocalServices.addService(MayaCalendarService.class, this);
        Resources res = getResources();

        mContentResolver = getContentResolver();
        // The calendar observer is registered only when the permission is held. Without it,
        // calendar edits are picked up only through the other triggers.
        if (checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED &&
                checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED ) {
            if (CALENDAR_DEBUG) Log.d(TAG, "Calendar Permissions granted.");
            mContentResolver.registerContentObserver(
                Calendars.CONTENT_URI, false, mObserver);
        } else {
            Log.e(TAG, "Calendar Permissions not granted.");
        }

        mAm = AccountManager.get(getApplicationContext());
        // Passing true asks the AccountManager to notify once right after registration, which
        // queues one more debounced update.
        mAm.addOnAccountsUpdatedListener(
            mListener, new Handler(Looper.getMainLooper()), true, GOOGLE_ACCOUNTS_TYPES);

        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mReceiver, intent);

        mMeetings = new ArrayList<>();

        /* Schedule daily when device is in idle and charging to update accounts */
        mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mJobCmpName = new ComponentName(this, MayaCalendarJob.class);
        scheduleDaily();
        // On the first call mAccounts is null, so isAccountChanged returns true and an
        // account-changed broadcast is always sent at startup.
        updateAccounts();

        HandlerThread thread = new HandlerThread(HANDLER_THREAD_NAME);
        thread.start();
        mHandler = new Handler(thread.getLooper());
        // Starts the first meeting rebuild on the background thread.
        mHandler.postDelayed(mUpdateRunnable, UPDATE_MESSAGE_TIMEOUT);

        mHangoutPkgName = res.getString(R.string.hangout_package_name);
        mSkypePkgName = res.getString(R.string.skype_package_name);

        // Package broadcasts carry package: data URIs, so the filter needs the "package" data
        // scheme for these actions to match.
        mCalendarPkgReceiver = new MayaCalendarPackageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(mCalendarPkgReceiver, filter);

        // Both flags start false, so finding either package enabled counts as a change and queues
        // another rebuild.
        updateDepPackageState();
    }

    /**
     * Only the specific bind action receives the binder; any other intent, or a null one, gets
     * null, and that bind yields no interface.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if ("com.motorola.maya.calendar.BIND_CALENDAR_MGR".equals(action)) {
            return mBinder;
        }
        return null;
    }

    /**
     * Undoes each registration made in onCreate. quitSafely stops the handler thread after
     * messages already due are handled, and the runnable is removed first so no queued update
     * runs.
     */
    @Override
    public void onDestroy() {
        if (CALENDAR_DEBUG) Log.d(TAG, "get destroyed");

        MayaLocalServices.removeService(MayaCalendarService.class);
        unregisterReceiver(mReceiver);
        unregisterReceiver(mCalendarPkgReceiver);
        mContentResolver.unregisterContentObserver(mObserver);
        mAm.removeOnAccountsUpdatedListener(mListener);
        mJobScheduler.cancel(JOB_ID);
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Schedules a single job only if none with JOB_ID is pending, so repeated calls do not push
     * the time back. For example, at 23:30 the offset is 120 − 1410 = −1290, which becomes 150
     * minutes after adding 1440; at 01:00 it is 60 minutes; at exactly 02:00 it is 0, so it
     * becomes 1440. The job needs the device idle and charging, and the deadline of next plus 120
     * minutes lets it run even without them. No periodic setting is used.
     */
    public void scheduleDaily() {
        JobInfo pendingJob = mJobScheduler.getPendingJob(JOB_ID);
        if (pendingJob == null) {
            Calendar current = Calendar.getInstance();
            long next = (DAILY_START_TIME_MINUTES - current.get(Calendar.HOUR_OF_DAY)*60
                     - current.get(Calendar.MINUTE));

            if (next <= 0) {
                next += 24 * 60;
            }

            if (CALENDAR_DEBUG) Log.d(TAG, "next refetch accounts in " + next + " minutes");

            mJobScheduler.schedule(new JobInfo.Builder(JOB_ID, mJobCmpName)
                .setMinimumLatency(next*60*1000)
                .setOverrideDeadline((next+DAILY_TRAINING_MAX_DELAY_MINUTES)*60*1000)
                .setRequiresDeviceIdle(true)
                .setRequiresCharging(true)
                    .build());
        } else {
            if (CALENDAR_DEBUG) Log.d(TAG, "training job already scheduled.");
        }
    }

    /**
     * Sets this account's response for one meeting. For a single event it updates the matching
     * attendee row. For a recurring event it inserts an exception for the occurrence at
     * info.getBegin() that carries the new self-status. It returns false without WRITE_CALENDAR,
     * when a query returns null, or when anything throws.
     */
    private boolean updateAttendeeStatus(MayaMeetingInfo info, int status) {
        boolean ret = false;
        long eventId;
        Cursor result = null;
        Cursor attendees = null;
        if (checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
            return ret;
        }

        try {
            eventId = info.getEventId();
            Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, info.getEventId());
            result = mContentResolver.query(
                eventUri, MayaCalendarEventHelper.EVENT_PROJECTION, null, null, null);
            if (result == null) {
                return ret;
            }

            // If the event id matches no row, this cursor is empty and the read below throws; the
            // outer catch then returns false.
            result.moveToFirst();
            String rrule = result.getString(MayaCalendarEventHelper.EVENT_INDEX_RRULE);
            ContentValues values = new ContentValues();
            Uri attendeesUri = Attendees.CONTENT_URI;
            // Looks up the attendee row for this event whose email equals the account name. The
            // ORDER BY makes the row picked by moveToFirst stable if there are several.
            attendees = mContentResolver.query(
                attendeesUri,
                MayaCalendarEventHelper.ATTENDEES_PROJECTION,
                Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_EMAIL + "=?",
                new String[] {Long.toString(eventId), info.getAccount().name},
                Attendees.ATTENDEE_NAME + " ASC, " +
                Attendees.ATTENDEE_EMAIL + " ASC");
            if (attendees != null) {
                // If no attendee row matches, reading the ID from the empty cursor throws, and the
                // outer catch returns false.
                attendees.moveToFirst();
                // A null or empty RRULE means a single event, which can be changed in place.
                if (rrule == null || TextUtils.isEmpty(rrule)) {
                    values.put(Attendees.ATTENDEE_STATUS, status);
                    Uri updateUri = ContentUris.withAppendedId(
                            Attendees.CONTENT_URI,
                            attendees.getInt(MayaCalendarEventHelper.ATTENDEES_INDEX_ID));
                    int count = mContentResolver.update(updateUri, values, null, null);
                    if (count > 0) {
                        ret = true;
                    }
                } else {
                    // ORIGINAL_INSTANCE_TIME tells the provider which occurrence the exception
                    // replaces; the occurrence begin stored in info is used for it.
                    values.put(Attendees.ORIGINAL_INSTANCE_TIME, info.getBegin());
                    values.put(Attendees.SELF_ATTENDEE_STATUS, status);
                    values.put(Events.STATUS, Events.STATUS_CONFIRMED);

                    // The exception URI has the parent event ID appended, so the insert creates an
                    // exception of that recurring event instead of a new standalone event.
                    Uri exceptionUri = Uri.withAppendedPath(
                            Events.CONTENT_EXCEPTION_URI, String.valueOf(eventId));
                    ArrayList<ContentProviderOperation> operationList
                            = new ArrayList<ContentProviderOperation>();
                    operationList.add(
                            ContentProviderOperation.newInsert(exceptionUri)
                            .withValues(values)
                            .build());
                    try {
                        ContentProviderResult[] results = mContentResolver
                                .applyBatch(CalendarContract.AUTHORITY, operationList);
                        if (results.length > 0) {
                            ret = true;
                        }
                    } catch (OperationApplicationException | RemoteException e) {
                        if (CALENDAR_DEBUG) Log.d(TAG, "Meet exception when apply batch " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (result != null) {
                result.close();
            }
            if (attendees != null) {
                attendees.close();
            }
        }
        return ret;
    }

    /**
     * Lists free slots from now until the end of today for one account, as back-to-back intervals
     * of slotMillis aligned to multiples of slotMillis since the epoch, not to local midnight. It
     * returns an empty list for a null account, a non-positive length, missing READ_CALENDAR or a
     * null cursor. If an exception occurs, the slots collected so far are returned.
     */
    private List<MayaCalendarTimeSlot> findTimeSlot(Account account, long slotMillis) {
        ArrayList<MayaCalendarTimeSlot> timeSlots = new ArrayList<MayaCalendarTimeSlot>();
        Cursor c = null;
        if (account == null || slotMillis <= 0) {
            return timeSlots;
        }

        try {
            if (checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
                return timeSlots;
            }

            // Both values feed the Instances URI range, so only occurrences that overlap now
            // through the end of today are returned.
            long startms = System.currentTimeMillis();
            long endms = MayaCalendarUtils.getEndOfDay(startms);
            Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, startms);
            ContentUris.appendId(builder, endms);
            c = mContentResolver.query(builder.build(),
                new String[] { Instances.BEGIN , Instances.END},
                Calendars.ACCOUNT_NAME + "=?" + " and " +
                 Calendars.ACCOUNT_TYPE +"=?",
                new String[] {account.name, account.type},
                Instances.BEGIN + " ASC");

            if (c == null) {
                return timeSlots;
            }

            ArrayList<MayaCalendarTimeSlot> busyTimeSlots =
                    new ArrayList<MayaCalendarTimeSlot>();
            // The first busy block is built from this default time slot; busy intervals are merged
            // while the cursor is read in ascending begin order.
            MayaCalendarTimeSlot timeSlot = new MayaCalendarTimeSlot();

            int begin = c.getColumnIndex(Instances.BEGIN);
            int end = c.getColumnIndex(Instances.END);
            while (c.moveToNext()) {
                long beginTime = c.getLong(begin);
                long finishTime = c.getLong(end);

                // An instance that starts at or before the end of the current busy block joins it,
                // and the block's end moves out if the instance ends later. This way overlapping
                // or touching meetings become one busy interval.
                if (beginTime <= timeSlot.getEnd()) {
                    if (finishTime > timeSlot.getEnd()) {
                        timeSlot.setEnd(finishTime);
                    }
                } else if (beginTime == finishTime) {
                    // Zero-length instances that do not touch the current block are skipped and
                    // never open a busy block.
                    continue;
                } else {
                    timeSlot = new MayaCalendarTimeSlot(beginTime, finishTime);
                    if (CALENDAR_DEBUG) Log.d(TAG, "time tag: busy time: " + timeSlot);
                    busyTimeSlots.add(timeSlot);
                }
            }

            for (MayaCalendarTimeSlot slot : busyTimeSlots) {
                long busyStart = slot.getStart();
                // A slot k covers [k*slotMillis, (k+1)*slotMillis). Starting at startms/slotMillis
                // + 1 skips the slot that contains startms, and stopping before
                // busyStart/slotMillis keeps every slot ending at or before busyStart. With
                // slotMillis 30, startms 190 and a busy block 240–285, only slot [210,240) is
                // added. Then startms becomes 284, so the next slot considered is [300,330). A
                // block that started before now adds nothing, because its end index is not above
                // the start index.
                long slotIndex = startms/slotMillis + 1;
                long endSlotIndex = busyStart/slotMillis;
                while(slotIndex < endSlotIndex) {
                    timeSlots.add(new MayaCalendarTimeSlot(slotIndex*slotMillis, (slotIndex+1)*slotMillis));
                    slotIndex++;
                }
                // The next free slot starts at or after the end of the busy time.
                startms = slot.getEnd() - 1;
            }

            // After the last busy block, slots are added up to and including the one that contains
            // endms.
            long slotIndex = startms/slotMillis + 1;
            long endSlotIndex = endms/slotMillis + 1;
            while(slotIndex < endSlotIndex) {
                timeSlots.add(new MayaCalendarTimeSlot(slotIndex*slotMillis, (slotIndex+1)*slotMillis));
                slotIndex++;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return timeSlots;
    }

    /**
     * Builds the uncached meeting list for the accounts in mAccounts. It selects instances of
     * events that have attendee rows in those accounts' calendars, that the user has not declined,
     * that are not marked canceled, and that begin between now and the end of today plus an hour.
     * It returns an empty list without READ_CALENDAR, when no such events exist, or when the query
     * fails.
     */
    private List<MayaMeetingInfo> getMeetings() {
        ArrayList<MayaMeetingInfo> meetings = new ArrayList<MayaMeetingInfo>();
        Cursor result = null;
        Cursor hangoutlink = null;
        try {
            if (checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
                return meetings;
            }

            String[] calendarProject = new String[] {
                Calendars.ACCOUNT_NAME,
                Calendars.ACCOUNT_TYPE,
                Instances.EVENT_ID,
                Instances.IS_ORGANIZER,
                Instances.SELF_ATTENDEE_STATUS,
                Instances.TITLE,
                Instances.DESCRIPTION,
                Instances.EVENT_LOCATION,
                Instances.BEGIN,
                Instances.END
            };
            List<String> selectionArgs = new ArrayList<String>();
            // Only events that appear in the Attendees table of the accounts' calendars count as
            // meetings. An empty set ends the method here, before any instance query runs.
            HashSet<Long> meetingEvents = getMeetingEventIds(mAccounts);
            if (meetingEvents == null || meetingEvents.isEmpty()) {
                return meetings;
            }
            StringBuilder whereClauseBuilder = new StringBuilder();
            int orOperatorIndex = 0;
            int size = meetingEvents.size();

            // The IDs are Long values written straight into the SQL, so no quoting is needed. The
            // separator is added after every ID except the last, so {12, 40} gives "in (12, 40)".
            whereClauseBuilder.append(Instances.EVENT_ID).append(" in (");
            for (Long o : meetingEvents) {
                whereClauseBuilder.append(o);
                if (orOperatorIndex < size - 1) {
                    whereClauseBuilder.append(", ");
                }
                orOperatorIndex++;
            }

            whereClauseBuilder.append(")");

            // Drops instances the user has declined, and keeps those whose event status is either
            // unset or anything other than canceled.
            whereClauseBuilder.append(" AND ")
                    .append(Instances.SELF_ATTENDEE_STATUS)
                    .append("!=")
                    .append(Attendees.ATTENDEE_STATUS_DECLINED)
                    .append(" AND (")
                    .append(Instances.STATUS)
                    .append(" ISNULL OR ")
                    .append(Instances.STATUS)
                    .append("!=")
                    .append(Events.STATUS_CANCELED)
                    .append(")");

            /* Only read the meetings from start to the end of the day */
            long startms = System.currentTimeMillis();
            /* Extend 1 more hour to make query right to end of the day */
            long endms = MayaCalendarUtils.getEndOfDay(startms) + 60 * 60 * 1000L;
            if (CALENDAR_DEBUG) {
                Log.d(TAG, "Do query between " +
                    MayaCalendarUtils.getDate(startms, "dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault())
                    + " and " +
                    MayaCalendarUtils.getDate(endms, "dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault())
                    );
            }

            // The Instances range also returns meetings already under way; this condition keeps
            // only those that have not started yet.
            whereClauseBuilder.append(" and ")
                    .append(Instances.BEGIN)
                    .append(">=")
                    .append(startms);

            Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, startms);
            ContentUris.appendId(builder, endms);

            result = mContentResolver.query(
                builder.build(), calendarProject, whereClauseBuilder.toString(),
                selectionArgs.toArray(new String[meetings.size()]),
                Instances.BEGIN + " ASC");
            if (result == null) {
                return meetings;
            }

            int name = result.getColumnIndex(Calendars.ACCOUNT_NAME);
            int type = result.getColumnIndex(Calendars.ACCOUNT_TYPE);
            int id = result.getColumnIndex(Instances.EVENT_ID);
            int org = result.getColumnIndex(Instances.IS_ORGANIZER);
            int selfStatus = result.getColumnIndex(Instances.SELF_ATTENDEE_STATUS);
            int title = result.getColumnIndex(Instances.TITLE);
            int description = result.getColumnIndex(Instances.DESCRIPTION);
            int location = result.getColumnIndex(Instances.EVENT_LOCATION);
            int begin = result.getColumnIndex(Instances.BEGIN);
            int end = result.getColumnIndex(Instances.END);

            while (result.moveToNext()) {
                String eventTitle = result.getString(title);

                // Titles that match the localized canceled-meeting pattern are skipped, even when
                // the provider status is not canceled.
                if (isCanceledMeeting(eventTitle)) {
                    continue;
                }

                MayaMeetingInfo info = new MayaMeetingInfo();
                info.setAccount(new Account(result.getString(name), result.getString(type)));
                info.setEventId(result.getLong(id));
                info.setIsOrganizer(result.getInt(org) > 0);
                info.setSelfAttendeeStatus(result.getInt(selfStatus));
                info.setTitle(eventTitle);
                info.setDescription(result.getString(description));
                info.setLocation(result.getString(location));
                info.setBegin(result.getLong(begin));
                info.setEnd(result.getLong(end));
                // The link is read from the event's extended property only when the flag is on. If
                // several rows match, the last row read wins.
                if (mIsHangoutEnabled) {
                    hangoutlink = mContentResolver
                            .query(ExtendedProperties.CONTENT_URI,
                                    new String[]{ExtendedProperties.VALUE},
                                    ExtendedProperties.EVENT_ID + "=?"
                                    + " and " + ExtendedProperties.NAME + "=?",
                                    new String[]{String.valueOf(result.getLong(id)),
                                            HANGOUT_LINK_NAME},
                                    null);
                    if (hangoutlink != null) {
                        int value = hangoutlink.getColumnIndex(ExtendedProperties.VALUE);
                        while (hangoutlink.moveToNext()) {
                            info.setHangoutLink(hangoutlink.getString(value));
                        }
                        hangoutlink.close();
                        // Cleared after closing so that the finally block does not close the same
                        // cursor again; if an exception leaves it open mid-loop, finally closes
                        // it.
                        hangoutlink = null;
                    }
                }
                meetings.add(info);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (result != null) {
                result.close();
            }
            if (hangoutlink != null) {
                hangoutlink.close();
            }
        }
        return meetings;
    }

    /**
     * Cancels one meeting. A single event is deleted outright. For a recurring event it inserts a
     * new event row marked STATUS_CANCELED that points back to the parent through ORIGINAL_ID,
     * ORIGINAL_SYNC_ID and ORIGINAL_INSTANCE_TIME, so only the one occurrence is canceled. It
     * returns false without WRITE_CALENDAR or on any exception.
     */
    private boolean cancelMeeting(MayaMeetingInfo info) {
        Cursor result = null;
        boolean ret = false;
        ContentValues exceptionValues = null;
        try {
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, info.getEventId());
                result = mContentResolver.query(
                        uri, MayaCalendarEventHelper.EVENT_PROJECTION, null, null, null);
                if (result != null) {
                    result.moveToFirst();
                    String rrule = result.getString(MayaCalendarEventHelper.EVENT_INDEX_RRULE);
                    // A null cursor also leaves exceptionValues null, so that case goes down the
                    // delete path.
                    if (rrule == null || rrule.isEmpty()) {
                        exceptionValues = null;
                    } else {
                        // The exception copies the parent's all-day state into both ALL_DAY and
                        // ORIGINAL_ALL_DAY, and uses the occurrence's own begin and end from info.
                        final boolean isAllDay = result.getInt(MayaCalendarEventHelper.EVENT_INDEX_ALL_DAY) != 0;
                        long returnEventId = result.getInt(MayaCalendarEventHelper.EVENT_INDEX_ID);
                        exceptionValues = new ContentValues();
                        exceptionValues.put(Events.TITLE, result.getString(MayaCalendarEventHelper.EVENT_INDEX_TITLE));
                        String timezone = result.getString(MayaCalendarEventHelper.EVENT_INDEX_TIMEZONE);
                        if(!TextUtils.isEmpty(timezone)) {
                            exceptionValues.put(Events.EVENT_TIMEZONE, timezone);
                        }
                        exceptionValues.put(Events.ALL_DAY, isAllDay ? 1 : 0);
                        exceptionValues.put(Events.ORIGINAL_ALL_DAY, isAllDay ? 1 : 0);
                        exceptionValues.put(Events.CALENDAR_ID, result.getInt(MayaCalendarEventHelper.EVENT_INDEX_CALENDAR_ID));
                        exceptionValues.put(Events.DTSTART, info.getBegin());
                        exceptionValues.put(Events.DTEND, info.getEnd());
                        exceptionValues.put(Events.ORIGINAL_SYNC_ID, result.getString(MayaCalendarEventHelper.EVENT_INDEX_SYNC_ID));
                        exceptionValues.put(Events.ORIGINAL_ID, returnEventId);
                        // The occurrence begin identifies which instance of the series this
                        // canceled exception replaces.
                        exceptionValues.put(Events.ORIGINAL_INSTANCE_TIME, info.getBegin());
                        exceptionValues.put(Events.STATUS, Events.STATUS_CANCELED);
                    }
                }
                // Success means the provider returned a URI for the insert, or deleted at least
                // one row.
                if (exceptionValues != null) {
                    Uri returnUri = mContentResolver.insert(Events.CONTENT_URI, exceptionValues);
                    if (returnUri != null) {
                        ret = true;
                    }
                } else {
                    int count = mContentResolver.delete(uri, null, null);
                    if (count > 0) {
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return ret;
    }

    /**
     * Only the organizer may delay a meeting; for anyone else it returns false without touching
     * the provider. A recurring event gets a one-off replacement occurrence inserted in a single
     * batch, together with copies of its reminders and attendees. A single event has its start and
     * end shifted in place. All-day single events keep their times.
     */
    private boolean delayMeeting(MayaMeetingInfo info, long delay) {
        Cursor query = null;
        Cursor alarms = null;
        Cursor attendees = null;
        boolean ret = false;

        try {
            if (info.getIsOrgnizer()) {
                if (checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) !=
                        PackageManager.PERMISSION_GRANTED) {
                    return ret;
                }

                long eventId = info.getEventId();
                ContentValues values = new ContentValues();
                Uri uri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
                query = mContentResolver.query(uri, MayaCalendarEventHelper.EVENT_PROJECTION,
                        null, null, null);

                if (query == null) {
                    return ret;
                }

                query.moveToFirst();

                final boolean allDay = query.getInt(MayaCalendarEventHelper.EVENT_INDEX_ALL_DAY) != 0;

                long oldStart = query.getLong(MayaCalendarEventHelper.EVENT_INDEX_DTSTART);
                long oldEnd = query.getLong(MayaCalendarEventHelper.EVENT_INDEX_DTEND);
                String rrule = query.getString(MayaCalendarEventHelper.EVENT_INDEX_RRULE);

                // The new row copies the parent's fields but gets the occurrence's times shifted
                // by delay. For example, an instance from 10:00 to 10:30 delayed by 15 minutes
                // becomes 10:15 to 10:45. ORIGINAL_SYNC_ID and ORIGINAL_INSTANCE_TIME tie it to
                // the occurrence it replaces.
                if (rrule != null && !TextUtils.isEmpty(rrule)) {
                    ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();

                    values.put(Events.CALENDAR_ID, query.getInt(MayaCalendarEventHelper.EVENT_INDEX_CALENDAR_ID));
                    values.put(Events.EVENT_TIMEZONE, query.getString(MayaCalendarEventHelper.EVENT_INDEX_TIMEZONE));
                    values.put(Events.TITLE, query.getString(MayaCalendarEventHelper.EVENT_INDEX_TITLE));
                    values.put(Events.ALL_DAY, allDay ? 1 : 0);

                    long newStart = info.getBegin() + delay;
                    long newEnd = info.getEnd() + delay;

                    values.put(Events.DTSTART, newStart);
                    values.put(Events.DTEND, newEnd);
                    // The replacement is a single occurrence, so RRULE and DURATION are cleared
                    // and the explicit DTEND is used.
                    values.put(Events.RRULE, (String) null);
                    values.put(Events.DURATION, (String) null);
                    values.put(Events.DESCRIPTION, query.getString(MayaCalendarEventHelper.EVENT_INDEX_DESCRIPTION));
                    values.put(Events.EVENT_LOCATION, query.getString(MayaCalendarEventHelper.EVENT_INDEX_EVENT_LOCATION));
                    values.put(Events.AVAILABILITY, query.getInt(MayaCalendarEventHelper.EVENT_INDEX_AVAILABILITY));
                    values.put(Events.HAS_ATTENDEE_DATA, query.getInt(MayaCalendarEventHelper.EVENT_INDEX_HAS_ATTENDEE_DATA));
                    values.put(Events.ACCESS_LEVEL, query.getInt(MayaCalendarEventHelper.EVENT_INDEX_ACCESS_LEVEL));
                    values.put(Events.HAS_ALARM, query.getInt(MayaCalendarEventHelper.EVENT_INDEX_HAS_ALARM));
                    values.put(Events.ORIGINAL_SYNC_ID, query.getString(MayaCalendarEventHelper.EVENT_INDEX_SYNC_ID));
                    values.put(Events.ORIGINAL_INSTANCE_TIME, info.getBegin());
                    values.put(Events.ORIGINAL_ALL_DAY, allDay ? 1 : 0);
                    values.put(Events.STATUS, query.getInt(MayaCalendarEventHelper.EVENT_INDEX_EVENT_STATUS));

                    // The parent's reminders are read now and re-inserted below under the new
                    // event's ID.
                    alarms = mContentResolver.query(Reminders.CONTENT_URI,
                            MayaCalendarEventHelper.REMINDERS_PROJECTION,
                            Reminders.EVENT_ID + "=?",
                            new String[]{Long.toString(eventId)}, null);

                    // Attendees are copied only when the parent says it has attendee data, and
                    // only rows with a non-null email are copied.
                    boolean hasAttendeeData = query.getInt(MayaCalendarEventHelper.EVENT_INDEX_HAS_ATTENDEE_DATA) != 0;
                    if (hasAttendeeData) {
                        attendees = mContentResolver.query(Attendees.CONTENT_URI,
                                MayaCalendarEventHelper.ATTENDEES_PROJECTION,
                                Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_EMAIL
                                        + " IS NOT NULL",
                                new String[]{Long.toString(eventId)}, null);
                    }

                    // Records the batch position of the event insert, which is 0 here. Later
                    // operations use a back-reference to this index to get the new event's ID once
                    // the insert has run.
                    int index = ops.size();
                    ops.add(ContentProviderOperation.newInsert(
                            Events.CONTENT_URI).withValues(values).build());

                    ContentProviderOperation.Builder builder =
                        ContentProviderOperation.newDelete(Reminders.CONTENT_URI);

                    // A one-element placeholder selection argument is filled at apply time:
                    // back-reference 0 takes the ID from the result of the operation at index, so
                    // the delete targets reminders of the newly inserted event.
                    builder.withSelection(Reminders.EVENT_ID + "=?",new String[1]);
                    builder.withSelectionBackReference(0, index);

                    ops.add(builder.build());

                    // Each reminder copy reads MINUTES and METHOD from positions 1 and 2 of
                    // REMINDERS_PROJECTION. values is cleared first because it still holds the
                    // event's columns.
                    if (alarms != null) {
                        while(alarms.moveToNext()) {
                            values.clear();
                            values.put(Reminders.MINUTES, alarms.getInt(1));
                            values.put(Reminders.METHOD, alarms.getInt(2));

                            builder = ContentProviderOperation.newInsert(
                                Reminders.CONTENT_URI).withValues(values);

                            builder.withValueBackReference(Reminders.EVENT_ID, index);

                            ops.add(builder.build());
                        }
                    }

                    // Each attendee copy keeps name, email, relationship, type and status, and is
                    // linked to the new event through the same back-reference.
                    if (attendees != null) {
                        while(attendees.moveToNext()) {
                            values.clear();
                            values.put(Attendees.ATTENDEE_NAME, attendees.getString(MayaCalendarEventHelper.ATTENDEES_INDEX_NAME));
                            values.put(Attendees.ATTENDEE_EMAIL, attendees.getString(MayaCalendarEventHelper.ATTENDEES_INDEX_EMAIL));
                            values.put(Attendees.ATTENDEE_RELATIONSHIP,
                                    attendees.getInt(MayaCalendarEventHelper.ATTENDEES_INDEX_RELATIONSHIP));
                            values.put(Attendees.ATTENDEE_TYPE, attendees.getInt(MayaCalendarEventHelper.ATTENDEES_INDEX_TYPE));
                            values.put(Attendees.ATTENDEE_STATUS, attendees.getInt(MayaCalendarEventHelper.ATTENDEES_INDEX_STATUS));
                            ops.add(ContentProviderOperation
                                    .newInsert(Attendees.CONTENT_URI)
                                    .withValues(values)
                                    .withValueBackReference(Attendees.EVENT_ID, index)
                                    .build());
                        }
                    }

                    // applyBatch runs the operations in list order, which the back-references rely
                    // on; any result counts as success.
                    try {
                        ContentProviderResult[] results = mContentResolver
                                .applyBatch(CalendarContract.AUTHORITY, ops);

                        if (results.length > 0) {
                            ret = true;
                        }
                    } catch (OperationApplicationException | RemoteException e) {
                        Log.e(TAG, "Exception thrown: " + e);
                    }
                } else {
                    // For a single event the stored DTSTART and DTEND are shifted. All-day events
                    // keep their original values, and the update still writes them back unchanged.
                    if (!allDay) {
                        oldStart += delay;
                        oldEnd   += delay;
                    } else {
                        if (CALENDAR_DEBUG) Log.d(TAG, "Keep origin time for all day event");
                    }
                    values.put(Events.DTSTART, oldStart);
                    values.put(Events.DTEND, oldEnd);
                    Uri eventUpdateUri = ContentUris.withAppendedId(Events.CONTENT_URI,
                            info.getEventId());
                    int count = mContentResolver.update(eventUpdateUri, values, null, null);
                    // Exactly one updated row counts as success.
                    if (count == 1) {
                        ret = true;
                    }
                }
            } else {
                if (CALENDAR_DEBUG) Log.d(TAG, "Can not delay meeting as not meeting organizer.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (query != null) {
                query.close();
            }
            if (alarms != null) {
                alarms.close();
            }
            if (attendees != null) {
                attendees.close();
            }
        }
        return ret;
    }

    /**
     * Collects accounts of both Google types into a set, so an account reported twice appears
     * once. Each entry is copied into a new Account. Iteration order follows the HashSet, not the
     * AccountManager. Without GET_ACCOUNTS the result is an empty list; it is never null.
     */
    private List<Account> getAccounts() {
        ArrayList<Account> list = new ArrayList<Account>();
        HashSet<Account> accounts = new HashSet<Account>();

        if (checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) ==
            PackageManager.PERMISSION_GRANTED) {
            for(String s : GOOGLE_ACCOUNTS_TYPES) {
                Account[] accountsOfType = mAm.getAccountsByType(s);

                if (accountsOfType.length > 0) {
                    for(Account account: accountsOfType) {
                        if (CALENDAR_DEBUG) Log.d(TAG, "Account manager get account: " + account);
                        accounts.add(new Account(account.name, account.type));
                    }
                }
            }
        }

        return (accounts.size() > 0 ? new ArrayList<Account>(accounts) : list);
    }

    /**
     * External entry point for the scheduled job; it queues the same debounced account and meeting
     * refresh as the other triggers.
     */
    public void executeJob() {
        if (CALENDAR_DEBUG) Log.d(TAG, "job is executed for updating.");
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.postDelayed(mUpdateRunnable, UPDATE_MESSAGE_TIMEOUT);
    }

    /**
     * Rebuilds mMeetings while holding the monitor for the whole pass, provider queries included,
     * so binder reads wait and never see a half-built list. Each meeting is enriched from its
     * description, and only meetings flagged with a link or dial number are kept. The first kept
     * meeting is then compared with the last snapshot.
     */
    private void updateMeetings() {
        synchronized (MayaCalendarService.this) {
            if (CALENDAR_DEBUG) Log.d(TAG, "update meetings.");
            // Cleared before the query, so if getMeetings fails or returns nothing, the cache ends
            // up empty.
            mMeetings.clear();
            long beginSaved = -1;
            long endSaved = -1;
            long eventsIdSaved = -1;
            long eventsCount = 0;
            for (MayaMeetingInfo info: getMeetings()) {
                String description = info.getDescription();
                if (description != null && !description.isEmpty()) {
                    MayaCalendarSelectionHelper selHelper =
                        new MayaCalendarSelectionHelper(this, info.getDescription());
                    selHelper.analyze();
                    // The address found in the description is used only when the event has no
                    // location of its own.
                    if (info.getLocation() == null ||
                            info.getLocation().isEmpty()) {
                            info.setLocation(selHelper.getAddress());
                    }
                    info.setPhoneNumber(selHelper.getPhoneNumber());

                    // A link already read from the extended property takes priority; the
                    // description is searched only when none was found.
                    if (mIsHangoutEnabled) {
                        String msgLink = info.getHangoutLink();
                        if (msgLink == null || msgLink.isEmpty()) {
                            msgLink = extractMeetingLink(description,
                                    getResources().getString(R.string.hangout_url_pattern));
                            info.setHangoutLink(msgLink);
                        }
                    }
                    // The other link always comes from the description and is set even when
                    // nothing matches, which leaves it null.
                    if (mIsSkypeEnabled) {
                        String skypeLink = extractMeetingLink(description,
                                getResources().getString(R.string.skype_url_pattern));
                        info.setSkypeLink(skypeLink);
                    }
                    // The pin code is taken from the description for every meeting that has one,
                    // whichever links are enabled.
                    info.setPinCode(extractPinCode(description,
                            getResources().getString(R.string.pincode_pattern)));
                }
                if (CALENDAR_DEBUG) Log.d(TAG, "Judging meeting " +info);
                // Only meetings whose flags include at least one of the three bits are cached and
                // counted.
                if ((info.getFlags() & ((MayaMeetingInfo.FLAG_HAVE_SKYPE
                            | MayaMeetingInfo.FLAG_HAVE_HANGOUT
                            | MayaMeetingInfo.FLAG_HAVE_DIALNUMBER)))
                        != 0) {
                    mMeetings.add(info);
                    // The first kept meeting sets the snapshot values, because kept meetings
                    // arrive in begin order. For example, kept meetings beginning at 10:00 (id 5),
                    // 10:00 (id 7) and 11:00 give begin 10:00, event ID 5 and count 2.
                    if (beginSaved == -1) {
                        eventsCount++;
                        eventsIdSaved = info.getEventId();
                        beginSaved = info.getBegin();
                        endSaved = info.getEnd();
                    } else  if (info.getBegin() == beginSaved) {
                        eventsCount++;
                    }

                }
            }

            // A broadcast goes out only when begin, end, event ID or count differs from the last
            // pass. When nothing qualifies, the values are -1, -1, -1 and 0.
            if (mFirstMeetingTime != beginSaved || mFirstMeetingEndTime != endSaved ||
                    mFirstMeetingEventId != eventsIdSaved ||
                    mFirstMeetingEventsCount != eventsCount) {
                if (CALENDAR_DEBUG) Log.d(TAG, "Send first meeting " +
                    eventsIdSaved + " time change event : " +
                    MayaCalendarUtils.getDate(beginSaved, "dd/MM/yyyy HH:mm:ss.SSS", new Locale("us")));

                mFirstMeetingTime = beginSaved;
                mFirstMeetingEndTime = endSaved;
                mFirstMeetingEventId = eventsIdSaved;
                mFirstMeetingEventsCount = eventsCount;

                // Receivers get the first meeting's begin time and event ID, and the broadcast
                // reaches only receivers that hold the given permission.
                mFirstMeetingTimeChangedIntent.putExtra(
                    "com.motorola.mya.calendar.first_meeting_time_changed_extra", mFirstMeetingTime);
                mFirstMeetingTimeChangedIntent.putExtra(
                    "com.motorola.mya.calendar.first_meeting_eventid_extra", mFirstMeetingEventId);
                sendBroadcast(mFirstMeetingTimeChangedIntent,
                        "com.motorola.maya.permission.MAYA_SERVICE");
            }
        }
    }

    /**
     * Returns the IDs of calendars owned by the given accounts. The selection is an OR of "(name=?
     * AND type=?)" groups with two arguments per account; two accounts give "(…) OR (…)" with four
     * arguments. With a null or empty list the selection string stays empty and no account
     * condition is added. Failures yield the IDs read so far, and a SecurityException is logged
     * only in debug builds.
     */
    private HashSet<Long> getCalendarIds(List<Account> accountList) {
        HashSet<Long> calendarIds = new HashSet<Long>();
        Cursor cursor = null;

        String[] calendarsProjection = new String[]{Calendars._ID};
        StringBuilder whereClauseBuilder = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();

        if (accountList != null && accountList.size() > 0) {
            int orOperatorIndex = 0;
            int size = accountList.size();

            for (Account account : accountList) {
                whereClauseBuilder.append("(")
                        .append(Calendars.ACCOUNT_NAME)
                        .append("=? AND ")
                        .append(Calendars.ACCOUNT_TYPE)
                        .append("=?)");

                if (orOperatorIndex < size - 1) {
                    whereClauseBuilder.append(" OR ");
                }

                selectionArgs.add(account.name);
                selectionArgs.add(account.type);

                orOperatorIndex++;
            }
        }

        try {
            cursor = mContentResolver.query(Calendars.CONTENT_URI,
                    calendarsProjection, whereClauseBuilder.toString(),
                    selectionArgs.toArray(new String[0]), null);

            if (cursor != null) {
                int columnId = cursor.getColumnIndex(Calendars._ID);

                while (cursor.moveToNext()) {
                    calendarIds.add(cursor.getLong(columnId));
                }
            }
        } catch (SecurityException e) {
            if (CALENDAR_DEBUG) Log.d(TAG, "SecurityException :" + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendarIds;
    }

    /**
     * Returns the IDs of events that have at least one attendee row in those calendars. The set
     * removes duplicates when an event has several attendees. It is empty when no calendars match
     * or the query fails.
     */
    private HashSet<Long> getMeetingEventIds(List<Account> accountList) {
        HashSet<Long> ret = new HashSet<Long>();
        HashSet<Long> calendarIds = getCalendarIds(accountList);
        Cursor cursor = null;
        if (calendarIds == null || calendarIds.size() <= 0) {
            return ret;
        }

        String[] calendarsProjection = new String[]{Attendees.EVENT_ID};
        StringBuilder whereClauseBuilder = new StringBuilder();
        int orOperatorIndex = 0;
        int size = calendarIds.size();

        whereClauseBuilder.append(Attendees.CALENDAR_ID).append(" in (");
        for (Long o : calendarIds) {
            whereClauseBuilder.append(o);
            if (orOperatorIndex < size - 1) {
                whereClauseBuilder.append(", ");
            }
            orOperatorIndex++;
        }

        whereClauseBuilder.append(")");

        try {
            cursor = mContentResolver
                    .query(Attendees.CONTENT_URI, calendarsProjection,
                            whereClauseBuilder.toString(), null, null);

            if (cursor != null) {
                int column = cursor.getColumnIndex(Attendees.EVENT_ID);

                while (cursor.moveToNext()) {
                    ret.add(cursor.getLong(column));
                }
            }
        } catch (SecurityException e) {
            if (CALENDAR_DEBUG) Log.d(TAG, "SecurityException :" + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Replaces mAccounts and broadcasts only when the set of accounts differs from the stored one.
     */
    private void updateAccounts() {
        List<Account> current = getAccounts();
        if (CALENDAR_DEBUG) Log.d(TAG, "current accounts: " + current +
                ", mAccounts: " + mAccounts);

        if (isAccountChanged(current, mAccounts)) {
            mAccounts = current;
            if (CALENDAR_DEBUG) Log.d(TAG, "send calendar account change event.");
            sendBroadcast(mAccountChangedIntent, "com.motorola.maya.permission.MAYA_SERVICE");
        }
    }

    /**
     * A null list or a change in size counts as a change. With equal sizes, containsAll decides;
     * since getAccounts returns unique entries, [a, b] compared with [b, a] counts as unchanged.
     */
    private boolean isAccountChanged(List<Account> accounts, List<Account> lastAccounts) {
        if (accounts == null || lastAccounts == null ||
                accounts.size() != lastAccounts.size()) {
            return true;
        }

        return !accounts.containsAll(lastAccounts);
    }

    /**
     * Looks for the resource pattern anywhere in the title, ignoring case. A null or empty title
     * is never treated as canceled. The pattern is compiled again on each call, so it follows the
     * current locale's resources.
     */
    private boolean isCanceledMeeting(String title) {
        boolean ret = false;
        if(!TextUtils.isEmpty(title)) {
            String CANCELED_MEETING_EN = getResources().getString(R.string.canceled_meeting_pattern);
            Pattern canceledMeetingEN =
                    Pattern.compile(CANCELED_MEETING_EN, Pattern.CASE_INSENSITIVE);
            Matcher pattern= canceledMeetingEN.matcher(title);

            if(pattern.find()) {
                if (CALENDAR_DEBUG) Log.d(TAG, "There is canceled meeting " + title);
                ret = true;
            }
        }

        return ret;
    }

    private String extractMeetingLink(@NonNull String lowerDescription,
            @NonNull String urlPattern) {
        Matcher patternMatcher = MayaCalendarPatterns.AUTOLINK_WEB_URL.matcher(lowerDescription);
        String webUrl = null;
        Pattern specialpattern = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
        while (patternMatcher.find()) {
            webUrl = lowerDescription.substring(patternMatcher.start(0),
                    patternMatcher.end(0));
            Matcher pattern = specialpattern.matcher(webUrl);
            if (pattern.find()) {
                break;
            }
            webUrl = null;
        }
        if ((webUrl != null) && !webUrl.toLowerCase().startsWith("http")) {
            webUrl = "https://" + webUrl;
        }
        return webUrl;
    }

    /**
     * For each match of pinCodePattern, looks for phone-like digits inside it and returns the
     * first such span. If no match contains one, the full text of the last pattern match is
     * returned; with no match at all the result is null.
     */
    private String extractPinCode(@NonNull String lowerDescription,
            @NonNull String pinCodePattern) {
        String substring = null;
        Pattern pattern = Pattern.compile(pinCodePattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(lowerDescription);
        while (matcher.find()) {
            substring = lowerDescription.substring(matcher.start(0), matcher.end(0));
            Matcher pinmatcher = Patterns.PHONE.matcher(substring);
            if (pinmatcher.find()) {
                substring = substring.substring(pinmatcher.start(0), pinmatcher.end(0));
                break;
            }
        }
        return substring;
    }

    /**
     * Reads whether each dependent package is enabled and queues a rebuild only if either flag
     * changed. It runs under the monitor so a flag cannot change in the middle of updateMeetings.
     * mHandler must already exist, which is why onCreate calls it last.
     */
    public void updateDepPackageState() {
        synchronized (this) {
            boolean hangoutEnabled = MayaCommonUtils.isPackageEnabled(this, mHangoutPkgName);
            boolean skypeEnabled = MayaCommonUtils.isPackageEnabled(this, mSkypePkgName);
            if (CALENDAR_DEBUG) {
                Log.d(TAG, "Hangout status: " + hangoutEnabled);
                Log.d(TAG, "Skype status: " + skypeEnabled);
            }
            boolean isChanged = false;
            if (mIsHangoutEnabled != hangoutEnabled) {
                mIsHangoutEnabled = hangoutEnabled;
                isChanged = true;
            }
            if (mIsSkypeEnabled != skypeEnabled) {
                mIsSkypeEnabled = skypeEnabled;
                isChanged = true;
            }
            if (isChanged) {
                mHandler.removeCallbacks(mUpdateRunnable);
                mHandler.postDelayed(mUpdateRunnable, UPDATE_MESSAGE_TIMEOUT);
            }
        }
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it receives package added,
     * removed and changed broadcasts.
     */
    private MayaCalendarPackageReceiver mCalendarPkgReceiver;
}
