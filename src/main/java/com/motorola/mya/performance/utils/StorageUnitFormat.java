/*
 * Formats a byte count with Android's Formatter using the application context, and returns "0" for
 * zero or negative sizes; the second array element is always empty.
 */
package com.motorola.mya.performance.utils;

import android.text.format.Formatter;

import com.motorola.mya.performance.PerformanceApp;

public class StorageUnitFormat {
    private static LogUtil.Logger logger = LogUtil.getLogger(StorageUnitFormat.class.getSimpleName());

    public static String[] formatFileSize(long fileSize){
        String size = fileSize <= 0 ? "0" : Formatter.formatFileSize(
                PerformanceApp.getApplication(), fileSize);
        return new String[]{size, ""};
    }
}
