/*
 * Shows a searchable list of the user's favorites and lets the user act on each entry. A search
 * keypress or a category tap sets the query on FavoriteListRemoteProvider and calls freshList. The
 * provider answers through its CallBack: onFreshEnd replaces the adapter's contents and onLoadEnd
 * appends a page. FavoriteAdapter reports taps and long taps back through OnFavoriteItemListener;
 * a tap opens the detail page and a long tap offers forward or delete. A FavoriteFreshEvent
 * triggers the same refresh.
 */
package com.belvitec.fiberhome.moudle.me.favorite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SearchFavoriteActivity extends BaseActivity implements BaseFavoriteItem.OnFavoriteItemListener {

	private RefreshListView listView;
	private EditText searchEdittext;
	private View emptyView;
	private FavoriteAdapter favoriteAdapter;
	private FavoriteListRemoteProvider favoriteListRemoteProvider;
	private View conditionDefaultLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate so it is already in place when the base class's
		// creation code runs; onEventMainThread below receives FavoriteFreshEvent.
		setRegisterEvent(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_search_favorite;
	}

	@Override
	protected void initView() {
		listView = (RefreshListView) findViewById(R.id.list);
		conditionDefaultLay = findViewById(R.id.condition_default_lay);
		searchEdittext = (EditText) findViewById(R.id.search_edit);
		emptyView = findViewById(R.id.empty_lay);
		// These listeners read favoriteListRemoteProvider only when they fire, so they rely on
		// initData having created it by then.
		searchEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard's search action and a hardware Enter key, and event is
				// null for plain IME actions, hence the check. Input is trimmed, so "  tv "
				// searches "tv". Returning true consumes the action; any other action falls
				// through to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					favoriteListRemoteProvider.setSearchTitle(searchEdittext.getText().toString().trim());
					showLoadingDialog();
					favoriteListRemoteProvider.freshList();
					return true;
				}
				return false;
			}
		});
		
		findViewById(R.id.condition_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each category button passes its label and a type code, and the codes are not in
				// button order: the video button sends 5 and the voice button sends 4.
				appendDefaultCondition("资讯", 1);
			}
		});
		findViewById(R.id.condition_activity).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appendDefaultCondition("活动", 2);
			}
		});
		findViewById(R.id.condition_news).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appendDefaultCondition("消息", 3);
			}
		});
		findViewById(R.id.condition_video).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appendDefaultCondition("悠视", 5);
			}
		});
		findViewById(R.id.condition_voice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				appendDefaultCondition("语音", 4);
			}
		});
		
		favoriteAdapter = new FavoriteAdapter(this);
		listView.setAdapter(favoriteAdapter);
		listView.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				favoriteListRemoteProvider.loadMore();
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		favoriteAdapter.setNoPadding();
		favoriteAdapter.setFavoriteItemListener(this);
	}

	/**
	 * Filters by type without touching the search title, shows the label as the hint, and hides
	 * the category panel once a filter is chosen.
	 */
	private void appendDefaultCondition(String defaultTxt, int type) {
		showLoadingDialog();
		searchEdittext.setHint(defaultTxt);
		favoriteListRemoteProvider.setSearchType(type);
		favoriteListRemoteProvider.freshList();
		conditionDefaultLay.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		favoriteListRemoteProvider = new FavoriteListRemoteProvider(new FavoriteListRemoteProvider.CallBack() {

			@Override
			public void onFreshEnd(List<FavoriteBean> favoriteBeanList) {
				// Ends both the pull refresh and the loading dialog that the search, category and
				// event paths show before calling freshList.
				listView.onRefreshComplete();
				dismissLoadingDialog();
				conditionDefaultLay.setVisibility(View.GONE);
				// A null or empty first page clears the list with a new empty list, stops
				// load-more and shows the empty view. A non-empty page replaces the contents and
				// re-enables paging.
				if (favoriteBeanList == null || favoriteBeanList.size() == 0) {
					listView.setCanLoadMore(false);
					favoriteAdapter.setFavoriteBeanList(new ArrayList<FavoriteBean>());
					emptyView.setVisibility(View.VISIBLE);
					return;
				}
				emptyView.setVisibility(View.GONE);
				favoriteAdapter.setFavoriteBeanList(favoriteBeanList);
				
				listView.setCanLoadMore(true);
			}

			@Override
			public void onLoadEnd(List<FavoriteBean> favoriteBeanList) {
				listView.onLoadMoreComplete();
				// An empty page means there are no further pages, so paging is switched off;
				// otherwise the page is appended, not replaced.
				if (favoriteBeanList == null || favoriteBeanList.size() == 0) {
					listView.setCanLoadMore(false);
					return;
				}
				favoriteAdapter.addFavoriteBeanList(favoriteBeanList);
				
				listView.setCanLoadMore(true);
			}
		});
	}

	public static void toActivity(Context context) {
		Intent intent = new Intent(context, SearchFavoriteActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Skips the refresh if the event arrives before initData has created the provider.
	 */
	public void onEventMainThread(Event.FavoriteFreshEvent event) {
		if (favoriteListRemoteProvider != null) {
			showLoadingDialog();
			favoriteListRemoteProvider.freshList();
		}
	}

	@Override
	public void onSelected(FavoriteBean fb) {
		
	}

	@Override
	public void onUnselected(FavoriteBean fb) {
		
	}

	@Override
	public void onClicked(FavoriteBean fb) {
		FavoriteHelper.toFavoriteDetailPage(this, fb);
	}

	/**
	 * Held so the menu item handlers can dismiss the dialog before acting; each long tap replaces
	 * it with a new dialog.
	 */
	Dialog dlgMessageMenu;

	@Override
	public void onLongClicked(final FavoriteBean fb) {
		List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
		menuList.add(new DialogUtil.CenterMenuBuidler.Menu("转发", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlgMessageMenu != null) {
					dlgMessageMenu.dismiss();
				}
				redirect(fb);
			}
		}));
		menuList.add(new DialogUtil.CenterMenuBuidler.Menu("删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dlgMessageMenu != null) {
					dlgMessageMenu.dismiss();
				}
				delete(fb);
			}
		}));
		dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
	}
	
	private void delete(final FavoriteBean favoriteBean) {
		// The id is sent as a string. On success the item is removed from the adapter directly
		// instead of reloading the list.
		FavoriteHelper.deleteFavorite(true, this, false, "" + favoriteBean.id, new FavoriteHelper.FavoriteCallBack() {

			@Override
			public void onSuccess(String result) {
				ToastUtil.showShort("删除成功");
				favoriteAdapter.deleteFavoriteBean(favoriteBean);
			}

			@Override
			public void onFailed() {
				
			}
		});
	}
	
	private void redirect(FavoriteBean favoriteBean) {
		FavoriteHelper.redirect(this, favoriteBean);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result of a forward started from the menu to RedirectHelper.
		RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
	}

}
