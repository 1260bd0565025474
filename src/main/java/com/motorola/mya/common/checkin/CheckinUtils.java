// Helpers for check-in data.
package com.motorola.mya.common.checkin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckinUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Today's local date, e.g. "2024-03-05"; stored as ddate and published with the event.
     */
    public static String getCurrentDateAsString() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }
}
