/*
 * Exposes three tables of the storage SQLite database through content URIs. Each call matches the
 * URI path to an integer code and runs the operation for that code on the shared database helper.
 * Insert and update accept the duplicated-photo, dcthash and history-app-info paths; delete also
 * accepts duplicated_photos_all, which removes only rows flagged current = 1. Query also serves
 * two computed views over current duplicated photos: distinct group ids and total size. A full
 * database on a write is logged and reported as no row or zero rows, while an unknown URI throws
 * IllegalArgumentException.
 */
package com.motorola.mya.performance.service.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Log;

public class MayaStorageContentProvider extends ContentProvider {

    private static final String TAG = "MayaStorageContentProvider";

    /**
     * Every public URI below is built from this authority plus one path, and the matcher registers
     * the same strings, so a URI resolves only when authority and path both agree.
     */
    private static final String AUTHORITY = "com.motorola.mya.performance.service.storage" + ".MayaStorageContentProvider";

    private static final String DUPLICATED_PHOTO_PATH = "duplicated_photos";
    private static final String DUPLICATED_PHOTO_ALL_PATH = "duplicated_photos_all";
    private static final String DUPLICATED_PHOTO_GROUP_PATH = "duplicated_photos_group";
    private static final String DUPLICATED_PHOTO_TOTAL_SIZE_PATH = "duplicated_photos_total_size";
    private static final String DCTHASH_PATH = "dcthash";
    private static final String HISTORY_APP_INFO_PATH = "history_app_info";

