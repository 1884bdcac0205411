/*
 * A LinearLayout that, after laying out, sets its own height from its width and a width-to-height
 * ratio, read from the SizeAdjustImageView attributes or given through setRatio.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvitec.R;

public class SizeAdjustLinearLayout extends LinearLayout {
    private int witdhRatio;
    private int heightRatio;

    public SizeAdjustLinearLayout(Context context) {
        super(context);
    }

    public SizeAdjustLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the same styleable as SizeAdjustImageView: index 0 is the width part and index 1
        // the height part, both defaulting to 1.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SizeAdjustImageView);
        witdhRatio = ta.getInt(0, 1);
        heightRatio = ta.getInt(1, 1);
        ta.recycle();
    }

    public void setRatio(int witdhRatio, int heightRatio) {
        this.witdhRatio = witdhRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 尺寸变化时按宽高比例重设高度
        if (changed) {
            // Runs only when the bounds changed. A width of 400 with a 2:1 ratio gives a height of
            // 200. The new params are FrameLayout ones, so they apply as intended only under a
            // FrameLayout parent.
            float radio = witdhRatio * 1.0f / heightRatio;
            int widthSize = r - l;
            int heightSize = (int) (widthSize / radio);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widthSize, heightSize);
            setLayoutParams(lp);
            // Asks for another layout pass so the new height takes effect.
            requestLayout();
        }
    }
}
