package com.motorola.context.api;

import java.util.Map;

/**
 * <p>
 *     Context: context of the battery level
 * </p>
 */
public interface BatteryLevelApi extends ContextEngineApi {

    /**
     * Config for battery level 10.
     */
    public final static String BATTERY_LEVEL_10 =
            "BatteryLevel=10;Version=1.0";

    /**
     * Config for battery level 25.
     */
    public final static String BATTERY_LEVEL_25 =
            "BatteryLevel=25;Version=1.0";

    /**
     * Config for battery level 35.
     */
    public final static String BATTERY_LEVEL_35 =
            "BatteryLevel=35;Version=1.0";

    /**
     * Config for battery level 50.
     */
    public final static String BATTERY_LEVEL_50 =
            "BatteryLevel=50;Version=1.0";

    /**
     * Query all the battery levels' current states.
     *
     * @return  Map of config to state.
     */
    public Map<String, String> getStates();
}
