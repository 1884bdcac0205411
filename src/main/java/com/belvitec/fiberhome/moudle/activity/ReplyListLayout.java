/*
 * Renders the replies under one comment as a vertical list inside a comment list screen, and lets
 * the user act on each reply. initData stores the comment and its context, then freshReplyView
 * builds at most two reply rows plus a "more" link. A long press on a row opens a popup whose
 * actions either start a reply through the shared toolbar, copy the text, or send a report or
 * delete request to the server. A successful delete removes the reply from the shared comment
 * object, rebuilds the rows and posts an EventBus event.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request060;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentReplyListActivity;
import com.belvitec.fiberhome.moudle.mainpage.comment.CommentToolBar;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.ClipboardUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ReplyListLayout extends LinearLayout {

	private CommentToolBar	layComment;
	private CommentListActivity act;

	/**
	 * Comment whose replyList is read to build rows and is changed in place when a delete
	 * succeeds, so the caller's object sees the removal.
	 */
	private Response040.CommentList mComment;
	private String		mUserId;
	private String		mUserName;
	/**
	 * Holds the same value as commentPositionInList; both are set in initData and passed on to the
	 * reply toolbar or the full reply screen.
	 */
	private int			mPosition;
	private boolean		isNick;
	private int			commentPositionInList;
	private String targetId;
	private String targetType;
	private int newsPosition;

	public ReplyListLayout(Context context) {
		this(context, null);
	}

	/**
	 * The context must be a CommentListActivity, or the cast throws ClassCastException. The user
	 * id and name are read once here, so later account changes are not seen by this view.
	 */
	public ReplyListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (CommentListActivity)context;
		layComment = act.getLayComment();
		mUserId = MyApplication.getApplication().getUserId_2();
		mUserName = MyApplication.getApplication().getUserInfo().getName();
	}

	/**
	 * Inflates one reply row. replyIndex is the reply's index in mComment.replyList, which the
	 * delete path later removes by. A tap replies straight away, and a long press opens the action
	 * popup anchored on the row.
	 */
	private void addItem(final Response040.Reply data, final int replyIndex) {
		LinearLayout viewReplyItem = (LinearLayout)LayoutInflater.from(getContext())
				.inflate(R.layout.layout_comment_reply, null);
		MyReplyTextView txReply = (MyReplyTextView)viewReplyItem.findViewById(R.id.tx_r_info);
		txReply.setHtmlText(mComment.id + "", data.userId + "", data.name, data.replyId + "",
				data.replyName, data.content, data.id, mPosition, 0);
		viewReplyItem.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showOperationPop(viewReplyItem, txReply, data, replyIndex);
				return true;
			}
		});
		viewReplyItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layComment.replyComment(data.userId + "", data.name, mComment.id + "", data.id,
						mPosition);
			}
		});
		addView(viewReplyItem);
	}

	/**
	 * Must run before any row is tapped, since the listeners read mComment and mPosition. Calling
	 * it again replaces all rows with ones built from the new comment.
	 */
	public void initData(boolean isNick, Response040.CommentList cl, int commentPositionInList,
						 String targetId, String targetType,int newsPosition) {
		this.isNick = isNick;
		this.commentPositionInList = commentPositionInList;
		mComment = cl;
		mPosition = commentPositionInList;
		this.targetId = targetId;
		this.targetType = targetType;
		this.newsPosition = newsPosition;
		freshReplyView(cl.replyList);
	}

	/**
	 * Rebuilds the whole list from dataList; a null or empty list hides the view rather than
	 * leaving it blank.
	 */
	private void freshReplyView(List<Response040.Reply> dataList) {
		// Clears the old rows first so repeated calls do not stack duplicate rows.
		removeAllViewsInLayout();
		if (dataList == null || dataList.size() < 1) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			int size = 0;
			// Caps visible rows at two. With 5 replies, indexes 0 and 1 are shown and the link
			// below reads 3 more.
			if (dataList.size() > 2) {
				size = 2;
			} else {
				size = dataList.size();
			}
			for (int i = 0; i < size; i++) {
				addItem(dataList.get(i), i);
			}

			// The link opens the full reply screen with the same comment and position data instead
			// of expanding in place.
			if (dataList.size() > 2) {
				TextView tx = new TextView(getContext());
				tx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tx.setTextColor(0xFF00AEEF);
				tx.setText("查看更多" + (dataList.size() - 2) + "条回复...");
				addView(tx);
				tx.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CommentReplyListActivity.
								toActivity(getContext(), isNick, mComment, commentPositionInList,newsPosition, targetId, targetType);
					}
				});
			}
		}

	}

	/**
	 * 长按回复，复制，举报，删除
	 * 
	 */
	private void showOperationPop(View view, TextView txContent, final Response040.Reply reply, final int replyCommentPosition) {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_comment_oper,
				null);

		final PopupWindow pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
		pop.setOutsideTouchable(true);
		int contentHeight = BaseUtils.dip(getContext(), 30);
		// showAsDropDown places the popup at the anchor's bottom-left, and the -2 * 30dp offset
		// (60dp) lifts it upward over the row.
		pop.showAsDropDown(view, 0, -2 * contentHeight);

		contentView.findViewById(R.id.tx_reply).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layComment.replyComment(reply.userId + "", reply.name, mComment.id + "", reply.id,
						mPosition);
				pop.dismiss();
			}
		});
		contentView.findViewById(R.id.tx_copy).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				act.showToast("内容已复制到剪切板");
				ClipboardUtil.copy(txContent.getText().toString(), act);
				pop.dismiss();
			}
		});
		contentView.findViewById(R.id.tx_report).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mUserId must hold a numeric string, because it is parsed to int to fill the
				// request's reportId.
				requestToReport(reply.id, Integer.parseInt(mUserId));
				pop.dismiss();
			}
		});
		contentView.findViewById(R.id.tx_delete).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteReplyDialog(replyCommentPosition, reply.id+"");
				pop.dismiss();
			}
		});
		// Only when the reply's author id string matches the current user's id is delete shown and
		// report with its divider hidden; for other replies the layout's own visibility is kept.
		if (String.valueOf(reply.userId).equals(mUserId)) {
			contentView.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.tx_report).setVisibility(View.GONE);
			contentView.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
		}
	}

	/**
	 * 举报评论
	 */
	public void requestToReport(int commentId, int reportId) {

		// Builds the report request, serializes it with Gson and posts it to the shared server
		// endpoint while a loading dialog blocks the screen.
		Request060 request = new Request060();
		request.msgId = "APP060";
		request.commentId = commentId;
		request.reportId = reportId;

		String uri = Servers.server_network;
		String json = GsonUtils.toJson(request);
		LogUtil.i(act, "举报060 请求:  " + json);
		act.showLoadingDialog("举报中");

		MyHttpUtils.post(act, uri, json, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				LogUtil.i(act, "举报060 响应:  " + result);
				act.dismissLoadingDialog();
				// A null body shows a failure toast. A body that parses to null shows nothing, and
				// a non-zero code shows the server's message.
				if (result == null) {
					ToastUtil.showShort(act, "举报失败");
				} else {
					LogUtil.i(act, "举报060 响应:  " + result);
					ResponseCommon resp = GsonUtils.fromJson(result, ResponseCommon.class);
					if (resp != null) {
						if (resp.code == 0) {
							ToastUtil.showShort(act, "举报成功");
						} else {
							ToastUtil.showShort(act, resp.message);
						}
					}
				}
			}
		});
	}

	public void showDeleteReplyDialog(final int idx, final String commentIdx) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_confirm_style_blue_update, null);
		// The dialog comes from DialogUtil with the inflated confirm layout. The title, message
		// and buttons are looked up on the dialog itself, so that layout must contain these ids.
		final Dialog dialog = DialogUtil.getMenuDialog(act, view, Gravity.CENTER);
		TextView tx_title = (TextView)dialog.findViewById(R.id.tx_title);
		TextView tx_msg = (TextView)dialog.findViewById(R.id.tx_msg);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_confirm);
		btn_ok.setText("删除");
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		tx_title.setText("提示");
		tx_msg.setText("确认删除该回复吗?");
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the request starts, so the loading dialog from
				// deleteReply is the only one shown.
				dialog.dismiss();
				deleteReply(commentIdx, idx);
			}
		});
		dialog.show();
	}

	/**
	 * 删除回复
	 */
	private void deleteReply(final String commentId, final int position) {
		act.showLoadingDialog("删除中");
		Request008 req = new Request008();
		// Reuses the Request008 shape but sends a different msgId. The reply's own id goes in
		// commentId along with the current user id.
		req.msgId = "APP054";
		req.commentId = commentId;
		req.userId = mUserId;

		String uri = Servers.server_network;
		String json = GsonUtils.toJson(req);
		LogUtil.i(getContext(), "删除回复请求： " + json);

		MyHttpUtils.post(getContext(), uri, json, new MyHttpUtils.RequestCallback() {

			@Override
			public void success(String result) {
				act.dismissLoadingDialog();
				if (result == null) {
					ToastUtil.showShort(getContext(), "删除失败");
				} else {
					LogUtil.i(getContext(), "删除回复响应： " + result);
					ResponseCommon resp = GsonUtils.fromJson(result, ResponseCommon.class);
					if (resp != null) {
						if (resp.code == 0) {
							// position is the index captured when the row was built. It matches
							// the list only if the list has not changed since then.
							mComment.replyList.remove(position);
							freshReplyView(mComment.replyList);
							// Tells other screens to refresh the item identified by the comment's
							// targetId after the reply count changed.
							EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, mComment.targetId+"", 1));
						} else {
							ToastUtil.showShort(getContext(), resp.message);
						}
					}
				}
			}
		});
	}
	
}
