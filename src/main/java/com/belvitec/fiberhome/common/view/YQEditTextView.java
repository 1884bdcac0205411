/*
 * Puts the platform clear icon in the right compound drawable slot only while the field has focus
 * and text, re-checking on every text or focus change. Lifting a finger over that area clears the
 * text.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 输入框：有内容且获得焦点时右侧显示清除按钮，点击清空
 */
public class YQEditTextView extends EditText {

    private Drawable clearDrawable;

    public YQEditTextView(Context context) {
        this(context, null);
    }

    public YQEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.2 times the text size, so 40px text gives a 48px square;
        // setCompoundDrawables uses these bounds as they are.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // The field is not yet focused here, so the icon starts hidden.
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // The hit test uses only x: the touch must end within the icon's width of the right
        // padding. With a width of 600, right padding of 20 and a 48px icon, that means x >= 532.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        // onTextChanged can run inside the superclass constructor, before clearDrawable is
        // assigned, and this return covers that case.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] ds = getCompoundDrawables();
        boolean show = isFocused() && !TextUtils.isEmpty(getText());
        // The left, top and bottom drawables, for example from XML, are kept as they are.
        setCompoundDrawables(ds[0], ds[1], show ? clearDrawable : null, ds[3]);
    }
}
