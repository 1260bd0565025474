/*
 * Refreshes the storage card stored through StorageCardDao and, for notification types, raises a
 * storage notification. show reads the provider version and free space, then takes one of two
 * paths. Without both external storage permissions it writes a permission-request card and stops;
 * otherwise it builds the full card JSON from the per-category sizes held by StorageCardHelper.
 * Version 2 and later post notifications through NotificationHelper after checking the provider's
 * notification flag, while version 1 writes the notification fields into the same provider row via
 * notifyForVersion1.
 */
package com.motorola.mya.performance.card;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.database.contract.CardProviderContract;
import com.motorola.mya.performance.ui.remind.NotificationHelper;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.StorageUnitFormat;
import com.motorola.mya.performance.utils.StorageUtils;

public class StorageCardController {
    /**
     * This action is placed in the permission suggestion when the storage permissions are missing.
     */
    private static final String ACTION_PERMISSION =
            "com.motorola.mya.performance.REQUEST_STORAGE_PERMISSIONS";
    private LogUtil.Logger logger = LogUtil.getLogger(StorageCardController.class.getSimpleName());
    private static StorageCardController sInstance;

    private StorageCardDao mDao;

    private StorageCardController() {
        mDao = StorageCardDao.getInstance();
    }

    /**
     * Lazily creates the instance on the first call and returns the same one afterwards.
     */
    public static StorageCardController getInstance() {
        if (sInstance == null) {
            sInstance = new StorageCardController();
        }
        return sInstance;
    }

    /**
     * type is one of StorageCardHelper's TYPE_ constants: TYPE_CARD only refreshes the card, while
     * photos through residual (1 to 6) also lead to a notification for that category.
     */
    public void show(Context context, int type) {
        int version = CardProviderContract.getVersion(context);
        long availableSize = StorageUtils.getAllStorageAvailableSize();
        // formatFileSize yields the size and the unit as two strings, and both go into the current
        // object of the JSON.
        String[] currentSize = StorageUnitFormat.formatFileSize(availableSize);
        if (LogUtil.DEBUG) {
            logger.d("show type :" + type + " version :" + version + " availableSize: "
                    + availableSize + " currentSize: " + currentSize[0]);
        }

        // Both READ and WRITE external storage must be granted. Otherwise the card gets a single
        // no-permission description and no icon columns, because all six icon lists are null, and
        // no notification is sent.
        if (!checkPermission(context)) {
            String jsonValue = CardJsonHelper.getStorageJsonNoPermission(version, currentSize,
                    new int[]{R.string.pf_storage_no_permission_title},
                    ACTION_PERMISSION, R.string.pf_storage_no_permission_message);
            mDao.updateForCard(version, jsonValue, null, null, null, null, null, null);
            return;
        }

        // The sizes come from the StorageCardItem that StorageCardHelper holds for each category.
        StorageCardHelper helper = StorageCardHelper.getInstance();
        String jsonValue = CardJsonHelper.getStorageJson(version, currentSize, getDesArray(),
                helper.getSizeAndUnit(StorageCardHelper.TYPE_PHOTOS),
                StorageCardHelper.ACTION_PHOTO,
                helper.getSizeAndUnit(StorageCardHelper.TYPE_APPS),
                StorageCardHelper.ACTION_APP,
                helper.getSizeAndUnit(StorageCardHelper.TYPE_FILES),
                StorageCardHelper.ACTION_FILE,
                helper.getSizeAndUnit(StorageCardHelper.TYPE_LARGE),
                StorageCardHelper.ACTION_LARGE,
               helper.getSizeAndUnit(StorageCardHelper.TYPE_APK),
                StorageCardHelper.ACTION_APK,
                helper.getSizeAndUnit(StorageCardHelper.TYPE_RESIDUAL),
                StorageCardHelper.ACTION_RESIDUAL);

        // The card is always rewritten for TYPE_CARD. For notification types it is rewritten here
        // on version >= 2, and on version 1 for large, apk and residual, which have no version-1
        // notification. For photos, apps and files on version 1 the content is written together
        // with the notification in notifyForVersion1.
        if (type == StorageCardHelper.TYPE_CARD || version >= 2 || type > StorageCardHelper.TYPE_FILES) {
            mDao.updateForCard(version, jsonValue,
                    helper.getIconBytes(StorageCardHelper.TYPE_PHOTOS),
                    helper.getIconBytes(StorageCardHelper.TYPE_APPS),
                    helper.getIconBytes(StorageCardHelper.TYPE_FILES),
                    helper.getIconBytes(StorageCardHelper.TYPE_LARGE),
                    helper.getIconBytes(StorageCardHelper.TYPE_APK),
                    helper.getIconBytes(StorageCardHelper.TYPE_RESIDUAL));
        }
        // Only notification types get past this check. On version 2 and later, a disabled provider
        // flag ends the call after the card has already been written; version 1 goes through the
        // provider row instead of NotificationHelper.
        if (type != StorageCardHelper.TYPE_CARD) {
            if (version >= 2) {
                if (!mDao.isNotificationEnable(context)) {
                    logger.i("show isNotificationEnable is false");
                    return;
                }
                NotificationHelper helper_notify = new NotificationHelper(context);
                helper_notify.notifyStorage(getNotificationEntry(context, type), true);
            } else {
                notifyForVersion1(version, type, jsonValue);
            }
        }
    }

