/*
 * Shows ActionBroadcastReceiver used as a caller would: one annotated method covers two actions,
 * and defaultActionMethod takes the rest. The test registers a single receiver for three actions,
 * sends one broadcast of each and checks that each reached the expected method in send order.
 */
package com.motorola.mya.performance.utils.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.motorola.mya.performance.utils.action.cmpts.ActionBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The action dispatch bases as a caller uses them: a receiver names one method per action with
 * {@link Action}; the actions it has no method for go to its default.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatchExampleTest {
    static final String CLEAN = "com.example.action.CLEAN";
    static final String SCAN = "com.example.action.SCAN";
    static final String OTHER = "com.example.action.OTHER";

    /**
     * Records a line per call, naming the method and the action, so both routing and order can be
     * asserted.
     */
    public static class StorageReceiver extends ActionBroadcastReceiver {
        final List<String> handled = new ArrayList<>();

        /**
         * One method covers both actions listed in the annotation.
         */
        @Action({CLEAN, SCAN})
        public void onStorage(Context context, Intent intent) {
            handled.add("storage " + intent.getAction());
        }

        @Override
        protected void defaultActionMethod(Context context, Intent intent) {
            handled.add("default " + intent.getAction());
        }
    }

    @Test
    public void eachActionReachesItsMethod() {
        Application app = RuntimeEnvironment.getApplication();
        StorageReceiver receiver = new StorageReceiver();
        IntentFilter filter = new IntentFilter(CLEAN);
        filter.addAction(SCAN);
        // OTHER must be in the filter too, or it would never be delivered and the default would
        // never run.
        filter.addAction(OTHER);
        app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        app.sendBroadcast(new Intent(SCAN));
        app.sendBroadcast(new Intent(OTHER));
        app.sendBroadcast(new Intent(CLEAN));
        // Broadcasts wait on the main looper; idling delivers them in the order sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("storage " + SCAN, "default " + OTHER, "storage " + CLEAN),
                receiver.handled);
    }
}
