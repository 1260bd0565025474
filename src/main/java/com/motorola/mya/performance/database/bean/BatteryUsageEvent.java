/*
 * Holds one usage event: package, class, timestamp and event type, all public and set by the
 * constructor.
 */
package com.motorola.mya.performance.database.bean;

/**
 * A storage bean of a usage event.
 */
public class BatteryUsageEvent {

    public static final long MIN_INTERVAL_TIME = 1L;

    public BatteryUsageEvent(String packageName, String className, long timeStamp, int eventType) {
        this.mPackage = packageName;
        this.mClass = className;
        this.mTimeStamp = timeStamp;
        this.mEventType = eventType;
    }

    public String mPackage;
    public String mClass;
    public long mTimeStamp;
    public int mEventType;

    /**
     * Equal only when all four fields match; if the other event has a null mClass or mPackage the
     * result is false, even when comparing an event with itself.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof BatteryUsageEvent)) {
            return false;
        }
        BatteryUsageEvent event = (BatteryUsageEvent) (object);
        if (event != null && event.mClass != null && event.mPackage != null) {
            return event.mPackage.equals(mPackage) && event.mClass.equals(mClass)
                    && event.mEventType == mEventType && event.mTimeStamp == mTimeStamp;
        }
        return false;
    }

}
