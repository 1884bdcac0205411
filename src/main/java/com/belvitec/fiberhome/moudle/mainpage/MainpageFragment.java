/*
 * Drives the home feed screen. It builds a list with a fixed padding header and a text footer, and
 * wraps it in a pull-to-refresh layout. Over the list sits a top block (banner, quick-entry bar,
 * refresh text, filter menu) that fades and slides as the list scrolls. The presenter fills the
 * banner, quick-entry bar and filter menu, and choosing a filter swaps which data source feeds the
 * shared adapter and starts a fresh load. Data sources report back through the
 * OnDataChangeListener callbacks, which update the empty view, footer text and load-more state,
 * while font size changes and EventBus events trigger redraws or reloads.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseFragment;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.common.view.CustomRefreshLayout;
import com.belvitec.fiberhome.common.view.CustomTouchFrameLayout;
import com.belvitec.fiberhome.common.view.MoveObservableListView;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response007;
import com.belvitec.fiberhome.http.response.Response146;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.mainpage.department.DepartmentDataSource;
import com.belvitec.fiberhome.moudle.mainpage.youshi.YouShiDataSource;
import com.belvitec.fiberhome.moudle.zixun.ZiXunSearchActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ViewUtils;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainpageFragment extends BaseFragment implements MainPageContract.IMainPageView, OnDataChangeListener {

    /**
     * Height the top block and the list padding header lose when the banner is hidden, and regain
     * when it is shown again.
     */
    private static final int HIDE_MARGIN_TOP = BaseUtils.dip(140);
    /**
     * Scroll distance over which the top block fully slides and fades; positionMove subtracts
     * HIDE_MARGIN_TOP from it while the banner is hidden.
     */
    private static final int MIN_SCROLL_HEIGHT = BaseUtils.dip(244) - BaseUtils.dip(0.7f);
    /**
     * Scroll distance at which the search bar reaches its alpha cap; a quarter of it switches the
     * search field between its two stylings.
     */
    private static final int SEARCH_TEXT_CHANGE_BOUND = BaseUtils.dip(70);

    private MoveObservableListView listView;
    private CustomRefreshLayout refreshLayout;
    private QuickEnterView quickEnterBar;
    private FilterMenuView filterMenu;
    private BannerView bannerLay;
    private TextView footerView;
    private View listPaddingView;
    /**
     * Records whether the banner's height has been removed from the layout, so showBannerView and
     * hideBannerView apply the margin shift only once per transition.
     */
    private boolean isHideBanner = false;

    private InfoAdapter infoAdapter;
    /**
     * Source currently bound to the adapter; null until a filter is chosen, then one of the lazily
     * created sources below.
     */
    private InfoLayoutDataSource dataSource;
    private AllInfoDataSource allInfoDataSource;
    private CategoryInfoDataSource categoryInfoDataSource;
    private DepartmentDataSource DepartmentDataSource;
    private YouShiDataSource youShiDataSource;
    private MainPageContract.IMainPagePresenter presenter;
    private ViewClickManager clickManager;
    private TextView refreshText;
    private ViewGroup refreshTextLay;
    private FrameLayout topLayout;
    private ViewGroup searchLay;
    private TextView searchText;
    private Drawable imgLeftGray;
    private Drawable imgLeftWhit;
    private CustomTouchFrameLayout rootLay;
    /**
     * Captured when the fragment is constructed so onResume can detect a size change made while
     * this screen was not registered for callbacks.
     */
    private int lastFontSize = FontSizeManager.getIns().getFontSize();
    private CommonNavWindow nav_dialog;

    @Override
    protected int setContentViewResId() {
        return R.layout.mainpage_fragment;
    }

    @Override
    protected void initView() {
        // Order matters: clickManager must exist before the quick-entry bar and filter menu
        // receive it, and listView must be set up before initRefreshLayout hands it to the refresh
        // layout as content.
        initClickListener();
        initSearchView();
        initTopLay();
        initQuickEnterView();
        initListView();
        initRefreshLayout();
        initFilterMenu();
        showDialogs();
    }

    private void initSearchView() {
        searchLay = getViewById(R.id.search_lay);
        searchText = getViewById(R.id.search_text);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.goToActivity(activity, ZiXunSearchActivity.class);
            }
        });
        // Both search icons are loaded once and swapped onto the search text as the list scrolls.
        imgLeftGray = getResources().getDrawable(R.drawable.icon_search_gray);
        imgLeftWhit = getResources().getDrawable(R.drawable.icon_search_white);
    }

    private void initTopLay() {
        topLayout = getViewById(R.id.top_lay);
        bannerLay = getViewById(R.id.banner_lay);
        refreshTextLay = getViewById(R.id.refresh_lay);
        refreshText = getViewById(R.id.refresh_text);
    }

    private void initQuickEnterView() {
        quickEnterBar = getViewById(R.id.quick_enter_bar);
        quickEnterBar.setClickManager(clickManager);
    }

    private void initRefreshLayout() {
        refreshLayout = getViewById(R.id.list_lay);
        // A 60dp blank header gives the refresh layout room to pull; the visible pull text lives
        // in refreshTextLay and is driven from refreshCallback.
        View headView = new TextView(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dip(60));
        headView.setLayoutParams(params);
        refreshLayout.setHeaderView(headView);
        refreshLayout.setContentView(listView);
        refreshLayout.setRefreshCallback(refreshCallback);
    }

    private void initListView() {
        listView = getViewById(R.id.data_list);
        //listView添加固定的头部
        listPaddingView = new View(activity);
        // The padding header takes the height of the overlaid top block so the first real row
        // starts below it.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.mainpage_top));
        listPaddingView.setLayoutParams(lp);
        listPaddingView.setClickable(true);
        listView.addHeaderView(listPaddingView);

        // Scroll movement reported here drives the overlay fade and slide as well as load-more
        // requests.
        listView.setCallback(scrollCallback);
        infoAdapter = new InfoAdapter(activity);
        listView.setAdapter(infoAdapter);
        // Footer text serves as the load state indicator: blank, loading, or finished.
        footerView = new TextView(activity);
        footerView.setHeight(BaseUtils.dip(40));
        footerView.setGravity(Gravity.CENTER);
        listView.addFooterView(footerView);
    }

    private void initFilterMenu() {
        filterMenu = getViewById(R.id.filter_menu);
        filterMenu.setClickManager(clickManager);
        // Picking a filter in the menu goes through the same selection path as the default filter
        // chosen in showFilterMenu.
        filterMenu.setOnMenuFilterListener(new FilterMenuView.OnMenuFilterListener() {
            @Override
            public void onMenuFiltered(Response146.FilterInfo filterInfo) {
                setFilterMenu(filterInfo);
            }
        });
    }

    private void initClickListener() {
        rootLay = getViewById(R.id.root_lay);
        clickManager = new ViewClickManager(rootLay);
        // Every touch dispatched through the root layout is forwarded to FontSizeManager, whose
        // results come back through sizeChangeCb while it is registered.
        CustomTouchFrameLayout.IDispatchHook hook = new CustomTouchFrameLayout.IDispatchHook() {
            @Override
            public void dispatchHookCallback(MotionEvent motionEvent) {
                FontSizeManager.getIns().changeEvent(motionEvent);
            }
        };
        rootLay.addDispatchHook(hook);
    }

    @Override
    protected void initData() {
        // Banners and the quick-entry and filter data are requested here; the first list load
        // happens only once showFilterMenu picks a default filter.
        presenter = new MainPagePresenter(this);
        presenter.getBanners(activity);
        presenter.getQuickEnterAndMenus(activity);
    }

    @Override
    public void showBannerView(List<Response007.BannerInfo> banners) {
        // Height is restored only if a previous hideBannerView removed it: hide then show returns
        // topMargin and the header height to their starting values, while two shows in a row leave
        // them unchanged.
        if (isHideBanner) {
            bannerLay.setVisibility(View.VISIBLE);
            int topH = HIDE_MARGIN_TOP;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
            params.topMargin += topH;
            topLayout.setLayoutParams(params);
            ViewGroup.LayoutParams viewParams = listPaddingView.getLayoutParams();
            viewParams.height += topH;
            listPaddingView.setLayoutParams(viewParams);
            quickEnterBar.setBackGroudVisible(true);
        }
        isHideBanner = false;
        bannerLay.setBannerImgs(banners);
    }

    @Override
    public void hideBannerView() {
        // The guard keeps repeated hides from subtracting HIDE_MARGIN_TOP again; the nav window,
        // if shown, receives the same offset.
        bannerLay.setVisibility(View.GONE);
        if (!isHideBanner) {
            int topH = HIDE_MARGIN_TOP;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLayout.getLayoutParams();
            params.topMargin -= topH;
            topLayout.setLayoutParams(params);
            ViewGroup.LayoutParams viewParams = listPaddingView.getLayoutParams();
            viewParams.height -= topH;
            listPaddingView.setLayoutParams(viewParams);
            quickEnterBar.setBackGroudVisible(false);
            if (nav_dialog != null) {
                nav_dialog.updateMainPageMarginTop(topH);
            }
        }
        isHideBanner = true;
    }

    @Override
    public void showQuickEnterView(List<Response146.MenuInfo> menuList) {
        quickEnterBar.setEnters(menuList);
    }

    @Override
    public void showFilterMenu(List<Response146.FilterInfo> filterList) {
        // Expects a non-empty list: the first filter becomes both the displayed name and the
        // active data source.
        filterMenu.setFilters(filterList);
        filterMenu.setFilterName(filterList.get(0).name);
        Response146.FilterInfo filterInfo = filterList.get(0);
        setFilterMenu(filterInfo);
    }


    private void setFilterMenu(Response146.FilterInfo filterMenu) {
        // Footer text and list load state are reset before switching sources so the previous
        // source's state does not carry over.
        initListState();
        // Type 0 ids -4 and -6, -3, -2, -1 map to dedicated sources, and any other type 0 id
        // leaves the previously selected source in place. For other types, id 11 selects the
        // department source and everything else uses the category source with that id and type.
        if (filterMenu.type == 0) {
            switch (filterMenu.id) {
                case -4:
                    this.dataSource = getYouShiDataSource();
                    break;
                case -6:
                case -3:
                case -2:
                case -1:
                    this.dataSource = getCategoryInfoDataSource(filterMenu.id, filterMenu.type);
                    break;
                default:
                    break;
            }
        } else {
            if (filterMenu.id == 11) {
                this.dataSource = getDepartmentDataSource();
            } else {
                this.dataSource = getCategoryInfoDataSource(filterMenu.id, filterMenu.type);
            }
        }
        // The adapter receives the source even while it is still null; a refresh is only started
        // when a source exists.
        infoAdapter.setDataSource(dataSource);
        if (dataSource != null) {
            dataSource.freshData();
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        // The empty view is looked up on each call rather than cached.
        ViewGroup emptyView = getViewById(R.id.empty_lay);
        ViewUtils.setVisible(emptyView, visible);
    }

    /**
     * Called when a full refresh finishes: closes the loading dialog, toggles the empty view and
     * footer from the source's count and canLoadMore, and ends the pull-to-refresh animation.
     */
    @Override
    public void onDataFreshEnd() {
        dismissLoadingDialog();
        if (dataSource != null) {
            if (dataSource.count() == 0) {
                //显示空白视图
                setEmptyViewVisible(true);
                footerView.setText("");
            } else {
                setEmptyViewVisible(false);
            }
            if (dataSource.canLoadMore()) {
                footerView.setText("");
                listView.setLoadComplete(false);
            } else {
                // The finished text appears only when there are rows, so an empty result shows the
                // empty view with a blank footer.
                if (dataSource.count() > 0) {
                    footerView.setText("加载完成");
                }
                listView.setLoadComplete(true);
            }
        }
        //结束刷新
        refreshLayout.refreshComplete();
        // getCount includes the padding header and the footer, so 2 means no data rows; in that
        // case, or when the list is scrolled past its first row, it is reset and scrolled to the
        // top. Posting defers this until the list has handled the adapter change.
        if (listView.getCount() == 2 || listView.getFirstVisiblePosition() > 1) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.resetState();
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Paging counterpart to onDataFreshEnd: releases the list's loading flag and sets whether
     * further loadMore calls are allowed.
     */
    @Override
    public void onDataLoadEnd() {
        listView.loadFinish();
        if (dataSource != null) {
            if (dataSource.canLoadMore()) {
                listView.setLoadComplete(false);
            } else {
                if (dataSource.count() > 0) {
                    footerView.setText("加载完成");
                }
                listView.setLoadComplete(true);
            }
        }
    }

    @Override
    public void onDataChanged() {
        infoAdapter.notifyDataSetChanged();
    }

    /**
     * A pull-to-refresh already shows its own header feedback, so the loading dialog only appears
     * for refreshes started otherwise, such as a filter change or push event.
     */
    @Override
    public void onDataFreshStart() {
        if (!refreshLayout.isRefreshing()) {
            showLoadingDialog();
        }
    }

    private AllInfoDataSource getAllInfoDataSource(int type) {
        if (allInfoDataSource == null)
            allInfoDataSource = new AllInfoDataSource(activity, this);
        allInfoDataSource.setType(type);
        return allInfoDataSource;
    }

    /**
     * Created once and reused; each call retargets the same instance with setCategory, so
     * switching between category filters builds no new source.
     */
    private CategoryInfoDataSource getCategoryInfoDataSource(int categoryId, int categoryType) {
        if (categoryInfoDataSource == null)
            categoryInfoDataSource = new CategoryInfoDataSource(activity, this);
        categoryInfoDataSource.setCategory(categoryId, categoryType);
        return categoryInfoDataSource;
    }

    /**
     * Department and YouShi sources are created on first use and kept for later selections of the
     * same filter.
     */
    private DepartmentDataSource getDepartmentDataSource() {
        if (DepartmentDataSource == null)
            DepartmentDataSource = new DepartmentDataSource(activity, this);
        return DepartmentDataSource;
    }


    private YouShiDataSource getYouShiDataSource() {
        if (youShiDataSource == null)
            youShiDataSource = new YouShiDataSource(activity, this);
        return youShiDataSource;
    }

    //初始化listView状态
    private void initListState() {
        listView.resetState();
        footerView.setText("");
    }

    //刷新回调
    CustomRefreshLayout.IRefreshCallback refreshCallback = new CustomRefreshLayout.IRefreshCallback() {
        // Moves the quick-entry bar, refresh text and filter menu down by the pull distance posY.
        // In status 2 the text asks to keep pulling until posY reaches refreshSlop and then to let
        // go; 3 shows refreshing, 4 refresh complete, and 1 or any other status clears it.
        @Override
        public void positionChange(int posY, byte status) {
            ViewHelper.setTranslationY(quickEnterBar, posY);
            ViewHelper.setTranslationY(refreshTextLay, posY);
            ViewHelper.setTranslationY(filterMenu, posY);
            switch (status) {
                case 1:
                    refreshText.setText("");
                    break;
                case 2:
                    if (posY < refreshSlop) {
                        refreshText.setText("..继续拉..");
                    } else {
                        refreshText.setText("..放手啦..");
                    }
                    break;
                case 3:
                    refreshText.setText("..刷新中..");
                    break;
                case 4:
                    refreshText.setText("..刷新完成..");
                    break;
                default:
                    refreshText.setText("");
                    break;
            }
        }

        // Pull-to-refresh reloads the banners and the current source; with no source selected it
        // only calls listView.loadFinish.
        @Override
        public void startRefresh() {
            if (presenter != null) {
                presenter.getBanners(activity);
            }
            if (dataSource != null) {
                dataSource.freshData();
            } else {
                listView.loadFinish();
            }
        }
    };

    //可以开始执行刷新动作的最小下拉距离
    private static final int refreshSlop = BaseUtils.dip(70);
    /**
     * Last accepted scroll offset, used to drop decreasing offsets once the first row has scrolled
     * away. refreshSlop above is static, so it is initialised before refreshCallback reads it
     * despite its position.
     */
    private float lastDetalY = 0;
    MoveObservableListView.IScrollCallback scrollCallback = new MoveObservableListView.IScrollCallback() {
        // detalY is the list's scroll offset; negative values and positions past the fifth item
        // return early, so the overlay keeps its last state.
        @Override
        public void positionMove(float detalY) {
            //最多同步5个item的scroll Y
            if (listView.getFirstVisiblePosition() > 5 || detalY < 0) {
                return;
            }
            //同步触发全滚动
            int minScrollHeight = MIN_SCROLL_HEIGHT;
            // Hiding the banner shortens the top block, so its full slide distance shrinks by
            // HIDE_MARGIN_TOP as well.
            if (isHideBanner)
                minScrollHeight -= HIDE_MARGIN_TOP;

            // The filter menu accepts taps for its popup only once the scroll offset exceeds the
            // full slide distance.
            if (detalY > minScrollHeight) {
                //切换为可以用显示pop菜单状态
                filterMenu.setFilterLayClickable(true);
            } else {
                filterMenu.setFilterLayClickable(false);
            }

            // A smaller offset while row 0 is off screen is dropped; the filter clickability above
            // has already been updated for it.
            if (detalY < lastDetalY && (listView.getFirstVisiblePosition() != 0)) {
                //无效的响应
                return;
            }
            lastDetalY = detalY;
            // Past 10px the search bar switches to a white background whose alpha grows with
            // scroll: at density 1 the bound is 70px, so detalY 35 gives 0.5 and anything from 63
            // up is capped at 0.9. At 10px or below it uses the top background at 0.9 and stops
            // taking clicks.
            if (detalY > 10) {
                searchLay.setBackgroundResource(R.drawable.bg_white);
                float searchMaxAlpha = detalY / SEARCH_TEXT_CHANGE_BOUND;
                if (searchMaxAlpha > 0.9f)
                    searchMaxAlpha = 0.9f;
                ViewHelper.setAlpha(searchLay, searchMaxAlpha);
                searchLay.setClickable(true);
            } else {
                searchLay.setBackgroundResource(R.drawable.bg_top);
                ViewHelper.setAlpha(searchLay, 0.9f);
                searchLay.setClickable(false);
            }
            // A quarter of the bound (17px at density 1, by integer division) flips the field to
            // the gray background, search text color and gray icon; at or below it, white text and
            // icon. setBounds is needed because setCompoundDrawables draws with the drawable's
            // existing bounds.
            if (detalY > (SEARCH_TEXT_CHANGE_BOUND / 4)) {
                searchText.setBackgroundResource(R.drawable.bg_top_gray);
                searchText.setTextColor(getResources().getColor(R.color.color_search_text));
                if (imgLeftGray != null) {
                    imgLeftGray.setBounds(0, 0, imgLeftGray.getMinimumWidth(), imgLeftGray.getMinimumHeight());
                    searchText.setCompoundDrawables(imgLeftGray, null, null, null);
                }
            } else {
                searchText.setBackgroundResource(R.drawable.bg_common_gray);
                searchText.setTextColor(getResources().getColor(R.color.white));
                if (imgLeftWhit != null) {
                    imgLeftWhit.setBounds(0, 0, imgLeftWhit.getMinimumWidth(), imgLeftWhit.getMinimumHeight());
                    searchText.setCompoundDrawables(imgLeftWhit, null, null, null);
                }
            }

            // Both values are clamped by ScrollUtils.getFloat: with minScrollHeight m, detalY of
            // m/2 gives alpha 0.5 and translation -m/2, and any detalY beyond m gives alpha 0 and
            // translation -m.
            float alphaValue = ScrollUtils.getFloat(1f - (detalY / minScrollHeight), 0, 1);
            float translationY = ScrollUtils.getFloat(-detalY, -minScrollHeight, 0);
            ViewHelper.setTranslationY(topLayout, translationY);
            ViewHelper.setAlpha(bannerLay, alphaValue);
            ViewHelper.setAlpha(refreshTextLay, alphaValue);
            ViewHelper.setAlpha(quickEnterBar, alphaValue);
        }

        // Requests the next page only when the source reports more; the footer shows loading until
        // onDataLoadEnd updates it.
        @Override
        public void loadMore() {
            if (dataSource != null && dataSource.canLoadMore()) {
                footerView.setText("..加载中..");
                dataSource.loadMore();
            }
        }

        // A touch-down on the list closes any open filter popup.
        @Override
        public void onDownEvent() {
            filterMenu.hideMenu();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so the onEventMainThread handlers below are
        // delivered on the main thread even while the fragment is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Push events with position 2 reload the currently selected source; other positions are
     * ignored.
     */
    public void onEventMainThread(Event.PushEvent event) {
        if (event.position == 2) {
            if (dataSource != null) {
                dataSource.freshData();
            }
        }
    }

    /**
     * Adjusts the comment count of each loaded news-like row whose id matches: type 1 adds
     * event.count and type 2 subtracts it, so 5 with type 1 and count 2 becomes 7. Other layout
     * types are skipped before the NewInfo cast.
     */
    public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
        if (infoAdapter != null) {
            List<InfoLayoutData> datas = infoAdapter.getDatas();
            if (datas != null) {
                for (InfoLayoutData item : datas) {
                    switch (item.layoutType) {
                        case VIDEO_BIG:
                        case VIDEO_SMALL:
                        case ACTIVITY_NORMAL:
                        case INFO_NORMAL:
                        case INFO_BIGIMG:
                        case INFO_IMGS:
                        case INFO_TEXT:
                            NewInfo info = (NewInfo) item.data;
                            if (info.id.equals(event.infoId)) {
                                if (event.type == 1) {
                                    info.commentCount += event.count;
                                } else if (event.type == 2) {
                                    info.commentCount -= event.count;
                                }
                                infoAdapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Scrolls the feed back to the top; the null check covers calls made before initView has
     * created the list.
     */
    public void clickBottom() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
    }

    private void showDialogs() {
        // The nav window is kept so hideBannerView can pass it the top margin shift.
        nav_dialog = CommonNavWindow.displayNav(activity, 2);
        showFirstBootHint();
    }

    /**
     * Shows the background notification hint at most once, and only on two specific manufacturers.
     * The preference flag is written before the dialog appears, so it counts as shown however it
     * is left; both branches share the key, and other devices never write it.
     */
    private void showFirstBootHint() {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            int bootStep = PreferenceUtils.getPrefInt(MyApplication.getContext(), "pref_boot_step", 0);
            if (bootStep == 1) {
                //提示过一次
                return;
            }
            PreferenceUtils.setPrefInt(MyApplication.getContext(), "pref_boot_step", 1);
            new CommonDialog(activity).setTitleText("新消息通知设置").setContentText("悠趣在后台，部分华为手机需要如下设置才能收到消息：\n" +
                    "1. 打开系统设置\n" +
                    "2. 选择全部设置\n" +
                    "3. 选择受保护的后台应用\n" +
                    "4. 将悠趣设置为受保护").setOneBtnText("我知道了").setCancelable(false).show();
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            int bootStep = PreferenceUtils.getPrefInt(MyApplication.getContext(), "pref_boot_step", 0);
            if (bootStep == 1) {
                //提示过一次
                return;
            }
            PreferenceUtils.setPrefInt(MyApplication.getContext(), "pref_boot_step", 1);
            new CommonDialog(activity).setTitleText("新消息通知设置").setContentText("悠趣在后台，部分小米手机需要如下设置才能收到消息：\n" +
                    "1. 打开系统设置->其他高级设置->电量和性能->神隐模式->应用配置\n" +
                    "2. 将悠趣设置为无限制\n" +
                    "3. 打开安全中心->授权管理->自启动管理\n" +
                    "4. 将悠趣设置为自启动").setOneBtnText("我知道了").setCancelable(false).show();
        }
    }

    /**
     * Rows are redrawn at the new size, and lastFontSize is updated so onResume does not repeat
     * the work.
     */
    private void changeFontSize(int size) {
        //字号变化通知
        infoAdapter.notifyDataSetChanged();
        lastFontSize = size;
    }

    /**
     * Both outcomes show the font size hint over the root layout; only an actual change redraws
     * the list.
     */
    private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
        @Override
        public void sizeChanged(int size) {
            changeFontSize(size);
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }

        @Override
        public void sizeNotChanged() {
            FontSizeManager.getIns().showPopHint(activity, rootLay);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are registered only while resumed; a change made in the meantime is caught by
        // comparing against lastFontSize.
        FontSizeManager.getIns().registerCb(sizeChangeCb);
        if (lastFontSize != FontSizeManager.getIns().getFontSize()) {
            changeFontSize(FontSizeManager.getIns().getFontSize());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
    }
}
