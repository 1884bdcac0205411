/*
 * Renders a favorited chat text message: a round sender avatar, the sender name, the message text
 * and the favorite's creation time. setData expects the favorite object to be a Response078.Chat
 * and chooses how to read the text from the message type.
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
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

/**
 * 聊天收藏列表item（类型为纯文本样式）
 */

public class FavoriteMessageTxtItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private TextView msgTextTV;

    public FavoriteMessageTxtItem(Context context) {
        super(context);
    }

    public FavoriteMessageTxtItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageTxtItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_txt, content);
        userHeadIV = (ImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
        msgTextTV = (TextView) findViewById(R.id.msg_content);
    }

    @Override
    public void setData() {
        if (favoriteBean.getFavoriteObj() != null) {
            // The cast throws if the favorite object is not a Chat, so only chat favorites may
            // reach this item.
            Response078.Chat msg = (Response078.Chat) favoriteBean.getFavoriteObj();
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(msg.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(getContext())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userHeadIV);
            userNameTV.setText(msg.name);

            if (msg.type == 10) {  //type=10为新的纯文本
                String text = msg.content;
                // For this type the text extension, when present, overrides the raw content;
                // otherwise the content is shown unchanged.
                if (msg.getTxtExt() != null) text = msg.getTxtExt().text;
                msgTextTV.setText(text);
            } else {
                //检查是否是加密内容
                String content = AESOperator.getInstance().decrypt(msg.content);
                // If decrypt returns null the text view shows nothing, as setText treats null as
                // empty text.
                msgTextTV.setText(content);
            }
        }
        // Set even when the favorite object is null, so the time always reflects the current
        // favorite.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
    }
}
