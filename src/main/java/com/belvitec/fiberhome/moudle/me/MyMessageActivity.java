/*
 * Lists the messages of one kind, "system" or "reply", chosen by the "type" extra, with
 * pull-to-refresh, a "load more" footer, and swipe-out delete behind a confirmation dialog.
 * initData reads the type and then starts an automatic refresh. A refresh drops the adapter and
 * asks for messages from index 0, so the next reply builds a new adapter. The footer asks from the
 * current item count instead, and its reply is appended to the existing adapter. A touch listener
 * sets yTouchToRefresh, which gates pull-to-refresh so the header only opens after a clear
 * vertical drag.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MessageSwipeAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request066;
import com.belvitec.fiberhome.http.request.Request067;
import com.belvitec.fiberhome.http.response.Response066;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Date;
import java.util.List;

/**
 * 这是一个处理 listview滚动冲突
 * 
 */
public class MyMessageActivity extends BaseActivity {
	private SwipeListView mListView;
	private PtrFrameLayout mPtrFrameLayout;
	private TextView txLoadMore;
	// 需要加载的数据的type
	private String type;
	/**
	 * Offset sent as the request index: 0 on refresh, or the adapter's item count on load-more.
	 */
	private int currIndex;
	private MessageSwipeAdapter adapter;
	private int mTouchSlop;
	private final int pageSize = 20;
	/**
	 * Set by the touch listener once a drag passes mTouchSlop, and cleared on ACTION_UP;
	 * checkCanDoRefresh requires it.
	 */
	private boolean yTouchToRefresh = false;
	/**
	 * True until the first successful reply, which records the time the list was last viewed.
	 */
	private boolean first = true;

	@Override
	protected int setContentViewResId() {
		return R.layout.activity_my_message;
	}

