package com.motorola.mya.performance.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StorageResUtils {

    /**
     * Long convert to String for Format needed UI display
     * @param longResource Storage resource (Long)
     * @param context App context
     * @return The format by UI needed(String)
     */
    public static String getFileSizeStr(long longResource, Context context) {
       return Formatter.formatFileSize(context, longResource);
    }

    /**
     * Returns the first number in the text as an int, or -1. "12 GB" gives 12, while "1.5 GB"
     * fails parseInt and gives -1, as does text without digits.
     */
    public static int getQuantityCntFromFileSizeStr(String formatString) {
        int resInt = -1;
        if (!TextUtils.isEmpty(formatString)) {
            Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
            Matcher matcher = pattern.matcher(formatString);
            try {
                matcher.find();
                resInt = Integer.parseInt(matcher.group());
            } catch (Exception e) {
                Log.w("StorageResUtils", "Parse String to Integer error.");
            }
        }
        return resInt;
    }
}
