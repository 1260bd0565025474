/*
 * On application start, this asks a content provider to delete the rows under one URI, then
 * initialises the performance component, then refreshes the permission display state. Each step
 * has its own try block, so a failure in one step, such as the provider being absent, does not
 * stop the steps after it.
 */
package com.motorola.mya;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.support.annotation.Keep;

import com.motorola.mya.common.utils.MayaPermissionDisplay;
import com.motorola.mya.performance.PerformanceApp;

@Keep
public class App extends Application {
    private static final String TAG = "CimApp";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ContentResolver resolver = getApplicationContext().getContentResolver();
            // The delete passes no selection and no arguments, so the provider decides which rows
            // this URI covers.
            Uri conversationUri = Uri.parse("content://com.motorola.assist.provider.SuggestionProvider/ce");
            resolver.delete(conversationUri,null,null);
        } catch (Exception ignore) {
        }
        try {
            PerformanceApp.getInstance().onCreate(this);
        } catch (Exception ignore) {
        }
        try {
            MayaPermissionDisplay.getInstance().updatePermission(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
