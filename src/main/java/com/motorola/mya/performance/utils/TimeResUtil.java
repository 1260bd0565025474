/*
 * Formats durations and counts into localized text, choosing singular or plural unit strings from
 * app resources. Durations are split with TimeUtil's millisecond constants, so input must be in
 * milliseconds.
 */
package com.motorola.mya.performance.utils;

import android.content.Context;
import android.content.res.Resources;

import com.motorola.mya.performance.R;

import java.text.DecimalFormat;

public final class TimeResUtil {

  /**
   * Joins nonzero hours, minutes and seconds (two decimals) with their units and no separators.
   * For example, 3725500 ms gives 1 hour, 2 minutes and 5.50 seconds. Zero, negative or sub-10 ms
   * input gives an empty string.
   */
  public static String getFormattedDuration(Context context, long durationTime) {
    StringBuilder formattedTime = new StringBuilder();
    Resources res = context.getResources();
    long hour = durationTime / TimeUtil.ONE_HOUR;
    long min = durationTime % TimeUtil.ONE_HOUR / TimeUtil.ONE_MINUTE;
    double second = durationTime % TimeUtil.ONE_MINUTE / (double) TimeUtil.ONE_SECOND;

    if (hour > 0) {
      formattedTime.append(hour);
      if (hour  < 2) {
        formattedTime.append(res.getString(R.string.pf_unit_hour));
      } else {
        formattedTime.append(res.getString(R.string.pf_unit_hour_plural));
      }
    }
    if (min > 0) {
      formattedTime.append(min);
      if (min < 2) {
        formattedTime.append(res.getString(R.string.pf_unit_minute));
      } else {
        formattedTime.append(res.getString(R.string.pf_unit_minute_plural));
      }
    }
    if (second >= 0.01) {
      formattedTime.append(new DecimalFormat("0.00").format(second));
      // Values below 2 take the singular unit, so 1.50 seconds is singular too.
      if (second < 2) {
        formattedTime.append(res.getString(R.string.pf_unit_second));
      } else {
        formattedTime.append(res.getString(R.string.pf_unit_second_plural));
      }
    }

    return formattedTime.toString();
  }

  /**
   * Uses the singular count unit for counts below 2, including 0 and negatives, and the plural one
   * otherwise.
   */
  public static String getFormattedCountString(Context context, int count) {
    StringBuilder formattedCount = new StringBuilder();
    String suffixText = "";
    if (count < 2) {
      suffixText = context.getResources().getString(R.string.pf_unit_count);
    } else {
      suffixText = context.getResources().getString(R.string.pf_unit_count_plural);
    }
    formattedCount.append(count).append(suffixText);
    return formattedCount.toString();
  }
}
