/*
 * Shows the catalog of one magazine, fetched by the id passed in the intent, as a list of section
 * headers and numbered articles. getData posts the request, and init flattens the response into
 * adapter rows while filling ids, the ordered article ids handed to MagazineDetailActivity.
 * Tapping an article opens it and, one second later, marks it as the current row. A leftward swipe
 * opens the first article, or the last one tapped. A button in the title bar opens PastActivity
 * for the same column.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.GET_MAGAZINE_CATALOG;
import com.belvitec.fiberhome.http.response.MagazineCatalogResponse;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 目录
 */
public class CatalogActivity extends BaseActivity {

	private ListView listview;
	private String id;
	private CatalogAdapter mAdapter;
	/**
	 * Article ids in list order; every launch of the detail screen passes this whole list along
	 * with the chosen id.
	 */
	public ArrayList<String> ids = new ArrayList<String>();
	private GestureDetector mGestureDetector;
	public ArrayList<MyCatalog> catalogList = new ArrayList<MyCatalog>();
	/**
	 * Adapter position of the last tapped article, -1 until one is tapped; it drives the read
	 * highlight and is the swipe target.
	 */
	private int oldPosition = -1;
	/**
	 * Set once a swipe has opened the detail screen and reset by onDown, so one drag opens it at
	 * most once.
	 */
	private boolean mSlideStarted;
	private int mTouchSlop;
	private View netView;
	private String columnid;

	public static void startActivity(Context context, String id, String columnid) {
		Intent i = new Intent(context, CatalogActivity.class);
		i.putExtra("id", id);
		i.putExtra("columnid", columnid);
		context.startActivity(i);
	}

	private void initGestureDetector() {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getApplicationContext(),
					new GestureDetector.OnGestureListener() {

						@Override
						public boolean onDown(MotionEvent e) {
							mSlideStarted = false;
							return false;
						}

						@Override
						public void onShowPress(MotionEvent e) {

						}

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							return false;
						}

						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							boolean mScreenSlideFling = false;
							// A swipe counts when the finger has moved more than 250 px left of
							// its start while drifting less than 60 px vertically.
							if (!mSlideStarted && e1.getX() - e2.getX() > 250
									&& Math.abs(e1.getY() - e2.getY()) < 60) {
								mScreenSlideFling = true;
								mSlideStarted = true;
								if (ids != null && ids.size() > 0) {
									if (oldPosition == -1) {
										MagazineDetailActivity.startActivity(
												CatalogActivity.this,
												ids.get(0), ids, false);
									} else {// 滑动放到当前阅读到的位置
										MagazineDetailActivity.startActivity(
												CatalogActivity.this,
												mAdapter.getItem(oldPosition).item.id,
												ids, false);
									}

								}
							}
							// Returning true marks the event as consumed, which makes
							// dispatchTouchEvent skip the normal dispatch for it.
							return mScreenSlideFling;
						}

						@Override
						public void onLongPress(MotionEvent e) {

						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {

							return false;
						}
					});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch passes through the detector first; since onDown returns false, taps and
		// vertical scrolls still reach the list.
		return mGestureDetector.onTouchEvent(ev)
				|| super.dispatchTouchEvent(ev);
	}

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_magazine_catalog;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		initGestureDetector();
		netView = findViewById(R.id.network_error_layout);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		id = getIntent().getStringExtra("id");
		columnid = getIntent().getStringExtra("columnid");
		titleView.addRightText(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(CatalogActivity.this,PastActivity.class);
				i.putExtra("columnId", columnid);
				// If PastActivity is already in the task, the activities above it are cleared and
				// it receives this intent instead of a new copy being created.
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}, "往期");

		listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(mAdapter = new CatalogAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The adapter disables header rows, so this position always points to an article
				// with a non-null item.
				MagazineDetailActivity.startActivity(CatalogActivity.this,
						mAdapter.getItem(position).item.id, ids, false);
				// The highlight is updated one second later, after the detail screen has started.
				// On the first tap oldPosition is set to the same position, so the reset and the
				// mark both hit one row.
				listview.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (oldPosition == -1) {
							oldPosition = position;
						}
						mAdapter.getItem(oldPosition).state = 0;
						mAdapter.getItem(position).state = 1;
						oldPosition = position;
						mAdapter.notifyDataSetChanged();
					}
				},1000);

			}
		});
		getData();
	}

	private void getData() {
		showLoadingDialog();
		GET_MAGAZINE_CATALOG request = new GET_MAGAZINE_CATALOG();
		request.magazineId = id;
		String json = gson.toJson(request);
		MyHttpUtils.post(false, true, context,
				Servers.server_network_magazine, json, new MyHttpUtils.RequestCallback() {
					@Override
					public void success(String json) {
						dismissLoadingDialog();
						// A null body is treated as a network failure: the error view is shown,
						// and tapping it repeats the whole request.
						if (json == null) {
							netView.setVisibility(View.VISIBLE);
							netView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									getData();
								}
							});
						} else {
							if (netView.getVisibility() == View.VISIBLE) {
								netView.setVisibility(View.GONE);
							}
							MagazineCatalogResponse res = GsonUtils.fromJson(
									json, MagazineCatalogResponse.class);
							if (res == null) {
								return;
							}
							// Code 0 means success; for any other code the server's message is
							// shown and the list stays as it is.
							if (res.code == 0) {
								init(res.resultMap.catalogList);
							} else {
								ToastUtil.showShort(context, res.message);
							}
						}
					}
				});
	}

	@Override
	protected void initData() {

	}

	/**
	 * Flattens the section maps into rows: for each map entry with articles, one header row with
	 * the entry key, then one row per article. It appends to the adapter, ids and catalogList, so
	 * it expects to run once per loaded catalog.
	 */
	private void init(
			List<Map<String, List<MagazineCatalogResponse.Catalog>>> catalogList) {
		if (catalogList == null || catalogList.size() == 0) {
			return;
		}
		List<Catalog> mCatalogList = new ArrayList<Catalog>();

		// Numbers run on across sections, so two sections of three articles give 01 to 03 and then
		// 04 to 06.
		int num = 1;
		for (int i = 0; i < catalogList.size(); i++) {
			Map<String, List<MagazineCatalogResponse.Catalog>> map = catalogList.get(i);
			for (Map.Entry<String, List<MagazineCatalogResponse.Catalog>> entry : map.entrySet()) {
				List<MagazineCatalogResponse.Catalog> mList = entry.getValue();
				if (mList == null) {
					continue;
				}
				if (mList != null && mList.size() > 0) {
					// 添加栏目名称
					Catalog mCatalog = new Catalog(entry.getKey());
					mCatalogList.add(mCatalog);
				}
				for (MagazineCatalogResponse.Catalog catalog : mList) {
					Catalog mCatalog = new Catalog(catalog, "" + num);
					mCatalogList.add(mCatalog);
					ids.add(catalog.id);
					// Fills a parallel MyCatalog list in the same order as ids, turning a digest
					// equal to the text "null" into null.
					this.catalogList.add(new MyCatalog(catalog.id,
							catalog.titleimage,
							(catalog.digest == null || catalog.digest
									.equals("null")) ? null : catalog.digest,
							catalog.viewcount, catalog.votecount,
							catalog.commentcount));
					num++;
				}
			}

		}
		mAdapter.addContent(mCatalogList);
	}
}
