/*
 * Shows the categories of one menu as a horizontally scrolling row of radio tabs above a ViewPager
 * of category pages. initView reads the menuId and title extras, hooks touch events into
 * FontSizeManager and creates the pager adapter. initData then posts Request155, and a successful
 * reply feeds the category list to the adapter and to the tab builder. Tabs and pages are linked
 * by id: tab i has view id _id + i. Checking a tab moves the pager, and selecting a page clicks
 * its tab. Font-size callbacks are registered only while the activity is resumed, and onDestroy
 * clears the cached page views.
 */
package com.belvitec.fiberhome.moudle.mainpage;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.view.CustomTouchLinearLayout;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request155;
import com.belvitec.fiberhome.http.response.Response155;
import com.belvitec.fiberhome.http.response.Response155.CategoryItem;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.party.PartyMemberWorldBaseView;
import com.belvitec.fiberhome.moudle.party.PartyMemberWorldInformationView;
import com.belvitec.fiberhome.moudle.party.PartyOrgnizationActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按钮滚动多栏目栏
 */
public class MultiColumnInfoActivity extends BaseActivity {
	private ViewPager mViewPager;// 页面
	private RadioGroup myRadioGroup;// 标题
	/**
	 * Base for the radio button ids. A tab's position is recovered as checkedId - _id, so 2003
	 * maps to page 3.
	 */
	private int _id = 2000;
	private HorizontalScrollView mHorizontalScrollView;// 上部的滚动条
	private PartyPagerAdapter myPagerAdapter;
	private int mHorizontalPadding;
	private int mMinChildHorizontalSpacing;
	private RadioButton oldRadioBtnButton;
	private CustomTouchLinearLayout rootLay;

	private int menuId;// 栏目id

	private boolean initedRadioGroupWidth = false;

	@Override
	protected int setContentViewResId() {
		setRegisterEvent(true);
		return R.layout.activity_multi_column_info;
	}

	@Override
	protected void initView() {
		mHorizontalPadding = (int) context.getResources().getDimension(R.dimen.info_multi_column_horizontal_padding);
		mMinChildHorizontalSpacing = (int) context.getResources().getDimension(R.dimen.info_multi_column_min_horizontal_spacing);

		rootLay = (CustomTouchLinearLayout) getViewById(R.id.root_lay);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);

		addLeftReturnMenu();

		// The extras are required here. QuickEnterView passes menuId 1 or 3 together with
		// titleName.
		menuId = getIntent().getExtras().getInt("menuId");
		String title = getIntent().getStringExtra("titleName");
		if (!TextUtils.isEmpty(title)) {
			titleView.setTitle(title);
		}

