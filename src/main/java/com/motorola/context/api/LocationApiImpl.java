/*
 * Reads and writes the location publisher's records through the content resolver at
 * Publishers.URI_LOCATION. When the publisher does not advertise the wildcard 2.0 config, writes
 * go out as feedback messages instead. Reads run a query and turn each cursor row into a
 * LocationInfo, closing the cursor when done. Each write first scans Publishers.getSupportedConfig
 * for the location publisher's "Geofence=*;Version=2.0" entry: if it is found, the row is inserted
 * or deleted directly; otherwise a string map tagged with one of the type constants goes to the
 * inherited feedback call. The isXSupported checks scan the supported feedback list for the same
 * type strings.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The location API implementation.
 */
class LocationApiImpl extends BaseContextEngineApi implements LocationApi {

    /**
     * Values for the "type" key of feedback maps; the isXSupported methods compare feedback names
     * against these same strings, so renaming one changes both the message and its capability
     * check.
     */
    private static final String TYPE_REMOVE_LOCATION = "remove_location";
    private static final String TYPE_SET_LOCATION = "set_location";
    private static final String TYPE_USER_CANCELLED = "user_cancelled";
    private static final String TYPE_USER_DECLINED = "user_declined";
    private static final String TYPE_ENABLE_DEBUG = "enable_debug";

    /**
     * Constructs an instance of the API implementation.
     *
     * @param context the context
     */
    LocationApiImpl(Context context) {
        // This publisher id goes to the base class, and every method below compares supported
        // configs and feedback entries against the same literal.
        super(context, "com.motorola.context.publisher.location");
    }

    @Override
    public List<LocationInfo> getUserSetLocations(String where) {
        // The single selection argument binds the USER_SET source value, and it is passed along
        // with whichever selection string is chosen below.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = LocationInfo.SOURCE_USER_SET;

        // For "*" on a 1.0 publisher, two queries (the Home config, then the Work config) are
        // joined, Home rows first; any other where clause, or a newer publisher, goes to the
        // provider unchanged.
        if ("*".equals(where) && "1.0".equals(getPublisherVersion())) {
            List<LocationInfo> locationInfoList = queryLocation(
                    "Geofence=Home;Version=1.0", selectionArgs);
            locationInfoList.addAll(
                    queryLocation("Geofence=Work;Version=1.0", selectionArgs));

            return locationInfoList;
        } else {
            return queryLocation(where, selectionArgs);
        }
    }

    @Override
    public List<LocationInfo> getLearnedLocations(String where) {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = LocationInfo.SOURCE_LEARNED;
        // Same steps as queryLocation, but bound to the LEARNED source; a null cursor yields an
        // empty list, and finally closes the cursor even if a LocationInfo constructor throws on a
        // missing column.
        Cursor cursor = mContext.getContentResolver().query(Publishers.URI_LOCATION, null,
                where, selectionArgs, null);
        if (cursor == null) {
            return new ArrayList<LocationInfo>();
        }
        try {
            List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
            while (cursor.moveToNext()) {
                LocationInfo locationInfo = new LocationInfo(cursor);
                locationInfoList.add(locationInfo);
            }
            return locationInfoList;
        } finally {
            cursor.close();
        }
    }

    @Override
    @Deprecated
    public int removeLocation(String selection, String consumer) {
        // With the wildcard 2.0 config advertised, matching rows are deleted and the provider's
        // row count is returned; otherwise a remove feedback carrying the selection as its config
        // is sent to the given consumer.
        List<SupportedConfig> supportedConfigList = Publishers.getSupportedConfig(mContext);
        for (SupportedConfig supportedConfig : supportedConfigList) {
            if ("com.motorola.context.publisher.location".equals(supportedConfig.getPublisher())) {
                if ("Geofence=*;Version=2.0".equals(supportedConfig.getConfig())) {
                    return mContext.getContentResolver().delete(Publishers.URI_LOCATION, selection,
                            null);
                }
            }
        }

        final HashMap<String, String> values = new HashMap<String, String>();
        values.put("type", TYPE_REMOVE_LOCATION);
        values.put("config", selection);
        feedback(null, consumer, values);

        // The feedback path reports no count, so 1 is returned whatever the publisher does with
        // the message.
        return 1;
    }

