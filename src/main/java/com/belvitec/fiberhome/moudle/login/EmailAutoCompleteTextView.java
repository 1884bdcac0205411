/*
 * Suggests full email addresses in the dropdown as the user types an account name. A custom Filter
 * on a throwaway ArrayAdapter replaces the adapter's list with the output of suggest for the
 * current text. Every entry therefore comes from the fixed suffix list, not from stored data.
 */
package com.belvitec.fiberhome.moudle.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框：输入账号时在下拉列表中补全常用邮箱后缀
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] EMAIL_SUFFIXES = {"@qq.com", "@163.com", "@126.com", "@sina.com",
            "@sohu.com", "@139.com", "@outlook.com", "@hotmail.com", "@gmail.com"};

    public EmailAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Suggestions start from the first typed character.
        setThreshold(1);
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        // performFiltering runs off the UI thread; suggest touches no views, so
                        // calling it here is fine.
                        List<String> suggestions = suggest(constraint == null ? "" : constraint.toString());
                        FilterResults results = new FilterResults();
                        results.values = suggestions;
                        results.count = suggestions.size();
                        return results;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Replaces the previous suggestions rather than adding to them.
                        clear();
                        if (results.values != null) {
                            addAll((List<String>) results.values);
                        }
                        notifyDataSetChanged();
                    }
                };
            }
        });
    }

    /** 账号 + 与已输入部分匹配的邮箱后缀 */
    static List<String> suggest(String input) {
        List<String> suggestions = new ArrayList<>();
        // Splits at the first '@': "abc@16" gives name "abc" and typed suffix "@16", which matches
        // "@163.com" only.
        int at = input.indexOf('@');
        String name = at >= 0 ? input.substring(0, at) : input;
        String typedSuffix = at >= 0 ? input.substring(at) : "";
        // Text that is empty before the '@' gives no suggestions.
        if (name.length() > 0) {
            for (String suffix : EMAIL_SUFFIXES) {
                // An empty typed suffix matches all nine suffixes. A suffix already typed in full
                // is skipped, so a finished address is not suggested back.
                if (suffix.startsWith(typedSuffix) && !suffix.equals(typedSuffix)) {
                    suggestions.add(name + suffix);
                }
            }
        }
        return suggestions;
    }
}
