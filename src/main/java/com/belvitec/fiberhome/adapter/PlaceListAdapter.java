/*
 * Shows place search results as two-line rows of name and address, and marks one chosen row by
 * giving its name a different color. setSelect stores the chosen position and redraws every
 * visible row so the previous choice loses its color.
 */
package com.belvitec.fiberhome.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 地点微调列表，选中项高亮
 */
public class PlaceListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<PoiInfo> list;
    /**
     * -1 matches no position, so no row is highlighted until setSelect is called.
     */
    private int select = -1;

    public PlaceListAdapter(LayoutInflater inflater, List<PoiInfo> list) {
        this.inflater = inflater;
        this.list = list;
    }

    public void setSelect(int position) {
        select = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiInfo info = list.get(position);
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        name.setText(info.name);
        // The color is set on every bind, not only for the selected row, because recycled views
        // would otherwise keep a highlight from an earlier position.
        name.setTextColor(position == select ? Color.parseColor("#007aff") : Color.parseColor("#333333"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.address);
        return convertView;
    }
}
