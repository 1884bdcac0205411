/*
 * Builds the service feed in two phases that append to one list. The first phase pages a
 * Request015 query until a page comes back empty, then the second phase pages a Request150 query.
 * Each phase keeps its own offset, which grows by 20 per non-empty page, and freshData resets both
 * offsets. Within a page, each two consecutive videos become one two-up entry, and a video left
 * unpaired becomes a big entry. The first-phase callback may report onDataFreshEnd, while the
 * second-phase callback reports onDataLoadEnd.
 */
package com.belvitec.fiberhome.moudle.mainpage.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request015;
import com.belvitec.fiberhome.http.request.Request150;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.VideoTwoHolder;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ServiceDataSource implements InfoLayoutDataSource {

    private Context context;
    private OnDataChangeListener onDataChangeListener_comm;
    private List<InfoLayoutData> datas;

    private Request015 request;
    private Request150 request150;

    /**
     * index is the first-phase offset and index_zixun is the second-phase offset. Each moves on
     * only after its own non-empty page.
     */
    private int index, index_zixun;
    /**
     * Starts true and becomes false only when the second phase returns an empty page.
     */
    private boolean canLoadMore = true;

    //服务
    public ServiceDataSource(Context context, OnDataChangeListener onDataChangeListener_comm){
        this.context = context;
        this.onDataChangeListener_comm = onDataChangeListener_comm;
        datas = new ArrayList<>();

        request = new Request015();
        request.userId = MyApplication.getApplication().getUserId_2();
        request.department = MyApplication.getApplication().getUserInfo().orgid;
        request.type = 7;

        request150 = new Request150();
        request150.userId = MyApplication.getApplication().getUserId_2();
        request150.department = MyApplication.getApplication().getUserInfo().orgid;
        request150.categoryId = 35;
        request150.categoryType = 1;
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
        // Both offsets are reset, so a refresh starts again from the first page of the first
        // phase.
        index = 0;
        index_zixun = 0;
        requestInfo(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        // Each load-more asks the first phase again at its current offset. It reaches request150
        // only when that request returns no items.
        requestInfo(false);
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        this.onDataChangeListener_comm = dataListener;
    }

    private void requestInfo(boolean isFreshData){
        // This request is serialized to a JSON string before posting, while request150 posts its
        // request object directly.
        request.index = index;
        String reqString = GsonUtils.toJson(request);
        MyHttpUtils.post(true, context, Servers.server_network_newsactivity, reqString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The list is cleared before parsing. When a refresh's first phase is already
                // empty, the cleared list is refilled by request150.
                if (isFreshData) {
                    datas.clear();
                }
                if(!TextUtils.isEmpty(result)){
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if(responseCommon != null) {
                        if(responseCommon.code == 0){
                            // currentDate is stored in a static field of BaseInfoViewHolder, so
                            // every holder sees the latest value from any response.
                            BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;

                            List<NewInfo> lists = responseCommon.resultMap.objectList;
                            if (lists != null && lists.size() > 0) {
                                index = index + 20;
                                canLoadMore = true;

                                parseNewsInfo(lists);

                                // A non-empty first-phase page reports onDataChanged, and
                                // onDataFreshEnd only on refresh. A load-more here gets no
                                // onDataLoadEnd.
                                if (onDataChangeListener_comm != null) {
                                    onDataChangeListener_comm.onDataChanged();

                                    if (isFreshData) {
                                        onDataChangeListener_comm.onDataFreshEnd();
                                    }
                                }
                            } else {
                                //所有视频加载完毕，开始加载资讯服务
                                request150();
                            }
                        }else {
                            // A non-zero code shows the server's message and closes the request
                            // through notifyRequestEnd.
                            ToastUtil.showShort(context, responseCommon.message);
                            notifyRequestEnd(isFreshData);
                        }
                    } else {
                        notifyRequestEnd(isFreshData);
                    }
                } else {
                    notifyRequestEnd(isFreshData);
                }
            }
        });
    }

    /**
     * Shared end path for first-phase failures, meaning empty result, unparsable JSON or error
     * code. It reports onDataChanged, plus onDataFreshEnd when refreshing.
     */
    private void notifyRequestEnd(boolean isFreshData) {
        if (onDataChangeListener_comm != null) {
            onDataChangeListener_comm.onDataChanged();
            if (isFreshData) {
                onDataChangeListener_comm.onDataFreshEnd();
            }
        }
    }

    /**
     * Appends only and never clears the list, so second-phase items follow whatever the first
     * phase loaded.
     */
    public void request150() {
        request150.index = index_zixun;
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request150, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if(!TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        BaseInfoViewHolder.currentDate = responseCommon.resultMap.currentDate;

                        List<NewInfo> lists = responseCommon.resultMap.objectList;
                        if (lists != null && lists.size() > 0) {
                            // The second phase has its own offset, so an offset of 0 asks for its
                            // first page even after many first-phase pages.
                            index_zixun = index_zixun + 20;
                            canLoadMore = true;

                            parseNewsInfo(lists);
                        } else {
                            canLoadMore = false;
                        }

                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    } else {
                        ToastUtil.showShort("数据加载失败");
                    }
                }
                if (onDataChangeListener_comm != null) {
                    onDataChangeListener_comm.onDataChanged();
                    onDataChangeListener_comm.onDataLoadEnd();
                }
            }
        });
    }

    /**
     * The local index holds the position of a video waiting for a partner, or -1 when none is
     * waiting. For objectTypes [3, 3, 3, 1] this gives VIDEO_TWO(0, 1), then item 2 waits. At item
     * 3 it is flushed as VIDEO_BIG, and item 3 is then mapped as info.
     */
    private void parseNewsInfo(List<NewInfo> lists){
        int index = -1;
        for(int i = 0 ; i < lists.size() ; i++){
            NewInfo ni = lists.get(i);

            if (ni.objectType == 3) {
                // A second video in a row completes the pair, and both entries are taken from the
                // list by position.
                if (index >= 0) {
                    VideoTwoHolder.TwoVideo twoVideo = new VideoTwoHolder.TwoVideo();
                    twoVideo.firstVideo = lists.get(index);
                    twoVideo.secondVideo = lists.get(i);

                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = twoVideo;
                    infoData.layoutType = InfoLayoutType.VIDEO_TWO;
                    infoData.disable = true;
                    datas.add(infoData);

                    index = -1;
                } else {
                    index = i;
                }
            } else {
                //加入积压的视频
                if (index >= 0) {
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(index);
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                    datas.add(infoData);

                    index = -1;
                }

                // A pending video is flushed before this item, so the page's order is kept.
                if(ni.objectType == 2){
                    //活动
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                    datas.add(infoData);
                } else {
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    // Layout is checked before type, so an item with layout 3 and type 6 gets
                    // INFO_IMGS.
                    if (ni.layout == 6){
                        infoData.layoutType = InfoLayoutType.INFO_TEXT;
                    } else if (ni.layout == 3){
                        infoData.layoutType = InfoLayoutType.INFO_IMGS;
                    } else if (ni.layout == 2){
                        infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                    } else if (ni.type == 3
                            || ni.type == 6) {
                        infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                    } else {
                        infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                    }
                    datas.add(infoData);
                }
            }
        }

        //加入积压的视频
        if (index >= 0) {
            // A video left unpaired at the end of a page becomes a big entry. Pairing does not
            // carry over into the next page.
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = lists.get(index);
            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
            infoData.disable = true;
            datas.add(infoData);
        }
    }
}
