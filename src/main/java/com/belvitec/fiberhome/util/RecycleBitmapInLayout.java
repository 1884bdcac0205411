/*
 * Walks a view tree depth-first, clearing each ImageView's drawable and each view's background so
 * the views stop holding their images.
 */
package com.belvitec.fiberhome.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 页面销毁时释放布局中图片控件持有的图片
 */
public class RecycleBitmapInLayout {

    public void recycle(ViewGroup layout) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                recycle((ViewGroup) child);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
            }
            // This also runs for nested ViewGroups, after their children have been cleared.
            child.setBackgroundDrawable(null);
        }
    }
}