    @Override
    public int removeLocation(String selection) {
        // Same logic as the deprecated overload, but the feedback goes to a fixed consumer id
        // instead of a caller-supplied one.
        List<SupportedConfig> supportedConfigList = Publishers.getSupportedConfig(mContext);
        for (SupportedConfig supportedConfig : supportedConfigList) {
            if ("com.motorola.context.publisher.location".equals(supportedConfig.getPublisher())) {
                if ("Geofence=*;Version=2.0".equals(supportedConfig.getConfig())) {
                    return mContext.getContentResolver().delete(Publishers.URI_LOCATION, selection,
                            null);
                }
            }
        }

        final HashMap<String, String> values = new HashMap<String, String>();
        values.put("type", TYPE_REMOVE_LOCATION);
        values.put("config", selection);
        feedback(null, "com.motorola.context.api.CONSUMER", values);

        return 1;
    }

    @Override
    @Deprecated
    public String setLocation(String consumer, LocationInfo locationInfo) {
        List<SupportedConfig> supportedConfigList = Publishers.getSupportedConfig(mContext);
        for (SupportedConfig supportedConfig : supportedConfigList) {
            if ("com.motorola.context.publisher.location".equals(supportedConfig.getPublisher())) {
                if ("Geofence=*;Version=2.0".equals(supportedConfig.getConfig())) {
                    // insert returns the new row's Uri; its last path segment is returned as the
                    // id, or null when the provider gives back no Uri.
                    Uri uri = mContext.getContentResolver().insert(Publishers.URI_LOCATION,
                            locationInfo.toContentValues());
                    return uri == null ? null : uri.getLastPathSegment();
                }
            }
        }

        // toHashMap may fill a null config from types (Home or Work), so the getConfig call below
        // returns that filled-in value, e.g. types "Home" gives "Geofence=Home;Version=1.0".
        final HashMap<String, String> values = locationInfo.toHashMap();
        values.put("type", TYPE_SET_LOCATION);
        feedback(null, consumer, values);

        return locationInfo.getConfig();
    }

    @Override
    public String setLocation(LocationInfo locationInfo) {
        List<SupportedConfig> supportedConfigList = Publishers.getSupportedConfig(mContext);
        for (SupportedConfig supportedConfig : supportedConfigList) {
            if ("com.motorola.context.publisher.location".equals(supportedConfig.getPublisher())) {
                if ("Geofence=*;Version=2.0".equals(supportedConfig.getConfig())) {
                    Uri uri = mContext.getContentResolver().insert(Publishers.URI_LOCATION,
                            locationInfo.toContentValues());
                    return uri == null ? null : uri.getLastPathSegment();
                }
            }
        }

        final HashMap<String, String> values = locationInfo.toHashMap();
        values.put("type", TYPE_SET_LOCATION);
        feedback(null, "com.motorola.context.api.CONSUMER", values);

        return locationInfo.getConfig();
    }

