/*
 * Exposes six tables of a local database, managed by the ORM DbManager opened in onCreate, to
 * other components through a content provider. Each request URI is matched against one fixed
 * authority plus a table-name path and mapped to the entity class for that table. That class is
 * then passed to the shared DbManager. Query, insert, update, delete and bulk insert all repeat
 * the same URI-to-class switch and reject any unmatched URI with IllegalArgumentException. After
 * each write, observers are notified through the ContentResolver, and cursors returned by query
 * carry the request URI as their notification URI so they can refresh.
 */
package com.motorola.mya.performance.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lenovo.common.ormdb.DbManager;
import com.motorola.mya.performance.database.contract.PerformanceProviderConstants;

public class PerformanceServiceProvider extends ContentProvider {
    private static final String TAG = "PerformanceServiceProvider";
    /**
     * Match codes returned by sUriMatcher; any distinct ints work, as long as the static block and
     * every switch below use the same constants.
     */
    private static final int ABNORMAL_APP_OPTIMIZE_HISTORY = 1;
    private static final int APP_CANCELED_OPTIMIZE_INFO = 3;
    private static final int APP_STATUS_MAP_USER = 5;
    private static final int CHECK_INFO = 7;
    private static final int BATTERY_INFO = 9;
    private static final int BOOST_WHITE = 11;

    /**
     * NO_MATCH is what match() returns for any URI not registered below, which lands in each
     * switch's default branch and throws.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI("com.motorola.mya.performance.service.provider",
                PerformanceProviderConstants.ABNORMAL_APP_OPTIMIZE_HISTORY_TABLE_NAME,
                ABNORMAL_APP_OPTIMIZE_HISTORY);
        sUriMatcher.addURI("com.motorola.mya.performance.service.provider",
                PerformanceProviderConstants.APP_CANCELED_OPTIMIZE_INFO_TABLE_NAME,
                APP_CANCELED_OPTIMIZE_INFO);
        sUriMatcher.addURI("com.motorola.mya.performance.service.provider",
                PerformanceProviderConstants.APP_STATUS_MAP_USER_TABLE_NAME,
                APP_STATUS_MAP_USER);
        sUriMatcher.addURI("com.motorola.mya.performance.service.provider",
                PerformanceProviderConstants.CHECK_INFO_TABLE_NAME,
                CHECK_INFO);
        sUriMatcher.addURI("com.motorola.mya.performance.service.provider",
                PerformanceProviderConstants.BATTERY_INFO_TABLE_NAME,
                BATTERY_INFO);
        sUriMatcher.addURI("com.motorola.mya.performance.service.provider",
                PerformanceProviderConstants.BOOST_WHITE_TABLE_NAME,
                BOOST_WHITE);
    }

    /**
     * Assigned once in onCreate and shared by every request; the CRUD methods use it without a
     * null check, so they depend on onCreate having run first.
     */
    private DbManager mDbManager;

