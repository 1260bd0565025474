// One named segment (a group of key/value pairs) of a check-in event, handed to CheckinEventWrapper.
package com.motorola.mya.common.checkin;

import java.util.LinkedHashMap;
import java.util.Map;

public class CheckinSegmentWrapper {
    private final String mName;
    private final Map<String, String> mValues = new LinkedHashMap<>();

    public CheckinSegmentWrapper(String segmentName) {
        mName = segmentName;
    }

    /**
     * Setting a key again replaces its value and keeps its place.
     */
    public void setValue(String key, String value) {
        mValues.put(key, value);
    }

    String getName() {
        return mName;
    }

    Map<String, String> getValues() {
        return mValues;
    }
}