    @Override
    public Map<String, String> getStates() {
        // Unfiltered query over every row, mapping the config column to the state column; if two
        // rows share a config, the later row's state wins.
        Cursor cursor = mContext.getContentResolver().query(Publishers.URI_LOCATION, null, null,
                null, null);
        if (cursor == null) {
            return new HashMap<String, String>();
        }
        try {
            Map<String, String> states = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                states.put(cursor.getString(cursor.getColumnIndex("config")),
                        cursor.getString(cursor.getColumnIndexOrThrow("state"))
                );
            }
            return states;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isInGeofence(String geofence) {
        // True only when the state stored for this config key is exactly "IN"; an unknown key
        // yields null and so false. Each call runs a full query.
        return "IN".equals(getStates().get(geofence));
    }

    @Override
    public void userCancelled(String config, String consumer, String category) {
        final HashMap<String, String> values = new HashMap<String, String>();
        values.put("type", TYPE_USER_CANCELLED);
        values.put("config", config);
        // Unlike removeLocation and setLocation, this passes both the consumer and the category
        // through to feedback.
        feedback(consumer, category, values);
    }

    @Override
    @Deprecated
    public void userDeclined(String config, String consumer, String category) {
        final HashMap<String, String> values = new HashMap<String, String>();
        values.put("type", TYPE_USER_DECLINED);
        values.put("config", config);
        feedback(consumer, category, values);
    }

    @Override
    public void setDebugEnabled(String consumer, String category, boolean enabled) {
        final HashMap<String, String> values = new HashMap<String, String>();
        values.put("type", TYPE_ENABLE_DEBUG);
        values.put("enable", String.valueOf(enabled));
        // The debug toggle always targets the wildcard 2.0 config; enabled is sent as "true" or
        // "false".
        values.put("config", "Geofence=*;Version=2.0");
        feedback(consumer, category, values);
    }

    @Override
    public boolean isUserCancelledSupported() {
        // Returns true on the first entry whose publisher and feedback name both match; an empty
        // list, or no match, gives false.
        for (SupportedFeedback supportedFeedback : Publishers.getSupportedFeedback(mContext)) {
            String publisher = supportedFeedback.getPublisher();
            String feedback = supportedFeedback.getFeedback();
            if ("com.motorola.context.publisher.location".equals(publisher)
                    && TYPE_USER_CANCELLED.equals(feedback)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUserDeclinedSupported() {
        // Same scan as isUserCancelledSupported, matched against the user-declined type.
        for (SupportedFeedback supportedFeedback : Publishers.getSupportedFeedback(mContext)) {
            String publisher = supportedFeedback.getPublisher();
            String feedback = supportedFeedback.getFeedback();
            if ("com.motorola.context.publisher.location".equals(publisher)
                    && TYPE_USER_DECLINED.equals(feedback)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnableDebugSupported() {
        // Same scan again, matched against the enable-debug type.
        for (SupportedFeedback supportedFeedback : Publishers.getSupportedFeedback(mContext)) {
            String publisher = supportedFeedback.getPublisher();
            String feedback = supportedFeedback.getFeedback();
            if ("com.motorola.context.publisher.location".equals(publisher)
                    && TYPE_ENABLE_DEBUG.equals(feedback)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by getUserSetLocations; a null cursor gives an empty list, and the cursor is closed
     * in finally.
     */
    private List<LocationInfo> queryLocation(String where, String[] selectionArgs) {
        Cursor cursor = mContext.getContentResolver().query(Publishers.URI_LOCATION, null,
                where, selectionArgs, null);
        if (cursor == null) {
            return new ArrayList<LocationInfo>();
        }
        try {
            List<LocationInfo> locationInfoList = new ArrayList<LocationInfo>();
            while (cursor.moveToNext()) {
                LocationInfo locationInfo = new LocationInfo(cursor);
                locationInfoList.add(locationInfo);
            }

            return locationInfoList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts at "1.0" and keeps the greatest Version value, by String.compareTo, among the
     * location publisher's configs, so the result is never ordered below "1.0". For example,
     * entries with Version=1.0 and Version=2.0 give "2.0".
     */
    private String getPublisherVersion() {
        List<SupportedConfig> supportedConfigs = Publishers.getSupportedConfig(mContext);
        String version = "1.0";
        for (SupportedConfig config : supportedConfigs) {
            if ("com.motorola.context.publisher.location".equals(config.getPublisher())) {
                PublisherConfig publisherConfig = new PublisherConfig(config.getConfig());
                String tempV = publisherConfig.getValue("Version");

                // String.compareTo orders by character codes, so versions are compared as text,
                // character by character, not as numbers.
                if (version.compareTo(tempV) < 0) {
                    version = tempV;
                }
            }
        }
        return version;
    }
}
