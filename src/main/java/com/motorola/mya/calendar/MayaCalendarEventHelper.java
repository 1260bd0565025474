/*
 * Column projections, cursor index constants, selections and a sort order for reading calendar
 * events, reminders and attendees through CalendarContract. Each index constant is a position in
 * its projection. For example, a cursor queried with EVENT_PROJECTION yields DTSTART from
 * getLong(EVENT_INDEX_DTSTART), that is, column 7. The selection strings use "?" placeholders,
 * which the query's selectionArgs fill from left to right.
 */
package com.motorola.mya.calendar;

import android.provider.CalendarContract;

public class MayaCalendarEventHelper {

    /**
     * The order of the columns fixes their cursor positions. CALENDAR_COLOR is a Calendars column,
     * which the Events table also exposes, so one events query returns it.
     */
    public static final String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Events._ID,                    // 0
            CalendarContract.Events.TITLE,                  // 1
            CalendarContract.Events.DESCRIPTION,            // 2
            CalendarContract.Events.EVENT_LOCATION,         // 3
            CalendarContract.Events.ALL_DAY,                // 4
            CalendarContract.Events.HAS_ALARM,              // 5
            CalendarContract.Events.CALENDAR_ID,            // 6
            CalendarContract.Events.DTSTART,                // 7
            CalendarContract.Events.DTEND,                  // 8
            CalendarContract.Events.DURATION,               // 9
            CalendarContract.Events.EVENT_TIMEZONE,         // 10
            CalendarContract.Events.RRULE,                  // 11
            CalendarContract.Events._SYNC_ID,               // 12
            CalendarContract.Events.AVAILABILITY,           // 13
            CalendarContract.Events.ACCESS_LEVEL,           // 14
            CalendarContract.Events.OWNER_ACCOUNT,          // 15
            CalendarContract.Events.HAS_ATTENDEE_DATA,      // 16
            CalendarContract.Events.ORIGINAL_SYNC_ID,       // 17
            CalendarContract.Events.ORGANIZER,              // 18
            CalendarContract.Events.GUESTS_CAN_MODIFY,      // 19
            CalendarContract.Events.ORIGINAL_ID,            // 20
            CalendarContract.Events.STATUS,                 // 21
            CalendarContract.Calendars.CALENDAR_COLOR,      // 22
            CalendarContract.Events.EVENT_COLOR,            // 23
            CalendarContract.Events.EVENT_COLOR_KEY,        // 24
    };

    /**
     * These constants must stay in step with EVENT_PROJECTION: adding or removing a column there
     * shifts every later index, so all of them must be renumbered.
     */
    protected static final int EVENT_INDEX_ID = 0;
    protected static final int EVENT_INDEX_TITLE = 1;
    protected static final int EVENT_INDEX_DESCRIPTION = 2;
    protected static final int EVENT_INDEX_EVENT_LOCATION = 3;
    protected static final int EVENT_INDEX_ALL_DAY = 4;
    protected static final int EVENT_INDEX_HAS_ALARM = 5;
    protected static final int EVENT_INDEX_CALENDAR_ID = 6;
    protected static final int EVENT_INDEX_DTSTART = 7;
    protected static final int EVENT_INDEX_DTEND = 8;
    protected static final int EVENT_INDEX_DURATION = 9;
    protected static final int EVENT_INDEX_TIMEZONE = 10;
    protected static final int EVENT_INDEX_RRULE = 11;
    protected static final int EVENT_INDEX_SYNC_ID = 12;
    protected static final int EVENT_INDEX_AVAILABILITY = 13;
    protected static final int EVENT_INDEX_ACCESS_LEVEL = 14;
    protected static final int EVENT_INDEX_OWNER_ACCOUNT = 15;
    protected static final int EVENT_INDEX_HAS_ATTENDEE_DATA = 16;
    protected static final int EVENT_INDEX_ORIGINAL_SYNC_ID = 17;
    protected static final int EVENT_INDEX_ORGANIZER = 18;
    protected static final int EVENT_INDEX_GUESTS_CAN_MODIFY = 19;
    protected static final int EVENT_INDEX_ORIGINAL_ID = 20;
    protected static final int EVENT_INDEX_EVENT_STATUS = 21;
    protected static final int EVENT_INDEX_CALENDAR_COLOR = 22;
    protected static final int EVENT_INDEX_EVENT_COLOR = 23;
    protected static final int EVENT_INDEX_EVENT_COLOR_KEY = 24;

    /**
     * Reminders have no index constants, so readers rely on the fixed positions: 0 for the id, 1
     * for minutes and 2 for the method.
     */
    public static final String[] REMINDERS_PROJECTION = new String[] {
        CalendarContract.Reminders._ID,
        CalendarContract.Reminders.MINUTES,
        CalendarContract.Reminders.METHOD
    };

    /**
     * Takes a single argument, the event id, as a string in selectionArgs.
     */
    public static final String REMINDERS_WHERE = CalendarContract.Reminders.EVENT_ID + "=?";

    /**
     * Positions 0 to 7 correspond to ATTENDEES_INDEX_ID through ATTENDEES_INDEX_TYPE.
     */
    static final String[] ATTENDEES_PROJECTION = new String[] {
        CalendarContract.Attendees._ID,                    // 0
        CalendarContract.Attendees.ATTENDEE_NAME,          // 1
        CalendarContract.Attendees.ATTENDEE_EMAIL,         // 2
        CalendarContract.Attendees.ATTENDEE_RELATIONSHIP,  // 3
        CalendarContract.Attendees.ATTENDEE_STATUS,        // 4
        CalendarContract.Attendees.ATTENDEE_IDENTITY,      // 5
        CalendarContract.Attendees.ATTENDEE_ID_NAMESPACE,  // 6
        CalendarContract.Attendees.ATTENDEE_TYPE           // 7
    };

    /**
     * These must match the positions in ATTENDEES_PROJECTION; for example, ATTENDEES_INDEX_STATUS
     * is 4 because ATTENDEE_STATUS is the fifth column.
     */
    static final int ATTENDEES_INDEX_ID = 0;
    static final int ATTENDEES_INDEX_NAME = 1;
    static final int ATTENDEES_INDEX_EMAIL = 2;
    static final int ATTENDEES_INDEX_RELATIONSHIP = 3;
    static final int ATTENDEES_INDEX_STATUS = 4;
    static final int ATTENDEES_INDEX_IDENTITY = 5;
    static final int ATTENDEES_INDEX_ID_NAMESPACE = 6;
    static final int ATTENDEES_INDEX_TYPE = 7;
    /**
     * Two placeholders, so selectionArgs must hold the event id first and the attendee email
     * second, which picks out that single attendee row of the event.
     */
    static final String ATTENDEES_WHERE = CalendarContract.Attendees.EVENT_ID + "=?" +
        " AND " + CalendarContract.Attendees.ATTENDEE_EMAIL + "=?";

    /**
     * Only one placeholder, the event id; attendees with a null email are excluded from the
     * result.
     */
    static final String ATTENDEES_WHERE_WITHOUT_EMAIL = CalendarContract.Attendees.EVENT_ID + "=?" +
            " AND " + CalendarContract.Attendees.ATTENDEE_EMAIL +" IS NOT NULL";

    /**
     * Sorts by name ascending, and rows with the same name are ordered by email ascending.
     */
    static final String ATTENDEES_SORT_ORDER = CalendarContract.Attendees.ATTENDEE_NAME + " ASC, "
            + CalendarContract.Attendees.ATTENDEE_EMAIL + " ASC";
}
