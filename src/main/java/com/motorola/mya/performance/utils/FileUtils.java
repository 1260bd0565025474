// File name, type and size helpers for the storage screens and cards (not commons-io).
package com.motorola.mya.performance.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final LogUtil.Logger logger = LogUtil.getLogger("FileUtils");

    private static final int TYPE_OTHER = 0;
    private static final int TYPE_MUSIC = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_APK = 4;

    /**
     * Decided by the extension of a path or file name: 1 music, 2 video, 3 image, 4 apk, else 0.
     */
    public static int getFileDetailType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return TYPE_OTHER;
        }
        String extension = path.substring(dot + 1).toLowerCase();
        if ("apk".equals(extension)) {
            return TYPE_APK;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            return TYPE_OTHER;
        }
        if (mimeType.startsWith("audio/")) {
            return TYPE_MUSIC;
        } else if (mimeType.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (mimeType.startsWith("image/")) {
            return TYPE_IMAGE;
        }
        return TYPE_OTHER;
    }

    /**
     * 0 when the file does not exist.
     */
    public static long getFileLengthInBytes(String path) {
        return new File(path).length();
    }

    /**
     * Name of the folder holding the file, or null when the path has no parent.
     */
    public static String getFileFolderName(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? null : parent.getName();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(dstPath)) {
            IOUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            logger.e("copyFile failed: " + e.getMessage());
            return false;
        }
    }
}
