/*
 * Binds one news record into a video list row inflated from activity_zixun_video. initView caches
 * the child views and wires the like and share icons to short toasts. setData colours the title by
 * read state, hides the divider when isBottom is true, and passes the record's live flag and
 * attachment list to initVideo.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.List;

public class ZixunBannerView4 extends LinearLayout {

    private TextView item_title;
    private TextView item_time;
    private TextView item_count;
    private ImageView zixun_item_iv;
    private ImageView iv_zan;
    private ImageView iv_share;
    private Context context;

    /**
     * Holds the value inflate returns when given this as root, which LayoutInflater returns as
     * that root, so it refers to this view itself.
     */
    private ViewGroup rootView;

    private View line;

    public ZixunBannerView4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZixunBannerView4(Context context) {
        // Delegates to the two-argument constructor with null attributes, so both paths run
        // initView exactly once.
        this(context, null);
    }

    private void initView(Context context) {
        this.context = context;

        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.activity_zixun_video, this);
        item_title = (TextView) rootView.findViewById(R.id.tv_title);
        item_time = (TextView) rootView.findViewById(R.id.iv_time);
        item_count = (TextView) rootView.findViewById(R.id.iv_count);
        iv_zan = (ImageView) rootView.findViewById(R.id.iv_zan);
        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        zixun_item_iv = (ImageView) rootView.findViewById(R.id.iv_iamge);
        line = rootView.findViewById(R.id.line);

        // Tapping the like or share icon only shows a short toast with a fixed label.
        iv_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort("ZAN");
            }
        });
        iv_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort("SHARE");
            }
        });

    }

    public void setData(NewInfo newInfo, Activity activity, boolean isBottom) {

        if (newInfo.isView) {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#3d3d3d"));
        }

        // A true isBottom hides the divider line and false shows it, so a reused row gets its
        // divider back once it is no longer last.
        if(isBottom)
        {
            line.setVisibility(View.GONE);
        }
        else
        {
            line.setVisibility(View.VISIBLE);
        }

        // Hands the live flag and attachment list to initVideo on every bind.
        initVideo(newInfo.islive, newInfo.attachList);
    }

    /********************************* 视频相关 ***************************************/


    private void initVideo(boolean islive, List<String> attachList) {
    }

}
