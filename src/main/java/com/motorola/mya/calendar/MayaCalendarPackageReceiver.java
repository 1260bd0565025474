// Package receiver of MayaCalendarService: refreshes whether the Hangouts and Skype apps are enabled.
package com.motorola.mya.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by MayaCalendarService for PACKAGE_ADDED, PACKAGE_REMOVED and PACKAGE_CHANGED. Any
 * package change re-reads the dependent packages' state; the service re-fetches the meetings only
 * when that state changed.
 */
public class MayaCalendarPackageReceiver extends BroadcastReceiver {
    private static final String TAG = "MayaCalendarPkgReceiver";

    private final MayaCalendarService mService;

    public MayaCalendarPackageReceiver(MayaCalendarService service) {
        mService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MayaCalendarUtils.CALENDAR_DEBUG) Log.d(TAG, "onReceive " + intent);
        mService.updateDepPackageState();
    }
}
