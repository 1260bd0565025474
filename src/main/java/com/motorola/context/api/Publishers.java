/*
 * Names the content provider authority plus the URIs and publisher keys of the context engine, and
 * reads two of its tables into lists. Each per-publisher URI is the authority followed by the
 * publisher key as its only path segment, which keeps a key and its URI in step.
 * getSupportedConfig and getSupportedFeedback each query their table with no filter, map every row
 * to a bean, and close the cursor in a finally block. They differ in how they handle a provider
 * that fails, as noted at each method.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Publishers {

    public static final String AUTHORITY = "com.motorola.context.provider";

    public static final Uri URI_CONTEXT_LIST = Uri.parse("content://" + AUTHORITY + "/context_list");

    public static final Uri URI_FEEDBACK_TYPES = Uri.parse("content://" + AUTHORITY +
            "/feedback_types");

    public static final Uri URI_LIKELY_NUMBER = Uri.parse("content://" + AUTHORITY +
            "/context_likely_number");

    /**
     * VIP data is read through this fixed path rather than the key-based pattern used below, and
     * PUBLISHER_VIP has no URI of its own.
     */
    public static final Uri URI_VIP = Uri.parse("content://" + AUTHORITY + "/context_list_vip");

    public static final Uri URI_DRIVING_BT = Uri.parse("content://" + AUTHORITY +
            "/driving_devices");

    public static final String PUBLISHER_IN_VEHICLE = "com.motorola.context.publisher.InVehicle";

    public static final Uri URI_IN_VEHICLE = Uri.parse("content://" + AUTHORITY + "/" + PUBLISHER_IN_VEHICLE);

    public static final String PUBLISHER_LOCATION = "com.motorola.context.publisher.location";

    public static final Uri URI_LOCATION = Uri.parse("content://" + AUTHORITY + "/" + PUBLISHER_LOCATION);

    public static final String PUBLISHER_DOWNTIME = "com.motorola.context.publisher.Downtime";

    public static final Uri URI_DOWNTIME = Uri.parse("content://" + AUTHORITY + "/" + PUBLISHER_DOWNTIME);

    public static final String PUBLISHER_BATTERY = "com.motorola.context.publisher.batterylevel";

    public static final Uri URI_BATTERY = Uri.parse("content://" + AUTHORITY + "/" + PUBLISHER_BATTERY);

    public static final String PUBLISHER_CALENDAR = "com.motorola.context.publisher.calendar";

    public static final Uri URI_CALENDAR = Uri.parse("content://" + AUTHORITY + "/" + PUBLISHER_CALENDAR);

    /**
     * The publisher exposes:
     * <ul>
     * <li>Sleeping</li>
     * <li>Awake</li>
     * </ul>
     * The config support is:
     * <ul>
     * <li>{@link SleepApi#CONFIG_ANOMALY_OFF}</li>
     * </ul>
     */
    public static final String PUBLISHER_SLEEP = "com.motorola.context.publisher.sleep";

    public static final Uri URI_SLEEP = Uri.parse("content://" + AUTHORITY + "/" + PUBLISHER_SLEEP);

    public static final String PUBLISHER_VIP = "com.motorola.context.publisher.vip";

    private static final String TAG = "CE-API-Publishers";

    private Publishers() {
        // No need for instance
    }

    /**
     * Returns one SupportedConfig per row of URI_CONTEXT_LIST, in the provider's order, since no
     * sort is given. A null cursor gives an empty, modifiable list. If the publisher, version or
     * config column is missing, getColumnIndexOrThrow throws IllegalArgumentException out to the
     * caller, after the finally block has closed the cursor.
     */
    public static List<SupportedConfig> getSupportedConfig(Context context) {
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(URI_CONTEXT_LIST, projection, selection,
                selectionArgs, sortOrder);
        if (cursor == null) {
            return new ArrayList<SupportedConfig>();
        }
        try {
            List<SupportedConfig> data = new ArrayList<SupportedConfig>();
            while (cursor.moveToNext()) {
                String publisher = cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
                String version = cursor.getString(cursor.getColumnIndexOrThrow("version"));
                String config = cursor.getString(cursor.getColumnIndexOrThrow("config"));

                SupportedConfig report = new SupportedConfig();
                report.setVersion(version);
                report.setPublisher(publisher);
                report.setConfig(config);
                data.add(report);
            }

            return data;
        } finally {
            cursor.close();
        }
    }

    /**
     * Tolerates engines that lack URI_FEEDBACK_TYPES: a RuntimeException from the query itself is
     * logged and then handled the same way as a null cursor.
     */
    public static List<SupportedFeedback> getSupportedFeedback(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(URI_FEEDBACK_TYPES, null, null, null,
                    null);
        } catch (RuntimeException e) {
            cursor = null;
            Log.w(TAG, "Query feedback for old CE is not supported.");
        }

        if (cursor == null) {
            // Collections.emptyList is immutable, so on this path, unlike in getSupportedConfig,
            // the caller cannot add to the returned list.
            return Collections.emptyList();
        }

        try {
            List<SupportedFeedback> data = new ArrayList<SupportedFeedback>();
            while (cursor.moveToNext()) {
                String publisher = cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
                String feedback = cursor.getString(cursor.getColumnIndexOrThrow("feedback"));

                SupportedFeedback report = new SupportedFeedback();
                report.setPublisher(publisher);
                report.setFeedback(feedback);
                data.add(report);
            }

            return data;
        } catch (RuntimeException e) {
            // Older engines may lack the expected columns
            Log.w(TAG, "Query feedback for old CE is not supported.");
            // The finally block still closes the cursor after this return. Any rows read before
            // the failure are dropped.
            return Collections.emptyList();
        } finally {
            cursor.close();
        }
    }
}
