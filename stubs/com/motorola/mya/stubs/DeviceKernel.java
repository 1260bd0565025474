// Stand-in of the device kernel's file calls that Robolectric's Linux shadow lacks: the vendor
// kernel's extended attributes on shared-storage folders (user.dwriter.name, the packages that wrote
// into a folder), the access time that stat reports, and fstat of a file opened through Os.open
// (which BitmapFactory.decodeFile uses).
package com.motorola.mya.stubs;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Extended attributes hold what Os.setxattr set (as the kernel does when a package writes into a
 * folder); stat reports the file's real access time; fstat stats the file a descriptor from open
 * is for.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class DeviceKernel extends ShadowLinux {
    private static final Map<String, byte[]> sAttributes = new HashMap<>();
    private static final Map<FileDescriptor, String> sOpenFiles =
            Collections.synchronizedMap(new WeakHashMap<>());

    @Implementation
    protected void setxattr(String path, String name, byte[] value, int flags) {
        synchronized (sAttributes) {
            sAttributes.put(path + '\0' + name, value.clone());
        }
    }

    @Implementation
    protected byte[] getxattr(String path, String name) throws ErrnoException {
        byte[] value;
        synchronized (sAttributes) {
            value = sAttributes.get(path + '\0' + name);
        }
        if (value == null) {
            throw new ErrnoException("getxattr", OsConstants.ENODATA);
        }
        return value.clone();
    }

    @Implementation
    @Override
    public StructStat stat(String path) throws ErrnoException {
        StructStat stat = super.stat(path);
        long atime = stat.st_atime;
        try {
            atime = Files.readAttributes(Paths.get(path), BasicFileAttributes.class)
                    .lastAccessTime().toMillis() / 1000;
        } catch (IOException e) {
            // no such file: keep what the shadow reports
        }
        return new StructStat(stat.st_dev, stat.st_ino, stat.st_mode, stat.st_nlink, stat.st_uid,
                stat.st_gid, stat.st_rdev, stat.st_size, atime, stat.st_mtime, stat.st_ctime,
                stat.st_blksize, stat.st_blocks);
    }

    @Implementation
    @Override
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        FileDescriptor fd = super.open(path, flags, mode);
        sOpenFiles.put(fd, path);
        return fd;
    }

    @Implementation
    @Override
    protected StructStat fstat(FileDescriptor fd) throws ErrnoException {
        String path = sOpenFiles.get(fd);
        if (path == null) {
            throw new ErrnoException("fstat", OsConstants.EBADF);
        }
        return stat(path);
    }
}
