/*
 * Runs tasks on the main UI thread by posting them to a Handler bound to the main Looper,
 * optionally after a delay in milliseconds.
 */
package com.motorola.mya.performance.utils;

import android.os.Handler;
import android.os.Looper;

public class UiTaskExecutor {

  Handler mMainHandler;

  public UiTaskExecutor() {
    mMainHandler = new Handler(Looper.getMainLooper());
  }

  public void execute(Runnable task) {
    mMainHandler.post(task);
  }

  public void execute(Runnable task, long delay) {
    mMainHandler.postDelayed(task, delay);
  }
}
