/*
 * Reports device memory figures from /proc/meminfo and boot uptime from /proc/uptime. The two
 * used-memory percentages are computed independently. One pairs ActivityManager's available memory
 * with the MemTotal line. The other parses the MemFree, Buffers and Cached lines by prefix.
 * getTotalMemory scans raw bytes with matchText and extractMemValue, and getDevicRAM rescales its
 * result. On I/O errors the methods log or swallow the exception and return 0, so a failure looks
 * the same as a zero reading.
 */
package com.motorola.mya.performance.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SystemMemoryUtil {
  private static LogUtil.Logger logger = LogUtil.getLogger(
      SystemMemoryUtil.class.getSimpleName());

  /**
   * Returns (MemTotal minus available) / MemTotal as a whole percentage, truncated. For example, a
   * total of 4000000 kB with 1000000 kB available gives 0.75, returned as 75. An I/O error leaves
   * percent at 0.
   */
  public static int getUsedPercentage(Context context) {
    float percent = 0;
    try {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(mi);

      // availMem is in bytes; dividing by 1024 puts it in the same kB unit that /proc/meminfo
      // uses.
      long availableKb = mi.availMem / 1024;

      FileReader fileReader = new FileReader("/proc/meminfo");
      BufferedReader reader = new BufferedReader(fileReader, 2048);
      // Only the first line is read, so MemTotal is expected to be listed first.
      String memTotal = reader.readLine();
      memTotal = memTotal.substring(memTotal.indexOf("MemTotal:"));
      reader.close();
      // Stripping every non-digit run turns "MemTotal:   3809012 kB" into "3809012".
      memTotal = memTotal.replaceAll("\\D+", "");
      long total = Integer.parseInt(memTotal);
      percent = (float) (total - availableKb) / total;
      logger.i("getUsedPercentage percent : " + percent);
    } catch (IOException e) {
      e.printStackTrace();
      logger.e("getUsedPercentage error : " + e.getMessage());
    }
    return (int) (percent * 100);
  }

  /**
   * Counts used memory as total minus free, cached and buffers, as a truncated integer percentage.
   * For example, total 4000, free 500, cached 1000 and buffers 100 give 2400 * 100 / 4000 = 60.
   * Returns 0 if the file cannot be read.
   */
  public static int getUsedPercentage() {
    int percent = 0;
    BufferedReader br = null;
    try {
      long currmem = 0;
      long total = 0;
      long free = 0;
      long cached = 0;
      long buffers = 0;

      String str;
      br = new BufferedReader(new FileReader("/proc/meminfo"));
      int i = 0;
      while (br != null && (str = br.readLine()) != null) {
        // startsWith keeps lines such as "SwapCached:" from matching "Cached:".
        if (str.startsWith("MemTotal:")) {
          total = convertData(str);
        } else if (str.startsWith("MemFree:")) {
          free = convertData(str);
        } else if (str.startsWith("Buffers:")) {
          buffers = convertData(str);
        } else if (str.startsWith("Cached:")) {
          cached = convertData(str);
          // Reading stops at the Cached line, so a MemTotal, MemFree or Buffers line that comes
          // after it is never read and stays 0.
          break;
        }
        i++;
      }
      currmem = total - free;
      // With no MemTotal line, total stays 0 and currmem is not positive for a non-negative
      // MemFree, so the division by total is skipped.
      if (currmem > 0) {
        percent = (int) ((currmem - cached - buffers) * 100 / total);
      }
    } catch (FileNotFoundException fne) {
      fne.printStackTrace();
    } catch (IOException ie) {
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return percent;
  }

  /**
   * Returns the second whitespace-separated token as a long, e.g. 123 for "MemFree:   123 kB". Any
   * failure, including a line with only one token, yields 0.
   */
  private static long convertData(String source) {
    String[] split = source.split("\\s+");
    long value = 0;
    try {
      value = Long.parseLong(split[1]);
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Converts the kB figure from getTotalMemory to MB by dividing by 1024, truncating; 0 when the
   * total could not be read.
   */
  public static long getDevicRAM() {
    return getTotalMemory() / 1024;
  }

  /**
   * Parses the first whitespace token as seconds, e.g. 350735 for "350735.47 234388.90", dropping the
   * fraction, or returns 0 if it is not a number.
   */
  private long convertTime(String source) {
    String[] split = source.split("\\s+");
    long value = 0;
    try {
      value = (long) Double.parseDouble(split[0]);
    } catch (Exception e) {
    }
    return value;
  }

  /**
   * Returns MemTotal in kB by scanning at most the first 1024 bytes of /proc/meminfo. It returns 0
   * on an I/O error or when no MemTotal line appears in those bytes.
   */
  public static long getTotalMemory() {
    try {
      byte[] buffer = new byte[1024];
      long lTotal = 0;
      //opening meminfo file
      FileInputStream is = new FileInputStream("/proc/meminfo");
      int len = is.read(buffer);
      is.close();

      int length = buffer.length;
      // Only line starts are tested. After each check the inner while moves i to the newline, and
      // the loop's i++ steps to the next line's first byte. A nonzero total ends the loop.
      for (int i = 0; i < len && lTotal == 0; i++) {
        //search text MemTotal at the start of the line
        if (matchText(buffer, i, "MemTotal")) {
          // Moves into the matched word; extractMemValue then skips the remaining non-digit bytes
          // up to the first digit.
          i += 7;
          //search the value corresponding to the MemTotal
          lTotal = extractMemValue(buffer, i);
        }
        //search the end of line
        while (i < length && buffer[i] != 0x0A)
          i++;
      }
      return lTotal;
    } catch (IOException ioex) {
      return 0;
    }
  }

  /**
   * Parses the first run of ASCII digits at or after index, stopping at a newline or the buffer
   * end; returns 0 if neither yields a digit first.
   */
  private static long extractMemValue(byte[] buffer, int index) {
    //Skip to numeric
    while (index < buffer.length && buffer[index] != 0x0A) {
      if (buffer[index] >= 0x30 && buffer[index] <= 0x39) {
        //looks like we have a number
        //get the number
        int start = index;
        index++;
        while (index < buffer.length
            && buffer[index] >= 0x30 && buffer[index] <= 0x39)
          index++;
        // Builds the string from the digit bytes using 0 as the high byte of each char, which is
        // exact for ASCII digits.
        return Integer.parseInt(new String(buffer, 0, start, index - start));
      }
      index++;
    }
    return 0;
  }

  /**
   * Compares text with the bytes starting at index, char by char. It returns false without
   * comparing when fewer than text.length() + 1 bytes remain from index.
   */
  private static boolean matchText(byte[] buffer, int index, String text) {
    int i = index;
    int j = 0;
    if (i + text.length() >= buffer.length) {
      return false;
    } else {
      while (j < text.length()) {
        if (buffer[i] != text.charAt(j)) {
          return false;
        } else {
          i++;
          j++;
        }
      }
      return true;
    }
  }

  /**
   * Returns system uptime in whole seconds from the first field of /proc/uptime, keeping the value
   * of the last line read; 0 if the file is missing or unreadable.
   */
  public long getTimeFromBoot() {
    long value = 0;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/uptime"));
      String str = null;
      while ((str = reader.readLine()) != null) {
        logger.i("convertTime(line)[0] = " + convertTime(str));
        value = convertTime(str);
      }
    } catch (FileNotFoundException fne) {
      fne.printStackTrace();
    } catch (IOException ie) {
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return value;
  }
}
