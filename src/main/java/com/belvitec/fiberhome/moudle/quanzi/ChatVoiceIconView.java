/*
 * Image view that plays a voice-message sound-wave animation. It picks a left or right frame
 * animation from the first ChatMessage attribute, defaulting to left. The constructor loads that
 * animation and parks it on its first frame, and startPlay and stopPlay then run and reset the
 * same AnimationDrawable.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvitec.R;

/**
 * 消息语音图像
 */
public class ChatVoiceIconView extends ImageView {

    private boolean isLeft;

    public ChatVoiceIconView(Context context) {
        this(context, null);
    }

    public ChatVoiceIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatMessage);
        isLeft = ta.getBoolean(0, true);
        ta.recycle();
        if (isLeft) {
            setImageResource(R.drawable.voice_left_anim);
        } else {
            setImageResource(R.drawable.voice_right_anim);
        }
        // The cast requires both drawable resources to be animation lists. Stopping and selecting
        // frame 0 shows a still icon until startPlay is called.
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void startPlay() {
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.start();
    }

    public void stopPlay() {
        AnimationDrawable animationDrawable = (AnimationDrawable) getDrawable();
        animationDrawable.stop();
        animationDrawable.selectDrawable(0);
    }
}
