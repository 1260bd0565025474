/*
 * Writes storage card content and icons into a content provider row and reads that provider's
 * notification switch. Callers build ContentValues through updateForCard (card only) or
 * updateAndNotification (card plus notification fields). Both add icon blobs via
 * setContentValuesIcon and send them with update, which returns true unless the resolver reports a
 * negative count or throws one of two caught exceptions. The instance is a synchronized lazy
 * singleton bound to the application's ContentResolver.
 */
package com.motorola.mya.performance.card;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.List;

public class StorageCardDao {
    private static StorageCardDao _INSTANCE = null;

    private ContentResolver mResolver;

    /**
     * Every card update targets this URI.
     */
    private Uri mUri;
    /**
     * Only isNotificationEnable queries this URI.
     */
    private Uri mNotificationUri;
    private LogUtil.Logger logger = LogUtil.getLogger(StorageCardDao.class.getSimpleName());


    private StorageCardDao(Context context) {
        mResolver = context.getContentResolver();
        mUri = Uri.parse("content://com.motorola.assist.provider.SuggestionProvider/storage");
        mNotificationUri = Uri.parse(
                "content://com.motorola.assist.provider.SuggestionProvider/storagenotification");
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance; it is built with the
     * application context, not a caller's context.
     */
    public static synchronized StorageCardDao getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new StorageCardDao(PerformanceApp.getApplication());
        }
        return _INSTANCE;
    }

    /**
     * Reads the status column of the first row as text, and only a value equal to "true", ignoring
     * case, enables notifications. A null cursor, no rows or any exception yield false. It uses
     * the passed context's resolver rather than mResolver.
     */
    public boolean isNotificationEnable(Context context) {
        boolean enable = false;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mNotificationUri, null,
                    null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                String status = cursor.getString(
                        cursor.getColumnIndex("status"));
                enable = Boolean.parseBoolean(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return enable;
    }

    /**
     * Unlike updateForCard, this method does not reject an empty jsonValue. title and description
     * are string resource ids stored as integers, and display_place is 5 when update is true and 3
     * otherwise.
     */
    public boolean updateAndNotification(int version, String jsonValue, int title, int description,
                                     String action, boolean update,
                                     List<byte[]> pBytes, List<byte[]> appBytes,
                                     List<byte[]> fBytes, List<byte[]> lBytes, List<byte[]> aBytes,
                                     List<byte[]> rBytes) {
        if (LogUtil.DEBUG) {
            logger.d("updateAndNotification content: " + jsonValue);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("content", jsonValue);
        if (update) {
            contentValues.put("display_place", 5);
        } else {
            contentValues.put("display_place", 3);
        }
        contentValues.put("notification_title", title);
        contentValues.put("notification_description", description);
        contentValues.put("notification_action", action);

        setContentValuesIcon(version, contentValues, pBytes, appBytes, fBytes, lBytes, aBytes, rBytes);

        return update(contentValues);
    }

    public boolean updateForCard(int version, String jsonValue,
                                 List<byte[]> pBytes, List<byte[]> appBytes,
                                 List<byte[]> fBytes, List<byte[]> lBytes, List<byte[]> aBytes,
                                 List<byte[]> rBytes) {

        if (LogUtil.DEBUG) {
            logger.d("updateForCard content: " + jsonValue);
        }

        // A null or empty JSON, such as the null that CardJsonHelper returns on failure, writes
        // nothing and returns false.
        if (TextUtils.isEmpty(jsonValue)) {
            logger.i("updateForCard something is empty");
            return false;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("content", jsonValue);

        contentValues.put("display_place", 1);

        setContentValuesIcon(version, contentValues, pBytes, appBytes, fBytes, lBytes, aBytes, rBytes);

        return update(contentValues);
    }

    /**
     * Passes no selection, so the provider's storage URI decides which rows change. Any
     * non-negative count, including 0, counts as success. IllegalArgumentException and
     * SQLiteException give false, while other runtime exceptions propagate to the caller.
     */
    protected boolean update(ContentValues contentValues) {
        boolean result = false;
        try {
            int updateRows = mResolver.update(mUri, contentValues, null, null);
            if (updateRows < 0) {
                logger.i( "update failed");
            } else {
                result = true;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            logger.e( "update IllegalArgumentException : " + e.getMessage());
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            logger.e( "update SQLiteException : " + ex.getMessage());
        }
        return result;
    }

    /**
     * Each category list maps its first three entries to the _a, _b and _c columns. Further
     * entries are ignored, and a null or empty list leaves that category's columns out of the
     * values. For example, a two-item photos list sets only photos_icon_a and photos_icon_b.
     */
    private void setContentValuesIcon(int version, ContentValues contentValues,
                                      List<byte[]> pBytes, List<byte[]> appBytes,
                                      List<byte[]> fBytes, List<byte[]> lBytes, List<byte[]> aBytes,
                                      List<byte[]> rBytes) {
        if(pBytes !=null) {
            if (pBytes.size() > 0) {
                contentValues.put("photos_icon_a", pBytes.get(0));
            }
            if (pBytes.size() > 1) {
                contentValues.put("photos_icon_b", pBytes.get(1));
            }
            if (pBytes.size() > 2) {
                contentValues.put("photos_icon_c", pBytes.get(2));
            }
        }

        if(appBytes !=null) {
            if (appBytes.size() > 0) {
                contentValues.put("apps_icon_a", appBytes.get(0));
            }
            if (appBytes.size() > 1) {
                contentValues.put("apps_icon_b", appBytes.get(1));
            }
            if (appBytes.size() > 2) {
                contentValues.put("apps_icon_c", appBytes.get(2));
            }
        }

        if(fBytes !=null) {
            if (fBytes.size() > 0) {
                contentValues.put("files_icon_a", fBytes.get(0));
            }
            if (fBytes.size() > 1) {
                contentValues.put("files_icon_b", fBytes.get(1));
            }
            if (fBytes.size() > 2) {
                contentValues.put("files_icon_c", fBytes.get(2));
            }
        }

        // Large, apk and residual icon columns are written only for version 2 and later; on
        // version 1 these lists are ignored even when they are non-null.
        if (version >= 2) {
            if (lBytes != null) {
                if (lBytes.size() > 0) {
                    contentValues.put("large_icon_a", lBytes.get(0));
                }
                if (lBytes.size() > 1) {
                    contentValues.put("large_icon_b", lBytes.get(1));
                }
                if (lBytes.size() > 2) {
                    contentValues.put("large_icon_c", lBytes.get(2));
                }
            }

            if (aBytes != null) {
                if (aBytes.size() > 0) {
                    contentValues.put("apk_icon_a", aBytes.get(0));
                }
                if (aBytes.size() > 1) {
                    contentValues.put("apk_icon_b", aBytes.get(1));
                }
                if (aBytes.size() > 2) {
                    contentValues.put("apk_icon_c", aBytes.get(2));
                }
            }

            if (rBytes != null) {
                if (rBytes.size() > 0) {
                    contentValues.put("residual_icon_a", rBytes.get(0));
                }
                if (rBytes.size() > 1) {
                    contentValues.put("residual_icon_b", rBytes.get(1));
                }
                if (rBytes.size() > 2) {
                    contentValues.put("residual_icon_c", rBytes.get(2));
                }
            }
        }
    }
}
