/*
 * Binds a pair of NewInfo items, wrapped in TwoVideo, to a two-cell video row. initView wires each
 * cell's layout to onVideoClick for its own item. setData fills both titles, digests, cover images
 * and corner flags, and ajustFontSize applies the global font level. A click opens the detail
 * screen for that item, and 500 ms later on the main thread that item's read count goes up by one,
 * it is marked viewed, and the whole pair held in twoVideo is rebound. Both cells are filled by
 * matching code, so a change to one usually needs mirroring in the other.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.IntentUtil;

public class VideoTwoHolder extends BaseInfoViewHolder<VideoTwoHolder.TwoVideo> {

    private ImageView videoPlaceHolder1;
    private TextView infoTitle1;
    private TextView infoDes1;
    private ImageView flagIV1;

    private ImageView videoPlaceHolder2;
    private TextView infoTitle2;
    private TextView infoDes2;
    private ImageView flagIV2;


    /**
     * Pair last bound. The click handlers read it and the delayed refresh rebinds it, so a clicked
     * item is always one of its two members.
     */
    private TwoVideo twoVideo;

    public VideoTwoHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_videotwo);
    }

    @Override
    protected void initView() {
        videoPlaceHolder1 = (ImageView) findViewById(R.id.video_1_placeholder);
        videoPlaceHolder2 = (ImageView) findViewById(R.id.video_2_placeholder);
        infoTitle1 = (TextView) findViewById(R.id.info_title1);
        infoTitle2 = (TextView) findViewById(R.id.info_title2);

        infoDes1 = (TextView) findViewById(R.id.info_des1);
        infoDes2 = (TextView) findViewById(R.id.info_des2);

        flagIV1 = (ImageView) findViewById(R.id.info_flag1);
        flagIV2 = (ImageView) findViewById(R.id.info_flag2);

        findViewById(R.id.video_1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any bind, or on an empty slot, does nothing.
                if (twoVideo != null && twoVideo.firstVideo != null) {
                    onVideoClick(twoVideo.firstVideo);
                }
            }
        });
        findViewById(R.id.video_2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (twoVideo != null && twoVideo.secondVideo != null) {
                    onVideoClick(twoVideo.secondVideo);
                }
            }
        });
    }

    @Override
    protected void setData(TwoVideo data) {
        this.twoVideo = data;
        // setData reads firstVideo and secondVideo without null checks, so callers pass a pair
        // with both items set.
        infoTitle1.setText(data.firstVideo.title);
        if (data.firstVideo.isView) {
            infoTitle1.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            infoTitle1.setTextColor(Color.parseColor("#333333"));
        }
        infoTitle2.setText(data.secondVideo.title);
        if (data.secondVideo.isView) {
            infoTitle2.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            infoTitle2.setTextColor(Color.parseColor("#333333"));
        }
        if (!TextUtils.isEmpty(data.firstVideo.digest)) {
            infoDes1.setText(data.firstVideo.digest);
            infoDes1.setVisibility(View.VISIBLE);
        } else {
            infoDes1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.secondVideo.digest)) {
            infoDes2.setText(data.secondVideo.digest);
            infoDes2.setVisibility(View.VISIBLE);
        } else {
            infoDes2.setVisibility(View.GONE);
        }
        // A cover loads only when the item has at least one title image. The first image becomes
        // an absolute URL through ResServer, which is passed true when the session has no company
        // info, and then Servers.newsRight is appended.
        if (data.firstVideo.titleImage != null && data.firstVideo.titleImage.size() > 0) {
            Glide.with(getContext()).load(ResServer.getAbsResUrl(data.firstVideo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop().placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoPlaceHolder1);
        }
        if (data.secondVideo.titleImage != null && data.secondVideo.titleImage.size() > 0) {
            Glide.with(getContext()).load(ResServer.getAbsResUrl(data.secondVideo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop().placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoPlaceHolder2);
        }
        // Flag precedence: type 4 gets the zhuanti badge; otherwise 100 or more views gets
        // tip_hot; otherwise a createDate accepted by isToDayInfo gets tip_new, and any other date
        // gets a transparent background. For example, type 1 with 150 views shows tip_hot even if
        // created today.
        if (data.firstVideo.type == 4) {//专题
            flagIV1.setBackgroundResource(R.drawable.zhuanti);
        } else if (data.firstVideo.pviews >= 100) {//热点
            flagIV1.setBackgroundResource(R.drawable.tip_hot);
        } else if (data.firstVideo.createDate != null) {//最新
            if (isToDayInfo(data.firstVideo.createDate)) {
                flagIV1.setBackgroundResource(R.drawable.tip_new);
            } else {
                flagIV1.setBackgroundResource(android.R.color.transparent);
            }
        }
        if (data.secondVideo.type == 4) {//专题
            flagIV2.setBackgroundResource(R.drawable.zhuanti);
        } else if (data.secondVideo.pviews >= 100) {//热点
            flagIV2.setBackgroundResource(R.drawable.tip_hot);
        } else if (data.secondVideo.createDate != null) {//最新
            if (isToDayInfo(data.secondVideo.createDate)) {
                flagIV2.setBackgroundResource(R.drawable.tip_new);
            } else {
                flagIV2.setBackgroundResource(android.R.color.transparent);
            }
        }
        ajustFontSize();
    }

    /**
     * Uses the same bundle keys as the single-video card, with type fixed at 3. The delayed task
     * changes newInfo but rebinds twoVideo, which redraws both cells. This works because newInfo
     * is the same object as one of the pair's members.
     */
    private void onVideoClick(final NewInfo newInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newInfo.id);
        bundle.putInt("position", position);
        bundle.putBoolean("isAtlas", newInfo.isAtlas);
        bundle.putString("categoryid", newInfo.categoryId);
        bundle.putInt("type", 3);
        IntentUtil.goToActivity(getContext(), InfoDetailActivity.class, bundle);
        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
            @Override
            public void run() {
                newInfo.pviews = newInfo.pviews + 1;
                newInfo.isView = true;
                setData(twoVideo);
            }
        }, 500);
    }

    /**
     * Titles and digests of both cells share one size per font level 1–5, e.g. level 4 gives 37 sp
     * for titles and 18 sp for digests; any other level leaves the sizes unchanged.
     */
    private void ajustFontSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                infoTitle1.setTextSize(16);
                infoTitle2.setTextSize(16);
                infoDes1.setTextSize(11);
                infoDes2.setTextSize(11);
                break;
            case 2:
                infoTitle1.setTextSize(24);
                infoTitle2.setTextSize(24);
                infoDes1.setTextSize(14);
                infoDes2.setTextSize(14);
                break;
            case 3:
                infoTitle1.setTextSize(30);
                infoTitle2.setTextSize(30);
                infoDes1.setTextSize(16);
                infoDes2.setTextSize(16);
                break;
            case 4:
                infoTitle1.setTextSize(37);
                infoTitle2.setTextSize(37);
                infoDes1.setTextSize(18);
                infoDes2.setTextSize(18);
                break;
            case 5:
                infoTitle1.setTextSize(42);
                infoTitle2.setTextSize(42);
                infoDes1.setTextSize(24);
                infoDes2.setTextSize(24);
                break;

        }
    }

    /**
     * Plain holder pairing two items for one row; setData expects both fields to be set.
     */
    public static class TwoVideo {
        public NewInfo firstVideo;
        public NewInfo secondVideo;

    }
}
