/*
 * A fallback bubble holder with only a left-side layout; the view-based constructor fixes the flag
 * to 2. All display work is left to the base class.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;

public class DefaultMsgViewHolder extends MsgViewHolderWrapper {

    TextView txContent;

    public DefaultMsgViewHolder(View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(2, view, sizeLevel, msgViewListener);
    }

    public DefaultMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, sizeLevel, msgViewListener);
    }

    /**
     * Only flag 2 inflates a layout; any other flag returns null.
     */
    @Override
    protected View inflateLayout(LayoutInflater inflate) {
        View retView = null;
        switch (flag) {
            case 2:
                retView = inflate.inflate(R.layout.recylcer_quanzi_chat_default_l, contentView, false);
                break;
        }

        return retView;
    }

    @Override
    protected void initView() {
        super.initView();
        txContent = (TextView) view.findViewById(R.id.tx_chatcontent);
    }

    /**
     * Adds no behaviour of its own beyond the base class update.
     */
    @Override
    public void updateDisplay() {
        super.updateDisplay();
    }
}
