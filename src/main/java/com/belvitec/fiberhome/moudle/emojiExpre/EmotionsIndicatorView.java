/*
 * Draws a row of page dots for the emoji panel. Every public entry first runs updateCount, which
 * hides the row unless the set asks for dots and has more than one page, then grows or shrinks the
 * children to match the page count. Only after that does select repaint every dot from the stored
 * selected index. The row is hidden with INVISIBLE rather than GONE, so it keeps its space in the
 * layout.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 表情面板的页码圆点：圆点数为当前表情组的页数，选中点为当前页
 */
public class EmotionsIndicatorView extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF888888;

    /**
     * Index of the highlighted dot, kept between calls so changeIndicatorView can restore it after
     * the page count changes.
     */
    private int selected;

    public EmotionsIndicatorView(Context context) {
        this(context, null);
    }

    public EmotionsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void playTo(int position, PageSetEntity pageSetEntity) {
        if (updateCount(pageSetEntity)) {
            select(position);
        }
    }

    public void playBy(int startPosition, int nextPosition, PageSetEntity pageSetEntity) {
        if (updateCount(pageSetEntity)) {
            select(nextPosition);
        }
    }

    /** 表情组的页数变化后刷新圆点 */
    public void changeIndicatorView(EmotionPageSetEntity pageSetEntity) {
        if (updateCount(pageSetEntity)) {
            // Clamps the old selection to the new last page: selected 4 with 3 pages now gives 2.
            select(Math.min(selected, getChildCount() - 1));
        }
    }

    /** @return 是否显示圆点 */
    private boolean updateCount(PageSetEntity pageSetEntity) {
        int count = pageSetEntity == null ? 0 : pageSetEntity.getPageCount();
        boolean show = pageSetEntity != null && pageSetEntity.isShowIndicator() && count > 1;
        setVisibility(show ? VISIBLE : INVISIBLE);
        if (!show) {
            return false;
        }
        // 6dp dot size; half of it as margin on each side leaves 6dp between neighbouring dots.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        while (getChildCount() < count) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // Removes from the end so the remaining dots keep their positions.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        return true;
    }

    private void select(int position) {
        // A negative position falls back to the first dot; a position past the end leaves no dot
        // in COLOR_SELECTED.
        selected = Math.max(0, position);
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot's background is rebuilt on each call, so nothing from the previous
            // selection needs clearing.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}
