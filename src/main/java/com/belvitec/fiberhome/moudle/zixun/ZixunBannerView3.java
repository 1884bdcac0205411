/*
 * Binds one news record into a list row with the picture on top, inflated from
 * activity_zixun_image. setData loads the first title image through Glide with the Servers.newsUp
 * suffix. It then sets the title colour, the read and comment counts and the source label, and
 * shows either the topic tag or a hot/new tag. The view looks up its title and picture under the
 * layout's own ids, tv_title and iv_iamge, and attaches no click handling.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.content.Context;
import android.graphics.Color;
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
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.MyTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every field is looked up once by initView from the inflated layout; zixun_item_iv holds the
 * iv_iamge picture.
 */
public class ZixunBannerView3 extends LinearLayout {
    private TextView item_title;
    private TextView iv_type;
    private TextView item_read;
    private TextView item_zan;
    private ImageView zixun_item_iv;
    private ImageView iv_zhuanti;
    private ImageView iv_hot;
    private Context context;

    public ZixunBannerView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZixunBannerView3(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Both constructors call this; inflating with this as root attaches the layout's children to
     * this view before the lookups run.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.activity_zixun_image, this);
        item_title = (TextView) view.findViewById(R.id.tv_title);
        iv_type = (TextView) view.findViewById(R.id.iv_type);
        item_read = (TextView) view.findViewById(R.id.item_read);
        item_zan = (TextView) view.findViewById(R.id.item_zan);
        iv_zhuanti = (ImageView) view.findViewById(R.id.iv_zhuanti);
        iv_hot = (ImageView) view.findViewById(R.id.iv_hot);
        zixun_item_iv = (ImageView) view.findViewById(R.id.iv_iamge);
    }

    public void setData(NewInfo newInfo) {

        if(newInfo.titleImage != null && newInfo.titleImage.size()>0)
        {
            BitmapUtil.getBitmapUrl( newInfo.titleImage.get(0) );
        }
        else
        {
            BitmapUtil.getBitmapUrl(null);
        }

        // Only the first title image is requested, as the absolute URL plus the Servers.newsUp
        // suffix; with no images nothing is loaded and the picture keeps its previous content.
        if (newInfo.titleImage != null && !newInfo.titleImage.isEmpty()) {
            Glide.with(context)
                    .load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)) + Servers.newsUp)
                    .centerCrop()
                    .placeholder(R.drawable.default_zixun)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(zixun_item_iv);
        }
        // Read records get a light grey title, unread ones a dark grey title.
        if (newInfo.isView) {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#bbbbbb"));
        } else {
            item_title.setText(newInfo.title);
            item_title.setTextColor(Color.parseColor("#3d3d3d"));
        }
        item_read.setText(String.valueOf(newInfo.pviews));

        if (!MyTextUtils.isEmpty(newInfo.source)) {
            iv_type.setVisibility(View.VISIBLE);
            // Only the text before the first em dash is shown, so "Daily—Sports" displays "Daily";
            // a source without the dash is shown whole.
            iv_type.setText(newInfo.source.split("—")[0]);
        }else {
            iv_type.setVisibility(View.GONE);
        }

        if (newInfo.isComment){
            item_zan.setVisibility(View.VISIBLE);
            // The comment count appears only when the record's isComment flag is set, and it is
            // read from commentCount.
            item_zan.setText(String.valueOf(newInfo.commentCount));
        }else {
            item_zan.setVisibility(View.GONE);
        }

        // Type 4 shows the topic tag and hides the hot/new tag, whose background is still set
        // below.
        if(newInfo.type == 4){
            iv_zhuanti.setVisibility(View.VISIBLE);
            iv_hot.setVisibility(View.GONE);
        }else {
            iv_hot.setVisibility(View.VISIBLE);
            iv_zhuanti.setVisibility(View.GONE);
        }

        // For example, pviews 150 shows tip_hot, while pviews 20 falls through to the date check
        // below.
        if(newInfo.pviews >= 100){
            iv_hot.setBackgroundResource(R.drawable.tip_hot);
        }else {
            if (newInfo.createDate != null){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // The pattern's 19-character length bounds the substring, so only the date and
                    // time to the second are parsed; a date on the current day gives tip_new.
                    Date d = sdf.parse(newInfo.createDate.substring(0, "yyyy-MM-dd HH:mm:ss".length()));
                    long milliseconds = d.getTime();
                    boolean istoday = DateUtils.isToday(milliseconds);
                    if(istoday){
                        iv_hot.setBackgroundResource(R.drawable.tip_new);
                    }else{
                        iv_hot.setBackgroundResource(android.R.color.transparent);
                    }
                } catch (ParseException e) {
                    // A date that does not parse shows no tag, like an older item; a null date
                    // leaves the background unchanged.
                    iv_hot.setBackgroundResource(android.R.color.transparent);
                }
            }
        }
    }
}
