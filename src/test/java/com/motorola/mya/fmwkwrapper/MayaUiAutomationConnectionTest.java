/*
 * Holds the fixtures shared by the forwarder tests and one test of losing the connection.
 * installCompanion creates the companion service and registers its binder so that binding to
 * COMPANION returns it; the tests call it before connect. onWorker runs a blocking call on a new
 * thread while the test thread keeps draining the main looper, where the bind result is delivered.
 * read returns all of a descriptor's bytes as UTF-8 text.
 */
package com.motorola.mya.fmwkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MayaUiAutomationConnectionTest {
    static final ComponentName COMPANION = new ComponentName("com.motorola.mya.fmwkwrapper",
            "com.motorola.mya.fmwkwrapper.MayaUiAutomationService");

    /** The companion app installed on the device: its service answers the connection's bind. */
    static MayaUiAutomationService installCompanion(Application app) {
        Intent intent = new Intent().setComponent(COMPANION);
        MayaUiAutomationService companion =
                Robolectric.buildService(MayaUiAutomationService.class, intent).create().get();
        // Without this registration a bind of an intent naming COMPANION would not reach the built
        // service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, COMPANION,
                companion.onBind(intent));
        return companion;
    }

    /**
     * Runs a call on a worker thread, as UiAutomation's callers do, while the main looper delivers
     * the service connection; returns its result or throws what it threw.
     */
    static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polls every 5 ms: idling the main looper lets the worker's pending bind complete,
        // whereas a plain task.get() here would block the very thread that must deliver it.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Rethrows the worker's own exception so callers such as assertThrows see its type
            // rather than ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    static String read(ParcelFileDescriptor fd) throws IOException {
        try (InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void shellInputGoesThroughAndALostConnectionRaisesUntilConnectedAgain()
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MayaUiAutomationService companion = installCompanion(app);
        MayaUiAutomationConnection connection = new MayaUiAutomationConnection(app);
        // Before any connect, calls must fail with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> connection.setRotation(0));

        onWorker(() -> {
            connection.connect(null, 0);
            return null;
        });
        ParcelFileDescriptor[] out = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor[] in = ParcelFileDescriptor.createPipe();
        // Closing the stream after writing closes the write end, so the command reading in[0] sees
        // end of input after "maya\n"; tr then upper-cases it to "MAYA\n".
        try (OutputStream source = new FileOutputStream(in[1].getFileDescriptor())) {
            source.write("maya\n".getBytes(StandardCharsets.UTF_8));
        }
        connection.executeShellCommand("tr a-z A-Z", out[1], in[0]);
        assertEquals("MAYA\n", read(out[0]));

        // The companion's process dies: the system tells the connection bound last, the forwarder's.
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        // The forwarder's connection is taken to be the one bound last, so only that one is told
        // the service went away.
        bound.get(bound.size() - 1).onServiceDisconnected(COMPANION);
        assertThrows(IllegalStateException.class,
                () -> connection.setRotation(UiAutomation.ROTATION_FREEZE_0));
        assertThrows(IllegalStateException.class,
                () -> connection.executeShellCommand("true", out[1]));
        // After the loss even disconnect raises, until connect runs again.
        assertThrows(IllegalStateException.class, connection::disconnect);

        onWorker(() -> {
            connection.connect(null, 0);
            return null;
        });
        assertTrue(companion.isConnected());
        assertTrue(connection.setRotation(UiAutomation.ROTATION_UNFREEZE));
        connection.disconnect();
        // Disconnect must leave the companion reporting no connection.
        assertFalse(companion.isConnected());
    }
}
