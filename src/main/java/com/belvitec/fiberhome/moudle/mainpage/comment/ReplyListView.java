/*
 * Renders the replies under one comment as a vertical list of rows, one inflated row per reply.
 * setReplyList clears the rows, stores the comment, its list position and its reply list, then
 * adds one row per reply along with that reply's index. Tapping a row, or choosing reply in its
 * long-press popup, hands that reply's author and ids to the CommentToolBar. The popup can also
 * copy, report or delete. A confirmed delete posts a request and, on success, removes the row by
 * index and posts refresh events on EventBus. setActivity and setLayComment must be called before
 * any row is tapped, because the handlers use both.
 */
package com.belvitec.fiberhome.moudle.mainpage.comment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request060;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.MyReplyTextView;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.ClipboardUtil;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReplyListView extends LinearLayout {
    /**
     * The comment whose replies are shown; its id goes into each row's text and into every reply
     * target handed to the toolbar.
     */
    private Response040.CommentList mComment;
    /**
     * Holds the same list object as mComment.replyList, so removing from it in removeReply also
     * removes the reply from the comment model.
     */
    private List<Response040.Reply> replyList;
    /**
     * Position of the owning comment in the outer list, passed along to the toolbar and to each
     * row's text view.
     */
    private int mPosition;
    /**
     * Current user's id as text; compared with each reply's author to choose delete or report,
     * sent with delete requests, and parsed to an int for reports.
     */
    private String mUserId;
    private String mUserName;
    private CommentToolBar layComment;
    public void setLayComment(CommentToolBar layComment) {
        this.layComment = layComment;
    }
    /**
     * Carried in the RefreshNewsInfoEvent posted after a successful delete.
     */
    private String targetId;

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Used for navigation, toasts, loading dialogs and building the delete dialog; must be set
     * before any of those actions run.
     */
    private BaseActivity activity;

    public void setActivity(BaseActivity mActivity) {
        activity = mActivity;
    }

    /**
     * Leaves orientation, reply list and user fields at their defaults; the attribute constructors
     * set them.
     */
    public ReplyListView(Context context) {
        super(context);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        replyList = new ArrayList<>();


        // User id and name are read once here, so the view keeps these values for its lifetime.
        mUserId = MyApplication.getApplication().getUserId_2();
        mUserName = MyApplication.getApplication().getUserInfo().getName();
    }

    /**
     * Inflates without attaching and then appends, so rows appear in call order. replyIndex is
     * kept for delete and matches the child index when rows are added from setReplyList starting
     * at 0.
     */
    public void addReply(final Response040.Reply reply, final int replyIndex) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comment_reply_item, this, false);
        TextView name = (TextView) view.findViewById(R.id.user_name);
        name.setText(reply.name);
        name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The numeric author id is turned into text and passed as the "id" extra to the
                // profile screen.
                bundle.putString("id", reply.userId + "");
                IntentUtil.goToActivity(activity, QuanZiInfoDetailActivity.class, bundle);


            }
        });
        final MyReplyTextView replyTextView = (MyReplyTextView) view.findViewById(R.id.reply_txt);
        replyTextView.setHtmlText(mComment.id + "", reply.userId + "", "", reply.replyId + "", reply.replyName, reply.content, reply.id, mPosition, 0);
        // Returning true consumes the long press, so the row's click handler does not also fire
        // and open the reply toolbar.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationPop(replyTextView, replyTextView, reply, replyIndex);
                return true;
            }
        });
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets up the toolbar to reply to this reply's author within the same comment.
                layComment.replyComment(reply.userId + "", reply.name, mComment.id + "", reply.id, mPosition);
            }
        });
        TextView time = (TextView) view.findViewById(R.id.reply_time);
        time.setText(DateUtil.toCommentTime(reply.createDate));
        addView(view);


    }

    /**
     * Called with the row's text view as both the anchor and the source of copied text;
     * replyCommentPosition is the row index later used for removal.
     */
    private void showOperationPop(View anchor, final TextView txContent, final Response040.Reply reply, final int replyCommentPosition) {

        View popContent = LayoutInflater.from(getContext()).inflate(R.layout.pop_comment_oper, null);
        final PopupWindow pop = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        ColorDrawable cd = new ColorDrawable(0);
        pop.setBackgroundDrawable(cd);
        pop.setOutsideTouchable(true);

        int index = BaseUtils.dip(getContext(), 30);
        // The y offset is minus twice the value BaseUtils.dip returns for 30. For example, if that
        // value is 60, the popup sits 120 px above its default drop-down spot.
        pop.showAsDropDown(anchor, 0, -2 * index);


        popContent.findViewById(R.id.tx_reply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layComment.replyComment(reply.userId + "", reply.name, mComment.id + "", reply.id, mPosition);
                pop.dismiss();
            }
        });

        popContent.findViewById(R.id.tx_copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.showToast("内容已复制到剪切板");
                // Copies the text as displayed in the row, which is what setHtmlText produced, not
                // reply.content.
                ClipboardUtil.copy(txContent.getText().toString(), activity);
                pop.dismiss();
            }
        });


        popContent.findViewById(R.id.tx_report).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the reply id and the current user id; parseInt throws
                // NumberFormatException if the stored user id is not numeric.
                requestToReport(reply.id, Integer.parseInt(mUserId));
                pop.dismiss();
            }
        });
        popContent.findViewById(R.id.tx_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteReplyDialog(replyCommentPosition, reply.id + "");
                pop.dismiss();
            }
        });

        // Only on the user's own replies are delete and its divider shown, while report and its
        // divider are hidden. Otherwise the layout's default visibility applies. Comparison is
        // textual, and a null mUserId never matches.
        if (String.valueOf(reply.userId).equals(mUserId)) {
            popContent.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
            popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);

        }


    }


    /**
     * Serializes the request with Gson and shows a loading dialog until the callback runs. A null
     * result shows a failure toast, code 0 shows success, and any other code shows the server
     * message. An unparseable response shows nothing.
     */
    public void requestToReport(int commentId, int reportId) {
        Request060 req = new Request060();
        req.msgId = "APP060";
        req.commentId = commentId;
        req.reportId = reportId;
        final String requestString = GsonUtils.toJson(req);
        LogUtil.i(activity, "举报060 请求:  " + requestString);

        activity.showLoadingDialog("举报中");
        MyHttpUtils.post(activity, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(final String result) {
                LogUtil.i(activity, "举报060 响应:  " + result);
                activity.dismissLoadingDialog();
                if (result == null) {
                    ToastUtil.showShort(activity, "举报失败");
                } else {
                    LogUtil.i(activity, "举报060 响应:  " + result);

                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(activity, "举报成功");

                        } else {
                            ToastUtil.showShort(activity, response.message);
                        }
                    }
                }
            }

        });
    }

    /**
     * The dialog views are looked up on the dialog built from the inflated layout. Deletion only
     * starts from the confirm button.
     */
    public void showDeleteReplyDialog(final int replyPosition, final String commentReplyId) {
        TextView txTitle;
        TextView txMsg;
        Button btnOk; // 确定
        Button btnCancel; // 取消

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm_style_blue_update, null);
        final Dialog dialog = DialogUtil.getMenuDialog(activity, view, Gravity.CENTER);
        txTitle = (TextView) dialog.findViewById(R.id.tx_title);
        txMsg = (TextView) dialog.findViewById(R.id.tx_msg);
        btnOk = (Button) dialog.findViewById(R.id.btn_confirm);
        btnOk.setText("删除");
        btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);


        txTitle.setText("提示");
        txMsg.setText("确认删除该回复吗?");
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closed before the request starts, so the loading dialog shown by deleteReply
                // takes its place.
                dialog.dismiss();

                deleteReply(commentReplyId, replyPosition);
            }
        });

        dialog.show();
    }

    /**
     * 删除回复
     */
    private void deleteReply(String commentId, final int replyPosition) {
        activity.showLoadingDialog("删除中");

        Request008 request = new Request008();
        request.msgId = "APP054";
        request.commentId = commentId;
        request.userId = mUserId;
        String requestString = GsonUtils.toJson(request);
        LogUtil.i(getContext(), "删除回复请求： " + requestString);


        MyHttpUtils.post(getContext(), Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {


            @Override
            public void success(final String result) {
                activity.dismissLoadingDialog();

                if (result == null) {
                    ToastUtil.showShort(getContext(), "删除失败");
                } else {
                    LogUtil.i(getContext(), "删除回复响应： " + result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // The row is removed locally before the refresh events are posted, so
                            // listeners see the view already updated.
                            removeReply(replyPosition);
                            //刷新评论列表
                            EventBus.getDefault().post(new Event.RefreshCommentEvent());
                            //发送事件
                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, targetId, 1));


                        } else {
                            ToastUtil.showShort(getContext(), response.message);
                        }
                    }
                }


            }
        });
    }

    /**
     * removeAllViewsInLayout clears old rows without requesting a layout itself; the addView calls
     * that follow do. The view is shown only when at least one reply exists. For example, three
     * replies produce rows 0, 1 and 2 with replyIndex 0 to 2, while a null or empty list hides the
     * view.
     */
    public void setReplyList(Response040.CommentList comment, int commentPositionInList) {
        this.removeAllViewsInLayout();
        mComment = comment;
        mPosition = commentPositionInList;
        replyList = comment.replyList;

        if (replyList != null&& replyList.size() >= 1) {
            this.setVisibility(VISIBLE);
            for (int i = 0; i < replyList.size(); i++) {
                addReply(replyList.get(i), i);
            }
        } else {
            this.setVisibility(GONE);
        }

    }

    /**
     * Removes the model entry and the child view at the same index, which relies on list order
     * matching child order. The view hides itself once no replies remain.
     */
    public void removeReply(final int index) {
        if (replyList != null)
            replyList.remove(index);
        this.removeViewAt(index);
        inflateLayout();
    }

    private void inflateLayout() {
        if (replyList.size() == 0) {
            this.setVisibility(GONE);
        }
    }
}
