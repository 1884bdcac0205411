/*
 * Binds one news record into a single-picture list row inflated from activity_zixun_main_item, and
 * scales its text to the user's font setting. setData requests the picture through Glide when the
 * first title image yields a non-empty URL from BitmapUtil. It then fills the title colour, read
 * count, source and comment count, and shows either the topic tag or a hot/new tag. It finishes by
 * calling ajustFontSize, which reads the global size level from FontSizeManager and sets the title
 * and source sizes and the picture's visibility. Unlike the three-picture row, these labels are
 * filled whether or not the record has images, and no click listener is attached here.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.MyTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZixunBannerView2 extends LinearLayout {
    private TextView item_title;
    private TextView iv_type;

    private ImageView imgVideoFlag;//视频标记

    private TextView item_read;
    private TextView item_zan;
    private ImageView zixun_item_iv;
    private ImageView iv_zhuanti;
    private ImageView iv_hot;
    private Context context;

    /**
     * The three constructors let the view be built from code, from XML, or from XML with a style;
     * each one inflates the layout through initView.
     */
    public ZixunBannerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ZixunBannerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZixunBannerView2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The layout is inflated with this view as root, so its children become this view's children
     * and are looked up once here.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_zixun_main_item, this);
        item_title = (TextView) view.findViewById(R.id.item_title);
        iv_type = (TextView) view.findViewById(R.id.iv_type);
        item_read = (TextView) view.findViewById(R.id.item_read);
        item_zan = (TextView) view.findViewById(R.id.item_zan);
        iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
        iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
        zixun_item_iv = (ImageView) view.findViewById(R.id.zixun_item_iv);
        imgVideoFlag = (ImageView) view.findViewById(R.id.img_video_flag);
    }

    public void setData(final NewInfo newInfo) {

        // The URL from BitmapUtil only decides whether a load happens; the address actually loaded
        // is built separately from the same first image.
        String url = "";
        if(newInfo.titleImage != null && newInfo.titleImage.size()>0)
        {
            url = BitmapUtil.getBitmapUrl( newInfo.titleImage.get(0) );
        }

        if( !TextUtils.isEmpty(url) ) {
            // The image address is the absolute resource URL with the Servers.newsRight suffix
            // appended; with no usable URL nothing is loaded and the picture keeps its previous
            // content.
            Glide.with(context)
                    .load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)) + Servers.newsRight)
                    .centerCrop()
                    .placeholder(R.drawable.default_zixun)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(zixun_item_iv);
        }
        if (newInfo.isView) {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#3d3d3d"));
        }
        // Read and comment counts are shown as plain decimal numbers; this row reads commentCount
        // for the comment figure.
        item_read.setText(String.valueOf(newInfo.pviews));

        if (!MyTextUtils.isEmpty(newInfo.source)) {
            iv_type.setVisibility(View.VISIBLE);
            // Only the text before the first em dash is shown, so "Daily—Sports" displays "Daily".
            iv_type.setText(newInfo.source.split("—")[0]);
        } else {
            iv_type.setVisibility(View.GONE);
        }

        if (newInfo.isComment) {
            item_zan.setVisibility(View.VISIBLE);
            item_zan.setText(String.valueOf(newInfo.commentCount));
        } else {
            item_zan.setVisibility(View.GONE);
        }

        // Type 4 shows the topic tag and hides the hot/new tag.
        if (newInfo.type == 4) {
            iv_zhuanti.setVisibility(View.VISIBLE);
            iv_hot.setVisibility(View.GONE);
        } else {
            iv_hot.setVisibility(View.VISIBLE);
            iv_zhuanti.setVisibility(View.GONE);
        }

        // 100 views or more gives tip_hot; otherwise a creation date that parses and falls on the
        // current day gives tip_new, any other parsed date or an unparseable one clears the
        // background, and a null date leaves it unchanged.
        if (newInfo.pviews >= 100) {
            iv_hot.setBackgroundResource(R.drawable.tip_hot);
        } else {
            if (newInfo.createDate != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Only the first 19 characters, the pattern's length, are parsed, so any
                    // trailing fraction after the seconds is ignored.
                    Date d = sdf.parse(newInfo.createDate.substring(0, "yyyy-MM-dd HH:mm:ss".length()));
                    long milliseconds = d.getTime();
                    boolean istoday = DateUtils.isToday(milliseconds);
                    if (istoday) {
                        iv_hot.setBackgroundResource(R.drawable.tip_new);
                    } else {
                        iv_hot.setBackgroundResource(android.R.color.transparent);
                    }
                } catch (ParseException e) {
                    iv_hot.setBackgroundResource(android.R.color.transparent);
                }
            }
        }

        // Runs after the picture request so that, at the two largest levels, the picture ends up
        // hidden even though a load was started.
        ajustFontSize();
    }

    /*** 根据字体设置调整字号，大字号时隐藏图片 ***/
    private void ajustFontSize() {

        // The level is read on each bind, so rows pick up a changed setting the next time setData
        // runs.
        int fontSize = FontSizeManager.getIns().getFontSize();

        // Levels 1 to 5 map to title sizes 16, 24, 30, 37 and 42 and source sizes 11, 14, 16, 18
        // and 24 in scaled pixels; any other value leaves the sizes and the picture's visibility
        // as they were.
        switch (fontSize) {
            case 1://很小
                item_title.setTextSize(16);
                iv_type.setTextSize(11);
                zixun_item_iv.setVisibility(View.VISIBLE);
                break;
            case 2://小
                item_title.setTextSize(24);
                iv_type.setTextSize(14);
                zixun_item_iv.setVisibility(View.VISIBLE);
                break;
            case 3://正常
                item_title.setTextSize(30);
                iv_type.setTextSize(16);
                zixun_item_iv.setVisibility(View.VISIBLE);
                break;
            case 4://大
                item_title.setTextSize(37);
                iv_type.setTextSize(18);
                // From level 4 the picture is set to GONE rather than invisible, so it takes no
                // space in the row.
                zixun_item_iv.setVisibility(View.GONE);
                break;
            case 5://特大
                item_title.setTextSize(42);
                iv_type.setTextSize(24);
                zixun_item_iv.setVisibility(View.GONE);
                break;
        }
    }
}
