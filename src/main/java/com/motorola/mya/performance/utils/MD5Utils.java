/*
 * Computes lowercase hex MD5 strings for text, files and asset files. Text is encoded as UTF-8 and
 * digested in one call. Files and assets are read in 1 KB chunks into update, closed, and then
 * digested. Two hex routines give the same output: two chars per byte, 32 chars for the 16-byte
 * digest.
 */
package com.motorola.mya.performance.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * All methods share one MessageDigest. Each call ends with digest(), or reset() when a read fails,
 * before another call on any thread may use it.
 */
public class MD5Utils {
    /**
     * Set by the static block below; it stays null if the runtime has no MD5 provider.
     */
    static MessageDigest messageDigest = null;

    public static String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            // digest(byte[]) feeds the input and completes in one step, which also resets the
            // digest for the next call.
            secretBytes = messageDigest.digest(plainText.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        // For example, byte -6 masks to 250 and gives "fa", while byte 5 is below 0x10 and gets a
        // leading "0" to make "05", so the output stays at 32 chars.
        for (int i = 0; i < secretBytes.length; i++) {
            int tmp = secretBytes[i] & 0xFF;
            if (tmp < 0x10)
                md5code.append("0");
            md5code.append(Integer.toHexString(tmp));
        }
        return md5code.toString();
    }

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static String getFileMD5String(String filePath) throws IOException {
        // If the path cannot be opened, FileNotFoundException is thrown before the digest is
        // touched; otherwise the stream opened here is closed by getStreamMD5String.
        return getStreamMD5String(new FileInputStream(filePath));
    }

    public static String getAssetsFileMD5String(Context context, String filePath) throws IOException {
        return getStreamMD5String(context.getAssets().open(filePath));
    }

    /**
     * Digests the stream to its end and closes it.
     */
    private static String getStreamMD5String(InputStream fis) throws IOException {
        byte[] buffer = new byte[1024];
        int numRead = 0;
        try {
            // Stops at the first read that returns 0 or -1.
            while ((numRead = fis.read(buffer)) > 0) {
                try {
                    messageDigest.update(buffer, 0, numRead);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Drops the bytes already fed, so the next call does not start with leftover data, and
            // then rethrows.
            messageDigest.reset();
            throw e;
        } finally {
            fis.close();
        }

        return bufferToHex(messageDigest.digest());
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start index and n the byte count, so the buffer holds exactly 2n chars.
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking before the shift keeps sign extension out of the index. For example, 0xA7 gives
        // (0xA7 & 0xF0) >> 4 = 10, which is 'a', and 0xA7 & 0xF = 7, which is '7'.
        char c = hexDigits[(bt & 0xf0) >> 4];
        char c1 = hexDigits[bt & 0xf];
        stringbuffer.append(c);
        stringbuffer.append(c1);
    }

    final static char hexDigits[] =
            {
                    '0', '1', '2', '3',
                    '4', '5', '6', '7',
                    '8', '9', 'a', 'b',
                    'c', 'd', 'e', 'f'};
}
