/*
 * Shows the vote results of one activity. It reads the activity id, title, digest and allowed pick
 * count from the launching intent and posts an APP030 request carrying a page offset. The results
 * fill a ListView with one row per option, showing that option's share of all votes as a rounded
 * percentage bar. The first response builds the adapter and places the user's own options at the
 * top. Each tap on the footer fetches the next page and appends it, and the offset counts only
 * regular options, so the prepended rows never shift paging.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Topic.Option;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 投票结果页面
 * 
 * 选项可以点开
 */

public class TouPiaoResultActivity extends BaseActivity {
	private ListView mListView;
	private boolean from;
	private MyAdapter mAdapter;
	/**
	 * Stays -1 until the first page reports the user's own options, then holds how many were
	 * inserted at the top so they can be subtracted from the page offset.
	 */
	private int myOptionSize = -1;
	private LinearLayout footerView;
	private ProgressBar footer_bar;
	private TextView footer_tv, my;
	private int index; // 数据包含多个分页，index 是页面偏移量
	private String activityId;
	private TextView mName;
	// 投票总人数
	private int voteCount;
	private String digest;
	private String name;
	private TitleView titleView;
	/**
	 * Maximum number of options a user may pick; 1 switches the title to the single-choice label.
	 */
	private int selectcount;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_activity_toupiao_result;
	}

	@Override
	protected void initView() {
		titleView = (TitleView) findViewById(R.id.titleView);
		mListView = (ListView) findViewById(R.id.mlistview);
		mName = (TextView) findViewById(R.id.toupiao_result_name);
		my = (TextView) findViewById(R.id.my_toupiao);
		addLeftReturnMenu();
		// The footer doubles as the load-more button, wrapped in a centered LinearLayout so the
		// whole footer row takes the click.
		View temp = View.inflate(context, R.layout.footer_view, null);
		footerView = new LinearLayout(getApplicationContext());
		footerView.setGravity(Gravity.CENTER);
		footerView.addView(temp);
		mListView.addFooterView(footerView);
		footer_bar = (ProgressBar) footerView
				.findViewById(R.id.pull_to_load_footer_progressbar);
		footer_tv = (TextView) footerView
				.findViewById(R.id.pull_to_load_footer_hint_textview);
		footer_tv.setText("展开更多投票项目");
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetUtils.hasNetwork(getApplicationContext())) {
					footer_bar.setVisibility(View.VISIBLE);
					footer_tv.setText("正在加载中");
					// Disabling the footer keeps a second page request from starting while one is
					// pending; success() enables it again unless the last page was reached.
					footerView.setEnabled(false);
					requestData();
				} else {
					ToastUtil.showShort(getApplicationContext(),
							R.string.net_error);
				}

			}
		});
	}

	@Override
	public void onBack() {
		onBackPressed();
	};

	@Override
	public void onBackPressed() {
		// When not opened with from=true, the detail screen is brought back with
		// CLEAR_TOP|SINGLE_TOP, which drops the activities above an existing instance and hands it
		// success=true instead of stacking a new copy.
		if (from) {
			finish();
		} else {
			Intent i = new Intent(this, ActivityDetailInfoActivity.class);
			i.putExtra("success", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}
	}

	/**
	 * 初始化当前数据
	 */
	@Override
	protected void initData() {
		activityId = getIntent().getExtras().getString("activityId");
		from = getIntent().getExtras().getBoolean("from", false);
		name = getIntent().getExtras().getString("name");
		digest = getIntent().getExtras().getString("digest");
		// The pick count must arrive as a String extra holding a number; a missing or non-numeric
		// value makes parseInt throw here.
		selectcount = Integer.parseInt(getIntent().getStringExtra("selectcount"));
		// A digest that is present and not the literal text "null" replaces the name as the title.
		if (!TextUtils.isEmpty(digest) && !"null".equals(digest)) {
			name = digest;
		}
		if (selectcount==1) {
			mName.setText(name + " (单选)");
		}
		else{
			mName.setText(name + "(最多选"+selectcount+"项)");
		}
		requestData();
	}

	private void requestData() {
		Request008 request = new Request008();
		request.msgId = "APP030";
		request.index = index + "";
		request.mobile = mobile;
		request.userId = userId;
		request.activityId = activityId + "";
		String requestString = gson.toJson(request);
		LogUtil.i(context, requestString);
		// Only the first page uses the blocking dialog; later pages show the footer's progress bar
		// instead.
		if (index == 0) {
			showLoadingDialog("查询中");
		}
		MyHttpUtils.post(context, Servers.server_network, requestString,
				new MyHttpUtils.RequestCallback() {

					@Override
					public void success(String result) {
						if (index == 0) {
							dismissLoadingDialog();
						}
						// The footer is reset on every successful callback, before the result is
						// checked.
						footerView.setEnabled(true);
						footer_bar.setVisibility(View.GONE);
						footer_tv.setText("展开更多投票项目");

						if (result == null) {
							toggleEmptyView(true);
						} else {
							LogUtil.i(context, result);
							ResponseCommon response = GsonUtils.fromJson(
									result, ResponseCommon.class);
							if (response != null) {
								if (response.code == 0) {
									voteCount = response.resultMap.voteCount;
									// With no votes at all, only a toast is shown and no adapter
									// is built, so no rows compute a share of a zero total.
									if (voteCount == 0) {
										ToastUtil.showShort(context, "还没有人投票哦");
									} else {
										List<Option> optionList = response.resultMap.optionList;
										// A page with fewer than 10 options is taken as the last
										// one, e.g. 7 options leaves the footer disabled with the
										// finished text.
										if (optionList.size() < 10) {
											footer_tv.setText("数据加载完毕");
											footerView.setEnabled(false);
										}
										if (mAdapter == null) {
											List<Option> myOption = response.resultMap.myOption;
											// The user's own options are added only while the
											// adapter is still null, i.e. on the first page, at
											// positions 0..n-1 in their received order and flagged
											// isMine.
											if (myOption != null
													&& myOption.size() > 0) {
												myOptionSize = myOption.size();
												for (int i = 0; i < myOption
														.size(); i++) {
													Option option = myOption
															.get(i);
													option.isMine = true;
													optionList.add(i, option);
												}
												my.setVisibility(View.VISIBLE);
											}
											// The row layout is chosen once from the first item,
											// which may be one of the user's own options; every
											// later row uses the same layout.
											if (!TextUtils
													.isEmpty(optionList.get(0).url)
													&& !"null"
															.equals(optionList
																	.get(0).url)) {
												mAdapter = new MyAdapter(
														context,
														optionList,
														R.layout.activity_toupiao_result_item);
											} else {
												mAdapter = new MyAdapter(
														context,
														optionList,
														R.layout.activity_toupiao_result_item2);
											}
											mListView.setAdapter(mAdapter);
										} else {
											mAdapter.addAll(optionList);
										}
										// Example: the first page of 10 options plus 2 own options
										// gives 12 rows and index 12 - 2 = 10; a second page of 10
										// gives 22 - 2 = 20.
										index = mAdapter.getList().size()
												- (myOptionSize > 0 ? myOptionSize : 0);
									}
								} else {
									ToastUtil.showShort(context,
											response.message);
								}
							}
						}
					}
				});
	}

	/**
	 * Rounds half up to a whole number, e.g. 42.857 gives 43 and 12.5 gives 13.
	 */
	private int getInt(double dd) {
		BigDecimal bigDecimal = new BigDecimal(dd);
		return bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	class MyAdapter extends MyBaseAdapter<Option> {

		private int width;
		private int hight;

		public MyAdapter(Context context, List<Option> data, int resource) {
			super(context, data, resource);
			// Converts 240dp and 8dp to pixels for the current screen density.
			width = DensityUtils.dip2px(context, 240f);
			hight = DensityUtils.dip2px(context, 8);
		}

		@Override
		public void onInitView(View convertView, int position) {
			View view_root = get(convertView, R.id.view_root);
			TextView works = (TextView) get(convertView,
					R.id.toupiao_result_works);
			TextView value = (TextView) get(convertView,
					R.id.toupiao_result_value);
			SeekBar seekBar = (SeekBar) get(convertView,
					R.id.progress_horizontal);
			ImageView iv_iamge = (ImageView) get(convertView, R.id.iv_iamge);
			final Option option = getItem(position);
			// Rows with a usable image url show the image, and tapping the row opens the photo
			// viewer with that single url and comments turned off.
			if (!TextUtils.isEmpty(option.url) && !"null".equals(option.url)) {
				iv_iamge.setVisibility(View.VISIBLE);
				Glide.with(context)
						.load(ResServer.getAbsResUrl(option.url,
								!UserSession.session().hasCompanyInfo()) + Servers.newsRight)
						.placeholder(R.drawable.default_zixun)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.crossFade().into(iv_iamge);
				view_root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putString("newsId", null);
						bundle.putBoolean("isCanComment", false);
						List<String> urls = new ArrayList<String>();
						urls.add(option.url);
						bundle.putSerializable("urls", (Serializable) urls);
						bundle.putBoolean("isOpenFromTuJi", false);
						bundle.putBoolean("requstData", false);
						IntentUtil.goToActivity(TouPiaoResultActivity.this,
								PhotoActivity222.class, bundle);
					}
				});
			} else {
				iv_iamge.setVisibility(View.GONE);
				// Clearing the listener matters because recycled row views may still hold a click
				// handler from an image row.
				view_root.setOnClickListener(null);
			}
			works.setText(option.content);
			// The share is selectcount over the total vote count, e.g. 3 of 7 votes gives 42.857,
			// which rounds to 43, so it shows 43%.
			int progess = getInt(((double) option.selectcount / (double) voteCount) * 100);
			int w = width * progess / 100;
			new LinearLayout.LayoutParams(w, hight);
			seekBar.setProgress(progess);
			value.setText(progess + "%");
			// Selected options get a different bar drawable from the others.
			if (option.isselect) {
				seekBar.setProgressDrawable(TouPiaoResultActivity.this.getResources().getDrawable(R.drawable.bg_seekbar_toupiao_frist));
			}
			else {
				seekBar.setProgressDrawable(TouPiaoResultActivity.this.getResources().getDrawable(R.drawable.bg_seekbar_toupiao));
			}
		}

		private String getThumbnailUrl(String oriUrl) {
			// Only urls beginning with "http:", in any letter case, are rewritten: every "oss" is
			// replaced and the suffix appended; any other value, null included, is returned
			// unchanged.
			if (oriUrl != null && oriUrl.toLowerCase().startsWith("http:")) {
				StringBuffer buffer = new StringBuffer();
				// 1、后缀哪里只需要替换oss为imgservice
				// 2、文件名直接在文件实际名称的基础上加上后缀@100h_100w_1e_1c
				// 则生成缩略图url
				buffer.append(oriUrl.replace("oss", "imgservice"));
				buffer.append("@100h_100w_1e_1c");
				oriUrl = buffer.toString();
			}
			return oriUrl;
		}

	}

}
