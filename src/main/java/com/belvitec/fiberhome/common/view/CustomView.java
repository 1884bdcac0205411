/*
 * Plain view that, each time it draws, records the largest bitmap width and height its canvas
 * accepts so other code can read those limits later.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 普通的分割线视图，绘制时记下画布允许的最大位图尺寸（硬件加速时即纹理上限）
 */
public class CustomView extends View {

    private int maxBitmapWidth;
    private int maxBitmapHeight;

    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on every draw, so the values follow whichever canvas drew the view last.
        super.onDraw(canvas);
        maxBitmapWidth = canvas.getMaximumBitmapWidth();
        maxBitmapHeight = canvas.getMaximumBitmapHeight();
    }

    /** 还未绘制时为 0 */
    public int getMaxBitmapWidth() {
        return maxBitmapWidth;
    }

    public int getMaxBitmapHeight() {
        return maxBitmapHeight;
    }
}
