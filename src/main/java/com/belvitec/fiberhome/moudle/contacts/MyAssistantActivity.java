/*
 * Lists the current user's locally stored groups of type 6 or 7, reusing the adapter, item class
 * and click listener from MyQuanziListActivity. initData runs the LitePal query on a background
 * executor, and the foreground callback passes the result to setGroupList. setGroupList wraps each
 * group as a list item and replaces the adapter's data. Tapping an item opens ChatActivity for
 * that group with its lucky-draw flag.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.database.QuanZiGroup;
import com.belvitec.fiberhome.moudle.quanzi.chat.ChatActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.opensource.litepal.crud.DataSupport;
import com.belvitec.opensource.view.recycler.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的助手Activity
 */

public class MyAssistantActivity extends BaseActivity {
    private RecyclerView mListView;
    private MyQuanziListActivity.MyQuanziAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    List<MyQuanziListActivity.QuanziItem> mAssistantList = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_assistant;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = (RecyclerView) findViewById(R.id.list_assistant);
        // The adapter is created before the click listener is attached below, and setGroupList
        // later depends on this field being set.
        mListView.setAdapter(adapter = new MyQuanziListActivity.MyQuanziAdapter());

        mListView.addItemDecoration(new DividerItemDecoration(this, 1));
        // 设置为null，消除RecyclerView的局部刷新动画
        mListView.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(this);
        // 设置布局管理器
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);

        // 条目点击
        adapter.setOnRecyclerViewListener(new MyQuanziListActivity.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, QuanZiGroup data) {
                // The chat is opened by group id alone, together with the group's lucky-draw flag
                // from the same row.
                ChatActivity.intoChat(MyAssistantActivity.this, data.getGroupId()
                        , data.isLuckyDraw());
            }
        });
    }

    @Override
    protected void initData() {
        freshQuanziListFromDbAync();
    }

    /**
     * 从数据库取群数据刷新列表
     */
    private void freshQuanziListFromDbAync(){
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>(){
            @Override
            public void postForeground(List<QuanZiGroup> quanZiList) {
                setGroupList(quanZiList);
            }

            @Override
            public List<QuanZiGroup> run() {
               // Rows come back pinned first, then by newest last message. With no company id in
               // the session, only owner and type filter them; otherwise a group must belong to
               // that company or have no company. For example, with company "A", a group whose
               // companyid is null is kept and one with "B" is dropped.
               return TextUtils.isEmpty(UserSession.session().getCompanyId()) ?
                        DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                                .where("ownerId = ? and (type == ? or type == ?)",
                                        MyApplication.getApplication().getUserId_2(), String.valueOf(6), String.valueOf(7))
                                .find(QuanZiGroup.class) :
                        DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                                .where("ownerId = ? and (type == ? or type == ?) and (companyid = ? or companyid is null) ",
                                        MyApplication.getApplication().getUserId_2(), String.valueOf(6), String.valueOf(7),
                                        UserSession.session().getCompanyId())
                                .find(QuanZiGroup.class);
            }
        });
    }

    /**
     * 设置群列表
     * @param groupList 群列表数据
     */
    private void setGroupList(List<QuanZiGroup> groupList) {
        // A fresh list is built on every refresh, so the adapter's previous items are replaced,
        // not appended to.
        List<MyQuanziListActivity.QuanziItem> mCurrDataList = new ArrayList<MyQuanziListActivity.QuanziItem>();//创建、存储筛选后的QuanZiGroup数据

        // 将群数据转换为列表条目
        if(groupList != null) {
            for(QuanZiGroup groupInfo : groupList) {
                mCurrDataList.add(new MyQuanziListActivity.QuanziItem(groupInfo, 2,""));
            }
        }
        // A null query result still reaches this call with an empty list, which clears the
        // displayed rows.
        adapter.setGroupList(mCurrDataList);
        if(mListView != null){
            // The invalidate is posted so it runs after the adapter update has been handled on the
            // UI thread's queue.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidate();
                }
            });
        }
    }

}
