/*
 * Row model for the history app table: it converts to ContentValues for writes and reads back from
 * a cursor.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ContentValues;
import android.database.Cursor;

public class HistoryAppInfo {
    public long _id;
    public String packageName;
    public String label;

    /**
     * Writes only package and label; _id is not included.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("label", label);
        return values;
    }

    /**
     * Reads the cursor's current row without moving it; _id is read with getInt and widened to
     * long.
     */
    public void restore(Cursor cursor) {
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        packageName = cursor.getString(cursor
                .getColumnIndex("package"));
        label = cursor.getString(cursor.getColumnIndex("label"));
    }
}
