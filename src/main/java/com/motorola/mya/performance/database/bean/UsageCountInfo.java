/*
 * Plain holder for an hourly usage time and an hourly total power.
 */
package com.motorola.mya.performance.database.bean;

public class UsageCountInfo {
    public long hourlyUsageTime;
    public double hourlyTotalPower;
}
