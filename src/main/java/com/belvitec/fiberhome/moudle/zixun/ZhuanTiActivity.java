/*
 * Special-topic screen: it fetches a topic either by organisation (APP151) or by news id (APP070),
 * then fills a list whose header holds a banner image and a grid of section names. The response is
 * flattened into one list in which each section row is followed by that section's news, while
 * list2 records each section name with its position so a grid tap can jump to it. The grid shows
 * every section when there are 8 or fewer; otherwise it shows the first 7 plus a "更多" cell that
 * expands it. Tapping a news row opens the detail screen and, one second later, bumps that row's
 * view count through the handler. EventBus events adjust comment counts, and font-size callbacks
 * are registered only while the screen is resumed.
 */
package com.belvitec.fiberhome.moudle.zixun;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.view.CustomTouchRelativeLayout;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request070;
import com.belvitec.fiberhome.http.response.NewInfo;
import com.belvitec.fiberhome.http.response.Response070;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.model.ZiXunType;
import com.belvitec.fiberhome.moudle.activity.detail.SizeAdjustImageView;
import com.belvitec.fiberhome.moudle.mainpage.InfoDetailActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**专题界面
 * */
public class ZhuanTiActivity extends BaseActivity{
	
	/**
	 * Banner in the list header; its aspect ratio is set from the response's imageType.
	 */
	private SizeAdjustImageView imageView;	
	private ListView mListView;
	private GridView mGridView;
	private String newsId;
	/**
	 * A non-null orgId switches the request to the organisation message.
	 */
	private String orgId;
	private ZiXunAdapter mAdapter;
	private TypeAdapter adapter;
	/**
	 * Pending request, cancelled in onDestroy so the callback does not run after the screen is
	 * gone.
	 */
	private RequestCall post;
	/**
	 * Every section, each with its list-view position; list3 holds the collapsed grid of at most 8
	 * cells.
	 */
	private List<ZiXunType> list2=new ArrayList<>();
	private List<ZiXunType> list3=new ArrayList<>();
	/**
	 * msg.what is the adapter index with the header offset already removed; the handler marks that
	 * row as viewed and increments its view count.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mAdapter.getList().get(msg.what).pviews++;
			mAdapter.getList().get(msg.what).isView = true;
			mAdapter.notifyDataSetChanged();
		}
	};
	private CustomTouchRelativeLayout rootLay;
	
	@Override
	protected int setContentViewResId() {
			setRegisterEvent(true);
			return R.layout.activity_zhuanti;
		}
	
	@Override
	protected void initView() {
		
		addLeftReturnMenu();

		mListView = (ListView) findViewById(R.id.mlistview);	
		
		// The launching Intent must carry extras, because getExtras() is dereferenced directly.
		newsId = getIntent().getExtras().getString("newsId");
		orgId = getIntent().getExtras().getString("orgId");
		
		NotificationCenter.cancelNotification(newsId);
		
		View topView=View.inflate(context, R.layout.layout_zixun_type, null);
		mGridView = (GridView) topView.findViewById(R.id.gridView);	
		imageView = (SizeAdjustImageView) topView.findViewById(R.id.zhuanti_icon);
		// The header takes list-view position 0; it is added here, before the response callback
		// sets the adapter, and the row click handler skips that position.
		mListView.addHeaderView(topView);	
		EventBus.getDefault().post(new Event.PushEvent(1));
		
		rootLay = (CustomTouchRelativeLayout) getViewById(R.id.root_lay);
		// Every touch on the root layout is forwarded to FontSizeManager.
		rootLay.addDispatchHook(new CustomTouchRelativeLayout.IDispatchHook() {
			@Override
			public void dispatchHookCallback(MotionEvent ev) {
				FontSizeManager.getIns().changeEvent(ev);
			}
		});
	}

	@Override
	protected void initData() {
		requestZiXun();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request only if one was started.
		if(post!=null){
			post.cancel();
		}
	}

	//070专题活动列表接口
	private void requestZiXun() {
		Request070 request = new Request070();

		request.userId = userId;

		if (orgId!=null){
			request.msgId = "APP151";
			request.orgId =orgId;
		}else {
			request.msgId = "APP070";
			request.objectId = newsId;
		}

		String requestString = GsonUtils.toJson(request);

		post = MyHttpUtils.post(false, true, this, Servers.server_network_newsactivity, requestString,new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingView();
				// A null result or an unparsable body shows the empty view.
				if (result == null) {
					toggleEmptyView(true);// 服务器错误
				} else {
					LogUtil.i(context, result);

					Response070 common = GsonUtils.fromJson(result, Response070.class);

					if (common == null) {
						toggleEmptyView(true);// 服务器错误
						return;
					}

					if (common.code == 0) {
						// Only the first attachment is used; imageType 1 gives a 360:75 banner, 2
						// gives 360:208, and any other value leaves the ratio unchanged.
						if(common.resultMap.attachList!=null && common.resultMap.attachList.size()>0){
							String mUrl =common.resultMap.attachList.get(0).url;
							if(!TextUtils.isEmpty(mUrl)){
								if (common.resultMap.imageType == 1){
									imageView.setRatio(360, 75);
								}else if (common.resultMap.imageType == 2){
									imageView.setRatio(360, 208);
								}
								
								Glide.with(ZhuanTiActivity.this)
								.load(ResServer.getAbsResUrl(mUrl))
								.placeholder(R.drawable.default_zixun)
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.crossFade()
								.into(imageView);
							}
						}

						// Example: section A with 2 news and section B with 1 gives [A, a1, a2, B,
						// b1]. A's index is read after its row is added, so it is 1, and B's is 4,
						// which matches the list-view positions once the header at position 0 is
						// counted.
						List<NewInfo> list = new ArrayList<NewInfo>();
						List<Response070.ObjList> objList=common.resultMap.objList;
						if (objList!=null && objList.size()>0){
							for (int i = 0; i < objList.size(); i++) {
								// The section row is a NewInfo built from the section title, its
								// 1-based section number i+1 and the number of sections.
								list.add(new NewInfo(objList.get(i).title, 6,-1,i+1,objList.size()));
								list2.add(new ZiXunType(list.size(),objList.get(i).title));
								// newsList must be non-null, because addAll is called on it
								// directly.
								list.addAll(objList.get(i).newsList);
							}

							// More than 8 sections shows 7 of them plus a "更多" cell; with exactly
							// 8, all of them are shown.
							if (list2.size()>8){
								for (int i = 0; i < 7; i++) {
									list3.add(list2.get(i));
								}
								list3.add(new ZiXunType(-1, "更多"));
								adapter = new TypeAdapter(ZhuanTiActivity.this,list3);
								mGridView.setAdapter(adapter);
								mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										// The expand cell is recognised by its name; tapping it
										// refills the grid with every section, while any other
										// cell scrolls the list to that section's row.
										if (list3.get(position).name.equals("更多")){
											adapter.clear();
											adapter.addAll(list2);
										}else {
											mListView.setSelection(list3.get(position).index);
										}
									}
								});
							}else {
								adapter = new TypeAdapter(ZhuanTiActivity.this,list2);
								mGridView.setAdapter(adapter);
								mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										mListView.setSelection(list2.get(position).index);
									}
								});
							}
						}

						// A new list adapter is created and attached on each successful response.
						mAdapter = new ZiXunAdapter(context);
						mListView.setAdapter(mAdapter);
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// Position 0 is the header; subtracting the header count turns,
								// for example, list position 3 into adapter index 2.
								if (position!=0){
									position-=mListView.getHeaderViewsCount();
									NewInfo item = mAdapter.getList().get(position);
									// The view count is bumped one second after the tap, while the
									// detail screen opens.
									handler.sendEmptyMessageDelayed(position, 1000);
									Bundle bundle = new Bundle();
									bundle.putString("newsId", item.id);
									bundle.putInt("position", position);
									bundle.putBoolean("isAtlas", item.isAtlas);
									bundle.putString("categoryid", item.categoryId);
									bundle.putInt("type", item.type);
									
									IntentUtil.goToActivity(context,InfoDetailActivity.class, bundle);
								}
							}
						});
						// Content is added only after the adapter and the click listener are in
						// place.
						mAdapter.addContent(list);
					} else {
						ToastUtil.showShort(context, common.message);
					}
				}
			}
		});
	}
	
	
	/**
	 * Comment counts change only on items whose id matches: type 1 adds event.count, type 2
	 * subtracts it, and any other type just refreshes the list.
	 */
	public void onEventMainThread(Event.RefreshNewsInfoEvent event) {
		if (mAdapter!=null){
			List<NewInfo> list=mAdapter.getList();
			for (NewInfo item : list) {
				if (event.infoId.equals(item.id)) {
					if (event.type == 1) {
						item.commentCount += event.count;
					} else if (event.type == 2) {
						item.commentCount -= event.count;
					}
					mAdapter.notifyDataSetChanged();
				}
	        }
		}
		
	}
	
	
	/***
	 * 
	 * 字体大小
	 ***/
	
