/*
 * One parcelable group of leftover files found on external storage for a package that is no longer
 * installed. The helper creates a group per package, feeds it top-level folders through
 * addResidue, then sums the file sizes into totalSizeBytes. Each folder is flattened into FileInfo
 * entries for every file below it, while only the top-level folder path is kept in folderPathList.
 * The app label comes from the history DAO, so it is only known for packages recorded there
 * earlier.
 */
package com.motorola.mya.performance.service.storage;

import android.os.Parcel;
import android.os.Parcelable;
import android.system.ErrnoException;
import android.system.Os;

import com.motorola.mya.performance.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UninstallAppResidueGroup implements Parcelable {

    private static LogUtil.Logger sLogger =
            LogUtil.getLogger(UninstallAppResidueGroup.class.getSimpleName());

    public String packageName;
    public String appLable;
    /**
     * Set by the helper after all residues are added; it is not written to or read from the
     * parcel.
     */
    public long totalSizeBytes;

    public List<FileInfo> fileInfoList = new ArrayList<>();
    public List<String> folderPathList = new ArrayList<>();

    public static final Creator<UninstallAppResidueGroup> CREATOR = new Creator<UninstallAppResidueGroup>() {
        @Override
        public UninstallAppResidueGroup createFromParcel(Parcel source) {
            return new UninstallAppResidueGroup(source);
        }

        @Override
        public UninstallAppResidueGroup[] newArray(int size) {
            return new UninstallAppResidueGroup[size];
        }
    };


    /**
     * Fields must be read in the same order writeToParcel writes them: package, label, file list,
     * folder list.
     */
    protected UninstallAppResidueGroup(Parcel in) {
        packageName = in.readString();
        appLable = in.readString();
        fileInfoList = in.createTypedArrayList(FileInfo.CREATOR);
        folderPathList = in.createStringArrayList();
    }

    public UninstallAppResidueGroup(String packageName) {
        this.packageName = packageName;
        // The package is already uninstalled, so the label cannot come from the package manager
        // and is looked up in the stored app history instead.
        this.appLable = HistoryAppInfoDao.getInstance().queryLableByPackageName(packageName);
    }

    public void addResidue(File residue, boolean isFolder) {
        if (residue.isDirectory()) {
            List<File> nestedFiles = new ArrayList<>();
            // The recursive listing returns files only, so each nested call lands in the file
            // branch and subfolders are never added to folderPathList.
            nestedFiles.addAll(FileUtils.listFiles(residue, null, true));
            for (File nested : nestedFiles) {
                addResidue(nested, false);
            }

            // Only the caller's top-level folder is recorded as a folder; nested calls pass false.
            if (isFolder) {
                folderPathList.add(residue.getAbsolutePath());
            }
        } else {
            String residuePath = residue.getAbsolutePath();
            long lastAccess = residue.lastModified();
            try {
                // st_atime is in seconds, so it is scaled to milliseconds to match lastModified,
                // e.g. 1,000 s becomes 1,000,000 ms; if lstat fails the modification time stays as
                // the fallback.
                lastAccess = Os.lstat(residuePath).st_atime * 1000;
            } catch (ErrnoException e) {
                sLogger.d("Could not get the access time of " + residuePath);
            }
            // Takes the text after the last slash, so "/a/b/c.txt" gives "c.txt".
            String name = residuePath.substring(residuePath.lastIndexOf("/") + 1);
            fileInfoList.add(new FileInfo(name, residuePath, residue.length(), lastAccess));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appLable);
        dest.writeTypedList(fileInfoList);
        dest.writeStringList(folderPathList);
    }
}
