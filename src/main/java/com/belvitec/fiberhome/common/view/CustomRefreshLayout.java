/*
 * Pull-to-refresh frame built on PtrFrameLayout that only decides when pulling may start and
 * passes events on: each position change goes to the callback with its distance and status, and
 * reaching refresh calls startRefresh. The page draws its own pull effect from those values.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新布局：把下拉位置和状态（1 初始 2 下拉中 3 刷新中 4 刷新完成）回调给页面，由页面自己绘制下拉效果
 */
public class CustomRefreshLayout extends PtrFrameLayout {

    private IRefreshCallback refreshCallback;
    private View scrollView;

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list set through setContentView, or else the
                // layout's content view, is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView != null ? scrollView : content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (refreshCallback != null) {
                    refreshCallback.startRefresh();
                }
            }
        });
    }

    public interface IRefreshCallback {
        /** @param posY 下拉的距离 @param status 1 初始 2 下拉中 3 刷新中 4 刷新完成 */
        void positionChange(int posY, byte status);

        void startRefresh();
    }

    public void setRefreshCallback(IRefreshCallback callback) {
        this.refreshCallback = callback;
    }

    /** 设置被下拉的列表：列表（或包着它的子布局）成为内容视图，不在本布局中时加入本布局 */
    public void setContentView(MoveObservableListView listView) {
        scrollView = listView;
        View child = listView;
        // Climbs from the list to the ancestor that is a direct child of this layout, stopping if
        // the chain leaves the view tree.
        while (child.getParent() != this && child.getParent() instanceof View) {
            child = (View) child.getParent();
        }
        if (child.getParent() != this) {
            // The list is outside this layout: the old content is removed, and the list is moved
            // here from wherever it was, at full size.
            if (mContent != null && mContent.getParent() == this) {
                removeView(mContent);
            }
            if (listView.getParent() != null) {
                ((ViewGroup) listView.getParent()).removeView(listView);
            }
            addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            child = listView;
        }
        // The base class's content view is replaced with the direct child found or added above.
        mContent = child;
        if (getHeaderView() != null) {
            // Keeps the header drawn above the newly added content.
            getHeaderView().bringToFront();
        }
    }

    @Override
    protected void onPositionChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {
        super.onPositionChange(isInTouching, status, ptrIndicator);
        if (refreshCallback != null) {
            refreshCallback.positionChange(ptrIndicator.getCurrentPosY(), status);
        }
    }
}
