/*
 * Static front end over the ImageCache singleton. showImg and showVideoThumbnailImg start
 * asynchronous loads into an ImageView, while getDetailImage decodes on the calling thread and
 * returns the drawable.
 */
package com.motorola.mya.performance.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageLoader {

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private ImageLoader() {
    }

    public static void showImg(String url, ImageView imageView,int defaultRes,int width,int height) {
        ImageCache.getInstance().load(url, imageView,defaultRes,width,height);
    }
    public static void showVideoThumbnailImg(String url, ImageView imageView,int defaultRes,int width,int height) {
        ImageCache.getInstance().loadVideoThumbnail(url, imageView,defaultRes,width,height);
    }

    public static Drawable getDetailImage(String url, Context c, int width, int height){
        return ImageCache.getInstance().getDetailImage(url, c, width, height);
    }
}
