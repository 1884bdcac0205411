/*
 * A LinearLayout that can flash its background: startBgAnimation fades from transparent to the
 * translucent colour 0x33bbbbbb and back over 600 ms, and stopBgAnimation aborts a running flash
 * and clears the background.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvitec.fiberhome.moudle.quanzi.chat.BaseChatItemViewGroup;

public class ChatBgRemindLayout extends LinearLayout {

    private static final BaseChatItemViewGroup.ColorEvaluator colorEvaluator = new BaseChatItemViewGroup.ColorEvaluator();

    private ValueAnimator anim;

    public ChatBgRemindLayout(Context context) {
        this(context, null);
    }

    public ChatBgRemindLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBgAnimation() {
        // Stopping first keeps two animators from writing the background at once when flashes come
        // in quick succession.
        stopBgAnimation();

        anim = ValueAnimator.ofObject(colorEvaluator, 0, 0x33bbbbbb, 0);
        anim.setDuration(600);
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                setBackgroundColor(currentValue);
            }
        });
    }

    public void stopBgAnimation() {
        if (anim != null) {
            anim.cancel();
            anim = null;

            // Resetting to 0 leaves the background fully transparent even if the flash was cut off
            // at its peak.
            setBackgroundColor(0);
        }
    }
}
