package com.motorola.mya.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Address;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.ExtendedProperties;
import android.view.textclassifier.TextClassificationManager;

import com.android.location.StandInGeocoder;
import com.android.providers.calendar.StandInCalendarProvider;
import com.android.textclassifier.StandInTextClassifier;
import com.motorola.mya.Host;
import com.motorola.mya.calendar.ui.MayaCalendarManagerTestActivity;
import com.motorola.mya.common.MayaScheduledJobIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The calendar meeting assistant as other apps use it: bound through its action, used through MayaCalendarManager,
 * over the stand-in calendar provider, text classifier and geocoder. The wall clock is real; each test sets the
 * default time zone so that it is about 08:00 locally, which leaves the rest of the day for meetings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInGeocoder.class)
public class MayaCalendarServiceTest {
    /**
     * Two account types whose meetings the tests expect to be listed; the third type, built in
     * meetingsLeftOutAndWaysToJoin, is expected to be ignored.
     */
    private static final Account GOOGLE = new Account("me@gmail.com", "com.google");
    private static final Account EXCHANGE = new Account("me@corp.example", "com.google.android.gm.exchange");
    /**
     * Units in milliseconds; DAY is also the look-ahead window that most getMeetings calls pass.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * A description holding only a dial-in number, which is enough to make an event joinable;
     * todaysJoinableMeetings expects the number to come back without the word Dial.
     */
    private static final String DIAL_IN = "Dial +1 650-253-0000";
    /**
     * Package names that decide whether Hangouts or Skype links count; HANGOUTS is installed in
     * setUp, SKYPE only where a test installs it.
     */
    private static final String HANGOUTS = "com.google.android.talk";
    private static final String SKYPE = "com.skype.raider";
    /**
     * Picks one attendee row by event id and e-mail; it is used both to change a status and to
     * read one back through value.
     */
    private static final String BY_EMAIL = "event_id=? AND attendeeEmail=?";

    /**
     * Each test starts from a fresh application, so the receiver, provider and packages set up
     * below do not leak between tests.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mApp.getContentResolver();
    /**
     * One calendar row id per account, created on first use by meeting so that all of an account's
     * events share one calendar.
     */
    private final Map<Account, Long> mCalendars = new HashMap<>();
    /**
     * Calendar broadcasts delivered to this app, in arrival order; the tests index into it,
     * expecting the account-changed broadcast first.
     */
    private final List<Intent> mReceived = new ArrayList<>();
    /**
     * Wall-clock time taken at the end of setUp; every meeting time is an offset from it, and it
     * is never refreshed during a test.
     */
    private long mNow;

