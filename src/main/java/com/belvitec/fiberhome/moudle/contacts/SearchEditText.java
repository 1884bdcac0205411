/*
 * EditText that always has a left search icon and padding. While the field is empty, unfocused and
 * not pinned left, onDraw shifts the whole content right by half of the unused width, so the icon
 * and hint sit in the middle. Focus changes and setIconLeft trigger a redraw so this choice is
 * made again. Each edit is passed to an optional listener after the text changes.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.belvitec.R;

/**
 * 搜索框：左侧放大镜图标，空内容且未获得焦点时图标和提示文字一起居中，
 * 否则图标靠左；文字变化时回调 OnTextChangeListener
 */
public class SearchEditText extends EditText {

    /**
     * When true, the icon stays on the left even when the field is empty and unfocused.
     */
    private boolean iconLeft;
    private OnTextChangeListener onTextChangeListener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default icon is added only when the layout gave no left drawable. setBounds is
        // required because setCompoundDrawables draws with the bounds exactly as set.
        if (getCompoundDrawables()[0] == null) {
            Drawable icon = getResources().getDrawable(R.drawable.icon_search_gray);
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            setCompoundDrawables(icon, null, null, null);
        }
        if (getCompoundDrawablePadding() == 0) {
            // The 6dp gap is converted to pixels by density. For example, 6 × 3.0 = 18px.
            setCompoundDrawablePadding((int) (6 * getResources().getDisplayMetrics().density));
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener may be attached after construction, and the null check covers edits
                // made before that.
                if (onTextChangeListener != null) {
                    onTextChangeListener.doTextChange(s);
                }
            }
        });
    }

    public interface OnTextChangeListener {
        void doTextChange(Editable s);
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    /** 固定图标靠左 */
    public void setIconLeft(boolean iconLeft) {
        this.iconLeft = iconLeft;
        invalidate();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        // The centring applies only when all four conditions hold. Once the user types or focuses
        // the field, drawing falls back to the normal left layout.
        boolean center = !iconLeft && !isFocused() && TextUtils.isEmpty(getText()) && left != null;
        if (center) {
            CharSequence hint = getHint();
            // A missing hint counts as zero width, so only the icon and padding are centred.
            float textWidth = hint == null ? 0 : getPaint().measureText(hint.toString());
            float bodyWidth = left.getBounds().width() + getCompoundDrawablePadding() + textWidth;
            float space = getWidth() - getPaddingLeft() - getPaddingRight();
            canvas.save();
            // Example: icon 40px + padding 18px + hint 120px = 178px, in 400px of space, gives a
            // 111px shift. Math.max stops a narrow field from shifting left.
            canvas.translate(Math.max(0, (space - bodyWidth) / 2), 0);
            super.onDraw(canvas);
            // Restoring undoes the translation, so later drawing is not offset.
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
