/*
 * Callbacks to show, restore and refresh a selection-count action bar.
 */
package com.motorola.mya.performance.ui.adapter;

public interface UpdateUiCallback {
    void createCountActionBar();
    void recoveryNomalActionBar();
    void updateActionBarCount();
}
