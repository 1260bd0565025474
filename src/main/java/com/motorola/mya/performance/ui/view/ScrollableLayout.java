/*
 * Slides this layout and a header view vertically together so a drag first expands or collapses
 * them before the ListView scrolls. The layout's own translation runs from 0 (collapsed) to the
 * move distance (expanded), while the header runs from minus its move distance up to 0.
 * dispatchTouchEvent decides on each MOVE whether to take the drag and passes the deltas to
 * setTranslation; on UP or CANCEL it animates both views to the fully expanded or fully collapsed
 * state. setMoveDistance, setTopView and setListView must all be called before touches arrive,
 * because touch handling uses both views once the layout is enabled.
 */
package com.motorola.mya.performance.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.motorola.mya.performance.utils.LogUtil;

/**
 * ScrollableLayout
 * <p>
 * make top and sub listview move together
 */
public class ScrollableLayout extends LinearLayout {
    LogUtil.Logger logger = LogUtil.getLogger("ScrollableLayout");

    /**
     * Snapshots taken on ACTION_DOWN; they decide for the whole gesture whether dragging may move
     * the layout.
     */
    private boolean mIsExpand = false;
    private boolean mIsCollapse = true;
    private boolean mIsInFirstChild = false;
    private int mTouchSlop;
    private float mLastDy;
    private float mTotalDelY;
    private float mInitY;
    private ListView mListView;
    private View mTopView;
    /**
     * Current and maximum translation of this layout; the offset is kept within
     * 0..mListViewMoveDistance.
     */
    private float mListViewOffset, mListViewMoveDistance;
    /**
     * Current and maximum header translation; the offset is kept within -mHeaderMoveDistance..0.
     */
    private float mHeaderOffset, mHeaderMoveDistance;
    private boolean mIsScrolling;
    private boolean mEnabled = false;

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Gives the layout and the header the same travel and starts expanded: with 300, the layout
     * sits 300 px down, while the header's translation is left at its current offset, initially 0.
     */
    public void setMoveDistance(int distance) {
        mListViewMoveDistance = distance;
        mHeaderMoveDistance = distance;
        mListViewOffset = mListViewMoveDistance;
        setTranslationY(mListViewOffset);
    }

    public void setTopView(View topView) {
        mTopView = topView;
    }

    public void setListView(ListView listview) {
        mListView = listview;
        if (mListView != null) {
            mEnabled = true;
        } else {
            mEnabled = false;
        }
    }

    /**
     * Whether list items may be clicked, i.e. the list is not being dragged.
     *
     * @return true can click item, else not anymore
     */
    public boolean isCanClick() {
        return !mIsScrolling;
    }

