// Perceptual image hash from the low frequencies of a 2-D DCT, used to find similar photos.
package com.motorola.mya.performance.service.storage;

import android.graphics.Bitmap;

/**
 * The hash is 64 bits written as 16 lower-case hex digits. Similar images give hashes that differ
 * in few bits, so getDistance counts the differing bits.
 */
public class ImageDCTHash {
    // Edge length of the grey image the DCT runs on; the scan decodes images near this size.
    private static final int DCT_SIZE = 32;
    // Edge length of the low-frequency block kept from the DCT: 8 x 8 = 64 bits.
    private static final int HASH_SIZE = 8;
    private static final int HASH_HEX_LENGTH = HASH_SIZE * HASH_SIZE / 4;

    // COS[u][x] = cos((2x + 1) * u * PI / (2 * N)) for the first HASH_SIZE frequencies.
    private static final double[][] COS = new double[HASH_SIZE][DCT_SIZE];
    // Orthonormal scale factors: sqrt(1/N) for u = 0, sqrt(2/N) otherwise.
    private static final double[] SCALE = new double[HASH_SIZE];

    static {
        for (int u = 0; u < HASH_SIZE; u++) {
            for (int x = 0; x < DCT_SIZE; x++) {
                COS[u][x] = Math.cos((2 * x + 1) * u * Math.PI / (2 * DCT_SIZE));
            }
            SCALE[u] = Math.sqrt((u == 0 ? 1.0 : 2.0) / DCT_SIZE);
        }
    }

    public ImageDCTHash() {
    }

    public static int getDCTBitmapMaxSize() {
        return DCT_SIZE;
    }

    /**
     * Scales the bitmap to 32 x 32 grey, takes the top-left 8 x 8 DCT coefficients and sets one bit
     * per coefficient that is above their mean (the DC term is left out of the mean, as it only
     * holds the overall brightness). The caller's bitmap is not recycled.
     */
    public static String calculateDCTHash(Bitmap bitmap) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, DCT_SIZE, DCT_SIZE, true);
        int[] pixels = new int[DCT_SIZE * DCT_SIZE];
        scaled.getPixels(pixels, 0, DCT_SIZE, 0, 0, DCT_SIZE, DCT_SIZE);
        if (scaled != bitmap) {
            scaled.recycle();
        }

        double[][] grey = new double[DCT_SIZE][DCT_SIZE];
        for (int y = 0; y < DCT_SIZE; y++) {
            for (int x = 0; x < DCT_SIZE; x++) {
                int p = pixels[y * DCT_SIZE + x];
                grey[y][x] = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff)
                        + 0.114 * (p & 0xff);
            }
        }

        // Separable DCT: rows first (x -> u), then columns (y -> v), low frequencies only.
        double[][] rows = new double[DCT_SIZE][HASH_SIZE];
        for (int y = 0; y < DCT_SIZE; y++) {
            for (int u = 0; u < HASH_SIZE; u++) {
                double sum = 0;
                for (int x = 0; x < DCT_SIZE; x++) {
                    sum += grey[y][x] * COS[u][x];
                }
                rows[y][u] = sum * SCALE[u];
            }
        }
        double[] dct = new double[HASH_SIZE * HASH_SIZE];
        double total = 0;
        for (int v = 0; v < HASH_SIZE; v++) {
            for (int u = 0; u < HASH_SIZE; u++) {
                double sum = 0;
                for (int y = 0; y < DCT_SIZE; y++) {
                    sum += rows[y][u] * COS[v][y];
                }
                dct[v * HASH_SIZE + u] = sum * SCALE[v];
                if (u != 0 || v != 0) {
                    total += dct[v * HASH_SIZE + u];
                }
            }
        }
        double mean = total / (HASH_SIZE * HASH_SIZE - 1);

        long hash = 0;
        for (int i = 0; i < dct.length; i++) {
            if (dct[i] > mean) {
                hash |= 1L << (dct.length - 1 - i);
            }
        }
        // Zero-padded so every hash has the same length.
        return String.format("%016x", hash);
    }

    /**
     * Number of bits in which the two hashes differ (0 to 64), or -1 when either is null, not 16
     * hex digits, or not valid hex.
     */
    public int getDistance(String hash1, String hash2) {
        if (hash1 == null || hash2 == null
                || hash1.length() != HASH_HEX_LENGTH || hash2.length() != HASH_HEX_LENGTH) {
            return -1;
        }
        try {
            return Long.bitCount(Long.parseUnsignedLong(hash1, 16)
                    ^ Long.parseUnsignedLong(hash2, 16));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
