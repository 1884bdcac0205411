/*
 * Highlights every case-insensitive occurrence of a search keyword in a text with a color span.
 */
package com.belvitec.fiberhome.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtil {
    /**
     * 把text中与keyword匹配的部分用color着色（高亮搜索关键字）
     */
    public static CharSequence matcherSearchTitle(int color, String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString s = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return s;
        }
        // Pattern.quote makes the keyword literal, so "a.b" matches "a.b" or "A.B" but not "axb".
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
        while (m.find()) {
            // Each match gets a new span object, because setting the same span instance again
            // moves it instead of adding another.
            s.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
