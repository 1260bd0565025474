/*
 * Holds a notification flag and the millisecond time FastCache last set it.
 */
package com.motorola.mya.performance.service.accelerate.cache;

public class CacheNotifItem {
    public boolean isNotif = false;
    public long time = 0;
}
