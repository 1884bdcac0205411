/*
 * Binds one NewInfo item to a large video card. initView looks up the views once and wires three
 * click targets. setData fills the title, digest, source unit, counts, category and cover image. A
 * click opens either the full-screen player or the detail screen. Either way, a task posted to the
 * main thread 500 ms later counts one more view on the same NewInfo object, marks it viewed and
 * calls setData again, so the card shows a greyed title and the new count. Text sizes are
 * reapplied from the global FontSizeManager level on every bind.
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
import com.belvitec.fiberhome.moudle.mainpage.MainPageUtils;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.IntentUtil;

public class VideoBigHolder extends BaseInfoViewHolder<NewInfo> {

    private TextView videoCategoryTV;

    private ImageView videoPlaceHolderImg;
    private TextView videoTitleTV;
    private TextView videoDescriptionTV;

    private TextView infoUnitTV;
    //阅读数
    private TextView infoReadNumTV;
    //评论数
    private TextView infoCommentTV;

    /**
     * Item last passed to setData. The click handlers and the delayed refresh read and change this
     * same object, so it must be set before any click.
     */
    private NewInfo newInfo;

    public VideoBigHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_videobig);
    }

    @Override
    protected void initView() {
        videoPlaceHolderImg = (ImageView) findViewById(R.id.video_placeholder);
        videoTitleTV = (TextView) findViewById(R.id.video_title);
        videoDescriptionTV = (TextView) findViewById(R.id.video_des);
        infoUnitTV = (TextView) findViewById(R.id.info_unit);
        infoReadNumTV = (TextView) findViewById(R.id.info_readnum);
        infoCommentTV = (TextView) findViewById(R.id.info_comment);
        videoCategoryTV = (TextView) findViewById(R.id.video_category);

        // The play button goes to the full-screen player, while the text block and the cover image
        // both go to the detail screen.
        findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenPlay();
            }
        });
        findViewById(R.id.info_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetatil();
            }
        });
        videoPlaceHolderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetatil();
            }
        });
    }

    @Override
    protected void setData(NewInfo data) {
        this.newInfo = data;
        videoTitleTV.setText(data.title);
        // Viewed items get a light grey title (#bbbbbb) and unviewed ones dark grey (#333333); the
        // delayed refresh after a click switches this to the light colour.
        if (this.newInfo.isView) {
            videoTitleTV.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            videoTitleTV.setTextColor(Color.parseColor("#333333"));
        }
        if (!TextUtils.isEmpty(data.digest)) {
            videoDescriptionTV.setText(data.digest);
            videoDescriptionTV.setVisibility(View.VISIBLE);
        } else {
            videoDescriptionTV.setVisibility(View.GONE);
        }
        // Only the text before the first em dash is shown as the unit, e.g. a source "A—B" shows
        // "A", while a source with no dash is shown whole.
        if (!TextUtils.isEmpty(newInfo.source)) {
            String str[] = newInfo.source.split("—");
            infoUnitTV.setText(str[0]);
        } else {
            infoUnitTV.setText("");
        }
        infoReadNumTV.setText(MainPageUtils.getDisplayNumber(data.pviews));
        infoCommentTV.setText(MainPageUtils.getDisplayNumber(data.commentCount));
        // The comment count text is always set but only visible when the item allows comments.
        infoCommentTV.setVisibility(data.isComment ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(data.categoryName)) {
            videoCategoryTV.setVisibility(View.GONE);
        } else {
            videoCategoryTV.setVisibility(View.VISIBLE);
            videoCategoryTV.setText(data.categoryName);
        }
        // The cover is loaded only if the first title image maps to a non-empty URL through
        // BitmapUtil. The request itself is built from that same first image by ResServer, with
        // Servers.newsRight appended, and default_zixun shows until the image arrives.
        String url = "";
        if (data.titleImage != null && data.titleImage.size() > 0) {
            url = BitmapUtil.getBitmapUrl(data.titleImage.get(0));
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(ResServer.getAbsResUrl(data.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop().placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(videoPlaceHolderImg);
        }
        ajustFontSize();
    }

    /**
     * Opens the full-screen player for the current item, then after 500 ms on the main thread
     * counts one more view and rebinds, e.g. pviews 99 becomes 100 and the title turns light grey.
     */
    private void fullScreenPlay() {
        InfoDetailActivity.toFullScreenVideoActivity(getContext(), newInfo);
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
     * Opens InfoDetailActivity with the item id, this holder's position, the atlas flag, the
     * category id and a fixed type of 3, then schedules the same 500 ms view-count refresh as
     * fullScreenPlay.
     */
    private void toDetatil() {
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
                setData(newInfo);
            }
        }, 500);
    }

    /**
     * Maps the global font level 1–5 to title, description and unit sizes in sp, e.g. level 3
     * gives 30/16/16; any other level leaves the current sizes. The read and comment counts are
     * never resized here.
     */
    private void ajustFontSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                videoTitleTV.setTextSize(16);
                videoDescriptionTV.setTextSize(11);
                infoUnitTV.setTextSize(11);
                break;
            case 2:
                videoTitleTV.setTextSize(24);
                videoDescriptionTV.setTextSize(14);
                infoUnitTV.setTextSize(14);
                break;
            case 3:
                videoTitleTV.setTextSize(30);
                videoDescriptionTV.setTextSize(16);
                infoUnitTV.setTextSize(16);
                break;
            case 4:
                videoTitleTV.setTextSize(37);
                videoDescriptionTV.setTextSize(18);
                infoUnitTV.setTextSize(18);
                break;
            case 5:
                videoTitleTV.setTextSize(42);
                videoDescriptionTV.setTextSize(24);
                infoUnitTV.setTextSize(24);
                break;

        }
    }
}
