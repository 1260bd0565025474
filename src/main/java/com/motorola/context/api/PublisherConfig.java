package com.motorola.context.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A publisher config text such as "Geofence=Home;Version=1.0", read key by key.
 */
public class PublisherConfig {

    private final Map<String, String> mValues = new HashMap<String, String>();

    public PublisherConfig(String config) {
        if (config == null) {
            return;
        }
        for (String pair : config.split(";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                mValues.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
            }
        }
    }

    /** Returns the value of the key, or null when the config has no such key. */
    public String getValue(String key) {
        return mValues.get(key);
    }
}
