/*
 * Finds groups of visually similar photos in the external storage directories on an AsyncTask
 * background thread and stores them through DuplicatedPhotosHelper. doInBackground lists every
 * file recursively and keeps non-hidden files whose names guess as images and that are at least 20
 * KiB. It gets each file's DCT hash from the helper's cache, matched by path and modification
 * time, or else by decoding a downsampled bitmap rotated to its EXIF angle. It then clusters the
 * hashed files greedily by Hamming distance, saves each group under a sequential id, marks the
 * saved groups current and asks the service to notify. A screen-on or power-disconnected broadcast
 * cancels the run, and every scan loop checks for that.
 */
package com.motorola.mya.performance.service.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.mya.common.ReflectionUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class ScanImagesTask extends AsyncTask<Void, String, Long> {

    private static final String TAG = "MayaScanImageFilesTask";
    /**
     * Shared instance, read and written only through the static accessors; nothing in this class
     * sets it itself.
     */
    private static ScanImagesTask sScanImagesTask;
    private final Boolean Debug_ScanImage = false;
    private final Boolean Debug_PackageName = false;
    /**
     * True on any build whose type is not user; it gates the progress and summary logs.
     */
    private final Boolean Debug = !"user".equals(Build.TYPE);
    /**
     * While true, every external directory is listed; if false, only the first one would be.
     */
    private final Boolean SUPPORT_REMOVABLE_STORAGE = true;
    /**
     * Images smaller than 20 * 1024 = 20480 bytes are skipped before any hashing.
     */
    private final int IMAGE_SKIP_SIZE = 20*1024;
    /**
     * Two hashes match when getDistance returns a value from 0 to 5 inclusive.
     */
    private final int HAMMING_DISTANCE_THRESHOLD = 5;
    private final int REFERESH_HASH_TABLE_INTERVAL = 10;
    /**
     * Counts runs within the process; runs 10, 20 and so on refresh the scan times of cached
     * hashes and prune hashes that were not stamped.
     */
    private static int sScantimes = 0;
    /**
     * Set only while the receiver is registered, so unregisterReceiver never unregisters twice or
     * before registration.
     */
    private boolean mIsRunning;
    private Context mContext;
    private MayaStorageManagerService mStorageManagerService;
    private DuplicatedPhotosHelper mDuplicatedPhotosHelper;
    private PackageManager mPackageManager;
    private StorageManager mStorageManager;

    public static ScanImagesTask getScanImagesTask() {
        return sScanImagesTask;
    }

    public static void setScanImagesTask(ScanImagesTask task) {
        sScanImagesTask = task;
    }

    /**
     * The service is used both as the Context and as the target notified when a scan finishes.
     */
    public ScanImagesTask(MayaStorageManagerService context, DuplicatedPhotosHelper duplicatedPhotosHelper) {
        this.mContext = context;
        this.mStorageManagerService = context;
        this.mDuplicatedPhotosHelper = duplicatedPhotosHelper;
        mPackageManager = mContext.getPackageManager();
        mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * Either registered action cancels the task with interruption; the scan loops poll isCancelled
     * and return 0.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive:" + intent.getAction());
            cancel(true);
        }
    };

    private void unregisterReceiver() {
        if (mIsRunning) {
            mIsRunning = false;
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        mContext.registerReceiver(mBroadcastReceiver, filter);
        mIsRunning = true;
    }

    /**
     * Keeps the cancel receiver registered for exactly the length of the scan; the finally block
     * unregisters it even on an early return or an exception.
     */
    @Override
    protected Long doInBackground(Void... params) {
        Log.d(TAG, "doInBackground start");
        registerReceiver();
        try {
            return doInBackground();
        } finally {
            unregisterReceiver();
            Log.d(TAG, "doInBackground end");
        }
    }

    private Long doInBackground() {
        // Groups saved by a scan that was cancelled never became current; drop them so they do
        // not merge into the groups this scan saves under the same ids.
        mContext.getContentResolver().delete(MayaStorageContentProvider.CONTENT_URI_DUPLICATED_PHOTO,
                "current = ?", new String[] {"0"});
        // Files that received a hash, in listing order; the grouping loop consumes this list from
        // the front.
        ArrayList<File> fileList = new ArrayList<File>();
        Collection<File> allFiles;
        if (Debug) Log.d(TAG,"File utils scan started");
        File[] dirs = ReflectionUtils.UserEnvironment.getExternalDirs();
        // A null or empty directory list ends the run with 0 before anything is saved or notified.
        if (dirs == null || dirs.length == 0) {
            if (Debug) Log.d(TAG,"No Dir");
            return (long) 0;
        }
        allFiles = new ArrayList<File>();
        for (int i =0; i< dirs.length; i++) {
            if (Debug) Log.d(TAG, "dir: " + dirs[i].getPath());
            // A directory that fails to list is logged and skipped, and the remaining directories
            // are still scanned.
            try {
                /*use org.apache.commons.io.FileUtils listFiles method to list all files recursively*/
                allFiles.addAll(FileUtils.listFiles(dirs[i], null, true));
            } catch (Exception e) {
                Log.v(TAG, "FileUtils.listFiles : Exception " + e.getClass().getName() + " was thrown.");
            }

            if (!SUPPORT_REMOVABLE_STORAGE) {
                break;
            }
        }

        if (allFiles == null || allFiles.size() == 0) {
            if (Debug) Log.d(TAG, "No File");
            return (long) 0;
        }
        if (Debug) Log.d(TAG, "File utils scan finished" + " \nFile utils size:" + allFiles.size());
        // Start time in nanoseconds; it also stamps every hash saved or refreshed in this run and
        // is the reference passed to clearNonExistentHash.
        long scanTime = System.nanoTime();
        long time = 0;
        long imageSize = 0;
        int imageNum=0;
        /* build hash map for image files */
        Map<File, String> allImageFileHash = new HashMap<File, String>();
        ImageDCTHash imageDCTHash = new ImageDCTHash();
        String imgPath;
        String dctHash;
        long modifyTime;
        // Pre-increment, so the 10th run computes 10 % 10 == 0 and refreshes, while runs 1 to 9 do
        // not.
        boolean updateScanTime =(++sScantimes % REFERESH_HASH_TABLE_INTERVAL == 0);

       for (Iterator<File> itr = allFiles.iterator(); itr.hasNext()==true;) {
            if (isCancelled()) return (long) 0;
            File file = itr.next();
            imgPath=file.getPath();
            if (TextUtils.isEmpty(imgPath) || (imgPath.toLowerCase().contains("/.")) || !isImageFile(imgPath)) continue;
            if (file.length() < IMAGE_SKIP_SIZE) continue;
            modifyTime = file.lastModified();
            // A cached hash is looked up by both path and modification time, so an edited file is
            // hashed again.
            dctHash = mDuplicatedPhotosHelper.getDCTHashFromDatabase(imgPath, modifyTime);
            if (TextUtils.isEmpty(dctHash)) {
                // An undecodable file yields an empty hash, is not cached and is left out of
                // grouping.
                dctHash = calculateDCTHash(imageDCTHash, imgPath);
                if (!TextUtils.isEmpty(dctHash)) {
                    mDuplicatedPhotosHelper.saveDCTHashToDatabase(imgPath, dctHash, modifyTime, scanTime);
                }
            } else {
                if (Debug_ScanImage)
                    Log.d(TAG, "get dcthash from db for " + imgPath);
                // On refresh runs, cached hashes also get the current scanTime, so every file
                // still present carries it when clearNonExistentHash runs.
                if (updateScanTime) {
                    mDuplicatedPhotosHelper.upateDCTHashScantime(imgPath, scanTime);
                }
            }
            if (!TextUtils.isEmpty(dctHash)) {
                imageSize +=file.length();
                allImageFileHash.put(file, dctHash);
                fileList.add(file);
            }
        }
        if (updateScanTime) {
            mDuplicatedPhotosHelper.clearNonExistentHash(scanTime);
        }
        if (Debug) {
            Log.d(TAG, "Image file count:" + fileList.size() + "\nImage file size:" + (double) imageSize / 1024 / 1024 + "MB");
        }
        /*group images whose hashes are within the distance threshold*/
        List<PhotoInfo> fileInfoList = new ArrayList<PhotoInfo>();
        long similarFileSize = 0;
        int similarFileCount = 0;
        // Greedy clustering: the head file takes every later file within the threshold of its own
        // hash, those files are removed, and then the head is dropped. Matching is against the
        // head only. Example: for hashes A, B, C with d(A,B)=3, d(A,C)=7 and d(B,C)=2, the group
        // is A and B, and C is tested later as a head.
        for (; fileList.size() > 1; ) {
            if (isCancelled()) return (long) 0;
            File cur = fileList.get(0);
            ListIterator<File> itr = fileList.listIterator(1);
            File other;
            boolean find = false;
            String curHash = allImageFileHash.get(cur);
            fileInfoList.clear();
            long maxImageFileSize = 0;
            while (itr.hasNext()) {
                if (isCancelled()) return 0L;
                other = itr.next();

                String otherResult = allImageFileHash.get(other);

                boolean isReachThreshold = false;
                int distance = imageDCTHash.getDistance(curHash, otherResult);
                // A negative distance is never counted as a match.
                if (distance >= 0 && distance <= HAMMING_DISTANCE_THRESHOLD) {
                    isReachThreshold = true;
                }

                if (isReachThreshold) {
                    fileInfoList.add(createPhotoInfo(other, otherResult));
                    // Removing through the iterator keeps the iteration valid and stops a grouped
                    // file from joining or heading another group.
                    itr.remove();
                    find = true;
                    similarFileCount++;
                    /*calculate the same group file size except max size file*/
                    long tmpImageFileSize = other.length();
                    similarFileSize += tmpImageFileSize;
                    if (tmpImageFileSize > maxImageFileSize) {
                        maxImageFileSize = tmpImageFileSize;
                    }
                }
            }

            if (find) {
                // The head is added last, after its matches.
                fileInfoList.add(createPhotoInfo(cur, curHash));
                // Group ids start at 1 and rise by one for each group saved in this run.
                imageNum++;
                if (Debug) {
                    Log.d(TAG, "group[" + imageNum + "]" + fileInfoList.toString());
                }
                mDuplicatedPhotosHelper.saveDuplicatedPhotosListToDatabase(imageNum, fileInfoList);

                // Only the largest file of a group is left out of the reclaimable size. All
                // matches were already added, so if the head is smaller than the biggest match,
                // the head is added and that match subtracted. Example: a 3 MB head with 5 MB and
                // 2 MB matches gives 7, then 7 + 3 - 5 = 5 MB. A head that is the largest was
                // never added.
                long fileSizeQueryFromHash = cur.length();
                if (fileSizeQueryFromHash < maxImageFileSize) {
                    similarFileSize = similarFileSize + fileSizeQueryFromHash - maxImageFileSize;
                }
            }

            // Dropping the head on each pass ensures the loop ends; a final lone file is never
            // compared.
            fileList.remove(0);
        }

        // Reached only by a run that was not cancelled, so groups from a cancelled scan stay
        // non-current and the delete at the start of the next run removes them.
        mDuplicatedPhotosHelper.upateAllDuplicatedPhotosAsCurrent();
        // Whole seconds, truncated; for example, 2.9e9 ns gives 2.
        time = (System.nanoTime() - scanTime) / 1000000000;
        if(Debug && imageSize > 0) {
            Log.d(TAG, "Image file compare end in " + time + " s\n" +
                    "Image file similar files : " + similarFileCount + "\n" +
                    "Image file similar files size : " + (double) similarFileSize / 1024 / 1024 + "MB\n" +
                    "Image file similar files save percentage : " + ((double) similarFileSize / imageSize) * 100 + "%\n");
        }
        mStorageManagerService.notifySimilarPhotosSummay();
        return time;
    }

    /**
     * The MIME type is guessed from the name alone; any type outside the five listed, or any
     * exception, returns false so no EXIF read is attempted.
     */
    private boolean supportExifInterface(String path) {
        boolean supported = false;
        try {
            String type = URLConnection.guessContentTypeFromName(path);
            if (!TextUtils.isEmpty(type)) {
                type = type.toLowerCase();
                if (type.equals("image/jpeg")
                        || type.equals("image/bmp")
                        || type.equals("image/gif")
                        || type.equals("image/png")
                        || type.equals("image/webp")) {
                    supported = true;
                }
            }
        } catch (Exception e) {

        }
        return supported;
    }

    /**
     * Only the three plain rotation values give a nonzero angle; a read failure, a missing tag or
     * a mirrored orientation leaves 0.
     */
    private int getRotationDegree(String path) {
        int degree = 0;
        if (!supportExifInterface(path)) {
            return degree;
        }

        ExifInterface exifInterface = null;
        int value = ExifInterface.ORIENTATION_NORMAL;
        try {
            exifInterface = new ExifInterface(path);
            if (exifInterface != null) {
                value = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (Exception ioe) {
        }

        switch (value) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }

        return degree;
    }

    /**
     * A bounds-only decode runs first; a file with no positive width or height returns null.
     * inSampleSize becomes the smallest power of two not below the smaller of the width and height
     * ratios to the DCT maximum size. For example, ratios 12 and 9 step through 1, 2, 4, 8, 16 and
     * stop at 16. Ratios of 0 or 1 leave it at 1.
     */
    private Bitmap getBitmapForImageDCTHash(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int width = options.outWidth / ImageDCTHash.getDCTBitmapMaxSize();
        int height = options.outHeight / ImageDCTHash.getDCTBitmapMaxSize();
        int minRatio = Math.min(width, height);
        int inSampleSize = 1;
        while (inSampleSize < minRatio) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // This decode can still give null, in which case the rotation step is skipped and null is
        // returned.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Rotating to the EXIF angle lets a rotated copy hash the same way as its upright
        // original.
        int degree = getRotationDegree(path);
        if (degree > 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source bitmap is recycled once the rotated copy exists, leaving one live bitmap
            // per call.
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        return bitmap;
    }

    /**
     * Returns an empty string when no bitmap can be decoded; the bitmap is recycled straight after
     * hashing, so it is not held past this call.
     */
    private String calculateDCTHash(ImageDCTHash imageDCTHash, String filePath) {
        String dctHash = "";
        Bitmap bitmap = getBitmapForImageDCTHash(filePath);
        if (bitmap != null) {
            dctHash = ImageDCTHash.calculateDCTHash(bitmap);
            bitmap.recycle();
            if (Debug_ScanImage) {
                d("file:" + filePath + " \nhash:" + dctHash);
            }
        }
        return dctHash;
    }

    /**
     * Size is read fresh from the file. The created time starts as lastModified and is replaced by
     * lstat's access time, which is in seconds and scaled by 1000 to milliseconds (st_atime 1000
     * becomes 1000000). The sixth PhotoInfo argument is passed as null.
     */
    private PhotoInfo createPhotoInfo(File file, String dctHash) {
        String path = file.getPath();
        // The name is the text after the last '/', or the whole path when there is none, because
        // lastIndexOf gives -1 and the substring then starts at 0.
        String name = path.substring(path.lastIndexOf("/") + 1);
        Long size = file.length();
        long created = file.lastModified();
        long modified = file.lastModified();

        try {
            final StructStat stat = Os.lstat(path);
            created = stat.st_atime * 1000L;
        } catch (ErrnoException e) {
            /*use file.lastModified() as created*/
            Log.d(TAG, "Could not get the access time of " + path);
        }

        return new PhotoInfo(name, path, size, created, modified, null, dctHash);
    }

    /**
     * Decides by file name alone through URLConnection's extension table; no file content is read,
     * and any exception returns false.
     */
    private static boolean isImageFile(String file) {
        boolean result = false;
        try {
            String fileContentType = URLConnection.guessContentTypeFromName(file);
            if (fileContentType != null && fileContentType.startsWith("image")) {
                result = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "fail to check if a file is image " + file);
        }
        return result;
    }

    private String getPackageNameByPath(String path) {
        String packageName = "";
        if (TextUtils.isEmpty(path)) {
            return packageName;
        }

        packageName = getPackageNameByVolumeDescription(path);
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        packageName = getPackageNameFromMediaProvider(path);
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        packageName = getPackageNameByPackageInfo(path);
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        packageName =  getPackageNameByWriter(path);
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }

        File file = new File(path);
        File parentFile = file.getParentFile();
        packageName = parentFile.getName();
        if (!TextUtils.isEmpty(packageName) && Debug_PackageName) {
            Log.d(TAG, "getPackageNameByParent " + packageName);
        }
        return packageName;
    }

    private String getPackageNameFromMediaProvider(String fileName) {
        String packageName = "";
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
        String[] selectionArgs = {
                fileName
        };
        String sortOrder = null;

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                packageName = cursor.getString(0);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error getting media file path from MediaStore");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!TextUtils.isEmpty(packageName) && Debug_PackageName) {
            Log.d(TAG, "getPackageNameFromMediaProvider " + packageName);
        }
        return packageName;
    }

    private String getPackageNameByPackageInfo(String fileName) {
        String packageName = "";
        File[] dirs = ReflectionUtils.UserEnvironment.buildExternalStorageAndroidDataDirs();
        if (dirs == null || dirs.length == 0) {
            return packageName;
        }
        boolean isUnderDir = false;
        for (int i =0; i< dirs.length; i++) {
            if (fileName.startsWith(dirs[i].getPath())) {
                isUnderDir = true;
                break;
            }
            if (!SUPPORT_REMOVABLE_STORAGE) {
                break;
            }
        }
        if (!isUnderDir) {
            return packageName;
        }
        int packageUid = -1;
        try {
            final StructStat stat = Os.lstat(fileName);
            packageUid = stat.st_uid;
        } catch (ErrnoException e) {
            Log.d(TAG, "Could not get the uid of " + fileName);
        }

        String[] packageNames = mPackageManager.getPackagesForUid(packageUid);
        if (packageNames == null || packageNames.length == 0) {
            return packageName;
        }

        for(int i= 0; i< packageNames.length; i++) {
            String tmpPackageName = packageNames[i];
            try {
                if (fileName.contains(tmpPackageName)) {
                    ApplicationInfo info = mPackageManager.getApplicationInfo(tmpPackageName, 0);
                    packageName = mPackageManager.getApplicationLabel(info).toString();
                    break;
                }
            } catch (final PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Error getting package name");
            }
        }
        if (!TextUtils.isEmpty(packageName) && Debug_PackageName) {
            Log.d(TAG, "getPackageNameByPackageInfo " + packageName);
        }
        return packageName;
    }

    private String getPackageNameByWriter(String fileName) {
        /*dwriter extended attribute of the first level directory*/
        String packageName = "";
        File[] dirs = ReflectionUtils.UserEnvironment.getExternalDirs();
        if (dirs == null || dirs.length == 0) {
            return packageName;
        }
        for (int i =0; i< dirs.length; i++) {
            File dir = dirs[i];
            if (fileName.startsWith(dir.getPath())) {
                String fileSubName = fileName.substring(dir.getPath().length() + 1);
                int index = fileSubName.indexOf("/");
                if (index ==-1) {
                    continue;
                }

                final String firstLevelDir = fileSubName.substring(0, index);
                if (!Arrays.asList(MayaStorageConstants.STANDARD_DIRECTORIES).contains(firstLevelDir)) {
                    try {
                        byte[] getxattrRet = Os.getxattr(dir + "/" + firstLevelDir, "user.dwriter.name");
                        String xattrStr = new String(getxattrRet);
                        if (!TextUtils.isEmpty(xattrStr) && !xattrStr.startsWith("overrun")) {
                            String[] namespaces = xattrStr.split(";");
                            if (namespaces != null && namespaces.length == 1) {
                                ApplicationInfo info = mPackageManager.getApplicationInfo(namespaces[0], 0);
                                packageName = mPackageManager.getApplicationLabel(info).toString();
                                break;
                            }
                        }
                    }catch (ErrnoException e) {
                        //the xattr may not exist, just catch
                    } catch (final PackageManager.NameNotFoundException e) {
                        Log.e(TAG, "Error getting package name");
                    }
                }
            }

            if (!SUPPORT_REMOVABLE_STORAGE) {
                break;
            }
        }

        if (!TextUtils.isEmpty(packageName) && Debug_PackageName) {
            Log.d(TAG, "getPackageNameByWriter " + packageName);
        }
        return packageName;
    }

    private String getPackageNameByVolumeDescription(String fileName) {
        String packageName = "";
        File[] dirs = ReflectionUtils.UserEnvironment.getExternalDirs();
        if (dirs == null || dirs.length == 0) {
            return packageName;
        }
        File file = new File(fileName);
        File parentFile = file.getParentFile();
        for (int i =0; i< dirs.length; i++) {
            if (dirs[i].getPath().equals(parentFile.getPath())) {
                StorageVolume mStorageVolume = mStorageManager.getStorageVolume(file);
                packageName = mStorageVolume.getDescription(mContext);
                break;
            }
            if (!SUPPORT_REMOVABLE_STORAGE) {
                break;
            }
        }
        if (!TextUtils.isEmpty(packageName) && Debug_PackageName) {
            Log.d(TAG, "getPackageNameByVolumnDesciption " + packageName);
        }
        return packageName;
    }

    /**
     * Logs only when Debug_ScanImage is set, and that field is false.
     */
    private void d(String message) {
        if(Debug_ScanImage)
            Log.d(TAG, message);
    }

}
