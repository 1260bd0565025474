/*
 * Read-only view of a row holding a package name with an int type and status, filled from a Cursor
 * through restore.
 */
package com.motorola.mya.performance.database.bean;

import android.database.Cursor;

public class AppStatusMappingSys {

  /**
   * Uses getColumnIndex, which returns -1 for a missing column instead of throwing as
   * getColumnIndexOrThrow does in the other beans.
   */
  private void restore(Cursor cursor) {
    _id = cursor.getLong(cursor.getColumnIndex(FIELD_ID));
    packageName = cursor.getString(cursor.getColumnIndex(FIELD_PACKAGE_NAME));
    type = cursor.getInt(cursor.getColumnIndex(FIELD_TYPE));
    status = cursor.getInt(cursor.getColumnIndex(FIELD_STATUS));
  }


  public AppStatusMappingSys(Cursor cursor) {
    restore(cursor);
  }

  // region DB Fields
  public long _id;

  public String packageName;

  public int type;

  public int status;


  // endregion

  // region Table Fields
  public static final String FIELD_ID = "_id";
  public static final String FIELD_PACKAGE_NAME = "packageName";
  public static final String FIELD_TYPE = "type";
  public static final String FIELD_STATUS = "status";
  // endregion
}
