package com.lenovo.common.ormdb;

/**
 * Whether a {@link com.lenovo.common.ormdb.annotation.DbField} is part of the table's primary key.
 */
public enum DbPrimaryKey {
    /** Not a key column. */
    NO,
    /** Part of the (composite) primary key. */
    YES,
    /** The single INTEGER PRIMARY KEY AUTOINCREMENT column; int or long only. */
    AUTO_INCREMENT
}
