/*
 * Exposes the in-vehicle context. isInVehicle and getDriveDevices read provider rows, three
 * feedback methods send typed maps through the inherited feedback broadcast, and three support
 * checks scan the engine's advertised feedback list for the matching type. Each feedback type
 * constant is shared between its sender and its support check, so a caller can test support first
 * and then send. Every query closes its cursor in a finally block, including when a column lookup
 * throws.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class InVehicleApiImpl extends BaseContextEngineApi implements InVehicleApi {
    /**
     * Log tag used only for the failed state-query message.
     */
    private static final String TAG = "CE-API-InVehicleApiImpl";
    private final static String FEEDBACK_ASSOCIATE_BT = "associate_bt";
    private final static String FEEDBACK_DISSOCIATE_BT = "dissociate_bt";
    private final static String FEEDBACK_NOT_DRIVING = "im_not_driving";

    InVehicleApiImpl(Context context) {
        super(context, "com.motorola.context.publisher.InVehicle");
    }

    @Override
    public boolean isInVehicle() {
        Cursor cursor = mContext.getContentResolver().query(
                Publishers.URI_IN_VEHICLE,
                null,   //projections
                null,   //selection
                null,   //selectionArgs
                null);  //sortOrder

        try {
            // Only the first row is read; any further rows are ignored.
            if (cursor != null && cursor.moveToNext()){
                String state = cursor.getString(cursor.getColumnIndexOrThrow(
                        "value"));
                // True only for the exact string "InVehicle"; "None", "Unknown" or a null value
                // all give false.
                return SENSOR_INVEHICLE.equals(state);
            } else {
                // A null cursor and an empty result are handled the same way: both are logged as
                // an error and treated as not in vehicle.
                Log.e(TAG, "Query IN_VEHICLE state failed.");
                return false;
            }
        } finally {  
            // The finally block runs after either return, so the cursor is closed on both paths.
            if (cursor != null) {  
                cursor.close();  
            }

        }
    }

    @Override
    public List<DriveDevice> getDriveDevices(String selection) {
        // The selection is passed straight through as the WHERE clause, such as one of the two
        // selection constants in InVehicleApi.
        Cursor cursor = mContext.getContentResolver().query(
                Publishers.URI_DRIVING_BT,
                null,   //projections
                selection,
                null,   //selectionArgs
                null);  //sortOrder

        List<DriveDevice> devices = null;
        try {
            // The list is created before the loop, so a null cursor or no matching rows gives an
            // empty list, never null.
            devices = new ArrayList<DriveDevice>();

            while (cursor != null && cursor.moveToNext()) {
                // Each lookup throws if its column is missing, which aborts the whole call after
                // the cursor is closed.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "_ID"));
                String mac = cursor.getString(cursor.getColumnIndexOrThrow(
                        "mac"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(
                        "name"));
                int deviceUsage = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "usage_context"));
                int feedbackUsage = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "feedback_context"));
                int userSetUsage = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "user_set_context"));
                String state = cursor.getString(cursor.getColumnIndexOrThrow(
                        "state"));
                int bondState = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "bond_state"));

                DriveDevice device = new DriveDevice();
                device.setId(id);
                device.setMac(mac);
                device.setName(name);
                device.setUsageContext(deviceUsage);
                device.setFeedbackContext(feedbackUsage);
                device.setUserSetContext(userSetUsage);
                device.setState(state);
                device.setBondState(bondState);

                devices.add(device);
            }
        } finally {  
            if (cursor != null) {  
                cursor.close();  
            }  
        }

        return devices;
    }

    @Override
    public void userCancelled(String requestId, String consumer) {
        // Unlike the calendar version, this feedback carries no config, only its type.
        HashMap<String, String> feedback = new HashMap<String, String>();
        feedback.put("type",
                FEEDBACK_NOT_DRIVING);
        feedback(requestId, consumer, feedback);
    }

    @Override
    public void dissociateBt(int deviceId, String requestId, String consumer) {
        HashMap<String, String> feedback = new HashMap<String, String>();
        feedback.put("type",
                FEEDBACK_DISSOCIATE_BT);
        // The device id is sent as a decimal string, e.g. 42 becomes "42", since the feedback map
        // holds only strings.
        feedback.put("did", String.valueOf(deviceId));
        feedback(requestId, consumer, feedback);

    }

    @Override
    public void associateBt(int deviceId, String requestId, String consumer) {
        HashMap<String, String> feedback = new HashMap<String, String>();
        feedback.put("type",
                FEEDBACK_ASSOCIATE_BT);
        feedback.put("did", String.valueOf(deviceId));
        feedback(requestId, consumer, feedback);

    }

    @Override
    public boolean isUserCancelledSupported() {
        for (SupportedFeedback fb : Publishers.getSupportedFeedback(mContext)) {
            String publisher = fb.getPublisher();
            String feedback = fb.getFeedback();
            // Requires both the in-vehicle publisher key and the not-driving type; the first match
            // returns true, and an empty list returns false.
            if (("com.motorola.context.publisher.InVehicle".equals(publisher))  && FEEDBACK_NOT_DRIVING.equals(feedback) ){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAssociateBtSupported() {
        for (SupportedFeedback fb : Publishers.getSupportedFeedback(mContext)) {
            String publisher = fb.getPublisher();
            String feedback = fb.getFeedback();
            // Same scan as above, but for the associate type.
            if (("com.motorola.context.publisher.InVehicle".equals(publisher))  && FEEDBACK_ASSOCIATE_BT.equals(feedback) ){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDissociateBtSupported() {
        for (SupportedFeedback fb : Publishers.getSupportedFeedback(mContext)) {
            String publisher = fb.getPublisher();
            String feedback = fb.getFeedback();
            // Same scan, for the dissociate type.
            if (("com.motorola.context.publisher.InVehicle".equals(publisher))  && FEEDBACK_DISSOCIATE_BT.equals(feedback) ){
                return true;
            }
        }
        return false;
    }
}
