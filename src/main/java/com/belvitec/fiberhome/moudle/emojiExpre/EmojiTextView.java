/*
 * TextView that passes all setText calls through withEmoji, which EmojiEditText also uses.
 * withEmoji returns the text unchanged when it has no '[' or already carries ImageSpans. Otherwise
 * it returns the EmojiUtils conversion.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文字时把其中的 emoji 代码（如"[微笑]"）显示成图片的 TextView
 */
public class EmojiTextView extends TextView {

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(withEmoji(this, text), type);
    }

    /** 含 emoji 代码且还未转换过时转换成带图片的文字 */
    static CharSequence withEmoji(TextView tv, CharSequence text) {
        // Finding no '[' skips the regex scan, because no code can be present.
        if (TextUtils.isEmpty(text) || TextUtils.indexOf(text, '[') < 0) {
            return text;
        }
        // Existing ImageSpans mean the text was already converted, for example when a converted
        // Spanned is set again, so it is not converted twice.
        if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0) {
            return text;
        }
        return EmojiUtils.getEmotionContent(tv.getContext(), tv, text);
    }
}
