/*
 * A ViewPager whose paging can be switched off through the static flag
 * PhotoViewAttacher.sIsAllowViewPagerScroll, which every instance reads.
 */
package com.motorola.mya.performance.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.motorola.mya.performance.utils.LogUtil;

import photoview.PhotoViewAttacher;

public class HackyViewPager extends ViewPager {
    private static LogUtil.Logger logger = LogUtil.getLogger(HackyViewPager.class.getSimpleName());

    public HackyViewPager(Context context) {
        super(context);
    }
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is false, the pager neither intercepts nor handles touches, so gestures
        // stay with its children.
        if (!PhotoViewAttacher.sIsAllowViewPagerScroll) {
            return false;
        } else {
            // The two exception types thrown by the base interception are logged and treated as
            // not intercepting, so the event passes on to the child instead of crashing.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                logger.e("hacky viewpager error1");
                return false;
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.e("hacky viewpager error2");
                return false;
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!PhotoViewAttacher.sIsAllowViewPagerScroll) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
}
