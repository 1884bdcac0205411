/*
 * Binds one order (ResponseOrder.ObjList) to a row with the goods name, a status text coloured by
 * its value and an image. setData stores the order for onItemClick. When the order has a detail
 * URL, onItemClick opens it in WebViewActivity and then passes InfoActivity to
 * ActivityCollector.finishActivity; an empty URL does nothing.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.ResponseOrder;
import com.belvitec.fiberhome.moudle.WebViewActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;

import java.util.List;

public class OrderHolder extends BaseInfoViewHolder<ResponseOrder.ObjList> {

    private TextView item_name;
    private TextView item_value;
    private ImageView item_icon;
    private ResponseOrder.ObjList data;

    public OrderHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_order);
    }

    @Override
    protected void initView() {
        findViewById(R.id.separator_line).setBackgroundColor(Color.parseColor("#cccccc"));
        item_icon = (ImageView) findViewById(R.id.item_icon);
        item_name = (TextView) findViewById(R.id.item_name);
        item_value = (TextView) findViewById(R.id.item_value);
        findViewById(R.id.info_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });

    }

    @Override
    protected void setData(ResponseOrder.ObjList data) {
        this.data = data;
        item_name.setText(data.goodname);
        // statedesc must be non-null because equals is called on it. "待领取" turns the text red
        // (#ff3e3e), "已结束" light grey (#aaaaaa), and any other status dark grey (#3d3d3d).
        item_value.setText(data.statedesc);
        // 待领取
        if (data.statedesc.equals("待领取")) {
            item_value.setTextColor(Color.parseColor("#ff3e3e"));
        } else if (data.statedesc.equals("已结束")) {
            item_value.setTextColor(Color.parseColor("#aaaaaa"));
        } else {
            item_value.setTextColor(Color.parseColor("#3d3d3d"));
        }
        // imgurl can be a JSON array or a single path. The array's first entry is loaded; if
        // parsing throws, the catch loads imgurl itself as one path. Unlike the shop row, no URL
        // suffix or disk-cache strategy is set.
        try {
            Gson gson = new Gson();
            List<String> imgList = gson.fromJson(data.imgurl, List.class);
            if (imgList != null && imgList.size() > 0) {
                // 加载图片
                Glide.with(getContext()).load(ResServer.getAbsResUrl(imgList.get(0))).centerCrop().placeholder(R.drawable.default_banner).crossFade().into(item_icon);
            }
        } catch (Exception e) {
            // 加载图片
            Glide.with(getContext()).load(ResServer.getAbsResUrl(data.imgurl)).centerCrop().placeholder(R.drawable.default_banner).crossFade().into(item_icon);
        }
    }

    @Override
    public void onItemClick() {
        if (!TextUtils.isEmpty(data.detailurl)) {
            WebViewActivity.startActivity(getContext(), data.detailurl, true, true);
            // Runs only after the web view has been started, so the detail page is launched before
            // InfoActivity is handed to ActivityCollector.
            ActivityCollector.finishActivity(InfoActivity.class);
        }
    }
}
