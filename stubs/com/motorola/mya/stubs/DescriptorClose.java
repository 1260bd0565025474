// Stand-in of libcore's close of a file descriptor (IoBridge.closeAndSignalBlockedThreads, which
// BitmapFactory.decodeFile calls): Robolectric's own version moves java.io.FileDescriptor's private
// field by reflection, which JDK 17 refuses without --add-opens.
package com.motorola.mya.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Closes the descriptor; no thread blocks on it under Robolectric. */
@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class DescriptorClose {

    @Implementation
    protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
        if (fd != null && fd.valid()) {
            new FileInputStream(fd).close();
        }
    }
}
