/*
 * Reads a @DbTable class by reflection, once, in the constructor, and sorts its persistable fields
 * into an optional auto-increment key, declared primary keys and plain columns. It keeps a
 * field-name map to the column data that SqlBuilder uses to type WHERE and SET values. It also
 * gathers, per schema version above 1, the columns added in that version and a public upgrade
 * method, plus one init method. The rest is getters. Arrays with no members stay null, and
 * SqlBuilder checks for that.
 */
package com.lenovo.common.ormdb;

import android.util.SparseArray;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbInitTableMethod;
import com.lenovo.common.ormdb.annotation.DbTable;
import com.lenovo.common.ormdb.annotation.DbUpgradeTableMethod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

class TableInfo {

    private Class<?> mClass;
    private ColumnInfo mAutoIncrementPrimaryKey;
    private ColumnInfo[] mOtherPrimaryKeys;
    private ColumnInfo[] mOtherColumns;
    private ColumnInfo[] mAllColumns;
    private ColumnInfo[] mEacpkColumns;
    private String mName;
    /**
     * Keyed by schema version. An entry may hold only columns, only a method, or both.
     */
    private SparseArray<TableUpgrade> mUpgrades = new SparseArray<TableUpgrade>();
    private int mCreateVersion;
    private HashMap<String, ColumnInfo> mNameAndColumnMap = new HashMap<String, ColumnInfo>();
    private Method mInitMethod;

    /**
     * Enforces three rules, throwing otherwise: at most one auto-increment key, that key must be
     * an int or long field, and it cannot be combined with other primary keys.
     */
    public TableInfo(Class<?> cls) throws DbException {
        mClass = cls;
        DbTable table = mClass.getAnnotation(DbTable.class);
        if (table == null) {
            throw new DbException("the class is not a db class");
        }
        mName = DbInnerUtil.getTableName(mClass);
        mCreateVersion = table.createVersion();
        String className = cls.getSimpleName();
        Field[] fields = DbInnerUtil.getDbFields(cls);
        if (fields == null || fields.length == 0) {
            throw new DbException(className + " have no db fields");
        }
        ArrayList<ColumnInfo> otherPrimaryKeys = new ArrayList<ColumnInfo>();
        ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo autoIncrementKey = null;
        for (Field field : fields) {
            DbField column = field.getAnnotation(DbField.class);
            ColumnInfo info = new ColumnInfo(field, column);
            // A field with no supported Java type is skipped entirely: it is not mapped, not made
            // accessible and not used in any SQL.
            if (info.javaType == null) {
                continue;
            }
            mNameAndColumnMap.put(field.getName(), info);
            if (column.primaryKey() == DbPrimaryKey.AUTO_INCREMENT) {
                if (autoIncrementKey != null) {
                    throw new DbException("more than one auto increment primary key:"
                            + className);
                }
                if (!ClassUtil.isInteger(field.getType())
                        && !ClassUtil.isLong(field.getType())) {
                    throw new DbException("auto increment primary key type must be int or long:"
                            + className);
                }
                autoIncrementKey = info;
            } else if (column.primaryKey() == DbPrimaryKey.YES) {
                otherPrimaryKeys.add(info);
            } else {
                columns.add(info);
                
                // Only plain columns are tracked for upgrades. A key column's version is ignored.
                if (column.version() > 1) {
                    setUpgradeColumns(field, column);
                }
            }
            // Private entity fields must be accessible for the reflective reads done when building
            // SQL values.
            field.setAccessible(true);
        }
        if (autoIncrementKey != null && otherPrimaryKeys.size() > 0) {
            throw new DbException("not only have an auto increment primary key,but some other primary keys:"
                    + className);
        }
        // mAllColumns keeps the order auto-increment key, other keys, plain columns. mEacpkColumns
        // holds all of these except the auto-increment key, and inserts use it.
        ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>();
        ArrayList<ColumnInfo> nonAutoIncrementColumns = new ArrayList<ColumnInfo>();
        if (autoIncrementKey != null) {
            mAutoIncrementPrimaryKey = autoIncrementKey;
            list.add(mAutoIncrementPrimaryKey);
        }
        if (otherPrimaryKeys.size() > 0) {
            mOtherPrimaryKeys = otherPrimaryKeys
                    .toArray(new ColumnInfo[otherPrimaryKeys.size()]);
            list.addAll(otherPrimaryKeys);
            nonAutoIncrementColumns.addAll(otherPrimaryKeys);
        }
        if (columns.size() > 0) {
            mOtherColumns = columns.toArray(new ColumnInfo[columns.size()]);
            list.addAll(columns);
            nonAutoIncrementColumns.addAll(columns);
        }
        if (list != null) {
            mAllColumns = list.toArray(new ColumnInfo[list.size()]);
        }
        if (nonAutoIncrementColumns != null) {
            mEacpkColumns = nonAutoIncrementColumns.toArray(new ColumnInfo[nonAutoIncrementColumns.size()]);
        }
        loadMethods();
    }
    
