/*
 * Generic list screen for the home page feeds. initData reads the "type" extra and picks one
 * InfoLayoutDataSource: youshi, order, youshi category, service or search result. It hands that
 * source to an InfoAdapter on a RefreshListView and starts the first load behind a loading dialog.
 * The source reports back through OnDataChangeListener: onDataFreshEnd closes the dialog, ends
 * pull-to-refresh, toggles the empty view and sets load-more, while onDataChanged and
 * onDataLoadEnd update the list after each page. Static helpers build the launching intents, and
 * while the screen is resumed, font-size changes redraw the list and show a hint.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.view.CustomTouchLinearLayout;
import com.belvitec.fiberhome.moudle.mainpage.search.SearchInfoDataSource;
import com.belvitec.fiberhome.moudle.mainpage.service.ServiceDataSource;
import com.belvitec.fiberhome.moudle.mainpage.youshi.YouShiCategoryDataSource;
import com.belvitec.fiberhome.moudle.mainpage.youshi.YouShiDataSource;
import com.belvitec.fiberhome.moudle.shop.OrderDataSource;
import com.belvitec.fiberhome.util.ViewUtils;
import com.belvitec.opensource.view.refresh.RefreshListView;

/**
 *首页资讯展示Activity
 */
public class InfoActivity extends BaseActivity implements OnDataChangeListener{
	/**
	 * Values of the "type" extra; the static launchers and initData must agree on them.
	 */
	private final static int TYPE_YOUSHI = 1;
    private final static int TYPE_ORDER = 2;
	private final static int TYPE_YOUSHI_CATEGORY = 3;
	private final static int TYPE_SERVICE = 4;
	private final static int TYPE_SEARCH_RESULT = 5;
	private int pageType;//1.有事 2.订单
	private RefreshListView listView;
	private InfoLayoutDataSource dataSource;
	private InfoAdapter mAdapter;
	private String titleStr;
	private CustomTouchLinearLayout rootLay;

	/**
	 * Registered in onResume and removed in onPause, so font changes only reach this screen while
	 * it is resumed.
	 */
	private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
		@Override
		public void sizeChanged(int newSize) {
			mAdapter.notifyDataSetChanged();
			FontSizeManager.getIns().showPopHint(InfoActivity.this,rootLay);
		}

