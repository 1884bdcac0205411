/*
 * Renders a sign-in chat message: the sender name, time and address, plus for flag 1 a label that
 * shows the remaining adjustment countdown. updateDisplay binds the views and, for flag 1 only,
 * wires a click that forwards the message while SignAjustManager reports time left. Long press
 * forwards on both sides.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.GsonUtils;

public class SignMsgViewHolder extends MsgViewHolderWrapper {

    TextView txSignName;
    TextView txSignTime;
    TextView txSignContent;
    View laySign;
    TextView ajustText;

    public SignMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener) ;
    }

    public SignMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Flag 2 and flag 1 select the two layouts; any other flag produces no view.
        if (flag == 2) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_sign_l, contentView, false);
        } else if (flag == 1) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_sign_r, contentView, false);
        }
        return null;
    }

    @Override
    protected void initView() {
        super.initView();

        laySign = view.findViewById(R.id.lay_sign);
        txSignName = (TextView) view.findViewById(R.id.tx_sign_name);
        txSignTime = (TextView) view.findViewById(R.id.tx_sign_time);
        txSignContent = (TextView) view.findViewById(R.id.tx_sign_content);
        ajustText = (TextView) view.findViewById(R.id.ajust_text);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        laySign.setOnLongClickListener(onSignLongClickListener);
        // Only flag 1 can be tapped for adjustment and shows the countdown. Flag 2 clears the
        // click listener so a recycled holder does not keep one from an earlier bind.
        if (flag == 1) {
            laySign.setOnClickListener(onSignClickListener);
            updateAjustText();
        } else {
            laySign.setOnClickListener(null);
        }

        Response078.Chat msg = getMsgObj();
        txSignName.setText(msg.username);
        try {
            // A createdate whose time part is 14:05:09 shows as 14:05; if conversion throws, the
            // raw string is shown.
            txSignTime.setText(DateUtil.convert(
                    msg.createdate, "yyyy-MM-dd HH:mm:ss", "HH:mm"));
        } catch (Exception e) {
            txSignTime.setText(msg.createdate);
        }

        Response078.LocationInfo liSignL = GsonUtils.fromJson(msg.content, Response078.LocationInfo.class);
        String signStr;
        // Falls back to fixed text when the content does not parse or carries no address.
        if (liSignL != null && liSignL.address != null) {
            signStr = liSignL.address;
        } else {
            signStr = "在未知地点签到啦！";
        }
        txSignContent.setText(signStr);

        ajustTextSize();
    }


    View.OnLongClickListener onSignLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View arg0) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    View.OnClickListener onSignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (msgViewListener != null) {
                // The tap is ignored once the countdown for this chatid has run out or was never
                // started.
                if (SignAjustManager.newInst().getLeftTime(getMsgObj().chatid) > 0)
                    msgViewListener.onMsgClick(getMsgObj());
            }
        }
    };

    private void updateAjustText() {
        if (ajustText != null) {
            // 发送状态为 0 或 1 时不可微调.
            if (getMsgObj().sendState == 0 || getMsgObj().sendState == 1) {
                ajustText.setText("签到");
                ajustText.setTextColor(Color.parseColor("#999999"));
                return;
            }

            // The label reflects the remaining time at this bind only; it changes only when
            // updateDisplay runs again.
            int leftTime = SignAjustManager.newInst().getLeftTime(getMsgObj().chatid);
            if (leftTime == 0) {
                ajustText.setText("签到");
                ajustText.setTextColor(Color.parseColor("#999999"));
            } else {
                ajustText.setText("签到地点微调（" + leftTime + "s)");
                ajustText.setTextColor(Color.parseColor("#25b1e5"));
            }
        }
    }

    /**
     * Levels 1 and 2 both use 14 sp, and 3, 4 and 5 use 21, 24 and 28. Any other level leaves the
     * three texts unchanged.
     */
    private void ajustTextSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txSignName.setTextSize(14);
                txSignTime.setTextSize(14);
                txSignContent.setTextSize(14);
                break;
            case 2:
                txSignName.setTextSize(14);
                txSignTime.setTextSize(14);
                txSignContent.setTextSize(14);
                break;
            case 3:
                txSignName.setTextSize(21);
                txSignTime.setTextSize(21);
                txSignContent.setTextSize(21);
                break;
            case 4:
                txSignName.setTextSize(24);
                txSignTime.setTextSize(24);
                txSignContent.setTextSize(24);
                break;
            case 5:
                txSignName.setTextSize(28);
                txSignTime.setTextSize(28);
                txSignContent.setTextSize(28);
                break;
        }
    }
}
