/*
 * Turns numbers into display strings: byte counts as K or M with two decimals, power values with
 * two decimals, and rates scaled by 60 per denominator with no decimals. Results that format as
 * zero or negative zero become "0".
 */
package com.motorola.mya.performance.utils;

import java.text.DecimalFormat;

public class NumUtil {
    public static String getTrafficShow(double num) {
        DecimalFormat myFormatter = new DecimalFormat("0.00");
        if (num > 0) {
            double kb = num / 1024;
            // For example, 1536 gives kb 1.5 and "1.50K", and 3,145,728 gives mb 3 and "3.00M".
            // Values of 1024 or less, and all non-positive values, return "0".
            if (kb > 1) {
                double mb = kb / 1024;
                if (mb > 1) return myFormatter.format(mb) + "M";
                else return myFormatter.format(kb) + "K";
            }
        }
        return "0";

    }

    public static String getConsumePowerShow(double num) {
        DecimalFormat myFormatter = new DecimalFormat("0.00");
        String resultNum = myFormatter.format(num);
        // DecimalFormat rounds half-even by default. A small negative such as -0.001 formats as
        // "-0.00", which is why that text is also mapped to "0".
        if ("0.00".equals(resultNum) || "-0.00".equals(resultNum)) {
            return "0";
        } else {
            return resultNum;
        }
    }

    public static String getMinutesShow(double num, double denominator) {
        DecimalFormat myFormatter = new DecimalFormat("0");
        // A denominator that truncates to 0, such as 0.5, is replaced by 1. For example, num 3
        // with denominator 12 gives 15.
        String resultNum = myFormatter.format(num * 60 / ((int)denominator == 0 ? 1 :denominator));
        if ("0".equals(resultNum) || "-0".equals(resultNum)) {
            return "0";
        } else {
            return resultNum;
        }
    }

    /**
     * 获取按照次数进行统计的结果数值(Int)
     * @param num 使用功能的统计结果
     * @param denominator 判断是否有使用功能的结果
     * @return (int)(num*60/denominator)，denominator 取整为 0 时按 1 计算
     */
    public static int getMinutes(double num, double denominator) {
        return (int) (num * 60 / ((int)denominator == 0 ? 1 :denominator));
    }
}