		@Override
		public void sizeNotChanged() {
			FontSizeManager.getIns().showPopHint(InfoActivity.this,rootLay);
		}
	};

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_info;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		listView = (RefreshListView) findViewById(R.id.list);
		listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more proceeds only when no refresh is running; otherwise the footer is
				// reset at once and nothing is loaded.
				if(dataSource != null && listView !=null){
					if(listView.isRefreshComplete()){
						dataSource.loadMore();
					}else {
						listView.onLoadMoreComplete();
					}
				}
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (dataSource != null){
					dataSource.freshData();
				}
			}
		});
		mAdapter = new InfoAdapter(InfoActivity.this);
		listView.setLoadEndText("");
		listView.setAdapter(mAdapter);
		// Starts with load-more off; onDataChanged or onDataFreshEnd turns it on once the source
		// reports more pages.
		listView.onLoadMoreComplete();
		listView.setCanLoadMore(false);
		listView.setOnItemClickListener(mAdapter);
		listView.setEmptyView(emptyView);

		rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);
		// Each touch dispatched through the root layout is also handed to FontSizeManager.
		rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {
			@Override
			public void dispatchHookCallback(MotionEvent ev) {
				FontSizeManager.getIns().changeEvent(ev);
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        //刷新 我的订单
        if (pageType == TYPE_ORDER){
            if (dataSource != null){
                dataSource.freshData();
            }
        }
		FontSizeManager.getIns().registerCb(sizeChangeCb);
    }

	@Override
	protected void onPause() {
		super.onPause();
		FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
	}

	@Override
    protected void initData() {
		// A missing extra gives 0, which matches no type. dataSource then stays null, nothing
		// loads and the adapter shows no rows.
		pageType = getIntent().getIntExtra("type", 0);
		titleStr = getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(titleStr)){
			titleView.setTitle(titleStr);
		}
		if (pageType == TYPE_YOUSHI){//有事
			dataSource = new YouShiDataSource(InfoActivity.this, this);
		}else if(pageType == TYPE_ORDER){//订单
			// Unlike the other sources, the order source gets its listener through setDataListener
			// rather than through its constructor.
			dataSource = new OrderDataSource(InfoActivity.this);
			dataSource.setDataListener(this);
		}else if (pageType == TYPE_YOUSHI_CATEGORY){//有事 分类
			int categoryId = getIntent().getIntExtra("categoryId", 0);
			YouShiCategoryDataSource youShiCategoryDataSource = new YouShiCategoryDataSource(InfoActivity.this, this);
			youShiCategoryDataSource.setCategory(categoryId);
			dataSource = youShiCategoryDataSource;
		}else if (pageType == TYPE_SERVICE){
			dataSource = new ServiceDataSource(InfoActivity.this, this);
		}else if (pageType == TYPE_SEARCH_RESULT){
			String keyword = getIntent().getStringExtra("keyword");
			SearchInfoDataSource searchInfoDataSource = new SearchInfoDataSource(InfoActivity.this, this);
			searchInfoDataSource.setKeyword(keyword);
			dataSource = searchInfoDataSource;
		}
		
		// Set even when null, in which case InfoAdapter reports zero rows.
		mAdapter.setDataSource(dataSource);
		if(dataSource != null){
			dataSource.freshData();
			// The dialog is dismissed in onDataFreshEnd.
			showLoadingDialog();
		}
	}

	@Override
	public void onDataChanged() {
		// Load-more follows the source after each page, so the footer stops once the source
		// reports no more data.
		if(dataSource!=null && dataSource.canLoadMore()){
			listView.setCanLoadMore(true);
		}else {
			listView.setCanLoadMore(false);
		}
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onDataFreshStart() {
	}

	/**
	 * The order page gets its own empty message; every other type gets the generic one.
	 */
	private void setEmptyViewVisible(boolean bool){
		ViewGroup emptyView = (ViewGroup) getViewById(R.id.empty_lay);
        if (pageType == TYPE_ORDER){//"啊哦,您还没有相关订单~"
            ((TextView)emptyView.findViewById(R.id.empty_view_text)).setText("啊哦,您还没有相关订单~");
        }else {
            ((TextView)emptyView.findViewById(R.id.empty_view_text)).setText("没有数据~");
        }
        ViewUtils.setVisible(emptyView, bool);
    }

	@Override
	public void onDataLoadEnd() {
		listView.onLoadMoreComplete();
	}
	@Override
	public void onDataFreshEnd() {
		dismissLoadingDialog();
		listView.onRefreshComplete();
		// The empty view shows exactly when the refreshed source has no rows.
		if(dataSource.count() == 0){
			setEmptyViewVisible(true);
		}else {
			setEmptyViewVisible(false);
		}
		if(dataSource!=null && dataSource.canLoadMore()){
			listView.setCanLoadMore(true);
		}else {
			listView.setCanLoadMore(false);
		}
	}
	
	
	/**
	 * The caller supplies one of the type constants; a null context does nothing.
	 */
	public static void toActivity(Context context, int type, String titleStr) {		
		if (context != null) {
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", titleStr);
			context.startActivity(intent);
		}
	}

    public static void toYouShiCategory(Context context, String titleStr, int categoryId) {
        if (context != null) {
            Intent intent = new Intent(context, InfoActivity.class);
            intent.putExtra("type", TYPE_YOUSHI_CATEGORY);
            intent.putExtra("title", titleStr);
            intent.putExtra("categoryId", categoryId);
            context.startActivity(intent);
        }
    }

	public static void toSearchResultActivity(Context context, String keyword) {
		if (context != null) {
			Intent intent = new Intent(context, InfoActivity.class);
			intent.putExtra("type", TYPE_SEARCH_RESULT);
			intent.putExtra("title", "搜索结果");
			intent.putExtra("keyword", keyword);
			context.startActivity(intent);
		}
	}
}
