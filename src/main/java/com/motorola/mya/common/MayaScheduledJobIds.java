/*
 * Integer job ids for scheduled work, grouped so each component's ids sit in a block as a base
 * plus a small offset. All values here are distinct.
 */
package com.motorola.mya.common;

public final class MayaScheduledJobIds {
    /**
     * Job ids used by JobManager
     **/
    public static final int JOB_MGR_JOB_BASE = 256;
    /**
     * Example: 256 + 1 gives 257, the first id after the block base.
     */
    public static final int JOB_MGR_CLEAN_DB_JOB = JOB_MGR_JOB_BASE + 1;
    public static final int JOB_MGR_WIFI_JOB = JOB_MGR_JOB_BASE + 2;
    public static final int JOB_MGR_SCHEDULE_JOB = JOB_MGR_JOB_BASE + 3;
    /**
     * Job ids used by ContextManager
     **/
    public static final int CONTEXT_JOB_BASE = 1024;
    public static final int CONTEXT_DB_CLEAN_JOB = CONTEXT_JOB_BASE + 1;
    public static final int BATTERY_UPDATE_SYSTEM_DATABASE_JOB = 10;
    public static final int DEVICE_USAGE_JOB_BASE = 512;
    public static final int DEVICE_USAGE_DAILY_JOB = DEVICE_USAGE_JOB_BASE + 1;
    public static final int DEVICE_USAGE_TEST_JOB = DEVICE_USAGE_JOB_BASE + 2;
    /**
     * 767 = 512 + 255, the last id before APP_CATEGORY_JOB_BASE at 768.
     */
    public static final int DEVICE_USAGE_JOB_MAX = 767;
    /**
     * These two and BATTERY_UPDATE_SYSTEM_DATABASE_JOB sit below 256, outside every
     * base-plus-offset block.
     */
    public static final int STORAGE_TASK_DAILY_JOB = 0;
    public static final int STORAGE_TASK_ONE_TIME_JOB = 1;
    public static final int APP_CATEGORY_JOB_BASE = 768;
    public static final int FETCH_APP_CATEGORY_JOB = APP_CATEGORY_JOB_BASE + 1;
    public static final int UPDATE_APP_CATEGORY_JOB = APP_CATEGORY_JOB_BASE + 2;
    public static final int CALENDAR_JOB_BASE = 1280;
    public static final int CALENDAR_REFETCH_ACCOUNTS = CALENDAR_JOB_BASE + 1;
}
