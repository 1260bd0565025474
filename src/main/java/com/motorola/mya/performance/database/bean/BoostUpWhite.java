/*
 * Row bean for a table that holds one package name per row, keyed by an auto-increment _id. Rows
 * are read back through the Cursor constructor and written through getContentValues.
 */
package com.motorola.mya.performance.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

@DbTable(createVersion = 38)
public class BoostUpWhite {

    public static final String FIELD_ID = "_id";
    public static final String FIELD_PACKAGE_NAME = "packageName";

    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;

    @DbField
    public String packageName;

    /**
     * Puts only packageName and never _id. A null data argument throws NullPointerException
     * because there is no null check.
     */
    public static ContentValues getContentValues(BoostUpWhite data) {
        ContentValues values = new ContentValues();
        values.put(FIELD_PACKAGE_NAME, data.packageName);
        return values;
    }

    public BoostUpWhite() {

    }

    /**
     * The cursor must project both _id and packageName, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public BoostUpWhite(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
        packageName = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_PACKAGE_NAME));
    }

    @Override
    public String toString() {
        return "packageName[" + packageName + "]";
    }
}
