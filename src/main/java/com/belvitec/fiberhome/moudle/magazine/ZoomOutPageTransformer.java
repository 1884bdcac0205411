/*
 * Shrinks and fades pages as they move away from the center slot of the pager.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 杂志封面翻页效果：两侧的封面缩小变淡
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped to 1, so pages a full slot or more away stay at 0.85 scale and 0.5 alpha.
        // Halfway, at 0.5, it gives scale 0.925 and alpha 0.75.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
