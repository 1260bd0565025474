/*
 * Checks action dispatch in both service bases. ActionIntentService routes each intent by action
 * on its worker thread, with unmatched actions going to the default. ActionService returns the
 * annotated method's Integer from onStartCommand, falling back to START_NOT_STICKY. ActionClass
 * rejects an action mapped to two methods and an annotation with no actions, and the last test
 * shows a service built on a rejected class serving every intent by its default.
 */
package com.motorola.mya.performance.utils.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;

import com.motorola.mya.performance.utils.action.cmpts.ActionIntentService;
import com.motorola.mya.performance.utils.action.cmpts.ActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatchTest {

    /**
     * Handlers run off the test thread, so results go to a thread-safe static list and a latch the
     * test waits on.
     */
    public static class WorkService extends ActionIntentService {
        static final List<String> sHandled = new CopyOnWriteArrayList<>();
        /**
         * Two counts, one per intent the test starts.
         */
        static final CountDownLatch sDone = new CountDownLatch(2);

        @Action("work")
        public void onWork(Intent intent) {
            sHandled.add("work");
            sDone.countDown();
        }

        @Override
        protected void defaultActionMethod(Intent intent) {
            sHandled.add("default " + intent.getAction());
            sDone.countDown();
        }
    }

    public static class StickyService extends ActionService {
        @Action("keep")
        public Integer onKeep(Intent intent, int flags, int startId) {
            return START_REDELIVER_INTENT;
        }

        /**
         * A null result is not passed through; onStartCommand answers START_NOT_STICKY instead.
         */
        @Action("unsure")
        public Integer onUnsure(Intent intent, int flags, int startId) {
            return null;
        }
    }

    /**
     * "keep" appears on both methods, which ActionClass rejects.
     */
    public static class TwiceService extends ActionService {
        @Action("keep")
        public Integer onKeep(Intent intent, int flags, int startId) {
            return START_STICKY;
        }

        @Action({"stop", "keep"})
        public Integer onStop(Intent intent, int flags, int startId) {
            return START_STICKY;
        }
    }

    /**
     * Not a service: only its annotation, with an empty action list, is read.
     */
    public static class Unnamed {
        @Action({})
        public void onNothing() {
        }
    }

    @Test
    public void servicesDispatchTheirActionsAndFallBackToTheDefault() throws Exception {
        ServiceController<WorkService> work = Robolectric.buildService(WorkService.class).create();
        // "other" has no annotated method, so it goes to the default; it is started first so the
        // expected order is default then work.
        work.withIntent(new Intent("other")).startCommand(0, 1);
        work.withIntent(new Intent("work")).startCommand(0, 2);
        // Bounded at five seconds so a lost intent fails instead of hanging.
        assertTrue(WorkService.sDone.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("default other", "work"), WorkService.sHandled);
        work.destroy();

        StickyService sticky = Robolectric.buildService(StickyService.class).create().get();
        assertEquals(Service.START_REDELIVER_INTENT, sticky.onStartCommand(new Intent("keep"), 0, 1));
        assertEquals(Service.START_NOT_STICKY, sticky.onStartCommand(new Intent("unsure"), 0, 2));
        assertEquals(Service.START_NOT_STICKY, sticky.onStartCommand(new Intent("other"), 0, 3));
        // A null intent has no action to match and gets the same fallback.
        assertEquals(Service.START_NOT_STICKY, sticky.onStartCommand(null, 0, 4));
    }

    @Test
    public void aDuplicateOrEmptyActionFails() {
        // The exact message is checked so each failure is told apart from the other.
        assertEquals("One action to one method!!!",
                assertThrows(RuntimeException.class, () -> new ActionClass(TwiceService.class))
                        .getMessage());
        assertEquals("Action value is needed.",
                assertThrows(RuntimeException.class, () -> new ActionClass(Unnamed.class))
                        .getMessage());
        // A service whose actions cannot be read handles every intent by its default.
        TwiceService twice = Robolectric.buildService(TwiceService.class).create().get();
        // onKeep would return START_STICKY, but after the failed read "keep" maps to nothing and
        // gets the fallback.
        assertEquals(Service.START_NOT_STICKY, twice.onStartCommand(new Intent("keep"), 0, 1));
    }
}
