/*
 * Describes the columns and content URIs of a suggestion provider that serves battery and storage
 * cards, and reads that provider's version number. getVersion queries the version URI, falls back
 * to 1 and caps the result at 2. Battery and Storage inherit the shared notification column names
 * from CardBaseColumn. Each adds its own icon column names, a data URI and a notification URI, and
 * all of these URIs use the same provider authority as the version URI.
 */
package com.motorola.mya.performance.database.contract;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.mya.performance.utils.LogUtil;

public class CardProviderContract {
    /**
     * Used only by getVersion, to log the version it parsed.
     */
    private static final LogUtil.Logger mLogger = LogUtil.getLogger(CardProviderContract.class.getSimpleName());

    private static final String COLUMN_VERSION = "version";
    /**
     * Card type codes. 3 equals 1|2 and 5 equals 1|4, while 8 and 16 are single bits, so each
     * combined code contains the bits of the single codes it is built from.
     */
    public static final int TYPE_MOTO = 1;
    public static final int TYPE_NOTIFY = 2;
    public static final int TYPE_MOTO_NOTIFY = 3;
    public static final int TYPE_HEADS_UP = 4;
    public static final int TYPE_MOTO_HEADS_UP = 5;
    public static final int TYPE_CANCEL_NOTIFY = 8;
    public static final int TYPE_MOTO_CANCEL = 16;

    /**
     * Highest provider version this code handles; getVersion caps its result at 2, the same value.
     */
    public static final int VERSION_SUPPORT_MAX = 2;

    /**
     * Column names shared by every card contract; Battery and Storage get all six by implementing
     * this interface.
     */
    interface CardBaseColumn {
        String COLUMN_NOTIFY_TITLE = "notification_title";
        String COLUMN_NOTIFY_DES = "notification_description";
        String COLUMN_NOTIFY_ACTION = "notification_action";
        String COLUMN_CONTENT = "content";
        String COLUMN_PLACE = "display_place";
        String COLUMN_NOTIFICATION_STATUS = "status";
    }

    private static final Uri VERSION_URI = Uri.parse("content://com.motorola.assist.provider.SuggestionProvider/version");

    /**
     * Returns the provider's version, or 1 when the query gives no cursor, no rows or throws. The
     * first row's version column is read as text, parsed as a double and truncated, so "2.7" gives
     * 2. The result is then capped at 2, so "3" also gives 2, while values below 2, including 0 or
     * negatives, pass through unchanged.
     */
    public static int getVersion(Context context) {
        int version = 1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VERSION_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // A null or non-numeric string makes parseDouble throw, and the catch then leaves
                // version at its default of 1.
                version = (int) Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_VERSION)));
                mLogger.i("getVersion :" + version);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so callers always get a number and never an
            // error.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the success and the exception paths.
            if (cursor != null) {
                cursor.close();
            }
        }
        return version < 2 ? version : 2;
    }

    /**
     * Battery card contract: URI and NOTIFICATION_URI address two paths of the same provider, and
     * each icon category has a, b and c variant columns.
     */
    public static class Battery implements CardProviderContract.CardBaseColumn {
        public static final String URI = "content://com.motorola.assist.provider.SuggestionProvider/battery";
        public static final String NOTIFICATION_URI = "content://com.motorola.assist.provider.SuggestionProvider/batterynotification";

        public static final String COLUMN_OVERHEAT_ICON_A = "overheat_icon_a";
        public static final String COLUMN_OVERHEAT_ICON_B = "overheat_icon_b";
        public static final String COLUMN_OVERHEAT_ICON_C = "overheat_icon_c";
        public static final String COLUMN_APPS_ICON_A = "apps_icon_a";
        public static final String COLUMN_APPS_ICON_B = "apps_icon_b";
        public static final String COLUMN_APPS_ICON_C = "apps_icon_c";
        public static final String COLUMN_EXTENDED_ICON_A = "extended_icon_a";
        public static final String COLUMN_EXTENDED_ICON_B = "extended_icon_b";
        public static final String COLUMN_EXTENDED_ICON_C = "extended_icon_c";
    }

    /**
     * Storage card contract, laid out like Battery; its apps_icon column names are the same
     * strings Battery uses.
     */
    public static class Storage implements CardProviderContract.CardBaseColumn {
        public static final String URI = "content://com.motorola.assist.provider.SuggestionProvider/storage";
        public static final String NOTIFICATION_URI = "content://com.motorola.assist.provider.SuggestionProvider/storagenotification";

        public static final String COLUMN_RESIDUAL_ICON_A = "residual_icon_a";
        public static final String COLUMN_RESIDUAL_ICON_B = "residual_icon_b";
        public static final String COLUMN_RESIDUAL_ICON_C = "residual_icon_c";
        public static final String COLUMN_LARGE_ICON_A = "large_icon_a";
        public static final String COLUMN_LARGE_ICON_B = "large_icon_b";
        public static final String COLUMN_LARGE_ICON_C = "large_icon_c";
        public static final String COLUMN_PHOTOS_ICON_A = "photos_icon_a";
        public static final String COLUMN_PHOTOS_ICON_B = "photos_icon_b";
        public static final String COLUMN_PHOTOS_ICON_C = "photos_icon_c";
        public static final String COLUMN_APK_ICON_A = "apk_icon_a";
        public static final String COLUMN_APK_ICON_B = "apk_icon_b";
        public static final String COLUMN_APK_ICON_C = "apk_icon_c";
        public static final String COLUMN_FILES_ICON_A = "files_icon_a";
        public static final String COLUMN_FILES_ICON_B = "files_icon_b";
        public static final String COLUMN_FILES_ICON_C = "files_icon_c";
        public static final String COLUMN_APPS_ICON_A = "apps_icon_a";
        public static final String COLUMN_APPS_ICON_B = "apps_icon_b";
        public static final String COLUMN_APPS_ICON_C = "apps_icon_c";
    }

}
