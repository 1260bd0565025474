/*
 * Thin wrapper over a ContentResolver for the suggestion provider's battery row and its
 * notification-status URI. The controller builds a row with getContentValues, may add notification
 * fields with setContentValuesToNotify, and then writes it with update. Those calls set
 * display_place to 1 and then 3, while cancelNotification writes 8 alone. The singleton is bound
 * to the application context, so its resolver does not hold any caller's context.
 */
package com.motorola.mya.performance.card;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.utils.LogUtil;

public class BatteryCardDao {

    /**
     * The battery URI is written by update and delete; the notification URI is only queried by
     * isNotificationEnable.
     */
    private final static String CONTENT_PARSE_BATTERY = "content://com.motorola.assist.provider.SuggestionProvider/battery";
    private final static String CONTENT_PARSE_BATTERY_NOTIFICATION = "content://com.motorola.assist.provider.SuggestionProvider/batterynotification";
    private static BatteryCardDao _INSTANCE;
    private Uri mUri;
    private Uri mNotificationUri;
    private ContentResolver mResolver;
    private LogUtil.Logger logger = LogUtil.getLogger(BatteryCardDao.class.getSimpleName());

    private BatteryCardDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = Uri.parse(CONTENT_PARSE_BATTERY);
        mNotificationUri = Uri.parse(CONTENT_PARSE_BATTERY_NOTIFICATION);
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static BatteryCardDao getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new BatteryCardDao(PerformanceApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * Reads the status column of the first row with Boolean.parseBoolean, so only "true", in any
     * case, gives true. No cursor, an empty cursor, a null value or any exception all give false.
     * The cursor is closed in finally on every path.
     */
    public boolean isNotificationEnable(Context context) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mNotificationUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String status = cursor.getString(cursor.getColumnIndex("status"));
                    result = Boolean.parseBoolean(status);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Writes only display_place 8 through update, with no other column in the values.
     */
    public void cancelNotification() {
        ContentValues cv = new ContentValues();
        cv.put("display_place", 8);
        update(cv);
    }

    /**
     * Content and display_place 1 are always put; for each null icon no key is put. The extended
     * and overheat icon keys are added only at version 2 or later.
     */
    public ContentValues getContentValues(int supportVersion, String content, byte[] iconA,
                                          byte[] iconB, byte[] iconC,
                                          byte[] extendedIconA, byte[] extendedIconB, byte[] extendedIconC,
                                          byte[] overHeatIconA, byte[] overHeatIconB, byte[] overHeatIconC) {
        if (LogUtil.DEBUG) {
            logger.d("getContentValues content : " + content);
        }
        ContentValues cv = new ContentValues();
        cv.put("content", content);
        cv.put("display_place", 1);
        if (null != iconA) {
            cv.put("apps_icon_a", iconA);
        }
        if (null != iconB) {
            cv.put("apps_icon_b", iconB);
        }
        if (null != iconC) {
            cv.put("apps_icon_c", iconC);
        }
        if (supportVersion >= 2) {
            if (null != extendedIconA) {
                cv.put("extended_icon_a", extendedIconA);
            }
            if (null != extendedIconB) {
                cv.put("extended_icon_b", extendedIconB);
            }
            if (null != extendedIconC) {
                cv.put("extended_icon_c", extendedIconC);
            }

            if (null != overHeatIconA) {
                cv.put("overheat_icon_a", overHeatIconA);
            }
            if (null != overHeatIconB) {
                cv.put("overheat_icon_b", overHeatIconB);
            }
            if (null != overHeatIconC) {
                cv.put("overheat_icon_c", overHeatIconC);
            }
        }
        return cv;
    }

    /**
     * Changes and returns the same object, replacing display_place with 3 and adding the title and
     * description resource IDs and the action. Null input is logged and returned as null.
     */
    public ContentValues setContentValuesToNotify(ContentValues cv, int title, int description, String action) {
        if (cv == null) {
            logger.e("setContentValuesToNotify cv is null");
            return cv;
        }
        cv.put("display_place", 3);
        cv.put("notification_title", title);
        cv.put("notification_description", description);
        cv.put("notification_action", action);
        return cv;
    }

    /**
     * No selection is passed to the provider. Any non-negative row count, including 0, returns
     * true. A negative count, IllegalArgumentException or SQLiteException returns false; other
     * exceptions reach the caller.
     */
    public boolean update(ContentValues cv) {
        boolean result = false;
        try {
            int update = mResolver.update(mUri, cv, null, null);
            if (update < 0) {
                result = false;
                logger.i("update failed");
            } else {
                result = true;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            logger.e("update IllegalArgumentException : " + e.getMessage());
        } catch (SQLiteException e) {
            e.printStackTrace();
            logger.e("update SQLiteException : " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns true only when at least one row was deleted.
     */
    public boolean delete() {
        boolean result = false;
        try {
            int delete = mResolver.delete(mUri, null, null);
            if (delete > 0) {
                result = true;
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            logger.e("delete IllegalArgumentException : " + e.getMessage());
        } catch (SQLiteException e) {
            e.printStackTrace();
            logger.e("delete SQLiteException : " + e.getMessage());
        }
        return result;
    }
}
