/*
 * Binds a voice chat message to a bubble row and hands playback to the shared VoiceControl. flag
 * chooses the layout: 2 is the left layout with an unread dot, 1 the right one. updateDisplay
 * shows the duration, sizes a spacer by length and attaches tap and long-press handlers. A tap
 * toggles playback for this message and, if it was unread, clears that state on screen, in storage
 * and through an EventBus event. VoiceControl calls startVoiceAnim and stopVoiceAnim to show which
 * bubble is playing.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.ChatVoiceIconView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.util.BaseUtils;

import de.greenrobot.event.EventBus;

public class VoiceMsgViewHolder extends MsgViewHolderWrapper {

    View layVoice;
    View viewVoiceLength;
    ChatVoiceIconView imgVoice;
    TextView txVoiceLength;
    View imgUnread;

    public VoiceMsgViewHolder(int flag, View view, int sizeLevel,
                              MsgViewListener l) {
        super(flag, view, sizeLevel, l);
    }

    public VoiceMsgViewHolder(LayoutInflater inflater, ViewGroup parentView,
                              int flag, int sizeLevel, MsgViewListener l) {
        super(inflater, parentView, flag, sizeLevel, l);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than 1 or 2 inflates nothing and returns null.
        return flag == 2 ? inflater.inflate(R.layout.recylcer_quanzi_chat_voice_l, contentView, false) :
                flag == 1 ? inflater.inflate(R.layout.recylcer_quanzi_chat_voice_r, contentView, false) : null;
    }

    @Override
    protected void initView() {
        super.initView();
        layVoice = view.findViewById(R.id.lay_voice);
        viewVoiceLength = view.findViewById(R.id.view_voice_length);
        imgVoice = (ChatVoiceIconView) view.findViewById(R.id.img_voice);
        txVoiceLength = (TextView) view.findViewById(R.id.tx_voice_length);
        // Only the left layout has the unread dot, so imgUnread stays null for flag 1.
        if (flag == 2)
            imgUnread = view.findViewById(R.id.img_unread);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layVoice.setOnClickListener(voiceClickListener);
        layVoice.setOnLongClickListener(voiceLongClickListener);
        Response078.Chat msg = getMsgObj();
        // content holds the clip length in seconds, shown with a double-quote mark as the unit.
        txVoiceLength.setText(msg.content + "''");
        imgVoice.setTag(msg);
        LinearLayout.LayoutParams lpLayVoiceL = (LinearLayout.LayoutParams) viewVoiceLength.getLayoutParams();
        int mTimeL = 0;
        try {
            // Non-numeric content leaves the length at 0, giving the minimum width.
            mTimeL = Integer.parseInt(msg.content);
        } catch (NumberFormatException e) {
        }
        // Width grows 2 dip per second from 30 dip, e.g. 30 s gives 30 + 120 × 0.5 = 90 dip and 60
        // s gives 150 dip; there is no upper clamp.
        lpLayVoiceL.width = BaseUtils.dip((int) (30 + 120 * (mTimeL / 60.0f)));
        viewVoiceLength.setLayoutParams(lpLayVoiceL);
        if (flag == 2)
            imgUnread.setVisibility(2 == msg.freshState ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener voiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Response078.Chat msg = getMsgObj();
            // Tapping the message that is already playing stops it; tapping any other message
            // stops the current one and starts this one.
            if (!VoiceControl.myControl().checkSoundMsg(msg)) {
                VoiceControl.myControl().stopVoice();
                VoiceControl.myControl().startVoice(VoiceMsgViewHolder.this);
            } else {
                VoiceControl.myControl().stopVoice();
            }
            // Unread state 2 is cleared on the first tap, whether playback starts or stops.
            if (msg.freshState == 2) {
                msg.freshState = 0;
                if (imgUnread != null)
                    imgUnread.setVisibility(View.GONE);
                QuanZiController.updateChatMessageState(msg.id, 0);
                EventBus.getDefault().post(new Event.RefreshChatState(msg));
            }
        }
    };

    View.OnLongClickListener voiceLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null)
                msgViewListener.onMsgLongClick(getMsgObj());
            // Returning true consumes the long press so the click listener does not also fire.
            return true;
        }
    };

    /**
     * Swaps to the pressed bubble background for the row's side and starts the icon's playing
     * animation.
     */
    public void startVoiceAnim() {
        imgVoice.startPlay();
        if (flag == 1) {
            layVoice.setBackgroundResource(R.drawable.bubble_blue_right_press);
        } else {
            layVoice.setBackgroundResource(R.drawable.bubble_grey_press);
        }
    }

    public void stopVoiceAnim() {
        imgVoice.stopPlay();
        if (flag == 1) {
            layVoice.setBackgroundResource(R.drawable.bubble_blue_right);
        } else {
            layVoice.setBackgroundResource(R.drawable.bubble_grey);
        }
    }
}
