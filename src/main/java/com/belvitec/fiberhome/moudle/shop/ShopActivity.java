/*
 * Shows the shop: a refreshable list whose header holds the points total and three shortcut
 * entries, with rows supplied by a JIfenDataSource. The activity is that source's change listener,
 * and it refreshes the data on every resume and on pull-to-refresh. In onDataChanged it reads
 * "size", "total" and "prepare" from the first row's params. These fill the header, choose between
 * the empty panel, the column view and an upgrade dialog, and decide whether the adapter's first
 * entry is removed. Header taps open the points screen with the latest total, the order list, or
 * MyRichesActivity.
 */
package com.belvitec.fiberhome.moudle.shop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.moudle.mainpage.InfoActivity;
import com.belvitec.fiberhome.moudle.mainpage.InfoAdapter;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutData;
import com.belvitec.fiberhome.moudle.mainpage.InfoLayoutDataSource;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.moudle.me.MyRichesActivity;
import com.belvitec.opensource.view.refresh.RefreshListView;

/**
 * 商城
 */
public class ShopActivity extends BaseActivity implements View.OnClickListener, OnDataChangeListener {

    private InfoLayoutDataSource dataSource;
    private RefreshListView listView;
    private InfoAdapter mAdapter;
    private TextView tv_total;
    private View view_column;
    private View empty_lay;
    /**
     * Holds the last "total" read in onDataChanged. It is 0 until the first data arrives and is
     * passed to MyJiFenActivity.
     */
    private int jifen;

    /**
     * A null or empty title leaves the title view unchanged.
     */
    public static void startActivity(Context context,String titleName) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("title", titleName);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        String titleName = getIntent().getStringExtra("title");
        if (titleView != null && !TextUtils.isEmpty(titleName)) {
            titleView.setTitle(titleName);
        }
        // Inflated without a parent and added as a list header, so its three entries scroll with
        // the list and send clicks to onClick.
        final View topVIew = View.inflate(this, R.layout.layout_shop_top, null);
        topVIew.findViewById(R.id.view_score).setOnClickListener(this);
        topVIew.findViewById(R.id.view_how).setOnClickListener(this);
        topVIew.findViewById(R.id.view_order).setOnClickListener(this);
        tv_total = (TextView) topVIew.findViewById(R.id.tv_total);
        // Looked up in the activity layout, not in the header.
        view_column = findViewById(R.id.view_column);
        listView = (RefreshListView) findViewById(R.id.list);
        listView.addHeaderView(topVIew);
        // The load and refresh callbacks check for null because dataSource is assigned in
        // initData, not here.
        listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (dataSource != null) {
                    dataSource.loadMore();
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (dataSource != null) {
                    dataSource.freshData();
                }
            }
        });
        mAdapter = new InfoAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
    }

    @Override
    protected void initData() {
        dataSource = new JIfenDataSource(this, this);
        mAdapter.setDataSource(dataSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the total after returning from the points or order
        // screens.
        if (dataSource != null) {
            dataSource.freshData();
        }
    }

    @Override
    public void onDataChanged() {
        // JIfenDataSource's paging flag switches the list's load-more footer on or off after each
        // change.
        if (dataSource != null && dataSource.canLoadMore()) {
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        if (dataSource != null && dataSource.count() > 0) {
            // The first row carries the summary values. "size" and "total" must be Integers; a
            // missing key makes the int cast throw a NullPointerException on unboxing.
            InfoLayoutData info = dataSource.dataAtPosition(0);
            if (info != null) {
                int size = (int) info.params.get("size");
                jifen = (int) info.params.get("total");
                tv_total.setText("" + info.params.get("total"));
                // Parsing the string form accepts either a Boolean or a "true" string; a missing
                // key becomes "null" and so false.
                boolean prepare = Boolean.parseBoolean("" + info.params.get("prepare"));
                if (prepare) {
                    empty_lay = findViewById(R.id.empty_lay);
                    empty_lay.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(MyApplication.getApplication().getVersionCode()) > 40) {
                    view_column.setVisibility(View.VISIBLE);
                } else {
                    empty_lay = findViewById(R.id.empty_lay);
                    empty_lay.setVisibility(View.VISIBLE);
                    new CommonDialog(ShopActivity.this).setTitleText("通知").setContentText("您的版本低了，请先升级版本").setOneBtnText("我知道了").setCancelable(false).show();
                }
                // A size of 0 removes the adapter's first entry instead of just redrawing.
                if (size == 0) {
                    mAdapter.remove(0);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDataFreshStart() {

    }

    @Override
    public void onDataLoadEnd() {
        // Stops the list's load-more indicator once the source finishes loading.
        listView.onLoadMoreComplete();
    }

    @Override
    public void onDataFreshEnd() {
        // Called by the source after each refresh reply, so the pull-to-refresh spinner stops even
        // when nothing changed.
        listView.onRefreshComplete();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_score) {
            // jifen is whatever the last data change set, so a tap before any data arrives passes
            // 0.
            MyJiFenActivity.startAtivity(this, jifen);
        } else if (v.getId() == R.id.view_order) {
            InfoActivity.toActivity(this, 2, "我的订单");
        } else if (v.getId() == R.id.view_how) {
            MyRichesActivity.startAtivity(this);
        }
    }
}
