/*
 * Binds points records to rows of list_item_myjifen, one record per row. Each row shows the point
 * change with a plus sign when the type is "0" and a minus sign otherwise, along with the remark
 * and the first ten characters of the creation date. The adapter keeps the list object it was
 * given and changes it in place: addNewData appends pages and removeItem drops one entry. The list
 * view is refreshed after each change.
 */
package com.belvitec.fiberhome.moudle.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request140;
import com.belvitec.fiberhome.http.response.Response106;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class JiFenSwipeAdapter extends BaseAdapter {

    private JiFenFragment fragment;
    private String type;

    private Context mContext = null;
    private List<Response106.ObjList> dataList = null;
    LinearLayout.LayoutParams lp1;
    LinearLayout.LayoutParams lp2;

    public interface IOnItemRightClickListener {
        void onRightClick(View v, String messageType, int id, String type, int position);
    }

    /**
     * The passed list itself is stored, so later appends and removals also change the caller's
     * list.
     */
    public JiFenSwipeAdapter(JiFenFragment fragment, String type, Context ctx, int rightWidth,
                             List<Response106.ObjList> list) {
        this.type = type;
        this.fragment = fragment;
        mContext = ctx;
        dataList = list;
        lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Width in pixels of the swipe-revealed right view, taken from the SwipeListView.
        lp2 = new LinearLayout.LayoutParams(rightWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);

    }

    /**
     * This constructor leaves fragment null.
     */
    public JiFenSwipeAdapter(String type, Context ctx, int rightWidth,
                             List<Response106.ObjList> list) {
        this.type = type;
        mContext = ctx;
        dataList = list;
        lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp2 = new LinearLayout.LayoutParams(rightWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public void removeItem(int position) {
        // Positions outside the list are ignored, and a null list is also ignored.
        if (dataList != null && position >= 0 && position < dataList.size()) {
            dataList.remove(position);
            notifyDataSetChanged();
        }
    }

    public void addNewData(List<Response106.ObjList> newList) {
        // A null list is replaced with a new empty one before appending.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check is done; position must be below getCount().
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder item;
        // The row's text views are looked up once per inflated view and kept in its tag, so
        // recycled views skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_myjifen, parent, false);
            item = new ViewHolder();
            item.tv_point = (TextView) convertView.findViewById(R.id.tv_point);
            item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            item.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);

            convertView.setTag(item);

        } else {
            item = (ViewHolder) convertView
                    .getTag();
        }

        final Response106.ObjList m = dataList.get(position);

        // Any type other than "0", including "1", gets a minus sign. For example, point 50 with
        // type "1" shows "- 50".
        if (type.equals("0")) {
            item.tv_point.setText("+ " + m.point);
        }else {
            item.tv_point.setText("- " + m.point);
        }

        item.tv_remark.setText(m.remark);
        // substring(0, 10) throws if createdate has fewer than 10 characters, and fails if
        // createdate is null.
        item.tv_time.setText(m.createdate.substring(0, 10));

        return convertView;
    }

    private class ViewHolder {
        TextView tv_point;
        TextView tv_time;
        TextView tv_remark;
    }

    private void readMsg(String type, String id) {
        Request140 request = new Request140();
        request.userID = MyApplication.getApplication().getUserId_2();
        request.messageID = id;
        request.messageType = type;
        String requestString = new Gson().toJson(request);
        LogUtil.i(mContext, requestString);
        MyHttpUtils.post(false, true, mContext, Servers.server_network_user, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {

                if (result != null) {
                    LogUtil.i(mContext, result);
                }
            }
        });
    }
}
