/*
 * Fetches the current user's order list from the shop server and supplies it as InfoLayoutData
 * rows to a list that reads through the InfoLayoutDataSource interface. freshData sends a POST
 * request, and a response with code 0 replaces the rows and fires onDataChanged. A response with
 * code 5 shows its message as a toast. Every success callback ends with onDataFreshEnd, so the
 * refresh indicator stops even when the data is left unchanged. The interface's canLoadMore always
 * returns false and loadMore does nothing, so the list never pages.
 */
package com.belvitec.fiberhome.moudle.shop;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestOrder;
import com.belvitec.fiberhome.http.response.ResponseOrder;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换信息列表
 *
 */
public class OrderDataSource implements InfoLayoutDataSource {

    private Context context;
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Set from whether the last code-0 response held any rows.
     */
    private boolean canLoadMore = true;
    /**
     * Built once in the constructor with the user id read at that time, and reused for every
     * request.
     */
    private RequestOrder request;

    public OrderDataSource(Context context) {
        this.context = context;
        datas = new ArrayList<>();
        request = new RequestOrder();
        request.userId = MyApplication.getApplication().getUserId_2();
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        return datas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        return datas;
    }

    @Override
    public void freshData() {
        requestData(true);
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener = dataListener;
    }

    /**
     * isFreshData decides two things: whether old rows are cleared, and which end callback fires.
     * Here it is only called with true.
     */
    private void requestData(final boolean isFreshData) {
        MyHttpUtils.post(true, Servers.server_network_shop, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // An empty body, an unparsable body or any other code leaves the rows untouched,
                // but the end callback below still runs.
                if (!TextUtils.isEmpty(result)) {
                    ResponseOrder responseCommon = GsonUtils.fromJson(result, ResponseOrder.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        List<ResponseOrder.ObjList> lists = responseCommon.resultMap.objList;
                        if (isFreshData) {
                            // Clearing happens only after a code-0 reply, so a failed refresh
                            // keeps the previous list on screen.
                            datas.clear();
                        }
                        if (lists != null && lists.size() > 0) {
                            canLoadMore = true;
                            parseNewsInfo(lists);
                        } else {
                            // With an empty or null objList the rows stay cleared and
                            // onDataChanged still fires, so the view can show an empty list.
                            canLoadMore = false;
                        }
                        if (onDataChangeListener != null) {
                            onDataChangeListener.onDataChanged();
                        }
                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    }
                }
                // This runs whether or not parsing succeeded, so the listener always gets exactly
                // one end callback per success callback.
                if (onDataChangeListener != null) {
                    if (isFreshData) {
                        onDataChangeListener.onDataFreshEnd();
                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }

        });

    }

    private void parseNewsInfo(List<ResponseOrder.ObjList> lists) {
        for (int i = 0; i < lists.size(); i++) {
            ResponseOrder.ObjList data = lists.get(i);
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = data;
            infoData.layoutType = InfoLayoutType.ORDER_NORMAL;
            // Rows are appended in response order, each with the ORDER_NORMAL layout type and
            // disable set to true.
            infoData.disable = true;
            datas.add(infoData);
        }
    }
}
