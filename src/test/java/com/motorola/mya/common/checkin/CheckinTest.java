/*
 * Drives the check-in path end to end on Robolectric. Events logged through CheckinManager land in
 * a per-event SharedPreferences store once the CheckinService worker has run. Firing the scheduled
 * daily alarm then publishes that store as one CheckinEvent and empties it. runCheckinService
 * follows every step that starts the service, after logging and again after the alarm, because the
 * assertions read state that only the service's worker thread writes.
 */
package com.motorola.mya.common.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.HandlerThread;

import com.motorola.checkin.CheckinEvent;
import com.motorola.mya.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Check-in: what the app logs through CheckinManager is kept per event by CheckinService, and the
 * daily report that CheckinAlarm arms publishes it to the device's check-in store.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest {

    @Test
    public void loggedEventsAreKeptAndTheDailyReportPublishesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CheckinManager checkin = new CheckinManager(app, EventsConstants.EVENT_PERFORMANCE);
        // The two count logs, of 0 and then 2, are expected to leave 3 under "up" below.
        checkin.logEvent(EventsConstants.PERFORMANCE_UP, null, 0, CheckinManager.ATTRIBUTE_COUNT);
        checkin.logEvent(EventsConstants.PERFORMANCE_UP, null, 2, CheckinManager.ATTRIBUTE_COUNT);
        // com.a gets 3 here and 4 from the paired arrays next, so its key "EVENTS:com.a:co" must
        // hold 7, while com.b holds only its 5.
        checkin.logEvent(EventsConstants.PERFORMANCE_CO, "com.a", 3, CheckinManager.ATTRIBUTE_VALUE);
        checkin.logEvent(EventsConstants.PERFORMANCE_CO, new String[] {"com.a", "com.b"}, new long[] {4, 5},
                CheckinManager.ATTRIBUTE_VALUES);
        checkin.logEvent(EventsConstants.PERFORMANCE_PF, "on", 0, CheckinManager.ATTRIBUTE_STRING);
        DrainUiSegment segment = new DrainUiSegment();
        segment.sa.addAll(Arrays.asList("com.a", "com.b"));
        checkin.logDrainUiSegment(segment);
        // Logging only hands work to the service; nothing is in the store until its worker has
        // run.
        runCheckinService();

        SharedPreferences store = app.getSharedPreferences("CHECKINPerformance", 0);
        assertEquals(3L, store.getLong("up", 0));
        assertEquals(7L, store.getLong("EVENTS:com.a:co", 0));
        assertEquals(5L, store.getLong("EVENTS:com.b:co", 0));
        assertEquals("on", store.getString("pf", null));
        // "ddate" must carry today's date as CheckinUtils formats it.
        assertEquals(CheckinUtils.getCurrentDateAsString(), store.getString("ddate", null));

        // The daily alarm fires: the event is published, its store reset, the alarm armed again.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Sending the pending intent of the next scheduled alarm stands in for the daily alarm
        // going off; it starts the service again, hence the second run.
        alarms.getNextScheduledAlarm().operation.send();
        runCheckinService();
        assertEquals(1, CheckinEvent.PUBLISHED.size());
        CheckinEvent event = CheckinEvent.PUBLISHED.get(0);
        assertEquals(Arrays.asList("MOT_MAYA", "Performance", "1.2"), Arrays.asList(event.tag, event.name, event.version));
        Map<String, String> values = event.values;
        assertEquals("3", values.get("up"));
        assertEquals(new HashSet<>(Arrays.asList("com.a:7", "com.b:5")),
                new HashSet<>(Arrays.asList(values.get("co").split(","))));
        assertEquals("on", values.get("pf"));
        assertEquals(CheckinUtils.getCurrentDateAsString(), values.get("ddate"));
        assertEquals(Arrays.asList("drain_ui"), event.segmentNames);
        assertEquals("com.a,com.b", event.segments.get(0).get("sa"));
        // Publishing must clear the store so the next report starts from nothing.
        assertTrue(store.getAll().isEmpty());
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    /** Runs the CheckinService starts and waits for its worker to handle them. */
    private static void runCheckinService() {
        Host.settle();
        // The service's worker runs on a HandlerThread with its own looper; idling the looper of
        // the thread named after the IntentService runs the starts queued there.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("IntentService[CheckinService]")) {
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
    }
}
