/*
 * A titled single-choice list: this LinearLayout inflates a title and a ListView, and setData
 * installs the strings plus a click handler that tracks the chosen index in selectedPos. The
 * chosen row's icon switches to the selected drawable, and the previous row's icon goes back to
 * the unselected one. getSelectValue, clear and setValue read or change that same index, so
 * setData must run first to supply data and the adapter.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyBaseAdapter;

import java.util.List;

public class MyGridView extends LinearLayout {
    private TextView tv_title;
    private ListView mlistview;
    private Context context;

    public MyGridView(Context context) {
        this(context, null);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_selectview, this);
        mlistview = (ListView) findViewById(R.id.mlistview);
        tv_title = (TextView) findViewById(R.id.title);
    }

    private List<String> data;
    /**
     * -1 means nothing is chosen; any other value is an index into data.
     */
    private int selectedPos = -1;

    public void setData(String title, List<String> data) {
        this.data = data;
        tv_title.setText(title);
        MyAdapter adapter = new MyAdapter(context, data);
        mlistview.setAdapter(adapter);
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicking the row that is already chosen does nothing, so a click cannot clear
                // the choice.
                if (selectedPos != position) {
                    // ListView children cover only the visible rows, so the adapter position is
                    // offset by the first visible position. A scrolled-off old row gives null, and
                    // only the index changes.
                    View oldView = selectedPos != -1 ? mlistview.getChildAt(
                            selectedPos - mlistview.getFirstVisiblePosition()) : null;
                    if (oldView != null)
                        oldView.findViewById(R.id.toupiao_wenzi_item_icon)
                                .setBackgroundResource(R.drawable.icon_data_select2);
                    selectedPos = position;
                    view.findViewById(R.id.toupiao_wenzi_item_icon)
                            .setBackgroundResource(R.drawable.icon_data_select);
                }
            }
        });
    }

    /**
     * Returns an empty string when nothing is chosen.
     */
    public String getSelectValue() {
        if (selectedPos != -1)
            return data.get(selectedPos);
        else
            return "";
    }

    /**
     * Resets the choice to none, first restoring the unselected icon on the chosen row.
     */
    public void clear() {
        if (selectedPos != -1)
            mlistview.getChildAt(selectedPos)
                    .findViewById(R.id.toupiao_wenzi_item_icon)
                    .setBackgroundResource(R.drawable.icon_data_select2);
        selectedPos = -1;
    }

    public void setValue(String str) {
        // Every match updates the choice, so with duplicate strings the last one wins. A value not
        // in data leaves the choice unchanged.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(str)) {
                if (selectedPos != -1) {
                    // 记下旧位置，post 执行时 selectedPos 已是新值
                    final int oldPos = selectedPos;
                    mlistview.post(new Runnable() {
                        @Override
                        public void run() {
                            mlistview.getChildAt(oldPos)
                                    .findViewById(R.id.toupiao_wenzi_item_icon)
                                    .setBackgroundResource(
                                            R.drawable.icon_data_select2);
                        }
                    });
                }
                selectedPos = i;
                // Posted so the icon change runs after the list lays out its rows. The runnable
                // reads selectedPos when it runs, so it marks the latest choice.
                mlistview.post(new Runnable() {
                    @Override
                    public void run() {
                        mlistview.getChildAt(selectedPos)
                                .findViewById(R.id.toupiao_wenzi_item_icon)
                                .setBackgroundResource(R.drawable.icon_data_select);
                    }
                });
            }
        }
    }

    class MyAdapter extends MyBaseAdapter<String> {
        public MyAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.mygridview_item,
                        null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.toupiao_wenzi_item_icon);
                holder.mTextView = (TextView) convertView
                        .findViewById(R.id.toupiao_wenzi_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the text is bound here; the icon state is set by the click handler and by
            // setValue.
            holder.mTextView.setText(list.get(position));
            return convertView;
        }

        class ViewHolder {
            private ImageView icon;
            private TextView mTextView;
        }
    }
}
