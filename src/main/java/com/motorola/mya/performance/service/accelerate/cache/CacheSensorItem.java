/*
 * Holds a sensor flag and the millisecond time FastCache last set it.
 */
package com.motorola.mya.performance.service.accelerate.cache;

public class CacheSensorItem {
    public boolean sensor = false;
    public long time = 0;
}
