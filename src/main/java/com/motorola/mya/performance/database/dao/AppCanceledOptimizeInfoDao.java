/*
 * Stores a per-package time value under the app-canceled content URI through a lazily created
 * singleton bound to the application context. The public getter and setter are built from private
 * query, insert and update helpers. The setter queries by pkg_name and then either updates the
 * existing rows or inserts one new row.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.common.CommonApp;
import com.motorola.mya.performance.database.bean.AppCanceledOptimizeInfo;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;

import java.util.ArrayList;
import java.util.List;

public class AppCanceledOptimizeInfoDao {

    private static final String TAG = AppCanceledOptimizeInfoDao.class.getSimpleName();
    private ContentResolver mResolver;
    private Uri mUri;

    /**
     * Reachable only through getInstance, since the constructor is private.
     */
    private static AppCanceledOptimizeInfoDao _INSTANCE;

    private AppCanceledOptimizeInfoDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = PerformanceProviderConstants.CONTENT_URI_APP_CANCELED;
    }

    public static synchronized AppCanceledOptimizeInfoDao getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new AppCanceledOptimizeInfoDao(CommonApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * Returns null when no cursor comes back, otherwise one bean per row, possibly none; the
     * cursor is closed in finally.
     */
    private List<AppCanceledOptimizeInfo> query(String where, String order) {
        Cursor cursor = null;
        List<AppCanceledOptimizeInfo> appCanceledOptimizeInfoList = null;
        try {
            cursor = mResolver.query(mUri, null, where, null,null);
            if (null == cursor) {
                return appCanceledOptimizeInfoList;
            }
            appCanceledOptimizeInfoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AppCanceledOptimizeInfo appCanceledOptimizeInfo = new AppCanceledOptimizeInfo(cursor);
                appCanceledOptimizeInfoList.add(appCanceledOptimizeInfo);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return appCanceledOptimizeInfoList;
    }

    /**
     * Reports true whatever the provider returns from insert.
     */
    private boolean insert(AppCanceledOptimizeInfo appCanceledOptimizeInfo) {
        ContentValues values = AppCanceledOptimizeInfo.getContentValues(appCanceledOptimizeInfo);
        mResolver.insert(mUri, values);
        return true;
    }

    private boolean update(ContentValues values, String where) {
        int len = mResolver.update(mUri, values, where, null);
        return (len > 0);
    }

    /**
     * Yields 0 when the package has no row or no cursor comes back, otherwise the time of the
     * first bean in the list; for example, a stored 3 gives 3 and no rows give 0.
     */
    public int getCanceledOptimizeTime(String pkgName){
        int canceledOptimizeTime = 0;
        List<AppCanceledOptimizeInfo> appCanceledOptimizeInfoList;
        String where = "pkg_name" + " = \"" + pkgName + "\"";
        String order = " LIMIT 1";
        appCanceledOptimizeInfoList = query(where, order);
        if (null != appCanceledOptimizeInfoList ) {
            if (!appCanceledOptimizeInfoList.isEmpty()){
                canceledOptimizeTime = appCanceledOptimizeInfoList.get(0).time;
            }
        }
        return canceledOptimizeTime;
    }

    /**
     * If any row exists for pkg_name, time is overwritten on all of those rows; otherwise a fresh
     * bean holding pkg_name and time is inserted. A null query result counts as no row, so it
     * inserts.
     */
    public void setCanceledOptimizeTime(String pkg_name, int time){
        String where = "pkg_name" + "= \"" + pkg_name + "\"";
        ContentValues values = new ContentValues();
        values.put("time", time);
        List<AppCanceledOptimizeInfo> appCanceledOptimizeInfoList;
        String order = " LIMIT 1";
        appCanceledOptimizeInfoList = query(where, order);
        if (null != appCanceledOptimizeInfoList && !appCanceledOptimizeInfoList.isEmpty()) {
            update(values, where);
        } else {
            AppCanceledOptimizeInfo canceledOptimizeInfo = new AppCanceledOptimizeInfo();
            canceledOptimizeInfo.pkg_name = pkg_name;
            canceledOptimizeInfo.time = time;
            insert(canceledOptimizeInfo);
        }
    }
}
