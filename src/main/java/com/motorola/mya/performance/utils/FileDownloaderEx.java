/*
 * Downloads a URL into a local file with up to three attempts, reporting progress through an
 * optional callback. Each attempt deletes any existing file, recreates it and copies the response
 * in 256-byte chunks, and the first attempt that ends without an exception returns true. Any
 * exception is logged, both streams are closed in finally, and the loop retries; false means all
 * three attempts failed.
 */
package com.motorola.mya.performance.utils;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloaderEx {
    private static final String TAG = "FileDownloader";
    private static final int RETRY_TIME = 3;
    public interface FileDownloaderCallback {
        void onProgressChange(String url, String filePath, long total, long current);
    }
    public static boolean downloadFile(final String url, final String filePath, FileDownloaderCallback callback) {
        long savId = 0;
        int tries = 0;
        while(tries < RETRY_TIME) {
            ++tries;
            savId = 0;
            InputStream inStream = null;
            FileOutputStream fs = null;
            try{
                File file = new File(filePath);
                if(file.exists()) {
                    file.delete();
                }

                URL downUrl = new URL(url);
                URLConnection conn = downUrl.openConnection();
                inStream = conn.getInputStream();

                // URLConnection gives -1 when the length is unknown, so the total passed to the
                // callback can be -1.
                long fileSize = conn.getContentLength();

                // If the file cannot be created, nothing is written but the call still succeeds
                if (file.createNewFile()) {
                    /* write the response to the file */
                    fs = new FileOutputStream(file);
                    byte[] buffer = new byte[256];
                    int readsize = 0;
                    // read returns -1 at end of stream; if 600 bytes come as reads of 256, 256 and
                    // 88, the callback sees current 256, 512 and 600.
                    while ((readsize = inStream.read(buffer)) > 0) {
                        fs.write(buffer, 0, readsize);
                        savId = savId + readsize;
                        if (callback != null) {
                            callback.onProgressChange(url, filePath, fileSize, savId);
                        }
                    }
                    fs.flush();
                    fs.close();
                }
                return true;
            }catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
                e.printStackTrace();
            }finally {
                closeQuietly(fs);
                closeQuietly(inStream);
            }
        }
        return false;
    }

    /**
     * Swallows close errors so that closing one stream cannot stop the other from being closed or
     * hide the download result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
