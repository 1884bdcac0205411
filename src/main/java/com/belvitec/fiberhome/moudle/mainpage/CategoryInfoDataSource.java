/*
 * Loads a paged feed for one category, paging by both an offset and a last-date cursor, and turns
 * each page into row entries. setCategory and setLastDate configure the shared request, freshData
 * clears the offset and cursor and reloads, and loadMore continues from both. Each page with items
 * raises the offset by 20, takes the last item's updateTime as the cursor when the page holds more
 * than one item, and appends parsed rows. The listener always receives onDataChanged and then the
 * matching end event. Parsing pairs videos like the all-info source and also maps type 3 or 6
 * items without a special layout to small video rows.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request150;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.VideoTwoHolder;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfoDataSource implements InfoLayoutDataSource {

    private List<InfoLayoutData> datas;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Defaults to false, so canLoadMore() reports false until a page with items arrives.
     */
    private boolean canLoadMore;
    private int index;
    private Request150 request150;

    public CategoryInfoDataSource(Context context,OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        request150 = new Request150();
        request150.userId = MyApplication.getApplication().getUserId_2();
        request150.department = MyApplication.getApplication().getUserInfo().orgid;
        datas = new ArrayList<>();
    }

    /**
     * Only updates the request; the current rows stay until freshData is called.
     */
    public void setCategory(int categoryId , int categoryType){
        request150.categoryId = categoryId;
        request150.categoryType = categoryType;
    }

    public void setLastDate(String lastDate) {
        request150.lastDate = lastDate;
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
        index = 0;
        // The cursor is cleared along with the offset, so a refresh starts from the newest items.
        request150.lastDate = null;
        requestInfo(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        requestInfo(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener = dataListener;
    }

    private void requestInfo(final boolean isFreshData) {
        if(onDataChangeListener!=null && isFreshData){
            onDataChangeListener.onDataFreshStart();
        }

        request150.index = index;
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request150, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {

                // On a refresh the rows are cleared before the result is checked. An empty body or
                // an error code therefore leaves an empty list.
                if(isFreshData){
                    datas.clear();
                }

                if (!TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        BaseInfoViewHolder.currentDate =  responseCommon.resultMap.currentDate;
                        List<NewInfo> lists = responseCommon.resultMap.objectList;
                        if(lists != null && lists.size() > 0){
                            // The step is a fixed 20, whatever the page size. Example: a page of 7
                            // items still moves the offset from 0 to 20.
                            index += 20;
                            canLoadMore = true;
                            // A page with a single item leaves the previous cursor in place.
                            if (lists.size() >1) {
                                request150.lastDate = lists.get(lists.size()-1).updateTime;
                            }
                            parseNewsInfo(lists);
                        }else{
                            canLoadMore = false;
                        }
                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    }else{
                        ToastUtil.showShort("数据加载失败");
                    }
                }
                // onDataChanged fires after every callback, including failures and empty bodies,
                // so the view redraws even after a refresh that cleared the rows.
                if(onDataChangeListener!=null){
                    onDataChangeListener.onDataChanged();
                    if(isFreshData){
                        onDataChangeListener.onDataFreshEnd();
                    }else{
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
    }

    private void parseNewsInfo(List<NewInfo> lists){
        int index = -1; // 看看有没有要往前放的视频
        for(int i=0;i<lists.size();i++){
            NewInfo ni = lists.get(i);
            if(ni.objectType==3){ // 视频
                if(index>=0){ // 如果前面还有视频
                    VideoTwoHolder.TwoVideo twoVideo = new VideoTwoHolder.TwoVideo();
                    twoVideo.firstVideo = lists.get(index);
                    twoVideo.secondVideo = lists.get(i);
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = twoVideo;
                    // 两个视频大图的位置
                    infoData.layoutType = InfoLayoutType.VIDEO_TWO;
                    // 两个视频大图不可点击
                    infoData.disable = true;
                    datas.add(infoData);
                    index = -1;
                }else{ // 往前面放一个
                    index = i;
                }
            }else{ // 其他都正常数据
                if(index>=0){ // 如果视频前面没有，又出现了不是视频的，就必须处理掉之前那个
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(index);
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    // 视频大图不可点击
                    infoData.disable = true;
                    datas.add(infoData);
                    index = -1;
                }
                if(ni.objectType == 2){
                    // 活动
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                    datas.add(infoData);
                }else{
                    // 其他情况
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    if(ni.layout == 6){ // 仅文字
                        infoData.layoutType = InfoLayoutType.INFO_TEXT;
                    }else if(ni.layout == 3){ // 三小图
                        infoData.layoutType = InfoLayoutType.INFO_IMGS;
                    }else{
                        if(ni.layout == 2){
                            infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                        }else{
                            // When the layout is not 6, 3 or 2, type 3 or 6 gives a small video
                            // row, which is not marked disabled, unlike the large and paired video
                            // rows.
                            if ((ni.type == 3) || (ni.type == 6)) {//视频
                                infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                            }else {
                                infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                            }
                        }
                    }
                    datas.add(infoData);
                }
            }
        }
        if (index>=0) { // 如果最后面还有个要单独处理的视频
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = lists.get(index);
            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
            // 视频大图不可点击
            infoData.disable = true;
            datas.add(infoData);
        }
    }
}
