/*
 * Keeps a one-page list of department news entries for a list view. freshData posts a fixed
 * request to the news server. The callback clears the shared datas list and refills it with one
 * DEPARTMENT-layout entry per returned item. The listener gets onDataFreshStart before the post.
 * After each response it gets onDataChanged and then onDataFreshEnd, even when the response is an
 * error. Paging is not offered, since canLoadMore always returns false.
 */
package com.belvitec.fiberhome.moudle.mainpage.department;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request153;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDataSource implements InfoLayoutDataSource {
    /**
     * getDatas returns this same list, so the adapter sees the callback's clear and refill
     * directly.
     */
    private List<InfoLayoutData> datas;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    private Request153 request;

    public DepartmentDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        // The request is built once and reused on every refresh, and userId is read only here at
        // construction.
        this.request = new Request153();
        request.msgId = "APP152";
        request.userId = MyApplication.getApplication().getUserId_2();
        datas = new ArrayList<>();
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        // position must be in 0..count()-1, or List.get throws IndexOutOfBoundsException.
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
        onDataChangeListener = dataListener;
    }

    private void requestData(final boolean isFreshData) {
        if (onDataChangeListener != null && isFreshData) {
            onDataChangeListener.onDataFreshStart();
        }
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (isFreshData) {
                    // The list is cleared inside the callback, not before the post, so old items
                    // stay visible until the response arrives.
                    datas.clear();
                }
                // An empty result skips parsing and shows no toast, but on refresh the list has
                // already been cleared, so the view ends up empty.
                if (!TextUtils.isEmpty(result)) {
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    // Code 0 is success and code 5 shows the server's own message. Any other code,
                    // or a null response, shows the generic failure toast.
                    if (response != null && response.code == 0) {
                        // currentDate goes into a static field on BaseInfoViewHolder that all
                        // holders share, so the latest response wins.
                        BaseInfoViewHolder.currentDate = response.resultMap.currentDate;
                        List<NewInfo> lists = response.resultMap.newsList;
                        if(lists != null && lists.size() > 0){
                            parseNewsInfo(lists);
                        }
                    } else if (response != null && response.code == 5) {
                        ToastUtil.showShort(response.message);
                    } else {
                        ToastUtil.showShort(context, "数据加载失败");
                    }
                }
                // The listener is notified after every response, including errors, so a refresh
                // indicator always ends.
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if (isFreshData) {
                        onDataChangeListener.onDataFreshEnd();
                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
    }

    /**
     * Entries are appended in server order, one entry per item.
     */
    private void parseNewsInfo(List<NewInfo> lists){
        for(int i = 0 ; i < lists.size() ; i++){
            NewInfo newInfo = lists.get(i);
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = newInfo;
            infoData.layoutType = InfoLayoutType.DEPARTMENT;
            datas.add(infoData);
        }
    }
}
