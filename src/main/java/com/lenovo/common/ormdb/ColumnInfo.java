/*
 * Pairs one reflected bean field with its DbField annotation and the JavaType mapped once from the
 * field's declared class.
 */
package com.lenovo.common.ormdb;

import com.lenovo.common.ormdb.annotation.DbField;

import java.lang.reflect.Field;

/**
 * One annotated bean field and its column description.
 */
class ColumnInfo {
    final Field field;
    final DbField column;
    final JavaType javaType;

    ColumnInfo(Field field, DbField column) {
        this.field = field;
        this.column = column;
        // Mapped from the field's declared type rather than from any value, so it is known even
        // while the field holds null.
        this.javaType = JavaType.getType(field.getType());
    }
}
