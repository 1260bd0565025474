/*
 * Reads the current state of every battery-level config from the publisher's content provider and
 * returns it as a config-to-state map. Subscription requests go through the broadcasts inherited
 * from the base class.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

class BatteryLevelApiImpl extends BaseContextEngineApi implements BatteryLevelApi {

    BatteryLevelApiImpl(Context context) {
        super(context, "com.motorola.context.publisher.batterylevel");
    }

    @Override
    public Map<String, String> getStates() {
        Cursor cursor = mContext.getContentResolver().query(
                Publishers.URI_BATTERY,
                null,    //projection
                null,    //selection
                null,    //selectionArgs
                null);   //sortOrder

        Map<String, String> states = new HashMap<String, String>();
        // A null cursor yields an empty map rather than null.
        if (cursor == null) {
            return states;
        }
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("config"));
                String value = cursor.getString(cursor.getColumnIndexOrThrow(
                        "state"));
                // If two rows share a config, the later row's state replaces the earlier one.
                states.put(key, value);
            }
        } finally {
            // Runs even if a column lookup throws.
            cursor.close();
        }
        return states;
    }
}
