/*
 * Reports storage size and usage for the data partition through StatFs and for all mounted volumes
 * through StorageManager, and also offers unit conversion and screen width. The all-volume
 * percentage sums available and total bytes over mounted volumes. For the primary volume it
 * prefers the size from the proxy. It falls back to the data-partition percentage when the summed
 * total is 0.
 */
package com.motorola.mya.performance.utils;

import android.app.Activity;
import android.content.Context;
import android.icu.math.BigDecimal;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.motorola.mya.common.reflection.StorageManagerProxy;
import com.motorola.mya.performance.common.CommonApp;

import java.io.File;
import java.util.List;

/**
 * For storage feature common utils
 */

public class StorageUtils {
    /**
     * Unit selectors for changeFileSizeUnit; they are public static fields that are not final.
     */
    public static int UNTIT_KB = 0;
    public static int UNTIT_MB = 1;
    public static int UNTIT_GB = 2;

    /**
     * use for Internal Storage
     */
    public static long getStorageTotalSize() {
        File dataFile = Environment.getDataDirectory();
        StatFs sf = new StatFs(dataFile.getPath());
        // Both values are long, so the multiplication is done in long.
        return sf.getBlockSizeLong() * sf.getBlockCountLong();
    }

    /**
     * use for Internal Storage
     */
    public static long getStorageAvailableSize() {
        File data = Environment.getDataDirectory();
        StatFs sf = new StatFs(data.getPath());
        return sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
    }

    /**
     * use for Internal Storage
     */
    private static int getStorageUsedPercentage() {
        File data = Environment.getDataDirectory();
        StatFs sf = new StatFs(data.getPath());
        long mTotalMemory = sf.getBlockCountLong();
        long mFreeMemory = sf.getAvailableBlocksLong();
        // For example, 1000 blocks with 250 free give (1 - 0.25) * 100 = 75; the cast truncates
        // toward zero.
        return (int) ((1.0 - 1.0 * mFreeMemory / mTotalMemory) * 100.0);
    }

    /**
     * Divides by 1024 per unit step. For example, 1,572,864 bytes in UNTIT_MB is 1.5, which
     * becomes 1.5 again after rounding with mulNum 2. An unknown unit gives 0.0, and a result of
     * 0.0 or a mulNum of 0 or less returns the value without rounding.
     */
    public static double changeFileSizeUnit(long fileSizeLong, int mulNum, int unit) {
        double fileSizeDouble = 0.0;
        if (unit == UNTIT_KB) {
            fileSizeDouble = fileSizeLong / 1024.0;
        } else if (unit == UNTIT_MB) {
            fileSizeDouble = fileSizeLong / (1024.0 * 1024.0);
        } else if (unit == UNTIT_GB) {
            fileSizeDouble = fileSizeLong / (1024.0 * 1024.0 * 1024.0);
        }
        if (fileSizeDouble != 0.0) {
            BigDecimal b = new BigDecimal(fileSizeDouble);
            if (mulNum > 0) {
                // Rounds to mulNum decimal places through the ICU BigDecimal, then converts back
                // to double.
                fileSizeDouble = b.setScale(mulNum, 4).doubleValue();
            } else {
                return fileSizeDouble;
            }
        }
        return fileSizeDouble;
    }

    /**
     * use for External Storage with sdcard
     */
    public static long getAllStorageAvailableSize() {
        // Volumes that are not mounted, or whose proxy path is empty, add nothing; a StatFs
        // failure on a path adds 0 through the private helper.
        StorageManager storageManager = (StorageManager) CommonApp.getApplication().getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumeList = storageManager.getStorageVolumes();
        long availableAllStorageSize = 0L;
        if (volumeList != null) {
            for (StorageVolume volume : volumeList) {
                if (!volume.getState().equals(Environment.MEDIA_MOUNTED)) {
                    continue;
                }
                String path = StorageManagerProxy.getStorageVolumePath(volume);
                if (!TextUtils.isEmpty(path)) {
                    availableAllStorageSize += getStorageAvailableSize(path);
                }
            }
        }
        return availableAllStorageSize;
    }

    /**
     * use for External Storage with sdcard
     */
    public static int getAllStorageUsedPercentage() {
        StorageManager storageManager = (StorageManager) CommonApp.getApplication().getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumeList = storageManager.getStorageVolumes();
        long totalAllStorageSize = 0L, availableAllStorageSize = 0L;
        if (volumeList != null) {
            for (StorageVolume volume : volumeList) {
                if (!volume.getState().equals(Environment.MEDIA_MOUNTED)) {
                    continue;
                }
                String path = StorageManagerProxy.getStorageVolumePath(volume);
                if (!TextUtils.isEmpty(path)) {
                    availableAllStorageSize += getStorageAvailableSize(path);
                    long totalSpaceSize = 0L;
                    // For the primary volume, the size reported by the proxy is used when it is
                    // nonzero; otherwise, and for every other volume, the StatFs total of the path
                    // is used.
                    totalSpaceSize = volume.isPrimary() ? StorageManagerProxy.getPrimaryStorageSize() : 0L;
                    totalSpaceSize = (totalSpaceSize == 0L) ? getStorageTotalSize(path) : totalSpaceSize;
                    totalAllStorageSize += totalSpaceSize;
                }
            }
        }
        if (totalAllStorageSize != 0L) {
            // For example, 32 GB available out of 128 GB total gives (1 - 0.25) * 100 = 75.
            return (int) ((1.0 - 1.0 * availableAllStorageSize / totalAllStorageSize) * 100.0);
        } else {
            // Reached when no mounted volume has a path or every total came out 0.
            return getStorageUsedPercentage();
        }
    }

    /**
     * Any exception from StatFs, such as one for a path that cannot be read, yields 0 so that the
     * callers' sums continue.
     */
    private static long getStorageAvailableSize(String path) {
        long availableBlocks, blockSize;
        try {
            StatFs sf = new StatFs(path);
            blockSize = sf.getBlockSizeLong();
            availableBlocks = sf.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        return availableBlocks * blockSize;
    }

    private static long getStorageTotalSize(String path) {
        long allBlocks, blockSize;
        try {
            StatFs sf = new StatFs(path);
            blockSize = sf.getBlockSizeLong();
            allBlocks = sf.getBlockCountLong();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        return allBlocks * blockSize;
    }


    /**
     * Width in pixels of the default display, as reported by the activity's window manager.
     */
    public static int getScreenWidth(Activity activity) {
        final DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
