// Stand-in for the assist app's SuggestionProvider (authority com.motorola.assist.provider.SuggestionProvider),
// which receives this app's storage and battery cards and tells it the card protocol version and whether it
// wants the notifications. It holds one row per path: update puts the values it is given into that path's row,
// delete drops the row, and query answers the row it holds (the assist app's side sets its version,
// storagenotification and batterynotification rows the same way, by update).
package com.motorola.assist.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SuggestionProvider extends ContentProvider {
    private final Map<String, ContentValues> mRows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        ContentValues row = mRows.get(uri.getPath());
        String[] columns = projection != null ? projection
                : row != null ? row.keySet().toArray(new String[0]) : new String[0];
        MatrixCursor cursor = new MatrixCursor(columns);
        if (row != null) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (this) {
            ContentValues row = mRows.get(uri.getPath());
            if (row == null) {
                row = new ContentValues();
                mRows.put(uri.getPath(), row);
            }
            row.putAll(values);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return mRows.remove(uri.getPath()) != null ? 1 : 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the app writes by update");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
