/*
 * One category page: a pull-to-refresh list filled from a CategoryInfoDataSource. initView wires
 * the list and InfoAdapter. initData builds the data source for this page's id and type and starts
 * a fresh load. The data source reports back through OnDataChangeListener to end refresh or
 * load-more and to toggle load-more. Comment-count changes patch matching items in place instead
 * of reloading.
 */
package com.belvitec.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.moudle.mainpage.CategoryInfoDataSource;
import com.belvitec.fiberhome.moudle.mainpage.InfoAdapter;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.opensource.view.refresh.RefreshListView;

import java.util.List;

public class PartyMemberWorldInformationView extends PartyMemberWorldBaseView
        implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener,
        OnDataChangeListener {

    public int infoId;//id一级菜单id
    public int infoType;
    private RefreshListView mListView;
    private InfoAdapter mInfoAdapter;
    private CategoryInfoDataSource mCategoryDataSource;

    public PartyMemberWorldInformationView(Context context, int infoId, int infoType) {
        // initView has already run by now; infoId and infoType are first read later, in initData.
        super(context);
        this.infoId = infoId;
        this.infoType = infoType;
    }

    @Override
    public void initView() {
        mListView = (RefreshListView) view.findViewById(R.id.mlistview);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mInfoAdapter = new InfoAdapter(context);
        mListView.setAdapter(mInfoAdapter);
        mListView.setOnItemClickListener(mInfoAdapter);
    }

    @Override
    public void initData() {
        // Each call replaces the previous data source with a new one and starts a fresh load.
        mCategoryDataSource = new CategoryInfoDataSource(context, this);
        mCategoryDataSource.setCategory(infoId,infoType);
        mCategoryDataSource.freshData();
        mInfoAdapter.setDataSource(mCategoryDataSource);
    }

    /**
     * Paging is allowed only once a refresh has finished; otherwise load-more is ended at once.
     */
    @Override
    public void onLoadMore() {
        if (mListView != null) {
            if (mListView.isRefreshComplete()) {
                mCategoryDataSource.loadMore();
            } else {
                //防止处于刷新状态可以分页
                mListView.onLoadMoreComplete();
            }
        }
    }

    @Override
    public void onRefresh() {
        mCategoryDataSource.freshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mListView != null) {
            mListView.refreshHead();
        }
    }


    @Override
    public void clearData() {
        //清除缓存等
    }

    /**
     * (评论数改变）刷新数据监听
     */
    @Override
    public void updateReadingInformatinDetailEvent(int type, String infoId, int deltaCount) {
        //更新一个用户的详情，整个列表只更新一条数据，刷新整个列表浪费资源。
        if (mInfoAdapter != null) {
            List<InfoLayoutData> datas = mInfoAdapter.getDatas();
            if (datas != null) {
                for (InfoLayoutData item : datas) {
                    // All listed layout types fall through to the same NewInfo handling; other
                    // types are skipped.
                    switch (item.layoutType) {
                        case VIDEO_BIG:
                        case VIDEO_SMALL:
                        case ACTIVITY_NORMAL:
                        case INFO_NORMAL:
                        case INFO_BIGIMG:

                        case INFO_IMGS:

                        case INFO_TEXT:
                            NewInfo info = (NewInfo) item.data;
                            // Here infoId is the String parameter, which hides the int field of
                            // the same name.
                            if (info.id.equals(infoId)) {
                                // Type 1 adds the delta and type 2 subtracts it; for example,
                                // count 3 with type 1 and delta 2 becomes 5. Any other type leaves
                                // the count unchanged but still redraws.
                                if (type == 1) {
                                    info.commentCount = info.commentCount + deltaCount;
                                } else if (type == 2) {
                                    info.commentCount = info.commentCount - deltaCount;
                                }
                                mInfoAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onDataFreshEnd() {
        mListView.onRefreshComplete();
    }


    @Override
    public void onDataFreshStart() {

    }

    @Override
    public void onDataLoadEnd() {
        mListView.onLoadMoreComplete();
    }

    @Override
    public void onDataChanged() {
        // Load-more is turned on or off to match the data source before the list redraws.
        if (mCategoryDataSource.canLoadMore()) {
            mListView.setCanLoadMore(true);
        } else {
            mListView.setCanLoadMore(false);
        }
        mInfoAdapter.notifyDataSetChanged();
    }

    /**
     * 文字大小更改刷新显示列表
     */
    public void freshList() {
        if (mInfoAdapter != null) {
            mInfoAdapter.notifyDataSetChanged();
        }
    }
}
