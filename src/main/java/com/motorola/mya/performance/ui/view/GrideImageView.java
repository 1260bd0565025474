/*
 * A GridView that measures like AppGridView, growing to the height of all its rows instead of
 * scrolling itself.
 */
package com.motorola.mya.performance.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GrideImageView extends GridView {

    public GrideImageView(Context context) {
        super(context);
    }

    public GrideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width passes through unchanged. The height limit of 2^29-1 fits MeasureSpec's size bits
        // and lets every row be measured.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
