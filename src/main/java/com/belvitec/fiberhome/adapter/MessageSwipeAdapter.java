/*
 * Shows a list of messages whose rows each pair a left content area, stretched to the row's full
 * width, with a right delete area whose pixel width is given to the constructor. Tapping the left
 * area of an unread row marks the message read locally, redraws the list, and posts a Request140
 * with the user id, the message id and this adapter's type. Tapping the right area passes the
 * action "del", the parsed message id, the type and the row position to the listener. The adapter
 * keeps the caller's list by reference, so removeItem and addNewData change that same list.
 */
package com.belvitec.fiberhome.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request140;
import com.belvitec.fiberhome.http.response.Response066;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表（系统消息 type "0" / 评论和@ type "1"），右滑露出删除按钮；
 * 与积分明细的 JiFenSwipeAdapter 同一结构，数据换成 Response066.Message
 */
public class MessageSwipeAdapter extends BaseAdapter {

    /**
     * Receives the action string ("del" here), the message id parsed as an int, the adapter's type
     * and the position the row had when it was last bound.
     */
    public interface IOnItemRightClickListener {
        void onRightClick(View v, String type, int messageId, String messageType, int position);
    }

    /**
     * Message category for this adapter; it is passed to the listener unchanged and sent as
     * messageType in the read request.
     */
    private final String type;
    private final Context mContext;
    private final IOnItemRightClickListener listener;
    private List<Response066.Message> dataList;
    /**
     * One params object is shared by every row's left part, so all left parts fill the row.
     */
    private final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    /**
     * Right part width in pixels, taken from rightWidth; its height matches the row.
     */
    private final LinearLayout.LayoutParams lp2;

    public MessageSwipeAdapter(Fragment fragment, String type, Context ctx, int rightWidth,
                               IOnItemRightClickListener listener, List<Response066.Message> list) {
        this(type, ctx, rightWidth, listener, list);
    }

    public MessageSwipeAdapter(String type, Context ctx, int rightWidth,
                               IOnItemRightClickListener listener, List<Response066.Message> list) {
        this.type = type;
        this.mContext = ctx;
        this.listener = listener;
        this.dataList = list;
        lp2 = new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * A null list or an out-of-range position is ignored. After a removal later rows move down by
     * one, so callers must pass the row's current position.
     */
    public void removeItem(int position) {
        if (dataList != null && position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * The list is created on first use; newList must not be null, because addAll is called on it
     * directly.
     */
    public void addNewData(List<Response066.Message> newList) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when a row above it is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView still holds the last bound row's listeners; both listeners below
        // are set again on every bind, so taps act on the message now shown.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mymessage, parent, false);
        }
        final Response066.Message m = dataList.get(position);
        View left = convertView.findViewById(R.id.item_left);
        View right = convertView.findViewById(R.id.item_right);
        View unread = convertView.findViewById(R.id.view_unread);
        // Layout params are reapplied on every bind, so recycled rows keep the left/right split.
        left.setLayoutParams(lp1);
        right.setLayoutParams(lp2);
        ((TextView) convertView.findViewById(R.id.tx_sender)).setText(m.sender);
        ((TextView) convertView.findViewById(R.id.tx_content)).setText(m.content);
        ((TextView) convertView.findViewById(R.id.tx_time)).setText(m.createdate);
        // The unread dot is shown only while isread is false.
        unread.setVisibility(m.isread ? View.GONE : View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes repeat taps do nothing, so at most one read request goes out per
                // message while it stays marked read.
                if (!m.isread) {
                    // The message is marked read before the request returns, so the dot hides at
                    // once; the server's answer is not checked.
                    m.isread = true;
                    notifyDataSetChanged();
                    readMsg(m.id);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // m.id must hold a decimal integer, otherwise Integer.parseInt throws
                    // NumberFormatException.
                    listener.onRightClick(v, "del", Integer.parseInt(m.id), type, position);
                }
            }
        });
        return convertView;
    }

    /**
     * Sends the read mark for one message; the callback's success method is empty, so the response
     * is not used.
     */
    private void readMsg(String id) {
        Request140 request = new Request140();
        request.userID = MyApplication.getApplication().getUserId_2();
        request.messageID = id;
        request.messageType = type;
        MyHttpUtils.post(false, Servers.server_network_user, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
            }
        });
    }
}