    /**
     * Picks the single description resource. It is general tips when every category size is zero;
     * otherwise it depends on used storage: below 50 percent general tips, 50 to 90 inclusive the
     * middle band, and above 90 the over-90 title. For example, 72 percent selects
     * pf_storage_between_50_90_title and 91 selects pf_storage_over_90_title.
     */
    private int[] getDesArray() {
        int[] desArray = null;
        if (StorageCardHelper.getInstance().isSizeZero()) {
            desArray = new int[]{R.string.pf_storage_general_tips_title};
            return desArray;
        }
        int per = StorageUtils.getAllStorageUsedPercentage();
        desArray = new int[1];
        if (per < 50) {
            desArray[0] = R.string.pf_storage_general_tips_title;
        } else if (per >= 50 && per <= 90) {
            desArray[0] = R.string.pf_storage_between_50_90_title;
        } else {
            desArray[0] = R.string.pf_storage_over_90_title;
        }
        return desArray;
    }


    private boolean checkPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Version 1 supports only photos, apps and files. Any other type leaves action empty and
     * returns without writing anything here; show has already written its card.
     */
    private void notifyForVersion1(int version, int type, String jsonValue) {
        String action = "";
        int message = 0;
        // The title is the same for all three types; only the message and the action differ.
        int title = R.string.pf_storage_notification_title;

        if (type == StorageCardHelper.TYPE_PHOTOS) {
            message = R.string.pf_storage_between_50_90_message_photos;
            action = StorageCardHelper.ACTION_PHOTO;
        } else if (type == StorageCardHelper.TYPE_APPS) {
            message = R.string.pf_storage_between_50_90_message_apps;
            action = StorageCardHelper.ACTION_APP;
        } else if (type == StorageCardHelper.TYPE_FILES) {
            message = R.string.pf_storage_between_50_90_message_files;
            action = StorageCardHelper.ACTION_FILE;
        }

        if (TextUtils.isEmpty(action)) {
            return;
        }

        StorageCardHelper helper = StorageCardHelper.getInstance();
        // update is true, so the DAO stores display_place 5. The row gets the full content and all
        // six icon lists, though on version 1 the large, apk and residual icons are dropped.
        mDao.updateAndNotification(version, jsonValue, title, message, action, true,
                helper.getIconBytes(StorageCardHelper.TYPE_PHOTOS),
                helper.getIconBytes(StorageCardHelper.TYPE_APPS),
                helper.getIconBytes(StorageCardHelper.TYPE_FILES),
                helper.getIconBytes(StorageCardHelper.TYPE_LARGE),
                helper.getIconBytes(StorageCardHelper.TYPE_APK),
                helper.getIconBytes(StorageCardHelper.TYPE_RESIDUAL));
    }

    /**
     * Builds the text for NotificationHelper.notifyStorage. The message is filled with only the
     * size number (index 0) of that category, without its unit. A type outside 1 to 6 leaves the
     * message and action empty.
     */
    private NotificationHelper.NotificationEntry getNotificationEntry(Context context, int type) {
        StorageCardHelper helper = StorageCardHelper.getInstance();
        NotificationHelper.NotificationEntry entry
                = new NotificationHelper.NotificationEntry();
        entry.title = context.getResources().getString(R.string.pf_storage_notification_title);
        entry.message = "";
        entry.action = "";

        if (type == StorageCardHelper.TYPE_PHOTOS) {
            entry.message = context.getResources().getString(
                    R.string.pf_photos_notification_msg, 
                    helper.getSizeAndUnit(StorageCardHelper.TYPE_PHOTOS)[0]);
            entry.action = StorageCardHelper.ACTION_PHOTO;
        } else if (type == StorageCardHelper.TYPE_APPS) {
            entry.message = context.getResources().getString(R.string.pf_apps_notification_msg, 
                    helper.getSizeAndUnit(StorageCardHelper.TYPE_APPS)[0]);
            entry.action = StorageCardHelper.ACTION_APP;
        } else if (type == StorageCardHelper.TYPE_FILES) {
            entry.message = context.getResources().getString(R.string.pf_files_notification_msg, 
                    helper.getSizeAndUnit(StorageCardHelper.TYPE_FILES)[0]);
            entry.action = StorageCardHelper.ACTION_FILE;
        } else if (type == StorageCardHelper.TYPE_LARGE) {
            entry.message = context.getResources().getString(R.string.pf_larges_notification_msg,
                    helper.getSizeAndUnit(StorageCardHelper.TYPE_LARGE)[0]);
            entry.action = StorageCardHelper.ACTION_LARGE;
        } else if (type == StorageCardHelper.TYPE_APK) {
            entry.message = context.getResources().getString(R.string.pf_apks_notification_msg, 
                    helper.getSizeAndUnit(StorageCardHelper.TYPE_APK)[0]);
            entry.action = StorageCardHelper.ACTION_APK;
        } else if (type == StorageCardHelper.TYPE_RESIDUAL) {
            entry.message = context.getResources().getString(R.string.pf_residues_notification_msg,
                    helper.getSizeAndUnit(StorageCardHelper.TYPE_RESIDUAL)[0]);
            entry.action = StorageCardHelper.ACTION_RESIDUAL;
        }
        return entry;
    }

}
