/*
 * Checks ContextEngineClient and its per-publisher APIs against a ContextEngineProvider registered
 * under the publishers' authority. Writes leave the client as broadcasts with the request action,
 * which the requests helper picks out of everything the application sent. Reads come from rows
 * that the engine helper inserts into the provider. The tests cover each request's extras, how
 * states, locations, VIPs, likely numbers and drive devices are read and filtered, and where
 * location writes go depending on the advertised config version. They also cover empty answers
 * once the provider is gone, support checks against the feedback-types table, and MediatorUtils
 * parsing of broadcast intents.
 */
package com.motorola.context.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.motorola.context.engine.ContextEngineProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContextEngineClientTest {
    /**
     * Set anew in setUp before each test; the client below reads and writes through this
     * application.
     */
    private Application mApp;
    private ContextEngineClient mClient;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Registered before the client is built, so every read and insert in a test reaches this
        // provider.
        Robolectric.setupContentProvider(ContextEngineProvider.class, Publishers.AUTHORITY);
        mClient = new ContextEngineClient(mApp);
    }

    /** The engine's side: a row in its provider. */
    private void engine(Uri uri, Object... columns) {
        // Each call builds one row and inserts it at the given publisher URI, standing in for data
        // the engine would have written.
        ContentValues values = new ContentValues();
        // Steps by two: index i holds a column name and i + 1 its value. An odd-length list fails
        // on the last name with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columns.length; i += 2) {
            // String.valueOf turns every value into text, for example 41.5 into "41.5" and 7 into
            // "7", so the provider only ever receives strings.
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mApp.getContentResolver().insert(uri, values);
    }

    /**
     * Keeps only broadcasts with the request action, in the order they were sent, so other
     * broadcasts do not shift the indexes the tests check.
     */
    private List<Intent> requests() {
        List<Intent> requests = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (MediatorUtils.ACTION_REQUEST.equals(intent.getAction())) {
                requests.add(intent);
            }
        }
        return requests;
    }

    private static void assertRequest(Intent request, String event, String publisher,
            String requestId, String consumer, String... feedback) {
        // Every request is expected to carry these five extras. The consumer package is always the
        // fixed package checked below, whichever consumer string was passed.
        assertEquals(event, request.getStringExtra(MediatorUtils.EXTRA_EVENT));
        assertEquals(publisher, request.getStringExtra(MediatorUtils.EXTRA_PUBLISHER_KEY));
        assertEquals(requestId, request.getStringExtra(MediatorUtils.EXTRA_REQUEST_ID));
        assertEquals(consumer, request.getStringExtra(MediatorUtils.EXTRA_CONSUMER));
        assertEquals("com.motorola.mya", request.getStringExtra(MediatorUtils.EXTRA_CONSUMER_PACKAGE));
        // When pairs are given, the feedback map must equal them exactly, so an unexpected key
        // fails the check. When none are given, the feedback extra is not looked at.
        if (feedback.length > 0) {
            Map<String, String> expected = new HashMap<>();
            for (int i = 0; i < feedback.length; i += 2) {
                expected.put(feedback[i], feedback[i + 1]);
            }
            assertEquals(expected, request.getSerializableExtra(MediatorUtils.EXTRA_FEEDBACK));
        }
    }

    @Test
    public void requestsCarryTheirExtras() {
        InVehicleApi vehicle = mClient.getInVehicleApi();
        // A null config leaves the config extra off the subscribe request, yet unSubscribe with a
        // null config still sets it, as the checks on requests 0 and 1 show.
        vehicle.subscribe(null, "r1", "c1");
        vehicle.unSubscribe(null, "r1", "c1");
        // The device id 7 arrives in the feedback map as the string "7" under the key "did".
        vehicle.associateBt(7, "r1", "c1");
        vehicle.userCancelled("r1", "c1");
        // Calendar and location feedback add a config to the map. setDebugEnabled adds
        // LocationApi.CONFIG_LOCATION although no config is passed, and its flag arrives as
        // "true".
        mClient.getCalendarApi().userCancelled(CalendarApi.CONFIG_EVENT, "r2", "c2");
        mClient.getLocationApi().setDebugEnabled("r3", "c3", true);

        List<Intent> sent = requests();
        // Six calls give exactly six requests, so each call broadcasts exactly once.
        assertEquals(6, sent.size());
        String vehicleKey = Publishers.PUBLISHER_IN_VEHICLE;
        assertRequest(sent.get(0), "subscribe", vehicleKey, "r1", "c1");
        assertFalse(sent.get(0).hasExtra(MediatorUtils.EXTRA_CONFIG));
        assertRequest(sent.get(1), "subscribe_cancel", vehicleKey, "r1", "c1");
        assertTrue(sent.get(1).hasExtra(MediatorUtils.EXTRA_CONFIG));
        assertRequest(sent.get(2), "feedback", vehicleKey, "r1", "c1", "type", "associate_bt",
                "did", "7");
        assertRequest(sent.get(3), "feedback", vehicleKey, "r1", "c1", "type", "im_not_driving");
        assertRequest(sent.get(4), "feedback", Publishers.PUBLISHER_CALENDAR, "r2", "c2",
                "type", "im_not_in_meeting", "config", CalendarApi.CONFIG_EVENT);
        assertRequest(sent.get(5), "feedback", Publishers.PUBLISHER_LOCATION, "r3", "c3",
                "type", "enable_debug", "enable", "true", "config", LocationApi.CONFIG_LOCATION);
    }

    @Test
    public void statesAndListsAreReadFromTheEngine() {
        // Each getStates call returns a map from a row's config to its state, read from that
        // publisher's own URI.
        engine(Publishers.URI_BATTERY, "config", BatteryLevelApi.BATTERY_LEVEL_10, "state", "OUT");
        engine(Publishers.URI_CALENDAR, "config", CalendarApi.CONFIG_EVENT, "state", "MEETING");
        engine(Publishers.URI_DOWNTIME, "config", DowntimeApi.CONFIG_SETTING, "state", "IN");
        engine(Publishers.URI_SLEEP, "config", SleepApi.CONFIG_ANOMALY_OFF, "state", "Sleeping");
        assertEquals(Map.of(BatteryLevelApi.BATTERY_LEVEL_10, "OUT"),
                mClient.getBatteryLevelApi().getStates());
        assertEquals(Map.of(CalendarApi.CONFIG_EVENT, "MEETING"), mClient.getCalendarApi().getStates());
        assertEquals(Map.of(DowntimeApi.CONFIG_SETTING, "IN"), mClient.getDowntimeApi().getStates());
        assertEquals(Map.of(SleepApi.CONFIG_ANOMALY_OFF, "Sleeping"), mClient.getSleepApi().getStates());

        InVehicleApi vehicle = mClient.getInVehicleApi();
        // With no in-vehicle row the answer is false, and a SENSOR_NONE value keeps it false.
        assertFalse(vehicle.isInVehicle());
        engine(Publishers.URI_IN_VEHICLE, "value", InVehicleApi.SENSOR_NONE);
        assertFalse(vehicle.isInVehicle());

        LocationApi location = mClient.getLocationApi();
        // The home row is LEARNED with state IN, and the work row is USER_SET with state OUT. So
        // isInGeofence follows the state column, and the wildcard learned query returns only the
        // home row.
        engine(Publishers.URI_LOCATION, "config", LocationApi.CONFIG_HOME, "state", "IN",
                "source", "LEARNED", "address", "1 Home St", "latitude", 41.5, "longitude", -87.5);
        engine(Publishers.URI_LOCATION, "config", LocationApi.CONFIG_WORK, "state", "OUT",
                "source", "USER_SET", "address", "2 Work St");
        assertTrue(location.isInGeofence(LocationApi.CONFIG_HOME));
        assertFalse(location.isInGeofence(LocationApi.CONFIG_WORK));
        List<LocationInfo> learned = location.getLearnedLocations("*");
        assertEquals(1, learned.size());
        assertEquals("1 Home St", learned.get(0).getAddress());
        assertEquals(41.5, learned.get(0).getLatitude(), 0);
        // The id comes back as "1" for the first row written to the location table in this test.
        assertEquals("1", learned.get(0).getLocationId());

        // Two rows are of type call and one of type SMS, with scores 5, 9 and 7.
        engine(Publishers.URI_VIP, "contact_id", 1, "name", "Ann", "lookup_key", "a", "score", 5,
                "type", VipApi.TYPE_CALL);
        engine(Publishers.URI_VIP, "contact_id", 2, "name", "Bob", "lookup_key", "b", "score", 9,
                "type", VipApi.TYPE_CALL);
        engine(Publishers.URI_VIP, "contact_id", 3, "name", "Cy", "lookup_key", "c", "score", 7,
                "type", VipApi.TYPE_SMS);
        VipApi vip = mClient.getVipApi();
        List<String> names = new ArrayList<>();
        for (Vip v : vip.getVipList(-1)) {
            names.add(v.getName());
        }
        // With -1 every type is listed, ordered by score from high to low: Bob 9, Cy 7, Ann 5.
        assertEquals(Arrays.asList("Bob", "Cy", "Ann"), names);
        assertEquals(3, vip.getVipList(VipApi.TYPE_SMS).get(0).getContactId());
        // The value 2 is rejected with IllegalArgumentException, while -1 and both VipApi types
        // are accepted.
        assertThrows(IllegalArgumentException.class, () -> vip.getVipList(2));

        // The apostrophe in the name is part of the lookup, and both rows must still match it.
        engine(Publishers.URI_LIKELY_NUMBER, "name", "O'Neil", "type", VipApi.TYPE_CALL,
                "address_type", 2, "address", "555", "probability", 0.75, "Confidence", 0.5);
        engine(Publishers.URI_LIKELY_NUMBER, "name", "O'Neil", "type", VipApi.TYPE_CALL,
                "address_type", 1, "address", "777", "probability", 0.25, "Confidence", 0.5);
        // The third argument picks rows by address_type: 2 returns only "555", the row stored with
        // 2, while -1 returns both rows.
        List<LikelyNumber> numbers = vip.getLikelyNumber("O'Neil", VipApi.TYPE_CALL, 2);
        assertEquals(1, numbers.size());
        assertEquals("555", numbers.get(0).getNumber());
        // The probability stored as the text "0.75" comes back as the float 0.75.
        assertEquals(0.75f, numbers.get(0).getProbability(), 0);
        assertEquals(2, vip.getLikelyNumber("O'Neil", VipApi.TYPE_CALL, -1).size());
        // A type of 2 throws here, just as it does for getVipList.
        assertThrows(IllegalArgumentException.class, () -> vip.getLikelyNumber("O'Neil", 2, -1));

        // Both devices are connected. Car has usage, feedback and user-set contexts all 0, while
        // Headset has usage 1 and user-set 3, and SELECTION_DRIVING_DEVICE returns only Car.
        engine(Publishers.URI_DRIVING_BT, "mac", "00:11", "name", "Car", "usage_context", 0,
                "feedback_context", 0, "user_set_context", 0, "state", "CONNECTED", "bond_state", 12);
        engine(Publishers.URI_DRIVING_BT, "mac", "00:22", "name", "Headset", "usage_context", 1,
                "feedback_context", 0, "user_set_context", 3, "state", "CONNECTED", "bond_state", 12);
        List<DriveDevice> driving = vehicle.getDriveDevices(InVehicleApi.SELECTION_DRIVING_DEVICE);
        assertEquals(1, driving.size());
        assertEquals("Car", driving.get(0).getName());
        assertEquals("00:11", driving.get(0).getMac());
    }

    @Test
    public void locationsGoToFeedbackOrToTheProviderAsTheConfigVersionSays() {
        LocationApi location = mClient.getLocationApi();
        // With location advertised at version 1.0, wildcard reads ask for Home and then Work, and
        // setLocation and removeLocation broadcast feedback instead of writing rows.
        engine(Publishers.URI_CONTEXT_LIST, "publisher", Publishers.PUBLISHER_LOCATION,
                "version", "1.0", "config", LocationApi.CONFIG_HOME);
        engine(Publishers.URI_LOCATION, "config", LocationApi.CONFIG_WORK, "source", "USER_SET",
                "address", "2 Work St");
        engine(Publishers.URI_LOCATION, "config", LocationApi.CONFIG_HOME, "source", "USER_SET",
                "address", "1 Home St");
        engine(Publishers.URI_LOCATION, "config", LocationApi.CONFIG_HOME, "source", "LEARNED",
                "address", "3 Near Home St");

        // Version 1.0: the wildcard is asked as Home then Work; writes go as feedback.
        List<LocationInfo> userSet = location.getUserSetLocations("*");
        assertEquals(2, userSet.size());
        // Home comes first although the Work row was inserted first, so the order follows the
        // Home-then-Work queries, not the table. The learned home row is not counted as user-set.
        assertEquals("1 Home St", userSet.get(0).getAddress());
        assertEquals("2 Work St", userSet.get(1).getAddress());
        LocationInfo home = new LocationInfo();
        home.setTypes(LocationInfo.TYPE_HOME);
        home.setAddress("4 New Home St");
        // Returns the home config and sends a set_location feedback whose map holds that config
        // and the new address.
        assertEquals(LocationApi.CONFIG_HOME, location.setLocation(home));
        // Returns 1 but only sends a remove_location feedback. The table is untouched, so the read
        // below still finds both rows.
        assertEquals(1, location.removeLocation(LocationApi.CONFIG_WORK));
        List<Intent> sent = requests();
        assertEquals(2, sent.size());
        // Requests made on the caller's behalf carry no request id and use this consumer string.
        String consumer = "com.motorola.context.api.CONSUMER";
        assertRequest(sent.get(0), "feedback", Publishers.PUBLISHER_LOCATION, null, consumer);
        Map<?, ?> set = (Map<?, ?>) sent.get(0).getSerializableExtra(MediatorUtils.EXTRA_FEEDBACK);
        assertEquals("set_location", set.get("type"));
        assertEquals(LocationApi.CONFIG_HOME, set.get("config"));
        assertEquals("4 New Home St", set.get("address"));
        assertRequest(sent.get(1), "feedback", Publishers.PUBLISHER_LOCATION, null, consumer,
                "type", "remove_location", "config", LocationApi.CONFIG_WORK);
        assertEquals(2, location.getUserSetLocations("*").size());

        // Version 2.0 advertised: writes go to the provider, the wildcard goes as it is.
        engine(Publishers.URI_CONTEXT_LIST, "publisher", Publishers.PUBLISHER_LOCATION,
                "version", "2.0", "config", LocationApi.CONFIG_LOCATION);
        LocationInfo gym = new LocationInfo();
        gym.setConfig("Geofence=Gym;Version=2.0");
        gym.setSource(LocationInfo.SOURCE_USER_SET);
        gym.setAddress("5 Gym St");
        // The new row's id "4" follows the three location rows already in the table: Work, Home
        // and the learned home row.
        assertEquals("4", location.setLocation(gym));
        // Three user-set rows now exist (Work, Home and Gym); the learned row is still left out.
        assertEquals(3, location.getUserSetLocations("*").size());
        // Each removal deletes by config, including the full version 2 config string, and reports
        // one row removed, which leaves only Home.
        assertEquals(1, location.removeLocation("Geofence=Gym;Version=2.0"));
        assertEquals(1, location.removeLocation(LocationApi.CONFIG_WORK));
        assertEquals(1, location.getUserSetLocations("*").size());
        assertEquals(2, requests().size());
    }

    @Test
    public void withoutTheEngineReadsGiveEmptyAnswers() {
        // Resetting the resolver drops the registered provider, so every read below is expected to
        // give an empty list, an empty map or false rather than throw.
        ShadowContentResolver.reset();
        assertTrue(Publishers.getSupportedConfig(mApp).isEmpty());
        assertTrue(mClient.getBatteryLevelApi().getStates().isEmpty());
        assertTrue(mClient.getCalendarApi().getStates().isEmpty());
        assertTrue(mClient.getDowntimeApi().getStates().isEmpty());
        assertTrue(mClient.getSleepApi().getStates().isEmpty());
        assertFalse(mClient.getInVehicleApi().isInVehicle());
        // Null selections and null location filters also give empty lists when no provider is
        // present.
        assertTrue(mClient.getInVehicleApi().getDriveDevices(null).isEmpty());
        assertTrue(mClient.getLocationApi().getStates().isEmpty());
        assertTrue(mClient.getLocationApi().getLearnedLocations(null).isEmpty());
        assertTrue(mClient.getLocationApi().getUserSetLocations(null).isEmpty());
        assertTrue(mClient.getVipApi().getVipList(VipApi.TYPE_CALL).isEmpty());
        assertTrue(mClient.getVipApi().getLikelyNumber("Ann", VipApi.TYPE_CALL, -1).isEmpty());
    }

    @Test
    public void publishersReportWhatTheEngineSupports() {
        CalendarApi calendar = mClient.getCalendarApi();
        InVehicleApi vehicle = mClient.getInVehicleApi();
        LocationApi location = mClient.getLocationApi();
        // Before any rows exist, nothing is supported, and calendar cancellation reports false.
        assertTrue(Publishers.getSupportedConfig(mApp).isEmpty());
        assertFalse(calendar.isUserCancelledSupported());

        engine(Publishers.URI_CONTEXT_LIST, "publisher", Publishers.PUBLISHER_SLEEP,
                "version", "3.0", "config", SleepApi.CONFIG_ANOMALY_OFF);
        // Support checks match on their own publisher. So im_not_driving listed under the calendar
        // publisher leaves the vehicle's userCancelled unsupported.
        engine(Publishers.URI_FEEDBACK_TYPES, "publisher", Publishers.PUBLISHER_CALENDAR,
                "feedback", "im_not_in_meeting");
        engine(Publishers.URI_FEEDBACK_TYPES, "publisher", Publishers.PUBLISHER_IN_VEHICLE,
                "feedback", "associate_bt");
        engine(Publishers.URI_FEEDBACK_TYPES, "publisher", Publishers.PUBLISHER_CALENDAR,
                "feedback", "im_not_driving");
        engine(Publishers.URI_FEEDBACK_TYPES, "publisher", Publishers.PUBLISHER_LOCATION,
                "feedback", "enable_debug");
        // The one context-list row comes back with its publisher, version and config.
        SupportedConfig config = Publishers.getSupportedConfig(mApp).get(0);
        assertEquals(Publishers.PUBLISHER_SLEEP, config.getPublisher());
        assertEquals("3.0", config.getVersion());
        assertEquals(SleepApi.CONFIG_ANOMALY_OFF, config.getConfig());
        assertTrue(calendar.isUserCancelledSupported());
        assertTrue(vehicle.isAssociateBtSupported());
        // Only associate_bt is listed for the vehicle, so dissociation stays unsupported.
        assertFalse(vehicle.isDissociateBtSupported());
        assertFalse(vehicle.isUserCancelledSupported());
        assertTrue(location.isEnableDebugSupported());
        assertFalse(location.isUserCancelledSupported());
    }

    @Test
    public void mediatorUtilsParseOnlyTheirBroadcasts() {
        // getContextVersion reads the "version" extra of an init intent and throws
        // IllegalArgumentException for a change intent. getContextChangedEvent likewise rejects an
        // init intent.
        assertEquals("3.0", MediatorUtils.getContextVersion(
                new Intent(MediatorUtils.INTENT_CONTEXT_INIT).putExtra("version", "3.0")));
        assertThrows(IllegalArgumentException.class,
                () -> MediatorUtils.getContextVersion(new Intent(MediatorUtils.INTENT_CONTEXT_CHANGE)));
        assertThrows(IllegalArgumentException.class,
                () -> MediatorUtils.getContextChangedEvent(new Intent(MediatorUtils.INTENT_CONTEXT_INIT)));

        HashMap<String, String> states = new HashMap<>();
        states.put(LocationApi.CONFIG_HOME, LocationApi.STATE_IN_GEOFENCE);
        // A change event may carry a map of states instead of a single state; then getStates
        // returns that map and getState is null.
        ContextChangeEvent event = MediatorUtils.getContextChangedEvent(
                new Intent(MediatorUtils.INTENT_CONTEXT_CHANGE).setType("context/location")
                        .putExtra(MediatorUtils.INTENT_EXTRA_CONTEXT_STATES, states));
        assertEquals("location", event.getPublisher());
        assertEquals(states, event.getStates());
        assertNull(event.getState());

        // The action "c1" becomes the consumer and the other fields come from extras. With no
        // response id extra, getResponseId is null.
        MediatorResponse response = MediatorUtils.getMediatorResponse(new Intent("c1")
                .putExtra(MediatorUtils.EXTRA_EVENT, MediatorUtils.UNSUBSCRIBE_RESPONSE_EVENT)
                .putExtra(MediatorUtils.EXTRA_PUBLISHER_KEY, Publishers.PUBLISHER_LOCATION)
                .putExtra(MediatorUtils.EXTRA_CONFIG, LocationApi.CONFIG_HOME)
                .putExtra(MediatorUtils.EXTRA_STATUS, MediatorResponse.STATUS_FAILURE)
                .putExtra(MediatorUtils.EXTRA_STATE, LocationApi.STATE_OUT_GEOFENCE));
        assertEquals(MediatorUtils.UNSUBSCRIBE_RESPONSE_EVENT, response.getEvent());
        assertEquals(Publishers.PUBLISHER_LOCATION, response.getPublisher());
        assertEquals(LocationApi.CONFIG_HOME, response.getConfig());
        assertEquals(MediatorResponse.STATUS_FAILURE, response.getStatus());
        assertEquals(LocationApi.STATE_OUT_GEOFENCE, response.getState());
        assertNull(response.getResponseId());
    }
}
