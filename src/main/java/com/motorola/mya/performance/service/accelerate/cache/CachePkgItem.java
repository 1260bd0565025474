/*
 * Holds a package's isKill and isGcm flags, which FastCache overwrites together on every add.
 */
package com.motorola.mya.performance.service.accelerate.cache;

public class CachePkgItem {
    public boolean isKill = false;
    public boolean isGcm = false;
}
