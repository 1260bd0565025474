/*
 * Supplies the large-file list to the shared loading in BaseFilesAsyncHelper and passes deletions
 * on, both through the storage manager that it asks the singleton proxy for on every call. The
 * proxy is set up by the base constructor. When the proxy has no manager to hand out, the call
 * logs a warning and does nothing.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import com.motorola.mya.performance.service.storage.FileInfo;
import com.motorola.mya.performance.service.storage.MayaStorageManager;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.List;

public class LargeFilesAsyncHelper extends BaseFilesAsyncHelper {

    private LogUtil.Logger logger = LogUtil.getLogger(LargeFilesAsyncHelper.class.getSimpleName());

    public LargeFilesAsyncHelper(Activity activity) {
        super(activity);
    }

    public LargeFilesAsyncHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    public List<FileInfo> queryFilesList() {
        List<FileInfo> fileInfos = null;
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy.getMayaStorageManager();
            if (mayaStorageManager != null) {
                fileInfos = mayaStorageManager.queryLargeFilesList();
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return fileInfos;
    }

    @Override
    public void delFiles(List<String> paths) {
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy.getMayaStorageManager();
            if (mayaStorageManager != null) {
                mayaStorageManager.deleteLargeFiles(paths);
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
