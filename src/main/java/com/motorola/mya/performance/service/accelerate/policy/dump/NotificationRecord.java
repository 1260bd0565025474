/*
 * Plain data holder pairing a uid with an integer flag.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

public class NotificationRecord {
    public int uid;
    public int flag;
}