    public void setEnable(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        boolean isChildHandle = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitY = ev.getRawY();
                mLastDy = ev.getRawY();
                // Int casts compare only the whole-pixel parts of the two floats.
                mIsExpand = (int) mListViewOffset == (int) mListViewMoveDistance;
                mIsCollapse = mListViewOffset == 0;
                mIsInFirstChild = isInFirstChild();
                mIsScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastDy;
                mTotalDelY = ev.getRawY() - mInitY;
                mLastDy = ev.getRawY();
                // The layout takes the drag when it started expanded and the finger has moved up
                // past the slop, or the layout is already part-way; or when it started collapsed
                // with the list at its top and the finger has moved down past the slop, or it is
                // part-way.
                if ((mIsExpand && (mTotalDelY < -mTouchSlop
                        || ((int) mListViewOffset != (int) mListViewMoveDistance)))
                        || (mIsCollapse && mIsInFirstChild
                        && (mTotalDelY > mTouchSlop || (int) mListViewOffset != 0))) {
                    // The event is consumed only if setTranslation accepted the delta; otherwise
                    // it goes on to the children.
                    if (setTranslation(dy, false)) {
                        isChildHandle = true;
                        mIsScrolling = true;
                        updateListViewSelector();
                    }
                } else {
                    // While expanded with the list at its top, a downward drag re-bases the start
                    // point, so a later upward move is measured from here against the slop.
                    if (mIsExpand && mIsInFirstChild && mTotalDelY > 0) {
                        mInitY = ev.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Children still receive the UP or CANCEL first, so they can finish their own
                // gesture handling.
                boolean ret = super.dispatchTouchEvent(ev);
                if (mIsScrolling) {
                    updateListViewSelector();
                    // A net upward drag from expanded collapses; otherwise it expands only if the
                    // list is at its top.
                    if (mIsExpand && mTotalDelY < 0) {
                        shrinkAnimationEnd();
                    } else {
                        if (isInFirstChild()) {
                            expandAnimationEnd();
                        } else {
                            shrinkAnimationEnd();
                        }
                    }
                }
                return ret;
            default:
                break;
        }

        if (isChildHandle) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Hides the selector, clears its state and shows it again, so no pressed highlight stays on a
     * row after a drag.
     */
    private void updateListViewSelector() {
        mListView.getSelector().setVisible(false, false);
        mListView.getSelector().setState(StateSet.NOTHING);
        mListView.getSelector().setVisible(true, false);
    }

    /**
     * The offsets are set to their targets straight away, so the next gesture reads the final
     * state even while the animation is still running.
     */
    private void shrinkAnimationEnd() {
        animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        mTopView.animate().translationY(-mHeaderMoveDistance)
                .setInterpolator(new DecelerateInterpolator(2)).start();
        mListViewOffset = 0;
        mHeaderOffset = -mHeaderMoveDistance;
    }

    private void expandAnimationEnd() {
        animate().translationY(mListViewMoveDistance)
                .setInterpolator(new DecelerateInterpolator(2)).start();
        mListViewOffset = mListViewMoveDistance;
        mTopView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        mHeaderOffset = 0;
    }

    /**
     * Reports true when the list has no children, or when the child at index
     * getFirstVisiblePosition() has the same on-screen top as the list itself.
     */
    private boolean isInFirstChild() {
        if (mListView.getChildCount() == 0) {
            return true;
        }
        final int[] location = new int[2];
        mListView.getLocationOnScreen(location);
        final int top = location[1];
        final int firstPosition = mListView.getFirstVisiblePosition();
        final View view = mListView.getChildAt(firstPosition);
        if (view == null) {
            return false;
        }
        view.getLocationOnScreen(location);
        if (top == location[1]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * When the layout is collapsed, an upward or zero delta is refused. A downward delta is
     * accepted only if the list is at its top, or if isScrollToPosition is set, in which case the
     * list is first scrolled smoothly to position 0.
     */
    public boolean setTranslation(float translationY, boolean isScrollToPosition) {
        if (mListViewOffset == 0) {
            if (translationY <= 0) {
                return false;
            } else if (isScrollToPosition) {
                mListView.smoothScrollToPosition(0);
            } else if (!isInFirstChild()) {
                return false;
            }
        }

        // Example with distance 300: offset 300 plus a delta of -50 gives 250; a delta of +80
        // would give 380, which is clamped back to 300.
        mListViewOffset += translationY;
        if (mListViewOffset > mListViewMoveDistance) {
            mListViewOffset = mListViewMoveDistance;
        } else if (mListViewOffset < 0) {
            mListViewOffset = 0;
        }
        setTranslationY(mListViewOffset);

        // Upward deltas always move the header as well, so from 300 a delta of -50 puts the header
        // at -50.
        if (translationY < 0) {
            mHeaderOffset += translationY;
            if (mHeaderOffset < -mHeaderMoveDistance) {
                mHeaderOffset = -mHeaderMoveDistance;
            } else if (mHeaderOffset > 0) {
                mHeaderOffset = 0;
            }
            mTopView.setTranslationY(mHeaderOffset);
        } else {
            // Downward deltas move the header only while the remaining gap is smaller than the
            // header's travel; with both distances 300, offset 280 leaves 20, so the header moves
            // from -50 to -20.
            if (mListViewMoveDistance - mListViewOffset < mHeaderMoveDistance) {
                mHeaderOffset += translationY;
                if (mHeaderOffset < -mHeaderMoveDistance) {
                    mHeaderOffset = -mHeaderMoveDistance;
                } else if (mHeaderOffset > 0) {
                    mHeaderOffset = 0;
                }
                mTopView.setTranslationY(mHeaderOffset);
            }
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * Returning true claims the gesture, so later MOVE and UP events still reach this layout even
     * when no child consumed the DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
