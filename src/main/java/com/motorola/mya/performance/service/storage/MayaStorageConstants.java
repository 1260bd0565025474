// Constants shared by the storage scans.
package com.motorola.mya.performance.service.storage;

import android.os.Environment;

public class MayaStorageConstants {
    /**
     * Top-level folders of shared storage that belong to no single app: the standard public
     * directories plus "Android". Scans never treat them as an app's folder.
     */
    public static final String[] STANDARD_DIRECTORIES = {
            Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_PODCASTS,
            Environment.DIRECTORY_RINGTONES,
            Environment.DIRECTORY_ALARMS,
            Environment.DIRECTORY_NOTIFICATIONS,
            Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_DOWNLOADS,
            Environment.DIRECTORY_DCIM,
            Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_AUDIOBOOKS,
            Environment.DIRECTORY_RECORDINGS,
            "Android",
    };
}
