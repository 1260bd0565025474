// Shared background thread pool for short one-off tasks.
package com.motorola.mya.performance.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolUtils {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private ThreadPoolUtils() {
    }

    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }
}
