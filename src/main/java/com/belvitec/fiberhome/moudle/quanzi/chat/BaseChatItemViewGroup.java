/*
 * Root view of a chat message row. While editable, it claims every touch gesture, so child views
 * such as bubbles and links receive none and the row handles the tap itself. startBgAnimation
 * flashes a translucent grey background over 600 ms and returns to transparent; stopBgAnimation
 * cancels the flash and clears the background.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 聊天消息条目的根布局：多选编辑时拦截子视图的触摸，点击整条消息；
 * 定位到某条消息时背景闪一下
 */
public class BaseChatItemViewGroup extends FrameLayout {

    /**
     * Keeps no state, so one instance is shared by every row.
     */
    private static final ColorEvaluator colorEvaluator = new ColorEvaluator();

    private boolean editable;
    private ValueAnimator anim;

    public BaseChatItemViewGroup(Context context) {
        this(context, null);
    }

    public BaseChatItemViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return editable || super.onInterceptTouchEvent(ev);
    }

    public void startBgAnimation() {
        // Stops any running flash first so two animators never fight over the background.
        stopBgAnimation();
        // Keyframes go from transparent to a grey with alpha 0x33 out of 0xff and back to
        // transparent. Values must be Integers, because the evaluator and the update listener both
        // cast to Integer.
        anim = ValueAnimator.ofObject(colorEvaluator, 0, 0x33bbbbbb, 0);
        anim.setDuration(600);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        anim.start();
    }

    public void stopBgAnimation() {
        if (anim != null) {
            anim.cancel();
            anim = null;
            // The background is reset only if an animator was recorded. That includes a flash that
            // already finished, since anim is cleared only here.
            setBackgroundColor(0);
        }
    }

    /**
     * ARGB 颜色渐变
     */
    public static class ColorEvaluator implements TypeEvaluator<Integer> {
        @Override
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int start = startValue;
            int end = endValue;
            // Interpolates each channel separately. Alpha uses >>> so it stays in 0–255. Halfway
            // from 0 to 0x33bbbbbb gives a=25 and r=g=b=93, which is 0x195d5d5d.
            int a = (start >>> 24) + (int) (((end >>> 24) - (start >>> 24)) * fraction);
            int r = ((start >> 16) & 0xff) + (int) ((((end >> 16) & 0xff) - ((start >> 16) & 0xff)) * fraction);
            int g = ((start >> 8) & 0xff) + (int) ((((end >> 8) & 0xff) - ((start >> 8) & 0xff)) * fraction);
            int b = (start & 0xff) + (int) (((end & 0xff) - (start & 0xff)) * fraction);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
