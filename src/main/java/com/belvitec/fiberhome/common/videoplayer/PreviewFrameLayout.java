/*
 * Frame whose height follows its width once setCameraPreviewSize stores the ratio; until then it
 * measures like a normal FrameLayout.
 */
package com.belvitec.fiberhome.common.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 相机预览框：设置预览尺寸后按竖屏预览的宽高比（VIDEO_WIDTH:VIDEO_HEIGHT 旋转 90 度）确定高度
 */
public class PreviewFrameLayout extends FrameLayout {

    /** 高 / 宽，0 表示不限制 */
    private double aspectRatio;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraPreviewSize() {
        aspectRatio = (double) SmartCamera.VIDEO_WIDTH / SmartCamera.VIDEO_HEIGHT;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is the offered width times the ratio, truncated: a width of 720 with a ratio
            // of 4/3 gives 960, and both sizes are then forced exact for the children.
            int height = (int) (width * aspectRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
