/*
 * Walks a caller through MayaUiAutomationConnection against the companion service that
 * installCompanion registers: connect, rotate the screen, inject a touch, run a shell command,
 * disconnect. The connect call goes through onWorker because it waits for the bind, which is
 * delivered on the main looper.
 */
package com.motorola.mya.fmwkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.UiAutomation;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The UiAutomation forwarder as a caller uses it: connect (it binds the companion app's service and
 * waits for it, so off the main thread), turn the screen, tap, run a shell command, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class MayaUiAutomationConnectionExampleTest {

    @Test
    public void driveTheDeviceThroughTheCompanion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MayaUiAutomationService companion = MayaUiAutomationConnectionTest.installCompanion(app);
        MayaUiAutomationConnection connection = new MayaUiAutomationConnection(app);
        MayaUiAutomationConnectionTest.onWorker(() -> {
            connection.connect(null, 0);
            return null;
        });
        assertTrue(companion.isConnected());

        // Freezing at 90 degrees must show up as the default display's rotation through the window
        // manager.
        assertTrue(connection.setRotation(UiAutomation.ROTATION_FREEZE_90));
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        assertEquals(Surface.ROTATION_90, windows.getDefaultDisplay().getRotation());

        long now = SystemClock.uptimeMillis();
        MotionEvent tap = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0);
        assertTrue(connection.injectInputEvent(tap, true));
        // The companion must have recorded the very event object passed in.
        assertSame(tap, companion.injected().get(0));

        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        // Output goes to the pipe's write end; read drains the read end to end of stream and
        // decodes it as UTF-8.
        connection.executeShellCommand("echo hello", pipe[1]);
        assertEquals("hello\n", MayaUiAutomationConnectionTest.read(pipe[0]));

        connection.disconnect();
    }
}
