/*
 * Renders one text chat message in a list row. It picks the string to show from the message
 * content type and sizes it by the FontSizeManager level. It then hands the string to SuperLinker
 * and routes touches on the text through a GestureDetector: a double tap opens the text full
 * screen, and a long press reports the message to the MsgViewListener. Holders created with flag 1
 * also fill a first-unread hint and an unread-mention button, using the message remark and a
 * one-time preference flag.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.activity.FullScreenBrowseActivity;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.LinkModel;
import com.belvitec.fiberhome.moudle.quanzi.ChatAtRemindActivity;
import com.belvitec.fiberhome.moudle.quanzi.FhAtSpanEditView;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 文本消息
 */

public class TxtMsgViewHolder extends MsgViewHolderWrapper {
    TextView txContent;
    TextView txFirstunread;
    Button btnAtUnread;

    /**
     * Opens ChatAtRemindActivity for the bound message's chat id, group id and content. The cast
     * requires the holder's context to be an Activity.
     */
    private View.OnClickListener atRemindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatAtRemindActivity.intoAtRemind((Activity) getContext(), getMsgObj().chatid, getMsgObj().groupId, getMsgObj
                    ().content);
        }
    };

    public TxtMsgViewHolder(int flag, View view, int level, MsgViewListener listener) {
        super(flag, view, level, listener);
    }

    public TxtMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int level, MsgViewListener
            listener) {
        super(inflater, contentView, flag, level, listener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Flag 2 inflates the text_l layout and flag 1 the text_r layout, neither attached to
        // contentView. Any other flag yields null.
        return flag == 2 ? inflater.inflate(R.layout.recylcer_quanzi_chat_text_l, contentView, false) : flag == 1 ?
                inflater.inflate(R.layout.recylcer_quanzi_chat_text_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        txContent = (TextView) view.findViewById(R.id.tx_chatcontent);
        // Only flag 1 looks these views up, so for other flags they stay null. Every later use of
        // them sits behind the same flag check.
        if (flag == 1) {
            txFirstunread = (TextView) view.findViewById(R.id.tx_firstunread);
            btnAtUnread = (Button) view.findViewById(R.id.btn_at_unread);
        }
    }

    private void ajustTextSize() {
        // Maps levels 1 to 5 onto 16, 18, 21, 24 and 30 sp. Any other level keeps the current
        // size, which on a reused view may be the size set for an earlier message.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txContent.setTextSize(16);
                break;
            case 2:
                txContent.setTextSize(18);
                break;
            case 3:
                txContent.setTextSize(21);
                break;
            case 4:
                txContent.setTextSize(24);
                break;
            case 5:
                txContent.setTextSize(30);
                break;
        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        Response078.Chat chat = getMsgObj();
        ajustTextSize();
        String content;
        // Type 10 prefers the TxtExt preview text and falls back to the raw content when there is
        // none.
        if (chat.contenttype == 10) {
            if (chat.getTxtExt() != null) {
                content = chat.getTxtExt().text; // 长文本 用文本预览
            } else {
                content = chat.content;
            }
        } else if (chat.contenttype == 11) { // 链接消息单独处理
            // Type 11 content is parsed as LinkModel JSON and only its url is shown. A null parse
            // result shows the raw content instead.
            LinkModel linkModel = GsonUtils.fromJson(chat.content, LinkModel.class);
            if (linkModel == null) {
                content = chat.content;
            } else {
                content = linkModel.url;
            }
        } else {
            content = chat.content;
        }
        SuperLinker.setSuperLinkAttribute(getContext(), content, txContent);
        txContent.setOnTouchListener(textTouchListener);
        if (flag == 1) {
            if (TextUtils.isEmpty(chat.remark)) {
                txFirstunread.setVisibility(View.GONE);
                btnAtUnread.setVisibility(View.GONE);
            } else {
                // The hint shows at most once per stored flag: a true flag makes it visible and is
                // written back as false, so later bindings hide it. A hint that is already visible
                // is left as it is.
                if (txFirstunread.getVisibility() != View.VISIBLE) {
                    boolean firstRemind = PreferenceUtils.getPrefBoolean(getContext(), "sp_chat_unread_remind", false);
                    txFirstunread.setVisibility(firstRemind ? View.VISIBLE : View.GONE);
                    if (firstRemind) {
                        PreferenceUtils.setPrefBoolean(getContext(), "sp_chat_unread_remind", false);
                    }
                }
                Type type = new TypeToken<List<FhAtSpanEditView.AtUser>>() {
                }.getType();
                // A null parse result hides both the button and the hint, even a hint just shown
                // above. Otherwise the list size is the count: three users show the button with 3,
                // and zero users hide it.
                List<FhAtSpanEditView.AtUser> list = (List<FhAtSpanEditView.AtUser>) GsonUtils.fromJson(chat.remark, type);
                if (list == null) {
                    btnAtUnread.setVisibility(View.GONE);
                    txFirstunread.setVisibility(View.GONE);
                } else {
                    int unreadCount = list.size();
                    btnAtUnread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
                    btnAtUnread.setText(getContext().getString(R.string.chat_at_unread, unreadCount));
                    btnAtUnread.setOnClickListener(atRemindClickListener);
                }
            }
        }
    }

    private View.OnTouchListener textTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detector.onTouchEvent(event);
            // Returning false leaves the event unconsumed, so the TextView's own touch handling,
            // including link clicks, still runs after the detector has seen it.
            return false;
        }
    };

    private GestureDetector detector = new GestureDetector(getContext(), new AllGestureDetect());

    class AllGestureDetect extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {  //双击事件
            Response078.Chat chat = getMsgObj();
            String content;
            // Unlike updateDisplay, type 11 is not parsed here, so the raw content string goes to
            // the full-screen browser.
            if (chat.contenttype == 10) {
                if (chat.getTxtExt() != null) {
                    content = chat.getTxtExt().text; // 长文本 用文本预览
                } else {
                    content = chat.content;
                }
            } else {
                content = chat.content;
            }
            FullScreenBrowseActivity.into(getContext(), content);
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) { //长按事件  弹出操作框
            super.onLongPress(e);
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
        }
    }

}
