/*
 * Vertical letter index. The inner height is split evenly among the charIndex entries. onDraw
 * centres each letter in its slot and colours the chosen one. onTouchEvent maps the touch y to the
 * same slot and reports the letter only when the slot changes. Lifting or cancelling the touch
 * clears the highlight. The choose field is shared state between touch handling and drawing.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧字母索引条：竖排显示索引字母，手指按到哪个字母就通知监听者
 */
public class SideBar extends View {

    /**
     * Default index of A–Z plus "#"; setCharIndex replaces it.
     */
    private String[] charIndex = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private OnTouchingLetterChangedListener listener;
    /**
     * -1 means no slot is highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setCharIndex(String[] charIndex) {
        this.charIndex = charIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty index draws nothing, which also avoids dividing by a length of zero.
        if (charIndex.length == 0) {
            return;
        }
        // Example: 540px of inner height over 27 entries gives 20px per slot.
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / charIndex.length;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < charIndex.length; i++) {
            paint.setColor(i == choose ? 0xFF1BB5EF : 0xFF787878);
            // Ascent is negative, so subtracting (ascent + descent) / 2 puts the glyphs' vertical
            // middle on the slot centre.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(charIndex[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (charIndex.length == 0) {
            // Returning false when empty lets the touches pass on to other views.
            return false;
        }
        float itemHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / charIndex.length;
        // Example: y = 205 with 20px slots gives index 10, which is "K". Truncation toward zero
        // also maps touches just above the top padding to slot 0.
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                break;
            default:
                // Comparing with choose prevents repeat callbacks while the finger moves inside
                // one slot. The range check drops touches below the last slot.
                if (index != choose && index >= 0 && index < charIndex.length) {
                    choose = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(charIndex[index]);
                    }
                }
                break;
        }
        // Returning true keeps the later MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
