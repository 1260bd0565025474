/*
 * Holds one dumped task; RunningManager reads its pkg and pos.
 */
package com.motorola.mya.performance.service.accelerate.runningApp;

public class TaskRecord {
    public String pkg;
    public String pkgA;
    public int pos;
    public int stackId;
}