    @Override
    public boolean onCreate() {
        // The table list comes from DbConst.TABLES, and the same opened handle serves all later
        // calls for the provider's lifetime.
        mDbManager = new DbManager(getContext(), "battery.db", 38, DbConst.TABLES, null);
        mDbManager.openDB();
        // Returning true reports a successful load to the framework.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Holds the entity class that identifies the target table rather than a table-name string,
        // because the database calls below take the class.
        Class<?> tableName = null;
        switch (sUriMatcher.match(uri)) {
            case ABNORMAL_APP_OPTIMIZE_HISTORY:
                tableName = PerformanceProviderConstants.ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS;
                break;
            case APP_CANCELED_OPTIMIZE_INFO:
                tableName = PerformanceProviderConstants.APP_CANCELED_OPTIMIZE_INFO_CLASS;
                break;
            case APP_STATUS_MAP_USER:
                tableName = PerformanceProviderConstants.APP_STATUS_MAP_USER_CLASS;
                break;
            case CHECK_INFO:
                tableName = PerformanceProviderConstants.CHECK_INFO_CLASS;
                break;
            case BATTERY_INFO:
                tableName = PerformanceProviderConstants.BATTERY_INFO_CLASS;
                break;
            case BOOST_WHITE:
                tableName = PerformanceProviderConstants.BOOST_WHITE_CLASS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // groupBy and having are passed as null, so callers can filter, project and sort but
        // cannot group.
        Cursor cursor = mDbManager.getDatabase().query(tableName,
                projection, selection, selectionArgs, null, null, sortOrder);

        Context context = getContext();
        // getContext() may return null, so it is checked. Setting the notification URI lets the
        // notifyChange calls in the write methods reach observers of this cursor.
        if (context != null && cursor != null)
        {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Class<?> tableName = null;
        switch (sUriMatcher.match(uri)) {
            case ABNORMAL_APP_OPTIMIZE_HISTORY:
                tableName = PerformanceProviderConstants.ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS;
                break;
            case APP_CANCELED_OPTIMIZE_INFO:
                tableName = PerformanceProviderConstants.APP_CANCELED_OPTIMIZE_INFO_CLASS;
                break;
            case APP_STATUS_MAP_USER:
                tableName = PerformanceProviderConstants.APP_STATUS_MAP_USER_CLASS;
                break;
            case CHECK_INFO:
                tableName = PerformanceProviderConstants.CHECK_INFO_CLASS;
                break;
            case BATTERY_INFO:
                tableName = PerformanceProviderConstants.BATTERY_INFO_CLASS;
                break;
            case BOOST_WHITE:
                tableName = PerformanceProviderConstants.BOOST_WHITE_CLASS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The returned row id decides the result: a positive id becomes the new item URI, while
        // anything else is logged and null is returned.
        long rowId = mDbManager.getDatabase().insert(tableName, null, values);

        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(uri, rowId);
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(newUri, null);
            }
            return newUri;
        } else {
            Log.e(TAG, "Failed to insert row into " + uri);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Class<?> tableName = null;
        switch (sUriMatcher.match(uri)) {
            case ABNORMAL_APP_OPTIMIZE_HISTORY:
                tableName = PerformanceProviderConstants.ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS;
                break;
            case APP_CANCELED_OPTIMIZE_INFO:
                tableName = PerformanceProviderConstants.APP_CANCELED_OPTIMIZE_INFO_CLASS;
                break;
            case APP_STATUS_MAP_USER:
                tableName = PerformanceProviderConstants.APP_STATUS_MAP_USER_CLASS;
                break;
            case CHECK_INFO:
                tableName = PerformanceProviderConstants.CHECK_INFO_CLASS;
                break;
            case BATTERY_INFO:
                tableName = PerformanceProviderConstants.BATTERY_INFO_CLASS;
                break;
            case BOOST_WHITE:
                tableName = PerformanceProviderConstants.BOOST_WHITE_CLASS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null selection deletes every row of the table. Observers are notified even when
        // rowsDeleted is 0.
        int rowsDeleted = mDbManager.getDatabase().delete(tableName, selection, selectionArgs);
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Class<?> tableName = null;
        switch (sUriMatcher.match(uri)) {
            case ABNORMAL_APP_OPTIMIZE_HISTORY:
                tableName = PerformanceProviderConstants.ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS;
                break;
            case APP_CANCELED_OPTIMIZE_INFO:
                tableName = PerformanceProviderConstants.APP_CANCELED_OPTIMIZE_INFO_CLASS;
                break;
            case APP_STATUS_MAP_USER:
                tableName = PerformanceProviderConstants.APP_STATUS_MAP_USER_CLASS;
                break;
            case CHECK_INFO:
                tableName = PerformanceProviderConstants.CHECK_INFO_CLASS;
                break;
            case BATTERY_INFO:
                tableName = PerformanceProviderConstants.BATTERY_INFO_CLASS;
                break;
            case BOOST_WHITE:
                tableName = PerformanceProviderConstants.BOOST_WHITE_CLASS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null selection updates all rows, and the change notification is sent no matter how
        // many rows changed.
        int rowsUpdated = mDbManager.getDatabase().update(tableName, values, selection, selectionArgs);
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        Class<?> tableName = null;
        switch (sUriMatcher.match(uri)) {
            case ABNORMAL_APP_OPTIMIZE_HISTORY:
                tableName = PerformanceProviderConstants.ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS;
                break;
            case APP_CANCELED_OPTIMIZE_INFO:
                tableName = PerformanceProviderConstants.APP_CANCELED_OPTIMIZE_INFO_CLASS;
                break;
            case APP_STATUS_MAP_USER:
                tableName = PerformanceProviderConstants.APP_STATUS_MAP_USER_CLASS;
                break;
            case CHECK_INFO:
                tableName = PerformanceProviderConstants.CHECK_INFO_CLASS;
                break;
            case BATTERY_INFO:
                tableName = PerformanceProviderConstants.BATTERY_INFO_CLASS;
                break;
            case BOOST_WHITE:
                tableName = PerformanceProviderConstants.BOOST_WHITE_CLASS;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The whole batch goes through the DbManager's provider helper in one call instead of one
        // insert per row. Its count is returned unchanged, and a single notification covers the
        // entire batch.
        int numInserted = mDbManager.getProviderHelper().bulkInsert(tableName, values);
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
        return numInserted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
