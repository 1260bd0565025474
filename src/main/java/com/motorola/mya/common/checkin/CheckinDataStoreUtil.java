package com.motorola.mya.common.checkin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArrayMap;
import android.util.ArraySet;

import java.util.Map;
import java.util.Set;

/**
 * Utility class to manage checkin data stored on the device.
 */
@SuppressWarnings("unused")
public class CheckinDataStoreUtil {

    private static final long DEFAULT_LONG_VALUE = 0L;
    private static final int DEFAULT_INT_VALUE = 0;
    private static final boolean DEFAULT_BOOLEAN_VALUE = false;
    private static final String DEFAULT_STRING_VALUE = null;
    private static final String BASE_NAME = "CHECKIN";
    private static CheckinDataStoreUtil mInstance = null;

    private final Context mAppContext;
    /**
     * Cache keyed by the full preference file name. It is only touched inside the synchronized
     * getCheckinDataStore, which guards this ArrayMap.
     */
    private ArrayMap<String, CheckinDataStore> mSharePreferencesMap = new ArrayMap<>();
    private static final String CHECKIN_EVENT = "CHECKIN_EVENT";
    private final CheckinDataStore mEventCheckinDataStore;

    /**
     * CheckinDataStoreUtil class constructor
     */
    CheckinDataStoreUtil(Context context) {
        mAppContext = context;
        // Registry file that records every event name that got a data store; getAll reads it.
        mEventCheckinDataStore = new CheckinDataStore(mAppContext, CHECKIN_EVENT);
    }

    /**
     * Returns an instance of this object
     */
    public static synchronized CheckinDataStoreUtil getInstance(Context context) {
        // Only the first context is kept. Later calls return the same instance whatever context
        // they pass, so the first caller should pass the application context.
        if (mInstance == null) {
            mInstance = new CheckinDataStoreUtil(context);
        }
        return mInstance;
    }

    /**
     * Get a CheckinDataStore object to read/write checkin data
     */
    public synchronized CheckinDataStore getCheckinDataStore(String checkinEvent) {
        // Event "foo" uses file "CHECKINfoo". An event named "_EVENT" would map to
        // "CHECKIN_EVENT", the registry file itself.
        final String sharePreferenceName = BASE_NAME + checkinEvent;
        CheckinDataStore checkinDataStore = mSharePreferencesMap.get(sharePreferenceName);
        if (checkinDataStore == null) {
            checkinDataStore = new CheckinDataStore(mAppContext, sharePreferenceName);
            mSharePreferencesMap.put(sharePreferenceName, checkinDataStore);
            // Runs only when the store is first created in this process. Key and value are both
            // the event name, so repeating it is harmless.
            if (mEventCheckinDataStore != null) {
                mEventCheckinDataStore.setStringValue(checkinEvent, checkinEvent);
            }
        }
        return checkinDataStore;
    }

    /**
     * Returns the registry of event names, not checkin values.
     */
    public Map<String, ?> getAll() {
        return mEventCheckinDataStore.getAll();
    }

    /**
     * Wraps one SharedPreferences file. Writes use apply(), which updates memory at once and
     * writes to disk in the background, so a crash right after can lose the write.
     */
    public static class CheckinDataStore {
        private final SharedPreferences mSharedPrefs;

        /**
         * CheckinDataStore class constructor.
         * If CheckinDataStore is created in a class that extends Context,
         * the Context instance to be used should be one for the Application, so that
         * the data read/written to/from the sharedPrefs is accessible across the application.
         */
        CheckinDataStore(Context context, String sharePreferenceName) {
            // Initialize SharedPreferences
            mSharedPrefs = context.getSharedPreferences(sharePreferenceName, Context.MODE_PRIVATE);
        }

        /**
         * Reset the values stored in the data store.
         */
        public void resetValues() {
            mSharedPrefs.edit().clear().apply();
        }

        /**
         * Returns the supplied long value
         * or 0 if checkin data does not exist
         */
        public long getLongValue(String checkinEvent) {
            // Like every getter here, a key holding another type makes SharedPreferences throw
            // ClassCastException.
            return mSharedPrefs.getLong(checkinEvent, DEFAULT_LONG_VALUE);
        }

