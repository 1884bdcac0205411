/*
 * Shows a topic screen: it fetches a list of banners for the given object or organisation, shows
 * their titles as tabs in the SwitchWidget, and lists the selected tab's items through
 * InfoAdapter. Each banner gets its own DepartmentInfoDataSource, cached in diDatas, so returning
 * to a tab reuses its loaded data. The data source reports back through the OnDataChangeListener
 * callbacks, which drive the empty view, footer text, load-complete flag and the end of
 * pull-to-refresh. A blank list header and the empty view's top margin are sized to the switch
 * widget's height, and are updated on downward scroll and menu open or close. The static starters
 * put the objectId or orgId extras that initData reads.
 */
package com.belvitec.fiberhome.moudle.mainpage.department;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.CustomRefreshLayout;
import com.belvitec.fiberhome.common.view.MoveObservableListView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request181;
import com.belvitec.fiberhome.http.response.Response181;
import com.belvitec.fiberhome.moudle.mainpage.InfoAdapter;
import com.belvitec.fiberhome.moudle.mainpage.OnDataChangeListener;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题列表页面
 */

public class DepartmentActivity extends BaseActivity implements OnDataChangeListener {
    private static int MIN_SCROLL_HEIGHT = BaseUtils.dip(120);
    /**
     * Pull distance at which the refresh hint changes from keep pulling to release; it is compared
     * with posY in positionChange.
     */
    private static final int refreshSlop = BaseUtils.dip(70);

    private SwitchWidget switchWidget;
    private View topLay;
    private MoveObservableListView listView;
    private CustomRefreshLayout refreshLayout;
    private View listPaddingView;
    private View emptyView;
    private int height;
    /**
     * The source currently shown; refresh, load-more and all data callbacks act on it.
     */
    private DepartmentInfoDataSource departmentInfoDataSource;

    private InfoAdapter infoAdapter;
    private TextView footerView;

    private List<Response181.Banner> banners;

    private int currentIndex;

    /**
     * One data source per banner, keyed by the Banner objects from the banners list.
     */
    private Map<Response181.Banner, DepartmentInfoDataSource> diDatas = new HashMap<>();

    private String objectId;
    /**
     * Read from the orgId extra. toActivity sets only objectId and toDepartActivity sets only
     * orgId, so the other one is null in requests.
     */
    private String departmentId;

