/*
 * Shows paged news results for a search word that arrives as the "word" intent extra. request011
 * posts msgId APP011 with an offset in index, and each successful response appends rows to
 * ZiXunAdapter and moves the offset forward by 20. The list's load-more callback repeats the same
 * request with the current offset. Tapping a row opens a detail screen chosen by the item's type
 * and atlas flag. One second later, a Handler message bumps that item's view count, marks it
 * viewed and posts a push event through EventBus.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request011;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ZiXunSearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, RefreshListView.OnLoadMoreListener {

    private RefreshListView mListView;
    private ZiXunAdapter mAdapter;
    private String word;
    /**
     * Offset sent with each request. It starts at 0 and grows by 20 after every code-0 response,
     * so 0 always means the first page.
     */
    private int index = 0;
    /**
     * Each message's what value is the clicked list position including header rows, so it is
     * shifted by the header count before indexing the adapter list.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            // A PushEvent with value 1 is posted on the default EventBus before the local count
            // changes.
            EventBus.getDefault().post(new Event.PushEvent(1));
            mAdapter.getList().get(msg.what - mListView.getHeaderViewsCount()).pviews++;
            mAdapter.getList().get(msg.what - mListView.getHeaderViewsCount()).isView = true;
            mAdapter.notifyDataSetChanged();
        };
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_zixun_search_result;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = (RefreshListView) findViewById(R.id.mlistview);
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadListener(this);
        mListView.setCanLoadMore(true);
        mAdapter = new ZiXunAdapter(context);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        userId = MyApplication.getApplication().getUserId_2();
        // The search word comes from the "word" intent extra and is kept so that load-more can
        // repeat the same query.
        word = getIntent().getStringExtra("word");
        request011(word);
    }


    /**
     * Sends the keyword, the current offset, the department, and the application's user id as both
     * adminId and userId.
     */
    private void request011(String word) {
        Request011 request011 = new Request011();
        request011.msgId = "APP011";
        request011.index = index + "";
        request011.adminId = userId;
        request011.userId = userId;
        request011.keyword = word;
        request011.department = MyApplication.getApplication().getDepartment();
        String requestString = gson.toJson(request011);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result only stops the refresh and load-more indicators, and the offset
                // stays unchanged.
                if (result == null) {
                    mListView.onRefreshComplete();
                    mListView.onLoadMoreComplete();
                } else {
                    dismissLoadingView();
                    LogUtil.i(context, result);
                    ResponseCommon response011 = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response011 != null) {
                        if (response011.code == 0) {
                            mListView.onRefreshComplete();
                            mListView.onLoadMoreComplete();
                            List<NewInfo> lists = response011.resultMap.newsList;
                            if (lists != null && lists.size() > 0) {
                                // The first page replaces any earlier content and re-enables
                                // load-more.
                                if (index == 0) {
                                    mAdapter.clear();
                                    mListView.setCanLoadMore(true);
                                }
                                dismissLoadingView();
                                mAdapter.addContent(lists);
                            } else {
                                // An empty page turns off load-more, and on the first page it also
                                // attaches emptyView to the list.
                                mListView.setCanLoadMore(false);
                                if (index == 0) {
                                    mListView.setEmptyView(emptyView);
                                }
                                mListView.setCanLoadMore(false);
                            }
                            // The offset advances on every code-0 response, even when that page
                            // was empty.
                            index += 20;
                            // The total item count is checked here, not the page size. For
                            // example, a first page of 12 items leaves index at 20 and disables
                            // load-more because 12 < 20.
                            if (mAdapter.getList().size() < 20) {
                                mListView.setCanLoadMore(false);
                            }

                        } else {
                            mListView.onRefreshComplete();
                            mListView.onLoadMoreComplete();
                            ToastUtil.showShort(context, response011.message);
                        }
                    } else {
                        mListView.onRefreshComplete();
                        mListView.onLoadMoreComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The same word is reused, and index supplies the next offset.
        request011(word);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is passed as the message code. The 1000 ms delay runs the view-count
        // update after navigation has started.
        handler.sendEmptyMessageDelayed(position, 1000l);
        // Routing: type 4 opens ZhuanTiActivity, type 2 with isAtlas opens OnlyAtlasActivity at
        // position 0, and every other item opens InfoDetailActivity with its position, atlas flag,
        // category and type.
        if (mAdapter.getList().get(position - mListView.getHeaderViewsCount()).type == 4) {
            Bundle bundle = new Bundle();
            bundle.putString("newsId", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).id);
            IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);
        } else if (mAdapter.getList().get(position - mListView.getHeaderViewsCount()).type == 2&&mAdapter.getList().get(position - mListView.getHeaderViewsCount()).isAtlas==true) {
            Bundle bundle = new Bundle();
            bundle.putString("newsId", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).id);
            bundle.putInt("position",0);
            bundle.putInt("position2",0);
            bundle.putBoolean("isOpenFromTuJi",true);
            IntentUtil.goToActivity(context, OnlyAtlasActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("newsId", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).id);
            bundle.putInt("position", position - mListView.getHeaderViewsCount());
            bundle.putBoolean("isAtlas", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).isAtlas);
            bundle.putString("categoryid", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).categoryId);
            bundle.putInt("type", mAdapter.getList().get(position - mListView.getHeaderViewsCount()).type);
            IntentUtil.goToActivity(context, InfoDetailActivity.class, bundle);
        }
    }
}
