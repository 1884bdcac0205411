/*
 * Builds the rows of a related-news list from one server request and hands them out through the
 * InfoLayoutDataSource interface. setCategory must run before a refresh, because requestInfo sends
 * newsId and orgId together with the user id and department from the application. On a successful
 * reply the row list is rebuilt and the listener is told about the change. parseNewsInfo turns the
 * flat news list into layout rows: it pairs back-to-back videos into one row and gives each other
 * item a layout type based on its fields.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response008;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.VideoTwoHolder;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ReleatedInfoDataSource implements InfoLayoutDataSource {
    private Context context;
    private String newsId;
    private String orgId;
    /**
     * Replaced with a new list on every successful parse, so a list obtained earlier from getDatas
     * keeps the old, cleared contents.
     */
    private List<InfoLayoutData> datas;
    private OnDataChangeListener onDataChangeListener;

    public ReleatedInfoDataSource(Context context, OnDataChangeListener listener){
        this.context = context;
        onDataChangeListener = listener;
        datas = new ArrayList<>();
    }

    public void setCategory(String newsId, String orgId){
        this.newsId = newsId;
        this.orgId = orgId;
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
        requestInfo();
    }

    /**
     * Load-more is reported as unavailable, yet loadMore still re-runs the same request and
     * replaces the data instead of appending to it.
     */
    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public void loadMore() {
        requestInfo();
    }

    @Override
    public void setDataListener(OnDataChangeListener dataListener) {
        onDataChangeListener = dataListener;
    }

    private void requestInfo() {
        Request008 request008 = new Request008();
        request008.msgId = "APP008";
        request008.objectId = newsId;
        request008.userId = MyApplication.getApplication().getUserId_2();
        request008.department = MyApplication.getApplication().getDepartment();
        request008.orgId = orgId;
        String requestString = GsonUtils.toJson(request008);
        MyHttpUtils.post(false, true, context, Servers.server_network_newsactivity, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The list is cleared before parsing, so a reply that fails or has zero items
                // leaves the source empty. The listener is still notified in that case, unless the
                // reply itself parses to null.
                datas.clear();
                Response008 response = GsonUtils.fromJson(result, Response008.class);
                if(response != null){
                    if(response.code == 0){
                        if(response.resultMap != null && response.resultMap.count > 0){
                            // A positive count is the only check made before newsList is parsed.
                            datas = parseNewsInfo(response.resultMap.newsList);
                        }
                    }else if(5 == response.code){
                        ToastUtil.showShort(response.message);
                    }
                    if(onDataChangeListener != null){
                        onDataChangeListener.onDataChanged();
                    }
                }
            }
        });
    }

    /**
     * At most one video waits in index. Example with objectTypes [3,3,3,1]: video 0 is held; video
     * 1 pairs with it into VIDEO_TWO; video 2 is held; item 3 flushes it as VIDEO_BIG and then
     * adds its own row. The result is VIDEO_TWO, VIDEO_BIG, then the item's row.
     */
    private List<InfoLayoutData> parseNewsInfo(List<NewInfo> lists) {
        int index = -1;
        List<InfoLayoutData> datas = new ArrayList<>();
        for(int i=0; i<lists.size(); i++){
            NewInfo ni = lists.get(i);
            if(ni.objectType == 3){//视频
                if(index >= 0){//已经有一个视频
                    VideoTwoHolder.TwoVideo twoVideo = new VideoTwoHolder.TwoVideo();
                    twoVideo.firstVideo = lists.get(index);
                    twoVideo.secondVideo = lists.get(i);

                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = twoVideo;
                    infoData.layoutType = InfoLayoutType.VIDEO_TWO;
                    infoData.disable = true;
                    datas.add(infoData);

                    index = -1;
                }else{
                    index = i;
                }
                continue;
            }

            // A held video followed by a non-video gets its own full-size row, placed before the
            // current item so the server's order is kept.
            if(index >= 0){//有视频
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(index);
                infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                infoData.disable = true;
                datas.add(infoData);
                index = -1;
            }

            if(ni.objectType == 2){//活动
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                datas.add(infoData);
            }else {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                // The layout checks run first, so an item with type 3 or 6 becomes VIDEO_SMALL
                // only when its layout is not 6, 3 or 2.
                if(ni.layout == 6){//纯文本
                    infoData.layoutType = InfoLayoutType.INFO_TEXT;
                }else if(ni.layout == 3){//矩形多图
                    infoData.layoutType = InfoLayoutType.INFO_IMGS;
                }else if(ni.layout == 2){//长方形大图
                    infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                }else if(ni.type == 3 || ni.type == 6){
                    infoData.layoutType = InfoLayoutType.VIDEO_SMALL;
                }else {
                    infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                }
                datas.add(infoData);
            }
        }

        // A video still held when the loop ends is flushed as a single big row.
        if(index >= 0){
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = lists.get(index);
            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
            infoData.disable = true;
            datas.add(infoData);
        }
        return datas;
    }
}
