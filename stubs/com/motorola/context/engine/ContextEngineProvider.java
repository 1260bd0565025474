// Stand-in for the context engine app's content provider (authority com.motorola.context.provider),
// which the com.motorola.context.api client reads and writes. It keeps what it is given in an
// in-memory SQLite database, one table per path; the engine's own side fills it by insert.
package com.motorola.context.engine;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContextEngineProvider extends ContentProvider {
    private static final String PUBLISHER = "com.motorola.context.publisher.";
    private static final String LOCATION = PUBLISHER + "location";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        create("context_list", "publisher TEXT, version TEXT, config TEXT");
        create("feedback_types", "publisher TEXT, feedback TEXT");
        create("context_list_vip",
                "contact_id INTEGER, name TEXT, lookup_key TEXT, score INTEGER, type INTEGER");
        create("context_likely_number", "name TEXT, type INTEGER, address_type INTEGER,"
                + " address TEXT, probability REAL, Confidence REAL");
        create("driving_devices", "_ID INTEGER PRIMARY KEY, mac TEXT, name TEXT,"
                + " usage_context INTEGER, feedback_context INTEGER, user_set_context INTEGER,"
                + " state TEXT, bond_state INTEGER");
        create(PUBLISHER + "InVehicle", "value TEXT");
        for (String publisher : new String[] {"batterylevel", "calendar", "Downtime", "sleep"}) {
            create(PUBLISHER + publisher, "config TEXT, state TEXT");
        }
        create(LOCATION, "location_id INTEGER PRIMARY KEY, config TEXT, state TEXT, source TEXT,"
                + " address TEXT, latitude REAL, longitude REAL, radius REAL,"
                + " expiration_duration INTEGER, loitering_delay INTEGER,"
                + " transition_types INTEGER, confidence REAL, location_last_prompted INTEGER,"
                + " name TEXT, types TEXT, location_last_synced INTEGER, user_response INTEGER");
        return true;
    }

    private void create(String table, String columns) {
        mDb.execSQL("CREATE TABLE " + quote(table) + " (" + columns + ")");
    }

    private static String quote(String table) {
        return '"' + table + '"';
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = uri.getPathSegments().get(0);
        if (LOCATION.equals(table)) {
            List<String> args = new ArrayList<>();
            String where = locationWhere(selection, selectionArgs, args);
            return mDb.query(quote(table), projection, where, args.toArray(new String[0]), null,
                    null, sortOrder);
        }
        return mDb.query(quote(table), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(quote(uri.getPathSegments().get(0)), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = uri.getPathSegments().get(0);
        if (LOCATION.equals(table)) {
            List<String> args = new ArrayList<>();
            String where = locationWhere(selection, selectionArgs, args);
            return mDb.delete(quote(table), where, args.toArray(new String[0]));
        }
        return mDb.delete(quote(table), selection, selectionArgs);
    }

    /**
     * The location publisher reads its selection as a config text ("*" for every config) and its
     * first argument as the source (USER_SET or LEARNED).
     */
    private static String locationWhere(String config, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        if (config != null && !"*".equals(config)) {
            where.append(" AND config=?");
            args.add(config);
        }
        if (selectionArgs != null && selectionArgs.length > 0) {
            where.append(" AND source=?");
            args.add(selectionArgs[0]);
        }
        return where.toString();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the client does not update the engine");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
