/*
 * Row bean for per-package permission settings. Each row pairs a package name with an int type
 * code and an int value code, plus a detail string and two extra string columns. The FIELD_
 * constants name the columns, which equal the field names, and the TYPE_ and VALUE_ constants name
 * the codes stored in the int columns. There is no Cursor or ContentValues conversion, so fields
 * are set directly or through the full constructor.
 */
package com.motorola.mya.performance.database.bean;

import com.lenovo.common.ormdb.DbPrimaryKey;
import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

@DbTable(createVersion = 4)
public class Permission {

    public static final String FIELD_ID = "_id";
    public static final String FIELD_PACKAGES_NAME = "pkg_name";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_VALUE_DETAIL = "value_detail";

    public static final String FIELD_EXTRA_DATA_1 = "extra_1";
    public static final String FIELD_EXTRA_DATA_2 = "extra_2";

    /**
     * Codes for the type column. Nothing here restricts type to them.
     */
    public static final int TYPE_WAKELOCK = 1;
    public static final int TYPE_AUTORUN = 2;

    /**
     * Codes for the value column: off is -1, ask is 0 and on is 1.
     */
    public static final int VALUE_OFF = -1;
    public static final int VALUE_ASK = 0;
    public static final int VALUE_ON = 1;

    @DbField(primaryKey = DbPrimaryKey.AUTO_INCREMENT)
    public long _id;
    @DbField
    public String pkg_name;
    @DbField
    public int type;
    @DbField
    public int value;
    @DbField
    public String value_detail;
    @DbField
    public String extra_1;
    @DbField
    public String extra_2;

    public Permission() {

    }

    /**
     * Also takes the id, so an object can mirror an existing row. Passing 0 leaves the id at the
     * same value the no-arg constructor gives.
     */
    public Permission(long id, String pkgName, int type, int value, String valueDetail, String extra1, String extra2) {
        this._id = id;
        this.pkg_name = pkgName;
        this.type = type;
        this.value = value;
        this.value_detail = valueDetail;
        this.extra_1 = extra1;
        this.extra_2 = extra2;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "_id=" + _id +
                ", pkg_name=" + pkg_name +
                ", type=" + type +
                ", value=" + value +
                ", value_detail=" + value_detail +
                ", extra_1=" + extra_1 +
                ", extra_2=" + extra_2 +
                '}';
    }

}
