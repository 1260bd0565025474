/*
 * Loads leftover files of uninstalled apps from the storage service and deletes chosen residue
 * files through it. Each app's residue group is wrapped in an UninstallResidueGroup. That wrapper
 * splits the files into SecondGroups by the detail type FileUtils reports for each path, in a
 * fixed order of type 3, type 2, then everything else under -1. Sizes are summed per SecondGroup
 * and then per app. The service is reached through the MayaStorageManagerProxy singleton, and a
 * missing manager or a RemoteException yields an empty result or false.
 */
package com.motorola.mya.performance.ui.helper;

import android.app.Activity;
import android.app.Fragment;
import android.os.RemoteException;
import android.util.SparseArray;

import com.motorola.mya.performance.service.storage.FileInfo;
import com.motorola.mya.performance.service.storage.MayaStorageManager;
import com.motorola.mya.performance.service.storage.MayaStorageManagerProxy;
import com.motorola.mya.performance.service.storage.UninstallAppResidueGroup;
import com.motorola.mya.performance.utils.FileUtils;
import com.motorola.mya.performance.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UninstallResiduesHelper
        extends AsyncHelper<List<UninstallResiduesHelper.UninstallResidueGroup>> {
    private LogUtil.Logger logger = LogUtil.getLogger("UninstallResiduesHelper");

    private MayaStorageManagerProxy mMayaStorageManagerProxy;

    public UninstallResiduesHelper(Activity activity) {
        super(activity);
        initMayaStorageManagerProxy();
    }

    public UninstallResiduesHelper(Fragment fragment) {
        super(fragment);
        initMayaStorageManagerProxy();
    }

    private void initMayaStorageManagerProxy() {
        mMayaStorageManagerProxy = MayaStorageManagerProxy.getInstance();
    }

    @Override
    protected List<UninstallResidueGroup> loadInBackground() {
        // Starts as an empty list, so a missing manager leaves nothing to iterate instead of a
        // null.
        List<UninstallAppResidueGroup> uninstallAppResidueGroupList = new ArrayList<>();
        List<UninstallResidueGroup> residueGroups = new ArrayList<>();

        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                uninstallAppResidueGroupList = mayaStorageManager
                        .queryUninstallAppResiduesList();
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return residueGroups;
        }

        if (uninstallAppResidueGroupList != null && uninstallAppResidueGroupList.size() > 0) {
            for (UninstallAppResidueGroup uninstallAppResidueGroup : uninstallAppResidueGroupList) {
                residueGroups.add(new UninstallResidueGroup(uninstallAppResidueGroup));
            }

            return residueGroups;
        }
        return residueGroups;
    }


    /**
     * Returns the service's own result, or false when the manager is missing or the remote call
     * throws.
     */
    public boolean deleteUninstallResidueFiles(List<String> filePathsList) {
        boolean isDeleted = false;
        try {
            MayaStorageManager mayaStorageManager = mMayaStorageManagerProxy
                    .getMayaStorageManager();
            if (mayaStorageManager != null) {
                isDeleted = mayaStorageManager.deleteUninstallAppResidueFiles(filePathsList);
            } else {
                logger.w("mayaStorageManager == null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return isDeleted;
        }
        return isDeleted;
    }

    public static class UninstallResidueGroup {

        private UninstallAppResidueGroup mBase;
        /**
         * Keyed by detail type; a key exists only once a file of that type has been added.
         */
        private SparseArray<List<FileInfo>> mGroupFiles = new SparseArray<List<FileInfo>>();
        /**
         * Filled once by the constructor, in the order 3, 2, -1, with only the types that have
         * files.
         */
        public List<SecondGroup> mSecondGroup = new ArrayList<>();

        public UninstallResidueGroup(UninstallAppResidueGroup base) {
            mBase = base;
            initGroupFiles();
        }

        // Groups files by detail type 3, then 2; everything else goes under -1
        private void initGroupFiles() {
            // With a null base or no files, mSecondGroup stays empty and getTotalSizeBytes returns
            // 0.
            if (mBase != null && mBase.fileInfoList != null && !mBase.fileInfoList.isEmpty()) {
                for (FileInfo fileInfo : mBase.fileInfoList) {
                    if (FileUtils.getFileDetailType(fileInfo.getFilePath()) == 3) {
                        addUpdateGroupFiles(3, fileInfo);
                    } else if (FileUtils.getFileDetailType(fileInfo.getFilePath()) == 2) {
                        addUpdateGroupFiles(2, fileInfo);
                    } else{
                        addUpdateGroupFiles(-1, fileInfo);
                    }
                }

                // The order of the groups doesn't follow the order of the files: files of types 2,
                // 5 and 3 in that order give groups 3, 2 and -1, where type 5 falls under -1.
                if(mGroupFiles.get(3) != null){
                    mSecondGroup.add(new SecondGroup(3, mGroupFiles.get(3)));
                }
                if(mGroupFiles.get(2) != null){
                    mSecondGroup.add(new SecondGroup(2, mGroupFiles.get(2)));
                }
                if(mGroupFiles.get(-1) != null){
                    mSecondGroup.add(new SecondGroup(-1, mGroupFiles.get(-1)));
                }
            }
        }

        /**
         * Creates the list for a type on first use and otherwise appends, so files keep their
         * input order within a type.
         */
        private void addUpdateGroupFiles(int type, FileInfo fileInfo) {
            if (mGroupFiles.get(type) != null) {
                mGroupFiles.get(type).add(fileInfo);
            } else {
                List<FileInfo> list = new ArrayList<>();
                list.add(fileInfo);
                mGroupFiles.put(type, list);
            }
        }

        /**
         * This getter and the two below return null when the base group is null.
         */
        public List<String> getFolderPathList() {
            return mBase != null ? mBase.folderPathList : null;
        }

        public String getAppLable() {
            return mBase != null ? mBase.appLable : null;
        }

        public String getPackageName() {
            return mBase != null ? mBase.packageName : null;
        }

        /**
         * Sums each SecondGroup's recomputed total rather than its cached totalSizeBytes field.
         */
        public long getTotalSizeBytes() {
            long total = 0;
            if (mSecondGroup != null && !mSecondGroup.isEmpty()) {
                for (SecondGroup secondGroup : mSecondGroup) {
                    total += secondGroup.getTotalSizeBytes();
                }
            }
            return total;
        }

    }
    /**
     * Keeps the passed list by reference rather than copying it, so it shares the list stored in
     * mGroupFiles.
     */
    public static class SecondGroup{

        public List<FileInfo> groupFiles = new ArrayList<>();
        public int type = -1;
        /**
         * Computed once in the constructor. getTotalSizeBytes recomputes from the list, so the two
         * can differ if the list changes afterwards.
         */
        public long totalSizeBytes = 0;
        public SecondGroup(int type, List<FileInfo> groupFiles){
            this.type = type;
            this.groupFiles = groupFiles;
            if (this.groupFiles != null && !this.groupFiles.isEmpty()) {
                for (FileInfo fileInfo : this.groupFiles) {
                    // Null entries and null sizes are skipped, so they count as 0 bytes.
                    if(fileInfo != null && fileInfo.getFileSize() != null){
                        totalSizeBytes += fileInfo.getFileSize();
                    }
                }
            }
        }

        /**
         * Builds a new list on each call and leaves out null entries.
         */
        public List<String> getPathList() {
            List<String> pathList = new ArrayList<>();
            if (groupFiles != null && !groupFiles.isEmpty()) {
                for (FileInfo fileInfo : groupFiles) {
                    if (fileInfo != null) {
                        pathList.add(fileInfo.getFilePath());
                    }
                }
            }
            return pathList;
        }

        public long getTotalSizeBytes() {
            long total = 0;
            if (groupFiles != null && !groupFiles.isEmpty()) {
                for (FileInfo fileInfo : groupFiles) {
                    if (fileInfo != null && fileInfo.getFileSize() != null) {
                        total += fileInfo.getFileSize();
                    }
                }
            }
            return total;
        }
    }
}