        /**
         * Returns the supplied long value
         * or the default value if checkin data does not exist
         */
        public long getLongValue(String checkinEvent, long defaultValue) {
            return mSharedPrefs.getLong(checkinEvent, defaultValue);
        }

        /**
         * Returns the supplied int value
         * or 0 if checkin data does not exist
         */
        public int getIntValue(String checkinEvent) {
            return mSharedPrefs.getInt(checkinEvent, DEFAULT_INT_VALUE);
        }

        /**
         * Returns the supplied int value
         * or the default value if checkin data does not exist
         */
        public int getIntValue(String checkinEvent, int defaultValue) {
            return mSharedPrefs.getInt(checkinEvent, defaultValue);
        }

        /**
         * Returns the supplied boolean value
         * or false if checkin data does not exist
         */
        public boolean getBooleanValue(String checkinEvent) {
            return mSharedPrefs.getBoolean(checkinEvent, DEFAULT_BOOLEAN_VALUE);
        }

        /**
         * Returns the supplied String value
         * or null if checkin data does not exist
         */
        public String getStringValue(String checkinEvent) {
            return mSharedPrefs.getString(checkinEvent, DEFAULT_STRING_VALUE);
        }

        /**
         * Sets value for the checkinEvent
         *
         * @param checkinEvent the name of the event we want to store.
         * @param value        long value associated with the event to be stored.
         */
        public void setLongValue(String checkinEvent, long value) {
            mSharedPrefs.edit()
                    .putLong(checkinEvent, value)
                    .apply();
        }

        /**
         * Sets value for the checkinEvent
         *
         * @param checkinEvent the name of the event we want to store.
         * @param value        int value associated with the event to be stored.
         */
        public void setIntValue(String checkinEvent, int value) {
            mSharedPrefs.edit()
                    .putInt(checkinEvent, value)
                    .apply();
        }

        /**
         * Sets value for the checkinEvent
         *
         * @param checkinEvent the name of the event we want to store.
         * @param bool         boolean value associated with the event to be stored.
         */
        public void setBooleanValue(String checkinEvent, boolean bool) {
            mSharedPrefs.edit()
                    .putBoolean(checkinEvent, bool)
                    .apply();
        }

        /**
         * Sets value for the checkinEvent
         *
         * @param checkinEvent the name of the event we want to store.
         * @param value        String value associated with the event to be stored.
         */
        public void setStringValue(String checkinEvent, String value) {
            // A null value removes the key, so getStringValue returns null afterwards.
            mSharedPrefs.edit()
                    .putString(checkinEvent, value)
                    .apply();
        }

        /**
         * Adds a long value to the existing value stored for checkinEvent
         */
        public void addToLongValue(String checkinEvent, long value) {
            // The read and the write are separate, so concurrent adds to one key must be
            // serialized by the caller. The sum wraps on long overflow.
            setLongValue(checkinEvent, getLongValue(checkinEvent) + value);
        }

        /**
         * Add the value to a string set.
         */
        public void addToStringSetValue(String checkinEvent, String value) {
            // The set from getStringSet must not be changed in place, so it is copied before
            // adding. Adding an existing value leaves the set as it was.
            Set<String> valueSet = mSharedPrefs.getStringSet(checkinEvent, new ArraySet<>());
            Set<String> newSet = new ArraySet<>();
            newSet.addAll(valueSet);
            newSet.add(value);
            mSharedPrefs.edit()
                .putStringSet(checkinEvent, newSet)
                .apply();
        }

        /**
         * Increments long value for the checkinEvent by 1
         */
        public void incrementLongValue(String checkinEvent) {
            addToLongValue(checkinEvent, 1);
        }

        /**
         * Adds an int value to the existing value stored for checkinEvent
         */
        public void addToIntValue(String checkinEvent, int value) {
            // Wraps on overflow: a stored Integer.MAX_VALUE plus 1 becomes Integer.MIN_VALUE.
            setIntValue(checkinEvent, getIntValue(checkinEvent) + value);
        }

        /**
         * Increments int value for the checkinEvent by 1
         */
        public void incrementIntValue(String checkinEvent) {
            addToIntValue(checkinEvent, 1);
        }

        public Map<String, ?> getAll() {
            return mSharedPrefs.getAll();
        }
    }
}
