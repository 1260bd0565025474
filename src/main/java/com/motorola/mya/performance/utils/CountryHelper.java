/*
 * Copies the country code and language of the current configuration locale into a new CountryInfo.
 */
package com.motorola.mya.performance.utils;

import android.content.Context;

import com.motorola.mya.performance.database.bean.CountryInfo;

import java.util.Locale;

public class CountryHelper {

    public static CountryInfo getCountryInfo(Context context) {
        CountryInfo info = new CountryInfo();
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.getCountry gives an empty string when the locale has no region.
        info.countryCode = locale.getCountry();
        info.language = locale.getLanguage();
        return info;
    }
}
