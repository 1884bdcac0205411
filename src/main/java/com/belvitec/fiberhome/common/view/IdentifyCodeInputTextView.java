/*
 * Custom-drawn code entry: digits come either from the soft keyboard through the input connection
 * or from hardware key events, and both paths go through inputDigit and deleteDigit, which edit
 * one shared buffer and redraw. The view marks itself as a text editor and asks for the number
 * keyboard on tap. The listener fires each time the buffer reaches CODE_LENGTH digits, so deleting
 * one and typing again fires it again.
 */
package com.belvitec.fiberhome.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * 验证码输入框：一排数字格子，输满 CODE_LENGTH 位数字时通知监听者
 */
public class IdentifyCodeInputTextView extends View {

    public static final int CODE_LENGTH = 6;

    private final StringBuilder code = new StringBuilder();
    private ICTextViewCompleteListener completeListener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IdentifyCodeInputTextView(Context context) {
        this(context, null);
    }

    public IdentifyCodeInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(dip(1));
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public interface ICTextViewCompleteListener {
        void onComplete(String identifyCode);
    }

    public void setICTextViewCompleteListener(ICTextViewCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 48dp per box, so 6 * 48 = 288dp wide and 48dp tall, limited by the parent's
        // measure specs.
        int width = resolveSize(dip(48) * CODE_LENGTH, widthMeasureSpec);
        int height = resolveSize(dip(48), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = dip(8);
        // Box side is the smaller of the width share after five gaps and the inner height: at 1080
        // by 144 pixels, gap 24, no padding, (1080 - 120) / 6 = 160 against 144 gives 144.
        float box = Math.min((getWidth() - getPaddingLeft() - getPaddingRight() - gap * (CODE_LENGTH - 1)) / CODE_LENGTH,
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centers the row: (1080 - 6 * 144 - 120) / 2 = 48 pixels of left margin in that example.
        float left = (getWidth() - box * CODE_LENGTH - gap * (CODE_LENGTH - 1)) / 2;
        float top = (getHeight() - box) / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < CODE_LENGTH; i++) {
            float x = left + i * (box + gap);
            // Highlights the box the next digit will go into; with all six filled, none is
            // highlighted.
            boxPaint.setColor(i == code.length() && isFocused() ? 0xFF1BB5EF : 0xFFCACACA);
            canvas.drawRect(x, top, x + box, top + box, boxPaint);
            if (i < code.length()) {
                // Subtracting half of ascent plus descent puts the glyphs' vertical center on the
                // box center.
                canvas.drawText(String.valueOf(code.charAt(i)), x + box / 2, top + box / 2 - (fm.ascent + fm.descent) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // Consumes every touch so that the ACTION_UP which opens the keyboard is received.
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // Keyboard input is routed into the same digit buffer as hardware keys.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // Each committed character is offered separately; non-digits and anything past six
                // digits are dropped.
                for (int i = 0; i < text.length(); i++) {
                    inputDigit(text.charAt(i));
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Removes one digit per character requested before the cursor.
                for (int i = 0; i < beforeLength; i++) {
                    deleteDigit();
                }
                return true;
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit key codes are consecutive, so KEYCODE_7 maps to '0' + 7 = '7'.
            inputDigit((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void inputDigit(char c) {
        if (c < '0' || c > '9' || code.length() >= CODE_LENGTH) {
            return;
        }
        code.append(c);
        invalidate();
        // Fires only on the append that makes the length exactly CODE_LENGTH.
        if (code.length() == CODE_LENGTH && completeListener != null) {
            completeListener.onComplete(code.toString());
        }
    }

    private void deleteDigit() {
        if (code.length() > 0) {
            code.deleteCharAt(code.length() - 1);
            invalidate();
        }
    }

    private int dip(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: 1dp at density 1.5 gives 2.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
