/*
 * Copies text into a SpannableStringBuilder and places an ImageSpan over each bracketed code that
 * exactly matches a built-in emoji name. The images are sized at 1.3 × the view's text size.
 * Brackets that match no name stay as plain text.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字中的 emoji 代码（如"[微笑]"）显示成图片
 */
public class EmojiUtils {

    /**
     * Matches '[', then one or more characters that are not brackets, then ']'. In "[[微笑]", the
     * match is "[微笑]", starting at the second bracket.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static SpannableStringBuilder getEmotionContent(Context context, TextView tv, CharSequence source) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(source == null ? "" : source);
        // The cast applies to getTextSize alone. For example, 30.6px becomes 30, then 30 × 13 / 10
        // = 39px.
        int size = (int) tv.getTextSize() * 13 / 10;
        Matcher matcher = EMOJI_PATTERN.matcher(ssb);
        while (matcher.find()) {
            for (EmojiIconDatas.EmojiIcon icon : EmojiIconDatas.getDefaultEmojiData()) {
                if (icon.emojiName.equals(matcher.group())) {
                    Drawable drawable = context.getResources().getDrawable(icon.emojiIconId);
                    drawable.setBounds(0, 0, size, size);
                    // The span only covers the code's characters, so the underlying text still
                    // holds the code for copying or sending.
                    ssb.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
        return ssb;
    }
}
