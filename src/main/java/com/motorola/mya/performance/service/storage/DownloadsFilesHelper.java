package com.motorola.mya.performance.service.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.mya.common.ReflectionUtils;
import com.motorola.mya.performance.service.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * /sdcard/Download files helper class
 */
public class DownloadsFilesHelper {

    private static final String TAG = "MayaDownloadFilesHelper";

    private static final String DOWNLOAD_FILES_LIST = "download_files_list";
    private static final String DOWNLOAD_FILES_TOTAL_SIZE = "download_files_total_size";
    /**
     * System property, in days, overriding pf_config_file_unopened_days.
     */
    private static final String DEBUG_FILE_AGE_OVERRIDE = "debug.maya.file_age_limit";

    private final Boolean Debug = !"user".equals(Build.TYPE);

    private final Object mLock = new Object();

    private Context mContext;
    private MayaStorageManagerService mStorageManagerService;

    public DownloadsFilesHelper(MayaStorageManagerService storageManagerService) {
        mContext = storageManagerService;
        mStorageManagerService = storageManagerService;
    }

    /**
     * Loads the files not opened in the last {@code pf_config_file_unopened_days}.
     * Saves the files on shared preferences and let other components
     * know that they are available.
     * @return List of FileInfo containing the information of each file.
     */
    public List<FileInfo> loadFiles(File dir) {
        List<FileInfo> infos = new ArrayList<>();
        //Check with system property then default value
        long minDaysUnused = ReflectionUtils.SystemProperties.getLong(DEBUG_FILE_AGE_OVERRIDE,
                (long)mContext.getResources().getInteger(R.integer.pf_config_file_unopened_days));
        // One day is 86,400,000 ms, so a 30-day limit puts the cutoff 2,592,000,000 ms back. The
        // arithmetic is long because minDaysUnused is long.
        long lastAcceptableAccessTimestamp = System.currentTimeMillis() - (minDaysUnused * 24 * 60 * 60 * 1000);
        // Returns without saving or notifying, so the previous cache stays in place.
        if(!isKernelSupported(dir)) {
            Log.d(TAG, "Kernel not Supported");
            return infos;
        }
        Collection<File> files = null;
        try {
            // Recursive and with no extension filter. On an exception files stays null and an
            // empty list is saved.
            files = FileUtils.listFiles(dir, null, true);
        } catch (Exception e) {
            Log.v(TAG, "FileUtils.listFiles : Exception " + e.getClass().getName() + " was thrown.");
        }
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                String filePath = file.getAbsolutePath();
                // lastModified is the fallback when lstat fails.
                long time = file.lastModified();
                try {
                   // st_atime is in seconds. lstat reads the link itself rather than its target.
                   time = Os.lstat(filePath).st_atime * 1000;

                } catch (ErrnoException e) {
                    Log.d(TAG, "Could not get the access time of " + filePath);
                }
                //File opened after limit, skip
                if (lastAcceptableAccessTimestamp < time) {
                    continue;
                }
                int pathSeparatorIndex = filePath.lastIndexOf("/");
                String fileName = filePath.substring(pathSeparatorIndex + 1);
                long size = file.length();
                FileInfo info = new FileInfo(fileName, filePath, size, time);
                infos.add(info);
            }
        }
        saveStateToCache(infos);
        mStorageManagerService.notifyDownloadsFilesSummay();
        return infos;
    }

    /**
     * Only files whose canonical path is strictly inside Download are deleted. Always returns
     * true, then rescans Download.
     */
    public boolean deleteDownloadsFile(List<String> downloadFilesPathList) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (String path : downloadFilesPathList) {
            File file = new File(path);
            if (!isInsideDirectory(file, downloadsDir)) {
                Log.w(TAG, "Skipping file outside of downloads directory: " + path);
                continue;
            }
            // Check file exits before delete
            if (file.exists()) {
                // The delete result is ignored; the scan broadcast is sent either way.
                file.delete();
                // Inform MediaStore database, files have been removed.
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
        // Always rescans Download, whatever directory an earlier loadFiles call used.
        loadFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        return true;
    }

    /**
     * Write the list of unopened files and its total size on shared preferences.
     * @param infos: list of unopened files
     */
    private void saveStateToCache(List<FileInfo> infos) {
        synchronized (mLock) {
            long totalOpenedFilesSize = 0;
            List<String> packageList = new ArrayList<String>();
            Set<String> packageSet = new HashSet<String>();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

            for(FileInfo info:infos){
                totalOpenedFilesSize += info.getFileSize();
                packageList.add(info.getFilePath());
            }
            packageSet.addAll(packageList);
            // Put unopened files total size
            editor.putLong(DOWNLOAD_FILES_TOTAL_SIZE, totalOpenedFilesSize);
            // Put unopened files list
            editor.putStringSet(DOWNLOAD_FILES_LIST, packageSet);
            editor.commit();
        }
    }

    /**
     * Get the files which have not been opened in the last {@code pf_config_file_unopened_days},
     * from the cache.
     * @return files paths list of unopened files
     */
    public List<String> getDownloadFilesListFromCache(){
        synchronized (mLock) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Set<String> packageSetFromCache = preferences.getStringSet(DOWNLOAD_FILES_LIST, null);
            List<String> packageList = null;
            if(packageSetFromCache != null && packageSetFromCache.size() > 0){
                packageList = new ArrayList<String>(packageSetFromCache);
            }
            return packageList;
        }
    }

    /**
     * Get the total size of the files which have not been opened in the last {@code pf_config_file_unopened_days}.
     * @return total size of unopened files
     */
    public Long getDownloadFilesTotalSizeFromCache(){
        synchronized (mLock) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // 0 when nothing has been saved yet.
            return preferences.getLong(DOWNLOAD_FILES_TOTAL_SIZE, 0);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator keeps "Download2" from
     * matching "Download" and rejects the directory itself. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File file, File dir) {
        try {
            String basePath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when dir carries a non-empty user.dwriter.name extended attribute. A missing or
     * unsupported attribute raises ErrnoException and gives false.
     */
    private boolean isKernelSupported(File dir) {
        byte[] name;
        try {
            name = Os.getxattr(dir.getPath(), "user.dwriter.name");
            // Bytes are decoded with the default charset; only emptiness is checked.
            if (!TextUtils.isEmpty(new String(name))) {
                return true;
            }
        } catch (ErrnoException e) {
            return false;
        } catch (Exception e) {
            Log.e(TAG, "catch exception in isKernelSupported");
        }
        return false;
    }
}
