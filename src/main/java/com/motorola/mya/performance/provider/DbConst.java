/*
 * Holds the constants that CommonProvider passes to DbManager for the user database: its name, its
 * version and the bean classes listed as its tables.
 */
package com.motorola.mya.performance.provider;

import com.motorola.mya.performance.database.bean.AbnormalAppOptimizeHistory;
import com.motorola.mya.performance.database.bean.AppCanceledOptimizeInfo;
import com.motorola.mya.performance.database.bean.AppStatusMappingUser;
import com.motorola.mya.performance.database.bean.BatteryInfo;
import com.motorola.mya.performance.database.bean.BoostUpWhite;
import com.motorola.mya.performance.database.bean.CheckinInfo;
import com.motorola.mya.performance.database.bean.Permission;
import com.motorola.mya.performance.database.bean.UpdateLog;

import java.util.ArrayList;

public class DbConst {
    /**
     * 数据库名称
     */
    public static final String DB_NAME = "battery.db";
    /**
     * 数据库版本号
     */
    public static final int VERSION = 38;

    /**
     * 所有的表列表
     */
    public static final ArrayList<Class<?>> TABLES = new ArrayList<Class<?>>();

    /**
     * These repeat the values of CommonProvider's private system database constants, and the
     * provider uses its own copies.
     */
    public static final String SYSDB_NAME = "battery_sys.db";
    public static final int SYSDB_VERSION = 11;

    static {
        // Filled once when the class loads, before CommonProvider.onCreate passes the list to
        // DbManager.
        TABLES.add(BatteryInfo.class);
        TABLES.add(Permission.class);
        TABLES.add(UpdateLog.class);
        TABLES.add(AppStatusMappingUser.class);
        TABLES.add(CheckinInfo.class);
        TABLES.add(AbnormalAppOptimizeHistory.class);
        TABLES.add(AppCanceledOptimizeInfo.class);
        TABLES.add(BoostUpWhite.class);
    }
}
