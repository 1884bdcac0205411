/*
 * Loads a paged feed of news, activity and video items for one of several feed kinds, and turns
 * each page into row entries for a list. setType picks the request message id and empties the
 * list. freshData resets the offset and reloads, while loadMore fetches from the current offset.
 * Each successful response advances the offset by the number of raw items received, appends parsed
 * rows to the shared datas list, notifies the listener, and then signals fresh-end or load-end.
 * parseNewsInfo pairs consecutive videos into a two-video row and turns an unpaired video into a
 * single large row.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request149;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.BaseInfoViewHolder;
import com.belvitec.fiberhome.moudle.mainpage.viewholder.VideoTwoHolder;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AllInfoDataSource implements InfoLayoutDataSource {

    private List<InfoLayoutData> datas;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    /**
     * Starts true so loadMore is allowed before any page arrives; it becomes false once a
     * successful page comes back empty.
     */
    private boolean canLoadMore = true;
    private Request149 request149;
    /**
     * Offset of the next page. It counts raw items received since the last refresh, not
     * datas.size(), because two videos collapse into one row.
     */
    private int index;

    public AllInfoDataSource(Context context,OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        datas = new ArrayList<>();
        request149 = new Request149();
        request149.userId = MyApplication.getApplication().getUserId_2();
        request149.department= MyApplication.getApplication().getUserInfo().orgid;
    }

    /**
     * Maps -1, -2, -6 and -3 to message ids; any other value keeps the previous msgId. Clears the
     * rows without notifying the listener, so freshData should follow.
     */
    public void setType(int type){
        datas.clear();
        if(type==-1){
            request149.msgId="APP147";
        }else if(type==-2){
            request149.msgId="APP148";
        }else if (type==-6){
            request149.msgId="APP149";
        }else if(type==-3){
            request149.msgId="APP015";
        }
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to count()-1.
        return datas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        // Returns the live list itself, so a caller's changes also change count() and
        // dataAtPosition.
        return datas;
    }

    @Override
    public void freshData() {
        // Reset before the request so a refresh always asks for the first page.
        index = 0;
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
        // The offset is written into the shared request object right before each post, so the
        // request always carries the current page position.
        request149.index = index;
        if(isFreshData && onDataChangeListener!=null){
            onDataChangeListener.onDataFreshStart();
        }
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request149, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {

                // An empty body skips all parsing and toasts, but the end callbacks below still
                // fire.
                if (!TextUtils.isEmpty(result)) {
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (responseCommon != null && responseCommon.code == 0) {
                        // A static field shared by every view holder, overwritten by each
                        // successful page.
                        BaseInfoViewHolder.currentDate =  responseCommon.resultMap.currentDate;
                        List<NewInfo> lists = responseCommon.resultMap.objectList;

                        // Rows are cleared only on a code-0 response, so a failed refresh keeps
                        // the old list on screen.
                        if(isFreshData){
                            datas.clear();
                        }
                        if(lists!=null && lists.size()>0){
                            // Example: the first page returns 20 items, so index goes from 0 to 20
                            // and the next loadMore asks for index 20.
                            index += lists.size();
                            canLoadMore = true;
                            parseNewsInfo(lists);
                        }else{
                            canLoadMore = false;
                        }
                        if(onDataChangeListener!=null){
                            onDataChangeListener.onDataChanged();
                        }
                    } else if (responseCommon != null && responseCommon.code == 5) {
                        ToastUtil.showShort(responseCommon.message);
                    }else{
                        ToastUtil.showShort(context,"数据加载失败");
                    }
                }

                // Runs after every success callback, whatever the outcome, so the caller can
                // always stop its refresh or load indicator.
                if(onDataChangeListener!=null){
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
        // Shadows the offset field. It holds the position of a video waiting for a partner, and -1
        // when none is pending. Example: objectTypes [3,3,3,1] give VIDEO_TWO(0,1), then 2 is
        // pending, item 3 flushes it as VIDEO_BIG(2), and then item 3's own row is added.
        int index = -1;
        for(int i=0;i<lists.size();i++){
            NewInfo ni = lists.get(i);
            if(ni.objectType==3){
                if(index>=0){
                    VideoTwoHolder.TwoVideo twoVideo = new VideoTwoHolder.TwoVideo();
                    twoVideo.firstVideo = lists.get(index);
                    twoVideo.secondVideo = lists.get(i);
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = twoVideo;
                    infoData.layoutType = InfoLayoutType.VIDEO_TWO;
                    // Video rows are marked disabled, unlike the news and activity rows.
                    infoData.disable = true;
                    datas.add(infoData);
                    index = -1;
                }else{
                    index = i;
                }
            }else{
                if(index>=0){
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(index);
                    infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                    infoData.disable = true;
                    datas.add(infoData);
                    index = -1;
                }
                if(ni.objectType == 2){
                    // 活动显示
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                    datas.add(infoData);
                }else{
                    InfoLayoutData infoData = new InfoLayoutData();
                    infoData.data = lists.get(i);
                    // Layout 6 becomes text only, 3 becomes multiple images, 2 becomes a big
                    // image, and anything else becomes a normal row.
                    if(ni.layout == 6){
                        infoData.layoutType = InfoLayoutType.INFO_TEXT;
                    }else if(ni.layout == 3){
                        infoData.layoutType = InfoLayoutType.INFO_IMGS;
                    }else{
                        if(ni.layout == 2){
                            infoData.layoutType = InfoLayoutType.INFO_BIGIMG;
                        }else{
                            infoData.layoutType = InfoLayoutType.INFO_NORMAL;
                        }
                    }
                    datas.add(infoData);
                }
            }
        }
        // A video still pending at the end of the page has no partner left, so it is emitted as a
        // large single row.
        if(index>=0){
            InfoLayoutData infoData = new InfoLayoutData();
            infoData.data = lists.get(index);
            infoData.layoutType = InfoLayoutType.VIDEO_BIG;
            infoData.disable = true;
            datas.add(infoData);
        }
    }
}
