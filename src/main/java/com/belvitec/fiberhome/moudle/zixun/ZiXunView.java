/*
 * Shows a channel's news list as a RefreshListView whose header holds a search bar and a banner,
 * filled by two server calls. request007 (APP007) fetches banner items. requestZiXun (APP008)
 * fetches list pages by an offset index that advances by 20 per page. Pull-to-refresh resets the
 * offset and calls request007 with useCache false, and its callback then reloads the first list
 * page. EventBus events from other screens adjust counts, read state, offset or scroll on the main
 * thread, keyed by adapter index. A click on an item opens one of three activities by type and
 * schedules a delayed message that marks the item viewed.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request007;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.ChannelItem;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ZiXunView extends BaseView implements AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener, RefreshListView.OnLoadMoreListener {
	private String currentDate;
	private RefreshListView mListView;
	private ZiXunAdapter mAdapter;
	private View view_search, viewpagerView;
	private FrameLayout view_viewpager;
	private ZiXunBannerLayout layZixunBanner;
	// msg.what is the clicked list position; marks that item as viewed
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The clicked position counts header rows, so they are subtracted to get the adapter
		// index; for example, position 3 with one header becomes index 2. The local play count is
		// also incremented.
		public void handleMessage(Message msg) {
			mAdapter.getList()
					.get(msg.what - mListView.getHeaderViewsCount()).pviews++;
			mAdapter.getList()
					.get(msg.what - mListView.getHeaderViewsCount()).isView = true;
			mAdapter.notifyDataSetChanged();
		}
	};
	private ChannelItem channelItem;

	/**
	 * true only empties the adapter. false also shows the loading view, resets the offset to 0 and
	 * clears isLoadSuccess, so the next load starts fresh.
	 */
	public void clear(boolean type) {
		if (type) {
			mAdapter.clear();
		} else {
			showLoadingView();
			index = 0;
			mAdapter.clear();
			isLoadSuccess = false;
		}
	}

	/**
	 * Registration happens here, so the onEventMainThread handlers below receive events as soon as
	 * the view exists.
	 */
	public ZiXunView(Context context, ChannelItem channelItem) {
		super(context);
		this.channelItem = channelItem;
		Log.e("ZiXunDebug", "channelItem ==============================="
				+ channelItem);

		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The header is added before setAdapter, which ListView required on older platform versions.
	 * The adapter also gets a reference to the list and receives its scroll callbacks.
	 */
	@Override
	public void initView() {
		try {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
		}
		mListView = (RefreshListView) view.findViewById(R.id.mlistview);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		mListView.setCanLoadMore(true);
		viewpagerView = View.inflate(context, R.layout.layout_viewpager, null);
		mListView.addHeaderView(viewpagerView);

		mAdapter = new ZiXunAdapter(context);
		mAdapter.listView = mListView;
		mListView.setAdapter(mAdapter);

		view_search = viewpagerView.findViewById(R.id.view_search);
		view_viewpager = (FrameLayout) viewpagerView
				.findViewById(R.id.view_viewpager);
		mListView.setOnScrollingListener(mAdapter);
		layZixunBanner = (ZiXunBannerLayout) viewpagerView
				.findViewById(R.id.lay_zixun_banner);
	}

	/**
	 * With useCache true, the banner callback does not load the list, so the first list page is
	 * requested here directly and both requests run at the same time.
	 */
	@Override
	public void initData() {
		request007(true);
		index = 0;
		requestZiXun(false, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mListView != null) {
			mListView.refreshHead();
		}
		if (handler != null) {
			// Dropping pending messages means an item clicked less than a second before the pause
			// is not marked viewed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Only resets the offset; nothing reloads until the next refresh or load-more.
	 */
	public void onEventMainThread(Event.ReFreshEvent event) {
		if (event.type == 1) {
			index = 0;
		}
	}

	public void onEventMainThread(Event.changeEvent event) {
		if (event.type == 1) {
			if (mListView != null) {
				mListView.smoothScrollToPosition(0);
			}
		}
	}

	private void initViewPager(ArrayList<NewInfo> picInfos) {
		if (picInfos != null && picInfos.size() > 0) {
			layZixunBanner.setData(picInfos);
			layZixunBanner.setVisibility(View.VISIBLE);
		} else {
			layZixunBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * Position 1 triggers the same reload as pull-to-refresh.
	 */
	public void onEventMainThread(Event.PushEvent event) {
		if (event.position == 1) {
			index = 0;
			request007(false);
		}
	}

	/**
	 * The channel named "推荐" sends no categoryId, so it asks for items across all categories.
	 */
	private void request007(final boolean useCache) {
		Request007 request007 = new Request007();
		request007.msgId = "APP007";
		request007.department = department;
		request007.adminId = adminId;
		request007.userId = userId;
		if (!channelItem.name.equals("推荐")) {
			request007.categoryId = channelItem.id;
		}
		String requestString = gson.toJson(request007);
		MyHttpUtils.post(false, true, context, Servers.server_network,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						// When not using cache, the list reload starts here before the banner
						// result is checked, so it runs even if the banner reply is null or an
						// error.
						if (!useCache) {
							requestZiXun(false, index);
						}
						dismissLoadingView();
						if (result == null) {
							mListView.onRefreshComplete();
							mListView.onLoadMoreComplete();
							return;
						}
						ResponseCommon common = GsonUtils.fromJson(result,
								ResponseCommon.class);
						if (common == null) {
							mListView.onRefreshComplete();
							mListView.onLoadMoreComplete();
							return;
						}
						// An empty banner list, or any non-zero code, hides the banner frame and
						// scrolls the contents by the search bar's height. Only code 5 also shows
						// the server message.
						if (common.code == 0) {
							ArrayList<NewInfo> picInfos = common.resultMap.newsList;
							if (picInfos == null || picInfos.size() == 0) {
								view_viewpager.setVisibility(View.GONE);
								mListView.scrollTo(0, view_search.getHeight());
								return;
							}
							initViewPager(picInfos);
							viewpagerView.setVisibility(View.VISIBLE);
							view_viewpager.setVisibility(View.VISIBLE);
						} else {
							if (common.code == 5) {
								ToastUtil.showShort(common.message);
							}
							view_viewpager.setVisibility(View.GONE);
							mListView.scrollTo(0, view_search.getHeight());
						}
					}
				});
	}

	/**
	 * mIndex is the offset to fetch. A null reply closes the refresh and load-more indicators,
	 * while an unparsable reply changes nothing.
	 */
	private void requestZiXun(final boolean useCache, final int mIndex) {
		Request008 request008 = new Request008();
		request008.msgId = "APP008";
		request008.adminId = adminId;
		request008.index = "" + mIndex;
		request008.userId = MyApplication.getApplication().getUserId_2();
		request008.department = MyApplication.getApplication().getDepartment();
		if (!channelItem.name.equals("推荐")) {
			request008.categoryId = channelItem.id;
		}
		String requestString = gson.toJson(request008);
		Log.e("ZiXunDebug",
				"requestString---------------111---------------->"
						+ requestString);
		MyHttpUtils.post(false, true, context, Servers.server_network,
				requestString, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String result) {
						if (result == null) {
							mListView.onRefreshComplete();
							mListView.onLoadMoreComplete();
							return;
						}
						ResponseCommon common = GsonUtils.fromJson(result,
								ResponseCommon.class);
						if (common != null) {
							if (common.code == 0) {
								mListView
										.scrollTo(0, view_search.getHeight());
								isLoadSuccess = true;
								List<NewInfo> lists = common.resultMap.newsList;
								dismissLoadingView();
								// A first-page result replaces the list instead of appending, and
								// load-more is enabled again after an earlier end of data.
								if (mIndex == 0) {
									mAdapter.clear();
									mListView.setCanLoadMore(true);
								}
								if (lists != null && lists.size() > 0) {
									NewInfo info = lists.get(0);
									dismissLoadingView();
									mAdapter.addContent(lists);
									mListView.onRefreshComplete();
									mListView.onLoadMoreComplete();
								} else {
									mListView.setCanLoadMore(false);
									if (index == 0) {
										isLoadSuccess = false;
									}
									mListView.setCanLoadMore(false);
								}
								// The offset advances even when the page was empty; for example,
								// loading at 40 sets the next offset to 60.
								index = mIndex + 20;
							} else {
								ToastUtil.showShort(context,
										common.message);
							}
						}
					}
				});
	}

	@Override
	public void onLoadMore() {
		// Fetches the page at the offset set by the last successful load.
		requestZiXun(false, index);
	}

	@Override
	public void onRefresh() {
		index = 0;
		request007(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows, where the adjusted index is negative, and any position past the data, such
		// as a footer row, are ignored.
		if (position - mListView.getHeaderViewsCount() >= 0
				&& mAdapter.getList().size() > position
				- mListView.getHeaderViewsCount()) {
			// The raw position is sent because the handler subtracts the header count itself.
			handler.sendEmptyMessageDelayed(position, 1000);
			// Type 4 opens ZhuanTiActivity. Type 2 with isAtlas opens OnlyAtlasActivity at its
			// first image. Everything else opens InfoDetailActivity with the adapter index, atlas
			// flag, category and type.
			if (mAdapter.getList()
					.get(position - mListView.getHeaderViewsCount()).type == 4) {
				Bundle bundle = new Bundle();
				bundle.putString(
						"newsId",
						mAdapter.getList()
								.get(position - mListView.getHeaderViewsCount()).id);
				IntentUtil.goToActivity(context, ZhuanTiActivity.class, bundle);
			} else if (mAdapter.getList()
					.get(position - mListView.getHeaderViewsCount()).type == 2
					&& mAdapter.getList()
							.get(position - mListView.getHeaderViewsCount()).isAtlas) {
				Bundle bundle = new Bundle();
				bundle.putString(
						"newsId",
						mAdapter.getList()
								.get(position - mListView.getHeaderViewsCount()).id);
				bundle.putInt("position", 0);
				bundle.putInt("position2", 0);
				bundle.putBoolean("isOpenFromTuJi", true);
				IntentUtil.goToActivity(context, OnlyAtlasActivity.class,
						bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString(
						"newsId",
						mAdapter.getList()
								.get(position - mListView.getHeaderViewsCount()).id);
				bundle.putInt("position", position
						- mListView.getHeaderViewsCount());
				bundle.putBoolean(
						"isAtlas",
						mAdapter.getList()
								.get(position - mListView.getHeaderViewsCount()).isAtlas);
				bundle.putString(
						"categoryid",
						mAdapter.getList()
								.get(position - mListView.getHeaderViewsCount()).categoryId);
				bundle.putInt(
						"type",
						mAdapter.getList()
								.get(position - mListView.getHeaderViewsCount()).type);
				IntentUtil.goToActivity(context, InfoDetailActivity.class,
						bundle);
			}
		}
	}

	public void onEventMainThread(Event.ZanEvent event) {
		// event.position is an adapter index with no header offset; -1 means no row, and positions
		// past the list end are ignored.
		if (event.position != -1
				&& event.position < mAdapter.getList().size()) {
			mAdapter.getList().get(event.position).voteCount++;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onEventMainThread(Event.CommentEvent event) {
		if (event.position != -1
				&& event.position < mAdapter.getList().size()) {
			mAdapter.getList().get(event.position).commentNum++;
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The item is marked only if the id at that index still matches newsId, so a list reloaded
	 * since the event leaves a different item untouched.
	 */
	public void onEventMainThread(Event.RueDuEvent event) {
		if (event.position != -1) {
			if (!MyTextUtils.isEmpty(event.newsId)) {
				if (mAdapter != null && mAdapter.getList() != null
						&& event.position < mAdapter.getList().size()) {
					if (mAdapter.getList().get(event.position).id
							.equals(event.newsId)) {
						mAdapter.getList().get(event.position).isView = true;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
