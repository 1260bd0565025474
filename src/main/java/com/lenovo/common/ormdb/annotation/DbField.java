package com.lenovo.common.ormdb.annotation;

import com.lenovo.common.ormdb.DbPrimaryKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field as a column named after the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DbField {
    DbPrimaryKey primaryKey() default DbPrimaryKey.NO;

    /** The database version that adds the column; -1 for a column the table has from its creation. */
    int version() default -1;

    /** The SQL type; empty for the default of the field's Java type. */
    String type() default "";

    String defauleValue() default "";

    boolean notNull() default false;
}
