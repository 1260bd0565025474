/*
 * ORM-mapped row recording a package name with a creation time and a time value, built from a
 * Cursor row or turned into ContentValues for writing.
 */
package com.motorola.mya.performance.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

@DbTable(createVersion = 33)
public class AbnormalAppOptimizeHistory {

    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;

    @DbField
    public long createTime;

    @DbField
    public String packageName;

    @DbField
    public long time;



    public AbnormalAppOptimizeHistory() {
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if any of the four columns is missing
     * from the cursor.
     */
    public AbnormalAppOptimizeHistory(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
        packageName = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_PACKAGE_NAME));
        createTime = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_CREATE_TIME));
        time = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_TIME));
    }

    /**
     * _id is left out so the auto-increment key is assigned on insert; item must not be null.
     */
    public static ContentValues getContentValues(AbnormalAppOptimizeHistory item) {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_CREATE_TIME, item.createTime);
        cv.put(FIELD_PACKAGE_NAME, item.packageName);
        cv.put(FIELD_TIME, item.time);
        return cv;
    }

    public static final String FIELD_ID = "_id";
    public static final String FIELD_CREATE_TIME = "createTime";
    public static final String FIELD_PACKAGE_NAME = "packageName";
    public static final String FIELD_TIME = "time";
}
