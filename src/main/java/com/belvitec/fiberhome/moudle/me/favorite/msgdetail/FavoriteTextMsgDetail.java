/*
 * Inflates a single text view into the detail screen and fills it from a favourited chat message,
 * making web addresses in the text clickable through SuperLinker. Depending on the content type,
 * the text comes from the message's extended text, from the url of a link message, or from the
 * decrypted content. onCreateView must run before setFavoriteMsg, which needs the context and text
 * view it stores.
 */
package com.belvitec.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.moudle.quanzi.chat.SuperLinker;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.GsonUtils;

/**
 * 收藏详情：文字消息（含@文字）和链接消息，网址可点击
 */
public class FavoriteTextMsgDetail implements FavoriteMsgDetailView {

    private Context context;
    private TextView txtTV;

    @Override
    public void onCreateView(Context context, ViewGroup parentView) {
        this.context = context;
        // With attach set to true, inflate returns parentView, so the lookup below searches the
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_txt, parentView, true);
        txtTV = (TextView) view.findViewById(R.id.txt);
    }

    @Override
    public void setFavoriteMsg(Response078.Chat chat) {
        // A null message leaves the view empty.
        if (chat == null) {
            return;
        }
        String text;
        if (chat.contenttype == Response078.Chat.TYPE_TEXT_EXT && chat.getTxtExt() != null) {
            text = chat.getTxtExt().text;
        } else if (chat.contenttype == 11) {
            // Content of type 11 is decrypted and parsed as LinkModel JSON; if parsing gives null,
            // the raw content is shown instead.
            LinkModel linkModel = GsonUtils.fromJson(AESOperator.getInstance().decrypt(chat.content), LinkModel.class);
            text = linkModel == null ? chat.content : linkModel.url;
        } else {
            text = AESOperator.getInstance().decrypt(chat.content);
        }
        SuperLinker.setSuperLinkAttribute(context, text, txtTV);
    }

    /**
     * Nothing is held here, so the lifecycle callbacks do nothing.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
