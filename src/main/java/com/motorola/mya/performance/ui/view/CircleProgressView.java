/*
 * Draws a ring as two arcs starting at the top. The background-coloured arc's sweep comes from
 * setLoadingProgress, and the highlight arc drawn over it takes its sweep from setProgress.
 * Colours, line width and the initial progress are read from styled attributes once, at
 * construction. Each setter stores its value and requests a redraw.
 */
package com.motorola.mya.performance.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.mya.performance.R;

public class CircleProgressView extends View {

    private Paint mPaint;
    private RectF mRectF;
    private int mBgColor;
    private int mHighlightColor;
    /**
     * Both values go to drawArc as sweep angles in degrees, so 90 draws a quarter ring and 360 a
     * full ring.
     */
    private float mPercent;
    /**
     * Starts at 0, so no background arc appears until setLoadingProgress is called.
     */
    private float mLoadingPercent;
    /**
     * init always overwrites this 5.0f, falling back to 10 pixels when the attribute is absent.
     */
    private float mCircleLineWidth = 5.0f;  // default lineWidth

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The default style resource passed here is 0, whatever defStyleRes the constructor
        // received.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pf_CircleProgressView, defStyle, 0);
        mCircleLineWidth = a.getDimension(R.styleable.pf_CircleProgressView_circleLineWidth, 10);
        mPercent = a.getInt(R.styleable.pf_CircleProgressView_percent, 30);
        mBgColor = a.getColor(R.styleable.pf_CircleProgressView_bgColor, 0xFFFF0000);
        mHighlightColor = a.getColor(R.styleable.pf_CircleProgressView_highlightColor, 0xFF00FF00);
        a.recycle();

        mRectF = new RectF();
        mPaint = new Paint();
    }

    public void setProgress(float percent) {
        mPercent = percent;
        invalidate();
    }

    public void setLoadingProgress(float percent) {
        mLoadingPercent = percent;
        invalidate();
    }

    /**
     * For callers off the UI thread: postInvalidate schedules the redraw on the UI thread.
     */
    public void setProgressNotInUiThread(float percent) {
        mPercent = percent;
        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        // A non-square view draws in a square of the shorter side, anchored at the top-left
        // corner.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        // circle background
        mPaint.setAntiAlias(true);
        mPaint.setColor(mBgColor);
        canvas.drawColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mCircleLineWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // The rectangle is inset by half the stroke so the whole stroke stays inside the square; a
        // 100-pixel square with a 10-pixel line gives edges at 5 and 95.
        mRectF.left = mCircleLineWidth / 2.0f;
        mRectF.top = mCircleLineWidth / 2.0f;
        mRectF.right = width - mCircleLineWidth / 2.0f;
        mRectF.bottom = height - mCircleLineWidth / 2.0f;
        canvas.drawArc(mRectF, -90, mLoadingPercent, false, mPaint);

        // circle highlight
        mPaint.setColor(mHighlightColor);
        // Both arcs start at -90 degrees (the top) and sweep clockwise. This one is drawn second,
        // so it covers the background arc where the two overlap.
        canvas.drawArc(mRectF, -90, mPercent, false, mPaint);
    }
}
