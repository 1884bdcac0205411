/*
 * Feeds a list with one two-line row per contact: the name array fills the first line and the
 * phone array the second, matched by index. Rows are reused through convertView, and getItem
 * returns the phone number at a position.
 */
package com.belvitec.fiberhome.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 拨号选择列表：每行一个联系人姓名及电话
 */
public class CallAdapter extends BaseAdapter {

    private final Activity activity;
    private final String[] phones;
    private final String[] names;

    public CallAdapter(Activity activity, String[] phones, String[] names) {
        this.activity = activity;
        this.phones = phones;
        this.names = names;
    }

    @Override
    public int getCount() {
        // Uses the shorter array so a length mismatch never indexes past either one; with 3 names
        // and 2 phones only 2 rows show.
        return Math.min(phones.length, names.length);
    }

    @Override
    public Object getItem(int position) {
        return phones[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(names[position]);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(phones[position]);
        return convertView;
    }
}
