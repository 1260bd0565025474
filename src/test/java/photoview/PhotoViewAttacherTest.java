/*
 * Drives PhotoViewAttacher on a 400x400 ImageView inside a real Robolectric activity, feeding it
 * synthesized touch events and stepping the paused main-looper clock. It checks the tap callback's
 * fractional coordinates, the double-tap zoom ratio read from the image matrix, and how the static
 * pager flag follows drags. setUp must lay the view out before any test, because the base matrix
 * only exists after the layout pass. Each send dispatches one event and advances the clock so
 * gesture timing behaves as on a device.
 */
package photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewAttacherTest {
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    /**
     * Holds the tap count, then the last x and y fractions.
     */
    private final float[] mTap = new float[3];

    @Before
    public void setUp() {
        // The flag is static and survives between tests, so each test starts from true.
        PhotoViewAttacher.sIsAllowViewPagerScroll = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        mImageView = new ImageView(activity);
        root.addView(mImageView, new FrameLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        // 200x100 image fit-centred in 400x400 is shown at (0,100)-(400,300).
        mImageView.setImageDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mTap[0]++;
                mTap[1] = x;
                mTap[2] = y;
            }
        });
        idle(10); // runs the layout pass, whose global-layout callback sets the base matrix
        // Confirms the layout pass ran, so the fitted matrix is in place.
        assertEquals(400, mImageView.getWidth());
    }

    @Test
    public void singleTapReportsFractionOfDisplayedImage() {
        // The image is shown at scale 2 over (0,100)-(400,300). x is 100 / 400 = 0.25, and y is
        // (150 - 100) / 200 = 0.25.
        tap(100, 150);
        // A single tap is only confirmed once the double-tap timeout passes without a second tap.
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        assertEquals(1, mTap[0], 0);
        assertEquals(0.25f, mTap[1], 0.01f);
        assertEquals(0.25f, mTap[2], 0.01f);

        tap(100, 50); // above the letterboxed image: no callback
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        assertEquals(1, mTap[0], 0);
    }

    @Test
    public void doubleTapZoomsAndDragKeepsPagerOff() {
        float before = scaleX();
        tap(200, 200);
        idle(60);
        // The second tap comes 60 ms after the first, inside the double-tap timeout, so the
        // gesture counts as a double tap and no single tap is reported.
        tap(200, 200);
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
        assertEquals(0, mTap[0], 0);
        assertTrue(scaleX() > before);
        // The zoomed scale is compared with the fitted scale as a ratio, so the base scale of 2
        // cancels out.
        assertEquals(1.75f, scaleX() / before, 0.01f);

        float transX = transX();
        // Every event of one gesture carries the same down time.
        long down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, down, 200, 200);
        send(MotionEvent.ACTION_MOVE, down, 140, 200);
        // Moving left by 60 and then 20 more pans the zoomed image left while it still has room,
        // so the image keeps the drag.
        send(MotionEvent.ACTION_MOVE, down, 120, 200);
        assertFalse(PhotoViewAttacher.sIsAllowViewPagerScroll);
        assertTrue(transX() < transX);
        // Dragging far enough pins the image's right edge, handing the next drag to the pager.
        send(MotionEvent.ACTION_MOVE, down, -300, 200);
        send(MotionEvent.ACTION_UP, down, -300, 200);
        assertTrue(PhotoViewAttacher.sIsAllowViewPagerScroll);
        // A drag back towards the hidden left part is again the image's.
        down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, down, 100, 200);
        send(MotionEvent.ACTION_MOVE, down, 160, 200);
        assertFalse(PhotoViewAttacher.sIsAllowViewPagerScroll);
        send(MotionEvent.ACTION_UP, down, 160, 200);
    }

    private float scaleX() {
        return matrixValue(Matrix.MSCALE_X);
    }

    private float transX() {
        return matrixValue(Matrix.MTRANS_X);
    }

    /**
     * getValues fills all nine entries, and the Matrix constants index into them.
     */
    private float matrixValue(int index) {
        float[] values = new float[9];
        mImageView.getImageMatrix().getValues(values);
        return values[index];
    }

    private void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(MotionEvent.ACTION_DOWN, down, x, y);
        send(MotionEvent.ACTION_UP, down, x, y);
    }

    /** Sends one event and advances the clock a little, as real input would. */
    private void send(int action, long downTime, float x, float y) {
        // The event time is now, with meta state 0; the event is recycled after dispatch since
        // obtain takes it from a pool.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mImageView.dispatchTouchEvent(ev);
        ev.recycle();
        idle(20);
    }

    private static void idle(long millis) {
        // idleFor advances the paused looper's clock and runs every task that falls due, including
        // gesture timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
