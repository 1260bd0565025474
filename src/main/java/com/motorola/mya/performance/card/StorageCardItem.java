/*
 * Holds one storage card's total size and up to three icon images, and after each update asks
 * StorageCardController to show either this card's type or StorageCardHelper.TYPE_CARD. A nested
 * Strategy subclass supplies the two parts that vary by content: whether the update calls for this
 * card type, and how to turn a name (a file path or a package name) into a Bitmap. updateSummary
 * stores the size at once, then on a ThreadPoolUtils thread builds the icon bytes, publishes them
 * and makes the show call. The icon list is replaced as a whole rather than edited, so
 * getIconBytes returns either the old list or the finished new one.
 */
package com.motorola.mya.performance.card;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.motorola.mya.performance.R;
import com.motorola.mya.performance.utils.BitmapUtil;
import com.motorola.mya.performance.utils.FileUtils;
import com.motorola.mya.performance.utils.LogUtil;
import com.motorola.mya.performance.utils.StorageUnitFormat;
import com.motorola.mya.performance.utils.StorageUtils;
import com.motorola.mya.performance.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class StorageCardItem {
    private static LogUtil.Logger logger = LogUtil.getLogger(StorageCardItem.class.getSimpleName());

    private Context mContext;

    private int mCardType;

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes; the product fits in an int, so the int arithmetic
     * does not overflow before widening to long. Only PhotoStrategy compares against it.
     */
    public static final long THRESHOLD_PHOTOS_SIZE = 500 * 1024 * 1024;
    /**
     * Compared with a strict greater-than, so storage exactly 90% used does not qualify.
     */
    public static final long THRESHOLD_STORAGE_PERCENT = 90;
    private Strategy mStrategy;

    private long mSize = 0;
    /**
     * Passed to isNotification; while false, every strategy returns false and the TYPE_CARD branch
     * is taken.
     */
    private boolean mIfUpdate = true;
    /**
     * Volatile so the list assigned on the pool thread is seen by threads calling getIconBytes.
     */
    private volatile List<byte[]> mIconBytes = new ArrayList<>(3);

    public StorageCardItem(Context context, int cardType, Strategy strategy) {
        // Keeps only the application context; the strategy keeps whatever context it was built
        // with.
        mContext = context.getApplicationContext();
        mStrategy = strategy;
        mCardType = cardType;
    }

    public static class FileStrategy extends Strategy {

        public FileStrategy(Context context) {
            super(context);
        }

        @Override
        public boolean isNotification(boolean ifUpdate, long size) {
            // True only when updates are allowed, storage is over 90% used and the size is above
            // zero.
            return ifUpdate && StorageUtils.getAllStorageUsedPercentage() > THRESHOLD_STORAGE_PERCENT && size > 0;
        }

        @Override
        public Bitmap getIconBitmap(String path) {
            Bitmap bitmap = null;
            // Type 2 gets a video frame and type 3 a decoded image; any other type goes straight
            // to the default icon.
            int type = FileUtils.getFileDetailType(path);
            if(type == 2){
                bitmap = BitmapUtil.getVideoBitmap(path, mContext);
            } else if(type == 3){
                bitmap = BitmapFactory.decodeFile(path);
            }

            // The fallback also covers a failed decode of a type 2 or type 3 file.
            if(bitmap == null){
                bitmap = BitmapUtil.getBitmapFromVector(mContext, R.drawable.pf_ic_card_default_file);
            }

            return bitmap;
        }
    }

    public static class ApkStrategy extends Strategy {

        public ApkStrategy(Context context) {
            super(context);
        }

        @Override
        public boolean isNotification(boolean ifUpdate, long size) {
            return ifUpdate && StorageUtils.getAllStorageUsedPercentage() > THRESHOLD_STORAGE_PERCENT && size > 0;
        }

        @Override
        public Bitmap getIconBitmap(String packageName) {
            // The argument is ignored; every APK entry gets the same default icon.
            return BitmapUtil.getBitmapFromVector(mContext, R.drawable.pf_ic_card_default_apk);
        }
    }

    public static class AppStrategy extends Strategy {
        PackageManager packageManager;

        public AppStrategy(Context context) {
            super(context);
            packageManager = context.getPackageManager();
        }

        @Override
        public boolean isNotification(boolean ifUpdate, long size) {
            return ifUpdate && StorageUtils.getAllStorageUsedPercentage() > THRESHOLD_STORAGE_PERCENT && size > 0;
        }

        @Override
        public Bitmap getIconBitmap(String packageName) {
            // Returns null when the package is not installed or has no icon drawable;
            // updateSummary skips nulls, so such apps take no icon slot.
            ApplicationInfo ai;
            try {
                ai = packageManager.getApplicationInfo(packageName, 0);
                Drawable iconDrawable = packageManager.getApplicationIcon(ai);
                if(iconDrawable != null){
                    return BitmapUtil.drawableToBitmap(iconDrawable);
                }

            } catch (PackageManager.NameNotFoundException e) {
                logger.e("getIconBitmap NameNotFoundException :"+e.getMessage());
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class PhotoStrategy extends Strategy {

        public PhotoStrategy(Context context) {
            super(context);
        }

        @Override
        public boolean isNotification(boolean ifUpdate, long size) {
            // Same test as the other strategies except the size must exceed 500 MiB; for example
            // 400 MiB of photos at 95% used gives false.
            return ifUpdate && StorageUtils.getAllStorageUsedPercentage() > THRESHOLD_STORAGE_PERCENT && size > THRESHOLD_PHOTOS_SIZE;
        }

        @Override
        public Bitmap getIconBitmap(String path) {
            // No fallback here: an unreadable path yields null and is skipped by updateSummary.
            return BitmapFactory.decodeFile(path);
        }

    }

    /**
     * Read when the background task of updateSummary runs, not when updateSummary is called.
     */
    public void setIfUpdate(boolean update){
        mIfUpdate = update;
    }

    public long getSize(){
        return mSize;
    }

    public String[] getSizeAndUnit(){
        return StorageUnitFormat.formatFileSize(mSize);
    }

    /**
     * The returned list is empty until the first background task finishes.
     */
    public List<byte[]> getIconBytes(){
        return mIconBytes;
    }

    /**
     * mSize is set on the calling thread, so getSize reflects it at once; the icons and the show
     * call follow later.
     */
    public void updateSummary(long size, List<String> names){
        mSize = size;

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {

                // Starting from a new list means a null or empty names list leaves no icons, not
                // the previous ones.
                List<byte[]> iconBytes = new ArrayList<>(3);
                if(names != null){
                    for(String name : names){
                        // Stops after three icons, so later names are not decoded; names that
                        // yield null don't count. Names a, b, c, d with b giving null produce
                        // icons from a, c and d.
                        if(iconBytes.size() >= 3){
                            break;
                        }
                        Bitmap bitmap = mStrategy.getIconBitmap(name);
                        if(bitmap != null){
                            iconBytes.add(BitmapUtil.bitmapToBytes(mContext, bitmap));
                        }
                    }
                }
                // Assigned only after the loop, so readers never see a partly filled list.
                mIconBytes = iconBytes;

                //notification
                if(mStrategy.isNotification(mIfUpdate, mSize)){
                    StorageCardController.getInstance().show(mContext, mCardType);
                } else {
                    StorageCardController.getInstance().show(mContext, StorageCardHelper.TYPE_CARD);
                }
            }
        });
    }

    /**
     * The constructor is private, yet the nested subclasses can call it because they share the
     * enclosing class.
     */
    private static abstract class Strategy {
        Context mContext;

        private Strategy(Context context){
            mContext = context;
        }

        abstract boolean isNotification(boolean ifUpdate, long size);
        abstract Bitmap getIconBitmap(String name);
    }

}
