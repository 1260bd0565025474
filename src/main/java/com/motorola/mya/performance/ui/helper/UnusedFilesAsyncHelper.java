/*
 * Supplies the downloads-folder query and delete to BaseFilesAsyncHelper through the storage
 * manager held in the inherited proxy. A missing manager is logged and a RemoteException is
 * printed; neither is thrown.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;

import com.motorola.mya.performance.service.storage.FileInfo;
import com.motorola.mya.performance.service.storage.MayaStorageManager;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.List;

public class UnusedFilesAsyncHelper extends BaseFilesAsyncHelper {
    private static LogUtil.Logger sLogger = LogUtil.getLogger("UnusedFilesAsyncHelper");

    public UnusedFilesAsyncHelper(Activity activity) {
        super(activity);
    }

    public UnusedFilesAsyncHelper(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void delFiles(List<String> filePathsList) {
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                mayaStorageManager.deleteDownloadsFile(filePathsList);
            } else {
                sLogger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<FileInfo> queryFilesList() {
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                return mayaStorageManager.queryDownloadsFilesList();
            } else {
                sLogger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

}