    private View freshLayout;
    private TextView refreshText;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_department_layout;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("专题");
        switchWidget = (SwitchWidget) findViewById(R.id.switch_widget);
        topLay = findViewById(R.id.top_lay);
        listView = (MoveObservableListView) findViewById(R.id.data_list);
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.list_lay);
        emptyView = findViewById(R.id.empty_lay);
        freshLayout = findViewById(R.id.fresh_layout);
        refreshText = (TextView) findViewById(R.id.fresh_txt);
        listView.setCallback(scrollCallback);
        listPaddingView = new View(this);
        listPaddingView.setClickable(true);
        // The header is added before setAdapter, which older ListView versions require. Its height
        // is set later by setPaddingHeight.
        listView.addHeaderView(listPaddingView);
        infoAdapter = new InfoAdapter(this);
        listView.setAdapter(infoAdapter);
        refreshLayout.setContentView(listView);
        refreshLayout.setRefreshCallback(refreshCallback);
        View headView = new TextView(this);
        // A full-width header, 60 dp tall, serves as the refresh layout's pull header.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, BaseUtils.dip(60));
        headView.setLayoutParams(params);
        refreshLayout.setHeaderView(headView);
        switchWidget.setOnItemSelectedListener(new SwitchWidget.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                currentIndex = index;
                // Tab selections that arrive before the banners load are ignored.
                if (banners != null) {
                    initCurrentList(banners.get(currentIndex));
                }
            }
        });
        switchWidget.setSwitchMenuPackListener(new SwitchWidget.SwitchMenuPackListener() {
            @Override
            public void onMenuPack(boolean isOpen) {
                setPaddingHeight();
            }
        });
        footerView = new TextView(this);
        footerView.setHeight(BaseUtils.dip(40));
        footerView.setGravity(Gravity.CENTER);
        // The footer shows loading or all-loaded text and is updated by loadMore and the data
        // callbacks.
        listView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        // Each of the three starters puts a bundle, so extras are present when the screen is
        // opened through them.
        Bundle bundle = getIntent().getExtras();
        objectId = bundle.getString("objectId");
        departmentId = bundle.getString("orgId");
        if (bundle.getBoolean("updatetitle", false)) {
            titleView.setTitle("部门专题");
        }

        getBanners();
    }

    /**
     * On a banner's first visit, a source is created from the banner id, objectId and
     * departmentId, registered with this listener, and asked to fetch data. On later visits the
     * cached source is reused, and onDataFreshStart and onDataFreshEnd are called directly to
     * reset the empty view and footer without a request.
     */
    private void initCurrentList(Response181.Banner banner) {
        if (!diDatas.containsKey(banner)) {
            departmentInfoDataSource = new DepartmentInfoDataSource(banner.id, objectId, departmentId);
            diDatas.put(banner, departmentInfoDataSource);
            infoAdapter.setDataSource(departmentInfoDataSource);
            departmentInfoDataSource.setDataListener(this);
            departmentInfoDataSource.freshData();
        } else {
            departmentInfoDataSource = diDatas.get(banner);
            infoAdapter.setDataSource(departmentInfoDataSource);
            onDataFreshStart();
            onDataFreshEnd();
        }
        infoAdapter.notifyDataSetChanged();
    }

    private void getBanners() {
        Request181 request181 = new Request181();
        request181.objectId = objectId;
        request181.orgId = departmentId;
        showLoadingView();
        MyHttpUtils.post(true, context, Servers.server_network_newsactivity, request181, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingView();
                // Stops if the response is empty or the activity has been destroyed, so views are
                // not touched after destroy.
                if (TextUtils.isEmpty(result) || isActDestroyed) {
                    return;
                }

                Response181 response181 = GsonUtils.fromJson(result, Response181.class);
                // Code 0 fills the tabs from objList, and a null objList sets no titles. Code 5
                // shows the server's message; anything else shows a generic failure toast.
                if (response181 != null && response181.code == 0) {
                    banners = response181.resultMap.objList;
                    List<String> lists = new ArrayList<String>();
                    if (banners != null) {
                        for (Response181.Banner banner : banners) {
                            lists.add(banner.title);
                        }
                        switchWidget.setTitles(lists, true);
                    }
                } else if (response181 != null && response181.code == 5) {
                    ToastUtil.showShort(response181.message);
                } else {
                    ToastUtil.showShort(DepartmentActivity.this, "数据加载失败");
                }
            }
        });
    }

    CustomRefreshLayout.IRefreshCallback refreshCallback = new CustomRefreshLayout.IRefreshCallback() {

        @Override
        public void positionChange(int posY, byte status) {

            ViewUtils.setVisible(freshLayout, true);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) freshLayout.getLayoutParams();
            lp.height = posY;
            freshLayout.setLayoutParams(lp);
            switch (status) {
                case 1:// 正常
                    refreshText.setText("");
                    break;
                case 2: // 下拉刷新
                    if (posY < refreshSlop) {
                        refreshText.setText("..继续拉..");
                    } else {
                        refreshText.setText("..放手啦..");
                    }
                    break;

                case 3:// 正在刷新
                    refreshText.setText("..刷新中..");
                    break;
                case 4:// 刷新完成
                    refreshText.setText("..刷新完成..");
                    break;
                default:
                    refreshText.setText("");
                    break;
            }

        }

        @Override
        public void startRefresh() {
            // Before any tab's source exists there is nothing to refresh, so only the list's
            // loadFinish is called.
            if (departmentInfoDataSource != null) {
                departmentInfoDataSource.freshData();
            } else {
                listView.loadFinish();
            }
        }

    };

    private boolean isHide = false;

    MoveObservableListView.IScrollCallback scrollCallback = new MoveObservableListView.IScrollCallback() {

        @Override
        public void onDownEvent() {
        }

        @Override
        public void positionMove(float detalY) {

            // 往上移动时不调整
            if (!(detalY < 0)) {
                setPaddingHeight();
            }
        }

        @Override
        public void loadMore() {
            // Runs only when the current source reports more pages; the footer shows loading until
            // onDataLoadEnd resets it.
            if (departmentInfoDataSource != null && departmentInfoDataSource.canLoadMore()) {
                footerView.setText("..加载中..");
                departmentInfoDataSource.loadMore();
            }
        }
    };

    /**
     * Layout params for the header are replaced only when the height changes, which avoids
     * needless relayout. The empty view's margin is written into its existing params and takes
     * effect at its next layout pass.
     */
    private void setPaddingHeight() {
        height = switchWidget.getSWHeight();
        if (listPaddingView.getLayoutParams() == null || listPaddingView.getLayoutParams().height != height) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(-1, switchWidget.getSWHeight());
            listPaddingView.setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams ma = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
        ma.topMargin = height;
    }

    @Override
    public void onDataFreshEnd() {
        dismissLoadingDialog();
        if (departmentInfoDataSource == null || departmentInfoDataSource.count() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        if (departmentInfoDataSource != null) {
            if (departmentInfoDataSource.count() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                footerView.setText("");
            } else {
                emptyView.setVisibility(View.GONE);
            }
            if (departmentInfoDataSource.canLoadMore()) {
                footerView.setText("");
                listView.setLoadComplete(false);
            } else {
                if (departmentInfoDataSource.count() > 0) footerView.setText("加载完成");
                listView.setLoadComplete(true);
            }
        }
        refreshLayout.refreshComplete();
    }

    @Override
    public void onDataLoadEnd() {
        listView.loadFinish();
        if (departmentInfoDataSource != null) {
            if (departmentInfoDataSource.canLoadMore()) {
                listView.setLoadComplete(false);
                footerView.setText("");
            } else {
                if (departmentInfoDataSource.count() > 0) footerView.setText("加载完成");
                listView.setLoadComplete(true);
            }
        }
    }

    @Override
    public void onDataChanged() {
        infoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataFreshStart() {
        emptyView.setVisibility(View.GONE);
        if (!refreshLayout.isRefreshing()) showLoadingDialog();
    }

    public static void toActivity(Context context, String objectId) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", objectId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * Same as the one-argument starter, but updatetitle true makes initData use the department
     * topic title.
     */
    public static void toActivity(Context context, String objectId, boolean updatetitle) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("objectId", objectId);
        bundle.putBoolean("updatetitle", updatetitle);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toDepartActivity(Context context, String orgid) {
        Intent intent = new Intent(context, DepartmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orgId", orgid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
