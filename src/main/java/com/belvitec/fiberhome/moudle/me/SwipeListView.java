/*
 * Extends ListView so each row can be dragged left to reveal views laid out past its right edge,
 * with at most one row left open. On a down, onInterceptTouchEvent picks the row under the finger
 * and takes the gesture once the move is horizontal. onTouchEvent then sets that row's scrollX
 * and, on release, animates it open or shut and records it in openedItem. A down outside the open
 * row only closes that row and swallows the whole gesture. When swiping is disabled, every touch
 * goes to the ListView unchanged.
 */
package com.belvitec.fiberhome.moudle.me;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvitec.R;

/**
 * 条目可左滑露出右侧按钮的列表。条目布局为横向排列：左侧内容占满宽度，右侧按钮宽 getRightViewWidth()，
 * 平时在屏幕外。同一时间只有一个条目打开。
 */
public class SwipeListView extends ListView {

    /**
     * Read from the right_width attribute, defaulting to 80dp (e.g. 240 px at density 3); it is
     * exposed through getRightViewWidth, while the drag range is measured from each row's
     * children.
     */
    private final int rightViewWidth;
    private final int touchSlop;
    private boolean canSwipe = true;
    private float downX, downY;
    private boolean swiping;
    private View touchedItem;
    /**
     * The row's scrollX at touch-down, so dragging an open row continues from its open position.
     */
    private int touchedStartScroll;
    private View openedItem;
    /** 本次触摸只用来收起打开的条目 */
    private boolean closingTouch;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        rightViewWidth = a.getDimensionPixelSize(R.styleable.SwipeListView_right_width,
                (int) (80 * getResources().getDisplayMetrics().density));
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 条目右侧按钮区的宽度（像素） */
    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
        if (!canSwipe) {
            // Closes the open row at once, without animation.
            hiddenLastOpenedItem();
        }
    }

    /** 收起打开着的条目 */
    public void hiddenLastOpenedItem() {
        if (openedItem != null) {
            // Jumps straight back to 0 without animation.
            openedItem.scrollTo(0, 0);
            openedItem = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                closingTouch = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index; touchedItem is null when the touch hits no
                // row.
                touchedItem = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // A touch on empty space also closes the open row, because touchedItem is then
                // null.
                if (openedItem != null && openedItem != touchedItem) {
                    animateTo(openedItem, 0);
                    openedItem = null;
                    closingTouch = true;
                    // Intercepting the down sends the rest of the gesture to onTouchEvent, where
                    // closingTouch swallows it, so the touch neither clicks nor scrolls.
                    return true;
                }
                touchedStartScroll = touchedItem == null ? 0 : touchedItem.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalMove(ev)) {
                    swiping = true;
                    // Intercepting mid-gesture makes the row's children receive a cancel.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closingTouch) {
            return true;
        }
        // Touches that hit no row, and all touches on a disabled list, get normal ListView
        // behaviour.
        if (!canSwipe || touchedItem == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalMove(ev)) {
                    swiping = true;
                }
                if (swiping) {
                    // e.g. an open row at 240 with the finger 100 px right of downX gives 140,
                    // which is then clamped to 0..swipeRange.
                    int x = (int) (touchedStartScroll + downX - ev.getX());
                    touchedItem.scrollTo(Math.max(0, Math.min(swipeRange(touchedItem), x)), 0);
                    // Consuming the move stops the list from scrolling vertically during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    int range = swipeRange(touchedItem);
                    // Opens past half the range; a row with nothing to reveal always closes.
                    if (range > 0 && touchedItem.getScrollX() > range / 2) {
                        animateTo(touchedItem, range);
                        openedItem = touchedItem;
                    } else {
                        animateTo(touchedItem, 0);
                        if (openedItem == touchedItem) {
                            openedItem = null;
                        }
                    }
                    // The list sees a cancel instead of the up, so it resets its own touch state
                    // and does not treat the release as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Requires a hit row, a move past the slop that is more horizontal than vertical, and
        // something to reveal.
        return touchedItem != null && dx > touchSlop && dx > dy && swipeRange(touchedItem) > 0;
    }

    /** 条目中伸出右边界的部分（右侧按钮）的宽度，没有则不能滑动 */
    private int swipeRange(View item) {
        if (!(item instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) item;
        int right = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            right = Math.max(right, group.getChildAt(i).getRight());
        }
        // e.g. a 1080-wide row whose children end at 1080 and 1320 gives 240; views that are not
        // ViewGroups give 0.
        return Math.max(0, right - item.getWidth());
    }

    private void animateTo(View item, int scrollX) {
        // Animates the View's scrollX property from its current value over 150 ms.
        ObjectAnimator.ofInt(item, "scrollX", scrollX).setDuration(150).start();
    }
}
