/*
 * Lays its children out in one horizontal row. The first child fills the view's width and the
 * other children sit past the right edge until the row is scrolled left. onInterceptTouchEvent
 * takes a gesture from the children once the finger moves horizontally beyond the touch slop, and
 * onTouchEvent then moves scrollX within 0..maxScroll(). On release the row settles fully open or
 * fully closed through the Scroller, which computeScroll advances frame by frame. The listener
 * hears when a drag starts, when the row settles open and whenever MoveBack runs.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 子视图横向依次排列（第一个为内容，后面是隐藏在右侧的按钮），左滑露出右侧按钮，右滑收回
 */
public class SlidingLeftViewGroup extends ViewGroup {

    /**
     * Animates the settle moves; smoothScrollTo starts it and computeScroll reads it on each
     * frame.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private OnSlideListener slidingListener;
    /**
     * downX and downY mark where the gesture started; lastX is the previous move's x, so each move
     * scrolls by the finger's step since then.
     */
    private float downX, downY, lastX;
    /**
     * True from the moment a drag is recognised until the finger lifts or the gesture is
     * cancelled; while it is true, the intercept method returns true.
     */
    private boolean sliding;

    public SlidingLeftViewGroup(Context context) {
        this(context, null);
    }

    public SlidingLeftViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnSlideListener {
        void onSlidingStart(SlidingLeftViewGroup item);

        void onSlideToLeft(SlidingLeftViewGroup item);

        void onSlideBack();
    }

    public void setSlidingListener(OnSlideListener listener) {
        this.slidingListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Explicit widths are used exactly. The first child and MATCH_PARENT children get
            // exactly the full width, and any other child may be at most that wide, e.g. a
            // WRAP_CONTENT button sized to its text.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, i == 0 || lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Height is the tallest child's, resolved against the parent's height spec.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed end to end from x 0, all aligned to the top.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    /** 可以左滑的最大距离：内容右边所有子视图的宽度 */
    private int maxScroll() {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // e.g. a 1080-wide view with children 1080, 200 and 200 wide gives 1480 - 1080 = 400; the
        // result is never negative.
        return Math.max(0, total - getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a move that passes the slop and is more horizontal than vertical takes the
                // gesture from the children; vertical moves fall through to them.
                if (!sliding && Math.abs(ev.getX() - downX) > touchSlop
                        && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    startSliding();
                }
                break;
        }
        // Returning true steals the rest of the gesture from the touched child.
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Claims the gesture when no child consumed the down, so the later moves arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Here only the slop is checked, with no comparison against the vertical distance.
                if (!sliding && Math.abs(ev.getX() - downX) > touchSlop) {
                    startSliding();
                }
                if (sliding) {
                    // A finger moving left raises scrollX; e.g. scrollX 100, lastX 500 and x 470
                    // give 130, which is then clamped to 0..maxScroll().
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll(), x)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Past half the range the row snaps open, otherwise it goes back; e.g.
                    // maxScroll 400 and scrollX 250 opens it.
                    if (getScrollX() > maxScroll() / 2) {
                        smoothScrollTo(maxScroll());
                        if (slidingListener != null) {
                            slidingListener.onSlideToLeft(this);
                        }
                    } else {
                        MoveBack(true);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startSliding() {
        sliding = true;
        // Resetting lastX to downX makes the first drag step include the distance the finger
        // travelled before it crossed the slop.
        lastX = downX;
        if (getParent() != null) {
            // Keeps an enclosing list from taking over the gesture for its own scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (slidingListener != null) {
            slidingListener.onSlidingStart(this);
        }
    }

    /** 收回到初始位置，smooth 为 false 时立即收回 */
    public void MoveBack(boolean smooth) {
        if (smooth) {
            smoothScrollTo(0);
        } else {
            // Stops any settle animation first, so computeScroll cannot move the row away from 0
            // afterwards.
            scroller.abortAnimation();
            scrollTo(0, 0);
        }
        // The listener is told even when the row was already closed.
        if (slidingListener != null) {
            slidingListener.onSlideBack();
        }
    }

    private void smoothScrollTo(int x) {
        // Runs for 200 ms from the current offset; invalidate leads to computeScroll being called
        // on the next redraw.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame until the scroller reports that it has finished.
            postInvalidate();
        }
    }
}
