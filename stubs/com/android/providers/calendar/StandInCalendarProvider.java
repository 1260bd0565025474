// Stand-in for the platform's calendar provider (authority com.android.calendar), which Robolectric lacks: a plain
// provider on an in-memory SQLite database, written from what the app's calendar service asks of it.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps Calendars, Events, Attendees, Reminders and ExtendedProperties as tables, and computes Instances from the
 * events it holds when they are asked for: single events, recurring ones (RRULE FREQ, INTERVAL and COUNT), and
 * exceptions, which replace the instance of their original event at their original instance time (a canceled
 * exception leaves no instance). Reads go through views that add what the platform joins in: the calendar's
 * account and owner on events, the event's calendar on attendees, isOrganizer (organizer is the calendar owner) and
 * selfAttendeeStatus (the owner's attendee status, else the event's own). Selections are the callers' own SQL.
 */
public class StandInCalendarProvider extends ContentProvider {
    private static final String[] EVENT_COLUMNS = {
        "calendar_id INTEGER", "title TEXT", "description TEXT", "eventLocation TEXT", "allDay INTEGER DEFAULT 0",
        "hasAlarm INTEGER DEFAULT 0", "dtstart INTEGER", "dtend INTEGER", "duration TEXT", "eventTimezone TEXT",
        "rrule TEXT", "_sync_id TEXT", "availability INTEGER DEFAULT 0", "accessLevel INTEGER DEFAULT 0",
        "hasAttendeeData INTEGER DEFAULT 0", "original_sync_id TEXT", "organizer TEXT",
        "guestsCanModify INTEGER DEFAULT 0", "original_id INTEGER", "eventStatus INTEGER", "eventColor INTEGER",
        "eventColor_index TEXT", "originalInstanceTime INTEGER", "originalAllDay INTEGER",
    };
    private static final String[] TABLES = {
        "calendars", "Calendars", "events", "Events", "attendees", "Attendees", "reminders", "Reminders",
        "extendedproperties", "ExtendedProperties",
    };
    private static final Pattern DURATION =
            Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // The database is created in memory, so its rows last only as long as this provider
        // object, whereas the platform provider keeps its data in a database file.
        mDb = SQLiteDatabase.create(null);
        StringBuilder events = new StringBuilder("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        StringBuilder view = new StringBuilder("CREATE VIEW EventsView AS SELECT Events._id AS _id");
        for (String column : EVENT_COLUMNS) {
            events.append(", ").append(column);
            view.append(", Events.").append(column.substring(0, column.indexOf(' ')));
        }
        mDb.execSQL(events.append(", selfAttendeeStatus INTEGER DEFAULT 0)").toString());
        mDb.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, ownerAccount TEXT, calendar_displayName TEXT, calendar_color INTEGER)");
        mDb.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
                + " attendeeName TEXT, attendeeEmail TEXT, attendeeRelationship INTEGER, attendeeType INTEGER,"
                + " attendeeStatus INTEGER, attendeeIdentity TEXT, attendeeIdNamespace TEXT)");
        mDb.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
                + " minutes INTEGER, method INTEGER)");
        mDb.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " event_id INTEGER NOT NULL, name TEXT, value TEXT)");
        mDb.execSQL("CREATE TABLE Instances (event_id INTEGER, begin INTEGER, \"end\" INTEGER)");
        mDb.execSQL(view.append(", account_name, account_type, ownerAccount, calendar_color,"
                + " (organizer = ownerAccount) AS isOrganizer, COALESCE((SELECT attendeeStatus FROM Attendees"
                + " WHERE event_id = Events._id AND attendeeEmail = ownerAccount), Events.selfAttendeeStatus)"
                + " AS selfAttendeeStatus FROM Events JOIN Calendars ON Calendars._id = Events.calendar_id")
                .toString());
        mDb.execSQL("CREATE VIEW AttendeesView AS SELECT Attendees.*, calendar_id FROM Attendees"
                + " JOIN Events ON Events._id = Attendees.event_id");
        mDb.execSQL("CREATE VIEW InstancesView AS SELECT EventsView.*, Instances.event_id AS event_id, begin,"
                + " \"end\" FROM Instances JOIN EventsView ON EventsView._id = Instances.event_id");
        mDb.execSQL("CREATE TRIGGER events_cleanup DELETE ON Events BEGIN"
                + " DELETE FROM Attendees WHERE event_id = old._id;"
                + " DELETE FROM Reminders WHERE event_id = old._id;"
                + " DELETE FROM ExtendedProperties WHERE event_id = old._id;"
                + " DELETE FROM Events WHERE original_id = old._id; END");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String source;
        if ("instances".equals(segments.get(0))) {
            // Segments 2 and 3 are always read as milliseconds, whatever segment 1 holds; the
            // platform provider reads the bounds of an instances/whenbyday URI as Julian days.
            expand(Long.parseLong(segments.get(2)), Long.parseLong(segments.get(3)));
            source = "InstancesView";
        } else {
            source = table(uri);
            source = "Events".equals(source) || "Attendees".equals(source) ? source + "View" : source;
            if (segments.size() > 1) {
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {segments.get(1)});
            }
        }
        Cursor cursor = mDb.query(source, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount();
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // The caller_is_syncadapter query parameter is never read. An event is stored here without
        // dtstart or eventTimezone, whereas the platform provider rejects such an event with
        // IllegalArgumentException.
        List<String> segments = uri.getPathSegments();
        Uri inserted;
        if ("exception".equals(segments.get(0))) {
            inserted = insertException(Long.parseLong(segments.get(1)), values);
        } else {
            String table = table(uri);
            if ("Events".equals(table) && values.getAsString(Events.ORIGINAL_SYNC_ID) != null
                    && !values.containsKey(Events.ORIGINAL_ID)) {
                values = new ContentValues(values);
                values.put(Events.ORIGINAL_ID, DatabaseUtils.longForQuery(mDb,
                        "SELECT _id FROM Events WHERE _sync_id=? AND calendar_id=?",
                        new String[] {values.getAsString(Events.ORIGINAL_SYNC_ID),
                                values.getAsString(Events.CALENDAR_ID)}));
            }
            inserted = ContentUris.withAppendedId(uri, mDb.insertOrThrow(table, null, values));
        }
        notifyChange();
        return inserted;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {segments.get(1)});
        }
        int count = mDb.update(table(uri), values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed at once, and the events_cleanup trigger drops their attendees,
        // reminders, extended properties and exceptions. The platform provider, for a caller that
        // is not a sync adapter, only marks an event deleted and leaves the removal to the sync
        // adapter.
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {segments.get(1)});
        }
        int count = mDb.delete(table(uri), selection, selectionArgs);
        notifyChange();
        return count;
    }

    /** All or nothing, as the platform's provider does. */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        mDb.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            mDb.setTransactionSuccessful();
            return results;
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, whereas the platform provider answers MIME types such as
        // vnd.android.cursor.dir/event for its tables and rows.
        return null;
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        for (int i = 0; i < TABLES.length; i += 2) {
            if (TABLES[i].equals(path)) {
                return TABLES[i + 1];
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * The platform notifies the root URI, and its observer tree delivers that to observers of every URI under it;
     * Robolectric delivers a notification only to observers of that URI (or of an ancestor, for descendants), so
     * each table's URI is notified as well.
     */
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
        for (int i = 0; i < TABLES.length; i += 2) {
            getContext().getContentResolver().notifyChange(
                    Uri.withAppendedPath(CalendarContract.CONTENT_URI, TABLES[i]), null);
        }
    }

    /**
     * An exception to one instance of a recurring event: a copy of the event at the instance time with the given
     * values over it, and a copy of its attendees, the calendar owner's taking the given self attendee status.
     */
    private Uri insertException(long originalId, ContentValues values) {
        ContentValues exception = new ContentValues();
        try (Cursor c = mDb.query("Events", null, "_id=?", new String[] {String.valueOf(originalId)}, null, null,
                null)) {
            if (!c.moveToFirst()) {
                throw new IllegalArgumentException("No event " + originalId);
            }
            DatabaseUtils.cursorRowToContentValues(c, exception);
        }
        long start = exception.getAsLong(Events.DTSTART);
        long length = exception.getAsLong(Events.DTEND) != null ? exception.getAsLong(Events.DTEND) - start
                : duration(exception.getAsString(Events.DURATION));
        long instanceTime = values.getAsLong(Events.ORIGINAL_INSTANCE_TIME);
        exception.put(Events.ORIGINAL_ID, originalId);
        exception.put(Events.ORIGINAL_SYNC_ID, exception.getAsString(Events._SYNC_ID));
        exception.put(Events.ORIGINAL_ALL_DAY, exception.getAsInteger(Events.ALL_DAY));
        exception.put(Events.DTSTART, instanceTime);
        exception.put(Events.DTEND, instanceTime + length);
        for (String column : new String[] {Events._ID, Events._SYNC_ID, Events.RRULE, Events.DURATION}) {
            exception.remove(column);
        }
        exception.putAll(values);
        long id = mDb.insertOrThrow("Events", null, exception);
        String owner = DatabaseUtils.stringForQuery(mDb,
                "SELECT ownerAccount FROM Calendars WHERE _id=?", new String[] {exception.getAsString(
                        Events.CALENDAR_ID)});
        Integer selfStatus = values.getAsInteger(Events.SELF_ATTENDEE_STATUS);
        try (Cursor c = mDb.query("Attendees", null, "event_id=?", new String[] {String.valueOf(originalId)},
                null, null, null)) {
            while (c.moveToNext()) {
                ContentValues attendee = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, attendee);
                attendee.remove("_id");
                attendee.put("event_id", id);
                if (selfStatus != null && TextUtils.equals(owner, attendee.getAsString("attendeeEmail"))) {
                    attendee.put("attendeeStatus", selfStatus);
                }
                mDb.insertOrThrow("Attendees", null, attendee);
            }
        }
        return ContentUris.withAppendedId(Events.CONTENT_URI, id);
    }

    /** Fills Instances with the instances that overlap [begin, end]. */
    private void expand(long begin, long end) {
        mDb.delete("Instances", null, null);
        Set<String> replaced = new HashSet<>();
        try (Cursor c = mDb.rawQuery("SELECT original_id, originalInstanceTime FROM Events"
                + " WHERE original_id IS NOT NULL", null)) {
            while (c.moveToNext()) {
                replaced.add(c.getLong(0) + "@" + c.getLong(1));
            }
        }
        try (Cursor c = mDb.rawQuery("SELECT _id, dtstart, dtend, duration, rrule, eventTimezone, original_id,"
                + " eventStatus FROM Events", null)) {
            while (c.moveToNext()) {
                if (!c.isNull(6) && !c.isNull(7) && c.getInt(7) == Events.STATUS_CANCELED) {
                    continue;
                }
                long id = c.getLong(0);
                long length = c.isNull(2) ? duration(c.getString(3)) : c.getLong(2) - c.getLong(1);
                for (long start : starts(c.getLong(1), c.getString(4), c.getString(5), end)) {
                    if (start + length >= begin && !replaced.contains(id + "@" + start)) {
                        ContentValues instance = new ContentValues();
                        instance.put("event_id", id);
                        instance.put("begin", start);
                        instance.put("end", start + length);
                        mDb.insert("Instances", null, instance);
                    }
                }
            }
        }
    }

    /** The starts of an event up to {@code until}: its own, or those its RRULE gives. */
    private static List<Long> starts(long dtstart, String rrule, String timezone, long until) {
        List<Long> starts = new ArrayList<>();
        if (TextUtils.isEmpty(rrule)) {
            if (dtstart <= until) {
                starts.add(dtstart);
            }
            return starts;
        }
        int field = Calendar.DAY_OF_MONTH;
        int interval = 1;
        int count = Integer.MAX_VALUE;
        // Only FREQ, INTERVAL and COUNT are read. UNTIL, BYDAY and every other RRULE part are
        // ignored, and any FREQ other than YEARLY, MONTHLY or WEEKLY steps by days. The platform
        // provider expands those parts when it builds instances.
        for (String part : rrule.split(";")) {
            String[] pair = part.split("=");
            if ("FREQ".equals(pair[0])) {
                field = "YEARLY".equals(pair[1]) ? Calendar.YEAR : "MONTHLY".equals(pair[1]) ? Calendar.MONTH
                        : "WEEKLY".equals(pair[1]) ? Calendar.WEEK_OF_YEAR : Calendar.DAY_OF_MONTH;
            } else if ("INTERVAL".equals(pair[0])) {
                interval = Integer.parseInt(pair[1]);
            } else if ("COUNT".equals(pair[0])) {
                count = Integer.parseInt(pair[1]);
            }
        }
        Calendar time = Calendar.getInstance(timezone == null ? TimeZone.getTimeZone("UTC")
                : TimeZone.getTimeZone(timezone));
        time.setTimeInMillis(dtstart);
        for (int n = 0; n < count && time.getTimeInMillis() <= until; n++) {
            starts.add(time.getTimeInMillis());
            time.add(field, interval);
        }
        return starts;
    }

    /** An RFC 5545 duration (P1W, P1D, PT1H30M, P3600S) in milliseconds. */
    private static long duration(String value) {
        Matcher m = DURATION.matcher(value == null ? "" : value);
        if (!m.matches()) {
            return 0;
        }
        long seconds = 0;
        long[] unit = {7 * 86400, 86400, 3600, 60, 1};
        for (int i = 0; i < unit.length; i++) {
            if (m.group(i + 1) != null) {
                seconds += Long.parseLong(m.group(i + 1)) * unit[i];
            }
        }
        return seconds * 1000;
    }
}
