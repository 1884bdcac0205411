/*
 * Shows one comment with its replies in full and lets the viewer reply to it, copy it, report it
 * or delete it. Callers start the screen through toActivity, which packs the comment, its list
 * position, the news position, news id, target type and nick flag into intent extras. initData
 * reads those extras back and hands them to ReplyListView and CommentToolBar, which both work from
 * the same comment position; it relies on the view fields that initView assigns. Replies sent from
 * the toolbar come back through onReply and are added to the list. Report and delete post JSON to
 * Servers.server_network, and a successful delete broadcasts refresh events on EventBus and closes
 * the screen.
 */
package com.belvitec.fiberhome.moudle.mainpage.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request060;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.moudle.zixun.PhotoActivity222;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.ClipboardUtil;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentReplyListActivity extends BaseActivity implements CommentToolBar.CommentResponseListener {

    private ReplyListView replyListLayout;
    private CommentToolBar commentToolBar;
    /**
     * Index of this comment in the caller's list, or -1 when the extra is absent; the reply list,
     * the toolbar and the delete dialog all receive this same value.
     */
    private int mCommentPosition;
    private ImageView userHeaderIV;
    private TextView userNameIV;
    private TextView timeTV;
    private TextView commentContentIV;
    private ImageView commentIMG;
    private TextView deleteBTN;
    /**
     * Sent with the toolbar setup and again in the news refresh event after a delete, so other
     * screens can tell which item changed.
     */
    private String newsId;
    private Response040.CommentList commentList;
    private int newsPosition;

    private String targetType;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_comment_reply;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        titleView.setTitle("评论详情");
        replyListLayout = (ReplyListView) findViewById(R.id.reply_lay);
        commentToolBar = (CommentToolBar) findViewById(R.id.comment_toolbar);
        userHeaderIV = (ImageView) findViewById(R.id.comment_item_iv);
        userNameIV = (TextView) findViewById(R.id.comment_name);
        timeTV = (TextView) findViewById(R.id.comment_time);
        commentContentIV = (TextView) findViewById(R.id.comment_content);
        commentIMG = (ImageView) findViewById(R.id.comment_img);
        deleteBTN = (TextView) findViewById(R.id.comment_delete);
        // Links the reply list to the toolbar so both act on the same reply target; the toolbar is
        // then set up without its like and comment controls and made visible.
        replyListLayout.setLayComment(commentToolBar);
        commentToolBar.initLayoutWithoutZanOrComment();
        commentToolBar.setActivity(this);
        commentToolBar.setResponseListener(this);
        commentToolBar.displayToolBar();
    }

    @Override
    protected void initData() {
        // The comment arrives as a Serializable extra, so it must be non-null: almost every later
        // line in this method reads its fields.
        commentList = (Response040.CommentList) getIntent().getSerializableExtra("commentList");
        mCommentPosition = getIntent().getIntExtra("position", -1);
        newsPosition = getIntent().getIntExtra("newsPosition", -1);
        boolean isNick = getIntent().getBooleanExtra("isNick", false);
        newsId = getIntent().getStringExtra("newsId");
        targetType = getIntent().getStringExtra("targetType");
        replyListLayout.setReplyList(commentList, mCommentPosition);
        replyListLayout.setActivity(this);
        replyListLayout.setTargetId(newsId);
        commentToolBar.setNewsId(newsId, newsPosition);
        commentToolBar.setTargetType(targetType);
        commentToolBar.setNick(isNick);
        // Sets the toolbar's default reply target to the comment's author; numeric ids become
        // strings by concatenation with an empty string, so userId 42 is sent as "42".
        commentToolBar.setReplyComment(commentList.userId + "", commentList.name, commentList.id + "", 0, mCommentPosition);
        // Only the first image is shown. An empty URL in that slot gets the placeholder and no
        // click handler, and a missing or empty list hides the image view.
        if (commentList.imageUrl != null && commentList.imageUrl.size() != 0) {

            String url = commentList.imageUrl.get(0);
            if (!TextUtils.isEmpty(url)) {
                Glide
                        .with(CommentReplyListActivity.this)
                        .load(ResServer.getAbsResUrl(url))
                        .placeholder(R.drawable.comment_bg_48)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(commentIMG);
                // Opens the viewer at index 0 with the whole URL list; the cast needs imageUrl to
                // be an ArrayList at runtime.
                commentIMG.setOnClickListener(new MyOnClickListener(0, (ArrayList<String>) commentList.imageUrl));
            } else {
                commentIMG.setImageResource(R.drawable.comment_bg_48);
            }
        } else {
            commentIMG.setVisibility(View.GONE);
        }
        // userId comes from BaseActivity as a string, so the comment's numeric author id is turned
        // into a string first. With userId "42" and author 42, the delete button is shown; for any
        // other author it is hidden.
        if (userId.equals(String.valueOf(commentList.userId))) {
            deleteBTN.setVisibility(View.VISIBLE);
            deleteBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteCommentDialog(mCommentPosition);
                }
            });
        } else {
            deleteBTN.setVisibility(View.GONE);
        }
        // One listener serves both the avatar and the name; it opens the author's profile with the
        // id under the key "id".
        View.OnClickListener goUserDetailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", commentList.userId + "");
                IntentUtil.goToActivity(CommentReplyListActivity.this, QuanZiInfoDetailActivity.class, bundle);
            }
        };
        userHeaderIV.setOnClickListener(goUserDetailClick);
        timeTV.setText(DateUtil.toCommentTime(commentList.createDate));
        userNameIV.setText(commentList.name);
        userNameIV.setOnClickListener(goUserDetailClick);
        commentContentIV.setText(commentList.content);

        // The avatar loads the thumbnail URL from ResServer with a centre crop and a rounding
        // transform, and shows a default head image while loading.
        Glide.with(CommentReplyListActivity.this)
                .load(ResServer.getUserHeadThumbnail(commentList.userpic))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .placeholder(R.drawable.default_touxiang)
                .transform(new GlideRoundTransform(this, 100))
                .crossFade()
                .into(userHeaderIV);
        // Long-pressing the comment block opens the operation popup anchored to the content text.
        // A plain tap starts a reply to the comment's author, using -1 where the initial setup
        // used 0.
        View view = findViewById(R.id.lay_comment_item);

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOperationPop(commentContentIV, commentContentIV, commentList, mCommentPosition);
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentToolBar.replyComment(String.valueOf(commentList.userId), commentList.name, String.valueOf(commentList.id), -1, mCommentPosition);
            }
        });
    }

    /**
     * A new popup is inflated on every long press. The transparent background together with
     * outside-touchable lets a touch outside the popup close it.
     */
    private void showOperationPop(View anchor, final TextView txContent, final Response040.CommentList replyCommit, final int position) {

        View popContent = LayoutInflater.from(this).inflate(R.layout.pop_comment_oper, null);
        final PopupWindow pop = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop.setOutsideTouchable(true);
        int offset = BaseUtils.dip(this, 30);
        // The y offset is minus twice BaseUtils.dip(this, 30), which moves the popup up from its
        // normal place below the anchor so it sits over the text.
        pop.showAsDropDown(anchor, 0, -2 * offset);
        popContent.findViewById(R.id.tx_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentToolBar.replyComment(String.valueOf(replyCommit.userId), replyCommit.name, String.valueOf(replyCommit.id), -1, position);
                pop.dismiss();
            }
        });
        popContent.findViewById(R.id.tx_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("内容已复制到剪切板");
                // Copies the anchor TextView's current text rather than the model field, so it
                // copies exactly what is displayed.
                ClipboardUtil.copy(txContent.getText().toString(), CommentReplyListActivity.this);
                pop.dismiss();
            }
        });
        popContent.findViewById(R.id.tx_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer's own id is sent as reportId; Integer.parseInt throws if userId is
                // not a decimal integer.
                requestToReport(replyCommit.id, Integer.parseInt(userId));
                pop.dismiss();
            }
        });
        popContent.findViewById(R.id.tx_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteCommentDialog(position);
                pop.dismiss();
            }
        });
        // For the viewer's own comment, delete and its divider are shown and report with its
        // divider is hidden; for other comments the layout's default visibility applies.
        if (String.valueOf(replyCommit.userId).equals(userId)) {
            popContent.findViewById(R.id.v_devider_3).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_delete).setVisibility(View.VISIBLE);
            popContent.findViewById(R.id.tx_report).setVisibility(View.GONE);
            popContent.findViewById(R.id.v_devider_2).setVisibility(View.GONE);
        }
    }

    /**
     * 请求举报方法
     */
    public void requestToReport(int commentId, int reportId) {
        // Builds an APP060 report request, shows a loading dialog and posts it. The dialog is
        // closed in the callback before the result is checked, so it closes on every outcome.
        Request060 req = new Request060();
        req.msgId = "APP060";
        req.commentId = commentId;
        req.reportId = reportId;
        String requestString = GsonUtils.toJson(req);
        LogUtil.i(context, "举报060 请求:  " + requestString);
        showLoadingDialog("举报中");
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(context, "举报060 响应:  " + result);
                dismissLoadingDialog();
                // A null result shows a failure toast. A result that parses to null shows nothing,
                // code 0 shows success, and any other code shows the server's message.
                if (result == null) {
                    ToastUtil.showShort(context, "举报失败");
                } else {
                    LogUtil.i(context, "举报060 响应:  " + result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {     //后台返回0标识举报成功
                            ToastUtil.showShort(context, "举报成功");
                        } else {            //不成功显示错误信息
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called by CommentToolBar after a reply succeeds; currentPosition picks the comment in
     * ReplyListView that receives the new reply.
     */
    @Override
    public void onReply(int currentPosition, String replyId, Response040.Reply reply) {
        //当回复成功回调的方法
        replyListLayout.addReply(reply, currentPosition);// addReply 添加一条reply
    }

    @Override
    public void onComment(Response040.CommentList comment) {

    }

    /**
     * Confirm and cancel both close the dialog. Confirm closes it before calling deleteComment, so
     * the loading dialog that follows does not stack on top of it.
     */
    private void showDeleteCommentDialog(final int position) {
        final Dialog dialog = DialogUtil.getMenuDialog(CommentReplyListActivity.this, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("删除");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("确认删除该评论吗?");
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
                deleteComment(position);
            }
        });

        dialog.show();
    }

    /**
     * Always deletes the comment this screen was opened with, sending its id and the viewer's id
     * in an APP054 message.
     */
    private void deleteComment(int poistion) {
        showLoadingDialog("删除中");
        Request008 request = new Request008();
        request.msgId = "APP054";
        request.commentId = String.valueOf(commentList.id);
        request.userId = userId;
        String requestString = gson.toJson(request);
        LogUtil.i(context, "删除评论：\n" + requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(context, "删除评论：\n" + result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        // Both code 0 and code 1 count as success. The comment refresh event is
                        // posted first, then the news refresh event with the constants 2 and 1 and
                        // newsId, and only then is the screen finished.
                        if (response.code == 0 || 1 == response.code) {
                            EventBus.getDefault().post(new Event.RefreshCommentEvent());
                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(2, newsId, 1));
                            finish();
                        } else {
                            // Other codes show the server message and keep the screen open. A null
                            // result or a response that fails to parse only closes the loading
                            // dialog.
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * The extra keys written here must match the ones initData reads. The comment is passed as a
     * Serializable, and the given context must be able to start an activity.
     */
    public static void toActivity(Context context, boolean isNick, Response040.CommentList commentList, int position, int newsPosition,
                                  String newsId, String targetType) {
        Intent intent = new Intent(context, CommentReplyListActivity.class);
        intent.putExtra("commentList", commentList);
        intent.putExtra("position", position);
        intent.putExtra("newsPosition", newsPosition);
        intent.putExtra("newsId", newsId);
        intent.putExtra("targetType", targetType);
        intent.putExtra("isNick", isNick);
        context.startActivity(intent);
    }

    /**
     * Opens PhotoActivity222 at a starting index with the list of image URLs. It also passes an
     * "isCommentAtlas" extra whose value is the same string as its key.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int position;
        private ArrayList<String> urlList;

        public MyOnClickListener(int position, ArrayList<String> urlList) {
            this.urlList = urlList;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(CommentReplyListActivity.this.context, PhotoActivity222.class);
            intent.putExtra("position", position);
            intent.putStringArrayListExtra("urls", urlList);
            String isCommentAtlas = "isCommentAtlas";
            intent.putExtra("isCommentAtlas", isCommentAtlas);
            CommentReplyListActivity.this.context.startActivity(intent);
        }
    }

}
