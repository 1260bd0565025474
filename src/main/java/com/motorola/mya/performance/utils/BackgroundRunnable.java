/*
 * Runs work on one shared background HandlerThread. initialize() starts the thread and stores the
 * application context, and creating any subclass instance schedules its run() there, so
 * constructing it is the whole call. Calling initialize() again quits the earlier looper and
 * replaces the thread, handler and context. Until initialize() succeeds, instances are only logged
 * and never run; quit() stops the current looper.
 */
package com.motorola.mya.performance.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The class for running routine in background safely.
 */
public abstract class BackgroundRunnable implements Runnable {
    private static final LogUtil.Logger logger = LogUtil.getLogger("BackgroundRunnable");

    private static final String BACKGROUND_THREAD_NAME = "PerformanceBgThread";
    private static final int BACKGROUND_THREAD_PRIORITY = 1;

    private static HandlerThread sBackgroundThread;
    private static Handler sBackgroundHandler;
    private static Context sContext;

    /**
     * Call initialize() before use.
     *
     * @return true it's initialized, or false it is fail.
     */
    public static final boolean initialize(final Context context) {
        // On re-initialization, work still queued on the old looper is dropped when that looper
        // quits.
        if (sContext != null) {
            if (sBackgroundHandler != null) {
                final Looper looper = sBackgroundHandler.getLooper();
                if (looper != null) {
                    // Stop the previous background thread.
                    looper.quit();
                }
            }
            sBackgroundHandler = null;
            sBackgroundThread = null;
            sContext = null;
        }
        sBackgroundThread = new HandlerThread(BACKGROUND_THREAD_NAME, BACKGROUND_THREAD_PRIORITY);
        sBackgroundThread.start();
        // getLooper() waits for the started thread to create its looper; null means the thread
        // ended first.
        final Looper looper = sBackgroundThread.getLooper();
        if (looper == null) {
            logger.e("Background thread looper is null");
            return false;
        }
        sBackgroundHandler = new Handler(looper);
        // Keeps the application context, so the stored reference does not pin a shorter-lived
        // caller context.
        sContext = context.getApplicationContext();
        return true;
    }

    /**
     * Return context if initialized, else null.
     */
    protected static final Context getContext() {
        if (sContext == null) {
            logger.e("Context is null.");
        }
        return sContext;
    }

    /**
     * Access sContext, null check included.
     */
    protected static final ContentResolver getContentResolver() {
        if (sContext == null) {
            logger.e("Context is null.");
            return null;
        }
        return sContext.getContentResolver();
    }

    /**
     * Because the constructor posts itself, every instance is scheduled once, as soon as it is
     * created. When created on the background thread itself, run() executes inline before the
     * constructor returns.
     */
    public BackgroundRunnable() {
        if (Thread.currentThread() == sBackgroundThread) {
            // If caller is already on background thread, run codes without message queue.
            run();
            return;
        }
        // Make it ready then awake.
        if (sBackgroundHandler != null) {
            sBackgroundHandler.post(this);
        } else {
            logger.e("Background handler is null.");
        }
    }

    /**
     * Always goes through the queue, even when called on the background thread; delayMillis is
     * passed to postDelayed as is.
     */
    public BackgroundRunnable(final long delayMillis) {
        if (sBackgroundHandler != null) {
            sBackgroundHandler.postDelayed(this, delayMillis);
        } else {
            logger.e("Background handler is null.");
        }
    }

    /**
     * The handler is kept, so later posts reach a quit looper and never run.
     */
    public static final void quit() {
        if (sBackgroundHandler != null) {
            sBackgroundHandler.getLooper().quit();
        }
    }
}
