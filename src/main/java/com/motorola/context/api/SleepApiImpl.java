/*
 * Reads the sleep publisher's current states from the provider at URI_SLEEP into a map from config
 * to state name, using the mContext held by BaseContextEngineApi. A null cursor gives an empty
 * map.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public class SleepApiImpl extends BaseContextEngineApi implements SleepApi {
    SleepApiImpl(Context context) {
        super(context, Publishers.PUBLISHER_SLEEP);
    }

    @Override
    public Map<String, String> getStates() {
        Cursor cursor = mContext.getContentResolver()
                .query(Publishers.URI_SLEEP, null, null, null, null);
        Map<String, String> data = new HashMap<String, String>();
        if (cursor == null) {
            return data;
        }
        try {
            while (cursor.moveToNext()) {
                String config = cursor.getString(cursor.getColumnIndex("config"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
                // A repeated config overwrites the earlier row's state, so the map keeps the last
                // one the cursor returns.
                data.put(config, state);
            }
        } finally {
            cursor.close();
        }

        return data;
    }
}
