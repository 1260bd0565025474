/*
 * Defines the table names, column names, sort orders and content URIs of the performance database
 * provider, with one nested class per table. Every table URI is the provider authority followed by
 * a table name. Most table names are literals, but the permission and update-log names come from
 * getTableName, which reads the DbTable annotation on the matching bean class while this class
 * initializes. The nested classes implement BaseColumns, and several redeclare _ID with the same
 * "_id" text.
 */
package com.motorola.mya.performance.database.contract;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lenovo.common.ormdb.annotation.DbTable;

public class CommonProviderContract {
    public static final String AUTHORITY = "com.motorola.mya.performance.db.provider";

    /**
     * Default query order: highest row id first.
     */
    public static final String DEFAULT_SORT_ORDER = "_id DESC";

    public static final String CONFIG_TABLE_NAME = "config";
    public static final String PKG_SETTING_SYS_TABLE_NAME = "pkg_setting_sys";
    public static final String THRESHOLD_SYS_TABLE_NAME = "threshold_sys";
    /**
     * The bean class is written fully qualified because the nested Permission class below would
     * otherwise shadow the simple name; the same applies to UpdateLog.
     */
    public static final String PERMISSION_TABLE_NAME = getTableName(com.motorola.mya.performance.database.bean.Permission.class);
    /**
     * The system permission table is the user table's name plus a "_sys" suffix;
     * Permission.CONTENT_URI_SYS and CONTENT_URI_USER point at these two tables.
     */
    public static final String PERMISSION_SYS_TABLE_NAME = getTableName(com.motorola.mya.performance.database.bean.Permission.class) + "_sys";
    public static final String UPDATE_LOG_TABLE_NAME = getTableName(com.motorola.mya.performance.database.bean.UpdateLog.class);
    public final static String POLICY_TYPE_SYS_TABLE_NAME = "policy_type";
    public final static String POLICY_THRESHOLD_SYS_TABLE_NAME = "policy_threshold";

    /**
     * Root URI of the provider, with no table path.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Config table, whose default order sorts by version, highest first, unlike the id ordering
     * the other tables use.
     */
    public static class SysConfig implements BaseColumns {
        public static final String CHANNEL = "channel";
        public static final String BUSINESS = "business";

        public static final String VERSION = "version";

        public static final String DEFAULT_SORT_ORDER = VERSION + " DESC";

        /**
         * Hides BaseColumns._ID with the same value, so references through this class still
         * resolve to "_id".
         */
        public static final String _ID = "_id";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONFIG_TABLE_NAME);
    }

    public static class Permission implements BaseColumns {
        /**
         * MIME types in the Android dir and item form: dir for a set of permission rows, item for
         * a single row.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.lenovo.androidplus.permission";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.lenovo.androidplus.permission";

        public static final String _ID = "_id";
        public static final String PKG_NAME = "pkg_name";
        public static final String TYPE = "type";

        public static final int TYPE_WAKELOCK = 1;
        public static final int TYPE_AUTORUN = 2;

        public static final String VALUE = "value";

        /**
         * Codes stored in the VALUE column, ordered off < ask < on.
         */
        public static final int VALUE_OFF = -1;
        public static final int VALUE_ASK = 0;
        public static final int VALUE_ON = 1;

        public static final String VALUE_DETAIL = "value_detail";

        public static final String EXTRA_DATA_1 = "extra_1";
        public static final String EXTRA_DATA_2 = "extra_2";

        /**
         * Both URIs read table names that are not compile-time constants, so reading either one
         * first initializes CommonProviderContract, which runs getTableName.
         */
        public static final Uri CONTENT_URI_SYS = Uri.parse("content://" + AUTHORITY + "/" + PERMISSION_SYS_TABLE_NAME);
        public static final Uri CONTENT_URI_USER = Uri.parse("content://" + AUTHORITY + "/" + PERMISSION_TABLE_NAME);
    }

    public static class UpdateLog implements BaseColumns {
        /**
         * Codes for the STATUS column, rising from 0 to 2.
         */
        public static final int STATUS_NEW = 0;
        public static final int STATUS_DOWNLOADING = 1;
        public static final int STATUS_DOWNLOADED = 2;

        public static final String VERSION = "version";
        public static final String MD5 = "md5";
        public static final String URL = "url";
        public static final String DATE = "date";
        public static final String STATUS = "status";
        public static final String DOWNLOAD_ID = "download_id";
        public static final String PERMISSIONS = "permissions";

        public static final String DEFAULT_SORT_ORDER = VERSION + " DESC";

        public static final String _ID = "_id";

        public static final String EXTRA_DATA_1 = "extra_1";
        public static final String EXTRA_DATA_2 = "extra_2";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + UPDATE_LOG_TABLE_NAME);

    }

    public static class ThresholdSys implements BaseColumns {
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String UNITS = "units";
        public static final String EXTRA_DATA_1 = "extra_1";
        public static final String EXTRA_DATA_2 = "extra_2";

        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        public static final String _ID = "_id";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + THRESHOLD_SYS_TABLE_NAME);
    }

    /**
     * This class does not redeclare _ID, so its sort order uses the inherited BaseColumns._ID,
     * which is also "_id".
     */
    public static class AppStatusMappingSys implements BaseColumns {
        public static final String FIELD_PACKAGE_NAME = "packageName";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_STATUS = "status";

        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PKG_SETTING_SYS_TABLE_NAME);
    }

    /**
     * Columns of the policy_threshold table; its packageName and type columns share their names
     * with PolicyType.
     */
    public static class PolicyThreshold implements BaseColumns {

        public static final String _ID = "_id";
        public static final String PACKAGE_NAME = "packageName";
        public static final String TYPE = "type";

        public static final String VALUE = "value";
        public static final String UNITS = "units";
        public static final String KEY = "key";

        public static final String ACTION = "action";

        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + POLICY_THRESHOLD_SYS_TABLE_NAME);

    }

    public static class PolicyType implements BaseColumns {

        public static final String _ID = "_id";
        public static final String PACKAGE_NAME = "packageName";
        public static final String TYPE = "type";

        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + POLICY_TYPE_SYS_TABLE_NAME);

    }


    /**
     * Resolves a bean class to its table name. It returns the DbTable name when that name is not
     * empty, the class's simple name when it is empty, and null when the class has no DbTable
     * annotation. Example: a class UpdateLog annotated with an empty name gives "UpdateLog".
     */
    public static String getTableName(Class<?> clazz) {
        DbTable dbTable = clazz.getAnnotation(DbTable.class);
        if (dbTable == null) {
            return null;
        }
        return TextUtils.isEmpty(dbTable.name()) ? clazz.getSimpleName() : dbTable.name();
    }
}
