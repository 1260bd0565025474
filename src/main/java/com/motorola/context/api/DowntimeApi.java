package com.motorola.context.api;

import java.util.Map;

/**
 * <p>
 *     Context: Downtime.
 *     </p><p>
 *     Configuration: Downtime=setting;Version=1.0<br>
 * </p>
 */
public interface DowntimeApi extends ContextEngineApi {
    /**
     * Config for all downtime settings.
     */
    public final static String CONFIG_SETTING =
            "Downtime=setting;Version=1.0";


    /**
     * Query all the downtime settings current states.
     *
     * @return  Map of all downtime settings.
     */
    public Map<String, String> getStates();
}
