/*
 * Contract for a trace that records battery data at screen-off and hourly.
 */
package com.motorola.mya.performance.service.battery.trace;

public interface ITrace {
    void saveForScreenOff();
    void saveForHourly();
}
