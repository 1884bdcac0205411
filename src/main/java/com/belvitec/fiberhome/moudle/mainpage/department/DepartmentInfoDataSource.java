/*
 * Pages through the items of one category, object and organisation, using an offset that grows by
 * 20 with each page. freshData resets the offset and replaces the list, while loadMore appends the
 * next page. parseNewsInfo turns each page into layout entries. It pairs consecutive videos
 * (objectType 3) into two-up rows and maps every other item by objectType, layout and type.
 * Listener calls follow the same order as a refresh: start, then onDataChanged, then fresh-end or
 * load-end.
 */
package com.belvitec.fiberhome.moudle.mainpage.department;

import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request182;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response182;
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

public class DepartmentInfoDataSource implements InfoLayoutDataSource {
    private Request182 request182;
    private List<InfoLayoutData> infoLayoutDatas;
    /**
     * This is the offset sent as request182.index. Example: after freshData it is 0, a non-empty
     * first page moves it to 20, and the next loadMore sends 20.
     */
    private int index;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Stays false until a page arrives. It is set true whenever a page has items and false when a
     * page is empty, so a short last page still leaves it true and the end is found only by one
     * more empty request. Error codes leave it unchanged.
     */
    private boolean canLoadMore;

    public DepartmentInfoDataSource(int categoryId, String objectId, String orgId) {
        request182 = new Request182();
        request182.objectId = objectId;
        request182.categoryId = categoryId;
        request182.orgId = orgId;
        request182.userId = MyApplication.getApplication().getUserId_2();
        infoLayoutDatas = new ArrayList<>();
    }

    @Override
    public int count() {
        return infoLayoutDatas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        return infoLayoutDatas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        return infoLayoutDatas;
    }

    @Override
    public void freshData() {
        // The offset must be reset before requestData so the refresh starts from the first item.
        index = 0;
        requestData(true);
    }

    @Override
    public boolean canLoadMore() {
        return canLoadMore;
    }

    @Override
    public void loadMore() {
        requestData(false);
    }


    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        onDataChangeListener = dataListener;
    }

    private void requestData(final boolean isFresh) {
        if (onDataChangeListener != null && isFresh) {
            onDataChangeListener.onDataFreshStart();
        }
        // The offset is copied into the reused request on every call, for both refresh and
        // load-more.
        request182.index = index;
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request182, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (isFresh) {
                    infoLayoutDatas.clear();
                }
                if (!TextUtils.isEmpty(result)) {
                    Response182 response182 = GsonUtils.fromJson(result, Response182.class);
                    if (response182 != null && response182.code == 0) {
                        BaseInfoViewHolder.currentDate = response182.resultMap.currentDate;
                        List<NewInfo> lists = response182.resultMap.objList;
                        if(lists != null && lists.size() > 0){
                            // The step is a fixed 20, whatever number of items the page actually
                            // holds.
                            index += 20;
                            parseNewsInfo(lists);
                            canLoadMore = true;
                        }else{
                            canLoadMore = false;
                        }
                    } else if (response182 != null && response182.code == 5) {
                        ToastUtil.showShort(response182.message);
                    }
                } else {
                    ToastUtil.showShort("数据加载失败");
                }
                // Listener calls run after every response, so both the refresh and the load-more
                // indicators are released even on errors.
                if (onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                    if (isFresh) {
                        onDataChangeListener.onDataFreshEnd();
                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
    }

    /**
     * Walks the page in order. The local index holds the position of one pending unpaired video,
     * or -1 when there is none. Example: objectTypes [3,3,1,3] give VIDEO_TWO(0,1), then item 2,
     * then VIDEO_BIG(3). [3,1] gives VIDEO_BIG(0) and then item 1, so order is kept. Pairing never
     * spans pages, because index restarts at -1 on each call.
     */
    private void parseNewsInfo(List<NewInfo> lists) {
        // This local shadows the paging field of the same name. The field is not touched here.
        int index = -1;
        NewInfo newInfo;
        for (int i = 0; i < lists.size(); i++) {
            newInfo = lists.get(i);
            if(newInfo.objectType == 3){
                if (index >= 0) {
                    VideoTwoHolder.TwoVideo twoVideo = new VideoTwoHolder.TwoVideo();
                    twoVideo.firstVideo = lists.get(index);
                    // lists.get(i) is the same item as newInfo.
                    twoVideo.secondVideo = lists.get(i);
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = twoVideo;
                    infoData.layoutType = InfoLayoutType.VIDEO_TWO;
                    infoData.disable = true;
                    infoLayoutDatas.add(infoData);
                    index = -1;
                } else {
                    index = i;
                }
            }else{
                // A lone pending video is flushed before a non-video item so it keeps its place in
                // the sequence.
                if (index >= 0) {
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(index);
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                    infoLayoutDatas.add(infoData);
                    index = -1;
                }

                if(newInfo.objectType == 2){//活动
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                    infoLayoutDatas.add(infoData);
                }else{
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    // The checks run in order, so layout 6, 3 or 2 wins over type. Example: layout
                    // 2 with type 3 gives INFO_BIGIMG, not VIDEO_SMALL.
                    if (newInfo.layout == 6) {
                        infoData.layoutType = InfoLayoutType.INFO_TEXT;
                    } else if (newInfo.layout == 3) {
                        infoData.layoutType = InfoLayoutType.INFO_IMGS;
                    }else if(newInfo.layout == 2){
                        infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                    }
                    else if (newInfo.type == 3 || newInfo.type == 6) {
                        infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                    } else {
                        infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                    }
                    infoLayoutDatas.add(infoData);
                }
            }
        }
        // A video left unpaired at the end of the page becomes a single big video row.
        if (index >= 0) {
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = lists.get(index);
            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
            infoData.disable = true;
            infoLayoutDatas.add(infoData);
        }
    }
}
