/*
 * Changes the size of only an EditText's hint by wrapping its text in an absolute-size span.
 */
package com.belvitec.fiberhome.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class TextViewUtils {
    /**
     * 单独设置提示文字的字号(sp)，不影响输入文字
     */
    public static void setTextHintSize(int sizeSp, EditText editText) {
        CharSequence hint = editText.getHint();
        if (hint == null) {
            return;
        }
        SpannableString ss = new SpannableString(hint.toString());
        // true makes the size count as density-independent pixels, so it scales with screen
        // density but not with the user's font scale. toString() drops any spans already on the
        // hint.
        ss.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }
}
