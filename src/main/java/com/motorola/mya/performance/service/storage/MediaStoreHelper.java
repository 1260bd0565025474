/*
 * Queries the MediaStore external files table for either large files or APK files. It keeps the
 * matching paths that still exist on disk, with their summed size, and tells the owning service
 * when each scan ends. A FileType supplies the content URI and the SQL selection, queryMediaStore
 * runs that query, and queryFiles walks the cursor into FileInfo objects while it refreshes
 * mLastPathList and mLastTotalSize. loadFilesList starts a scan, and deleteFiles removes files,
 * asks the media scanner to re-check each one, then rescans so the cached list and total match
 * what remains.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import com.motorola.mya.performance.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    /**
     * Index 0 reads the DATA column because DATA is the first entry of the projection built in
     * queryMediaStore, so reordering that array changes what this reads.
     */
    private static final int CURSOR_ID_FILE_PATH = 0;
    private static LogUtil.Logger logger =
            LogUtil.getLogger(MediaStoreHelper.class.getSimpleName());
    private Context mContext;
    /**
     * Null until the first scan finishes; getLastPathList hides that by returning an empty list.
     */
    private List<String> mLastPathList;
    private long mLastTotalSize;
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the lower size bound used by LARGE.
     */
    private final static int LARGE_FILE_SIZE = 50*1024*1024;
    private final static String[] LIST_APP_EXTENSION = new String[]{"apk"};
    private MayaStorageManagerService mService;
    private FileType mFileType;

    /**
     * Each constant describes one query: a content URI, an optional extension filter and an
     * optional minimum size, where -1 means no size limit.
     */
    public enum FileType {
        LARGE(null,null, LARGE_FILE_SIZE), APK(null,LIST_APP_EXTENSION, -1);
        private Uri uri;
        private String fileExt[];
        private int fileSize;

        FileType(Uri uri, String[] fileExt, int fileSize) {
            // Every constant starts from the external files URI with no filters, and the arguments
            // below override these defaults only when they are not null or -1.
            this.uri = MediaStore.Files.getContentUri("external");
            this.fileExt = null;
            this.fileSize = -1;
            if (uri != null) {
                this.uri = uri;
            }
            if (fileExt != null) {
                this.fileExt = fileExt;
            }
            if (fileSize != -1) {
                this.fileSize = fileSize;
            }
        }

        Uri getUri() {
            return this.uri;
        }

        /**
         * Builds the query selection, or returns null when neither filter is set, which makes the
         * query match every row of the URI. APK gives "( DATA like '%.apk' )", with several
         * extensions joined by "or" inside the parentheses, and LARGE gives "SIZE>=52428800",
         * joined with AND when both filters exist.
         */
        String getWhere() {
            String where = null;

            if (fileExt != null || fileSize != -1) {
                StringBuilder whereBuilder = new StringBuilder();
                if (fileExt != null) {
                    whereBuilder.append("( ");
                    for (int i = 0; i < fileExt.length; i++) {
                        if (i != 0) {
                            whereBuilder.append(" or ");
                        }
                        whereBuilder.append(MediaStore.MediaColumns.DATA);
                        whereBuilder.append(" like ");
                        // The pattern is quoted as an SQL string literal, so a quote inside an
                        // extension cannot break the selection.
                        DatabaseUtils.appendEscapedSQLString(whereBuilder, "%." + fileExt[i]);
                    }
                    whereBuilder.append(" )");
                }
                if (fileSize != -1) {
                    if (whereBuilder.length() >0) {
                        whereBuilder.append(" AND ");
                    }
                    whereBuilder.append(MediaStore.MediaColumns.SIZE);
                    whereBuilder.append(">=");
                    whereBuilder.append(fileSize);
                }
                where = whereBuilder.toString();
            }
            return where;
        }
    }

    public MediaStoreHelper(MayaStorageManagerService service, FileType fileType) {
        mContext = service.getApplicationContext();
        mService = service;
        mFileType = fileType;
    }

    /**
     * Before any scan this returns a new empty list. Each scan assigns a fresh list rather than
     * changing the old one, so a list already handed out keeps the earlier scan's paths.
     */
    public List<String> getLastPathList() {
        if (mLastPathList == null) {
            return new ArrayList<>();
        }
        return mLastPathList;
    }

    public long getLastTotalSize() {
        return mLastTotalSize;
    }

    /**
     * Deletes each listed path that still exists and skips ones already gone, then rescans; it
     * returns true whatever the individual delete calls report.
     */
    public boolean deleteFiles(List<String> pathList) {

        for (String filePath : pathList) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
                // The scan broadcast lets the media provider notice the removed file so later
                // queries stop returning it.
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                mContext.sendBroadcast(intent);
            }
        }

        // Rescanning refreshes the cached path list and total size and sends the service a new
        // summary.
        loadFilesList();
        return true;
    }

    /**
     * Runs the query on the calling thread; ScanApkFilesTask calls it from doInBackground. The
     * service is then notified according to mFileType.
     */
    public List<FileInfo> loadFilesList() {
        List<FileInfo> files = queryFiles();
        if (mFileType == FileType.LARGE) {
            mService.notifyLargeFilesSummay();
        } else if (mFileType == FileType.APK){
            mService.notifyApkFilesSummay();
        }
        return files;
    }

    private List<FileInfo> queryFiles() {
        List<FileInfo> resultFiles = new ArrayList<FileInfo>();
        List<String> pathList = new ArrayList<>();
        Cursor cursor = null;
        Long totalSize = 0L;
        try {
            cursor = queryMediaStore(mFileType);
            // A null or empty cursor leaves the result empty, and the cache below is then reset to
            // an empty list and zero.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String dataPath = cursor.getString(CURSOR_ID_FILE_PATH);
                    File file = new File(dataPath);
                    // Rows whose file no longer exists are skipped, so the returned count and
                    // total can be lower than the cursor's row count.
                    if (file.exists()) {
                        String filePath = file.getAbsolutePath();
                        long lastAccess = file.lastModified();
                        try {
                            // Prefer the last access time, fall back to the last modified time
                            StructStat st = Os.lstat(filePath);
                            // st_atime is in seconds, and multiplying by 1000 gives milliseconds
                            // like lastModified, for example 5 s becomes 5000 ms.
                            lastAccess = st.st_atime * 1000;
                        } catch (ErrnoException e) {
                            logger.e("Could not get the access time of " + dataPath);
                        }
                        totalSize += file.length();
                        pathList.add(filePath);
                        FileInfo info = new FileInfo(file.getName(), filePath, file.length(), lastAccess);
                        resultFiles.add(info);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure during the walk is logged, and the paths and sizes gathered before it
            // are still stored below.
            e.printStackTrace();
            logger.e("queryFiles:"+e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The cache is replaced only here, after the cursor has been closed.
        mLastPathList = pathList;
        mLastTotalSize = totalSize;
        return resultFiles;
    }

    private Cursor queryMediaStore(FileType fileType) {
        String[] featureList = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
        };
        ContentResolver contentResolver = mContext.getContentResolver();
        // Rows are sorted with the most recently modified first, and that order carries into both
        // the returned list and the cached paths.
        Cursor cursor = contentResolver.query(fileType.getUri(), featureList,
                fileType.getWhere(), null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");

        return cursor;
    }
}
