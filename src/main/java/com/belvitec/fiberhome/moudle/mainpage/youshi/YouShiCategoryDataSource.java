/*
 * Pages one category's videos from the news-activity endpoint into a flat list of InfoLayoutData
 * rows. Call setCategory before freshData so that Request154 carries a category id. freshData
 * resets the offset to 0 and replaces the rows, while loadMore appends the next page from the
 * stored offset. The single Request154 is reused for every call, and its index is rewritten before
 * each post. Each response that reaches the callback ends with onDataChanged, followed by
 * onDataFreshEnd or onDataLoadEnd, on whichever listener is current.
 */
package com.belvitec.fiberhome.moudle.mainpage.youshi;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request154;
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

public class YouShiCategoryDataSource implements InfoLayoutDataSource{
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Built once in the constructor with the user id and department; afterwards only categoryId
     * and index change.
     */
    private Request154 request154;

    private List<InfoLayoutData>datas;
    /**
     * Set true after any non-empty page and false after an empty one; left as it was when the
     * response code is not 0.
     */
    private boolean canLoadMore;
    /**
     * Offset of the next page. freshData sets it to 0 and each non-empty page adds 20, so the
     * third request sends 40.
     */
    private int index;

    public YouShiCategoryDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request154=new Request154();
        request154.userId= MyApplication.getApplication().getUserId_2();
        request154.department= MyApplication.getApplication().getUserInfo().orgid;
        datas=new ArrayList<>();
    }

    public void setCategory(int category){
        request154.categoryId=category;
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
        index=0;
        requestYouShi(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        requestYouShi(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener=dataListener;
    }

    private void requestYouShi(final boolean isFreshData) {
        request154.index=index;
        // Only a refresh announces onDataFreshStart; a loadMore starts without a callback.
        if(onDataChangeListener!=null && isFreshData) onDataChangeListener.onDataFreshStart();
        MyHttpUtils.post(false, Servers.server_network_newsactivity, request154, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // On refresh the rows are cleared as soon as the callback runs, so an empty or
                // non-zero-code response leaves the list empty while the listener is still
                // notified.
                if (isFreshData) datas.clear();
                if (!TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        // The server date goes into a static field of BaseInfoViewHolder, shared
                        // by every holder.
                        BaseInfoViewHolder.currentDate=responseCommon.resultMap.currentDate;
                        if (responseCommon.resultMap.newsList != null
                                && responseCommon.resultMap.newsList.size() > 0) {
                            index += 20;
                            canLoadMore=true;
                            parseInfo(responseCommon.resultMap.newsList);
                        }else{
                            canLoadMore=false;
                        }
                    } else if(responseCommon!=null && responseCommon.code==5){
                        // Code 5 shows the server's message; other non-zero codes show nothing but
                        // still reach the notification below.
                        ToastUtil.showShort(responseCommon.message);
                    }
                }
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if (isFreshData) onDataChangeListener.onDataFreshEnd();
                    else onDataChangeListener.onDataLoadEnd();
                }
            }
        });
    }

    private void parseInfo(List<NewInfo> list) {
        for (NewInfo newInfo : list) {
            InfoLayoutData data = new InfoLayoutData();
            // Every row in this list is a large video row with no separator line and with disable
            // set.
            data.showSeparatorLine=false;
            data.disable=true;
            data.layoutType= InfoLayoutType.VIDEO_BIG;
            data.data=newInfo;
            datas.add(data);
        }
    }

}
