/*
 * Loads the video home page in one request and flattens the server's categories into list rows.
 * Each non-empty category gives one large video, then small videos, then optionally a "view all"
 * button carrying the category id and name. There is no paging: canLoadMore always returns false
 * and loadMore does nothing, so freshData is the only way to change the rows. onDataFreshStart is
 * sent when the request starts. Each response that reaches the callback rebuilds the rows and then
 * calls onDataChanged followed by onDataFreshEnd.
 */
package com.belvitec.fiberhome.moudle.mainpage.youshi;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request153;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response153;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.BtnHolder;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class YouShiDataSource implements InfoLayoutDataSource{
    private Context context;
    private Request153 request153;
    /**
     * Owned here and returned by reference from getDatas, so callers see it cleared and refilled
     * in place.
     */
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;

    public YouShiDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        // The request holds only the user id and department, both set once here, so every refresh
        // posts the same body.
        request153=new Request153();
        request153.userId= MyApplication.getApplication().getUserId_2();
        request153.department= MyApplication.getApplication().getUserInfo().orgid;
        datas=new ArrayList<>();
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
        requestYouShi(true);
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
        this.onDataChangeListener=dataListener;
    }

    private void requestYouShi(final boolean isFreshData) {
        if(onDataChangeListener!=null) onDataChangeListener.onDataFreshStart();
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request153, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // Cleared before the result is checked, so an empty body ends with no rows and
                // still notifies the listener.
                datas.clear();
                if(!TextUtils.isEmpty(result)){
                    Response153 response = GsonUtils.fromJson(result, Response153.class);
                    if(response!=null && response.code==0){
                        // Stores the server date in the static field of BaseInfoViewHolder that
                        // every holder shares.
                        BaseInfoViewHolder.currentDate=response.resultMap.currentDate;
                        if(response.resultMap.categoryList!=null
                                && response.resultMap.categoryList.size()>0){
                            parseYoushi(response.resultMap.categoryList);
                        }
                    }else if(response!=null && response.code==5){
                        ToastUtil.showShort(response.message);
                    }else {
                        ToastUtil.showShort(context,"数据加载失败");
                    }
                }
                if(onDataChangeListener!=null){
                    onDataChangeListener.onDataChanged();
                    onDataChangeListener.onDataFreshEnd();
                }
            }
        });
    }


    /**
     * Example: a category with three items and isMore true yields four rows: VIDEO_BIG for item 0,
     * VIDEO_SMALL for items 1 and 2, then a BTN row.
     */
    private void parseYoushi(List<Response153.Category> categoryList) {
        for (Response153.Category category : categoryList) {
            List<NewInfo> infoList = category.objectList;
            // A null or empty item list skips the whole category, including its button even when
            // isMore is set.
            if (infoList == null || infoList.isEmpty()) continue;

            {
                InfoLayoutData data = new InfoLayoutData();
                data.layoutType = InfoLayoutType.VIDEO_BIG;
                NewInfo newInfo = infoList.get(0);
                data.data = newInfo;
                // Only the lead video and the button row set disable; small rows keep whatever
                // default InfoLayoutData has.
                data.disable = true;
                datas.add(data);
            }

            for (int j = 1; j < infoList.size(); j++) {
                InfoLayoutData idata = new InfoLayoutData();
                idata.layoutType = InfoLayoutType.VIDEO_SMALL;
                idata.data = infoList.get(j);
                datas.add(idata);
            }
            if (category.isMore) {
                InfoLayoutData infoLayoutData = new InfoLayoutData();
                infoLayoutData.layoutType = InfoLayoutType.BTN;
                BtnHolder.Operation operation = new BtnHolder.Operation();
                // The Operation passed to BtnHolder carries a fixed "view all" title plus this
                // category's id and name.
                operation.title = "查看全部";
                operation.categoryId = category.id;
                operation.categoryName = category.name;
                infoLayoutData.data = operation;
                infoLayoutData.disable = true;
                datas.add(infoLayoutData);
            }
        }
    }
}
