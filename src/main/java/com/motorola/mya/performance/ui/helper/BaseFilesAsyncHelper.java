/*
 * Shared loading for the file-list helpers. On the loader thread it asks the subclass's
 * queryFilesList for raw entries, sorts them by size from largest down, wraps each one in a
 * BaseFileInfo and adds up their sizes. The delete helpers turn BaseFileInfo entries into path
 * lists and hand them to the subclass's delFiles. Both constructors fetch the storage manager
 * proxy that subclasses use.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;

import com.motorola.mya.performance.service.storage.FileInfo;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class BaseFilesAsyncHelper extends AsyncHelper<List<BaseFileInfo>>{

    private LogUtil.Logger logger = LogUtil.getLogger(BaseFilesAsyncHelper.class.getSimpleName());

    /**
     * Written on the worker thread by loadInBackground and read by getTotalSizeByte. It holds the
     * sum from the last load that found files.
     */
    private long mTotalSizeByte = 0;

    protected MayaStorageManagerProxy mMayaStorageManagerProxy;

    public abstract List<FileInfo> queryFilesList();
    public abstract void delFiles(List<String> paths);

    public BaseFilesAsyncHelper(Activity activity){
        super(activity);
        initMayaStorageManagerProxy();
    }

    public BaseFilesAsyncHelper(Fragment fragment){
        super(fragment);
        initMayaStorageManagerProxy();
    }

    private void initMayaStorageManagerProxy(){
        mMayaStorageManagerProxy =  MayaStorageManagerProxy.getInstance();
    }

    /**
     * A single-file delete goes through the same list-based delFiles as a batch delete.
     */
    public void delFile(BaseFileInfo file){
        List<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        delFiles(paths);
    }

    /**
     * Paths keep the input order. An empty input still calls delFiles, with an empty list.
     */
    public void delBaseFileInfos(List<BaseFileInfo> baseFileInfos){
        List<String> paths = new ArrayList<>();
        for (BaseFileInfo baseFileInfo : baseFileInfos) {
            paths.add(baseFileInfo.getPath());
        }
        delFiles(paths);
    }

    @Override
    protected List<BaseFileInfo> loadInBackground() {
        // When nothing is found, onDataReady gets an empty list rather than null.
        List<BaseFileInfo> baseFileInfos = new ArrayList<>();
        List<FileInfo> fileInfos = queryFilesList();
        // The sort reorders the list that queryFilesList returned, in place.
        if (fileInfos != null && fileInfos.size() > 0) {
            // Largest files first
            fileInfos.sort(new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    // The arguments are reversed to get descending order: sizes 10, 300, 50 come
                    // out as 300, 50, 10.
                    return Long.compare(o2.getFileSize(), o1.getFileSize());
                }
            });
            // Reset only when there are files, so a null or empty result leaves the previous total
            // in place.
            mTotalSizeByte = 0;
            for (FileInfo fileInfo : fileInfos) {
                baseFileInfos.add(new BaseFileInfo(fileInfo));
                mTotalSizeByte += fileInfo.getFileSize();
            }
        }
        return baseFileInfos;
    }

    /**
     * 0 until a load has found at least one file.
     */
    public long getTotalSizeByte(){
        return mTotalSizeByte;
    }
}
