/*
 * Renders a favorited chat image message: a round sender avatar, the sender name, a fixed-size
 * thumbnail of the image, and the favorite's creation time. setData expects the favorite object to
 * be a Response078.Chat and relies on the views bound in inflateLayout. The image URL depends on
 * whether the message's group is a company group. That comes from the locally known group or,
 * failing that, from the current session.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.opensource.glide.GlideCircleTransform;

/**
 * 聊天收藏列表item（类型为图片样式）
 */

public class FavoriteMessageImgItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private ImageView imgIV;

    public FavoriteMessageImgItem(Context context) {
        super(context);
    }

    public FavoriteMessageImgItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageImgItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_img, content);
        userHeadIV = (ImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
        imgIV = (ImageView) findViewById(R.id.img);
    }

    @Override
    public void setData() {
        if (favoriteBean.getFavoriteObj() != null) {
            // One size, BaseUtils.dip(259) by dip(151), both builds the thumbnail URL and
            // overrides Glide's target size, so the requested thumbnail and the decoded bitmap
            // match.
            int mImageWidth = BaseUtils.dip(259);
            int mImageHeight = BaseUtils.dip(151);

            Response078.Chat chat = (Response078.Chat) favoriteBean.getFavoriteObj();
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(chat.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(getContext())).into(userHeadIV);
            userNameTV.setText(chat.name);

            // A null group means it is not known locally, and the session's enterCompany flag
            // decides instead.
            QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(chat.groupId);
            boolean isCompanyGroup = false;
            if (quanZiGroup != null) {
                isCompanyGroup = quanZiGroup.isCompany();
            } else {
                isCompanyGroup = UserSession.session().enterCompany();
            }
            String imgUrl = ResServer.getAbsResUrl(chat.fileurl, !isCompanyGroup);
            // The full URL becomes a thumbnail URL sized as above; the placeholder shows until it
            // loads, and centerCrop fills the fixed box.
            Glide.with(getContext()).load(OSSAndroidUpload.getThumbnailResourceUrl(imgUrl, mImageWidth, mImageHeight))
                    .override(mImageWidth, mImageHeight).crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).into(imgIV);
        }

        // The time is set even when there is no favorite object.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
    }
}
