/*
 * Maps a chat row's view type number to a holder: 1 to 14 build left-side holders and 101 to 114
 * the same classes on the right, except that 7 and 107 both build a centered notice. Types 0 and
 * 21 build a top state row and a history divider, and any other number falls back to
 * DefaultMsgViewHolder on the left. The three nested holders receive an already inflated view, so
 * their inflateLayout returns null, while the other holders get the inflater, parent, template
 * type and listener to build their own. NoticeViewHolder also implements MsgTimeDelegate so its
 * time line can be toggled.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.DateUtil;

public class MsgViewHolderFactory {
    /**
     * Example: 113 builds MsgHelpInfoViewHolder with FLAG_RIGHT and 13 the same class with
     * FLAG_LEFT; each right type is its left type plus 100. Views here are inflated with
     * attachToRoot false, leaving attachment to the caller, and every path assigns a new holder,
     * so the result is never null.
     */
    public static MsgViewHolder buildViewHolder(LayoutInflater layoutInflater, int viewType, ViewGroup containViewGroup, int templatetType, MsgViewListener listener) {
        MsgViewHolder msgViewHolder = null;
        switch (viewType) {
            case 101:
            // 101 and 110 both build the text holder, just as 1 and 10 do on the left.
            case 110:
                //文本消息
                msgViewHolder = new TxtMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 102:
                //图片消息
                msgViewHolder = new PicMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 103:
                //语音消息
                msgViewHolder = new VoiceMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 104:
                //视频消息
                msgViewHolder = new VideoMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 105:
                //定位消息
                msgViewHolder = new LocationMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 106:
                //签到消息
                msgViewHolder = new SignMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 7:
            case 107:
                //通知
                msgViewHolder = new MsgViewHolderFactory.NoticeViewHolder(layoutInflater.inflate(R.layout.recylcer_quanzi_chat_notice, containViewGroup, false));
                break;
            case 108:
                //资讯
                msgViewHolder = new ShareMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 109:
                //文件
                msgViewHolder = new CommonFileMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 111:
                //链接消息
                msgViewHolder = new LinkMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 112:
                //表情消息
                msgViewHolder = new EmotionMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 113:
                //帮助消息
                msgViewHolder = new MsgHelpInfoViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;
            case 114:
                msgViewHolder = new VideoFileMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_RIGHT, templatetType, listener);
                break;

            // Left-side types are the right-side values minus 100, each built with FLAG_LEFT.
            case 1:
            case 10:

                msgViewHolder = new TxtMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 2:
                //图片消息
                msgViewHolder = new PicMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 3:
                //语音消息
                msgViewHolder = new VoiceMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 4:
                //视频消息
                msgViewHolder = new VideoMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 5:
                //定位消息
                msgViewHolder = new LocationMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 6:
                //签到消息
                msgViewHolder = new SignMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 8:
                //资讯
                msgViewHolder = new ShareMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 9:
                //文件
                msgViewHolder = new CommonFileMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 11:
                //链接消息
                msgViewHolder = new LinkMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 12:
                //表情消息
                msgViewHolder = new EmotionMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 13:
                msgViewHolder = new MsgHelpInfoViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
            case 14:
                msgViewHolder = new VideoFileMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;


            case 0:
                // Type 0 is the top state row; its layout's image background must be an
                // AnimationDrawable for TopViewHolder's cast.
                View view = layoutInflater.inflate(R.layout.recylcer_quanzi_chat_top_state, containViewGroup, false);
                msgViewHolder = new MsgViewHolderFactory.TopViewHolder(view);
                break;

            case 21:
                // Type 21 is a divider row with no bound content.
                View view2 = layoutInflater.inflate(R.layout.recylcer_quanzi_chat_history_divider, containViewGroup, false);
                msgViewHolder = new MsgViewHolderFactory.DividerViewHolder(view2);
                break;

            default:
                // Unknown types, such as 15 or 115, still get a holder, drawn on the left.
                msgViewHolder = new DefaultMsgViewHolder(layoutInflater, containViewGroup, MsgViewHolder.FLAG_LEFT, templatetType, listener);
                break;
        }
        return msgViewHolder;
    }


    /**
     * Centered row that shows the message content as plain text, with a time line the caller can
     * toggle.
     */
    public static class NoticeViewHolder extends MsgViewHolder implements MsgTimeDelegate {
        TextView txNotice;
        TextView txChatTime;

        public NoticeViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
            txNotice = (TextView) view.findViewById(R.id.tx_notice);
            txChatTime = (TextView) view.findViewById(R.id.tx_chat_time);
        }

        @Override
        public void updateDisplay() {
            Response078.Chat msgObj = getMsgObj();
            txNotice.setText(msgObj.content);
        }

        @Override
        public void showMsgTime(boolean isShow) {
            // The caller decides per row whether the time is shown; hiding uses GONE so the line
            // takes no space.
            if (isShow) {
                txChatTime.setVisibility(View.VISIBLE);
                try {
                    // createdate is expected as yyyy-MM-dd HH:mm:ss; any exception while parsing
                    // or formatting falls back to showing the raw string.
                    String timestr = DateUtil.timeInfoDetail(DateUtil.parse(getMsgObj().createdate, "yyyy-MM-dd HH:mm:ss"));
                    txChatTime.setText(timestr);
                } catch (Exception e) {
                    txChatTime.setText(getMsgObj().createdate);
                }
            } else {
                txChatTime.setVisibility(View.GONE);
            }
        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            // The view arrives from the factory already inflated, so there is nothing to inflate
            // here.
            return null;
        }
    }

    /**
     * Centered row with no bound data, so updateDisplay has nothing to fill.
     */
    public static class DividerViewHolder extends MsgViewHolder {

        public DividerViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
        }

        @Override
        public void updateDisplay() {

        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            return null;
        }
    }

    /**
     * Centered row whose animated image follows msgObj.sendState.
     */
    public static class TopViewHolder extends MsgViewHolder {

        ImageView imgTopState;

        public TopViewHolder(View view) {
            super(MsgViewHolder.FLAG_MIDDLE, view);
            imgTopState = (ImageView) view.findViewById(R.id.img_top_state);

        }

        @Override
        public void updateDisplay() {
            Response078.Chat msgObj = getMsgObj();
            // The cast requires the image's background to be an AnimationDrawable; anything else
            // throws ClassCastException on bind.
            AnimationDrawable animationDrawable = (AnimationDrawable) imgTopState.getBackground();
            // Any sendState other than 2 shows the image and runs its animation; 2 hides the image
            // and stops the animation as well.
            if (2 != msgObj.sendState) {
                imgTopState.setVisibility(View.VISIBLE);
                animationDrawable.start();
            } else {
                imgTopState.setVisibility(View.GONE);
                animationDrawable.stop();
            }
            // Requests a redraw of the row after the visibility and animation change.
            view.invalidate();
        }

        @Override
        protected View inflateLayout(LayoutInflater inflater) {
            return null;
        }
    }
}
