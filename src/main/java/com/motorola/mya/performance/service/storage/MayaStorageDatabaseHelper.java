/*
 * Defines and manages the SQLite schema behind the storage content provider: three tables for
 * duplicated photos, dct hashes and history app info, with column names taken from the nested
 * BaseColumns classes. A single process-wide instance is handed out by getInstance. onCreate
 * builds all three tables on a fresh install. onUpgrade walks from the stored version to the
 * current one through fall-through switch cases, and a failed step drops and rebuilds every table,
 * losing its data. onDowngrade always rebuilds.
 */
package com.motorola.mya.performance.service.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class MayaStorageDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "MayaStorageDatabaseHelper";

    /**
     * Raising this requires a matching case in onUpgrade; version 4 is reached by the step that
     * adds the history_app_info table.
     */
    private static final int DATABASE_VERSION = 4;

    private static final String DATABASE_NAME = "mayastorage.db";

    /**
     * Written only inside the synchronized getInstance.
     */
    private static MayaStorageDatabaseHelper sInstance;

    public static final String TABLE_DUPLICATED_PHOTOS = "duplicated_photos";
    /**
     * CURRENT defaults to 0, while the provider's group, total-size and delete-all operations only
     * consider rows with current = 1.
     */
    private static final String CREATE_TABLE_DUPLICATED_PHOTOS_SQL = "CREATE TABLE " +
            TABLE_DUPLICATED_PHOTOS + "(" +
            DuplicatedPhotosColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DuplicatedPhotosColumns.FILE_NAME + " TEXT, " +
            DuplicatedPhotosColumns.PATH + " TEXT, " +
            DuplicatedPhotosColumns.SIZE + " INT DEFAULT(0), " +
            DuplicatedPhotosColumns.CREATE_TIME + " INT DEFAULT(0), " +
            DuplicatedPhotosColumns.LAST_MODIFIED_TIME + " INT DEFAULT(0), " +
            DuplicatedPhotosColumns.GROUP_ID + " INT, " +
            DuplicatedPhotosColumns.PACKAGE_NAME + " TEXT, " +
            DuplicatedPhotosColumns.DCTHASH + " TEXT, " +
            DuplicatedPhotosColumns.CURRENT + " INT DEFAULT(0)" +
            " );";

    public static final String TABLE_DCTHASH = "dcthash";
    private static final String CREATE_TABLE_DCTHASH_SQL = "CREATE TABLE " + TABLE_DCTHASH + "(" +
            DctHashColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            DctHashColumns.PATH + " TEXT, " +
            DctHashColumns.LAST_MODIFIED_TIME + " INT DEFAULT(0), " +
            DctHashColumns.DCTHASH + " TEXT, " +
            DctHashColumns.SCAN_TIME + " INT DEFAULT(0)" +
            " );";

    public static final String TABLE_HISTORY_APP_INFO = "history_app_info";
    private static final String CREATE_TABLE_HISTORY_APP_INFO = "CREATE TABLE " + TABLE_HISTORY_APP_INFO + "(" +
            HistoryAppInfoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            HistoryAppInfoColumns.PACKAGE + " TEXT, " +
            HistoryAppInfoColumns.LABEL + " TEXT" +
            " );";

    private final Context mContext;

    /**
     * Private, so instances come only from getInstance.
     */
    private MayaStorageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create one helper; the context of the first call is
     * kept and later contexts are ignored.
     */
    static final synchronized MayaStorageDatabaseHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new MayaStorageDatabaseHelper(ctx);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_DUPLICATED_PHOTOS_SQL);
        db.execSQL(CREATE_TABLE_DCTHASH_SQL);
        db.execSQL(CREATE_TABLE_HISTORY_APP_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

        // SQLiteOpenHelper calls onDowngrade, not onUpgrade, for lower versions, so this only
        // guards against a direct call.
        if (oldVersion >= newVersion) {
            return;
        }

        // each step falls through to the next one
        String sql;
        // Traced: from 1 it adds current, then falls into 2 to create dcthash, then into 3 to
        // create history_app_info. From 2 only the last two steps run, and from 3 only the last.
        // Any other old version matches no case and changes nothing.
        switch (oldVersion) {
            case 1:
                //add column "current"
                try {
                    sql = "ALTER TABLE " + TABLE_DUPLICATED_PHOTOS +
                            " ADD COLUMN " + DuplicatedPhotosColumns.CURRENT + " INT DEFAULT 0";
                    db.execSQL(sql);

                    // Rows that existed before the column was added are marked current = 1, so the
                    // provider's current-only queries and deletes include them.
                    sql = "UPDATE " + TABLE_DUPLICATED_PHOTOS + " SET  " + DuplicatedPhotosColumns.CURRENT + " = 1";
                    db.execSQL(sql);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    //destroy old data and create tables
                    Log.e(TAG, "Destroying all old data.");
                    try {
                        recreate(db);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    // Returning is required because recreate already built the latest schema;
                    // falling through would run CREATE TABLE on tables that now exist, and that
                    // would fail.
                    return;
                }

            case 2:
                //add table dcthash
                try {
                    db.execSQL(CREATE_TABLE_DCTHASH_SQL);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    //destroy old data and create tables
                    Log.e(TAG, "Destroying all old data.");
                    try {
                        recreate(db);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    // Same reason as step 1: the rebuilt schema already contains the later tables.
                    return;
                }
            case 3:
                try {
                    db.execSQL(CREATE_TABLE_HISTORY_APP_INFO);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    //destroy old data and create tables
                    Log.e(TAG, "Destroying all old data.");
                    try {
                        recreate(db);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                // Step 3 needs no return after recreate because break ends the switch anyway.
                break;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //destroy old data and create tables
        try {
            recreate(db);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * DROP TABLE IF EXISTS works whatever subset of tables exists, then onCreate rebuilds the full
     * latest schema.
     */
    private void recreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DUPLICATED_PHOTOS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DCTHASH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_APP_INFO);
        this.onCreate(db);
    }

    /**
     * _ID comes from BaseColumns and matches the INTEGER PRIMARY KEY column in each CREATE TABLE.
     */
    public static class DuplicatedPhotosColumns implements BaseColumns {
        public static final String FILE_NAME = "file_name";
        public static final String PATH = "path";
        public static final String SIZE = "size";
        public static final String CREATE_TIME = "create_time";
        public static final String LAST_MODIFIED_TIME = "last_modified_time";
        public static final String GROUP_ID = "group_id";
        public static final String PACKAGE_NAME = "package_name";
        public static final String DCTHASH = "dcthash";
        public static final String CURRENT = "current";
    }

    public static class DctHashColumns implements BaseColumns {
        public static final String PATH = "path";
        public static final String LAST_MODIFIED_TIME = "last_modified_time";
        public static final String DCTHASH = "dcthash";
        public static final String SCAN_TIME = "scan_time";
    }

    public static class HistoryAppInfoColumns implements BaseColumns {
        public static final String PACKAGE = "package";
        public static final String LABEL = "label";
    }
}
