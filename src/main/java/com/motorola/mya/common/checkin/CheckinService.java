/*
 * Receives check-in requests as Intents, accumulates their data per event name in persistent
 * stores, and once a day turns each event's stored data into a published check-in event.
 * CheckinManager sends count, string, value, value-array and segment requests.
 * handleCheckinRequest writes each one into that event's CheckinDataStore, obtained through
 * CheckinDataStoreUtil, and stamps the current date each time. The daily-report action walks every
 * registered event name and builds a CheckinEventWrapper from its stored pairs in writeCheckIn. It
 * resets the store only when publishing succeeds, then re-arms the daily alarm. Value keys are
 * encoded with a prefix and separator when stored and split back apart at publish time.
 */
package com.motorola.mya.common.checkin;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CheckinService extends IntentService {
    private static final String LOG_TAG = CheckinService.class.getSimpleName();

    /**
     * Both fields are filled in onCreate, which runs before any intent reaches onHandleIntent.
     * Both are singletons obtained with the application context.
     */
    private CheckinDataStoreUtil mCheckinDataStoreUtil;
    private CheckinAlarm mCheckinAlarm;

    public CheckinService() {
        // The name passed to IntentService labels its worker thread, where queued intents are
        // handled one at a time.
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mCheckinDataStoreUtil = CheckinDataStoreUtil.getInstance(getApplicationContext());
        mCheckinAlarm = CheckinAlarm.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            handleCheckinRequest(intent);
        }
    }

    /**
     * Dispatches on the intent action. Every action other than the daily report first records the
     * current date under KEY_DDATE in the event's store, so each store that received data carries
     * the date of its latest update.
     */
    private synchronized void handleCheckinRequest(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (EventsConstants.ACTION_REPORT_DAILY.equals(action)) {
            //handle the check in one by one.
            //Here we will read the events and put them into checkin
            handleDailyCheckinData(intent);
            //re-schedule the next alarm
            mCheckinAlarm.setDailyAlarm(getApplicationContext());
        } else {
            // The event name selects which store receives the data. The attribute key names the
            // stored entry; for count and value actions it is also the extra key holding the long
            // payload, matching how CheckinManager packs the intent.
            final String eventName = intent.getStringExtra(EventsConstants.EVENT_NAME);
            final String attributeKey = intent.getStringExtra(EventsConstants.ATTRIBUTE_KEY);

            mCheckinDataStoreUtil.getCheckinDataStore(eventName).setStringValue(
                    EventsConstants.KEY_DDATE, CheckinUtils.getCurrentDateAsString());
            if (EventsConstants.ACTION_STORE_COUNT_INCREASE.equals(action)) {
                // A missing or zero count increments by one, so a count logged with operation 0
                // still records one occurrence; for example, operation 5 adds 5 and operation 0
                // adds 1.
                long count = intent.getLongExtra(attributeKey, 0);
                mCheckinDataStoreUtil.getCheckinDataStore(eventName).addToLongValue(
                        attributeKey, ((count == 0) ? 1 : count));
            } else if (EventsConstants.ACTION_EVENT_STRING.equals(action)) {
                final String value = intent.getStringExtra(EventsConstants.EXTRA_VALUE);
                mCheckinDataStoreUtil.getCheckinDataStore(eventName).setStringValue(
                        attributeKey, value);
            } else if (EventsConstants.ACTION_EVENT_VALUE.equals(action)) {
                // For value events the number sits under the attribute key, while the EXTRA_VALUE
                // string is a type label rather than the value.
                final long value = intent.getLongExtra(attributeKey, 0);
                // Now add the data type in the key
                final String valueType = intent.getStringExtra(EventsConstants.EXTRA_VALUE);
                // The stored key is EVENTS, the type and the attribute joined by EVENTS_SPLT_CHAR,
                // and writeCheckIn splits it back into those three parts. Repeated logs with the
                // same type and attribute sum into one long.
                final String key = CheckinEventWrapper.EVENTS
                                + CheckinEventWrapper.EVENTS_SPLT_CHAR + valueType
                                + CheckinEventWrapper.EVENTS_SPLT_CHAR + attributeKey;

                mCheckinDataStoreUtil.getCheckinDataStore(eventName).addToLongValue(key, value);
            } else if (EventsConstants.ACTION_EVENT_VALUES.equals(action)) {
                final long[] values = intent.getLongArrayExtra(attributeKey);
                final String[] valueTypes = intent.getStringArrayExtra(EventsConstants.EXTRA_VALUE);

                // Repeats the checks CheckinManager already makes: arrays that are missing, empty
                // or of unequal length are dropped without storing anything.
                if (valueTypes != null && values != null
                        && valueTypes.length != 0 && values.length != 0
                        && valueTypes.length == values.length) {
                    int size = valueTypes.length;
                    for (int i = 0; i < size; i++) {
                        final long value = values[i];
                        // Now add the data type in the key
                        final String valueType = valueTypes[i];
                        final String key = CheckinEventWrapper.EVENTS
                                + CheckinEventWrapper.EVENTS_SPLT_CHAR + valueType
                                + CheckinEventWrapper.EVENTS_SPLT_CHAR + attributeKey;
                        mCheckinDataStoreUtil.getCheckinDataStore(eventName).addToLongValue(
                                key, value);
                    }
                }
            } else if (EventsConstants.ACTION_SEGMENT.equals(action)) {
                final String segmentKey = intent.getStringExtra(EventsConstants.SEGMENT_KEY);
                final String segmentValue = intent.getStringExtra(EventsConstants.SEGMENT_VALUE);
                // The segment is stored as its Gson JSON string under the segment key. At report
                // time that entry is read back as a Set<String> and parsed again in appendSegment.
                mCheckinDataStoreUtil.getCheckinDataStore(eventName).addToStringSetValue(segmentKey, segmentValue);
            }
        }
    }

    /**
     * For each registered event name, gathers every stored key and value into chkinList and
     * publishes them as one check-in. Stores with no entries are skipped. A store is reset only
     * after a successful write, so a failed publish keeps its data for the next daily run.
     */
    private void handleDailyCheckinData(Intent intent) {
        Vector<KeyValuePair> chkinList = new Vector<KeyValuePair>();
        Map<String, ?> registrar = mCheckinDataStoreUtil.getAll();
        //send daily checkin for all the events
        for (String key : registrar.keySet()) {
            // The registrar's values are the event names; entries with a null value are skipped.
            String eventName = (String) registrar.get(key);
            if (eventName == null) {
                continue;
            }
            // The list is reused across events, so it must be cleared before collecting the next
            // event's pairs.
            chkinList.clear();
            CheckinDataStoreUtil.CheckinDataStore dataStore =
                    mCheckinDataStoreUtil.getCheckinDataStore(eventName);
            if (dataStore != null) {
                Map<String, ?> checkinData = dataStore.getAll();
                for (String currKey : checkinData.keySet()) {
                    Object value = checkinData.get(currKey);
                    KeyValuePair currPair = new KeyValuePair(currKey, value);
                    chkinList.add(currPair);
                }
            }

            Iterator<KeyValuePair> iterator = chkinList.iterator();
            if (chkinList.size() > 0) {
                boolean ret =
                        writeCheckIn(getBaseContext(), EventsConstants.CHECKIN_TAG,
                                eventName, iterator);
                if (ret) {
                    // clear the storage
                    mCheckinDataStoreUtil.getCheckinDataStore(eventName).resetValues();
                } else {
                    Log.e(LOG_TAG, "SendDataToCheckin failed");
                }
            }
        }
    }

    /**
     * The three CIM_CHECKIN_ID event names use CIM_CHECKIN_TAG; every other name, including null,
     * uses CHECKIN_TAG.
     */
    private String getEventTag(String eventName) {
        String eventTag = EventsConstants.CHECKIN_TAG;
        if ((eventName != null)
            && (eventName.equals(EventsConstants.CIM_CHECKIN_ID_INIT) ||
                eventName.equals(EventsConstants.CIM_CHECKIN_ID_SETTINGS) ||
                eventName.equals(EventsConstants.CIM_CHECKIN_ID_DAILYSTAT))
        ) {
            eventTag = EventsConstants.CIM_CHECKIN_TAG;
        }
        return eventTag;
    }

    /**
     * Each of the three CIM_CHECKIN_ID names selects its own version constant; any other name, or
     * null, gets EVENTS_VERSION.
     */
    private String getEventVersion(String eventName) {
        String eventVersion = EventsConstants.EVENTS_VERSION;
        if (eventName != null) {
            if (eventName.equals(EventsConstants.CIM_CHECKIN_ID_INIT)) {
                eventVersion = EventsConstants.CIM_CHECKIN_INIT_VERSION;
            } else if (eventName.equals(EventsConstants.CIM_CHECKIN_ID_SETTINGS)) {
                eventVersion = EventsConstants.CIM_CHECKIN_SETTINGS_VERSION;
            } else if (eventName.equals(EventsConstants.CIM_CHECKIN_ID_DAILYSTAT)) {
                eventVersion = EventsConstants.CIM_CHECKIN_DAILYSTAT_VERSION;
            } else {
                eventVersion = EventsConstants.EVENTS_VERSION;
            }
        }
        return eventVersion;
    }

    /**
     * Returns true only when the wrapper is created and published without an exception. It returns
     * false for a null context, for a constructor failure (including NoClassDefFoundError when the
     * check-in classes are absent at runtime), and for any exception while setting values or
     * publishing.
     */
    private boolean writeCheckIn(Context context, String event, String startEvent,
            Iterator<KeyValuePair> keyValueIterator) {
        if (context == null) {
            return false;
        }

        boolean ret = true;
        CheckinEventWrapper checkinEvent = null;
        try {
            checkinEvent =  new CheckinEventWrapper(
                    getEventTag(startEvent),
                    startEvent,
                    getEventVersion(startEvent)
            );
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (NoClassDefFoundError error) {
            Log.i(LOG_TAG, "Check-in not available, logging disabled");
        }

        if (checkinEvent != null) {
            try {
                KeyValuePair keyValuePair = null;
                String attributeKey = null;
                // Values are collected here first, so that several stored keys mapping to the same
                // attribute are merged before setValue is called once per attribute.
                Map<String, String> attributes = new HashMap<String, String>();
                while (keyValueIterator.hasNext()) {
                    keyValuePair = keyValueIterator.next();
                    Log.d(LOG_TAG, "Setting checkingEvent value for key = "
                            + keyValuePair.getKey() + " and value = " + (keyValuePair.getValue()));
                    attributeKey = keyValuePair.getKey();
                    if (attributeKey != null) {
                        // Keys containing the EVENTS text are treated as the encoded value keys
                        // built in handleCheckinRequest. A key that does not split into exactly
                        // EVENTS_SPLT_COUNT parts is dropped.
                        if (attributeKey.contains(CheckinEventWrapper.EVENTS)) {
                            // Index 0 is the events prefix, index 1 the logged value and
                            // index 2 the attribute key
                            String[] splittedString =
                                    attributeKey.split(CheckinEventWrapper.EVENTS_SPLT_CHAR,
                                            CheckinEventWrapper.EVENTS_SPLT_COUNT);
                            if (splittedString.length == CheckinEventWrapper.EVENTS_SPLT_COUNT) {
                                // Example: a stored key made of EVENTS, avg and lf joined by the
                                // separator, with value 12, becomes attribute lf with text avg +
                                // separator + 12. A second type logged for lf is appended after
                                // EVENTS_SPLT_COMMA.
                                appendAttribute(attributes, splittedString[2],
                                        splittedString[1]
                                        + CheckinEventWrapper.EVENTS_SPLT_CHAR
                                        + keyValuePair.getValue());
                            }
                        } else if (EventsConstants.SEGMENT_CLASS_SET.contains(attributeKey)) {
                            // attributeKey is segment key
                            appendSegment(checkinEvent, attributeKey, (Set<String>) keyValuePair.getValue());
                        } else {
                            // Everything else, such as the KEY_DDATE date string or plain counts,
                            // is sent as its String.valueOf text.
                            appendAttribute(attributes, attributeKey, String.valueOf(keyValuePair.getValue()));
                        }
                    }
                }
                for (String key : attributes.keySet()) {
                    checkinEvent.setValue(key, attributes.get(key));
                }
                // Publishing goes through the context's ContentResolver. An exception here makes
                // the whole event count as failed, so its store is not reset.
                checkinEvent.publish(context.getContentResolver());
            } catch (Exception e) {
                ret = false;
                Log.e(LOG_TAG, "SendDataToCheckin failed", e);
            }
        } else {
            ret = false;
        }
        return ret;
    }

    // check if it already exist, if yes, it is segmental data, append them
    private void appendAttribute(Map<String, String> attributes, String key, String value) {
        // Example: an existing "a" and a new "b" give "a" + EVENTS_SPLT_COMMA + "b". Order follows
        // the iteration order of the stored map.
        if (attributes.containsKey(key)) {
            attributes.put(key, attributes.get(key)
                    + CheckinEventWrapper.EVENTS_SPLT_COMMA + value);
        } else {
            attributes.put(key, value);
        }
    }

    /**
     * Each JSON string is parsed back into a DrainUiSegment and added as a separate segment of the
     * event. Keys other than SEGMENT_DRAIN_UI are ignored, and segments whose toSegment returns
     * null are skipped.
     */
    private void appendSegment(CheckinEventWrapper checkinEvent, String segmentKey, Set<String> jsonStringSet) {
        if (jsonStringSet == null || jsonStringSet.isEmpty()) {
            return;
        }
        for (String segmentJson : jsonStringSet) {
            if(EventsConstants.SEGMENT_DRAIN_UI.equals(segmentKey)) {
                DrainUiSegment segment = new Gson().fromJson(segmentJson, DrainUiSegment.class);
                if (segment != null) {
                    CheckinSegmentWrapper checkinSegment = segment.toSegment();
                    if (checkinSegment != null) {
                        checkinEvent.addSegment(checkinSegment);
                    }
                }
            }
        }
    }
}
