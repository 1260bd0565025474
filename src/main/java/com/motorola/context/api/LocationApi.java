package com.motorola.context.api;

import java.util.List;
import java.util.Map;

/**
 * <p>
 *     Context: Locations about a device owner
 *     </p><p>
 *     Configuration: Geofence=Home;Version=1.0 <br>
 *                    Geofence=Work;Version=1.0 <br>
 *                    Geofence=*;Version=2.0 <br>
 *                    Geofence=Personalize;uid=*;Version=1.0 <br>
 * </p>
 */
public interface LocationApi extends ContextEngineApi {

    /**
     * Event value: DETECTED
     */
    public final static String DETECTED =
            "DETECTED";

    /**
     * Event value: UPDATED
     */
    public final static String UPDATED =
            "UPDATED";

    /**
     * Event value: REMOVED
     */
    public final static String REMOVED = 
            "REMOVED";
    
    /**
     * Transition to enter the Geofence.
     */
    public final static String ENTER =
            "ENTER";

    /**
     * Transition to dwell in the Geofence.
     */
    public final static String DWELL =
            "DWELL";

    /**
     * Transition to exit the Geofence.
     */
    public final static String EXIT =
            "EXIT";

    /**
     * Signify user declines the currently subscribed location geofence event.
     *
     * @param configuration specific configuration
     * @param requestId     request ID used when subscribing
     * @param consumer      consumer used when subscribing
     *
     * @deprecated  use {@link #userCancelled(String, String, String)}
     *
     */
    @Deprecated
    public void userDeclined(String configuration, String requestId, String consumer);


    /**
     * Signify user wants to cancel the currently subscribed location geofence event.
     *
     * @param configuration specific configuration
     * @param requestId     request ID used when subscribing
     * @param consumer      consumer used when subscribing
     *
     */
    public void userCancelled(String configuration, String requestId, String consumer);

    /**
     * Return true if this context engine implementation supports feedback for user cancelled
     *
     * @return  true user cancelled feedback is supported in context engine.
     */
    public boolean isUserCancelledSupported();

    /**
     * Enable or disable debug information for the package.
     *
     * @param requestId       request ID used when subscribing.
     * @param consumer        consumer used when subscribing.
     * @param enabledForPkg   boolean flag to enable or disable.
     */
    public void setDebugEnabled(String requestId, String consumer, boolean enabledForPkg);

    /**
     * Return true if this context engine implementation supports feedback for user declined
     *
     * @deprecated  use {@link #isUserCancelledSupported()}
     *
     * @return  true user declined feedback is supported in context engine.
     */
    @Deprecated
    public boolean isUserDeclinedSupported();

    /**
     * Return true if this context engine implementation supports setDebugEnabled.
     *
     * @return  true if setDebugEnabled is supported.
     */
    public boolean isEnableDebugSupported();

    /**
     * Query all location states stored in the current context.
     *
     * @return  Map of the locations' current states
     */
    public Map<String, String> getStates();

    /**
     * @deprecated  replaced by setLocation(LocationInfo)
     *
     * @see #setLocation(LocationInfo)
     */
    @Deprecated
    public String setLocation(String config, LocationInfo location);

    /**
     * Set a location.
     *
     * @param location location as an object with values
     *
     * @return String representing the id of location.
     *
     */
    public String setLocation(LocationInfo location);

    /**
     * Remove location setting.
     *
     * @param configuration location configuration
     *
     * @return int, number of locations removed.
     *
     */
    public int removeLocation(String configuration);

    /**
     * @deprecated  replaced by removeLocation(String)
     *
     * @see #removeLocation(String)
     */
    @Deprecated
    public int removeLocation(String requestId, String consumer);

    /**
     * Check whether the device is in the geofence of the configuration.
     *
     * @param config      String of current configuration
     *
     * @return    true if in the geofence
     */
    public boolean isInGeofence(String config);

    /**
     * Get the user set locations.
     *
     * @param selection        Selection parameters.
     *
     * @return    Location list
     */
    public List<LocationInfo> getUserSetLocations(String selection);

    /**
     * Get the learned locations.
     *
     * @param selection        Selection parameters.
     *
     * @return    Location list
     */
    public List<LocationInfo> getLearnedLocations(String selection);

    /**
     * Config for home location.
     */
    public final static String CONFIG_HOME =
            "Geofence=Home;Version=1.0";

    /**
     * Config for work location.
     */
    public final static String CONFIG_WORK =
            "Geofence=Work;Version=1.0";

    /**
     * Config for list of learned locations and user set locations.
     */
    public final static String CONFIG_LOCATION =
            "Geofence=*;Version=2.0";

    /**
     * Config for the personalize locations.
     */
    public final static String CONFIG_PERSONALIZE =
            "Geofence=Personalize;uid=*;Version=1.0";
    
    /**
     * Current location state: UNKNOWN
     */
    public final static String STATE_NO_GEOFENCE =
            "UNKNOWN";

    /**
     * Current location state: IN indicates that the device is inside the geofence
     */
    public final static String STATE_IN_GEOFENCE =
            "IN";

    /**
     * Current location state: OUT indicates that the device is not inside the geofence
     */
    public final static String STATE_OUT_GEOFENCE =
            "OUT";


    /**
     * Current location state: GEOFENCE_NOT_AVAILABLE
     */
    public final static String GEOFENCE_NOT_AVAILABLE =
            "GEOFENCE_NOT_AVAILABLE";

    /**
     * Current location state: CANCELLED
     */
    public final static String CANCELLED =
            "CANCELLED";

}
