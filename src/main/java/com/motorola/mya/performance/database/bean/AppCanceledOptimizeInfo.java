/*
 * ORM-mapped row pairing a package name with an int time, read from a Cursor or turned into
 * ContentValues for writing.
 */
package com.motorola.mya.performance.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

@DbTable(createVersion = 35)
public class AppCanceledOptimizeInfo {

    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;

    @DbField
    public String pkg_name;

    @DbField
    public int time;

    public AppCanceledOptimizeInfo(){

    }

    /**
     * Throws IllegalArgumentException if the cursor lacks any of the three columns.
     */
    public AppCanceledOptimizeInfo(Cursor cursor){
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
        pkg_name = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_PACKAGES_NAME));
        time = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_TIME));
    }

    /**
     * Leaves out _id so the auto-increment column assigns it on insert; time is an int here,
     * unlike the long times of the other beans.
     */
    public static ContentValues getContentValues(AppCanceledOptimizeInfo info) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_PACKAGES_NAME, info.pkg_name);
        cv.put(FIELD_TIME, info.time);
        return cv;
    }

    public static final String FIELD_ID = "_id";
    public static final String FIELD_PACKAGES_NAME = "pkg_name";
    public static final String FIELD_TIME = "time";
}