	@Override
	protected void initView() {
		addLeftReturnMenu();
		ViewConfiguration conf = ViewConfiguration.get(context);
		// Threshold in pixels for a vertical move to count as a drag.
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(conf);

		mListView = (SwipeListView) findViewById(R.id.listView);

		mListView.setOnTouchListener(new View.OnTouchListener() {
			private float downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Resetting to 0 lets the next gesture take its start point from its first
					// MOVE event, because ACTION_DOWN is not handled.
					downY = 0;
					yTouchToRefresh = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (downY == 0)
						downY = event.getRawY();
					// For example, with a slop of 16, downY 300 and a current rawY of 320, the gap
					// of 20 is over 16, so the flag turns on.
					if (!yTouchToRefresh && Math.abs(downY - event.getRawY()) > mTouchSlop) {
						yTouchToRefresh = true;
					}
					LogUtil.e("yTouchToRefresh:" + yTouchToRefresh + ",downY:" + downY + ",currY:" + event.getRawY()
							+ ",mTouchSlop:" + mTouchSlop);
					break;
				}
				// Returning false leaves the list's own scrolling and swiping untouched.
				return false;
			}
		});
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
		header.setPadding(0, BaseUtils.dip(this, 15), 0, 0);
		mPtrFrameLayout.setDurationToCloseHeader(1500);
		mPtrFrameLayout.setHeaderView(header);
		mPtrFrameLayout.addPtrUIHandler(header);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// default is checkContentCanBePulledDown(frame, content,
				// header)
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header) && yTouchToRefresh;
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A null adapter makes success() build a new adapter with the fresh first page
				// instead of appending to the old one.
				adapter = null;
				currIndex = 0;
				if ("system".equals(type)) {
					requestData(currIndex, "APP066", 0, mPtrFrameLayout);
				} else if ("reply".equals(type)) {
					requestData(currIndex, "APP067", 1, mPtrFrameLayout);
				} else
					frame.postDelayed(new Runnable() {
						@Override
						public void run() {
							frame.refreshComplete();
						}
					}, 400);
			}
		});

		txLoadMore = new TextView(context);
		txLoadMore.setText("点击加载更多");
		txLoadMore.setBackgroundResource(R.drawable.selector_normal);
		txLoadMore.setGravity(Gravity.CENTER);
		txLoadMore.setLayoutParams(
				new AbsListView.LayoutParams(-1, BaseUtils.dip(MyApplication.getApplication(), 50)));
		txLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until success() re-enables it, so repeated taps cannot send overlapping
				// requests.
				txLoadMore.setEnabled(false);
				txLoadMore.setTextColor(0xff787878);

				// For example, after 20 items are loaded the next request asks from index 20.
				currIndex = adapter == null ? 0 : adapter.getCount();
				if ("system".equals(type)) {
					requestData(currIndex, "APP066", 0, mPtrFrameLayout);
				} else if ("reply".equals(type)) {
					requestData(currIndex, "APP067", 1, mPtrFrameLayout);
				}
			}
		});
		mListView.addFooterView(txLoadMore);
	}

	@Override
	protected void initData() {
		Bundle extras = getIntent().getExtras();
		type = extras.getString("type");
		// Posted with a delay so autoRefresh runs after the layout is set up; type is already set
		// when onRefreshBegin reads it.
		mPtrFrameLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 100);

	}

	private void requestData(int index, String msgId, final int msgType, final PtrFrameLayout frame) {
		Request066 req = new Request066();
		req.index = index;
		req.msgId = msgId;
		// userId must parse as a decimal integer, or Integer.valueOf throws.
		req.userID = Integer.valueOf(userId);
		String requestString = gson.toJson(req);

		txLoadMore.setText("正在加载");
		MyHttpUtils.post(false, true, context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				// These run before the null check, so the footer and header recover even when no
				// result arrives.
				txLoadMore.setEnabled(true);
				txLoadMore.setTextColor(0xff3d3d3d);
				frame.refreshComplete();
				if (result == null)
					return;
				Response066 response = GsonUtils.fromJson(result, Response066.class);
				if (response != null) {
					if (response.code == 0) {
						// msgType 0 stores the time under "sysLastClickDate"; any other value
						// stores it under "comLastClickDate". This is done only for the first
						// successful reply.
						if (first) {
							if (0 == msgType) {
								PreferenceUtils.setPrefString(context, "sysLastClickDate",
										DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
							} else
								PreferenceUtils.setPrefString(context, "comLastClickDate",
										DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
						}
						first = false;
						mListView.setCanSwipe(true);
						List<Response066.Message> list = response.resultMap.messageList;
						// An empty page disables the footer and marks the list as fully loaded; a
						// later refresh sets the footer text back through requestData.
						if (list.size() != 0) {
							txLoadMore.setText("点击加载更多");
						} else {
							txLoadMore.setEnabled(false);
							txLoadMore.setTextColor(0xff787878);
							txLoadMore.setText("数据加载完毕");
						}
						if (adapter == null) {
							// The adapter takes "0" for system messages and "1" for replies, and
							// falls back to "0".
							String mType = "0";
							if ("system".equals(type)) {
								mType = "0";
							} else if ("reply".equals(type)) {
								mType = "1";
							}
							adapter = new MessageSwipeAdapter(mType, MyMessageActivity.this,
									mListView.getRightViewWidth(), new MessageSwipeAdapter.IOnItemRightClickListener() {
										@Override
										public void onRightClick(View v, String type, int messageId,
												String message_type, int position) {
											// Only the "del" right-side action is handled; it asks
											// for confirmation before deleting.
											if ("del".equals(type)) {
												showDeleteDialog(messageId, message_type, position);
											}
										}
									}, list);

							mListView.setAdapter(adapter);
						} else {
							adapter.addNewData(list);
						}
					} else {
						ToastUtil.showShort(context, response.message);
					}
				}
			}
		});
	}

	/**
	 * Sends the delete request and, on code 0, closes the open swiped item and removes the row at
	 * position from the adapter. Failures show a toast.
	 */
	private void requestDel(int messageID, String MessageType, final int position) {
		showLoadingDialog("删除中");
		Request067 req = new Request067();
		req.msgId = "APP068";
		req.messageID = messageID;
		req.messageType = MessageType;
		req.userID = userId;
		String requestString = gson.toJson(req);

		LogUtil.i(context, "消息 请求：\n" + requestString);

		MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
			@Override
			public void success(String result) {
				dismissLoadingDialog();
				if (result == null) {
					showToast("网络异常");
				} else {

					LogUtil.i(context, "消息 响应：\n" + result);

					Response066 response = GsonUtils.fromJson(result, Response066.class);
					if (response != null) {
						if (response.code == 0) {
							mListView.hiddenLastOpenedItem();
							adapter.removeItem(position);
						} else {
							ToastUtil.showShort(context, response.message);
						}
					}

				}
			}
		});
	}

	public void showDeleteDialog(final int messageId, final String messgeType, final int position) {
		// The cast requires context to be this activity instance.
		final Dialog dialog = DialogUtil.getMenuDialog((MyMessageActivity) context,
				LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
				Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("删除");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("提示");
		msgView.setText("确认删除该消息吗?");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the request, so a second tap cannot send the same
				// delete again.
				requestDel(messageId, messgeType, position);
			}
		});
		dialog.show();
	}

}