    public static final Uri CONTENT_URI_DUPLICATED_PHOTO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + DUPLICATED_PHOTO_PATH);
    /**
     * Only delete handles this URI; insert, update and query reach their default branch and throw.
     */
    public static final Uri CONTENT_URI_DUPLICATED_PHOTO_ALL = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + DUPLICATED_PHOTO_ALL_PATH);
    /**
     * Only query handles this URI and returns distinct group ids; it ignores the caller's
     * projection, selection and sort order.
     */
    public static final Uri CONTENT_URI_DUPLICATED_PHOTO_GROUP = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + DUPLICATED_PHOTO_GROUP_PATH);
    /**
     * Only query handles this URI and returns a single summed size row; it ignores the caller's
     * projection, selection and sort order.
     */
    public static final Uri CONTENT_URI_DUPLICATED_PHOTO_TOTAL_SIZE = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + DUPLICATED_PHOTO_TOTAL_SIZE_PATH);
    public static final Uri CONTENT_URI_DCTHASH = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + DCTHASH_PATH);
    public static final Uri CONTENT_URI_HISTORY_APP_INFO = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + HISTORY_APP_INFO_PATH);

    /**
     * Match codes routed by every switch below; they must stay distinct, and an unregistered URI
     * yields UriMatcher.NO_MATCH, which falls to the throwing default branches.
     */
    private static final int DUPLICATED_PHOTO = 0;
    private static final int DUPLICATED_PHOTO_ALL = 1;
    private static final int DUPLICATED_PHOTO_GROUP = 2;
    private static final int DUPLICATED_PHOTO_TOTAL_SIZE = 3;
    private static final int DCTHASH = 4;
    private static final int HISTORY_APP_INFO = 5;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, DUPLICATED_PHOTO_PATH, DUPLICATED_PHOTO);
        sURIMatcher.addURI(AUTHORITY, DUPLICATED_PHOTO_ALL_PATH, DUPLICATED_PHOTO_ALL);
        sURIMatcher.addURI(AUTHORITY, DUPLICATED_PHOTO_GROUP_PATH, DUPLICATED_PHOTO_GROUP);
        sURIMatcher.addURI(AUTHORITY, DUPLICATED_PHOTO_TOTAL_SIZE_PATH, DUPLICATED_PHOTO_TOTAL_SIZE);
        sURIMatcher.addURI(AUTHORITY, DCTHASH_PATH, DCTHASH);
        sURIMatcher.addURI(AUTHORITY, HISTORY_APP_INFO_PATH, HISTORY_APP_INFO);
    }

    /**
     * Assigned in onCreate and used by every method without a null check, so it relies on onCreate
     * having run first.
     */
    private MayaStorageDatabaseHelper database;

    @Override
    public boolean onCreate() {
        // The helper is a process-wide singleton, so this provider shares one database connection
        // with any other getInstance caller.
        database = MayaStorageDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any URI, including registered ones.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // the database before the default branch throws.
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        try {
            switch (uriType) {
                case DUPLICATED_PHOTO: {
                    // CONFLICT_REPLACE deletes and re-inserts a conflicting row; with the schema
                    // shown only _ID is unique, so replacement happens when values carry an
                    // existing _id.
                    id = sqlDB.insertWithOnConflict(MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case DCTHASH: {
                    id = sqlDB.insertWithOnConflict(MayaStorageDatabaseHelper.TABLE_DCTHASH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                case HISTORY_APP_INFO: {
                    id = sqlDB.insertWithOnConflict(MayaStorageDatabaseHelper.TABLE_HISTORY_APP_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
        } catch (SQLiteFullException e) {
            Log.e(TAG, "Database full, unable to insert", e);
            id = 0;
        }
        Uri nsSettingsUri = null;
        // insertWithOnConflict returns -1 on failure and id is reset to 0 when the database is
        // full, so both give a null result. Example: a new dcthash row with id 7 returns the
        // dcthash URI with /7 appended. Unlike update, this method sends no change notification.
        if (id > 0) {
            nsSettingsUri = ContentUris.withAppendedId(uri, id);
        }
        return nsSettingsUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int rowsUpdated = 0;
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        try {
            switch (uriType) {
                case DUPLICATED_PHOTO: {
                    // A null selection makes SQLite update every row in the table.
                    rowsUpdated = sqlDB.update(MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS, values, selection, selectionArgs);
                    break;
                }
                case DCTHASH: {
                    rowsUpdated = sqlDB.update(MayaStorageDatabaseHelper.TABLE_DCTHASH, values, selection, selectionArgs);
                    break;
                }
                case HISTORY_APP_INFO: {
                    rowsUpdated = sqlDB.update(MayaStorageDatabaseHelper.TABLE_HISTORY_APP_INFO, values, selection, selectionArgs);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                }
            }
        } catch (SQLiteFullException e) {
            Log.e(TAG, "Database full, unable to update", e);
            rowsUpdated = 0;
        }
        // Observers are notified only when at least one row changed; cursors from query register
        // on this same URI through setNotificationUri.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;
        try {
            switch (uriType) {
            case DUPLICATED_PHOTO: {
                // A null selection deletes every row. Delete sends no change notification.
                rowsDeleted = sqlDB.delete(MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS, selection, selectionArgs);
                break;
            }
            case DUPLICATED_PHOTO_ALL: {
                // The caller's selection is ignored; only rows with current = 1 are removed, and
                // rows still at the column default of 0 are kept.
                rowsDeleted = sqlDB.delete(MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS, "current = 1", null);
                break;
            }
            case DCTHASH: {
                rowsDeleted = sqlDB.delete(MayaStorageDatabaseHelper.TABLE_DCTHASH,
                        selection, selectionArgs);
                break;
            }
            case HISTORY_APP_INFO: {
                rowsDeleted = sqlDB.delete(MayaStorageDatabaseHelper.TABLE_HISTORY_APP_INFO,
                        selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            }
        } catch (SQLiteFullException e) {
            Log.e(TAG, "Database full, unable to delete", e);
            rowsDeleted = 0;
        }
        return rowsDeleted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int uriType = sURIMatcher.match(uri);
        // Queries use the readable database and do not catch SQLiteFullException.
        SQLiteDatabase sqlDB = database.getReadableDatabase();
        Cursor cursor = null;
        switch (uriType) {
            case DUPLICATED_PHOTO:{
                cursor = sqlDB.query(MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case DUPLICATED_PHOTO_GROUP:{
                // Yields one group_id column, one row per distinct group among current photos.
                String sql = "SELECT DISTINCT " + MayaStorageDatabaseHelper.DuplicatedPhotosColumns.GROUP_ID +
                        " FROM " + MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS +
                        " WHERE " + MayaStorageDatabaseHelper.DuplicatedPhotosColumns.CURRENT + " = 1";
                cursor = sqlDB.rawQuery(sql, null);
                break;
            }
            case DUPLICATED_PHOTO_TOTAL_SIZE:{
                // Yields one row holding SUM(size) over current photos. Example: current sizes 100
                // and 250 plus a non-current 400 give 350. With no current rows SQL SUM returns
                // NULL, not 0.
                String sql = "SELECT SUM(" + MayaStorageDatabaseHelper.DuplicatedPhotosColumns.SIZE + ")" +
                        " FROM " + MayaStorageDatabaseHelper.TABLE_DUPLICATED_PHOTOS +
                        " WHERE " + MayaStorageDatabaseHelper.DuplicatedPhotosColumns.CURRENT + " = 1";
                cursor = sqlDB.rawQuery(sql, null);
                break;
            }
            case DCTHASH:{
                cursor = sqlDB.query(MayaStorageDatabaseHelper.TABLE_DCTHASH, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            }
            case HISTORY_APP_INFO:{
                cursor = sqlDB.query(MayaStorageDatabaseHelper.TABLE_HISTORY_APP_INFO, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            }
            default:{
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // Registers the cursor on the exact request URI, so an update through that same URI
        // triggers a content change on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

}
