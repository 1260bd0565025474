// One stored check-in entry (store key and its stored value) read back for the daily report.
package com.motorola.mya.common.checkin;

public class KeyValuePair {
    private final String mKey;
    /**
     * Long for counts and values, String for strings, Set<String> for segment keys.
     */
    private final Object mValue;

    public KeyValuePair(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }
}
