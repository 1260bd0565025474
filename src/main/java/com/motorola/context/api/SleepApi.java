package com.motorola.context.api;

import java.util.Map;

/**
 * Reads the sleep publisher's current states, one entry per config.
 */
public interface SleepApi extends ContextEngineApi {
    /**
     * Default scheduler config version 3.0<br/> anomaly_detection=false
     */
    public static final String CONFIG_ANOMALY_OFF = "anomaly_detection=false;start=##:##;"
            + "stop=##:##;Version=3.0";

    /**
     * State name: Sleeping
     */
    public static final String SLEEPING = "Sleeping";

    /**
     * State name: Awake
     */
    public static final String AWAKE = "Awake";

    /**
     * Gets current states of this publisher.
     * 
     * @return the map of current states. The key is the config name and the value is state name.
     */
    public Map<String, String> getStates();
}
