/*
 * Row bean for update records: a target version, a download url, a permissions string, an md5
 * string, a download id, a status code, a long date and two extra strings. The FIELD_ constants
 * repeat the column names, which equal the field names. version is declared not-null, and both
 * version and status declare a default of "0". Like Permission, it has no Cursor or ContentValues
 * conversion.
 */
package com.motorola.mya.performance.database.bean;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

@DbTable(createVersion = 4)
public class UpdateLog {
    public static final String FIELD_ID = "_id";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_URL = "url";
    public static final String FIELD_PERMISSIONS = "permissions";
    public static final String FIELD_MD5 = "md5";
    public static final String FIELD_DOWNLOAD_ID = "download_id";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_EXTRA_DATA_1 = "extra_1";
    public static final String FIELD_EXTRA_DATA_2 = "extra_2";

    /**
     * Codes for the status column. The declared status default of "0" equals STATUS_NEW.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;

    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;
    /**
     * Declared not-null with a default of "0", so this column carries a number even when none is
     * given.
     */
    @DbField(notNull = true, defauleValue = "0")
    public int version;
    @DbField
    public String url;
    @DbField
    public String permissions;
    @DbField
    public String md5;
    @DbField
    public int download_id;
    @DbField(defauleValue = "0")
    public int status;
    @DbField
    public long date;
    @DbField
    public String extra_1;
    @DbField
    public String extra_2;

    public UpdateLog() {

    }

    /**
     * Fills all ten fields in declaration order, including _id.
     */
    public UpdateLog(long id, int version, String url, String permissions, String md5, int download_id, int status, long date, String extra1, String extra2) {
        this._id = id;
        this.version = version;
        this.url = url;
        this.permissions = permissions;
        this.md5 = md5;
        this.download_id = download_id;
        this.status = status;
        this.date = date;
        this.extra_1 = extra1;
        this.extra_2 = extra2;
    }

    /**
     * Prints every field. Null strings appear as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "Permission{" +
                "_id=" + _id +
                ", version=" + version +
                ", url=" + url +
                ", permissions=" + permissions +
                ", md5=" + md5 +
                ", download_id=" + download_id +
                ", status=" + status +
                ", date=" + date +
                ", extra_1=" + extra_1 +
                ", extra_2=" + extra_2 +
                '}';
    }

}
