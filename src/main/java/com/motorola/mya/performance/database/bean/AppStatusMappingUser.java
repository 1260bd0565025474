/*
 * ORM-mapped row in table pkg_setting_user holding a package name with an int status and type,
 * read from a Cursor and written as ContentValues.
 */
package com.motorola.mya.performance.database.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

/**
 * The name attribute sets the table name explicitly rather than leaving it to the ORM.
 */
@DbTable(createVersion = 10, name = "pkg_setting_user")
public class AppStatusMappingUser {
  @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
  public long _id;

  @DbField
  public String packageName;

  @DbField
  public int status;

  @DbField
  public int type;

  // region Table Fields
  public static final String FIELD_ID = "_id";
  public static final String  FIELD_PACKAGE_NAME = "packageName";
  public static final String  FIELD_STATUS = "status";
  public static final String FIELD_TYPE = "type";
  // endregion

  public AppStatusMappingUser() {
  }

  /**
   * Throws IllegalArgumentException if any of the four columns is missing from the cursor.
   */
  public AppStatusMappingUser(Cursor cursor) {
    _id = cursor.getLong(cursor.getColumnIndexOrThrow(FIELD_ID));
    packageName = cursor.getString(cursor.getColumnIndexOrThrow(FIELD_PACKAGE_NAME));
    status = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_STATUS));
    type = cursor.getInt(cursor.getColumnIndexOrThrow(FIELD_TYPE));
  }

  /**
   * _id is omitted so the auto-increment key is assigned on insert; the argument must not be null.
   */
  public static ContentValues getContentValues(AppStatusMappingUser appStatusMappingUser) {
    ContentValues cv = new ContentValues();
    cv.put(FIELD_TYPE, appStatusMappingUser.type);
    cv.put(FIELD_STATUS, appStatusMappingUser.status);
    cv.put(FIELD_PACKAGE_NAME, appStatusMappingUser.packageName);
    return cv;
  }

}
