/*
 * Loads groups of similar photos from the storage service, deletes chosen photos through it, and
 * sorts the photos inside each group. The service is reached through the MayaStorageManagerProxy
 * singleton. The proxy can hand back no manager, which every call handles by logging. A missing
 * manager or a RemoteException leaves loads empty and turns deletes into no-ops. SimilarImageInfo
 * holds one group as a list of ImageInfo wrappers around PhotoInfo; sort reorders those lists in
 * place.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import com.motorola.mya.performance.service.storage.MayaStorageManager;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.service.storage.PhotoInfo;
import com.motorola.mya.performance.service.storage.SimilarPhotoInfoGroup;
import com.motorola.mya.performance.utils.FileUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimilarImagesAsyncHelper extends
        AsyncHelper<List<SimilarImagesAsyncHelper.SimilarImageInfo>> {
    private LogUtil.Logger logger = LogUtil.getLogger("SimilarImagesAsyncHelper");
    /**
     * Set once in each constructor; the manager itself is fetched again on each call because it
     * may be unavailable.
     */
    private MayaStorageManagerProxy mMayaStorageManagerProxy;

    public static final int SORT_TYPE_NAME = 0;
    public static final int SORT_TYPE_SIZE = 1;
    public static final int SORT_TYPE_DISPLAY_NAME = 2;

    public SimilarImagesAsyncHelper(Activity activity) {
        super(activity);
        initMayaStorageManagerProxy();
    }

    public SimilarImagesAsyncHelper(Fragment fragment) {
        super(fragment);
        initMayaStorageManagerProxy();
    }

    private void initMayaStorageManagerProxy() {
        mMayaStorageManagerProxy = MayaStorageManagerProxy.getInstance();
    }

    /**
     * Wraps the single path in a one-element list so every delete goes through delImages.
     */
    public void delImage(ImageInfo image) {
        List<String> imagePathList = new ArrayList<>();
        imagePathList.add(image.getPath());
        delImages(imagePathList);
    }

    public void delImageInfos(List<ImageInfo> images) {
        List<String> imagePathList = new ArrayList<>();
        for (ImageInfo image : images) {
            imagePathList.add(image.getPath());
        }
        delImages(imagePathList);
    }

    /**
     * Nothing is returned, so callers can't tell whether the delete ran: a null manager only logs
     * a warning and a RemoteException is only printed.
     */
    public void delImages(List<String> imagePathList) {
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                mayaStorageManager.deleteSimilarPhoto(imagePathList);
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the images inside each group in place and leaves the order of the groups unchanged;
     * the same list object is returned. An unknown sort type returns the list untouched.
     */
    public List<SimilarImageInfo> sort(List<SimilarImageInfo> list, int sortTpye) {
        Comparator<ImageInfo> comparator;
        switch (sortTpye) {
            case SORT_TYPE_SIZE:
                comparator = new Comparator<ImageInfo>() {
                    @Override
                    public int compare(ImageInfo entry1, ImageInfo entry2) {
                        // Larger files sort first: for sizes 100 and 300, compare(100, 300) gives
                        // 300 - 100 = 200, which is positive, so the 300-byte image is placed
                        // ahead.
                        return (int) (entry2.getSizeByte() - entry1.getSizeByte());
                    }
                };
                break;
            case SORT_TYPE_NAME:
                comparator = new Comparator<ImageInfo>() {
                    @Override
                    public int compare(ImageInfo o1, ImageInfo o2) {
                        // Only the file-name part of each path is compared, and String.compareTo
                        // orders it case-sensitively by character code.
                        String pn1 = FileUtils.getFileName(o1.getPath());
                        String pn2 = FileUtils.getFileName(o2.getPath());
                        return pn1.compareTo(pn2);
                    }
                };
                break;
            case SORT_TYPE_DISPLAY_NAME:
                comparator = new Comparator<ImageInfo>() {
                    @Override
                    public int compare(ImageInfo o1, ImageInfo o2) {
                        // The display name comes from the photo's package name, as set in
                        // ImageInfo.getDisplayName.
                        String dn1 = o1.getDisplayName();
                        String dn2 = o2.getDisplayName();
                        return dn1.compareTo(dn2);
                    }
                };
                break;
            default:
                return list;
        }
        for (SimilarImageInfo similarimageInfo : list) {
            Collections.sort(similarimageInfo.mImageInfos, comparator);
        }
        return list;
    }

    @Override
    protected List<SimilarImageInfo> loadInBackground() {
        List<SimilarImageInfo> similarImageInfoList = new ArrayList<>();
        List<SimilarPhotoInfoGroup> similarPhotoInfos = null;

        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                similarPhotoInfos = mayaStorageManager
                        .querySimilarPhotoInfoGroupList();
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (similarPhotoInfos != null && similarPhotoInfos.size() > 0) {
            for (SimilarPhotoInfoGroup similarPhotoInfoGroup : similarPhotoInfos) {
                // Groups with a null or empty photo list are skipped before any wrapper is built.
                if (similarPhotoInfoGroup.photoInfos != null
                        && similarPhotoInfoGroup.photoInfos.size() > 0) {
                    SimilarImageInfo similarImageInfo = new SimilarImageInfo();
                    for (PhotoInfo photoInfo : similarPhotoInfoGroup.photoInfos) {
                        similarImageInfo.addImage(photoInfo);
                    }
                    // A group is kept only if it holds at least two photos, so a group with one
                    // photo, which has nothing to compare against, is dropped.
                    if (similarImageInfo.getImageInfoList().size() > 1) {
                        similarImageInfoList.add(similarImageInfo);
                    }
                }
            }
            return similarImageInfoList;
        }
        return similarImageInfoList;
    }

    /**
     * Guesses the MIME type from the file name's extension alone. A null guess or a
     * RuntimeException gives false.
     */
    private boolean isImageFile(String path) {
        try {
            String mimeType = URLConnection.guessContentTypeFromName(path);
            return mimeType != null && mimeType.startsWith("image");
        } catch (RuntimeException e) {
        }

        return false;
    }

    /**
     * Returns 0 for a missing file or when opening or reading the stream fails; otherwise it takes
     * the size from available() on a freshly opened stream.
     */
    private static long getFileSizeBytes(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return size;
    }

    /**
     * Getters read straight through to the wrapped PhotoInfo, which is set only by
     * SimilarImageInfo.addImage.
     */
    public static class ImageInfo {

        private PhotoInfo mPhotoInfo;

        public String getPath() {
            return mPhotoInfo.getFilePath();
        }

        public long getSizeByte() {
            return mPhotoInfo.getFileSize();
        }

        public long getCreateTime() {
            return mPhotoInfo.getCreateTime();
        }

        public long getLastAccessTime() {
            return mPhotoInfo.getLastAccessTime();
        }

        public String getDisplayName() {
            return mPhotoInfo.getPackageName();
        }
    }

    /**
     * One group of similar photos. getImageInfoList returns the live list, which is why sort can
     * reorder it in place.
     */
    public static class SimilarImageInfo {

        private List<ImageInfo> mImageInfos = new ArrayList<>();

        public void addImage(PhotoInfo photoInfo) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.mPhotoInfo = photoInfo;
            mImageInfos.add(imageInfo);
        }

        public List<ImageInfo> getImageInfoList() {
            return mImageInfos;
        }
    }
}
