/*
 * Base chat row holder that keeps the bound message, the previous one and the row position, and
 * links itself to its view through the view tag. Binding goes through setMsgObj, which then calls
 * the subclass's updateDisplay.
 */
package com.belvitec.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belvitec.fiberhome.http.response.Response078;

public abstract class MsgViewHolder {
    public static final int FLAG_MIDDLE = 0;
    public static final int FLAG_RIGHT = 1;
    public static final int FLAG_LEFT = 2;

    private Response078.Chat oldMsgObj;
    private Response078.Chat msgObj;
    public View view;
    public final int flag;


    public boolean isCompanyGroup;

    private boolean editable;

    public int groupType;
    public int position;

    public MsgViewHolder(int flag, View view) {
        this.flag = flag;
        this.view = view;
        // The tag lets code that holds only the view get back to this holder.
        this.view.setTag(this);
    }

    public MsgViewHolder(int flag) {
        // The view stays null until setView is called, and getContext returns null until then.
        this.flag = flag;
    }

    public void setView(View view) {
        this.view = view;
        view.setTag(this);
    }


    protected abstract View inflateLayout(LayoutInflater inflater);

    public abstract void updateDisplay();


    public final void setMsgObj(Response078.Chat msgObj, int position) {
        // The current message moves to oldMsgObj before being replaced, so updateDisplay can
        // compare old and new; after the first bind oldMsgObj is null.
        this.oldMsgObj = this.msgObj;
        this.msgObj = msgObj;
        this.position = position;
        updateDisplay();
    }

    public Response078.Chat getMsgObj() {
        return msgObj;
    }

    public Context getContext() {
        return this.view == null ? null : this.view.getContext();
    }

    public Response078.Chat getOldMsgObj() {
        return oldMsgObj;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return editable;
    }

    public void setSelected(boolean selected) {
    }
}
