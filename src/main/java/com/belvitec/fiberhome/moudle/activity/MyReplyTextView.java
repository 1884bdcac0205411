/*
 * Shows one reply line of the form "name1回复name2：content" (or "name1：content") with each user name
 * as a clickable blue span, and highlights a span while it is pressed. setHtmlText builds the
 * spanned text and installs LinkMovementMethod. onTouchEvent lets that movement method handle the
 * touch first, then keeps the pressed span's range in mStart/mEnd, painting a gray background on
 * down and a transparent one on up or cancel. A span click puts the user id in a bundle and passes
 * it to IntentUtil.goToActivity with QuanZiInfoDetailActivity.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvitec.fiberhome.moudle.emojiExpre.EmojiTextView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.IntentUtil;

/**
 * HTML文本控件
 */
public class MyReplyTextView extends EmojiTextView {
    // 匹配的起始位
    private int mStart = -1;
    /**
     * End of the pressed span's range; together with mStart, -1 means no span is currently
     * highlighted.
     */
    private int mEnd = -1;
    /**
     * Kept for MyClickSpan, which uses it to open the user detail screen.
     */
    private Context mContext;
    private String commendId;

    public MyReplyTextView(Context context) {
        super(context);
        mContext = context;
    }

    public MyReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs the normal TextView handling first so the movement method can dispatch the span
        // click; this result is returned unchanged only when the text is empty or not a Spannable.
        boolean bResult = super.onTouchEvent(event);
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Maps the touch to a character offset: remove the padding, add the scroll, find the line
        // at y, then find the offset at x on that line.
        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();
        x += getScrollX();
        y += getScrollY();
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && text instanceof Spannable) {
            Spannable buffer = (Spannable) text;
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            // No link is under the finger, so any highlight is undone, the selection is dropped
            // and the event is reported as not consumed.
            if (0 == link.length) {
                if (mStart >= 0 && mEnd >= mStart) {
                    buffer.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mStart = -1;
                    mEnd = -1;
                }
                Selection.removeSelection(buffer);
                bResult = false;
            } else {
                // The first span's bounds are remembered so that up or cancel repaints the same
                // range, even if the finger has moved since.
                if (MotionEvent.ACTION_DOWN == action) {
                    mStart = buffer.getSpanStart(link[0]);
                    mEnd = buffer.getSpanEnd(link[0]);
                    if (mStart >= 0 && mEnd >= mStart) {
                        buffer.setSpan(new BackgroundColorSpan(0xFFDDDDDD), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
                    if (mStart >= 0 && mEnd >= mStart) {
                        buffer.setSpan(new BackgroundColorSpan(0x00000000), mStart, mEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mStart = -1;
                        mEnd = -1;
                    }
                }
                // Touches over a link are always consumed.
                bResult = true;
            }
        }
        return bResult;
    }

    @Override
    public boolean hasFocusable() {
        // Reports no focusable content, so the view does not count as holding a focus target even
        // though a movement method is set.
        return false;
    }

    /**
     * content1 is stored as commendId; rid and the two positions are only handed on to the spans.
     * Example: userName1 "Ann", userName2 "Bob" and content "hi" give "Ann回复Bob：hi", with spans
     * over 0–3 and 5–8, because "Ann回复" has length 5.
     */
    public void setHtmlText(String content1, String userId1, String userName1, String userId2, String userName2, String content, int rid, int CurrCommentPosition, int CurrReplyPosition) {
        this.commendId = content1;
        // A null or empty first name becomes "" so the length arithmetic below works; the first
        // span is then empty.
        if (TextUtils.isEmpty(userName1)) {
            userName1="";
        }
        String myString;
        if (!TextUtils.isEmpty(userName2)) {
            myString = userName1+"回复"+userName2+"：" + content;
        } else {
            myString = userName1+"：" + content;
        }

        SpannableString ss = new SpannableString(myString);
        ss.setSpan(new MyClickSpan(userId1, userName1, userId1, userName1, rid, CurrCommentPosition, CurrReplyPosition), 0, userName1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(userName2)) {
            ss.setSpan(new MyClickSpan(userId2, userName2, userId1, userName1, rid, CurrCommentPosition, CurrReplyPosition), (userName1+"回复").length(), (userName1+"回复"+userName2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The spans receive clicks only through LinkMovementMethod.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(ss);
    }

    /**
     * Clickable span for one user name. The first id/name pair is the user this span shows and the
     * one opened on click; the second pair is always the reply's author, userId1/userName1.
     */
    public class MyClickSpan extends ClickableSpan {
        private String mReplyUserId;
        private String mReplyName;
        private String userId;
        private String userName;
        private int rId;
        private int currCommentPosition;
        private int currReplyPosition;

        MyClickSpan(String userId1, String userName1, String userId2, String userName2, int rId, int mCurrCommentPosition,
                    int mCurrReplyPosition) {
            this.mReplyUserId = userId1;
            this.mReplyName = userName1;
            this.userId = userId2;
            this.userName = userName2;
            this.rId = rId;
            this.currCommentPosition = mCurrCommentPosition;
            this.currReplyPosition = mCurrReplyPosition;
        }

        @Override
        public void onClick(View widget) {
            Spannable spannable = (Spannable) ((TextView) widget).getText();
            // Clears the selection the movement method leaves behind, then opens the detail screen
            // for this span's user under the key "id".
            Selection.removeSelection(spannable);
            Bundle bundle = new Bundle();
            bundle.putString("id",mReplyUserId);
            IntentUtil.goToActivity(mContext, QuanZiInfoDetailActivity.class,bundle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drawn as opaque blue, without an underline.
            ds.setUnderlineText(false);
            ds.setColor(0xFF00AEEF);
        }
    }
}
