// Stand-in for the privileged companion app's MayaUiAutomationService (package
// com.motorola.mya.fmwkwrapper), which MayaUiAutomationConnection binds. It does on the Robolectric
// device what it is asked where it can: it turns the display, keeps the input events injected, and
// runs shell commands with their output written to the caller's pipe.
package com.motorola.mya.fmwkwrapper;

import android.accessibilityservice.IAccessibilityServiceClient;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.view.InputEvent;
import android.view.WindowAnimationFrameStats;
import android.view.WindowContentFrameStats;
import android.view.WindowManager;

import org.robolectric.Shadows;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MayaUiAutomationService extends Service {
    private final List<InputEvent> mInjected = new ArrayList<>();
    private boolean mConnected;

    /** The input events injected so far. */
    public List<InputEvent> injected() {
        return mInjected;
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Runs the command with the source as its input and its output written to the sink, and closes
     * both. They are closed through streams on their descriptors: ParcelFileDescriptor.close
     * reaches into java.io, which this JDK does not open to Robolectric.
     */
    private void run(String command, ParcelFileDescriptor sink, ParcelFileDescriptor source) {
        try (OutputStream out = new FileOutputStream(sink.getFileDescriptor())) {
            Process process = new ProcessBuilder("sh", "-c", command).start();
            try (OutputStream in = process.getOutputStream()) {
                if (source != null) {
                    copy(new FileInputStream(source.getFileDescriptor()), in);
                }
            }
            copy(process.getInputStream(), out);
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(command, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in) {
            input.transferTo(out);
        }
    }

    private final IMayaUiAutomationService.Stub mBinder = new IMayaUiAutomationService.Stub() {
        @Override
        public void connect(IAccessibilityServiceClient client, int flags) {
            mConnected = true;
        }

        @Override
        public void disconnect() {
            mConnected = false;
        }

        @Override
        public boolean injectInputEvent(InputEvent event, boolean sync) {
            mInjected.add(event);
            return true;
        }

        /** Freezes the display at the rotation asked; the unfreeze and keep-current values keep it. */
        @Override
        public boolean setRotation(int rotation) {
            if (rotation >= 0) {
                WindowManager windows = (WindowManager) getSystemService(WINDOW_SERVICE);
                Shadows.shadowOf(windows.getDefaultDisplay()).setRotation(rotation);
            }
            return true;
        }

        @Override
        public void executeShellCommand(String command, ParcelFileDescriptor fd) {
            run(command, fd, null);
        }

        @Override
        public void executeShellCommandUpdated(String command, ParcelFileDescriptor sink,
                ParcelFileDescriptor source) {
            run(command, sink, source);
        }

        // Not done by this stand-in: no caller here asks for them.
        @Override
        public Bitmap takeScreenshot(int width, int height) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean clearWindowContentFrameStats(int windowId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public WindowContentFrameStats getWindowContentFrameStats(int windowId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clearWindowAnimationFrameStats() {
            throw new UnsupportedOperationException();
        }

        @Override
        public WindowAnimationFrameStats getWindowAnimationFrameStats() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void grantRuntimePermission(String packageName, String permission, int userId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void revokeRuntimePermission(String packageName, String permission, int userId) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }
    };
}
