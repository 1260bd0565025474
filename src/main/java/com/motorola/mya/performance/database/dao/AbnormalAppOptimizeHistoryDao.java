/*
 * Reads and writes per-package optimization history rows through a ContentResolver against the
 * abnormal-app content URI, usually via a shared instance bound to the application context. query
 * turns each cursor row into a bean. updateAndInsertTime and getConservationApps both build on
 * query, and the latter narrows the rows to package names that are still installed. Writes take
 * their ContentValues either from the bean's own conversion or from a single time column.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.database.bean.AbnormalAppOptimizeHistory;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;
import com.motorola.mya.performance.utils.ApplicationInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class AbnormalAppOptimizeHistoryDao {

    private static final String TAG = AbnormalAppOptimizeHistoryDao.class.getSimpleName();
    private ContentResolver mResolver;
    private Uri mUri;

    /**
     * Shared instance created on the first getInstance call; the public constructor still allows
     * separate instances over the same URI.
     */
    private static AbnormalAppOptimizeHistoryDao _INSTANCE;

    public AbnormalAppOptimizeHistoryDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = PerformanceProviderConstants.CONTENT_URI_ABNORMAL_APP;
    }

    public static synchronized AbnormalAppOptimizeHistoryDao getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new AbnormalAppOptimizeHistoryDao(CommonApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * Reports true whenever the resolver call returns, since the Uri it hands back is not
     * examined.
     */
    public boolean insert(AbnormalAppOptimizeHistory abnormalappHistory) {
        ContentValues values = AbnormalAppOptimizeHistory.getContentValues(abnormalappHistory);
        mResolver.insert(mUri, values);
        return true;
    }

    /**
     * The where clause goes to the provider as given; the result is true only when at least one
     * row was removed.
     */
    public boolean delete(String where) {
        int len = mResolver.delete(mUri, where, null);
        return (len > 0);
    }

    /**
     * Returns null when the provider gives no cursor and an empty list when the cursor has no
     * rows, so callers check both; the cursor is closed in finally even if a bean constructor
     * throws.
     */
    public List<AbnormalAppOptimizeHistory> query(String where) {
        Cursor cursor = null;
        List<AbnormalAppOptimizeHistory> abnormalAppOptimizeHistoryList = null;
        try {
            cursor = mResolver.query(mUri, null, where, null,null);
            if (null == cursor) {
                return abnormalAppOptimizeHistoryList;
            }
            abnormalAppOptimizeHistoryList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AbnormalAppOptimizeHistory abnormalAppOptimizeHistory = new AbnormalAppOptimizeHistory(cursor);
                abnormalAppOptimizeHistoryList.add(abnormalAppOptimizeHistory);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return abnormalAppOptimizeHistoryList;
    }

    /**
     * Picks the newest row for the package by sorting on time descending and keeping one row; null
     * when nothing matches or no cursor comes back.
     */
    public AbnormalAppOptimizeHistory getByPackageName(String packageName) {
        String where = "packageName = \"" + packageName + "\"";
        Cursor cursor = null;
        try {
            cursor = mResolver.query(mUri, null, where, null, " time desc LIMIT 1");
            if (null == cursor) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new AbnormalAppOptimizeHistory(cursor);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Sets time on every row for the package; false when no row matched, and nothing is inserted
     * in that case.
     */
    public boolean updateTime(String packageName, long time) {
        String where = "packageName" + "=\"" + packageName + "\"";
        ContentValues values = new ContentValues();
        values.put("time", time);
        int len = mResolver.update(mUri, values, where, null);
        return (len > 0);
    }

    /**
     * Looks up rows for the package first. With none, or a null result, it inserts a new bean
     * carrying only packageName and time; otherwise it updates time on all matching rows.
     */
    public boolean updateAndInsertTime(String packageName, long time) {
        String where = "packageName" + "=\"" + packageName + "\"";
        List<AbnormalAppOptimizeHistory> abnormalAppOptimizeHistoryList = query(where);
        if (null == abnormalAppOptimizeHistoryList || abnormalAppOptimizeHistoryList.isEmpty()) {
            AbnormalAppOptimizeHistory abnormalAppOptimizeHistoryInfo = new AbnormalAppOptimizeHistory();
            abnormalAppOptimizeHistoryInfo.packageName = packageName;
            abnormalAppOptimizeHistoryInfo.time = time;
            return insert(abnormalAppOptimizeHistoryInfo);
        } else {
            ContentValues values = new ContentValues();
            values.put("time", time);
            int len = mResolver.update(mUri, values, where, null);
            return (len > 0);
        }
    }

   /**
    * Collects package names from every history row, skipping null names and packages no longer
    * installed, so duplicate rows give duplicate names; the result is never null.
    */
   public List<String> getConservationApps() {
        List<String> conservationApps = new ArrayList<>();
        List<AbnormalAppOptimizeHistory> abnormalAppOptimizeHistoryList = query(null);
        if (null != abnormalAppOptimizeHistoryList) {
            for (AbnormalAppOptimizeHistory info : abnormalAppOptimizeHistoryList) {
                if (null != info.packageName && ApplicationInfoUtils.getInstance().isPackageInstalled(info.packageName)) {
                    conservationApps.add(info.packageName);
                }
            }
        }
        return conservationApps;
    }
}