		// For menuId 1, and only when the session has entered a company, a right-hand link opens
		// the organization screen and a navigation window is shown.
		if (menuId == 1 && UserSession.session().enterCompany()) {
			titleView.addRightText(this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					IntentUtil.goToActivity(context, PartyOrgnizationActivity.class);
				}
			}, "组织信息");
			CommonNavWindow.displayNav(this, 1);
		}
		try {
			mHorizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every touch event that reaches the root layout is also handed to FontSizeManager, and
		// the sizeChangeCb callbacks below react to the result.
		rootLay.addDispatchHook(new CustomTouchLinearLayout.IDispatchHook() {

			@Override
			public void dispatchHookCallback(MotionEvent ev) {
				FontSizeManager.getIns().changeEvent(ev);
			}
		});
		// The adapter must exist before the category request returns, because the success callback
		// uses it directly.
		initViewPager();
	}

	@Override
	protected void initData() {
		getPartyCategoryData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myPagerAdapter != null) {
			myPagerAdapter.clearViewerPager();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		FontSizeManager.getIns().registerCb(sizeChangeCb);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
	}

	/**
	 * sizeChanged refreshes every cached page and then shows the hint. sizeNotChanged only shows
	 * the hint.
	 */
	private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {

		@Override
		public void sizeChanged(int size) {
			if (myPagerAdapter != null) {
				myPagerAdapter.refreshAllPage();
			}
			FontSizeManager.getIns().showPopHint(context, rootLay);
		}

		@Override
		public void sizeNotChanged() {
			FontSizeManager.getIns().showPopHint(context, rootLay);
		}
	};

	/**
	 * 获取栏目数据
	 */
	private void getPartyCategoryData() {
		Request155 req = new Request155();
		req.menuId = menuId;
		showLoadingDialog();
		// The loading dialog is dismissed first. A null or unparseable result is ignored without
		// any message. Code 0 fills the pager and the tabs, and any other code shows the server
		// message in a toast.
		MyHttpUtils.post(true, true, context, Servers.server_network_newsactivity, GsonUtils.toJson(req), new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result != null) {
					Response155 resp = GsonUtils.fromJson(result, Response155.class);
					if (resp != null) {
						if (resp.code == 0) {
							// The adapter gets the list before the tabs are built, so pages exist
							// for every tab id.
							myPagerAdapter.setChannelList(resp.resultMap.categoryList);
							initTabColumn(resp.resultMap.categoryList);
						} else {
							Toast.makeText(MyApplication.getApplication(), resp.message, Toast.LENGTH_SHORT).show();
						}
					}

				}

			}
		});

	}

	/**
	 * 顶部单选按钮
	 * 
	 * @param userChannelList
	 */
	private void initTabColumn(List<Response155.CategoryItem> userChannelList) {
		// Builds one RadioButton per category, with ids starting at _id. The first tab is checked
		// and scaled by 1.286, and the outer edges get mHorizontalPadding. For example, with 3
		// categories the ids are 2000, 2001 and 2002. Tab 2000 has the outer padding on its left,
		// tab 2002 has it on its right, and tab 2001 has the minimum spacing on both sides.
		myRadioGroup = (RadioGroup) findViewById(R.id.lay);
		LinearLayout.LayoutParams chilLayoutParam = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.MATCH_PARENT);
		int i = 0;
		int radioCount = userChannelList.size();
		for (Response155.CategoryItem item : userChannelList) {
			RadioButton radio = new RadioButton(context);
			radio.setButtonDrawable(android.R.color.transparent);

			radio.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));

			radio.setGravity(Gravity.CENTER_VERTICAL);
			radio.setId((_id + i));
			radio.setText(item.name);
			radio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			setRadioButtonTextProperty(radio, (i == 0) ? true : false);

			// The first tab is checked before the listener is attached below, so this initial
			// check does not trigger a page switch.
			if (i == 0) {
				radio.setChecked(true);
				oldRadioBtnButton = radio;
				radio.setPadding(mHorizontalPadding, 0, mMinChildHorizontalSpacing, 0);
				radio.setScaleX(1.286f);
				radio.setScaleY(1.286f);
			} else {
				if (i == (radioCount - 1)) {
					radio.setPadding(mMinChildHorizontalSpacing, 0, mHorizontalPadding, 0);
				} else {
					radio.setPadding(mMinChildHorizontalSpacing, 0, mMinChildHorizontalSpacing, 0);
				}
			}
			radio.setLayoutParams(chilLayoutParam);
			myRadioGroup.addView(radio);
			i++;
		}
		// Returns the previous tab to normal scale and colour, highlights the new one and resumes
		// its cached page view. It then scrolls the strip so the tab sits the rdo2 dimension from
		// the left edge, and moves the pager. For example, checkedId 2002 selects page 2.
		myRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) myRadioGroup.findViewById(checkedId);
				oldRadioBtnButton.setScaleX(1f);
				oldRadioBtnButton.setScaleY(1f);
				setRadioButtonTextProperty(oldRadioBtnButton, false);
				oldRadioBtnButton = rb;
				int currentPos = (checkedId - _id);

				myPagerAdapter.setCurrentItem(currentPos);
				rb.setScaleX(1.286f);
				rb.setScaleY(1.286f);
				setRadioButtonTextProperty(rb, true);
				// getLeft is measured inside the RadioGroup, which is the scrolled content of the
				// HorizontalScrollView.
				int currentCheckedRadioLeft = rb.getLeft();
				mHorizontalScrollView.smoothScrollTo(currentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2), 0);
				mViewPager.setCurrentItem(currentPos);
			}
		});

	}

	/**
	 * Only two fixed colours are used: one for the checked tab and one for all others.
	 */
	private void setRadioButtonTextProperty(RadioButton radio, boolean isChecked) {
		if (isChecked) {
			radio.setTextColor(Color.parseColor("#007aff"));
		} else {
			radio.setTextColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * viewpage初始化
	 */
	private void initViewPager() {
		// A swipe clicks the matching tab, and the check listener then sets the pager to the page
		// it is already on, so the two listeners do not loop.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				RadioButton radioButton = (RadioButton) myRadioGroup.findViewById(_id + arg0);
				radioButton.performClick();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Keeps one page on each side of the current one attached.
		mViewPager.setOffscreenPageLimit(1);
		myPagerAdapter = new PartyPagerAdapter(context);
		mViewPager.setAdapter(myPagerAdapter);
	}

	/**
	 * Forwards read, like and comment count updates to every cached page view, whether or not it
	 * is attached.
	 */
	public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
		if (myPagerAdapter != null) {
			myPagerAdapter.updateReadingInformatinDetailEvent(event.type, event.infoId, event.count);
		}
	}

	/**
	 * 内容有多个item时
	 */
	static class PartyPagerAdapter extends PagerAdapter {

		private Context mContext;
		/**
		 * Maps "ci#" + category id to its page view. A view is created once per category and
		 * reused when the pager instantiates that position again.
		 */
		private Map<String, PartyMemberWorldBaseView> viewCaches = new HashMap<>();
		private List<CategoryItem> channelItemList;

		public PartyPagerAdapter(Context ctx) {
			mContext = ctx;
		}

		@Override
		public int getCount() {
			// Reports 0 pages until the category list arrives, so the pager stays empty before the
			// response.
			return channelItemList != null ? channelItemList.size() : 0;
		}

		public CategoryItem getItem(int position) {
			return channelItemList != null ? channelItemList.get(position) : null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CategoryItem ci = channelItemList.get(position);
			String tag = "ci#" + ci.id;
			// 从缓存中取View
			PartyMemberWorldBaseView temp = viewCaches.get(tag);
			if (temp == null) {// 未找到，新创建View
				temp = new PartyMemberWorldInformationView(mContext, ci.id, ci.type);
				viewCaches.put(tag, temp);
			}
			// initData runs on every instantiation, including when a cached view is reused.
			temp.initData();
			View mView = temp.getContentView();
			// The tag lets destroyItem find this view in the container.
			mView.setTag("ci#" + (ci.id));
			container.addView(mView);
			return mView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions beyond the current list are skipped. Only the view is detached, and the
			// cached object stays in viewCaches.
			if (position < channelItemList.size()) {
				CategoryItem ci = channelItemList.get(position);
				String tag = "ci#" + (ci.id);
				View mView = container.findViewWithTag(tag);
				if (mView != null) {
					container.removeView(mView);
				}
			}
		}

		//在View显示的时候设置
		private void setCurrentItem(int currentSelectedPos) {
			// Resumes the page only if its view has already been created, and does nothing
			// otherwise.
			CategoryItem ci = channelItemList.get(currentSelectedPos);
			String tag = "ci#" + ci.id;
			PartyMemberWorldBaseView temp = viewCaches.get(tag);
			if (temp != null) {
				temp.onResume();
			}
		}

		/**
		 * Calls clearData on each cached view before emptying the map.
		 */
		public void clearViewerPager() {
			Collection<PartyMemberWorldBaseView> listview = viewCaches.values();
			for (PartyMemberWorldBaseView view : listview) {
				view.clearData();
			}
			viewCaches.clear();
		}

		/**
		 * 更新阅读资讯或详情(点赞，评论，阅读量)
		 * 
		 * @param infoId
		 * @param count
		 */
		public void updateReadingInformatinDetailEvent(int type, String infoId, int count) {
			Collection<PartyMemberWorldBaseView> list = viewCaches.values();
			for (PartyMemberWorldBaseView view : list) {
				view.updateReadingInformatinDetailEvent(type, infoId, count);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as its key, so identity is enough.
			return (view == o);
		}

		/**
		 * 设置资讯分类列表
		 */
		public void setChannelList(List<CategoryItem> list) {
			// notifyDataSetChanged makes the pager re-read getCount and instantiate pages for the
			// new list.
			channelItemList = list;
			notifyDataSetChanged();
		}

		public void refreshAllPage() {
			Collection<PartyMemberWorldBaseView> list = viewCaches.values();
			for (PartyMemberWorldBaseView view : list) {
				if (view instanceof PartyMemberWorldInformationView) {
					((PartyMemberWorldInformationView) view).freshList();
				}
			}
		}

		public List<CategoryItem> getChannelList() {
			return channelItemList;
		}
	}
}
