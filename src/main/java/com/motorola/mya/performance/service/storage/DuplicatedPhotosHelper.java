/*
 * Stores and reads duplicate-photo groups and a per-path hash cache through
 * MayaStorageContentProvider. The group table supplies group ids. For each group, the
 * duplicated-photo rows flagged current are read and files missing on disk are dropped; only
 * groups with two or more surviving files are returned or summed. Rows written by
 * saveDuplicatedPhotosListToDatabase are read back only after upateAllDuplicatedPhotosAsCurrent
 * sets their current flag. Loads and deletes post a debounced summary callback to the service on a
 * private background thread, and the hash cache expects a scan to save or restamp each present
 * path with one scan time before calling clearNonExistentHash with that time.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DuplicatedPhotosHelper {
    private static final String TAG = "MayaDuplicatedPhotosHelper";
    /**
     * Held by both load methods and by upateAllDuplicatedPhotosAsCurrent, so a reload never
     * interleaves with the delete-then-mark step; the save, delete and hash methods do not take
     * it.
     */
    private final Object mLock = new Object();
    private Context mContext;
    private MayaStorageManagerService mStorageManagerService;
    /**
     * Bound to mBgHandlerThread's looper, so the service's summary callback runs on that thread
     * and not on the caller's.
     */
    private Handler mBgHandler;
    private HandlerThread mBgHandlerThread;
    /**
     * Only rows flagged current are read back as group members; rows still waiting for
     * upateAllDuplicatedPhotosAsCurrent are ignored.
     */
    private static final String SELECT_BY_GROUPID = "group_id=? and current = 1";
    private static final String SELECT_BY_PATH = "path=?";
    /**
     * Used by clearNonExistentHash to match every hash row not stamped with the given scan time.
     */
    private static final String SELECT_BY_SCANTIME = "scan_time !=?";

    private static final int MSG_NOTIFY_SIMILAR_PHOTOS_SUMMAY = 1;
    /**
     * Columns are looked up by name, so their order here does not matter; group_id is projected
     * but not copied into PhotoInfo.
     */
    private static final String[] DUPLICATED_PHOTOS_PROJECTION = { "file_name",
            "path", "size", "create_time", "last_modified_time", "package_name",
            "group_id" };
    private static final String[] PHOTO_DCTHASH_PROJECTION = { "dcthash",
            "last_modified_time" };

    /**
     * The service is both the Context for the resolver and broadcasts and the target of the
     * summary callback. The thread is started before the Handler is built, because getLooper only
     * returns a looper for a started thread.
     */
    public DuplicatedPhotosHelper(MayaStorageManagerService service) {
        this.mContext = service;
        mStorageManagerService = service;
        mBgHandlerThread = new HandlerThread("DuplicatedPhotosHelper");
        mBgHandlerThread.start();
        mBgHandler = new Handler(mBgHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_NOTIFY_SIMILAR_PHOTOS_SUMMAY:
                    mStorageManagerService.notifySimilarPhotosSummay();
                default:
                    break;
                }
            }
        };
    }

    /**
     * Runs the group query, then one photo query per group id, building a SimilarPhotoInfoGroup
     * from each group's rows whose files still exist.
     */
    public List<SimilarPhotoInfoGroup> loadSimilarPhotoInfoGroupList() {
        Cursor cursorAppInfo = null;
        synchronized (mLock) {
            List<SimilarPhotoInfoGroup> similarPhotoInfoGroupList = new ArrayList<SimilarPhotoInfoGroup>();
            ContentResolver resolver = mContext.getContentResolver();
            try {
                cursorAppInfo = resolver.query(
                        MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO_GROUP,
                        null, null, null, null);

                while (cursorAppInfo.moveToNext()) {
                    int groupId = cursorAppInfo.getInt(cursorAppInfo
                            .getColumnIndexOrThrow("group_id"));
                    Cursor cursorDuplicatedPhotos = null;
                    try {
                        cursorDuplicatedPhotos = resolver
                                .query(MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO,
                                        DUPLICATED_PHOTOS_PROJECTION,
                                        SELECT_BY_GROUPID, new String[] { Integer
                                                .toString(groupId) }, null);
                        // Groups with fewer than two rows are skipped before any file check;
                        // continue still runs the finally block, so this cursor is closed.
                        if (cursorDuplicatedPhotos.getCount() < 2) {
                            continue;
                        }
                        List<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();
                        while (cursorDuplicatedPhotos.moveToNext()) {
                            String path = cursorDuplicatedPhotos.getString(cursorDuplicatedPhotos
                                    .getColumnIndexOrThrow("path"));
                            // Rows whose file is gone are left out of the result but stay in the
                            // provider.
                            if (new File(path).exists()) {
                                PhotoInfo photoInfo = new PhotoInfo(
                                        cursorDuplicatedPhotos
                                                .getString(cursorDuplicatedPhotos
                                                        .getColumnIndexOrThrow("file_name")),
                                        cursorDuplicatedPhotos
                                                .getString(cursorDuplicatedPhotos
                                                        .getColumnIndexOrThrow("path")),
                                        cursorDuplicatedPhotos.getLong(cursorDuplicatedPhotos
                                                .getColumnIndexOrThrow("size")),
                                        cursorDuplicatedPhotos.getLong(cursorDuplicatedPhotos
                                                .getColumnIndexOrThrow("create_time")),
                                        cursorDuplicatedPhotos
                                                .getLong(cursorDuplicatedPhotos
                                                        .getColumnIndexOrThrow("last_modified_time")),
                                        cursorDuplicatedPhotos
                                                .getString(cursorDuplicatedPhotos
                                                        .getColumnIndexOrThrow("package_name")));
                                photoInfoList.add(photoInfo);
                            }
                        }

                        // Example: a group of three rows with one missing file gives two PhotoInfo
                        // and is kept; with two missing files it gives one and is dropped.
                        if (photoInfoList != null && photoInfoList.size() > 1) {
                            similarPhotoInfoGroupList.add(new SimilarPhotoInfoGroup(photoInfoList));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        if (cursorDuplicatedPhotos != null) {
                            cursorDuplicatedPhotos.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } finally {
                if (cursorAppInfo != null) {
                    cursorAppInfo.close();
                }
            }
            // Scheduled after every load, including one that failed.
            notifySimilarPhotosSummay();
            return similarPhotoInfoGroupList;
        }
    }

    /**
     * Removing any pending message first collapses a burst of calls within 100 ms into a single
     * callback on the background thread.
     */
    private void notifySimilarPhotosSummay() {
        mBgHandler.removeMessages(MSG_NOTIFY_SIMILAR_PHOTOS_SUMMAY);
        mBgHandler.sendEmptyMessageDelayed(MSG_NOTIFY_SIMILAR_PHOTOS_SUMMAY, 100);
    }

    /**
     * Appends to the caller's list, which must be non-null and mutable, the first existing path of
     * each kept group, and returns the summed size of every existing file in those groups, not
     * only the extra copies. Example: one group with existing files of 100 and 200 bytes adds one
     * path and returns 300.
     */
    public long loadSimilarPhotoInfoGroupListSummary(List<String> paths) {
        synchronized (mLock) {
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursorAppInfo = null;
            long totalSize = 0;
            try {
                cursorAppInfo = resolver.query(
                        MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO_GROUP,
                        null, null, null, null);

                while (cursorAppInfo.moveToNext()) {
                    int groupId = cursorAppInfo.getInt(
                            cursorAppInfo.getColumnIndexOrThrow("group_id"));
                    Cursor cursorDuplicatedPhotos = null;
                    try {
                        List<String> filePaths = new ArrayList<String>();
                        cursorDuplicatedPhotos = resolver
                                .query(MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO,
                                        new String[] { "path", "size" },
                                        SELECT_BY_GROUPID,
                                        new String[] { Integer.toString(groupId) }, null);
                        // Same rule as the full load: a group with fewer than two rows is skipped.
                        if (cursorDuplicatedPhotos.getCount() < 2) {
                            continue;
                        }
                        long groupSize = 0;
                        while (cursorDuplicatedPhotos.moveToNext()) {
                            String path = cursorDuplicatedPhotos
                                    .getString(
                                            cursorDuplicatedPhotos.getColumnIndexOrThrow("path"));
                            if (new File(path).exists()) {
                                filePaths.add(path);
                                groupSize += cursorDuplicatedPhotos.getLong(
                                        cursorDuplicatedPhotos.getColumnIndexOrThrow("size"));
                            }
                        }
                        // A group's size is added only when at least two of its files still exist.
                        if (filePaths != null && filePaths.size() > 1) {
                            paths.add(filePaths.get(0));
                            totalSize += groupSize;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        if (cursorDuplicatedPhotos != null) {
                            cursorDuplicatedPhotos.close();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (cursorAppInfo != null) {
                    cursorAppInfo.close();
                }
            }
            return totalSize;
        }
    }

    /**
     * Runs without mLock. Each path's row is removed first, and the file is deleted and rescanned
     * only when the provider reports at least one removed row, so a path unknown to the provider
     * keeps its file. Returns true whatever each delete did.
     */
    public boolean deleteSimilarPhoto(List<String> deletePathList) {
        ContentResolver resolver = mContext.getContentResolver();
        for (String path : deletePathList) {
            int result = resolver.delete(
                    MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO, SELECT_BY_PATH,
                    new String[] { path });
            if (result >= 1) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                    // The scan broadcast tells the media scanner to update its entry for the
                    // deleted path.
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(file)));
                }
            }
        }
        notifySimilarPhotosSummay();
        return true;
    }

    /**
     * Inserts one row per photo, all with the same group id, in list order; the rows carry no
     * current value.
     */
    public void saveDuplicatedPhotosListToDatabase(int groupId, List<PhotoInfo> duplicatedList) {
        for (PhotoInfo photoInfo : duplicatedList) {
            saveDuplicatedPhotoToDatabase(groupId, photoInfo);
        }
    }

    private void saveDuplicatedPhotoToDatabase(int groupId, PhotoInfo photoInfo) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("file_name", photoInfo.getFileName());
        values.put("path", photoInfo.getFilePath());
        values.put("size", photoInfo.getFileSize());
        values.put("create_time", photoInfo.getCreateTime());
        // The last_modified_time column is filled from getLastAccessTime.
        values.put("last_modified_time", photoInfo.getLastAccessTime());
        values.put("package_name", photoInfo.getPackageName());
        values.put("dcthash", photoInfo.getDctHash());
        values.put("group_id", groupId);
        resolver.insert(MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO, values);
    }

    /**
     * The delete on the _ALL URI runs before the update. The update, with no selection, sets
     * current = 1, the flag both loads filter on, so rows added by
     * saveDuplicatedPhotosListToDatabase become visible to them after this call.
     */
    public void upateAllDuplicatedPhotosAsCurrent() {
        synchronized (mLock) {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.delete(MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO_ALL, null, null);
            ContentValues values = new ContentValues();
            values.put("current", 1);
            resolver.update(MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO, values, null,
                    null);
        }
    }

    /**
     * Adds a cache row tying a path's hash to the modification time it was computed for and to the
     * scan that wrote it.
     */
    public void saveDCTHashToDatabase(String path, String dctHash, long lastModifiedTime,
            long scanTime) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("last_modified_time", lastModifiedTime);
        values.put("dcthash", dctHash);
        values.put("scan_time", scanTime);
        resolver.insert(MayaStorageContentProvider.CONTENT_URI_DCTHASH, values);

    }

    /**
     * Only the first matching row is checked. Example: a row stored with time 1000 returns its
     * hash for a request with 1000, while a request with 2000 leaves ret at its initial empty
     * value, as do no row and any error.
     */
    public String getDCTHashFromDatabase(String path, long lastModifiedTime) {
        String ret = "";
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursorPhotoDctHash = null;
        try {
            cursorPhotoDctHash = resolver.query(MayaStorageContentProvider.CONTENT_URI_DCTHASH,
                    PHOTO_DCTHASH_PROJECTION, SELECT_BY_PATH, new String[] { path }, null);
            if (cursorPhotoDctHash.moveToFirst()
                    && cursorPhotoDctHash.getLong(cursorPhotoDctHash
                            .getColumnIndexOrThrow("last_modified_time")) == lastModifiedTime) {
                ret = cursorPhotoDctHash.getString(cursorPhotoDctHash
                        .getColumnIndexOrThrow("dcthash"));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursorPhotoDctHash != null) {
                cursorPhotoDctHash.close();
            }
        }
        return ret;
    }

    /**
     * Stamps the path's existing rows with the current scan time so that clearNonExistentHash
     * keeps them.
     */
    public void upateDCTHashScantime(String path, long scanTime) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("scan_time", scanTime);
        resolver.update(MayaStorageContentProvider.CONTENT_URI_DCTHASH, values, SELECT_BY_PATH,
                new String[] { path });
    }

    /**
     * Deletes every hash row whose scan_time differs from scanTime. Example: if scan 5 stamps
     * paths A and B, a row for C still holding 4 is removed.
     */
    public void clearNonExistentHash(long scanTime) {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(MayaStorageContentProvider.CONTENT_URI_DCTHASH,
                SELECT_BY_SCANTIME, new String[] { Long.toString(scanTime) });
    }

}
