/*
 * Renders a favorited chat message that holds a link, either as a card with title, URL and image,
 * or as a single line of URL text. setData writes the favorite time first. Only when the favorite
 * object is a Response078.Chat does it fill in the avatar and name, decrypt the content and parse
 * it as a LinkModel. The link type picks the layout, and each branch sets both visibilities, so
 * exactly one form shows whatever state the view was left in.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

/**
 * 聊天收藏列表item（类型为文本链接样式）
 */

public class FavoriteMessageLinkItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private TextView urlTV;
    private TextView linkDesTV;
    private TextView linkUrlTV;
    private ImageView logoIV;
    private View linkLayout;

    public FavoriteMessageLinkItem(Context context) {
        super(context);
    }

    public FavoriteMessageLinkItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageLinkItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_link, content);
        urlTV = (TextView) findViewById(R.id.url);
        linkLayout = findViewById(R.id.link_layout);
        linkDesTV = (TextView) findViewById(R.id.link_des);
        linkUrlTV = (TextView) findViewById(R.id.link_url);
        logoIV = (ImageView) findViewById(R.id.link_logo);
        userHeadIV = (ImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
    }

    @Override
    public void setData() {
        // Set before the type check, so the time shows even for a missing or non-chat favorite.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));

        // The instanceof check keeps the cast below from throwing for other favorite kinds.
        if (favoriteBean.getFavoriteObj() != null && favoriteBean.getFavoriteObj() instanceof Response078.Chat) {
            Response078.Chat msg = (Response078.Chat) favoriteBean.getFavoriteObj();
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(msg.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(getContext())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userHeadIV);
            userNameTV.setText(msg.name);

            // The content is always decrypted first; an empty or unparseable result gives a null
            // model.
            LinkModel linkModel = GsonUtils.fromJson(AESOperator.getInstance().decrypt(msg.content), LinkModel.class);
            // Any type other than 0 and 1 gets the card; 0, 1 and a null model fall through to
            // plain text.
            if (linkModel != null && linkModel.type != 0 && linkModel.type != 1) {
                urlTV.setVisibility(View.GONE);
                linkLayout.setVisibility(View.VISIBLE);
                linkDesTV.setText(linkModel.title);
                linkUrlTV.setText(linkModel.url);
                // The image URL is resolved with the session's enterCompany flag.
                String imgUrl = ResServer.getAbsResUrl(linkModel.imageUrl, UserSession.session().enterCompany());
                Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default)
                        .crossFade().centerCrop().into(logoIV);
            } else {
                linkLayout.setVisibility(View.GONE);
                urlTV.setVisibility(View.VISIBLE);

                // With no model, the raw content string is shown unchanged.
                if (linkModel == null) {
                    urlTV.setText(msg.content);
                } else {
                    urlTV.setText(linkModel.url);
                }
            }
        }
    }
}
