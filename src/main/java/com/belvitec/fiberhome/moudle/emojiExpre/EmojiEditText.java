/*
 * EditText that passes every setText call through EmojiTextView.withEmoji, so emoji codes in text
 * that is set programmatically, such as a restored draft, show as images.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 表情输入框：设置的文字（如恢复的草稿）中的 emoji 代码显示成图片
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(EmojiTextView.withEmoji(this, text), type);
    }
}
