// Zoom/pan attacher of the photoview module: adds pinch zoom, double-tap zoom, drag and photo taps
// to a plain ImageView by driving its image matrix.
package photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Registers itself as the view's touch listener and global layout listener. The matrix shown is
 * mBaseMatrix (fit-centre) followed by mSuppMatrix (user zoom and pan), and every change goes
 * through checkAndDisplayMatrix to clamp it and apply it.
 */
public class PhotoViewAttacher implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Read by HackyViewPager: false while the image owns horizontal drags (scaling, or zoomed and
     * able to pan further), true when the pager may page.
     */
    public static boolean sIsAllowViewPagerScroll = true;

    public interface OnPhotoTapListener {
        /** x and y are fractions (0..1) of the displayed drawable's width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Scales are relative to the fitted base: 1 shows the whole image, and 3 is the most a pinch
     * or double tap reaches.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    /**
     * Tolerance for comparing scales and edges, so that a matrix rounding to 0.999 still counts as
     * scale 1.
     */
    private static final float EPSILON = 0.01f;

    private final ImageView mImageView;
    /**
     * Fit-centre transform from the drawable to the content area. It is rebuilt only when the view
     * size or drawable size changes.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base. An identity matrix means scale 1 with no pan.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused result of base then supp, returned by getDrawMatrix. It is overwritten on the next
     * call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;
    /**
     * The sizes the base matrix was last built for, which onGlobalLayout compares against.
     */
    private int mLastWidth, mLastHeight, mLastDrawableWidth, mLastDrawableHeight;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // With the MATRIX scale type the ImageView draws using the matrix passed to
        // setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // Layout callbacks catch size changes and new drawables that arrive after construction.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // A pinch takes horizontal drags away from the pager as soon as it starts.
                        sIsAllowViewPagerScroll = false;
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // The product is clamped to 1..3. For example, at scale 2.8 a factor of
                        // 1.2 gives 3.36, which is clamped to 3, so the factor applied is 3/2.8 ≈
                        // 1.071.
                        float target = Math.max(MIN_SCALE,
                                Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                        float factor = target / scale;
                        postScale(factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        updatePagerFlagForScale();
                    }
                });
        // Quick scale (double-tap-and-drag) would fight with the double-tap zoom below.
        mScaleDetector.setQuickScaleEnabled(false);

        mGestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on down lets GestureDetector go on to report the later
                        // scroll, double tap and confirmed single tap.
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // dx and dy are the distance since the previous scroll event, previous
                        // position minus current.
                        onDrag(dx, dy);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Cycles 1 → 1.75 → 3 → 1. For example, at 1.75 the target is 3, and at 3
                        // it falls back to 1, which also clears the pan.
                        float target = scale < MID_SCALE - EPSILON ? MID_SCALE
                                : scale < MAX_SCALE - EPSILON ? MAX_SCALE : MIN_SCALE;
                        setScale(target, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Taps outside the displayed image are ignored. For example, with the rect
                        // spanning x 100..500, a tap at x 300 reports (300−100)/400 = 0.5.
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener != null && rect != null
                                && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView,
                                    (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });

        // If the view is already laid out the base is built now; otherwise the first
        // onGlobalLayout builds it.
        if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            updateBaseMatrix();
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the touch is not consumed, so the view's normal handling runs.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        if (ev.getPointerCount() > 1) {
            sIsAllowViewPagerScroll = false;
        }
        mScaleDetector.onTouchEvent(ev);
        // While a pinch is in progress the gesture detector gets no events, so scrolls and taps do
        // not mix with scaling.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // At the end of a gesture at rest scale the pager is released, even if no drag took place.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScale() <= MIN_SCALE + EPSILON) {
                sIsAllowViewPagerScroll = true;
            }
        }
        // Every event is consumed while there is a drawable, so both detectors see the whole
        // gesture.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        Drawable d = mImageView.getDrawable();
        int dw = d == null ? 0 : d.getIntrinsicWidth();
        int dh = d == null ? 0 : d.getIntrinsicHeight();
        // This fires on every layout pass. Rebuilding only on a size change keeps the user's zoom
        // otherwise, since updateBaseMatrix resets mSuppMatrix.
        if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight
                || dw != mLastDrawableWidth || dh != mLastDrawableHeight) {
            updateBaseMatrix();
        }
    }

    private void onDrag(float dx, float dy) {
        if (mScaleDetector.isInProgress()) {
            return;
        }
        // At rest scale there is nothing to pan, so the drag is left to the pager.
        if (getScale() <= MIN_SCALE + EPSILON) {
            sIsAllowViewPagerScroll = true;
            return;
        }
        RectF before = getDisplayRect();
        if (before == null) {
            return;
        }
        float left = mImageView.getPaddingLeft();
        float right = mImageView.getWidth() - mImageView.getPaddingRight();
        // dx > 0 means the finger moves left, so the image's right side is revealed.
        boolean canPan = dx > 0 ? before.right > right + EPSILON
                : dx < 0 ? before.left < left - EPSILON : true;
        // The move is clamped afterwards by checkAndDisplayMatrix, so a drag past an edge moves
        // the image only as far as the edge.
        mSuppMatrix.postTranslate(-dx, -dy);
        checkAndDisplayMatrix();
        RectF after = getDisplayRect();
        // For example: content right at 1000, image right at 1010, dx 30 moves it to 980, and
        // clamping adds 20 back to 1000. So atEdge is true.
        boolean atEdge = dx > 0 ? after.right <= right + EPSILON
                : dx < 0 && after.left >= left - EPSILON;
        // The pager may scroll when the image could not pan that way to begin with, or has now
        // reached the edge. A purely vertical drag (dx 0) leaves the pager off.
        sIsAllowViewPagerScroll = !canPan || atEdge;
    }

    private void setScale(float target, float focusX, float focusY) {
        // At rest scale the supp matrix is reset, which drops any pan too.
        if (target <= MIN_SCALE + EPSILON) {
            mSuppMatrix.reset();
        } else {
            // The factor is relative: going from 1.75 to 3 post-scales by 3/1.75 ≈ 1.714 around
            // the tap point.
            postScale(target / getScale(), focusX, focusY);
        }
        checkAndDisplayMatrix();
        updatePagerFlagForScale();
    }

    /** Scales around a point given in view coordinates (the matrix works inside the padding). */
    private void postScale(float factor, float focusX, float focusY) {
        // The image matrix maps into the content area, so the focus is shifted by the padding.
        // getDisplayRect adds the padding back.
        mSuppMatrix.postScale(factor, factor, focusX - mImageView.getPaddingLeft(),
                focusY - mImageView.getPaddingTop());
    }

    private void updatePagerFlagForScale() {
        sIsAllowViewPagerScroll = getScale() <= MIN_SCALE + EPSILON;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Scale is read from the supp matrix only, so 1 means the fitted size.
        return (float) Math.hypot(mValues[Matrix.MSCALE_X], mValues[Matrix.MSKEW_Y]);
    }

    /** Fit-centres the drawable inside the view's content area and resets any zoom/pan. */
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        mLastWidth = mImageView.getWidth();
        mLastHeight = mImageView.getHeight();
        mLastDrawableWidth = d == null ? 0 : d.getIntrinsicWidth();
        mLastDrawableHeight = d == null ? 0 : d.getIntrinsicHeight();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // This is the content area inside the padding. If either side is zero or less, or the
        // drawable has no size, the base stays identity.
        float vw = mLastWidth - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float vh = mLastHeight - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (mLastDrawableWidth > 0 && mLastDrawableHeight > 0 && vw > 0 && vh > 0) {
            // For example, a 2000×1000 drawable in a 1000×1000 area is scaled by 0.5 to 1000×500
            // and shifted down 250 to centre it.
            mBaseMatrix.setRectToRect(new RectF(0, 0, mLastDrawableWidth, mLastDrawableHeight),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        checkAndDisplayMatrix();
    }

    /** Keeps the image inside the view (centred on an axis where it is smaller) and applies it. */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float left = mImageView.getPaddingLeft();
            float top = mImageView.getPaddingTop();
            float right = mImageView.getWidth() - mImageView.getPaddingRight();
            float bottom = mImageView.getHeight() - mImageView.getPaddingBottom();
            // Corrections are added to mSuppMatrix, so the clamp carries into later gestures.
            mSuppMatrix.postTranslate(delta(rect.left, rect.right, left, right),
                    delta(rect.top, rect.bottom, top, bottom));
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private static float delta(float start, float end, float viewStart, float viewEnd) {
        float size = end - start;
        float viewSize = viewEnd - viewStart;
        // An image smaller than the view on this axis is centred. For example, an image at 0..500
        // in a view at 0..1000 is shifted by 250.
        if (size <= viewSize) {
            return viewStart + (viewSize - size) / 2 - start;
        } else if (start > viewStart) {
            return viewStart - start;
        } else if (end < viewEnd) {
            return viewEnd - end;
        }
        return 0;
    }

    private Matrix getDrawMatrix() {
        // Base first, then supp, so the user's zoom and pan act on the already-fitted image in
        // content coordinates.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /** The drawable's displayed bounds in view coordinates, or null without a drawable. */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        // Matrix output is relative to the content area, so the padding is added to give view
        // coordinates, matching MotionEvent x and y.
        rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
        return rect;
    }
}
