/*
 * Binds one shop item (ResponseShop.ObjList) to a row with its name, remaining stock, price and
 * the first of its images. setData keeps the item so that onItemClick can open WebViewActivity
 * with the whole item, which it does only when the item has a detail URL.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.ResponseShop;
import com.belvitec.fiberhome.moudle.WebViewActivity;

import java.util.List;

public class JifenHolder extends BaseInfoViewHolder<ResponseShop.ObjList> {

    private TextView item_name;
    private TextView item_num;
    private TextView item_value;
    private ImageView item_icon;
    private ResponseShop.ObjList data;

    public JifenHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_jifen);
    }

    @Override
    protected void initView() {
        // The divider colour is set in code to light grey (#cccccc) on every new holder.
        findViewById(R.id.separator_line).setBackgroundColor(Color.parseColor("#cccccc"));
        item_icon = (ImageView) findViewById(R.id.item_icon);
        item_name = (TextView) findViewById(R.id.item_name);
        item_num = (TextView) findViewById(R.id.item_num);
        item_value = (TextView) findViewById(R.id.item_value);

        findViewById(R.id.info_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    @Override
    protected void setData(ResponseShop.ObjList data) {
        this.data = data;
        item_name.setText(data.name);
        // Stock is shown inside a fixed label, e.g. stock 5 gives "剩余5件".
        item_num.setText("剩余" + data.stock + "件");
        item_value.setText(data.price);
        Gson gson = new Gson();
        // imgurl holds a JSON array of image paths that Gson parses into a raw List; a null imgurl
        // gives a null list, so no image is loaded.
        List<String> imgList = gson.fromJson(data.imgurl, List.class);
        // Only the first path is loaded, with the Servers.newsRight suffix; default_banner shows
        // until it arrives.
        if (imgList != null && imgList.size() > 0) {
            // 加载图片
            Glide.with(getContext()).load(ResServer.getAbsResUrl(imgList.get(0)) + Servers.newsRight).centerCrop().placeholder(R.drawable.default_banner)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(item_icon);
        }
    }

    @Override
    public void onItemClick() {
        // Rows with an empty or null detailurl ignore taps.
        if (!TextUtils.isEmpty(data.detailurl)) {
            WebViewActivity.startActivity(getContext(), data, true, true, true);
        }
    }
}
