/*
 * Holds one StorageCardItem per storage category, keyed by the TYPE_ constants, and exposes each
 * item's size, unit and icon data to the card controller. Callers pass a category type, and the
 * lookup goes straight to the matching item. TYPE_CARD (7) has no item and is used only as a show
 * mode. The instance is created lazily on first use.
 */
package com.motorola.mya.performance.card;

import android.app.Application;
import android.util.SparseArray;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.ui.remind.NotificationHelper;

import java.util.List;

public class StorageCardHelper {
    public static final String ACTION_PHOTO = "com.lenovo.androidplus.SIMILAR_PHOTOS";
    public static final String ACTION_APP = "com.lenovo.androidplus.UNUSED_APPS";
    public static final String ACTION_FILE = "com.lenovo.androidplus.UNUSED_FILES";

    public static final String ACTION_LARGE = "com.lenovo.androidplus.LARGE_FILES";
    public static final String ACTION_APK = "com.lenovo.androidplus.APK_FILES";
    public static final String ACTION_RESIDUAL = "com.lenovo.androidplus.APP_RESIDUES";

    public static final int TYPE_PHOTOS = 1;
    public static final int TYPE_APPS = 2;
    public static final int TYPE_FILES = 3;

    public static final int TYPE_LARGE = 4;
    public static final int TYPE_APK = 5;
    public static final int TYPE_RESIDUAL = 6;
    public static final int TYPE_CARD = 7;


    /**
     * Filled once in the constructor with types 1 to 6. A lookup of any other key returns null, so
     * getSizeAndUnit and the other per-type calls then throw NullPointerException.
     */
    private SparseArray<StorageCardItem> mCardItemArray;
    private static StorageCardHelper sInstance;

    private StorageCardHelper() {
        Application application = PerformanceApp.getApplication();
        mCardItemArray = new SparseArray<>();
        mCardItemArray.put(TYPE_APPS, new StorageCardItem(application, TYPE_APPS,
                new StorageCardItem.AppStrategy(application)));
        mCardItemArray.put(TYPE_FILES, new StorageCardItem(application, TYPE_FILES,
                new StorageCardItem.FileStrategy(application)));
        mCardItemArray.put(TYPE_PHOTOS, new StorageCardItem(application, TYPE_PHOTOS,
                new StorageCardItem.PhotoStrategy(application)));

        // Large files reuse FileStrategy and residual data reuses ApkStrategy, but each still has
        // its own item and type.
        mCardItemArray.put(TYPE_LARGE, new StorageCardItem(application, TYPE_LARGE,
                new StorageCardItem.FileStrategy(application)));
        mCardItemArray.put(TYPE_APK, new StorageCardItem(application, TYPE_APK,
                new StorageCardItem.ApkStrategy(application)));
        mCardItemArray.put(TYPE_RESIDUAL, new StorageCardItem(application, TYPE_RESIDUAL,
                new StorageCardItem.ApkStrategy(application)));
    }

    public static StorageCardHelper getInstance() {
        if (sInstance == null) {
            sInstance = new StorageCardHelper();
        }
        return sInstance;
    }

    /**
     * Passing false also cancels the storage notification; cancelStorage takes no type, so the
     * cancel is not limited to this category.
     */
    public void setIfUpdateNotification(int type, boolean update) {
        mCardItemArray.get(type).setIfUpdate(update);
        if (!update) {
            new NotificationHelper(PerformanceApp.getApplication()).cancelStorage();
        }
    }

    public void updateSummary(int type, long summary, List<String> paths) {
        mCardItemArray.get(type).updateSummary(summary, paths);
    }

    public String[] getSizeAndUnit(int type) {
        return mCardItemArray.get(type).getSizeAndUnit();
    }

    public List<byte[]> getIconBytes(int type) {
        return mCardItemArray.get(type).getIconBytes();
    }

    /**
     * Returns true only when no item reports a positive size, and getDesArray then falls back to
     * the general tips description.
     */
    public boolean isSizeZero() {
        for (int i = 0, length = mCardItemArray.size(); i < length; i++) {
            StorageCardItem item = mCardItemArray.valueAt(i);
            if (null != item && item.getSize() > 0) {
                return false;
            }
        }
        return true;
    }
}
