/*
 * Wraps the library's observable list so that a single IScrollCallback receives the vertical
 * scroll offset, finger-down events and a request to load more rows once the last row is on
 * screen. Two flags gate that request. The owner must call loadFinish or resetState after each
 * load, or no further request is made. It calls setLoadComplete(true) once no more data exists and
 * setLoadComplete(false) to allow requests again.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * 报告滚动距离、按下事件，滑到底部时请求加载更多的列表
 */
public class MoveObservableListView extends ObservableListView {

    /**
     * May stay null, and every call site checks it, so events that arrive before setCallback are
     * dropped.
     */
    private IScrollCallback callback;
    /** 正在加载更多 */
    private boolean loading;
    /** 已加载全部，不再请求加载更多 */
    private boolean loadComplete;

    public MoveObservableListView(Context context) {
        this(context, null);
    }

    public MoveObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            // Forwards only scrollY; the first-scroll and dragging flags are ignored.
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                if (callback != null) {
                    callback.positionMove(scrollY);
                }
            }

            @Override
            public void onDownMotionEvent() {
                if (callback != null) {
                    callback.onDownEvent();
                }
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly while the list rests at the bottom. For example, 20
                // rows with the first visible at 15 and 5 visible gives 15 + 5 >= 20, so it
                // triggers. The loading flag keeps this to one loadMore per load, and
                // getChildCount > 0 skips the call made before any row is laid out.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && getChildCount() > 0 && !loading && !loadComplete && callback != null) {
                    // The flag is set before loadMore runs, so an onScroll that arrives during
                    // that call cannot request a second load.
                    loading = true;
                    callback.loadMore();
                }
            }
        });
    }

    /**
     * All three methods are called on whatever thread delivers the list's scroll and touch events.
     */
    public interface IScrollCallback {
        /** 列表内容向上滚过的距离 */
        void positionMove(float detalY);

        void onDownEvent();

        void loadMore();
    }

    public void setCallback(IScrollCallback callback) {
        this.callback = callback;
    }

    /** 一次加载更多结束 */
    public void loadFinish() {
        // Clears only the in-flight flag; loadComplete is left as it was.
        loading = false;
    }

    /**
     * Passing false lets the bottom of the list request loads again, for example after a refresh.
     */
    public void setLoadComplete(boolean complete) {
        this.loadComplete = complete;
    }

    /** 数据重置后清除加载中状态 */
    public void resetState() {
        loading = false;
    }
}
