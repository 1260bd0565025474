package com.motorola.context.api;

import java.util.List;

/**
 * <p>
 *     Context: In vehicle or not.
 * </p>
 */
public interface InVehicleApi extends ContextEngineApi {

    /**
     * State value: in vehicle
     */
    public final static String SENSOR_INVEHICLE =
            "InVehicle";

    /**
     * State value: not in vehicle
     */
    public final static String SENSOR_NONE =
            "None";

    /**
     * State value: unknown
     */
    public final static String SENSOR_UNKNOWN =
            "Unknown";

    /**
     * Selection for the driving devices.
     */
    public final static String SELECTION_DRIVING_DEVICE =
            "(user_set_context=0 OR (user_set_context=4 AND usage_context=0 AND feedback_context!=3)) AND bond_state!=10";

    /**
     * Selection for the non-driving devices.
     */
    public final static String SELECTION_NON_DRIVING_DEVICE =
            "(user_set_context=3 OR (user_set_context!=0 AND (usage_context!=0 OR feedback_context=3))) AND bond_state!=10";

    /**
     * Config for GPS in vehicle.
     */
    public final static String CONFIG_GPS_ONLY =
            "VehicleConfig=gps;Version=1.0";

    /**
     * Config for GPS+BT in vehicle.
     */
    public final static String CONFIG_GPS_BT =
            "VehicleConfig=gpsbt;Version=2.0";

    /**
     * Current in vehicle state.
     *
     * @return  true if in vehicle.
     */
    public boolean isInVehicle();

    /**
     * Get a list of paired driving devices.
     *
     * @param selection   selection statement
     *
     * @return  A List of DriveDevice
     *
     */
    public List<DriveDevice> getDriveDevices(String selection);

    /**
     * Signify user wants to cancel the current subscribed in vehicle state event.
     *
     * @param requestId   request ID used when subscribing.
     * @param consumer    consumer used when subscribing.
     *
     */
    public void userCancelled(String requestId, String consumer);

    /**
     * Signify user wants to associate BT
     *
     * @param deviceId  BT device id.
     * @param requestId request ID used when subscribing.
     * @param consumer  consumer used when subscribing.
     *
     */
    public void associateBt(int deviceId, String requestId, String consumer);

    /**
     * Signify user wants to dissociate BT
     *
     * @param deviceId    BT device id.
     * @param requestId   request ID used when subscribing.
     * @param consumer    consumer used when subscribing.
     *
     */
    public void dissociateBt(int deviceId, String requestId, String consumer);

    /**
     * Return true if this context engine implementation supports feedback for user cancelled
     *
     * @return  true user cancelled feedback is supported in context engine.
     */
    public boolean isUserCancelledSupported();

    /**
     * Return true if this context engine implementation supports feedback for associate bt
     *
     * @return  true associate bt feedback is supported in context engine.
     */
    public boolean isAssociateBtSupported();

    /**
     * Return true if this context engine implementation supports feedback for dissociate bt
     *
     * @return  true dissociate bt feedback is supported in context engine.
     */
    public boolean isDissociateBtSupported();
}
