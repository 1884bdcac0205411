/*
 * Renders a favorited chat message that carries a file attachment: a round sender avatar, the
 * sender name, the file name with a type icon, an extension-and-size line, and the time the
 * favorite was created. inflateLayout must run before setData, since setData writes into the views
 * it binds. setData reads favoriteBean from the base class and expects its favorite object to be a
 * Response078.Chat.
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
import com.belvitec.fiberhome.moudle.quanzi.chat.CommonFileMsgViewHolder;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

/**
 * 聊天收藏列表item（类型为普通附件样式）
 */

public class FavoriteMessageCommonFileItem extends BaseFavoriteItem {
    private ImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private ImageView imgFileType;
    private TextView txFileName;
    private TextView txFileSize;

    public FavoriteMessageCommonFileItem(Context context) {
        super(context);
    }

    public FavoriteMessageCommonFileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageCommonFileItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_common_file, content);
        // Lookups go through this view because inflate attached the layout inside content.
        userHeadIV = (ImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
        imgFileType = (ImageView) findViewById(R.id.img_file_type);
        txFileName = (TextView) findViewById(R.id.tx_file_name);
        txFileSize = (TextView) findViewById(R.id.tx_file_size);
    }

    @Override
    public void setData() {
        if (favoriteBean.getFavoriteObj() != null) {
            Response078.Chat msg = (Response078.Chat) favoriteBean.getFavoriteObj();

            Glide.with(getContext()).load(ResServer.getAbsCommResUrl(msg.txpic)).placeholder(R.drawable.chat_default_head)
                    .bitmapTransform(new GlideCircleTransform(getContext())).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(userHeadIV);

            userNameTV.setText(msg.name);

            // Content may be encrypted; when decrypt returns null, the raw content is parsed as
            // JSON instead.
            String content = AESOperator.getInstance().decrypt(msg.content);
            Response078.CommonFileInfo commonFileInfo = GsonUtils.fromJson(content != null ? content : msg.content, Response078.CommonFileInfo.class);
            // Without a parsed file name, the three file views are left untouched.
            if (commonFileInfo != null && commonFileInfo.name != null) {
                String fileName = commonFileInfo.name;
                txFileName.setText(fileName);

                imgFileType.setImageResource(CommonFileMsgViewHolder.getResourceIdForDifferentFileType(fileName));

                // The extension is the text after the last dot, upper-cased: "plan.v2.pdf" gives
                // "PDF". A name with no dot gives lastIndexOf -1, so the whole name is used and
                // "README" stays "README". The line then reads "PDF " followed by the length
                // value.
                StringBuffer fileInfo = new StringBuffer(fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase());
                fileInfo.append(" ").append(commonFileInfo.length);
                txFileSize.setText(fileInfo);
            }

        }

        // The time is set even when the favorite object is null.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
    }
}
