// Regex patterns used by the calendar module to find links in meeting descriptions.
package com.motorola.mya.calendar;

import android.util.Patterns;

import java.util.regex.Pattern;

public class MayaCalendarPatterns {
    /**
     * Web URLs as the platform's autolinking finds them, with or without a scheme, e.g.
     * "meet.google.com/abc-defg-hij". Taken from the hidden Patterns.AUTOLINK_WEB_URL.
     */
    public static final Pattern AUTOLINK_WEB_URL = Patterns.AUTOLINK_WEB_URL;
}
