package com.motorola.mya.common.checkin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Helper to perform DTA tasks such as sending an event while hiding the details of the
 * implementation.
 */
public class CheckinManager {

    private static final String LOG_TAG = CheckinManager.class.getSimpleName();
    private final Context mAppContext;
    private final String mEvent;
    /**
     * Types 0, 1 and 3 are accepted only by the single-value logEvent and type 2 only by the array
     * overload; any other pairing is logged as undefined and dropped.
     */
    public static final int ATTRIBUTE_COUNT = 0;
    public static final int ATTRIBUTE_VALUE = 1;
    public static final int ATTRIBUTE_VALUES = 2;
    public static final int ATTRIBUTE_STRING = 3;

    public CheckinManager(Context context, String eventName) {
        mAppContext = context;
        mEvent = eventName;
    }

    /**
     * Store and send the given event after aggregating it with events received.
     * @param type of the data to log, either a value or count
     * @param attribute key that classify the data perform the operation on
     * @param operation to perform on the data received
     * @param value that should be added into the corresponding attribute.
     */
    public void logEvent(String attribute, String value, long operation, int type) {
        // For ATTRIBUTE_VALUE, value is a label that CheckinService builds into the stored key,
        // and operation is the number added under it, so a null label is dropped.
        String action = null;
        switch (type) {
            case ATTRIBUTE_COUNT:
                action = EventsConstants.ACTION_STORE_COUNT_INCREASE;
                break;
            case ATTRIBUTE_VALUE:
                if (null == value) {
                    return;
                }
                action = EventsConstants.ACTION_EVENT_VALUE;
                break;
            case ATTRIBUTE_STRING:
                action = EventsConstants.ACTION_EVENT_STRING;
                break;
            default:
                break;
        }

        if (null == action) {
            Log.w(LOG_TAG, "undefined event type");
            return;
        }

        Intent i = new Intent(mAppContext, CheckinService.class);
        i.setAction(action);
        i.putExtra(EventsConstants.EXTRA_VALUE, value);
        i.putExtra(EventsConstants.EVENT_NAME, mEvent);
        i.putExtra(EventsConstants.ATTRIBUTE_KEY, attribute);
        // The operation travels under the attribute name itself, and CheckinService reads it back
        // through ATTRIBUTE_KEY. Because this put comes last, an attribute named like one of the
        // extras above would overwrite that extra.
        i.putExtra(attribute, operation);
        mAppContext.startService(i);
    }

    /**
     * Store and send the given set of events after aggregating it with events received.
     * @param type of the data to log, either a single value or multiple values
     * @param attribute key that classify the data perform the operation on
     * @param values  the array of values that should be added and mapped to their corresponding
     *            attribute key in the given sequence
     * @param operations the array of operations to perform on the data received
     */
    public void logEvent(String attribute, String[] values, long[] operations, int type) {
        String action = null;

        switch (type) {
            case ATTRIBUTE_VALUES:
                // Arrays are paired by index, so null, empty or unequal-length input is dropped
                // without a log.
                if (values == null || operations == null
                        || values.length == 0 || operations.length == 0
                        || values.length != operations.length) {
                    return;
                }
                action = EventsConstants.ACTION_EVENT_VALUES;
                break;
            default:
                break;
        }

        if (null == action) {
            Log.w(LOG_TAG, "undefined event type");
            return;
        }

        Intent i = new Intent(mAppContext, CheckinService.class);
        i.setAction(action);
        i.putExtra(EventsConstants.EXTRA_VALUE, values);
        i.putExtra(EventsConstants.EVENT_NAME, mEvent);
        i.putExtra(EventsConstants.ATTRIBUTE_KEY, attribute);
        i.putExtra(attribute, operations);
        mAppContext.startService(i);
    }

    /**
     * The segment is sent as Gson JSON and parsed back into DrainUiSegment at daily check-in, so
     * its field names are part of the stored format.
     */
    public void logDrainUiSegment(DrainUiSegment segment) {
        Gson gson = new Gson();
        Intent i = new Intent(mAppContext, CheckinService.class);
        i.setAction(EventsConstants.ACTION_SEGMENT);
        i.putExtra(EventsConstants.EVENT_NAME, mEvent);
        i.putExtra(EventsConstants.SEGMENT_KEY, EventsConstants.SEGMENT_DRAIN_UI);
        i.putExtra(EventsConstants.SEGMENT_VALUE, gson.toJson(segment));
        mAppContext.startService(i);

    }
}