    @Before
    public void setUp() {
        // A developer's userdebug device, where the calendar code logs (Robolectric's build type is "unknown").
        ShadowBuild.setType("userdebug");
        // Set before anything computes a local day, so "today" runs from about 08:00 to midnight.
        localTime(8);
        Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
        mApp.getSystemService(TextClassificationManager.class).setTextClassifier(new StandInTextClassifier());
        Address place = new Address(Locale.US);
        place.setFeatureName("1600 Amphitheatre Parkway");
        place.setAddressLine(0, "1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA");
        place.setCountryCode("US");
        StandInGeocoder.addPlace(place);
        // Hangouts is present in every test, so hangout links can make a meeting joinable; Skype
        // is added only where a test needs it.
        install(HANGOUTS);
        IntentFilter filter = new IntentFilter(MayaCalendarManager.CALENDAR_FIRST_MEETING_TIME_CHANGED);
        filter.addAction(MayaCalendarManager.CALENDAR_ACCOUNT_CHANGED);
        // Registered by the app itself, which holds MAYA_SERVICE, unlike the listener package in
        // meetingsLeftOutAndWaysToJoin, which is expected to hear nothing.
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mReceived.add(intent);
            }
        }, filter);
        // Taken after localTime and the setup above, so meeting offsets are measured from a local
        // time near 08:00.
        mNow = System.currentTimeMillis();
    }

    @Test
    public void todaysJoinableMeetings() {
        addAccount(GOOGLE);
        long begin = mNow + HOUR;
        // One description holds a Meet link, a dial-in with a PIN ending in #, and an address; the
        // test expects each to be extracted into its own field.
        long id = meeting(GOOGLE, "Design review", "Join https://meet.google.com/abc-defg-hij or " + DIAL_IN
                + ", PIN: 123 456#. Room: 1600 Amphitheatre Parkway, Mountain View, CA 94043 (lobby).", begin, null);
        // Bound only after the account and the meeting exist.
        MayaCalendarManager calendar = bind();

        List<MayaMeetingInfo> meetings = calendar.getMeetings(Arrays.asList(GOOGLE), DAY);
        assertEquals(1, meetings.size());
        MayaMeetingInfo meeting = meetings.get(0);
        assertEquals(id, meeting.getEventId());
        assertEquals("https://meet.google.com/abc-defg-hij", meeting.getHangoutLink());
        // The word Dial before the number is dropped.
        assertEquals("+1 650-253-0000", meeting.getPhoneNumber());
        // The trailing # is dropped and the space inside the PIN is kept.
        assertEquals("123 456", meeting.getPinCode());
        // The location is the geocoder's formatted address line, not the text written in the
        // description.
        assertEquals("1600 Amphitheatre Pkwy, Mountain View, CA 94043, USA", meeting.getLocation());
        assertEquals(begin, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));

        // Binding yields the account-changed broadcast first, then the first-meeting broadcast
        // carrying begin and the event id.
        assertEquals(MayaCalendarManager.CALENDAR_ACCOUNT_CHANGED, mReceived.get(0).getAction());
        Intent first = mReceived.get(1);
        assertEquals(MayaCalendarManager.CALENDAR_FIRST_MEETING_TIME_CHANGED, first.getAction());
        assertEquals(begin, first.getLongExtra(MayaCalendarManager.CALENDAR_FIRST_MEETING_TIME_CHANGED_EXTRA, 0));
        assertEquals(id, first.getLongExtra(MayaCalendarManager.CALENDAR_FIRST_MEETING_EVENTID_EXTRA, 0));
    }

    @Test
    public void meetingsLeftOutAndWaysToJoin() throws Exception {
        // An account of a type the service is expected to skip; its meeting at +20 min would be
        // the earliest but never appears.
        Account other = new Account("me@example.com", "com.example");
        addAccount(GOOGLE);
        addAccount(EXCHANGE);
        addAccount(other);
        install(SKYPE);
        long skype = meeting(EXCHANGE, "Vendor sync", "https://join.skype.com/aBcDeF", mNow + HOUR, null);
        // No description; the only way to join is a hangoutLink extended property attached to the
        // event after it is inserted.
        long hangout = meeting(GOOGLE, "1:1", null, mNow + 2 * HOUR, null);
        ContentValues link = new ContentValues();
        link.put(ExtendedProperties.EVENT_ID, hangout);
        link.put(ExtendedProperties.NAME, "hangoutLink");
        link.put(ExtendedProperties.VALUE, "https://meet.google.com/xyz-abcd-efg");
        mResolver.insert(ExtendedProperties.CONTENT_URI, link);
        // Declined on the account owner's own attendee row, so the meeting is expected to drop
        // out.
        long declined = meeting(GOOGLE, "Declined", DIAL_IN, mNow + 30 * MINUTE, null);
        mResolver.update(Attendees.CONTENT_URI, status(Attendees.ATTENDEE_STATUS_DECLINED),
                BY_EMAIL, new String[] {String.valueOf(declined), GOOGLE.name});
        // Cancelled through the event's STATUS column.
        long cancelled = meeting(GOOGLE, "Cancelled", DIAL_IN, mNow + 40 * MINUTE, null);
        ContentValues canceled = new ContentValues();
        canceled.put(Events.STATUS, Events.STATUS_CANCELED);
        mResolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, cancelled), canceled, null, null);
        // Still active in the store, but the title starts with "Canceled:", and the meeting is
        // expected to drop out.
        meeting(GOOGLE, "Canceled: Weekly sync", DIAL_IN, mNow + 45 * MINUTE, null);
        // Nothing in the description to join by.
        meeting(GOOGLE, "No way to join", "See you there", mNow + 50 * MINUTE, null);
        // Deleting every attendee row leaves a dial-in event that the service is expected not to
        // treat as a meeting.
        long alone = meeting(GOOGLE, "Not a meeting", DIAL_IN, mNow + 55 * MINUTE, null);
        mResolver.delete(Attendees.CONTENT_URI, "event_id=?", new String[] {String.valueOf(alone)});
        meeting(other, "Other account", DIAL_IN, mNow + 20 * MINUTE, null);
        install("com.example.listener");
        List<Intent> heard = new ArrayList<>();
        // A package context lets the receiver register as another installed app, one without
        // MAYA_SERVICE.
        mApp.createPackageContext("com.example.listener", 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(MayaCalendarManager.CALENDAR_FIRST_MEETING_TIME_CHANGED));
        MayaCalendarManager calendar = bind();

        // Of the eight events only two are expected: the Skype one at +1h and the hangout one at
        // +2h, in order of start time.
        List<MayaMeetingInfo> meetings = calendar.getMeetings(Arrays.asList(GOOGLE, EXCHANGE, other), DAY);
        assertEquals(2, meetings.size());
        assertEquals(skype, meetings.get(0).getEventId());
        assertEquals("https://join.skype.com/aBcDeF", meetings.get(0).getSkypeLink());
        assertEquals(hangout, meetings.get(1).getEventId());
        assertEquals("https://meet.google.com/xyz-abcd-efg", meetings.get(1).getHangoutLink());
        // A window of 61 minutes reaches the +1h Skype meeting but not the +2h hangout one.
        assertEquals(1, calendar.getMeetings(Arrays.asList(GOOGLE, EXCHANGE), HOUR + MINUTE).size());
        // A null account list gives an empty list rather than an error.
        assertEquals(0, calendar.getMeetings(null, DAY).size());
        // For GOOGLE alone the first meeting is the hangout one at +2h, since every earlier GOOGLE
        // event was left out.
        assertEquals(mNow + 2 * HOUR, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));
        // -1 means no meeting; here it is because the account type is ignored.
        assertEquals(-1, calendar.getFirstMeetingTime(Arrays.asList(other)));
        // Only holders of MAYA_SERVICE hear of the first meeting.
        assertEquals(2, mReceived.size());
        // The broadcast went to this app twice (account changed, first meeting) and never to the
        // other package.
        assertEquals(0, heard.size());
    }

    @Test
    public void actingOnMeetings() {
        addAccount(GOOGLE);
        long single = meeting(GOOGLE, "Single", DIAL_IN, mNow + HOUR, null);
        long invited = meeting(GOOGLE, "Invited", DIAL_IN, mNow + 2 * HOUR, null);
        // With another organizer, the account is only an attendee; the test expects that to block
        // delaying but not answering.
        ContentValues organizer = new ContentValues();
        organizer.put(Events.ORGANIZER, "boss@example.com");
        mResolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, invited), organizer, null, null);
        // Recurring series start one day, one week and two days back, so that today's instances
        // fall at +3h, +4h and +5h; with INTERVAL=2, two days back still lands on today.
        long daily = meeting(GOOGLE, "Daily", DIAL_IN, mNow + 3 * HOUR - DAY, "FREQ=DAILY");
        long weekly = meeting(GOOGLE, "Weekly", DIAL_IN, mNow + 4 * HOUR - 7 * DAY, "FREQ=WEEKLY");
        long team = meeting(GOOGLE, "Team", DIAL_IN, mNow + 5 * HOUR - 2 * DAY, "FREQ=DAILY;INTERVAL=2");
        MayaCalendarManager calendar = bind();

        // A single event: moved, or left as it is by one who is not its organizer; the answer is written to the
        // user's attendee row; cancelling deletes it.
        assertTrue(calendar.delayMeeting(meeting(calendar, single), 15 * MINUTE));
        // Delaying a single event rewrites its own DTSTART: +1h becomes +1h15m.
        assertEquals(String.valueOf(mNow + HOUR + 15 * MINUTE), value(Events.CONTENT_URI, Events.DTSTART,
                "_id=?", single));
        // For the event organized by someone else, the delay returns false and DTSTART stays at
        // +2h.
        assertFalse(calendar.delayMeeting(meeting(calendar, invited), 15 * MINUTE));
        assertEquals(String.valueOf(mNow + 2 * HOUR), value(Events.CONTENT_URI, Events.DTSTART, "_id=?", invited));
        assertTrue(calendar.updateAttendeeStatus(meeting(calendar, invited), Attendees.ATTENDEE_STATUS_DECLINED));
        // "2" is ATTENDEE_STATUS_DECLINED, written to the account's own attendee row.
        assertEquals("2", value(Attendees.CONTENT_URI, Attendees.ATTENDEE_STATUS, BY_EMAIL, invited, GOOGLE.name));
        assertTrue(calendar.cancelMeeting(meeting(calendar, single)));
        // Cancelling a single event deletes its row, so the lookup finds none and returns null.
        assertEquals(null, value(Events.CONTENT_URI, Events.DTSTART, "_id=?", single));

        // A recurring event: each action makes an exception of today's instance.
        assertTrue(calendar.delayMeeting(meeting(calendar, daily), 30 * MINUTE));
        // The exception is a new event row whose original_id points at the recurring event.
        long moved = Long.parseLong(value(Events.CONTENT_URI, Events._ID, "original_id=?", daily));
        assertEquals(String.valueOf(mNow + 3 * HOUR + 30 * MINUTE), value(Events.CONTENT_URI, Events.DTSTART,
                "_id=?", moved));
        // ORIGINAL_INSTANCE_TIME records which instance was moved: today's +3h, not the new start.
        assertEquals(String.valueOf(mNow + 3 * HOUR), value(Events.CONTENT_URI, Events.ORIGINAL_INSTANCE_TIME,
                "_id=?", moved));
        // The exception carries its own copies of both attendee rows, and it has no RRULE of its
        // own.
        assertEquals("2", value(Attendees.CONTENT_URI, "count(*)", "event_id=?", moved));
        assertEquals(null, value(Events.CONTENT_URI, Events.RRULE, "_id=?", moved));
        assertTrue(calendar.updateAttendeeStatus(meeting(calendar, weekly), Attendees.ATTENDEE_STATUS_DECLINED));
        // Answering also creates an exception, kept at the instance's original start, and the
        // decline is written on the copied attendee row.
        long answered = Long.parseLong(value(Events.CONTENT_URI, Events._ID, "original_id=?", weekly));
        assertEquals(String.valueOf(mNow + 4 * HOUR), value(Events.CONTENT_URI, Events.DTSTART, "_id=?", answered));
        assertEquals("2", value(Attendees.CONTENT_URI, Attendees.ATTENDEE_STATUS, BY_EMAIL, answered, GOOGLE.name));
        assertTrue(calendar.cancelMeeting(meeting(calendar, team)));
        // Cancelling a recurring event creates an exception whose status is "2" (STATUS_CANCELED)
        // instead of deleting the series.
        long cancelled = Long.parseLong(value(Events.CONTENT_URI, Events._ID, "original_id=?", team));
        assertEquals("2", value(Events.CONTENT_URI, Events.STATUS, "_id=?", cancelled));
        // Runs queued work before the list is read again.
        settle(0);

        // Today's meetings follow: the moved instance stays, declined and cancelled ones are gone.
        List<MayaMeetingInfo> meetings = calendar.getMeetings(Arrays.asList(GOOGLE), DAY);
        // Only the moved daily instance is left: single was deleted, invited and weekly were
        // declined, and team was cancelled.
        assertEquals(1, meetings.size());
        assertEquals(moved, meetings.get(0).getEventId());
        assertEquals(mNow + 3 * HOUR + 30 * MINUTE, meetings.get(0).getBegin());
    }

    @Test
    public void freeSlotsAroundBusyTime() {
        addAccount(GOOGLE);
        long slot = 30 * MINUTE;
        // The first half-hour boundary after mNow; e.g. at 08:07 this gives 08:30.
        long aligned = (mNow / slot + 1) * slot;
        // Busy from 2h to 3h after that boundary, plus ten minutes inside the slot that starts at
        // 4h, which costs that whole slot.
        long[][] busy = {{aligned + 2 * HOUR, aligned + 3 * HOUR}, {aligned + 4 * HOUR + 10 * MINUTE,
                aligned + 4 * HOUR + 20 * MINUTE}};
        // Each event is inserted an hour long, then its DTEND is overwritten with the busy end.
        for (long[] time : busy) {
            long id = meeting(GOOGLE, "Busy", null, time[0], null);
            ContentValues end = new ContentValues();
            end.put(Events.DTEND, time[1]);
            mResolver.update(ContentUris.withAppendedId(Events.CONTENT_URI, id), end, null, null);
        }
        MayaCalendarManager calendar = bind();

        // Recomputed from the clock, since binding and settling may have crossed a slot boundary
        // after mNow.
        long first = (System.currentTimeMillis() / slot + 1) * slot;
        List<MayaCalendarTimeSlot> slots = calendar.findTimeSlot(GOOGLE, slot);
        List<String> expected = new ArrayList<>();
        // Expected slots: every half hour from first up to the end of today, minus any slot that
        // overlaps a busy range.
        for (long start = first; start < MayaCalendarUtils.getEndOfDay(mNow); start += slot) {
            boolean free = true;
            for (long[] time : busy) {
                // A slot that only touches a busy edge is free, e.g. one that ends exactly at
                // aligned + 2h.
                free &= start + slot <= time[0] || start >= time[1];
            }
            if (free) {
                expected.add(new MayaCalendarTimeSlot(start, start + slot).toString());
            }
        }
        List<String> found = new ArrayList<>();
        for (MayaCalendarTimeSlot free : slots) {
            found.add(free.toString());
        }
        // The lists are compared in order, so the service must return the slots in ascending
        // order.
        assertEquals(expected, found);
    }

    @Test
    public void refreshTriggers() {
        addAccount(GOOGLE);
        // Late tonight: today's meeting while it is 08:00, tomorrow's once the clock shows 20:00.
        meeting(GOOGLE, "Late call", DIAL_IN, mNow + 13 * HOUR, null);
        MayaCalendarManager calendar = bind();
        // 13 hours after 08:00 is about 21:00, still today.
        assertEquals(mNow + 13 * HOUR, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));

        localTime(20);
        // An event change once the clock shows 20:00; this event cannot be joined, and the late
        // call is now tomorrow, so -1 is expected.
        meeting(GOOGLE, "Not joinable", null, mNow + HOUR, null);
        settle(0);
        assertEquals(-1, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));

        localTime(8);
        // Back at 08:00, adding an account is the trigger; the account-changed broadcast is second
        // from the end of mReceived.
        addAccount(EXCHANGE);
        settle(0);
        assertEquals(mNow + 13 * HOUR, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));
        assertEquals(MayaCalendarManager.CALENDAR_ACCOUNT_CHANGED, mReceived.get(mReceived.size() - 2).getAction());

        localTime(20);
        // A locale change is the trigger at 20:00.
        mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        settle(0);
        assertEquals(-1, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));

        // A package change refreshes only when Hangouts or Skype changed.
        localTime(8);
        // A package with no link to Hangouts or Skype leaves the stale -1 in place.
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        settle(0);
        assertEquals(-1, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));
        install(SKYPE);
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SKYPE)));
        settle(0);
        assertEquals(mNow + 13 * HOUR, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));

        // The daily job, while idle and charging.
        JobInfo job = mApp.getSystemService(JobScheduler.class).getPendingJob(MayaScheduledJobIds.CALENDAR_REFETCH_ACCOUNTS);
        assertEquals(MayaCalendarJob.class.getName(), job.getService().getClassName());
        assertTrue(job.isRequireDeviceIdle() && job.isRequireCharging());
        localTime(20);
        // The job is run directly as a created service, with parameters that carry only its id;
        // returning true means its work carries on after onStartJob returns.
        MayaCalendarJob dailyJob = Robolectric.buildService(MayaCalendarJob.class).create().get();
        JobParameters params =
                new JobParameters(null, null, MayaScheduledJobIds.CALENDAR_REFETCH_ACCOUNTS, null, null, null, 0, false, false, false, null, null, null);
        assertTrue(dailyJob.onStartJob(params));
        settle(0);
        assertEquals(-1, calendar.getFirstMeetingTime(Arrays.asList(GOOGLE)));

        // The system stops the job at its limit (on a device, jobFinished drops the finished one-shot job);
        // the next 02:00 local time is armed again.
        JobScheduler scheduler = mApp.getSystemService(JobScheduler.class);
        scheduler.cancel(MayaScheduledJobIds.CALENDAR_REFETCH_ACCOUNTS);
        dailyJob.onStopJob(params);
        job = scheduler.getPendingJob(MayaScheduledJobIds.CALENDAR_REFETCH_ACCOUNTS);
        // The expected delay to the next 02:00 local time; at 02:00 or later it rolls to tomorrow,
        // so at about 20:00 it is about 360 minutes.
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, 2);
        next.set(Calendar.MINUTE, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Compared in minutes within 1.5, which absorbs the time between scheduling and this
        // check.
        assertEquals((next.getTimeInMillis() - now.getTimeInMillis()) / 60000.0,
                job.getMinLatencyMillis() / 60000.0, 1.5);
        assertTrue(job.isRequireDeviceIdle() && job.isRequireCharging());
    }

    @Test
    public void developerScreen() {
        addAccount(GOOGLE);
        long id = meeting(GOOGLE, "Standup", DIAL_IN, mNow + HOUR, null);
        // Denied before the activity is created, so onCreate asks for both calendar permissions.
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MayaCalendarManagerTestActivity activity =
                Robolectric.buildActivity(MayaCalendarManagerTestActivity.class).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                request.requestedPermissions);

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Two zeros are PERMISSION_GRANTED for both, after the grants have been made real.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        // Eight seconds of looper time, after which the activity is expected to be finishing.
        settle(8000);
        assertTrue(activity.isFinishing());
        StringBuilder log = new StringBuilder();
        // The screen logs under this test class's name, which the userdebug build type set in
        // setUp allows.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MayaCalendarServiceTest")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.toString().contains("get accounts: [" + GOOGLE + "]"));
        assertTrue(log.toString(), log.toString().contains("get first meeting time: "));
        assertTrue(log.toString(), log.toString().contains("get meetings within 1 day: Account Name: " + GOOGLE
                + ", Event Id: " + id));
        assertTrue(log.toString(), log.toString().contains("Got first meeting time changed event"));
        // Its first step delays the first meeting by five minutes.
        assertEquals(String.valueOf(mNow + HOUR + 5 * MINUTE), value(Events.CONTENT_URI, Events.DTSTART, "_id=?", id));
    }

    /** Sets the default time zone (in half hours) so that it is about {@code hour} o'clock now. */
    private static void localTime(int hour) {
        // The offset that turns the current UTC time of day into hour; e.g. for hour 8 at 05:10
        // UTC, floorMod gives 2h50m.
        long offset = Math.floorMod(hour * HOUR - System.currentTimeMillis(), DAY);
        // Rounded to the nearest half hour: 2h50m becomes 3h, giving a local time of about 08:10.
        offset = Math.round(offset / (HOUR / 2.0)) * (HOUR / 2);
        // Offsets above 12h wrap to negative; e.g. hour 20 at 01:00 UTC gives 19h, used as -5h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * HOUR ? offset - DAY : offset), "Test"));
    }

    private MayaCalendarManager bind() {
        // Binds by the calendar action and service name, and settles so the connection and the
        // service's start-up work finish before the binder is wrapped.
        IBinder binder = Host.bind(MayaCalendarManager.ACTION_BIND_CALENDAR_MGR,
                MayaCalendarManager.MAYA_CALENDAR_SERVICE_NAME);
        settle(0);
        return MayaCalendarManager.getInstance(IMayaCalendarManager.Stub.asInterface(binder));
    }

    /** Lets the main looper and the service's handler thread run, for at least {@code millis} of clock time. */
    private static void settle(long millis) {
        // Steps in 100 ms slices up to millis + 300, so settle(0) still advances 400 ms; each
        // slice idles the other loopers and then the main looper again to run what they posted.
        for (long time = 0; time <= millis + 300; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Skips the main looper, which was idled just above, and loopers whose threads
                // have ended.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void addAccount(Account account) {
        shadowOf(AccountManager.get(mApp)).addAccount(account);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A minimal PackageInfo makes the package manager list the package; createPackageContext
        // in meetingsLeftOutAndWaysToJoin relies on it.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /** A one-hour meeting that the account's owner organizes, with a guest; recurring when rrule is given. */
    private long meeting(Account account, String title, String description, long begin, String rrule) {
        // The account's calendar row is inserted once and reused for later events.
        if (!mCalendars.containsKey(account)) {
            ContentValues values = new ContentValues();
            values.put(Calendars.ACCOUNT_NAME, account.name);
            values.put(Calendars.ACCOUNT_TYPE, account.type);
            values.put(Calendars.OWNER_ACCOUNT, account.name);
            mCalendars.put(account, ContentUris.parseId(mResolver.insert(Calendars.CONTENT_URI, values)));
        }
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, mCalendars.get(account));
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.DTSTART, begin);
        // Times are absolute milliseconds, so the default zone changed by localTime does not move
        // them.
        values.put(Events.EVENT_TIMEZONE, "UTC");
        values.put(Events.ORGANIZER, account.name);
        values.put(Events._SYNC_ID, title + begin);
        values.put(Events.HAS_ATTENDEE_DATA, 1);
        // Single events get a fixed end; recurring ones get an RRULE with a one-hour DURATION
        // instead.
        if (rrule == null) {
            values.put(Events.DTEND, begin + HOUR);
        } else {
            values.put(Events.RRULE, rrule);
            values.put(Events.DURATION, "P3600S");
        }
        long id = ContentUris.parseId(mResolver.insert(Events.CONTENT_URI, values));
        // The owner's row is the organizer and the guest's an attendee, both accepted; these two
        // rows are why exceptions count 2 attendees.
        for (String email : new String[] {account.name, "guest@example.com"}) {
            ContentValues attendee = status(Attendees.ATTENDEE_STATUS_ACCEPTED);
            attendee.put(Attendees.EVENT_ID, id);
            attendee.put(Attendees.ATTENDEE_EMAIL, email);
            attendee.put(Attendees.ATTENDEE_RELATIONSHIP, email.equals(account.name)
                    ? Attendees.RELATIONSHIP_ORGANIZER : Attendees.RELATIONSHIP_ATTENDEE);
            attendee.put(Attendees.ATTENDEE_TYPE, Attendees.TYPE_REQUIRED);
            mResolver.insert(Attendees.CONTENT_URI, attendee);
        }
        return id;
    }

    private static ContentValues status(int status) {
        ContentValues values = new ContentValues();
        values.put(Attendees.ATTENDEE_STATUS, status);
        return values;
    }

    /** Today's meeting of an event, as the service lists it. */
    private static MayaMeetingInfo meeting(MayaCalendarManager calendar, long eventId) {
        // Looks only at GOOGLE's meetings in the next day; an event that is not listed, e.g. a
        // cancelled one, raises AssertionError.
        for (MayaMeetingInfo info : calendar.getMeetings(Arrays.asList(GOOGLE), DAY)) {
            if (info.getEventId() == eventId) {
                return info;
            }
        }
        throw new AssertionError("no meeting of event " + eventId);
    }

    /** A column of the first row that the selection picks. */
    private String value(Uri uri, String column, String selection, Object... args) {
        // Arguments are turned into strings, so ids and e-mails can be passed as they are.
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(args[i]);
        }
        try (Cursor c = mResolver.query(uri, new String[] {column}, selection, strings, null)) {
            // null when no row matches, which is how a deleted event shows up.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
