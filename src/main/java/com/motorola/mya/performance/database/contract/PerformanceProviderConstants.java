/*
 * Builds the content URIs of a second provider authority, one for each bean class stored there.
 * Each bean class is held as a Class constant, turned into a table name by getTableName, and that
 * name is appended to the authority to form the URI. All three steps run during static
 * initialization, in the order the fields are declared.
 */
package com.motorola.mya.performance.database.contract;

import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.common.ormdb.annotation.DbTable;
import com.motorola.mya.performance.database.bean.AbnormalAppOptimizeHistory;
import com.motorola.mya.performance.database.bean.AppCanceledOptimizeInfo;
import com.motorola.mya.performance.database.bean.AppStatusMappingUser;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.bean.CheckinInfo;

public class PerformanceProviderConstants {

    public static final String AUTHORITY = "com.motorola.mya.performance.service.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Static fields initialize in textual order, so these Class fields must be declared above the
     * table-name fields below that read them.
     */
    public static final Class<?> ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS = AbnormalAppOptimizeHistory.class;
    public static final Class<?> APP_CANCELED_OPTIMIZE_INFO_CLASS = AppCanceledOptimizeInfo.class;
    public static final Class<?> APP_STATUS_MAP_USER_CLASS = AppStatusMappingUser.class;
    public static final Class<?> CHECK_INFO_CLASS = CheckinInfo.class;
    public static final Class<?> BATTERY_INFO_CLASS = BatteryInfo.class;
    public static final Class<?> BOOST_WHITE_CLASS = BoostUpWhite.class;

    /**
     * Each name follows the DbTable rule in getTableName, so renaming a bean's annotation also
     * changes the table name and the URI built from it.
     */
    public static final String ABNORMAL_APP_OPTIMIZE_HISTORY_TABLE_NAME = getTableName(ABNORMAL_APP_OPTIMIZE_HISTORY_CLASS);
    public static final String APP_CANCELED_OPTIMIZE_INFO_TABLE_NAME = getTableName(APP_CANCELED_OPTIMIZE_INFO_CLASS);
    public static final String APP_STATUS_MAP_USER_TABLE_NAME = getTableName(APP_STATUS_MAP_USER_CLASS);
    public static final String CHECK_INFO_TABLE_NAME = getTableName(CHECK_INFO_CLASS);
    public static final String BATTERY_INFO_TABLE_NAME = getTableName(BATTERY_INFO_CLASS);
    public static final String BOOST_WHITE_TABLE_NAME = getTableName(BOOST_WHITE_CLASS);

    public static final Uri CONTENT_URI_ABNORMAL_APP = Uri.parse("content://" + AUTHORITY + "/" + ABNORMAL_APP_OPTIMIZE_HISTORY_TABLE_NAME);
    public static final Uri CONTENT_URI_APP_CANCELED = Uri.parse("content://" + AUTHORITY + "/" + APP_CANCELED_OPTIMIZE_INFO_TABLE_NAME);
    public static final Uri CONTENT_URI_APP_STATUS = Uri.parse("content://" + AUTHORITY + "/" + APP_STATUS_MAP_USER_TABLE_NAME);
    public static final Uri CONTENT_URI_CHECK_INFO = Uri.parse("content://" + AUTHORITY + "/" + CHECK_INFO_TABLE_NAME);
    public static final Uri CONTENT_URI_BATTERY_INFO = Uri.parse("content://" + AUTHORITY + "/" + BATTERY_INFO_TABLE_NAME);
    public static final Uri CONTENT_URL_BOOST_WHITE = Uri.parse("content://" + AUTHORITY + "/" + BOOST_WHITE_TABLE_NAME);


    /**
     * Same rule as CommonProviderContract.getTableName: the annotation name if it is not empty,
     * otherwise the simple class name, and null when the DbTable annotation is absent.
     */
    public static String getTableName(Class<?> clazz) {
        DbTable dbTable = clazz.getAnnotation(DbTable.class);
        if (dbTable == null) {
            return null;
        }
        return TextUtils.isEmpty(dbTable.name()) ? clazz.getSimpleName() : dbTable.name();
    }
}
