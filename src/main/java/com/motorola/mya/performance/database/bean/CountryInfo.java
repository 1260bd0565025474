/*
 * Plain holder pairing a country code with a language string.
 */
package com.motorola.mya.performance.database.bean;

public class CountryInfo {
    public String countryCode;
    public String language;
}
