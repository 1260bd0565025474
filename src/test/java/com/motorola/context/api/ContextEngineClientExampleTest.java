/*
 * Follows one caller through the in-vehicle context. The test seeds the engine's provider with a
 * supported config and a current state, then subscribes through the client and checks the request
 * broadcast that results. It parses hand-built answer and change intents with MediatorUtils and
 * finally reads the state back. The provider registered on the publishers' authority holds the
 * rows that both the engine side and the client read.
 */
package com.motorola.context.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.motorola.context.engine.ContextEngineProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The context engine client as a caller uses it: it checks what the engine supports, subscribes to
 * the in-vehicle context, reads the engine's answer and change broadcasts, and reads the state.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextEngineClientExampleTest {

    @Test
    public void followTheInVehicleContext() {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the inserts below, because the resolver routes writes on this authority
        // to this provider.
        Robolectric.setupContentProvider(ContextEngineProvider.class, Publishers.AUTHORITY);
        // The engine's side: what it supports and its current state.
        ContentValues supported = new ContentValues();
        supported.put("publisher", Publishers.PUBLISHER_IN_VEHICLE);
        supported.put("version", "2.0");
        supported.put("config", InVehicleApi.CONFIG_GPS_BT);
        app.getContentResolver().insert(Publishers.URI_CONTEXT_LIST, supported);
        ContentValues state = new ContentValues();
        state.put("value", InVehicleApi.SENSOR_INVEHICLE);
        app.getContentResolver().insert(Publishers.URI_IN_VEHICLE, state);

        // The supported config is read back from the context-list row inserted above; its config
        // is then used for the subscription.
        InVehicleApi vehicle = new ContextEngineClient(app).getInVehicleApi();
        List<SupportedConfig> configs = Publishers.getSupportedConfig(app);
        assertEquals(InVehicleApi.CONFIG_GPS_BT, configs.get(0).getConfig());
        // The consumer string given here is the action the engine's answer arrives on, as the
        // response intent below shows.
        vehicle.subscribe(configs.get(0).getConfig(), "req-1", "com.example.CONSUMER");

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The subscribe request is the last broadcast sent. Its consumer package extra holds the
        // app's own package name, not the consumer action.
        Intent request = sent.get(sent.size() - 1);
        assertEquals(MediatorUtils.ACTION_REQUEST, request.getAction());
        assertEquals(MediatorUtils.SUBSCRIBE_EVENT, request.getStringExtra(MediatorUtils.EXTRA_EVENT));
        assertEquals(Publishers.PUBLISHER_IN_VEHICLE,
                request.getStringExtra(MediatorUtils.EXTRA_PUBLISHER_KEY));
        assertEquals(InVehicleApi.CONFIG_GPS_BT, request.getStringExtra(MediatorUtils.EXTRA_CONFIG));
        assertEquals(app.getPackageName(),
                request.getStringExtra(MediatorUtils.EXTRA_CONSUMER_PACKAGE));

        // The engine answers on the consumer's action, then reports a change.
        MediatorResponse response = MediatorUtils.getMediatorResponse(
                new Intent("com.example.CONSUMER")
                        .putExtra(MediatorUtils.EXTRA_EVENT, MediatorUtils.SUBSCRIBE_RESPONSE_EVENT)
                        .putExtra(MediatorUtils.EXTRA_RESPONSE_ID, "req-1")
                        .putExtra(MediatorUtils.EXTRA_STATUS, MediatorResponse.STATUS_SUCCESS));
        // The consumer is taken from the intent's action, because the intent carries no consumer
        // extra.
        assertEquals("com.example.CONSUMER", response.getConsumer());
        assertEquals("req-1", response.getResponseId());
        assertEquals(MediatorResponse.STATUS_SUCCESS, response.getStatus());
        // The type "context/InVehicle" yields the publisher "InVehicle", the part after the slash.
        ContextChangeEvent change = MediatorUtils.getContextChangedEvent(
                new Intent(MediatorUtils.INTENT_CONTEXT_CHANGE).setType("context/InVehicle")
                        .putExtra(MediatorUtils.INTENT_EXTRA_CONTEXT_STATE,
                                InVehicleApi.SENSOR_INVEHICLE));
        assertEquals("InVehicle", change.getPublisher());
        assertEquals(InVehicleApi.SENSOR_INVEHICLE, change.getState());

        // Reads true because the provider row's value was stored as SENSOR_INVEHICLE at the start
        // of the test.
        assertTrue(vehicle.isInVehicle());
    }
}
