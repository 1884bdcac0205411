/*
 * Renders a favorited chat voice message: the sender's circular avatar and name, the message
 * length and the favorite time. inflateLayout binds the views once, and setData fills them from
 * the current favoriteBean, whose favorite object must be a Response078.Chat.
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

public class FavoriteMessageVoiceItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private TextView msgLengthTV;

    public FavoriteMessageVoiceItem(Context context) {
        super(context);
    }

    public FavoriteMessageVoiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageVoiceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void inflateLayout(FrameLayout content) {
        // The four view lookups below only resolve after this layout is inflated into the content
        // frame.
        inflate(getContext(), R.layout.item_favorite_msg_voice,content);
        userHeadIV=(ImageView)findViewById(R.id.msg_userhead_iv);
        userNameTV=(TextView)findViewById(R.id.msg_username);
        msgTimeTV=(TextView)findViewById(R.id.msg_time);
        msgLengthTV=(TextView)findViewById(R.id.msg_voicelength);
    }

    @Override
    public void setData() {
        if (favoriteBean.getFavoriteObj() != null) {
            Response078.Chat chat = (Response078.Chat) favoriteBean.getFavoriteObj();
            // Glide loads the absolute avatar URL with a default head placeholder, crops it to a
            // circle and caches the source image on disk.
            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(chat.txpic)).placeholder(R.drawable.chat_default_head).bitmapTransform(new GlideCircleTransform(getContext())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userHeadIV);
            userNameTV.setText(chat.name);
            // The length is stored encrypted in the message content; after decryption it is shown
            // with two single quotes appended, so "12" displays as 12''.
            String length= AESOperator.getInstance().decrypt(chat.content);
            msgLengthTV.setText(length+"''");
        }
        // Runs outside the null check, so the date appears even when the bean carries no chat
        // object.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
    }
}
