// Bitmap helpers for the card icons sent to the assist app's provider.
package com.motorola.mya.performance.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Card icons are shown at 40dp, like the pf_*_40 fallback icons.
     */
    private static final int ICON_SIZE_DP = 40;

    public static Bitmap getBitmapFromVector(Context context, int drawableId) {
        return drawableToBitmap(context.getDrawable(drawableId));
    }

    /**
     * PNG bytes of the icon. A bitmap larger than the icon size (a photo, say) is scaled down
     * first, keeping its aspect ratio.
     */
    public static byte[] bitmapToBytes(Context context, Bitmap bitmap) {
        int size = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > size) {
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, bitmap.getWidth() * size / longest),
                    Math.max(1, bitmap.getHeight() * size / longest), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A frame of the video, or null when none can be read.
     */
    public static Bitmap getVideoBitmap(String path, Context context) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }
}
