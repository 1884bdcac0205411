/*
 * Input filter that rejects any inserted text containing a non-ASCII character; its constructor
 * installs it on the given EditText.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * 禁止输入中文
 *
 * 构造时会把自身追加到 editText 已有的过滤器之后。
 */

public class NoCNInputFilter implements InputFilter {
    final EditText editText;

    public NoCNInputFilter(EditText editText) {
        this.editText = editText;
        InputFilter[] filters = editText.getFilters();
        if (filters != null) {
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            newFilters[filters.length] = this;
            this.editText.setFilters(newFilters);
        } else {
            this.editText.setFilters(new InputFilter[]{this});
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A rejected insert is dropped as a whole, so pasting "abé" inserts nothing, and the
        // cursor is put back at the insertion point.
        if (isCN(source.toString())) {
            editText.setSelection(dstart);
            source = "";
        }
        return source;
    }

    public boolean isCN(String s) {
        boolean isCN = false;
        try {
            String name = s;
            byte[] bytes = name.getBytes("UTF-8");
            // Every character outside ASCII encodes to more than one UTF-8 byte, so more bytes
            // than chars marks the text. For example, "aé" is 2 chars but 3 bytes.
            if (bytes.length != name.length()) {
                isCN = true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return isCN;
    }
}
