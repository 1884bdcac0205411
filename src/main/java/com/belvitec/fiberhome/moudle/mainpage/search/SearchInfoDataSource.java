/*
 * Fetches keyword search results from the news endpoint one page at a time and turns them into
 * layout entries that a list reads through the InfoLayoutDataSource methods. freshData resets the
 * offset, and the list is cleared when that response arrives. loadMore appends the next page. Each
 * non-empty page moves the offset on by 20, and each item is given a layout type. After every
 * successful callback the listener hears onDataChanged, then onDataFreshEnd or onDataLoadEnd.
 */
package com.belvitec.fiberhome.moudle.mainpage.search;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request011;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchInfoDataSource implements InfoLayoutDataSource {

    private Context context;
    private OnDataChangeListener onDataChangeListener;
    private List<InfoLayoutData> datas;

    /**
     * Offset of the next page sent to the server. freshData resets it to 0, and each non-empty
     * page adds 20, so it is 40 after two pages.
     */
    private int index;
    /**
     * Starts false. It is set true after a non-empty page and false after an empty one. Error
     * codes, unparsable JSON and empty results leave it as it was.
     */
    private boolean canLoadMore;
    /**
     * One request object is reused for every call. The constructor fills its fixed fields, while
     * keyword and index are overwritten before later sends.
     */
    private Request011 request011;

    public SearchInfoDataSource(Context context, OnDataChangeListener onDataChangeListener){
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;

        request011 = new Request011();
        request011.msgId = "APP011";
        request011.department = MyApplication.getApplication().getUserInfo().orgid;
        request011.userId = MyApplication.getApplication().getUserId_2();

        datas = new ArrayList<>();
    }

    /**
     * Only stores the keyword on the shared request. Nothing is fetched until freshData or
     * loadMore runs.
     */
    public void setKeyword(String keyword) {
        request011.keyword = keyword;
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to count() - 1.
        return datas.get(position);
    }

    @Override
    public List<InfoLayoutData> getDatas() {
        // Returns the live backing list itself, so changes made through it show up in count() and
        // dataAtPosition.
        return datas;
    }

    @Override
    public void freshData() {
        // Only the offset is reset here. Old items stay in the list until the response callback
        // clears them.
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

    private void requestInfo(boolean isFreshData){
        // The offset is sent as a decimal string, so the third page sends "40".
        request011.index = index + "";
        MyHttpUtils.post(true, Servers.server_network_newsactivity, request011, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The clear happens before the result is checked. A refresh whose result is empty
                // or carries an error code still ends with an empty list.
                if (isFreshData) {
                    datas.clear();
                }
                if(!TextUtils.isEmpty(result)){
                    ResponseCommon responseCommon = GsonUtils.fromJson(result, ResponseCommon.class);
                    if(responseCommon != null && responseCommon.code == 0){
                        List<NewInfo> lists = responseCommon.resultMap.newsList;
                        if(lists != null && lists.size() > 0){
                            index = index + 20;
                            canLoadMore = true;
                            parseNewsInfo(lists);
                        } else {
                            canLoadMore = false;
                        }
                    }else if(responseCommon != null && responseCommon.code == 5){
                        ToastUtil.showShort(responseCommon.message);
                    }else {
                        ToastUtil.showShort(context, "数据加载失败");
                    }
                }

                // The listener is told on every successful callback, error responses included, so
                // the list can stop its refresh or load indicator.
                if(onDataChangeListener != null){
                    onDataChangeListener.onDataChanged();

                    if(isFreshData){
                        onDataChangeListener.onDataFreshEnd();
                    }else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
    }

    /**
     * Mapping order: objectType 3 gives a disabled VIDEO_BIG and objectType 2 gives
     * ACTIVITY_NORMAL. Other items are checked by layout 6, 3 and 2 first, then type 3 or 6.
     * Because layout wins over type, an item with layout 2 and type 3 gets INFO_BIGIMG, not
     * VIDEO_SMALL.
     */
    private void parseNewsInfo(List<NewInfo> lists){
        for (int i = 0; i < lists.size(); i++) {
            NewInfo ni = lists.get(i);
            if(ni.objectType == 3){
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.VIDEO_BIG;
                infoData.disable = true;
                datas.add(infoData);
            } else if(ni.objectType == 2){
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
                infoData.layoutType = InfoLayoutType.ACTIVITY_NORMAL;
                datas.add(infoData);
            } else {
                InfoLayoutData infoData = new InfoLayoutData();
                infoData.data = lists.get(i);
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
}
