// Hour and day windows of the hourly battery records; builds on TimeUtil.
package com.motorola.mya.performance.utils;

/**
 * A record's recordTime is the aligned hour at which it was saved, so it covers the hour before.
 * In the same way a day's records lie in (day start, day end].
 */
public final class HourlyUtils {

    public static final long HOUR = TimeUtil.ONE_HOUR;

    private static final int RETAIN_DAYS = 7;

    private HourlyUtils() {
    }

    public static long alignHourlyTime(long inTime) {
        return TimeUtil.alignHourlyTime(inTime);
    }

    /**
     * Start of the 7-day retention window that ends at the given aligned hour.
     */
    public static long last7DayStartTime(long alignedHourTime) {
        return alignedHourTime - RETAIN_DAYS * TimeUtil.ONE_DAY;
    }

    /**
     * {start, end} of the local day containing startTime; start is its midnight.
     */
    public static long[] wholeDayTime(long startTime) {
        long dayStart = TimeUtil.alignDailyTime(startTime);
        return new long[] { dayStart, dayStart + TimeUtil.ONE_DAY };
    }

    /**
     * Save time of the whole day a record belongs to: the end of the day window (start, end]
     * that holds recordTime. A record at midnight closes the day before.
     */
    public static long getWholeDaySaveTime(long recordTime) {
        return wholeDayTime(recordTime - 1)[1];
    }
}
