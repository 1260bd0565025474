/*
 * Data access for the history app table behind MayaStorageContentProvider, mapping HistoryAppInfo
 * objects to and from content resolver calls. A lazily created shared instance uses the
 * application context. Queries return null rather than an empty list when nothing matches, and the
 * per-package helpers build on that query to insert or update a row keyed by package name.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.motorola.mya.performance.common.CommonApp;

import java.util.ArrayList;
import java.util.List;

public class HistoryAppInfoDao {
    private static HistoryAppInfoDao _INSTANCE;

    protected ContentResolver mContentResolver;

    public HistoryAppInfoDao(Context context) {
        // The application context's resolver is kept, not the passed context.
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    /**
     * Synchronized so concurrent first calls create only one shared instance; the public
     * constructor still allows separate ones.
     */
    public static synchronized HistoryAppInfoDao getInstance() {
        if (null == _INSTANCE) {
            _INSTANCE = new HistoryAppInfoDao(CommonApp.getApplication());
        }
        return _INSTANCE;
    }

    private Uri getUri() {
        return MayaStorageContentProvider.CONTENT_URI_HISTORY_APP_INFO;
    }

    public boolean insert(HistoryAppInfo historyAppInfo) {
        return mContentResolver.insert(getUri(), historyAppInfo.toContentValues()) != null;
    }

    /**
     * Sends all rows in a single bulkInsert; the count of inserted rows is discarded.
     */
    public void batchInsert(List<HistoryAppInfo> historyAppInfos) {
        ContentValues[] valuesArray = new ContentValues[historyAppInfos.size()];
        for (int i = 0; i < historyAppInfos.size(); i++) {
            valuesArray[i] = historyAppInfos.get(i).toContentValues();
        }
        mContentResolver.bulkInsert(getUri(), valuesArray);
    }

    /**
     * Returns null both when the resolver gives no cursor and when no row matches, so callers must
     * check for null as well as for an empty list.
     */
    public List<HistoryAppInfo> query(@Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = mContentResolver.query(getUri(), projection, selection,
                selectionArgs, sortOrder);
        if (cursor == null) {
            return null;
        }

        List<HistoryAppInfo> historyAppInfos = new ArrayList<>();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            do {
                historyAppInfos.add(createForCursor(cursor));
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return historyAppInfos;
    }

    private HistoryAppInfo createForCursor(Cursor cursor) {
        HistoryAppInfo historyAppInfo = new HistoryAppInfo();
        historyAppInfo.restore(cursor);
        return historyAppInfo;
    }

    /**
     * Looks the package up first. If no row exists, it inserts package and label and returns
     * whether the insert gave back a URI. Otherwise it updates only label on every row for that
     * package and returns true whatever the update count.
     */
    public boolean updateOrInsertTime(String packageName, String label) {
        List<HistoryAppInfo> infos = query(null, "package=?",
                new String[] {packageName}, null);
        if (infos == null || infos.isEmpty()) {
            HistoryAppInfo info = new HistoryAppInfo();
            info.packageName = packageName;
            info.label = label;
            return insert(info);
        }

        ContentValues values = new ContentValues();
        values.put("label", label);
        mContentResolver.update(getUri(), values,
                "package=?",
                new String[] {packageName});

        return true;
    }

    /**
     * Returns the label of the first matching row, or null when no row matches.
     */
    public String queryLableByPackageName(String packageName) {
        List<HistoryAppInfo> infos = query(null, "package=?",
                new String[] {packageName}, null);
        if (infos == null || infos.isEmpty()) {
            return null;
        }

        return infos.get(0).label;
    }

}
