/*
 * Shows a paged list of comments for one target, identified by an id and type taken from the
 * launching intent, and lets the user add, reply to, copy, report and delete comments. Pages are
 * fetched with APP040 requests whose offset is the number of comments already held. The shared
 * list list1 is filled by those responses, read by the inner adapter, and changed in place by the
 * toolbar callbacks (onComment, onReply) and by the delete flows. A deletion posts a
 * RefreshNewsInfoEvent with how many items went away, and a RefreshCommentEvent reloads from the
 * first page. initView must run before initData, because the request callbacks touch views and
 * fields that initView sets up.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.Font.FontSizeManager;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request040;
import com.belvitec.fiberhome.http.request.Request060;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentToolBar;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.tipoff.TipoffTypeActivity;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.ClipboardUtil;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;
import com.belvitec.opensource.view.refresh.RefreshListView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CommentListActivity extends BaseActivity implements
		CommentToolBar.CommentResponseListener {

	/**
	 * Exposes the id of the signed-in user that came in the intent extras, so cooperating views
	 * can tell whether a comment or reply is the user's own.
	 */
	public String getUserId_2() {
		return userId;
	}

	
	/**
	 * Gives other views in the screen the bottom comment toolbar, so they can start replies
	 * through the same input area.
	 */
	public CommentToolBar getLayComment() {
		return layComment;
	}

	private String targetId = "";
	/**
	 * Filled from intent extras in initView. userId is compared with each comment's author id to
	 * decide whether delete controls are shown.
	 */
	private String targetType = "", userId = "";
	private CommentToolBar layComment;
	private RefreshListView mListView;
	/**
	 * Copied from every list response and passed on to the toolbar and to each row's reply layout.
	 */
	private boolean mIsNick = false;
	private MCommentAdapter mCommentAdapter;
	private View emptyview;
	/**
	 * Single source of rows for the adapter. It is final and only ever cleared or edited, so the
	 * adapter and callbacks always see the same instance.
	 */
	private final List<Response040.CommentList> list1 = new ArrayList<>();
	private TitleView titleView;
	/**
	 * index is the offset sent with the next page request (0 for a refresh, list1.size() for
	 * load-more). position is the "position" extra, -1 when absent, and is handed to the toolbar.
	 */
	private int index, position;

	@Override
	protected int setContentViewResId() {
		// Registers for event-bus delivery before the layout is set, so onEventMainThread can
		// receive RefreshCommentEvent.
		setRegisterEvent(true);
		return R.layout.activity_comment_list;
	}

	@Override
	protected void onNewIntent(Intent intent) { // do reload here
		super.onNewIntent(intent);
		// Reuses the current offset rather than resetting it, so the page that is requested
		// depends on how far the user has scrolled.
		requestCommentList(false, this.targetId, this.targetType, index);
	}

	/** 隐藏软键盘 */
	@Override
	public void hideSoftInputFromWindow() {
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void initView() {

		// A finger lifted anywhere on the content closes the keyboard. The listener returns false,
		// so the touch still reaches the child views.
		findViewById(R.id.lay_content_wrapper).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							hideSoftInputFromWindow();
							break;
						}
						return false;
					}
				});

		Bundle b = getIntent().getExtras();

		userId = b.getString("userId");
		
		targetId = b.getString("targetId");
		targetType = b.getString("targetType");

		position = b.getInt("position", -1);

		// Without both id and type there is nothing to load. The early return after finish() skips
		// wiring views that would never be used.
		if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(targetType)) {
			LogUtil.e("没有设置评论对应的类型或ID（资讯 或者 活动）");
			finish();
			return;
		}

		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20,
				onBackClickListener);

		emptyview = findViewById(R.id.emptyview);

		layComment = (CommentToolBar) findViewById(R.id.lay_comment);
		// The toolbar is set up before its target id, type and listener are handed over. Only when
		// showCommentArea is true does the input area open right away.
		layComment.initLayoutWithoutZanOrComment();

		layComment.setActivity(this);
		layComment.setNewsId(targetId, position);
		layComment.setTargetType(targetType);

		layComment.setResponseListener(this);
		layComment.displayToolBar();
		boolean showCommentArea = b.getBoolean("showCommentArea", false);
		if (showCommentArea) {
			layComment.showCommentArea();
		}

		mListView = (RefreshListView) findViewById(R.id.comment_list2);
		// 设置底部显示文字、字体颜色
		mListView.setLoadEndText("无更多评论");
		// Colour is ARGB, so 0xFF787878 is an opaque mid grey.
		mListView.setLoadEndTextColor(0xFF787878);
		mListView.setCanRefresh(true);
		mListView
				.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh restarts at offset 0, and onSuccess clears the old rows only
						// when the offset is 0.
						index = 0;
						requestCommentList(false, targetId, targetType, index);
					}
				});
		mListView.setCanLoadMore(true);
		mListView
				.setOnLoadListener(new RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Load-more asks for items after those already held. With two full pages
						// of 20 loaded, the offset is 40.
						index = list1.size();
						requestCommentList(false, targetId, targetType, index);
					}
				});
		// The adapter is created last, after layComment exists, because it keeps that toolbar to
		// start replies from rows.
		mListView.setAdapter(mCommentAdapter = new MCommentAdapter(this,
				layComment));
	}

	@Override
	protected void initData() {
		// First load. index is still its default 0 here, so this fetches the first page.
		requestCommentList(true, targetId, targetType, index); // 请求评论列表
	}

	// 请求评论列表
	public void requestCommentList(boolean useCache, String targetId,
			String targetType, final int index) {

		Request040 request = new Request040();
		// The offset is sent as a string; for example, 40 becomes "40".
		request.index = index + "";
		request.msgId = "APP040";
		request.targetId = targetId;
		request.targetType = targetType;

		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);

		yqNetWork.postRequest(request, new YQNetCallBack<Response040>() {

			@Override
			public void onSuccess(Response040 result) {
				mIsNick = result.resultMap.isNick;
				layComment.setNick(mIsNick);

				// A count of 0 only stops further paging and leaves the existing rows as they are,
				// so an empty later page never clears the list.
				if (result.resultMap.count == 0) {
					mListView.setCanLoadMore(false);
				} else {
					// Only a first-page response replaces the list; later pages are appended after
					// the current rows.
					if (index == 0) {
						list1.clear();
					}
					if (result.resultMap.objList != null) {
						list1.addAll(result.resultMap.objList);
						mCommentAdapter.notifyDataSetChanged();
					}
					// The page size is treated as 20. A full page keeps load-more on, and anything
					// shorter (say 7 rows) means the end has been reached.
					if (result.resultMap.objList != null
							&& result.resultMap.objList.size() == 20)
						mListView.setCanLoadMore(true);
					else
						mListView.setCanLoadMore(false);
				}

			}

			@Override
			public Response040 parse(String jsonStr) {

				return GsonUtils.fromJson(jsonStr, Response040.class);

			}

			@Override
			public void onError(int code, String detailMessage) {
				super.onError(code, detailMessage);
				// On 404 the empty view is shown only when no comments have been loaded; otherwise
				// it is hidden so existing rows stay visible.
				if (code == 404) {
					if (list1.size() == 0)
						emptyview.setVisibility(View.VISIBLE);
					else
						emptyview.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFinish() {
				// Hides the first-load spinner and ends both the refresh and load-more indicators,
				// so the list can accept the next gesture.
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
			}

		});
	}

	/**
	 * Binds list1 to rows. Each row shows the author, time, text, floor, up to three images and a
	 * nested reply layout, and row taps, long presses and delete buttons are routed to the toolbar
	 * or to dialogs.
	 */
	public class MCommentAdapter extends BaseAdapter {
		private Context context;
		private CommentToolBar layComment;
		/**
		 * Number of image slots built into each row.
		 */
		private static final int PIC_COUNT = 3;

		public MCommentAdapter(Context context, CommentToolBar layComment) {
			this.layComment = layComment;
			this.context = context;
		}

		@Override
		public int getCount() {
			// list1 is final and non-null, so this is simply its size.
			return list1 == null ? 0 : list1.size();
		}

		@Override
		public Object getItem(int position) {
			return list1 == null ? null : list1.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final Response040.CommentList comment = (Response040.CommentList) getItem(position);
			ViewHolder viewHolder;
			// Views are looked up once per new row and kept in a ViewHolder tag; recycled rows
			// reuse that holder instead of inflating again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.activity_comment_item, parent, false);
				viewHolder.comment_time = (TextView) convertView
						.findViewById(R.id.comment_time);
				viewHolder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
				viewHolder.comment_item_iv = (ImageView) convertView
						.findViewById(R.id.comment_item_iv);
				viewHolder.comment_name = (TextView) convertView
						.findViewById(R.id.comment_name);
				viewHolder.comment_delete = (TextView) convertView
						.findViewById(R.id.comment_delete);
				viewHolder.comment_floor = (TextView) convertView
						.findViewById(R.id.comment_floor);
				viewHolder.layCommentItem = convertView
						.findViewById(R.id.lay_comment_item);
				viewHolder.images = (ViewGroup) convertView
						.findViewById(R.id.layout_comment_image);
				// Each slot is 60dp square, with a 12dp right margin on every slot but the last.
				// With 3 slots, slots 0 and 1 get the margin.
				for (int j = 0; j < PIC_COUNT; j++) {// add image view
					ImageView imaView = new ImageView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							DensityUtils.dip2px(context, 60),
							DensityUtils.dip2px(context, 60));
					if (j + 1 != PIC_COUNT) {
						lp.setMargins(0, 0, DensityUtils.dip2px(context, 12),
								0);
					}
					imaView.setLayoutParams(lp);
					imaView.setScaleType(ImageView.ScaleType.FIT_XY);
					viewHolder.images.addView(imaView);
				}
				viewHolder.layReply111 = (ReplyListLayout) convertView
						.findViewById(R.id.lay_reply_111);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置字体大小
			setCommentTextSize(
					FontSizeManager.getIns().getFontSize(),
					viewHolder.comment_name,
					viewHolder.comment_content);

			viewHolder.comment_time.setText(DateUtil.toCommentTime(comment.createDate));
			viewHolder.comment_name.setText(comment.name);

			viewHolder.comment_content.setText(comment.content);

			// 异步加载圆形头像
			Glide.with(CommentListActivity.this)
					.load(ResServer.getUserHeadThumbnail(comment.userpic))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.centerCrop().placeholder(R.drawable.default_touxiang)
					.transform(new GlideRoundTransform(CommentListActivity.this, 100))
					.crossFade().into(viewHolder.comment_item_iv);

			// Tapping the avatar or the name opens the author's detail screen, with the author id
			// passed as the "id" extra.
			View.OnClickListener userDetailClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", comment.userId + "");
					IntentUtil.goToActivity(CommentListActivity.this,
							QuanZiInfoDetailActivity.class, bundle);
				}
			};
			viewHolder.comment_item_iv.setOnClickListener(userDetailClick);
			viewHolder.comment_name.setOnClickListener(userDetailClick);

			//自己发的评论可以删除
			if (CommentListActivity.this.userId
					.equals(String.valueOf(comment.userId))) {
				viewHolder.comment_delete.setVisibility(View.VISIBLE);
				viewHolder.comment_delete.setTag(position);
				viewHolder.comment_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final int poistion = (Integer) view.getTag();
						showDeleteCommentDialog(poistion);
					}
				});
			} else {
				viewHolder.comment_delete.setVisibility(View.GONE);
			}

			// 为图片赋上url
			viewHolder.images.setVisibility(View.GONE); // default gone
			if (comment.imageUrl != null) {
				ArrayList<String> urlList = (ArrayList<String>) comment.imageUrl;
				if (urlList.size() > 0) {
					viewHolder.images.setVisibility(View.VISIBLE);
					for (int j = 0; j < urlList.size(); j++) {
						ImageView mImageView = (ImageView) viewHolder.images
								.getChildAt(j);
						if (j < urlList.size()) {
							String url = urlList.get(j);
							// An empty URL shows the placeholder and gets no click handler. A
							// non-empty one loads the image and opens the photo viewer at that
							// slot.
							if (!TextUtils.isEmpty(url)) {
								Glide.with(CommentListActivity.this)
										.load(ResServer.getAbsResUrl(url))
										.placeholder(R.drawable.comment_bg_48)
										.diskCacheStrategy(
												DiskCacheStrategy.SOURCE)
										.crossFade().into(mImageView);
								mImageView.setOnClickListener(new MyOnClickListener(
										j, urlList));
							} else {
								mImageView
										.setImageResource(R.drawable.comment_bg_48);
							}
						}
					}
				}
			}

			// Tapping a row starts a reply to that comment through the toolbar. -1 is passed as
			// the reply index, alongside the row position.
			viewHolder.layCommentItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					layComment.replyComment(comment.userId + "", comment.name,
							comment.id + "", -1, position);
				}
			});
			final ViewHolder vh = viewHolder;
			viewHolder.layCommentItem
					.setOnLongClickListener(new View.OnLongClickListener() {
						// Returning true consumes the long press, so the row's click listener does
						// not also fire and start a reply.
						@Override
						public boolean onLongClick(View v) {
							if (vh != null)
								showOperationPop(vh.comment_content,
										vh.comment_content, comment, position);
							return true;
						}
					});

			// Floor number is shown with a suffix, for example floor 5 gives "5楼".
			viewHolder.comment_floor.setText(comment.floor + "楼");

			// The nested reply layout gets the same row position twice, together with the nickname
			// flag and the target id and type.
			viewHolder.layReply111.initData(mIsNick, comment, position, targetId, targetType, position);
			return convertView;
		}

		/**
		 * Confirmation dialog for deleting a top-level comment. Only the confirm button calls
		 * deleteComment, and the dialog is dismissed first.
		 */
		private void showDeleteCommentDialog(final int poistion) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_confirm_style_blue_update, null);
			final Dialog dialog = DialogUtil.getMenuDialog(
					(CommentListActivity) context, view, Gravity.CENTER);
			TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
			TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
			Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
			deleteBtn.setText("删除");
			Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
			titleView.setText("提示");
			msgView.setText("确认删除该评论吗?");

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					deleteComment(poistion);
				}
			});

			dialog.show();
		}

		/**
		 * Sends APP054 with the comment id and user id. On success the row is removed from list1
		 * by position and the adapter is refreshed.
		 */
		private void deleteComment(final int poistion) {

			((CommentListActivity) context).showLoadingDialog("删除中");

			Request008 request = new Request008();
			request.msgId = "APP054";
			request.commentId = String.valueOf((list1.get(poistion).id));
			request.userId = CommentListActivity.this.userId;

			YQNetWork yqNetWork = new YQNetWork(CommentListActivity.this, Servers.server_network);

			yqNetWork.postRequest(request, new YQNetCallBack() {

				@Override
				public void onSuccess(BaseResponse result) {
					Response040.CommentList removeItem = list1.remove(poistion);
					// The count posted covers the comment plus its replies. A comment with 3
					// replies posts 4.
					int decCount = 1;
					if (removeItem != null && removeItem.replyList != null) {
						decCount += removeItem.replyList.size();
					}
					// 通知资讯已删除评论
					EventBus.getDefault().post(
							new Event.RefreshNewsInfoEvent(2, targetId,
									decCount));
					notifyDataSetChanged();

				}

				@Override
				public void onFinish() {
					CommentListActivity.this.dismissLoadingDialog();
				}
			});

		}

		/**
		 * Long-press menu with reply, copy, report and delete. The user's own comments show delete
		 * and hide report.
		 */
		private void showOperationPop(View anchor, final TextView txContent,
				final Response040.CommentList replyCommit, final int position) {

			View popContent = LayoutInflater.from(CommentListActivity.this)
					.inflate(R.layout.pop_comment_oper, null);
			final PopupWindow pop = new PopupWindow(popContent,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// A transparent background together with outside-touchable lets a tap outside the
			// popup dismiss it.
			pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
			pop.setOutsideTouchable(true);

			int offset = BaseUtils.dip(CommentListActivity.this, 30);
			// Shifts the popup up by two 30dp offsets, 60dp in all, from the anchor's bottom edge.
			pop.showAsDropDown(anchor, 0, -2 * offset);

			popContent.findViewById(R.id.tx_reply).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							layComment.replyComment(replyCommit.userId + "",
									replyCommit.name, replyCommit.id + "", -1,
									position);
							pop.dismiss();
						}
					});

			popContent.findViewById(R.id.tx_copy).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showToast("内容已复制到剪切板");
							ClipboardUtil.copy(txContent.getText().toString(),
									CommentListActivity.this);
							pop.dismiss();
						}
					});

			popContent.findViewById(R.id.tx_report).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reporter type is 2 when the session holds company info, else 1.
							int userType = UserSession.session().getCompanyInfo() != null ? 2 : 1;
							 TipoffTypeActivity.startActivity(CommentListActivity.this, replyCommit.id
										+ "", userType, 1);
							pop.dismiss();
						}
					});
			popContent.findViewById(R.id.tx_delete).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteCommentDialog(position);
							pop.dismiss();
						}
					});

			// For the user's own comment the third divider and delete become visible, while report
			// and the second divider are hidden.
			if (String.valueOf(replyCommit.userId).equals(
					CommentListActivity.this.userId)) {
				popContent.findViewById(R.id.v_devider_3).setVisibility(
						View.VISIBLE);
				popContent.findViewById(R.id.tx_delete).setVisibility(
						View.VISIBLE);
				popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
				popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
			}
		}

		private class ViewHolder {

			TextView comment_time;
			TextView comment_content;
			ImageView comment_item_iv;
			TextView comment_name;
			TextView comment_delete;
			TextView comment_floor;
			View layCommentItem;
			ReplyListLayout layReply111;
			ViewGroup images;
		}

		/**
		 * Opens the photo viewer with the tapped slot index and the comment's full URL list, so it
		 * can page through all images.
		 */
		class MyOnClickListener implements View.OnClickListener {
			private int position;
			private ArrayList<String> urlList;

			public MyOnClickListener(int position, ArrayList<String> urlList) {
				this.position = position;
				this.urlList = urlList;
			}

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,
						PhotoActivity222.class);
				intent.putExtra("position", position);

				intent.putStringArrayListExtra("urls", urlList);
				String isCommentAtlas = "isCommentAtlas";
				// The "isCommentAtlas" extra carries a string equal to its own key name.
				intent.putExtra("isCommentAtlas", isCommentAtlas);
				context.startActivity(intent);
			}

		}

	}

	/**
	 * Builds a 20-character sequence: a 17-digit timestamp followed by a 3-digit random number.
	 * nextInt(900) gives 0..899, and adding 100 yields 100..999, so the suffix always has three
	 * digits.
	 */
	public static String get20SeqNum() {
		String random = "";
		Random ran = new Random();
		random = (ran.nextInt(900) + 100) + "";
		random = getDateTimeSeq() + random;
		return random;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDateTimeSeq() {
		// yyyyMMddHHmmssSSS is 17 characters long, with milliseconds included. A new formatter is
		// made on each call, so no formatter state is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date();
		return format.format(date);
	}

	public View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackPressed();
		}
	};

	@Override
	public void onBackPressed() {
		// Returns result code 400 with an empty intent and finishes directly, without calling the
		// superclass handler.
		Intent intent = new Intent();
		setResult(400, intent);
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReply(int index, String commentId, Response040.Reply reply) {
		// index is the comment's row position. The reply list is created on first use so the new
		// reply can be appended.
		if (list1.get(index).replyList == null)
			list1.get(index).replyList = new ArrayList<>();
		List<Response040.Reply> selectedCommentReplyList = list1.get(index).replyList;
		selectedCommentReplyList.add(reply);
		mCommentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onComment(Response040.CommentList comment) {
		// A new comment goes to the top of the list, and the list scrolls there so the user sees
		// it.
		list1.add(0, comment);
		mCommentAdapter.notifyDataSetChanged();
		mListView.smoothScrollToPosition(0);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.i("comment", "restart");
	}

	/**
	 * Triggered through the event bus. It resets the offset and reloads the first page, which also
	 * replaces the current rows.
	 */
	public void onEventMainThread(Event.RefreshCommentEvent event) {
		index = 0;
		requestCommentList(true, targetId, targetType, index);
	}

	public void showInputMethod(View focusView) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);

		// The flag records that a show was requested; hideInputMethod clears it.
		isInputMethodShown = true;
	}

	private boolean isInputMethodShown = false;

	public boolean isInputMethodShown() {
		return isInputMethodShown;
	}

	public void hideInputMethod() {
		// 强制隐藏键盘
		View view = getWindow().peekDecorView();
		// peekDecorView returns null before the window's decor exists. The flag is reset only when
		// a hide was actually sent.
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			isInputMethodShown = false;
		}
	}

	// 举报
	public void requestToReport(int commentId, int reportId) {

		Request060 req = new Request060();
		req.msgId = "APP060";
		req.commentId = commentId;
		req.reportId = reportId;
		// The loading dialog is shown before the request, and onFinish dismisses it.
		showLoadingDialog("举报中");
		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);

		yqNetWork.postRequest(req, new YQNetCallBack<BaseResponse>() {
			@Override
			public void onSuccess(BaseResponse result) {
				ToastUtil.showShort(context, "举报成功");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
		});
	}

	public static final int step_upload_pic = 456;
	public static final int step_do_comment = 457;

	private String commentPicUrl;

	/**
	 * Deletes a reply with the same APP054 request used for comments, passing the reply's id as
	 * commentId.
	 */
	private void deleteReply(final String commentId,
			final int commentPosition, final int replyPosition) {
		showLoadingDialog("删除中");

		Request008 request = new Request008();
		request.msgId = "APP054";
		request.commentId = commentId;
		request.userId = userId;

		YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);

		yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {

			@Override
			public void onSuccess(BaseResponse result) {
				List<Response040.Reply> selectedCommentReplyList = list1.get(
						commentPosition).replyList;
				// Removes the reply only if its position is still in range, so a list that shrank
				// in the meantime is left untouched.
				if (selectedCommentReplyList.size() > replyPosition) {
					selectedCommentReplyList.remove(replyPosition);
				}
				// A reply deletion always posts a count of 1.
				EventBus.getDefault().post(
						new Event.RefreshNewsInfoEvent(2, targetId, 1));
				mCommentAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

		});

	}

	/**
	 * Confirmation dialog for deleting one reply, given by its comment row, reply position and
	 * reply id.
	 */
	public void showDeleteReplyDialog(final int commentPosition,
			final int replyPosition, final String commentReplyId) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_confirm_style_blue_update, null);
		final Dialog dialog = DialogUtil.getMenuDialog(
				(CommentListActivity) context, view, Gravity.CENTER);
		TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
		TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
		Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
		deleteBtn.setText("删除");
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		titleView.setText("提示");
		msgView.setText("确认删除该回复吗?");

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				deleteReply(commentReplyId, commentPosition, replyPosition);
			}
		});

		dialog.show();

	}

	/**
	 * 设置评论字体大小
	 */
	private void setCommentTextSize(int fontsize, TextView comment_name, TextView comment_content2) {
		// Values are in sp, because TextView.setTextSize(float) uses scaled pixels. For example,
		// setting 3 gives content 21 and name 16, and any value outside 1..5 keeps 14 and 14.
		int cmtSize = 14;
		int nameSize = 14;
		switch (fontsize) {
		case 1:
			cmtSize = 14;
			nameSize = 14;
			break;
		case 2:
			cmtSize = 19;
			nameSize = 16;
			break;
		case 3:
			cmtSize = 21;
			nameSize = 16;
			break;
		case 4:
			cmtSize = 24;
			nameSize = 16;
			break;
		case 5:
			cmtSize = 30;
			nameSize = 18;
			break;
		default:
			break;
		}
		
		comment_name.setTextSize(nameSize);
		comment_content2.setTextSize(cmtSize);
	}
}
