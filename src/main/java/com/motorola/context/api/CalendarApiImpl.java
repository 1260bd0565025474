/*
 * Provides the calendar meeting state. getStates reads config-to-state rows from the calendar
 * provider URI, and userCancelled sends a feedback broadcast through the base class.
 * isUserCancelledSupported checks whether the engine advertises that feedback type, so a caller
 * can test it before relying on it.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

class CalendarApiImpl extends BaseContextEngineApi implements CalendarApi {
    /**
     * Feedback type string shared by userCancelled and the support check, so both must use the
     * same value.
     */
    private final static String FEEDBACK_NOT_IN_MEETING = "im_not_in_meeting";

    CalendarApiImpl(Context context) {
        super(context, "com.motorola.context.publisher.calendar");
    }

    @Override
    public Map<String, String> getStates() {
        Cursor cursor = mContext.getContentResolver().query(
                Publishers.URI_CALENDAR,
                null,    //projection
                null,    //selection
                null,    //selectionArgs
                null);   //sortOrder

        Map<String, String> states = new HashMap<String, String>();
        // No cursor means an empty map, never null.
        if (cursor == null) {
            return states;
        }
        try {
            while (cursor.moveToNext()) {
                String instanceName = cursor.getString(cursor.getColumnIndex(
                        "config"));
                String instanceState = cursor.getString(cursor.getColumnIndexOrThrow(
                        "state"));
                states.put(instanceName, instanceState);
            }
        } finally {
            cursor.close();
        }
        return states;
    }

    @Override
    public void userCancelled(String configuration, String requestId, String consumer) {
        // Create the feedback in a Map.
        HashMap<String, String> feedback = new HashMap<String, String>();
        // The feedback is a HashMap, which is Serializable and so fits the intent extra; its
        // "type" and "config" keys say which feedback this is and which subscribed configuration
        // it applies to.
        feedback.put("type", FEEDBACK_NOT_IN_MEETING);
        feedback.put("config", configuration);
        feedback(requestId, consumer, feedback);
    }

    @Override
    public boolean isUserCancelledSupported() {
        for (SupportedFeedback fb : Publishers.getSupportedFeedback(mContext)) {
            String publisher = fb.getPublisher();
            String feedback = fb.getFeedback();
            // Matches only when both the calendar publisher key and the not-in-meeting type agree;
            // the first match ends the scan, and an empty list gives false.
            if (("com.motorola.context.publisher.calendar".equals(publisher)) &&
                    FEEDBACK_NOT_IN_MEETING.equals(feedback)) {
                return true;
            }
        }
        return false;
    }
}
