/*
 * Static helpers for the calendar code: day-end timestamps, de-duplicated email and meeting URL
 * extraction, date formatting, phone validation with libphonenumber and address lookup with the
 * platform Geocoder. CALENDAR_DEBUG gates the debug logging used across the calendar classes. Both
 * the phone check and the address check tie their result to a locale's country, which is how
 * MayaCalendarSelectionHelper tells primary-locale hits from fallbacks.
 */
package com.motorola.mya.calendar;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MayaCalendarUtils {
    private static final String TAG = "MayaCalendarUtils";
    /**
     * True on every build type except "user".
     */
    public static final boolean CALENDAR_DEBUG = !"user".equals(Build.TYPE);

    private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    /**
     * Keeps the date in the default time zone and sets the clock to 23:59:59.999, so a timestamp
     * at 08:15 on some day returns the last millisecond of that same day.
     */
    public static long getEndOfDay(long timestamp) {
        // Generate end of day timestamp.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTimeInMillis();
    }

    public static List<String> getEmails(@NonNull String text) {
        // A HashSet drops repeated addresses, so the returned list has no duplicates and no fixed
        // order.
        HashSet<String> uniqMails = new HashSet<String>();
        Matcher m =  Patterns.EMAIL_ADDRESS.matcher(text);
        while(m.find()) {
            uniqMails.add(text.substring(m.start(0), m.end(0)));
        }
        return new ArrayList<String>(uniqMails);
    }

    public static List<String> getUrls(Context context, @NonNull String text) {
        HashSet<String> uniqUrls = new HashSet<String>();
        // meeting_url_pattern is a filtered pattern to reference what the matched URLs to be
        Pattern urlPattParser = Pattern.compile(
                context.getResources().getString(R.string.meeting_url_pattern), Pattern.CASE_INSENSITIVE);

        // WEB_URL below identifies valid URLs within a given input
        Matcher m =  Patterns.WEB_URL.matcher(text);
        while(m.find()) {
            String urln = text.substring(m.start(0), m.end(0));
            // A URL is kept if the resource pattern is found anywhere in it, ignoring case; a full
            // match is not needed.
            Matcher match = urlPattParser.matcher(urln);
            if (match.find()) {
                uniqUrls.add(urln);
            }
        }
        return new ArrayList<String>(uniqUrls);
    }

    public static String getDate(long milliSeconds, String dateFormat, Locale locale)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, locale);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        // The output uses the default time zone, so the same millisecond value can print
        // differently on devices set to other zones.
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static boolean isValidPhoneNumber(String phoneNumber, Locale locale) {
        boolean isValid = false;
        try {
            // The locale's country is the default region for numbers without an international
            // prefix. The number must also be valid for that region, so a valid number from
            // another country returns false.
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phoneNumber, locale.getCountry());
            isValid = phoneNumberUtil.isValidNumberForRegion(number, locale.getCountry());
            if (CALENDAR_DEBUG) Log.d(TAG, "isValid " + isValid + ", phone number " + phoneNumber
                    + ", country " + locale.getCountry());
        } catch (NumberParseException e) {
            // Unparsable input is not passed on as an error; it simply yields false.
            if (CALENDAR_DEBUG) Log.d(TAG, "NumberParseException was thrown: " + e.toString());
        }

        return isValid;
    }

    public static String formatAddress(Context context, String address, Locale locale) {
        String formattedAddress = null;
        Geocoder geocoder = new Geocoder(context, locale);
        // Without a geocoder backend the method returns null without querying.
        if (Geocoder.isPresent()) {
            try {
                // Only the single best match is requested, and only it is checked against the
                // locale's country.
                List<Address> addresses = geocoder.getFromLocationName(address, 1);

                if (addresses != null && !addresses.isEmpty()) {
                    Address convertedAddress = addresses.get(0);
                    String country = convertedAddress.getCountryCode();

                    // Keep the result only if its country code matches the given locale.
                    formattedAddress = (country != null && country.equals(locale.getCountry())) ? convertedAddress.getAddressLine(0) : null;

                    if (CALENDAR_DEBUG) {
                        Log.d(TAG, "formatted addr " + formattedAddress + ", origin address "
                                + address + ", converted address " + convertedAddress.getAddressLine(0));
                    }
                }
            } catch (IOException e) {
                // A failed lookup also yields null, the same as no match or a country mismatch.
                if (CALENDAR_DEBUG) Log.d(TAG, "IOException was thrown: " + e.toString());
            }
        }

        return formattedAddress;
    }
}
