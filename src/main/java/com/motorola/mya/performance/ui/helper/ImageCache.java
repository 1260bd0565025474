/*
 * Loads image and video thumbnails from local file paths into ImageViews. Decoding happens on a
 * five-thread pool, and results reach the views on the main thread through a Handler. Four maps
 * keyed by an MD5 hex string of the path hold soft references to drawables: small sized images,
 * full-size images, video thumbnails and detail images. _imageViews records the path each view
 * last asked for, and a result is applied only if the view still wants that path. All maps are
 * guarded by _lock. mHashString remembers video paths that produced no thumbnail, so they are not
 * queued again.
 */
package com.motorola.mya.performance.ui.helper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.motorola.mya.performance.PerformanceApp;
import com.motorola.mya.performance.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {

    /**
     * Created lazily by getInstance, giving one cache per process.
     */
    private static ImageCache sInstance = null;
    private static LogUtil.Logger sLog = LogUtil.getLogger(ImageCache.class.getSimpleName());
    private static final int MSG_POST_RESULT = 1;
    private static final int MSG_POST_REMOVE = 2;
    private static final int RETRY_TIME = 3;
    private final Object _lock = new Object();
    /**
     * Holds sized thumbnails from load calls with a positive width and height. Soft values let the
     * garbage collector reclaim bitmaps when memory is short; a later lookup then removes the
     * cleared entry.
     */
    private HashMap<String, SoftReference<Drawable>> _cache_samll_image = new HashMap<>();
    /**
     * Holds full-size images from load calls whose width or height is not positive.
     */
    private HashMap<String, SoftReference<Drawable>> _cache_big_image = new HashMap<>();
    private HashMap<String, SoftReference<Drawable>> _cache_video_image = new HashMap<>();
    private HashMap<String, SoftReference<Drawable>> _cache_detail_image = new HashMap<>();
    /**
     * Maps each view to the path most recently requested for it. The entry is removed once that
     * image is set or its load fails.
     */
    private HashMap<ImageView, String> _imageViews = new HashMap<>();
    private HashMap<String, List<ImageCallbackEx>> _callbackExs = new HashMap<>();
    /**
     * Hashes of video paths whose thumbnail could not be produced. loadVideoThumbnail skips them
     * for the life of the singleton.
     */
    private HashSet<String> mHashString = new HashSet<String>();
    /**
     * Bound to the main looper, so setImageDrawable runs on the UI thread whichever pool thread
     * posted the result.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_RESULT:
                    if (msg.obj != null) {
                        LoadResult loadResult = (LoadResult) msg.obj;
                        String tag;
                        synchronized (_lock) {
                            tag = _imageViews.get(loadResult.imageView);
                        }
                        // Drops the result if the view has since been bound to another path. For
                        // example, a view that asked for a.jpg and then b.jpg finds the tag b.jpg
                        // when a.jpg's result arrives, so that result is ignored.
                        if (tag != null && tag.equals(loadResult.url)) {
                            if (loadResult.drawable != null) {
                                loadResult.imageView.setImageDrawable(loadResult.drawable);
                                synchronized (_lock) {
                                    _imageViews.remove(loadResult.imageView);
                                }
                            }
                        } else {
                            if (LogUtil.DEBUG) {
                                sLog.d("tag: " + tag + " url: " + loadResult.url + " drawable: " + loadResult.drawable);
                            }
                        }
                    }
                    break;
                case MSG_POST_REMOVE:
                    if (msg.obj != null) {
                        LoadResult removeResult = (LoadResult) msg.obj;
                        synchronized (_lock) {
                            // Clears the entry only if it still names the failed path, so a newer
                            // request for the same view is not forgotten.
                            if (removeResult.url.equals(_imageViews.get(removeResult.imageView))) {
                                _imageViews.remove(removeResult.imageView);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Five workers decode in parallel; further jobs wait in the executor's queue.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(5);

    public static synchronized ImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCache();
        }
        return sInstance;
    }

    private ImageCache() {

    }

    /**
     * Produces the key for all cache maps: the MD5 digest bytes turned into hex through
     * BigInteger. If MD5 is unavailable, the raw path is used as the key.
     */
    private String getHash(String s) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            hash = s;
        }
        return hash;
    }

    /**
     * Returns the cached drawable and removes the entry if its soft reference has been cleared.
     */
    private Drawable smallDrawableFromCache(String tag, String hash) {
        Drawable drawable = null;
        synchronized (_lock) {
            if (_cache_samll_image.containsKey(hash)) {
                SoftReference<Drawable> reference = _cache_samll_image.get(hash);
                if (reference != null) {
                    drawable = reference.get();
                    if (drawable == null) {
                        _cache_samll_image.remove(hash);
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup and eviction as smallDrawableFromCache, on the full-size map.
     */
    private Drawable bigDrawableFromCache(String tag, String hash) {
        Drawable drawable = null;
        synchronized (_lock) {
            if (_cache_big_image.containsKey(hash)) {
                SoftReference<Drawable> reference = _cache_big_image.get(hash);
                if (reference != null) {
                    drawable = reference.get();
                    if (drawable == null) {
                        _cache_big_image.remove(hash);
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Same lookup and eviction as smallDrawableFromCache, on the video map.
     */
    private Drawable videoDrawableFromCache(String tag, String hash) {
        Drawable drawable = null;
        synchronized (_lock) {
            if (_cache_video_image.containsKey(hash)) {
                SoftReference<Drawable> reference = _cache_video_image.get(hash);
                if (reference != null) {
                    drawable = reference.get();
                    if (drawable == null) {
                        _cache_video_image.remove(hash);
                    }
                }
            }
        }
        return drawable;
    }


    /**
     * Decodes a downsampled bitmap in two passes. The first pass reads only the bounds. The sample
     * size is the smaller of the two integer ratios of source to target size. The result is then
     * optionally center-cropped and rotated to match the EXIF orientation. Example: a 4000x3000
     * source with a 200x100 target gives 4000/200=20 and 3000/100=30, so inSampleSize is 20.
     */
    private static Bitmap getImageThumbnail(String imagePath, int width, int height, boolean crop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns null and only fills options.outWidth and
        // options.outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        options.inJustDecodeBounds = false;
        int beWidth = options.outHeight;
        int beHeight = options.outWidth;
        int w = width;
        int h = height;

        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            //朝向转化
            switch (orientation) {
                // For 90 and 270 the target width and height swap, so the unrotated bitmap is
                // cropped to the turned shape. A 200x100 target with ROTATE_90 crops to 100x200,
                // and the rotation makes it 200x100.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    int temp = w;
                    w = h;
                    h = temp;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    temp = w;
                    w = h;
                    h = temp;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        int beWidthScale = beHeight / w;
        int beHeightScale = beWidth / h;
        options.inSampleSize = (beWidthScale < beHeightScale) ? beWidthScale : beHeightScale;
        // A source smaller than the target gives a ratio of 0, so the image is decoded at full
        // size.
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (crop && bitmap != null) {
            // Scales and center-crops to w by h and recycles the decoded input.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        if (degree != 0 && bitmap != null) {
                    /* 旋转角度 */
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The unrotated bitmap is recycled once the rotated copy exists.
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }
        return bitmap;
    }

    /**
     * Runs synchronously on the caller's thread. On a miss it decodes a bitmap that is subsampled
     * and rotated but not cropped, and caches it in the detail map. Returns null if the file
     * cannot be decoded, and then nothing is cached.
     */
    public Drawable getDetailImage(String url, Context c, int width, int height) {
        String hash = getHash(url);
        Drawable drawable = null;
        synchronized (_lock) {
            if (_cache_detail_image.containsKey(hash)) {
                SoftReference<Drawable> reference = _cache_detail_image.get(hash);
                if (reference != null) {
                    drawable = reference.get();
                    if (drawable == null) {
                        _cache_detail_image.remove(hash);
                    }
                }
            }
        }
        if (drawable == null) {
            Bitmap bm = getImageThumbnail(url, width, height, false);
            if (bm != null) {
                drawable = new BitmapDrawable(PerformanceApp.getApplication().getResources(),bm);
                synchronized (_lock) {
                    _cache_detail_image.put(hash, new SoftReference<>(drawable));
                }
            }
        }
        return drawable;
    }

    /**
     * Pool-thread path for sized requests: puts a cropped thumbnail in the small map. Nothing is
     * cached on failure, so a later load tries again.
     */
    private Drawable downloadImage(String url, Context c, int width, int height) {
        String hash = getHash(url);
        Bitmap bm = getImageThumbnail(url, width, height, true);
        Drawable drawable = null;
        if (bm != null) {
            drawable = new BitmapDrawable(PerformanceApp.getApplication().getResources(), bm);
            synchronized (_lock) {
                _cache_samll_image.put(hash, new SoftReference<>(drawable));
            }
        }
        return drawable;
    }

    /**
     * Full-size decode for the big map, only when the file exists. If the file exists but does not
     * decode, the null drawable is still stored; the next lookup sees a cleared reference and
     * removes it.
     */
    private Drawable downloadImage(String url, Context c) {
        String hash = getHash(url);
        Drawable drawable = null;
        File file = new File(url);
        if (file.exists()){
            drawable = Drawable.createFromPath(file.getAbsolutePath());
            synchronized (_lock) {
                _cache_big_image.put(hash, new SoftReference<>(drawable));
            }
        }
        return drawable;
    }

    /**
     * On failure the hash goes into mHashString, so loadVideoThumbnail will not queue this path
     * again.
     */
    private Drawable downloadVideoImage(String url, Context c, int width, int height) {
        String hash = getHash(url);
        Bitmap bm = getVideoThumbnail(c, url, width, height);
        Drawable drawable = null;
        if (bm != null) {
            drawable = new BitmapDrawable(PerformanceApp.getApplication().getResources(), bm);
            synchronized (_lock) {
                _cache_video_image.put(hash, new SoftReference<>(drawable));
            }
        } else {
            synchronized (_lock) {
                mHashString.add(hash);
            }
        }
        return drawable;
    }


    /**
     * Tries the MediaStore thumbnail first, then one generated from the file itself, and
     * center-crops the result to width by height.
     */
    public static Bitmap getVideoThumbnail(Context context, String filePath, int width, int height) {
        Bitmap bm = null;
        bm = getVideoThumbnailFormMediaStore(context, filePath);
        if (bm == null) {
            bm = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        return ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Returns null without querying unless both storage permissions are granted. Otherwise it
     * finds the video row by its DATA path and fetches its MINI_KIND thumbnail by id.
     */
    public static Bitmap getVideoThumbnailFormMediaStore(Context context, String filePath) {
        Bitmap bm = null;
        if (!checkPermission(context)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + " = ?", new String[]{filePath}, null);
            // Only the first matching row is used.
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int vidId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                // RGB_565 uses two bytes per pixel instead of the four used by ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                bm = MediaStore.Video.Thumbnails.getThumbnail(resolver, vidId,
                        MediaStore.Images.Thumbnails.MINI_KIND, options);
            }
        } finally {
            // The cursor is closed even if the thumbnail call throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return bm;
    }



    /**
     * Entry point called on the main thread. A positive width and height select the small map and
     * a cropped decode; any other size selects the full-size map and a full decode. On a miss it
     * shows defaultRes when that is positive, then queues a background job.
     */
    public void load(String url, ImageView imageView, int defaultRes,int width,int height) {
        String hash = getHash(url);
        Drawable drawable = null;
        if (width>0&&height>0){
            drawable = smallDrawableFromCache(url, hash);
        }else {
            drawable = bigDrawableFromCache(url, hash);
        }
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            synchronized (_lock) {
                // Clearing the pending tag makes handleMessage discard any older background result
                // still in flight for this view.
                _imageViews.remove(imageView);
            }
        } else {
            if (defaultRes > 0) {
                imageView.setImageResource(defaultRes);
            }
            queueJob(url, imageView,width,height);
        }
    }

    public interface ImageCallbackEx {
        void onImageLoaded(String url, String tag);
    }

    /**
     * Records the requested path before the job is submitted, so handleMessage can compare against
     * it; the latest call for a view wins. The result is posted to the main-thread handler.
     */
    public void queueJob(final String url, final ImageView imageView,final int width,final int height) {
        synchronized (_lock) {
            _imageViews.put(imageView, url);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                if (width>0&&height>0){
                    drawable = downloadImage(url, imageView.getContext(), width,height);
                }else {
                    drawable = downloadImage(url, imageView.getContext());
                }
                if (drawable != null) {
                    LoadResult loadResult = new LoadResult(drawable, imageView, url);
                    mHandler.obtainMessage(MSG_POST_RESULT, loadResult).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_POST_REMOVE, new LoadResult(null, imageView, url)).sendToTarget();
                }
            }
        });
    }
    /**
     * The boolean only selects this overload. The job always decodes a video thumbnail and caches
     * it in the video map.
     */
    public void queueJob(final String url, final ImageView imageView,final int width,final int height,boolean isVideo) {
        synchronized (_lock) {
            _imageViews.put(imageView, url);
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = downloadVideoImage(url, imageView.getContext(), width, height);
                if (drawable != null) {
                    LoadResult loadResult = new LoadResult(drawable, imageView, url);
                    mHandler.obtainMessage(MSG_POST_RESULT, loadResult).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_POST_REMOVE, new LoadResult(null, imageView, url)).sendToTarget();
                }
            }
        });
    }

    public void loadVideoThumbnail(String url, ImageView imageView, int defaultRes,int width,int height) {
        String hash = getHash(url);
        Drawable drawable = videoDrawableFromCache(url, hash);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            if (defaultRes > 0) {
                imageView.setImageResource(defaultRes);
            }
            synchronized (_lock) {
                // Paths already known to have no thumbnail stop here, after defaultRes is shown
                // and without queuing any work.
                if (mHashString.contains(hash)) {
                    return;
                }
            }
            queueJob(url, imageView, width, height, true);
        }
    }


    /**
     * Carries a result from a pool thread to the handler; a null drawable marks a failed load.
     */
    private static class LoadResult {

        public Drawable drawable;
        public ImageView imageView;
        public String url;

        LoadResult(Drawable d, ImageView v, String u) {
            drawable = d;
            imageView = v;
            url = u;
        }
    }


    /**
     * Returns true only if both read and write external storage are granted.
     */
    private static boolean checkPermission(Context context) {
        int readPermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return readPermission == PackageManager.PERMISSION_GRANTED
                && writePermission == PackageManager.PERMISSION_GRANTED;
    }

}
