/*
 * Reads downtime settings from the downtime provider URI into a config-to-state map. Any
 * subscribe, cancel or feedback broadcast uses the publisher key passed to the base class.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

class DowntimeApiImpl extends BaseContextEngineApi implements DowntimeApi {
    DowntimeApiImpl(Context context) {
        // The key is sent verbatim in every request, so its exact capitalisation matters.
        super(context, "com.motorola.context.publisher.Downtime");
    }

    @Override
    public Map<String, String> getStates() {
        Cursor cursor = mContext.getContentResolver().query(
                Publishers.URI_DOWNTIME,
                null,    //projection
                null,    //selection
                null,    //selectionArgs
                null);   //sortOrder

        Map<String, String> states = new HashMap<String, String>();
        // A null cursor returns an empty map.
        if (cursor == null) {
            return states;
        }
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("config"));
                String value = cursor.getString(cursor.getColumnIndexOrThrow(
                        "state"));
                states.put(key, value);
            }
        } finally {
            // Closed in finally, so a missing "state" column still releases the cursor.
            cursor.close();
        }
        return states;
    }
}
