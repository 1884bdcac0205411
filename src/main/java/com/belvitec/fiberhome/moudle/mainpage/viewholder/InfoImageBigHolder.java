/*
 * Binds one NewInfo to a list row with a single large cover image, title, source label, read and
 * comment counts and a hot/new badge. initView looks up the child views once and sends taps on the
 * row's root layout to onItemClick. setData stores the item, fills every view from it and then
 * applies the font scale. onItemClick opens a screen chosen by the item's type. Then, 500 ms later
 * on the main thread, it marks the same NewInfo as viewed, raises its read count and calls setData
 * again, so the row refreshes without an adapter update.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.mainpage.MainPageUtils;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.zixun.OnlyAtlasActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyTextUtils;

// 一张大图
public class InfoImageBigHolder extends BaseInfoViewHolder<NewInfo> {

    private ImageView placeholderIV;
    private TextView typeTV;
    private TextView titleTV;
    private TextView readnumTV;
    private TextView commentTV;
    private ImageView flagIV;
    private ImageView videoFlag;

    /**
     * Item from the latest setData call; onItemClick reads it, so setData must run before the row
     * can be tapped.
     */
    private NewInfo newInfo;

    public InfoImageBigHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_image);
    }

    @Override
    protected void initView() {
        titleTV = (TextView) findViewById(R.id.tv_title);
        typeTV = (TextView) findViewById(R.id.iv_type);
        readnumTV = (TextView) findViewById(R.id.item_read);
        commentTV = (TextView) findViewById(R.id.item_comment);
        flagIV = (ImageView) findViewById(R.id.iv_flag);
        videoFlag = (ImageView)findViewById(R.id.iv_video_flag);
        placeholderIV = (ImageView) findViewById(R.id.iv_iamge);
        findViewById(R.id.imag_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    @Override
    protected void setData(NewInfo newInfo) {
        this.newInfo = newInfo;
        // Only the first titleImage entry is loaded; with a null or empty list no image load is
        // started.
        if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
            // The URL is ResServer's absolute path, with the second argument true when the session
            // has no company info, followed by the Servers.newsUp suffix; centerCrop fills the
            // view, default_zixun shows while loading, and SOURCE disk caching keeps the fetched
            // original.
            Glide.with(getContext()).load(ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsUp)
                    .centerCrop().placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(placeholderIV);
        }

        // Types 3 and 6 show the video marker; every other type sets it to GONE, which also clears
        // a marker left by an item bound earlier to this holder.
        if(newInfo.type == 3 || newInfo.type == 6){
            videoFlag.setVisibility(View.VISIBLE);
        }else{
            videoFlag.setVisibility(View.GONE);
        }
        // 是否已读
        if (newInfo.isView) {
            // Viewed items get a light grey title (#bbbbbb) and unviewed ones a dark grey title
            // (#333333); the delayed task in onItemClick sets isView, so the title lightens after
            // a tap.
            titleTV.setText(newInfo.title);
            titleTV.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            titleTV.setText(newInfo.title);
            titleTV.setTextColor(Color.parseColor("#333333"));
        }

        readnumTV.setText(MainPageUtils.getDisplayNumber(newInfo.pviews));
        if (!MyTextUtils.isEmpty(newInfo.source)) {
            typeTV.setVisibility(View.VISIBLE);
            // Only the text before the first em dash is shown, e.g. "Daily—Tech" shows "Daily"; a
            // source without a dash appears whole.
            typeTV.setText(newInfo.source.split("—")[0]);
        } else {
            typeTV.setVisibility(View.GONE);
        }
        // 是否开启评论
        if (newInfo.isComment) {
            // When comments are off, the count view is hidden rather than showing zero.
            commentTV.setText(MainPageUtils.getDisplayNumber(newInfo.commentCount));
            commentTV.setVisibility(View.VISIBLE);
        } else {
            commentTV.setVisibility(View.GONE);
        }

        // Hot wins over new: 100 or more views shows tip_hot even for an item created today. Below
        // 100, tip_new shows only when createDate is non-null and isToDayInfo accepts it;
        // otherwise the badge is hidden. E.g. a tap at 99 views raises pviews to 100, and the
        // rebind switches the badge to hot.
        flagIV.setVisibility(View.VISIBLE);
        if (newInfo.pviews >= 100) {
            flagIV.setBackgroundResource(R.drawable.tip_hot);
        } else if (newInfo.createDate != null && isToDayInfo(newInfo.createDate)) {
            flagIV.setBackgroundResource(R.drawable.tip_new);
        } else {
            flagIV.setVisibility(View.GONE);
        }
        // Runs last, so the sizes from FontSizeManager replace the layout's sizes on every bind.
        ajustFontSize();
    }

    /**
     * Type 4 opens the department screen by id. Type 2 with isAtlas opens the atlas viewer at
     * index 0. Every other item opens the detail screen with its id, the holder's position, atlas
     * flag, category and type.
     */
    @Override
    public void onItemClick() {
        // 跳转到详细界面
        if (newInfo.type == 4) {
            // 跳转到部门界面
            DepartmentActivity.toActivity(getContext(), newInfo.id);
        } else {
            if (newInfo.type == 2 && newInfo.isAtlas) {
                // 跳到图集
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", 0);
                bundle.putInt("position2", 0);
                bundle.putBoolean("isOpenFromTuJi", true);
                IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", position);
                bundle.putBoolean("isAtlas", newInfo.isAtlas);
                bundle.putString("categoryid", newInfo.categoryId);
                bundle.putInt("type", newInfo.type);
                IntentUtil.goToActivity(getContext(), InfoDetailActivity.class, bundle);
            }
        }
        // The delay lets the new screen start before the row is rebound. The task changes the
        // NewInfo object itself, so the read state and count stay updated when the adapter later
        // rebinds this same object.
        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
            @Override
            public void run() {
                newInfo.pviews = newInfo.pviews + 1;
                newInfo.isView = true;
                setData(newInfo);
            }
        }, 500);
    }

    /**
     * Maps FontSizeManager levels 1 to 5 to title and source sizes in sp, from 16/11 up to 42/24;
     * any other level leaves both sizes unchanged. The read and comment counts always keep their
     * layout sizes.
     */
    private void ajustFontSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                titleTV.setTextSize(16);
                typeTV.setTextSize(11);
                break;
            case 2:
                titleTV.setTextSize(24);
                typeTV.setTextSize(14);
                break;
            case 3:
                titleTV.setTextSize(30);
                typeTV.setTextSize(16);
                break;
            case 4:
                titleTV.setTextSize(37);
                typeTV.setTextSize(18);
                break;
            case 5:
                titleTV.setTextSize(42);
                typeTV.setTextSize(24);
                break;
        }
    }
}
