/*
 * Reads system app status mappings from the common provider's content URI, newest first by _id.
 * getBy binds packageName and type as selection arguments and returns one bean. query takes a raw
 * where clause and returns every match.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.motorola.mya.performance.database.bean.AppStatusMappingSys;
import com.motorola.mya.performance.database.contract.CommonProviderContract;

import java.util.ArrayList;
import java.util.List;

public class AppStatusMappingSysDao {
    private static final String TAG = AppStatusMappingSysDao.class.getSimpleName();
    private ContentResolver mContentResolver;

    public AppStatusMappingSysDao(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Sorting by _id descending makes the row with the highest _id win when several share the
     * package and type; null when none match or no cursor comes back.
     */
    public AppStatusMappingSys getBy(String packageName, int type) {
        Cursor cursor = null;
        try {
            String selection = "packageName=? AND type=?";
            String[] selectionArgs = { packageName, String.valueOf(type) };
            cursor = mContentResolver.query(CommonProviderContract.AppStatusMappingSys.CONTENT_URI,
                  null, selection, selectionArgs, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return new AppStatusMappingSys(cursor);
            } else {
                return null;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
     }

    /**
     * Never returns null: a missing cursor and an empty result both give an empty list. Rows come
     * highest _id first.
     */
    public List<AppStatusMappingSys> query(String where) {
        List<AppStatusMappingSys> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(CommonProviderContract.AppStatusMappingSys.CONTENT_URI,
                  null, where, null, "_id DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    resultList.add(new AppStatusMappingSys(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return resultList;
    }
}
