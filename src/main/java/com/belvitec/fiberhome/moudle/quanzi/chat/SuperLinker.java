/*
 * Formats chat text for display. EmojiUtils first turns emoji codes into a spannable, then each
 * WEB_URL match in that text becomes a clickable span that opens WebViewActivity. isOnlyUrl
 * separately tests whether an entire message is one web address.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiUtils;

import java.util.regex.Matcher;

/**
 * 聊天文字中的网址：显示为可点击链接（在应用内浏览器打开），emoji 代码显示为图片
 */
public class SuperLinker {

    /**
     * 整段文字是否只是一个网址（此时按链接消息发送）
     */
    public static boolean isOnlyUrl(String text) {
        // Null or empty text gives false. The trimmed text must match as a whole, so a web address
        // followed by other words does not count.
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }

    public static void setSuperLinkAttribute(final Context context, String content, TextView textView) {
        SpannableStringBuilder ssb = EmojiUtils.getEmotionContent(context, textView, content);
        // Matching runs on the emoji-processed text, so match offsets refer to that text and spans
        // go onto it directly.
        Matcher matcher = Patterns.WEB_URL.matcher(ssb);
        while (matcher.find()) {
            final String url = matcher.group();
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.startActivity(context, url.contains("://") ? url : "http://" + url, false, true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
        // Without LinkMovementMethod the spans would display, but taps on them would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
