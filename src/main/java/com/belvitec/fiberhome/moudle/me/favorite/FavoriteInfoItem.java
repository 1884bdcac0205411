/*
 * Shows a favorite whose object is a NewInfo as a list row. The row holds a title, the source text
 * up to the first em dash, a relative time from the favorite's creation date, a Glide-loaded
 * thumbnail and a video badge that only type 5 turns on. inflateLayout finds the views that
 * setData later fills, and setData reads the favoriteBean field inherited from BaseFavoriteItem.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.DateUtil;

public class FavoriteInfoItem extends BaseFavoriteItem {

    private ImageView placeholderIV;
    private ImageView videoFlag;
    private TextView contentTV;
    private TextView sourceTV;
    private TextView timeTV;

    public FavoriteInfoItem(Context context) {
        super(context);
    }

    public FavoriteInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout contentLayout) {
        // The row layout is inflated into the container supplied by the base class. The lookups
        // below search this whole view, so the ids must exist in that layout.
        inflate(getContext(), R.layout.item_favorite_info, contentLayout);
        placeholderIV = (ImageView) findViewById(R.id.img_logo);
        videoFlag = (ImageView) findViewById(R.id.img_video_flag);
        contentTV = (TextView) findViewById(R.id.tx_title);
        sourceTV = (TextView) findViewById(R.id.info_source);
        timeTV = (TextView) findViewById(R.id.info_time);
    }

    @Override
    public void setData() {

        NewInfo newInfo = (NewInfo) favoriteBean.getFavoriteObj();
        // A null NewInfo leaves every view as it was.
        if (newInfo != null) {
            contentTV.setText(newInfo.title);

            if (!TextUtils.isEmpty(newInfo.source)) {
                // Only the text before the first em dash is shown, so "A—B" shows "A", and a
                // source without a dash shows in full.
                String[] splits = newInfo.source.split("—");
                sourceTV.setText(splits[0]);
            } else {
                sourceTV.setText("");
            }
            timeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));

            String url = "";
            // getBitmapUrl only decides whether to load; the Glide request builds its own URL from
            // the first title image plus Servers.newsRight.
            if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
                url = BitmapUtil.getBitmapUrl(newInfo.titleImage.get(0));
            }

            // With no usable image, Glide is not called and the image view keeps its current
            // content.
            if (!TextUtils.isEmpty(url)) {

                Glide.with(getContext())
                        .load(ResServer.getAbsResUrl(newInfo.titleImage.get(0)) + Servers.newsRight).centerCrop()
                        .placeholder(R.drawable.default_zixun)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(placeholderIV);
            }


            // Types other than 1, 2 and 5 leave the badge's visibility unchanged.
            if (favoriteBean.type == 1) {
                videoFlag.setVisibility(View.GONE);

            } else if (favoriteBean.type == 5) {
                videoFlag.setVisibility(View.VISIBLE);

            } else if (favoriteBean.type == 2) {
                videoFlag.setVisibility(View.GONE);
            }
        }
    }
}
