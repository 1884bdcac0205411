/*
 * Shows each search word as a single-line text row, backed directly by the given list.
 */
package com.belvitec.fiberhome.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 搜索词列表
 */
public class SearchAdapter extends ArrayAdapter<String> {

    public SearchAdapter(Context context, List<String> words) {
        super(context, android.R.layout.simple_list_item_1, words);
    }
}
