/*
 * Binds one news record into a three-picture list row inflated from activity_zixun_main_item2. The
 * constructors inflate the layout into the view and cache its child views. setData then fills the
 * title, source, read and comment counts and a hot/new or topic tag, requests up to three pictures
 * through Glide, and installs a click listener on the picture strip. The labels and tag are only
 * updated when the record has at least one title image; otherwise the strip is hidden. Tapping the
 * strip picks a target screen from the record's type and atlas flag.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * setData can be called repeatedly on the same instance, for example when a list reuses rows; each
 * call overwrites the state it reaches and leaves views it does not reach as they were.
 */
public class ZixunBannerView extends LinearLayout {

    private TextView item_title;
    private TextView iv_type;
    private TextView item_read;
    private TextView item_zan;
    private ImageView imageview1;
    private ImageView imageview2;
    private ImageView imageview3;
    private ImageView iv_zhuanti;
    private LinearLayout image_view;
    private ImageView iv_hot;
    /**
     * Kept so setData and the click listener can start Glide loads and launch activities after
     * construction.
     */
    private Context context;

    public ZixunBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZixunBannerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflating with this as root attaches the layout's views to this view itself, so the lookups
     * below search the newly added children; both constructors run it, so the fields are set
     * before any setData call.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_zixun_main_item2, this);
        item_title = (TextView) view.findViewById(R.id.item_title);
        iv_type = (TextView) view.findViewById(R.id.iv_type);
        item_read = (TextView) view.findViewById(R.id.item_read);
        item_zan = (TextView) view.findViewById(R.id.item_zan);
        iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
        iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
        imageview1 = (ImageView) view.findViewById(R.id.imageview1);
        imageview2 = (ImageView) view.findViewById(R.id.imageview2);
        imageview3 = (ImageView) view.findViewById(R.id.imageview3);
        image_view = (LinearLayout) view.findViewById(R.id.image_view);

    }

    public void setData(final NewInfo newInfo) {

        // Read items get a light grey title and unread ones a dark grey title; the text is the
        // same in both branches.
        if (newInfo.isView) {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#3d3d3d"));
        }

        // Everything down to the matching else runs only when there is at least one title image;
        // with a null or empty list the strip is hidden and the counts, source and tag keep
        // whatever they showed before.
        if (newInfo.titleImage != null && newInfo.titleImage.size() != 0) {
            image_view.setVisibility(View.VISIBLE);
            item_read.setText(String.valueOf(newInfo.pviews));

            if (!MyTextUtils.isEmpty(newInfo.source)) {
                iv_type.setVisibility(View.VISIBLE);
                // The source is cut at the first em dash and only the part before it is shown, so
                // "Daily—Sports" becomes "Daily"; a source without the dash is shown whole.
                iv_type.setText(newInfo.source.split("—")[0]);
            }else {
                iv_type.setVisibility(View.GONE);
            }

            if (newInfo.isComment) {
                item_zan.setVisibility(View.VISIBLE);
                item_zan.setText(String.valueOf(newInfo.commentNum));
            } else {
                item_zan.setVisibility(View.GONE);
            }

            // Type 4 swaps the hot/new tag for the topic tag; the tag background below is still
            // computed even when the hot tag is hidden.
            if (newInfo.type == 4) {
                iv_zhuanti.setVisibility(View.VISIBLE);
                iv_hot.setVisibility(View.GONE);
            } else {
                iv_hot.setVisibility(View.VISIBLE);
                iv_zhuanti.setVisibility(View.GONE);
            }

            // Within this block, read counts of 100 or more show the hot tag; e.g. pviews 100 gets
            // tip_hot, while 99 falls through to the creation-date check.
            if (newInfo.pviews >= 100) {
                iv_hot.setBackgroundResource(R.drawable.tip_hot);
            } else {
                // With a null creation date the tag's background is left as it was.
                if (newInfo.createDate != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // Only the first 19 characters, the length of the pattern, are parsed, so
                        // anything after the seconds field, such as a fractional part, is ignored;
                        // DateUtils.isToday then compares the instant with the current day in the
                        // device's time zone.
                        Date d = sdf.parse(newInfo.createDate.substring(0, "yyyy-MM-dd HH:mm:ss".length()));
                        long milliseconds = d.getTime();
                        boolean istoday = DateUtils.isToday(milliseconds);
                        if (istoday) {
                            iv_hot.setBackgroundResource(R.drawable.tip_new);
                        } else {
                            iv_hot.setBackgroundResource(android.R.color.transparent);
                        }
                    } catch (ParseException e) {
                        // An unparseable date is treated like an older item and shows no tag.
                        iv_hot.setBackgroundResource(android.R.color.transparent);
                    }
                }
            }
        } else {
            image_view.setVisibility(View.GONE);
        }


        // Each of the first three images goes to its own slot, centre-cropped with a placeholder
        // while loading, with the original download kept in Glide's disk cache; slots beyond the
        // list length are not loaded and keep their earlier content.
        if (newInfo.titleImage != null && !newInfo.titleImage.isEmpty()) {
            Glide.with(context)
                    .load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)))
                    .centerCrop()
                    .placeholder(R.drawable.default_zixun)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageview1);

            if (newInfo.titleImage.size() > 1) {
                Glide.with(context)
                        .load(ResServer.getAbsResUrl(newInfo.titleImage.get(1)))
                        .centerCrop()
                        .placeholder(R.drawable.default_zixun)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageview2);
            }

            if (newInfo.titleImage.size() > 2) {
                Glide.with(context)
                        .load(ResServer.getAbsResUrl(newInfo.titleImage.get(2)))
                        .centerCrop()
                        .placeholder(R.drawable.default_zixun)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageview3);
            }
        }

        // The listener sits on the picture strip only and is replaced on every setData call, so it
        // routes using the record passed most recently.
        image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Topic items (type 4) open ZhuanTiActivity with just the news id.
                if (newInfo.type == 4) {

                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", newInfo.id);
                    IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);

                } else if (newInfo.type == 2 && newInfo.isAtlas) {

                    // Type 2 items with the atlas flag open OnlyAtlasActivity at position 0 and
                    // position2 0, with isOpenFromTuJi set to true.
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", newInfo.id);
                    bundle.putInt("position", 0);
                    bundle.putInt("position2", 0);
                    bundle.putBoolean("isOpenFromTuJi", true);
                    IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);

                } else {

                    // All other records, including type 2 without the atlas flag, open
                    // InfoDetailActivity at position 0, with the atlas flag, category id and type
                    // passed along.
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", newInfo.id);
                    bundle.putInt("position", 0);
                    bundle.putBoolean("isAtlas", newInfo.isAtlas);
                    bundle.putString("categoryid", newInfo.categoryId);
                    bundle.putInt("type", newInfo.type);
                    IntentUtil.goToActivity(context, InfoDetailActivity.class, bundle);
                }
            }
        });
    }
}
