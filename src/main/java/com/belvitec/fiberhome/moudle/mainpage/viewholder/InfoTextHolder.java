/*
 * Binds a NewInfo to a single text line made of position, a slash, count, three spaces and the
 * title; e.g. position 2, count 5 and title "News" give "2/5   News".
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.NewInfo;

// 纯文本形式
public class InfoTextHolder extends BaseInfoViewHolder<NewInfo> {

    private TextView titleView;

    public InfoTextHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_text);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.type_name);
    }

    @Override
    protected void setData(NewInfo newInfo) {
        titleView.setText(newInfo.position + "/" + newInfo.count + "   " + newInfo.title);
    }
}
