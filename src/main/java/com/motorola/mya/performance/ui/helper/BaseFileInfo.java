/*
 * Read-only view of a FileInfo that exposes its path, size, access time and name, plus a detail
 * type worked out once from the file name.
 */
package com.motorola.mya.performance.ui.helper;

import com.motorola.mya.performance.service.storage.FileInfo;
import com.motorola.mya.performance.utils.FileUtils;

public class BaseFileInfo {

    private FileInfo mFileInfo;
    private int mFileType;

    public BaseFileInfo(FileInfo fileInfo) {
        mFileInfo = fileInfo;
        // The type is computed once, here. fileInfo must not be null because it is dereferenced
        // immediately.
        mFileType = FileUtils.getFileDetailType(fileInfo.getFileName());
    }

    public String getPath(){
        return mFileInfo.getFilePath();
    }

    public long getSizeByte(){
        return mFileInfo.getFileSize();
    }

    public long getLastAccessTime(){
        return mFileInfo.getLastAccessTime();
    }

    public String getFileName(){
        return mFileInfo.getFileName();
    }

    public int getFileType(){
        return mFileType;
    }
}
