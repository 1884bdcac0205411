/*
 * Extends ListView with pull-to-refresh at the top and automatic load-more at the bottom. A header
 * view is hidden by a negative top padding equal to its measured height, and a footer view holds a
 * progress bar and status text. onTouchEvent drives the header through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING by drag distance, and onScroll fires load-more when the last
 * row comes into view. The host must call onRefreshComplete and onLoadMoreComplete when its
 * listener's work ends; otherwise the header stays open or no further load-more fires. The view is
 * its own scroll listener and forwards events to any listener callers set.
 */
package com.belvitec.opensource.view.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的 ListView。
 * 头部（下拉提示）作为第一个 header view，底部（加载提示）作为最后一个 footer view。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与头部露出距离之比 */
    private static final float RATIO = 2f;

    private LinearLayout headView;
    private TextView headText;
    private ProgressBar headProgress;
    /**
     * Measured natural height of the header: top padding -headHeight hides it completely, and 0
     * shows it in full.
     */
    private int headHeight;
    private TextView footText;
    private ProgressBar footProgress;

    private int state = DONE;
    /**
     * True while a drag that reached the first row is being tracked; startY is the y where
     * tracking began.
     */
    private boolean recording;
    private float startY;
    private boolean canRefresh = true;
    private boolean canLoadMore;
    /**
     * Set when onLoadMore fires and cleared only by onLoadMoreComplete; while it is true, neither
     * a pull-to-refresh nor another load-more starts.
     */
    private boolean loadingMore;
    private String loadEndText = "没有更多了";

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollingListener scrollingListener;
    private OnScrollListener outerScrollListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dip(12);

        headView = new LinearLayout(context);
        headView.setGravity(Gravity.CENTER);
        headProgress = new ProgressBar(context);
        headProgress.setVisibility(GONE);
        headView.addView(headProgress, new LinearLayout.LayoutParams(dip(20), dip(20)));
        headText = new TextView(context);
        headText.setTextColor(0xFF787878);
        headText.setPadding(pad, pad, pad, pad);
        headView.addView(headText);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Measured with unspecified specs before any layout pass, so headHeight is known at once
        // for the hiding padding.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        // Added as not selectable, so taps on the header produce no item click.
        addHeaderView(headView, null, false);

        LinearLayout footView = new LinearLayout(context);
        footView.setGravity(Gravity.CENTER);
        footProgress = new ProgressBar(context);
        footProgress.setVisibility(GONE);
        footView.addView(footProgress, new LinearLayout.LayoutParams(dip(20), dip(20)));
        footText = new TextView(context);
        footText.setTextColor(0xFF787878);
        footText.setPadding(pad, pad, pad, pad);
        footView.addView(footText);
        addFooterView(footView, null, false);

        // Calls the super setter because this class overrides setOnScrollListener to store outside
        // listeners, which onScroll and onScrollStateChanged then forward to.
        super.setOnScrollListener(this);
        updateHead();
        updateFoot();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollingListener {
        void onScroll();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnScrollingListener(OnScrollingListener listener) {
        this.scrollingListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Does not replace the internal listener, so load-more detection keeps running and events
        // are forwarded to l.
        this.outerScrollListener = l;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        updateFoot();
    }

    /** 没有更多数据时底部显示的文字，空串则不显示 */
    public void setLoadEndText(String text) {
        this.loadEndText = text;
        updateFoot();
    }

    public void setLoadEndTextColor(int color) {
        footText.setTextColor(color);
    }

    /** 不在刷新中 */
    public boolean isRefreshComplete() {
        return state != REFRESHING;
    }

    public void onRefreshComplete() {
        state = DONE;
        updateHead();
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        updateFoot();
    }

    /** 收起未在刷新的头部（如页面暂停时手指还停在下拉中） */
    public void refreshHead() {
        recording = false;
        if (state != REFRESHING) {
            state = DONE;
            updateHead();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Tracking can also start mid-move, for drags that began lower down and scrolled
                // the list up to its first row.
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                if (recording && canRefresh && refreshListener != null && state != REFRESHING && !loadingMore) {
                    // Example: a finger 300 px below startY with RATIO 2 gives offset 150; with
                    // headHeight 100 the state is RELEASE_TO_REFRESH and the header's top padding
                    // becomes 50.
                    int offset = (int) ((ev.getY() - startY) / RATIO);
                    if (offset > 0) {
                        state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                        headView.setPadding(0, offset - headHeight, 0, 0);
                        updateHeadText();
                        // Pins the list at its top while the header grows; returning true skips
                        // ListView's own scrolling for this move.
                        setSelection(0);
                        return true;
                    } else if (state != DONE) {
                        state = DONE;
                        updateHead();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                // Refresh fires only if the last move pulled past headHeight; that state is set
                // only while refreshListener was non-null.
                if (state == RELEASE_TO_REFRESH) {
                    state = REFRESHING;
                    updateHead();
                    refreshListener.onRefresh();
                } else if (state == PULL_TO_REFRESH) {
                    state = DONE;
                    updateHead();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (scrollingListener != null) {
            scrollingListener.onScroll();
        }
        // Counts rows beyond the header and footer views. Example: with one header, one footer and
        // no items, totalItemCount is 2 and hasData is false, so an empty list never triggers
        // load-more.
        boolean hasData = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // Fires once the last position is on screen, e.g. first 8 + visible 4 >= total 12.
        // loadingMore is set before the callback so repeated onScroll calls don't fire it twice.
        if (canLoadMore && !loadingMore && state != REFRESHING && hasData && loadMoreListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            updateFoot();
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Sets padding only for DONE and REFRESHING; during a pull, onTouchEvent sets the padding and
     * only the text changes here.
     */
    private void updateHead() {
        if (state == REFRESHING) {
            headView.setPadding(0, 0, 0, 0);
        } else if (state == DONE) {
            headView.setPadding(0, -headHeight, 0, 0);
        }
        updateHeadText();
    }

    private void updateHeadText() {
        headProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        switch (state) {
            case PULL_TO_REFRESH:
                headText.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                headText.setText("松开刷新");
                break;
            case REFRESHING:
                headText.setText("正在刷新...");
                break;
            default:
                headText.setText("下拉刷新");
                break;
        }
    }

    private void updateFoot() {
        footProgress.setVisibility(loadingMore ? VISIBLE : GONE);
        if (loadingMore) {
            footText.setText("正在加载...");
        } else if (canLoadMore) {
            footText.setText("上拉加载更多");
        } else {
            footText.setText(loadEndText);
        }
        // The footer text is hidden only when idle, load-more is off and loadEndText is empty or
        // null.
        footText.setVisibility(!loadingMore && !canLoadMore && TextUtils.isEmpty(loadEndText) ? GONE : VISIBLE);
    }

    private int dip(float dp) {
        // Converts dp to px, rounding to the nearest pixel, e.g. 12 dp at density 1.33 gives 15.96
        // + 0.5 = 16.46, then 16.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