    /**
     * Stores a second ColumnInfo, separate from the one in mOtherColumns, under the column's
     * version.
     */
    private void setUpgradeColumns(Field field, DbField column) {
        TableUpgrade tableUpgrade = mUpgrades.get(column.version());
        if (tableUpgrade == null) {
            tableUpgrade = new TableUpgrade();
            mUpgrades.put(column.version(), tableUpgrade);
        }
        if (tableUpgrade.columns == null) {
            tableUpgrade.columns = new ArrayList<ColumnInfo>();
        }
        tableUpgrade.columns.add(new ColumnInfo(field, column));
    }

    /**
     * getMethods returns public methods only, inherited ones included, in no set order. If several
     * methods share an upgrade version, or several carry the init annotation, which one is kept
     * depends on that order. Upgrade versions of 1 or less are ignored. A method with both
     * annotations counts only as an upgrade.
     */
    private void loadMethods() {
        Method[] methods = mClass.getMethods();
        if (methods == null || methods.length == 0) {
            return;
        }
        for (Method method : methods) {
            if (method.isAnnotationPresent(DbUpgradeTableMethod.class)) {
                DbUpgradeTableMethod upgrade = method.getAnnotation(DbUpgradeTableMethod.class);
                if (upgrade.version() > 1) {
                    TableUpgrade tableUpgrade = mUpgrades.get(upgrade.version());
                    if (tableUpgrade == null) {
                        tableUpgrade = new TableUpgrade();
                        mUpgrades.put(upgrade.version(), tableUpgrade);
                    }
                    tableUpgrade.upgradeMethod = method;
                }
            } else if (method.isAnnotationPresent(DbInitTableMethod.class)) {
                mInitMethod = method;
            }
        }
    }

    public Class<?> getTableClass() {
        return mClass;
    }
    
    public String getTableName() {
        return mName;
    }

    public ColumnInfo getAutoIncrementPrimaryKey() {
        return mAutoIncrementPrimaryKey;
    }

    public ColumnInfo[] getOtherPrimaryKeys() {
        return mOtherPrimaryKeys;
    }

    public ColumnInfo[] getOtherColumns() {
        return mOtherColumns;
    }

    public ColumnInfo[] getAllColumns() {
        return mAllColumns;
    }

    public ColumnInfo[] getEacpkColumns() {
        return mEacpkColumns;
    }

    public boolean isPrimaryKeyAutoIncrement() {
        return mAutoIncrementPrimaryKey != null;
    }

    public SparseArray<TableUpgrade> getUpgrades() {
        return mUpgrades;
    }

    /**
     * Keyed by the Java field name, which is also the column name SqlBuilder writes. Returns null
     * for a name that is not mapped.
     */
    public ColumnInfo getColumnInfo(String name) {
        return mNameAndColumnMap.get(name);
    }

    public Method getInitMethod() {
        return mInitMethod;
    }

    public int getCreateVersion() {
        return mCreateVersion;
    }
    
    public static class TableUpgrade {
    	public Method upgradeMethod;
        public ArrayList<ColumnInfo> columns;
    }

}
