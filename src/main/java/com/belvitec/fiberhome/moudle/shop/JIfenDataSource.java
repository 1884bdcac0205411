/*
 * Supplies the rows for the points list through InfoLayoutDataSource, fetching them from the shop
 * server with a request that carries the app's user id and department. freshData posts that
 * request. When the response code is 0, the callback clears the list, wraps each returned item as
 * a JIFEN_NORMAL row whose params carry the totals, and notifies the listener. When a refresh
 * returns no items, a single placeholder row with null data keeps the total on screen. Every
 * response, including an empty or failed one, ends with onDataFreshEnd or onDataLoadEnd so the
 * view can stop its loading indicator. Paging is off: canLoadMore reports false and loadMore does
 * nothing.
 */
package com.belvitec.fiberhome.moudle.shop;

import android.content.Context;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestShop;
import com.belvitec.fiberhome.http.response.ResponseShop;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutType;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JIfenDataSource implements InfoLayoutDataSource {

    private List<InfoLayoutData> datas;
    private Context context;
    private OnDataChangeListener onDataChangeListener;
    private RequestShop requestShop;
    private boolean canLoadMore = true;

    public JIfenDataSource(Context context, OnDataChangeListener onDataChangeListener) {
        this.context = context;
        this.onDataChangeListener = onDataChangeListener;
        datas = new ArrayList<InfoLayoutData>();

        // Built once, so every refresh sends the ids as they were when this object was
        // constructed.
        requestShop = new RequestShop();
        requestShop.userId = MyApplication.getApplication().getUserId_2();
        requestShop.orgid = MyApplication.getApplication().getDepartment();
    }

    @Override
    public int count() {
        return datas.size();
    }

    @Override
    public InfoLayoutData dataAtPosition(int position) {
        // No bounds check is done; position must be below count().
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
     * isFreshData decides whether old rows are cleared and which end callback fires.
     */
    private void requestData(final boolean isFreshData){
        MyHttpUtils.post(true, Servers.server_network_shop, requestShop, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)){
                    ResponseShop responseCommon = GsonUtils.fromJson(result, ResponseShop.class);
                    if (responseCommon != null && responseCommon.code == 0){
                        // When the code is 0, resultMap is read without a null check.
                        List<ResponseShop.ObjList> list = responseCommon.resultMap.obj;
                        if (isFreshData){
                            // The list is cleared before the empty check, so a refresh that
                            // returns nothing drops the old rows and then shows only the
                            // placeholder.
                            datas.clear();
                        }
                        if (list != null && list.size() > 0){
                            canLoadMore = true;
                            // The totals are passed along so that every row carries the summary
                            // values in its params.
                            parseNewsInfo(list, responseCommon.resultMap.total, responseCommon.resultMap.prepare);
                            if (onDataChangeListener != null){
                                onDataChangeListener.onDataChanged();
                            }
                        } else {
                            //无数据时仍添加一项，用于显示总积分
                            if (isFreshData){
                                InfoLayoutData data = new InfoLayoutData();
                                data.data = null;
                                data.layoutType = InfoLayoutType.JIFEN_NORMAL;

                                Map<String, Object> params = new HashMap<>();
                                params.put("total", responseCommon.resultMap.total);
                                params.put("prepare", responseCommon.resultMap.prepare);
                                // A size of 0 together with null data marks the placeholder; real
                                // rows use size 1.
                                params.put("size", 0);
                                data.params = params;
                                data.disable = true;
                                datas.add(data);

                                if (onDataChangeListener != null){
                                    onDataChangeListener.onDataChanged();
                                }
                            }


                            canLoadMore = false;
                        }
                    } else if (responseCommon != null && responseCommon.code == 5){
                        // Code 5 shows the server's message; any other non-zero code does nothing
                        // here except the end callback below.
                        ToastUtil.showShort(responseCommon.message);
                    }
                }
                // Runs after every outcome, including an empty result string or a response that
                // failed to parse.
                if (onDataChangeListener != null){
                    if (isFreshData){

                        onDataChangeListener.onDataFreshEnd();

                    } else {
                        onDataChangeListener.onDataLoadEnd();
                    }
                }
            }
        });
    }

    /**
     * Appends and never clears, and each row gets its own params map. For example, 3 items with
     * total 120 produce 3 rows, each with total 120, the same prepare value and size 1.
     */
    private void parseNewsInfo(List<ResponseShop.ObjList> list, int total, boolean prepare){
            for (int i = 0; i < list.size(); i++) {
                ResponseShop.ObjList infoData1 = list.get(i);
                InfoLayoutData data1 = new InfoLayoutData();
                data1.data = infoData1;
                data1.layoutType = InfoLayoutType.JIFEN_NORMAL;

                Map<String, Object> params1 = new HashMap<>();
                params1.put("total", total);
                params1.put("prepare", prepare);
                params1.put("size", 1);
                data1.params = params1;
                data1.disable = true;
                datas.add(data1);
            }
    }
}
