/*
 * Keeps three process-wide tables: isKill and isGcm flags keyed by package name, and sensor and
 * notification flags keyed by uid. The uid entries also carry the wall-clock time of their last
 * write. Every method is static and synchronized on the class, so all readers and writers share
 * one lock. Add methods create an entry the first time a key is seen and overwrite its fields
 * after that. Getters return the stored item itself, so a caller holding it sees later writes to
 * that key.
 */
package com.motorola.mya.performance.service.accelerate.cache;

import android.util.ArrayMap;

public class FastCache {

    private static ArrayMap<String, CachePkgItem> sCacheItems = new ArrayMap<String, CachePkgItem>();

    private static ArrayMap<Integer, CacheSensorItem> sSenorItems = new ArrayMap<Integer, CacheSensorItem>(2);

    private static ArrayMap<Integer, CacheNotifItem> sNotifItems = new ArrayMap<Integer, CacheNotifItem>(2);


    public static synchronized void addPkgCache(String pkg, boolean isKill, boolean isGcm) {
        CachePkgItem item = sCacheItems.get(pkg);
        if (item == null) {
            item = new CachePkgItem();
            sCacheItems.put(pkg, item);
        }
        item.isKill = isKill;
        item.isGcm = isGcm;
    }

    /**
     * Only the package table is emptied; sensor and notification entries keep their flags and
     * times.
     */
    public static synchronized void clearCache() {
        sCacheItems.clear();
    }

    public static synchronized void addSensorCache(int uid, boolean sensor) {
        CacheSensorItem item = sSenorItems.get(uid);
        if (item == null) {
            item = new CacheSensorItem();
            sSenorItems.put(uid, item);
        }
        item.sensor = sensor;
        // The time is taken on every call, so it marks the latest write even when the flag value
        // is unchanged.
        item.time = System.currentTimeMillis();
    }

    public static synchronized void addNotifCache(int uid, boolean notif) {
        CacheNotifItem item = sNotifItems.get(uid);
        if (item == null) {
            item = new CacheNotifItem();
            sNotifItems.put(uid, item);
        }
        item.isNotif = notif;
        item.time = System.currentTimeMillis();
    }

    public static final synchronized CacheSensorItem getSensorItem(int uid) {
        return sSenorItems.get(uid);
    }

    public static final synchronized CacheNotifItem getNotifItem(int uid) {
        return sNotifItems.get(uid);
    }

    public static final synchronized CachePkgItem getKillAppName(String packageName) {
        return sCacheItems.get(packageName);
    }

    /**
     * Writes one line per package. For example, com.a with isGcm true and isKill false gives
     * "com.a ---gcm--- true ---kill--- false>>>", where the trailing >>> marks an entry whose
     * isKill is false.
     */
    public static synchronized String dump() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sCacheItems.size(); i++) {
            CachePkgItem item = sCacheItems.valueAt(i);
            sb.append(sCacheItems.keyAt(i));
            sb.append(" ---gcm--- ");
            sb.append(item.isGcm);
            sb.append(" ---kill--- ");
            sb.append(item.isKill);
            if (!item.isKill) {
                sb.append(">>>");
            }
            sb.append("\n");
        }
        return sb.toString();
    }
}
