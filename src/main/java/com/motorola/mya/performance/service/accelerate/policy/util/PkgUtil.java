/*
 * Reads memory figures: the summed proportional set size of given processes, the total RAM listed
 * in the kernel's meminfo file, and the share of it in use. Both file readers parse only the first
 * line, taking the digits that follow "MemTotal:".
 */
package com.motorola.mya.performance.service.accelerate.policy.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class PkgUtil {

    private static final String MEM_INFO_PATH = "/proc/meminfo";

    /**
     * Sums getTotalPss (kB) across the processes and converts to MB with integer division, so
     * 150000 kB gives 146; a null or empty result, or a sum not above zero, gives 0.
     */
    public static int computeMemory(ActivityManager activityManager, int[] pids) {
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(pids);
        int mem = 0 ;
        if (memInfo != null && memInfo.length > 0) {
            int memTmp = 0;

            for (int i = 0; i < memInfo.length; i++) {
                memTmp += memInfo[i].getTotalPss();
            }

            if (memTmp > 0) {
                mem = memTmp;
            }
        }
        return mem/ 1024;
    }

    public static int  getUsedPercentage(Context context) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so this turns it into kB to match the meminfo figure.
        long avalMemKb = memoryInfo.availMem / 1024;
        float percent = 0;

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(MEM_INFO_PATH);
            BufferedReader reader = new BufferedReader(fileReader, 2048);
            String firstLine = reader.readLine();
            String memTotalLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
            reader.close();
            // All non-digits are stripped, so "MemTotal:  3800000 kB" parses to 3800000.
            long totalMemKb = Integer.parseInt(memTotalLine.replaceAll("\\D+", ""));
            //percent of memory usage
            percent = (float) (totalMemKb - avalMemKb) / totalMemKb;
        } catch (IOException e) {
            e.printStackTrace();
        }


        return (int)(percent * 100);
    }

    public static long getTotalMemSize() {
        FileReader fileReader = null;
        long totalMemKb = 0;
        try {
            fileReader = new FileReader(MEM_INFO_PATH);
            BufferedReader reader = new BufferedReader(fileReader, 2048);
            String firstLine = reader.readLine();
            String memTotalLine = firstLine.substring(firstLine.indexOf("MemTotal:"));
            reader.close();
            totalMemKb = Integer.parseInt(memTotalLine.replaceAll("\\D+", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The value is in kB, or 0 if reading the file threw an IOException.
        return totalMemKb;
    }
}