	@Override
	protected void onResume() {
		super.onResume();
		// Font-size callbacks are live only between onResume and onPause.
		FontSizeManager.getIns().registerCb(sizeChangeCb);
	}
	@Override
	protected void onPause() {
		super.onPause();
		FontSizeManager.getIns().unRegisterCb(sizeChangeCb);
	}
	/**
	 * A size change redraws the list rows; in both cases the size hint pops up, anchored to the
	 * root layout.
	 */
	private FontSizeManager.SizeChangeCb sizeChangeCb = new FontSizeManager.SizeChangeCb() {
		@Override
		public void sizeChanged(int size) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			FontSizeManager.getIns().showPopHint(ZhuanTiActivity.this, rootLay);
		}

		@Override
		public void sizeNotChanged() {
			FontSizeManager.getIns().showPopHint(ZhuanTiActivity.this, rootLay);
		}
	};
	
	/**
	 * Grid adapter that shows each section name in a layout_zhuanti_item cell.
	 */
	class TypeAdapter extends MyBaseAdapter<ZiXunType> {

		public TypeAdapter(Context context, List<ZiXunType> list2) {
			super(context, list2, R.layout.layout_zhuanti_item);
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public void onInitView(View mConvertView, int position) {
			TextView name = get(mConvertView, R.id.zhuanti_name);
			
			ZiXunType data = getItem(position);
			
			name.setText(data.name);
		}
	}

}
