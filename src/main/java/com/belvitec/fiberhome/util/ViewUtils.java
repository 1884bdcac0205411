/*
 * Switches a view between VISIBLE and GONE, ignoring null views, and can play an animation
 * resource as it does so.
 */
package com.belvitec.fiberhome.util;

import android.view.View;
import android.view.animation.AnimationUtils;

public class ViewUtils {
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 带动画的显示/隐藏
     */
    public static void setVisible(View view, boolean visible, int animId) {
        if (view == null) {
            return;
        }
        // The animation is loaded on every call and started before the visibility changes.
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
        setVisible(view, visible);
    }
}
