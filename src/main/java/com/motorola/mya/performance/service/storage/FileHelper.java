/*
 * Static file utilities: one deletes a file and asks the media scanner to rescan its path, and the
 * other reads a folder's writer list from an extended attribute.
 */
package com.motorola.mya.performance.service.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;

import com.motorola.mya.performance.utils.LogUtil;

import java.io.File;

/**
 * DEBUG is true on any build whose type is not user.
 */
public class FileHelper {
    private static final boolean DEBUG = !"user".equals(Build.TYPE);
    private static LogUtil.Logger sLogger = LogUtil.getLogger(FileHelper.class.getSimpleName());

    public static boolean deleteFileAndScanFile(Context context, String filePath) {
        return deleteFileAndScanFile(context, new File(filePath));
    }

    /**
     * True reports only that the file existed, whatever delete returned; the scan broadcast is
     * sent only in that case.
     */
    public static boolean deleteFileAndScanFile(Context context, File file) {
        if (file.exists()) {
            file.delete();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .fromFile(file)));
            return true;
        }
        return false;
    }

    /**
     * Reads the user.dwriter.name attribute and splits it on semicolons, so a value of a;b gives
     * two entries. Null is returned when the value is empty, when it starts with overrun, or when
     * the read fails.
     */
    public static String[] getFolderWriterPackages(String path) {
        try {
            byte[] writerBytes = Os.getxattr(path,"user.dwriter.name");
            String writers = new String(writerBytes);
            if (!TextUtils.isEmpty(writers)) {
                if (DEBUG)
                    sLogger.d("loadUninstallAppResidueGroupList:" + writers);
                if (writers.startsWith("overrun")) {
                    return null;
                } else {
                    return writers.split(";");
                }
            }
        } catch (ErrnoException e) {
            sLogger.e("Error get attr user.dwriter.name", e);
        }
        return null;
    }
}
