/*
 * Adds no behavior to the support ViewPager; it only gives the magazine pager its own type and a
 * nested OnPageChangeListener subtype.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 杂志文章翻页的 ViewPager（只预加载相邻一页：support ViewPager 的最小预加载页数为 1）
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
