/*
 * Manages user-set app status mappings keyed by package name and type under the app-status content
 * URI. insert keeps one row per package and type by deleting the match that getBy finds through
 * query before inserting. update and deleteById target single rows by _id, and the instance is
 * built from the Context first passed to getInstance.
 */
package com.motorola.mya.performance.database.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.motorola.mya.performance.database.bean.AppStatusMappingUser;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;

import java.util.ArrayList;
import java.util.List;

public class AppStatusMappingUserDao {

    private static final String TAG = AppStatusMappingUserDao.class.getSimpleName();
    private ContentResolver mResolver;
    private Uri mUri;

    private static AppStatusMappingUserDao _INSTANCE;

    AppStatusMappingUserDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = PerformanceProviderConstants.CONTENT_URI_APP_STATUS;
    }

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public static  AppStatusMappingUserDao getInstance(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new AppStatusMappingUserDao(context);
        }
        return _INSTANCE;
    }

    /**
     * Rejects a null bean or an empty package name with false. An existing row with the same
     * package and type is deleted by _id first, so the new row replaces it under a fresh _id; the
     * insert itself always reports true.
     */
    public boolean insert(AppStatusMappingUser  appStatusMapping) {
        if (null == appStatusMapping || TextUtils.isEmpty(appStatusMapping.packageName)) {
            return false;
        }

        AppStatusMappingUser dupAppStatusMapping = getBy(appStatusMapping.packageName, appStatusMapping.type);
        if (null != dupAppStatusMapping) {
            deleteById(dupAppStatusMapping._id);
        }

        ContentValues values = AppStatusMappingUser.getContentValues(appStatusMapping);
        mResolver.insert(mUri, values);

        return true;
    }
    /**
     * Returns the first matching row in provider order, or null when none match or no cursor comes
     * back.
     */
    public AppStatusMappingUser getBy(String pkgName, int type) {
        String selection = "packageName= \"" + pkgName + "\" AND " + "type" + "=" + type;
        List<AppStatusMappingUser> list = query(selection);
        if (null == list || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public boolean deleteById(long mappingId) {
        String where = "_id" + "=" + mappingId;
        int len = mResolver.delete(mUri, where, null);
        return (len > 0);
    }

    /**
     * Removes every row for the package with that type, whereas deleteById removes one row.
     */
    public boolean deleteByPackageName(String package_name, int type) {
        String where = "packageName" + "=\"" + package_name + "\" AND "
                + "type" + "=" + type;
        int len = mResolver.delete(mUri, where, null);
        return (len > 0);
    }

    /**
     * Requires a positive _id, so a bean that was never read back from the provider is rejected;
     * its content values are written to that row.
     */
    public boolean update(AppStatusMappingUser appStatusMapping) {
        if (null == appStatusMapping || appStatusMapping._id <= 0) {
            return false;
        }

        ContentValues values = AppStatusMappingUser.getContentValues(appStatusMapping);
        String where = "_id" + "=" + appStatusMapping._id;
        int len = mResolver.update(mUri, values, where, null);
        return (len > 0);
    }


    /**
     * Null without a cursor, otherwise a possibly empty list in provider order.
     */
    public List<AppStatusMappingUser> query(String where) {
        Cursor cursor = null;
        List<AppStatusMappingUser> appStatusMappingList = null;
        try {
            cursor = mResolver.query(mUri, null, where, null,null);
            if (null == cursor) {
                return appStatusMappingList;
            }
            appStatusMappingList = new ArrayList<>();
            while (cursor.moveToNext()) {
                AppStatusMappingUser appStatusMappingUser = new AppStatusMappingUser(cursor);
                appStatusMappingList.add(appStatusMappingUser);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return appStatusMappingList;
    }

}
