/*
 * Builds SQLite statement strings from the column metadata that TableInfo holds: table creation
 * and drop, column addition, insert, delete, update and select. Each public builder returns null
 * when the table is null. Those that take DbFieldValue arrays turn them into a WHERE text through
 * getWhere and then hand off to their String-based overloads. Values are mostly written inline
 * through DbInnerUtil formatting. getInsertPair and getWhereAndArgs instead emit "?" placeholders
 * and return the values separately for binding.
 */
package com.lenovo.common.ormdb;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

class SqlBuilder {

    /**
     * Emits, in order: the auto-increment key, the plain columns valid at upgradeVersion, then the
     * declared primary keys. Each piece ends with a comma, and the last comma is removed before
     * ");". For example, key id, column name (version -1) and column age (version 2) at
     * upgradeVersion 1 give "CREATE TABLE T(id INTEGER PRIMARY KEY AUTOINCREMENT,name <type>);",
     * and age is left for a later ALTER. Columns with version 0, or below -1, are never included.
     */
    public static String getCreateTableSql(TableInfo table, int upgradeVersion) {
        if (table == null) {
            return null;
        }
        ColumnInfo[] primaryKeys = table.getOtherPrimaryKeys();
        ColumnInfo[] others = table.getOtherColumns();
        ColumnInfo autoIncrementKey = table.getAutoIncrementPrimaryKey();

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(table.getTableName());
        sb.append("(");

        if (autoIncrementKey != null) {
            sb.append(autoIncrementKey.field.getName());
            sb.append(" INTEGER" + " PRIMARY KEY AUTOINCREMENT,");
        }

        if (others != null && others.length > 0) {
            for (ColumnInfo column : others) {
                // columns added up to the requested version, or columns that never change (-1)
                if ((column.column.version() >= 1
                        && column.column.version() <= upgradeVersion)
                        || column.column.version() == -1) {
                    sb.append(getAddColumn(column));
                    sb.append(",");
                }
            }
        }

        // A single key gets an inline PRIMARY KEY. Two or more are declared as plain columns,
        // followed by a table constraint such as "a <type>,b <type>,PRIMARY KEY(a,b),".
        if (primaryKeys != null && primaryKeys.length > 0) {
            boolean onePrimaryKey = false;
            if (primaryKeys.length == 1) {
                onePrimaryKey = true;
            }
            for (ColumnInfo column : primaryKeys) {
                sb.append(column.field.getName());
                sb.append(" ");
                sb.append(DbInnerUtil.getType(column.column, column.javaType));
                if (onePrimaryKey) {
                    sb.append(" "+ "PRIMARY KEY");
                }
                sb.append(",");
            }
            if (!onePrimaryKey) {
                sb.append("PRIMARY KEY(");
                int pk = 0;
                int len = primaryKeys.length;
                for (ColumnInfo column : primaryKeys) {
                    sb.append(column.field.getName());
                    if (pk < len - 1) {
                        sb.append(",");
                    }
                    pk++;
                }
                sb.append("),");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return sb.toString();
    }

    public static String getDropTableSql(TableInfo table) {
        if (table == null) {
            return null;
        }
        return "DROP TABLE " + table.getTableName() + ";";
    }

    public static String getAddColumnSql(TableInfo table, ColumnInfo column) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        sb.append(table.getTableName());
        sb.append(" ADD ");
        sb.append(getAddColumn(column));
        sb.append(";");
        return sb.toString();
    }

    /**
     * Uses only the non-auto-increment columns, so SQLite assigns the auto-increment key. The
     * returned object array lines up with the "?" placeholders in order.
     */
    public static Pair<String, Object[]> getInsertPair(TableInfo table,
            Object entity) throws DbException {
        if (table == null) {
            return null;
        }
        ColumnInfo[] notAutoGrowthPks = table.getEacpkColumns();
        Pair<String, Object[]> pair = getInsertPropertiesAndValues(entity,
                notAutoGrowthPks);
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(table.getTableName());
        sb.append(" ");
        // pair.first ends in "VALUES (?,...?" without its closing parenthesis, which is why ");"
        // follows.
        sb.append(pair.first);
        sb.append(");");
        return new Pair<String, Object[]>(sb.toString(), pair.second);
    }

    /**
     * Writes the values inline instead of binding them, using each column's DbInnerUtil text form.
     */
    public static String getInsertSql(TableInfo table, Object entity)
            throws DbException {
        if (table == null) {
            return null;
        }
        ColumnInfo[] notAutoGrowthPks = table.getEacpkColumns();
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(table.getTableName());
        sb.append(" ");
        sb.append(getInsert(entity, notAutoGrowthPks));
        sb.append(";");
        return sb.toString();
    }

    public static String getDeleteSql(TableInfo table, String where) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(table.getTableName());
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE ");
            sb.append(where);
        }
        sb.append(";");
        return sb.toString();
    }

    /**
     * When values is null or empty, getWhere yields null, the WHERE text stays empty and the
     * statement deletes every row.
     */
    public static String getDeleteSql(TableInfo table, DbManager.DbFieldValue[] values) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String where = getWhere(table, values);
        if (!TextUtils.isEmpty(where)) {
            sb.append(where);
        }
        return getDeleteSql(table, sb.toString());
    }

    /**
     * Returns null when there is nothing to SET. The where text is appended unchanged.
     */
    public static String getUpdateSql(TableInfo table, DbManager.DbFieldValue[] values,
            String where) {
        if (table == null) {
            return null;
        }
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE ");
        sb.append(table.getTableName());
        sb.append(" SET ");
        sb.append(getUpdateValues(table, values));
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE ");
            sb.append(where);
        }
        sb.append(";");
        return sb.toString();
    }

    /**
     * As with delete, null or empty wheres produce an UPDATE without a WHERE, which touches all
     * rows.
     */
    public static String getUpdateSql(TableInfo table, DbManager.DbFieldValue[] values,
            DbManager.DbFieldValue[] wheres) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String where = getWhere(table, wheres);
        if (!TextUtils.isEmpty(where)) {
            sb.append(where);
        }
        return getUpdateSql(table, values, sb.toString());
    }

    public static String getQuerySql(TableInfo table, String where,
            DbManager.DbOrder[] orders, int limit, int offset) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(table.getTableName());
        if (!TextUtils.isEmpty(where)) {
            sb.append(" WHERE ");
            sb.append(where);
        }
        String order = getOrder(orders);
        if (!TextUtils.isEmpty(order)) {
            sb.append(" ORDER BY ");
            sb.append(order);
        }
        // SQLite accepts OFFSET only after LIMIT, so an offset alone forces a LIMIT clause. Limit
        // -1 with offset 10 gives " LIMIT -1 OFFSET 10", which SQLite reads as no row cap. Limit
        // -1 with offset 0 adds neither clause.
        if (limit >= 0 || offset > 0) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }
        if (offset > 0) {
            sb.append(" OFFSET ");
            sb.append(offset);
        }
        sb.append(";");
        return sb.toString();
    }

    public static String getQuerySql(TableInfo table, DbManager.DbFieldValue[] values,
            DbManager.DbOrder[] orders, int limit, int offset) {
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String where = getWhere(table, values);
        if (!TextUtils.isEmpty(where)) {
            sb.append(where);
        }
        return getQuerySql(table, sb.toString(), orders, limit, offset);
    }

    /**
     * Shared by CREATE TABLE and ALTER TABLE ADD. NOT NULL is written only together with a
     * DEFAULT, so a column marked notNull with an empty default gets neither.
     */
    public static String getAddColumn(ColumnInfo column) {
        StringBuilder sb = new StringBuilder();
        sb.append(column.field.getName());
        sb.append(" ");
        sb.append(DbInnerUtil.getType(column.column, column.javaType));
        if (!TextUtils.isEmpty(column.column.defauleValue())) {
            sb.append(" DEFAULT ");
            sb.append(DbInnerUtil.getDefaultValue(column.javaType,
                    column.column.defauleValue()));
            if (column.column.notNull()) {
                sb.append(" NOT NULL");
            }
        }
        return sb.toString();
    }

    /**
     * Columns whose value is null are left out of both the name list and the argument list, so
     * SQLite applies their defaults. The loop builds "(a,b," and trims the last comma. It then
     * adds one "?" per kept value, e.g. two non-null values give "(a,b) VALUES (?,?".
     */
    public static Pair<String, Object[]> getInsertPropertiesAndValues(
            Object entity, ColumnInfo[] columns) throws DbException {
        int realPropertyCount = 0;
        String value = null;
        ArrayList<Object> args = new ArrayList<Object>();
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (ColumnInfo column : columns) {
            try {
                value = DbInnerUtil.getValue(entity, column.field,
                        column.javaType);
            } catch (Exception e) {
                throw new DbException(e);
            }
            if (value != null) {
                realPropertyCount++;
                builder.append(column.field.getName());
                builder.append(",");
                args.add(value);
            }
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(") VALUES (");
        for (int i = 0; i < realPropertyCount; i++) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.length() - 1);
        return new Pair<String, Object[]>(builder.toString(), args.toArray(new Object[realPropertyCount]));
    }

    public static String getInsert(Object entity, ColumnInfo[] columns)
            throws DbException {
        StringBuilder propertis = new StringBuilder();
        StringBuilder values = new StringBuilder();
        propertis.append("(");
        String value = null;
        // Skips auto-increment keys. Unlike getInsertPropertiesAndValues, it keeps null values and
        // writes them with StringBuilder's text for null.
        for (ColumnInfo column : columns) {
            if (column.column.primaryKey() != DbPrimaryKey.AUTO_INCREMENT) {
                try {
                    value = DbInnerUtil.getValue(entity, column.field,
                            column.javaType);
                } catch (Exception e) {
                    throw new DbException(e);
                }
                propertis.append(column.field.getName());
                propertis.append(",");
                values.append(value);
                values.append(",");

            }
        }
        propertis.deleteCharAt(propertis.length() - 1);
        values.deleteCharAt(values.length() - 1);
        StringBuilder builder = new StringBuilder();
        builder.append(propertis);
        builder.append(") VALUES (");
        builder.append(values);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Each name is looked up in the table's field-name map to pick the type used to format its
     * value. The result is a comma-joined list such as "name=<v>,age=<v>".
     */
    public static String getUpdateValues(TableInfo table, DbManager.DbFieldValue[] values) {
        StringBuilder sb = new StringBuilder();
        for (DbManager.DbFieldValue value : values) {
            ColumnInfo column = table.getColumnInfo(value.name);
            sb.append(value.name);
            sb.append("=");
            sb.append(
                    DbInnerUtil.getValue(column.javaType, value.value));
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Joins the conditions with AND, formatting each value inline by the type of the matching
     * column. For example, {name EQUAL x} and {age BIGGER 3} give "name=<x> AND age><3>".
     */
    public static String getWhere(TableInfo table, DbManager.DbFieldValue[] values) {
        if (table == null) {
            return null;
        }
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (DbManager.DbFieldValue value : values) {
            ColumnInfo column = table.getColumnInfo(value.name);
            sb.append(value.name);
            sb.append(getOperationString(value.operation));
            sb.append(DbInnerUtil.getValue(column.javaType, value.value));
            sb.append(" AND ");
        }
        // drop the trailing " AND "
        sb.delete(sb.length() - 5,
                sb.length());
        return sb.toString();
    }
    
    /**
     * Holds a WHERE text with "?" placeholders and the strings that bind to them. args stays null
     * when no condition produced a placeholder.
     */
    static class WhereAndArgs {
        String where;
        String[] args;
    }
    
    /**
     * Takes the value type from each DbFieldValue itself rather than from a TableInfo, so no table
     * is needed.
     */
    public static WhereAndArgs getWhereAndArgs(DbManager.DbFieldValue[] values) {
        if (values == null || values.length == 0) {
            return null;
        }
        WhereAndArgs result = new WhereAndArgs();
        StringBuilder sb = new StringBuilder();
        ArrayList<String> list = new ArrayList<String>();
        for (DbManager.DbFieldValue value : values) {
            sb.append(value.name);
            sb.append(getOperationString(value.operation));
            // LIKE values are written inline, all others become bound arguments
            if (value.operation == 5) {
                sb.append(DbInnerUtil.getValue(value.javaType, value.value));
            } else {
                sb.append("?");
                list.add(DbInnerUtil.getValue(value.javaType, value.value));
            }
            sb.append(" AND ");
        }
        // drop the trailing " AND "
        sb.delete(sb.length() - 5,
                sb.length());
        result.where = sb.toString();
        if (list.size() > 0) {
            result.args = list.toArray(new String[list.size()]);
        }
        return result;
    }

    /**
     * Joins the entries into text such as "a ASC,b DESC" for ORDER BY. Returns null for null or
     * empty input, so getQuerySql then adds no ORDER BY.
     */
    public static String getOrder(DbManager.DbOrder[] orders) {
        if (orders == null || orders.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (DbManager.DbOrder order : orders) {
            sb.append(order.name);
            sb.append(" ");
            sb.append(order.asc ? "ASC" : "DESC");
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * LIKE carries its own surrounding spaces because callers put the value right after the
     * operator. Unknown codes fall back to "=".
     */
    private static String getOperationString(int operation) {
        switch (operation) {
        case DbManager.DbFieldValue.OPERATION_EQUAL:
            return "=";
        case DbManager.DbFieldValue.OPERATION_BIGGER_OR_EQUAL:
            return ">=";
        case DbManager.DbFieldValue.OPERATION_SMALLER_OR_EQUAL:
            return "<=";
        case DbManager.DbFieldValue.OPERATION_BIGGER:
            return ">";
        case DbManager.DbFieldValue.OPERATION_SMALLER:
            return "<";
        case DbManager.DbFieldValue.OPERATION_LIKE:
            return " LIKE ";
        default:
            return "=";
        }
    }
}
