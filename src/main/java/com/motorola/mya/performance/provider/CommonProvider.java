/*
 * Exposes two SQLite databases through one content provider: a writable user database built by
 * DbManager from DbConst, and a read-only system database, battery_sys.db, which is copied whole
 * from a file instead of being created from a schema. A static UriMatcher maps each URI to an
 * integer code. Each CRUD method switches on that code to pick a table, and the "/#" variants add
 * an _ID filter. System-table queries and every replacement of the system file synchronize on one
 * shared lock, so a copy never swaps the file during a read. Inserting an update-log row triggers
 * that replacement, using the row's md5 and extra_1 values.
 */
package com.motorola.mya.performance.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.common.ormdb.DbManager;
import com.motorola.mya.performance.database.contract.CommonProviderContract;
import com.motorola.mya.performance.service.PerformanceServiceApp;
import com.motorola.mya.performance.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CommonProvider extends ContentProvider {
    public static final String ACTION_SYSDB_UPDATED = "com.lenovo.networksecurity.action.SYSDB_UPDATED";
    private static final String TAG = "CommonProvider";
    private static final String AUTHORITY = "com.motorola.mya.performance.db.provider";
    /**
     * Match codes come in pairs: the odd code is the whole table, and the next even code is the
     * same table with a numeric row id as the second path segment.
     */
    private static final int PERMISSION_SYS = 1;
    private static final int PERMISSION_SYS_ID = 2;
    private static final int PERMISSION_USER = 3;
    private static final int PERMISSION_USER_ID = 4;
    private static final int THRESHOLD_SYS = 5;
    private static final int THRESHOLD_SYS_ID = 6;
    private static final int PKG_SETTING_SYS = 7;
    private static final int PKG_SETTING_SYS_ID = 8;
    private static final int POLICY_THRESHOLD_SYS = 9;
    private static final int POLICY_THRESHOLD_SYS_ID = 10;
    private static final int POLICY_TYPE_SYS = 11;
    private static final int POLICY_TYPE_SYS_ID = 12;
    private static final int UPDATE_LOG = 13;
    private static final int UPDATE_LOG_ID = 14;
    private static final int CONFIG = 15;
    private static final String SYS_DATABASE_NAME = "battery_sys.db";
    /**
     * Key in the default SharedPreferences that holds the version of the system database file last
     * copied from assets.
     */
    private static final String SP_KEYSYS_DATABASE_NAME_VERSON = SYS_DATABASE_NAME + "_VERSION";
    /**
     * Compared with the stored preference in initSystemDB; a mismatch makes the helper delete the
     * on-disk system database and copy it again from assets.
     */
    private static final int SYS_DATABASE_VERSION = 11;
    /**
     * Number of copy attempts copySystemDB makes before it gives up on the MD5 check.
     */
    private static final int COPY_FILE_TRY_TIMES_MAX = 3;

    private static final UriMatcher sUriMatcher;
    /**
     * Shared by all provider instances; it guards opening, querying and replacing the system
     * database file. Java monitors are reentrant, so copySystemDB can take it again while
     * copyUpdateSystemDatabase already holds it.
     */
    private static final Object sSysDBlock = new Object();

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, CommonProviderContract.PERMISSION_SYS_TABLE_NAME, PERMISSION_SYS);
        sUriMatcher.addURI(AUTHORITY, CommonProviderContract.PERMISSION_SYS_TABLE_NAME + "/#", PERMISSION_SYS_ID);
        sUriMatcher.addURI(AUTHORITY, CommonProviderContract.PERMISSION_TABLE_NAME, PERMISSION_USER);
        sUriMatcher.addURI(AUTHORITY, CommonProviderContract.PERMISSION_TABLE_NAME + "/#", PERMISSION_USER_ID);
        sUriMatcher.addURI(AUTHORITY, "threshold_sys", THRESHOLD_SYS);
        sUriMatcher.addURI(AUTHORITY, "threshold_sys/#",
                THRESHOLD_SYS_ID);
        sUriMatcher.addURI(AUTHORITY, "pkg_setting_sys",
                PKG_SETTING_SYS);
        sUriMatcher.addURI(AUTHORITY, "pkg_setting_sys/#",
                PKG_SETTING_SYS_ID);
        sUriMatcher.addURI(AUTHORITY, "policy_threshold", POLICY_THRESHOLD_SYS);
        sUriMatcher.addURI(AUTHORITY, "policy_threshold/#",
                POLICY_THRESHOLD_SYS_ID);
        sUriMatcher.addURI(AUTHORITY, "policy_type", POLICY_TYPE_SYS);
        sUriMatcher.addURI(AUTHORITY, "policy_type/#", POLICY_TYPE_SYS_ID);
        sUriMatcher.addURI(AUTHORITY, CommonProviderContract.UPDATE_LOG_TABLE_NAME, UPDATE_LOG);
        sUriMatcher.addURI(AUTHORITY, CommonProviderContract.UPDATE_LOG_TABLE_NAME + "/#", UPDATE_LOG_ID);
        // config has no row-id variant, so "config/5" matches nothing and query throws.
        sUriMatcher.addURI(AUTHORITY, "config", CONFIG);
    }

    DbManager mDbManager;
    /**
     * Replaced by a new instance when an update copy fails; the new instance's constructor copies
     * the file from assets if needed.
     */
    private SystemDatabaseHelper mSysOpenHelper;

    @Override
    public boolean onCreate() {
        // The helper is built eagerly, so the system database is copied from assets during
        // provider creation if the file is missing, cannot be opened or has a stale version.
        mDbManager = new DbManager(getContext(), DbConst.DB_NAME, DbConst.VERSION, DbConst.TABLES, null);
        mSysOpenHelper = new SystemDatabaseHelper(getContext());
        return true;
    }

    /**
     * Used only for "/#" URIs, where segment 0 is the table and segment 1 the id; e.g.
     * threshold_sys/7 adds _id=7, which SQLiteQueryBuilder ANDs with any caller selection.
     */
    private void appendIDSelection(Uri uri, SQLiteQueryBuilder qb) {
        List<String> segments = uri.getPathSegments();
        qb.appendWhere(BaseColumns._ID + "=" + segments.get(1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean isSysTable = false;
        String orderBy = sortOrder;
        // Each _ID case falls through into its table case on purpose: it adds the id filter and
        // then shares the table setup.
        switch (sUriMatcher.match(uri)) {
        case PERMISSION_USER_ID:
            appendIDSelection(uri, qb);
        case PERMISSION_USER:
            qb.setTables(CommonProviderContract.PERMISSION_TABLE_NAME);
            break;
        case PERMISSION_SYS_ID:
            appendIDSelection(uri, qb);
        case PERMISSION_SYS:
            isSysTable = true;
            qb.setTables(CommonProviderContract.PERMISSION_SYS_TABLE_NAME);
            break;
        case THRESHOLD_SYS_ID:
            appendIDSelection(uri, qb);
        case THRESHOLD_SYS:
            isSysTable = true;
            qb.setTables("threshold_sys");
            break;
        case PKG_SETTING_SYS_ID:
            appendIDSelection(uri, qb);
        case PKG_SETTING_SYS:
            isSysTable = true;
            qb.setTables("pkg_setting_sys");
            break;
        case POLICY_TYPE_SYS_ID:
            appendIDSelection(uri, qb);
        case POLICY_TYPE_SYS:
            isSysTable = true;
            qb.setTables("policy_type");
            break;
        case POLICY_THRESHOLD_SYS_ID:
            appendIDSelection(uri, qb);
        case POLICY_THRESHOLD_SYS:
            isSysTable = true;
            qb.setTables("policy_threshold");
            break;
        case UPDATE_LOG_ID:
            appendIDSelection(uri, qb);
        case UPDATE_LOG:
            qb.setTables(CommonProviderContract.UPDATE_LOG_TABLE_NAME);
            // Update-log and config rows default to newest version first; every other table
            // defaults to highest _id first below.
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "version DESC";
            }
            break;
        case CONFIG:
            isSysTable = true;
            qb.setTables("config");
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = "version DESC";
            }
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (TextUtils.isEmpty(orderBy)) {
            orderBy = BaseColumns._ID + " DESC";
        }
        Cursor ret = null;
        if (isSysTable) {
            SQLiteDatabase db = null;
            // Held so copyUpdateSystemDatabase cannot close or replace the file between opening it
            // and reading the rows.
            synchronized (sSysDBlock) {
                db = mSysOpenHelper.getReadableDatabase();
                ret = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
                ret.getCount(); // fills the cursor before an update can close the database
            }
        } else {
            // User tables are not locked because they are never replaced as a file.
            SQLiteDatabase db = mDbManager.getReadableDatabase();
            ret = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        }

        // Lets the cursor observe notifyChange calls on this URI, including those sent after a
        // system database update.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // Only the permission URIs have MIME types; every other code throws here, even codes that
        // query accepts.
        switch (sUriMatcher.match(uri)) {
        case PERMISSION_SYS:
        case PERMISSION_USER:
            return "vnd.android.cursor.dir/vnd.lenovo.androidplus.permission";
        case PERMISSION_SYS_ID:
        case PERMISSION_USER_ID:
            return "vnd.android.cursor.item/vnd.lenovo.androidplus.permission";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        String table = null;
        boolean updateLog = false;
        // Only the user permission table and the update log accept inserts; system tables are
        // read-only through this provider.
        switch (sUriMatcher.match(uri)) {
        case PERMISSION_USER:
            table = CommonProviderContract.PERMISSION_TABLE_NAME;
            break;
        case UPDATE_LOG:
            table = CommonProviderContract.UPDATE_LOG_TABLE_NAME;
            updateLog = true;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDbManager.getWritableDatabase();
        long rowId = db.insert(table, null, initialValues);
        // SQLiteDatabase.insert returns -1 on failure, so a positive id means the row was written.
        if (rowId > 0) {
            Uri cpUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(cpUri, null);
            // The inserted log row carries the new system database: extra_1 is the source file
            // path and md5 its expected checksum. The copy runs synchronously inside insert.
            if (updateLog) {
                String md5 = initialValues.getAsString("md5");
                String sourcePath = initialValues.getAsString("extra_1");
                copyUpdateSystemDatabase(sourcePath, md5);
            }
            return cpUri;
        }
        Log.e(TAG, "Failed to insert row into " + uri);
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.d(TAG, "Enter bulkInsert，uri:" + uri.toString());
        String table = "";
        switch (sUriMatcher.match(uri)) {
        case PERMISSION_USER:
            table = CommonProviderContract.PERMISSION_TABLE_NAME;
            break;
        // The table name stays empty, so the default bulkInsert below inserts row by row through
        // insert, and each log row triggers its own database copy.
        case UPDATE_LOG:
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (TextUtils.isEmpty(table)) {
            Log.d(TAG, "bulk Insert Uri:" + uri.toString() + ", use super bulkInsert");
            int ret = super.bulkInsert(uri, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ret;
        }

        SQLiteDatabase db = mDbManager.getWritableDatabase();
        db.beginTransaction();
        int count;
        try {
            for (ContentValues initVal : values) {
                // insertOrThrow throws on failure, so one bad row ends the loop before
                // setTransactionSuccessful, and endTransaction rolls back the whole batch.
                long rowId = db.insertOrThrow(table, null, initVal);
                if (rowId <= 0) {
                    Log.e(TAG, "Bulk Insert error, value:" + initVal.toString());
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // Reached only when all rows were inserted, so the count equals the input length; an
            // empty array gives 0 and still sends a notification.
            count = values.length;
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "End bulkInsert，uri:" + uri.toString());
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mDbManager.getWritableDatabase();
        String table = null;
        boolean byID = false;
        switch (sUriMatcher.match(uri)) {
        case PERMISSION_USER_ID:
            byID = true;
        case PERMISSION_USER:
            table = CommonProviderContract.PERMISSION_TABLE_NAME;
            break;
        case UPDATE_LOG_ID:
            byID = true;
        case UPDATE_LOG:
            table = CommonProviderContract.UPDATE_LOG_TABLE_NAME;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int count = 0;
        // For a row URI the id is prepended to the caller's clause; e.g. permission/5 with where
        // "pkg=?" becomes "_id=5 AND (pkg=?)", and with no where it is just "_id=5".
        if (byID) {
            String id = uri.getPathSegments().get(1);
            where = BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            count = db.delete(table, where, whereArgs);
        } else {
            count = db.delete(table, where, whereArgs);
        }

        // Notifies even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mDbManager.getWritableDatabase();
        String table = null;
        boolean byID = false;
        switch (sUriMatcher.match(uri)) {
        case PERMISSION_USER_ID:
            byID = true;
        case PERMISSION_USER:
            table = CommonProviderContract.PERMISSION_TABLE_NAME;
            break;
        case UPDATE_LOG_ID:
            byID = true;
        case UPDATE_LOG:
            table = CommonProviderContract.UPDATE_LOG_TABLE_NAME;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        int count = 0;
        // Row URIs narrow the update the same way as in delete, so the caller's clause applies
        // only within that id.
        if (byID) {
            String id = uri.getPathSegments().get(1);
            where = BaseColumns._ID + "=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
            count = db.update(table, values, where, whereArgs);
        } else {
            count = db.update(table, values, where, whereArgs);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Replaces the system database with the file at sourceFileName while holding the lock, so no
     * query sees a half-written file.
     */
    private void copyUpdateSystemDatabase(String sourceFileName, String md5) {
        synchronized (sSysDBlock) {
            if (mSysOpenHelper != null) {
                // Closing first releases the open connection so the file can be deleted and
                // overwritten; a closed SQLiteOpenHelper reopens on the next getReadableDatabase.
                mSysOpenHelper.close();
            }
            Context appContext = PerformanceServiceApp.getApplication();
            // Without MD5 copySystemDB returns before deleting the old database, so nothing to restore.
            if (!copySystemDB(appContext, sourceFileName, md5, false) && !TextUtils.isEmpty(md5)) {
                // After a failed checked copy, the partial file is removed and a new helper is
                // built; its constructor copies the bundled asset back in.
                appContext.getDatabasePath(SYS_DATABASE_NAME).delete();
                mSysOpenHelper = new SystemDatabaseHelper(getContext());
            }

            // Observers of every system table are told to requery, whether the copy succeeded or
            // the asset was restored.
            getContext().getContentResolver().notifyChange(CommonProviderContract.SysConfig.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(CommonProviderContract.Permission.CONTENT_URI_SYS, null);
            getContext().getContentResolver().notifyChange(CommonProviderContract.ThresholdSys.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(CommonProviderContract.AppStatusMappingSys.CONTENT_URI,
                    null);

            getContext().getContentResolver().notifyChange(CommonProviderContract.PolicyThreshold.CONTENT_URI, null);
            getContext().getContentResolver().notifyChange(CommonProviderContract.PolicyType.CONTENT_URI, null);
        }
    }

    /**
     * Copies a database from an asset or a plain file path onto battery_sys.db. Returns true only
     * when the written file's MD5 matches sourceMD5, ignoring case.
     */
    private boolean copySystemDB(Context appContext, String sourceFileName, String sourceMD5, boolean fromAssets) {
        boolean updateSuccess = false;
        File outDBFile = appContext.getDatabasePath(SYS_DATABASE_NAME);
        String outFileName = outDBFile.getAbsolutePath();
        Log.d(TAG, "copySystemDB(), sourcePath=" + sourceFileName + ", outFileName=" + outFileName);

        // An empty expected checksum returns false before the old file is touched.
        if (TextUtils.isEmpty(sourceMD5)) {
            Log.w(TAG, "MD5 Empty: sourceMD5=" + sourceMD5);
            return updateSuccess;
        }

        try {
            synchronized (sSysDBlock) {
                // The old file is removed before copying; a failed delete is only logged, because
                // FileOutputStream truncates the file anyway.
                boolean orignalDBDeleted = outDBFile.delete();
                if (!orignalDBDeleted) {
                    Log.w(TAG, "copySystemDB(): Failed to delete old database!");
                }
                // Each attempt reopens the source and rewrites the destination from the start;
                // e.g. a mismatch on attempt 0 sleeps 10 ms and tries again, and if attempt 2 also
                // fails the method returns false.
                for (int i = 0; i < COPY_FILE_TRY_TIMES_MAX; i++) {
                    OutputStream myOutput = null;
                    InputStream myInput = null;
                    try {
                        if (fromAssets) {
                            AssetManager assets = appContext.getAssets();
                            myInput = assets.open(sourceFileName);
                        } else {
                            File inFile = new File(sourceFileName);
                            myInput = new FileInputStream(inFile);
                        }
                        myOutput = new FileOutputStream(outFileName);
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = myInput.read(buffer)) > 0) {
                            myOutput.write(buffer, 0, length);
                        }
                        myOutput.flush();
                    } finally {
                        try {
                            if (myOutput != null) {
                                myOutput.close();
                            }
                        } finally {
                            if (myInput != null) {
                                myInput.close();
                            }
                        }
                    }

                    String sourceFileMD5 = null;
                    String destFileMD5 = MD5Utils.getFileMD5String(outFileName);

                    if (TextUtils.isEmpty(sourceMD5)) {
                        if (fromAssets) {
                            sourceFileMD5 = MD5Utils.getAssetsFileMD5String(appContext, sourceFileName);
                        } else {
                            sourceFileMD5 = MD5Utils.getFileMD5String(sourceFileName);
                        }
                    } else {
                        sourceFileMD5 = sourceMD5;
                    }

                    Log.d(TAG, "copySystemDB(): times=" + i + ", sourceFileMD5=" + sourceFileMD5 + ", destFileMD5="
                            + destFileMD5);
                    // The first matching checksum ends the retries with success.
                    if (destFileMD5.equalsIgnoreCase(sourceFileMD5)) {
                        updateSuccess = true;
                        break;
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Log.d(TAG, "copySystemDB(): copy system database successfully.");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return updateSuccess;
    }

    /**
     * Opens battery_sys.db as a prebuilt file; the constructor ensures a usable copy exists before
     * any database is opened.
     */
    private class SystemDatabaseHelper extends SQLiteOpenHelper {
        Context mContext;

        SystemDatabaseHelper(Context context) {
            super(context, SYS_DATABASE_NAME, null, SYS_DATABASE_VERSION);
            mContext = context;
            initSystemDB();
        }

        private boolean initSystemDB() {
            if (isDatabaseExist()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                // A missing preference reads as 1, so a file present without a recorded version is
                // treated as stale and replaced.
                int oldDbVersion = sp.getInt(SP_KEYSYS_DATABASE_NAME_VERSON, 1);
                if (SYS_DATABASE_VERSION != oldDbVersion) {
                    if (!mContext.getDatabasePath(SYS_DATABASE_NAME).delete()) {
                        Log.w(TAG, "Unable to update database");
                    }
                }
            }
            // Checked again because the version step above may have just deleted the file.
            if (!isDatabaseExist()) {
                boolean initSuccess = false;
                try {
                    // The asset's own MD5 is the expected value, so this copy only verifies that
                    // the write was complete.
                    String fileMD5String = MD5Utils.getAssetsFileMD5String(mContext, SYS_DATABASE_NAME);
                    initSuccess = copySystemDB(mContext, SYS_DATABASE_NAME, fileMD5String, true);
                    if (initSuccess) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = sp.edit();
                        // The version is saved only after a verified copy, so the next helper
                        // retries a failed one.
                        editor.putInt(SP_KEYSYS_DATABASE_NAME_VERSON, SYS_DATABASE_VERSION);
                        editor.commit();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return initSuccess;
            }
            return true;
        }

        /**
         * Counts a file as present only if SQLite can open it read-only, so a corrupt file is
         * treated as missing and copied again.
         */
        private boolean isDatabaseExist() {
            String absolutePath = mContext.getDatabasePath(SYS_DATABASE_NAME).getAbsolutePath();
            File databaseFile = new File(absolutePath);
            if (!databaseFile.exists()) {
                return false;
            }

            SQLiteDatabase checkDB = null;
            try {
                checkDB = SQLiteDatabase.openDatabase(absolutePath, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception ex) {
                // database can't be opened
            }
            if (checkDB != null) {
                checkDB.close();
            }
            return checkDB != null ? true : false;
        }

        /**
         * No schema is created here; the tables come only from the copied file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * Left empty; the preference check in initSystemDB handles version changes by replacing
         * the file.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
