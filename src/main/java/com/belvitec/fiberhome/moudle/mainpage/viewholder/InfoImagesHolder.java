/*
 * Binds one NewInfo to a row showing up to three thumbnails with title, source, read and comment
 * counts and a hot/new badge. initView only caches views. setData fills them, installs a new row
 * click listener on every bind with the bound item captured, and applies the font scale last. The
 * click opens a screen chosen by type. Only the plain-detail branch posts a 500 ms main-thread
 * task that marks the item viewed, raises pviews and rebinds through setData; the atlas and
 * department paths leave the row unchanged.
 */
package com.belvitec.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

// 3张图片
public class InfoImagesHolder extends BaseInfoViewHolder<NewInfo> {

    private ImageView placeholderIV1;
    private ImageView placeholderIV2;
    private ImageView placeholderIV3;
    private TextView typeTV;
    private TextView titleTV;
    private TextView readnumTV;
    private TextView zanTV;
    private ImageView flagIV;
    /**
     * Holds the image strip together with the counts and badge; setData hides it when the item has
     * no images.
     */
    private LinearLayout image_view;


    public InfoImagesHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_images);
    }

    @Override
    protected void initView() {
        titleTV = (TextView) findViewById(R.id.item_title);
        typeTV = (TextView) findViewById(R.id.iv_type);
        readnumTV = (TextView) findViewById(R.id.item_read);
        zanTV = (TextView) findViewById(R.id.item_zan);
        flagIV = (ImageView) findViewById(R.id.iv_flag);
        placeholderIV1 = (ImageView) findViewById(R.id.imageview1);
        placeholderIV2 = (ImageView) findViewById(R.id.imageview2);
        placeholderIV3 = (ImageView) findViewById(R.id.imageview3);
        image_view = (LinearLayout) findViewById(R.id.image_view);
    }

    /**
     * The parameter is final so the anonymous click listener can capture it; no field is kept, so
     * each bind's listener carries its own item.
     */
    @Override
    protected void setData(final NewInfo newInfo) {
        // Same title colours as the single-image row: light grey once viewed, dark grey before.
        if (newInfo.isView) {
            titleTV.setText(newInfo.title);
            titleTV.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            titleTV.setText(newInfo.title);
            titleTV.setTextColor(Color.parseColor("#333333"));
        }
        // Counts, source and badge are written only when at least one image exists; with none, the
        // strip is hidden and these views are not touched.
        if (newInfo.titleImage != null && newInfo.titleImage.size() != 0) {
            image_view.setVisibility(View.VISIBLE);
            readnumTV.setText(MainPageUtils.getDisplayNumber(newInfo.pviews));
            if (!MyTextUtils.isEmpty(newInfo.source)) {
                typeTV.setVisibility(View.VISIBLE);
                // Keeps the text before the first em dash, e.g. "Daily—Tech" gives "Daily".
                typeTV.setText(newInfo.source.split("—")[0]);
            } else {
                typeTV.setVisibility(View.GONE);
            }
            // zanTV shows commentCount, and only when comments are enabled on the item.
            if (newInfo.isComment) {
                zanTV.setVisibility(View.VISIBLE);
                zanTV.setText(MainPageUtils.getDisplayNumber(newInfo.commentCount));
            } else {
                zanTV.setVisibility(View.GONE);
            }

            flagIV.setVisibility(View.VISIBLE);
            // 100 or more views shows hot; otherwise new if createDate is non-null and isToDayInfo
            // accepts it; otherwise the badge is hidden.
            if (newInfo.pviews >= 100) {
                flagIV.setBackgroundResource(R.drawable.tip_hot);
            } else if (newInfo.createDate != null && isToDayInfo(newInfo.createDate)) {
                flagIV.setBackgroundResource(R.drawable.tip_new);
            } else {
                flagIV.setVisibility(View.GONE);
            }
        } else {
            image_view.setVisibility(View.GONE);
        }


        // Images fill the slots in order: one image loads only the first view, two load the first
        // two, and three or more load all three and ignore the rest. Each URL uses ResServer with
        // the company-info flag and the Servers.newsRight suffix.
        if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
            // .centerCrop()，按照imageview的宽高比去裁剪图片
            Glide.with(getContext()).load(ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop()
                    .placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(placeholderIV1);

            if (newInfo.titleImage.size() > 1) {
                Glide.with(getContext()).load(ResServer.getAbsResUrl(newInfo.titleImage.get(1), !UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop()
                        .placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(placeholderIV2);
            }
            if (newInfo.titleImage.size() > 2) {
                Glide.with(getContext()).load(ResServer.getAbsResUrl(newInfo.titleImage.get(2), !UserSession.session().hasCompanyInfo()) + Servers.newsRight).centerCrop()
                        .placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(placeholderIV3);
            }
        }

        // The listener is replaced on every bind, so a recycled row always navigates with the item
        // bound last.
        findViewById(R.id.imgs_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到详细界面
                if (newInfo.type == 4) {
                    // 跳转到部门界面
                    DepartmentActivity.toActivity(getContext(), newInfo.id);
                } else {
                    // Type 2 atlas items open the atlas viewer at index 0 and do not trigger the
                    // read-state update.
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
                        // The detail screen always receives position 0 here, not the row's
                        // position as in the single-image holder.
                        bundle.putInt("position", 0);
                        bundle.putBoolean("isAtlas", newInfo.isAtlas);
                        bundle.putString("categoryid", newInfo.categoryId);
                        bundle.putInt("type", newInfo.type);
                        IntentUtil.goToActivity(getContext(), InfoDetailActivity.class, bundle);

                        // The delay lets the detail screen open first. The task changes the
                        // NewInfo itself, so the rebind lightens the title and raises the count;
                        // e.g. 99 views becomes 100 and the badge turns hot.
                        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                            @Override
                            public void run() {
                                newInfo.pviews = newInfo.pviews + 1;
                                newInfo.isView = true;
                                setData(newInfo);
                            }
                        }, 500);
                    }
                }
            }
        });
        // Applied after all text is set, so the chosen font level replaces the layout sizes on
        // each bind.
        ajustFontSize();
    }

    /**
     * Same level table as the single-image row: levels 1 to 5 give title/source sizes from 16/11
     * to 42/24 sp, and other levels change nothing.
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
