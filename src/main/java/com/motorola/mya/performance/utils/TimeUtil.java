/*
 * Holds millisecond duration constants and helpers that format timestamps, align them to hour, day
 * or four-hour boundaries, shift them by hours, and split seconds into hours and minutes. The
 * Calendar-based helpers work in the default time zone. The truncate methods divide epoch
 * milliseconds, so they align to UTC boundaries instead.
 */
package com.motorola.mya.performance.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {

  public final static long ONE_SECOND = 1000;
  public final static long ONE_MINUTE = 60 * ONE_SECOND;
  public final static long ONE_HOUR = 60 * ONE_MINUTE;
  public final static long FOUR_HOUR = 4 * ONE_HOUR;
  public final static long ONE_DAY = 24 * ONE_HOUR;

  public static String getFormattedTime(long timestamp) {
    return getFormattedTime(timestamp, "yyyy-MM-dd HH:mm:ss");
  }

  public static String getFormattedTime(long timestamp, String format) {
    // A new SimpleDateFormat per call uses the default locale and time zone.
    SimpleDateFormat formatter = new SimpleDateFormat(format);
    return formatter.format(new Date(timestamp));
  }

  /**
   * Clears minutes, seconds and milliseconds in the local time zone, e.g. 14:37:12.500 becomes
   * 14:00:00.000.
   */
  public static long alignHourlyTime(long inTime) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(inTime);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  public static long alignDailyTime(long inTime) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(inTime);
    // Setting AM_PM to AM with HOUR 0 yields local midnight of the same day.
    calendar.set(Calendar.AM_PM, Calendar.AM);
    calendar.set(Calendar.HOUR, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  public static long addHourForMillis(long inTime, int addHour){
    Date date = new Date();
    date.setTime(inTime);

    long outTime = date.getTime();
    outTime += (long) addHour * ONE_HOUR;
    return outTime;
  }

  public static Date addHour(Date inDate, int addHour){
    Date date = new Date();
    long outTime = inDate.getTime();
    outTime += (long) addHour * ONE_HOUR;
    date.setTime(outTime);
    return date;
  }

  public static Date truncate1Hour(Date inDate){
    long inTime= inDate.getTime() ;
    // Integer division drops the remainder, so 3 hours 59 minutes after the epoch becomes exactly
    // 3 hours.
    inTime = inTime /ONE_HOUR * ONE_HOUR;

    Date date=new Date();
    date.setTime(inTime);
    return date;
  }

  public static Date truncate4Hour(Date inDate) {
    long inTime = inDate.getTime();
    // Aligns to multiples of four hours since the epoch, i.e. 00:00, 04:00, 08:00 and so on in
    // UTC.
    inTime = inTime / FOUR_HOUR * FOUR_HOUR;

    Date date = new Date();
    date.setTime(inTime);
    return date;
  }

  private static final int SECONDS_PER_MINUTE = 60;
  private static final int SECONDS_PER_HOUR = 60 * 60;

  public static long truncate1HourInMillis(Date date) {
    return TimeUtil.truncate1Hour(date).getTime();
  }

  public static long truncate4HourInMillis(Date date) {
    return TimeUtil.truncate4Hour(date).getTime();
  }

  /**
   * Returns the current time moved back one calendar month; Calendar clamps the day of month when
   * the earlier month is shorter.
   */
  public static long getOneMonthMillis() {
    long currentTime = System.currentTimeMillis();
    //获取日历函数
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(currentTime);
    cal.add(Calendar.MONTH, -1);
    return cal.getTimeInMillis();
  }

  /**
   * Splits seconds into {hour, minute}. Below one hour the leftover seconds are dropped, e.g. 150
   * gives {0, 2}. From one hour up, minutes are rounded to the nearest hour and zeroed: 5400 gives
   * 1 h 30 min, then (30 + 30) / 60 adds an hour for {2, 0}, while 3700 gives {1, 0}.
   */
  public static int[] formatRemindTime(long seconds) {
    int hour = 0;
    int minute = 0;

    if (seconds >= SECONDS_PER_HOUR) {
      hour = (int) (seconds / SECONDS_PER_HOUR);
      seconds -= hour * SECONDS_PER_HOUR;
    }

    if (seconds >= SECONDS_PER_MINUTE) {
      minute = (int) (seconds / SECONDS_PER_MINUTE);
    }
    if (hour >= 1) {
      minute += 30;
      // SECONDS_PER_MINUTE serves here as the count of 60 minutes per hour.
      hour += minute / SECONDS_PER_MINUTE;
      minute = 0;
    }
    return new int[] { hour, minute };
  }
}
