/*
 * Enumerates the power-use categories an app can be checked against.
 */
package com.motorola.mya.performance.service.battery.logic;

public enum CheckType {
    MOBILE_DATA,
    WIFI,
    GPS,
    WAKELOCK,
    AUTO_START
}
