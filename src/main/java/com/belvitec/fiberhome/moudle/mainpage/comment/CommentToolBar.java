/*
 * Comment and like toolbar for a news item or article. It shows the comment and like counts, opens
 * the comment input or the comment list, and sends a like request to the server. Callers must
 * supply the item id, target type and host activity through the setters before any button is
 * tapped, because the click handlers, network calls and navigation read those fields. While the
 * view is attached to a window it is registered on the default EventBus, so comments and replies
 * posted elsewhere update the count and reach the CommentResponseListener. Visibility can be
 * toggled with delayed show and dismiss tasks, and setToolBarEnable gates them.
 */
package com.belvitec.fiberhome.moudle.mainpage.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.ARTICLE_VOTE;
import com.belvitec.fiberhome.http.request.Request009;
import com.belvitec.fiberhome.http.response.Response010;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.CommentListActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class CommentToolBar extends FrameLayout {
    /**
     * Mode values. With COMMENT_MODE_TOINFO the comment button starts a new top-level comment.
     * With COMMENT_MODE_TOCOMMENT it replies to the comment stored by setReplyComment.
     */
    public static final int COMMENT_MODE_TOINFO = 1;
    public static final int COMMENT_MODE_TOCOMMENT = 2;

    private View commentToolLayout;
    private TextView commentCountTV;
    private TextView zanCountTV;
    /**
     * Raw comment count, kept alongside the capped label text so an incoming comment event can add
     * one to the true value even after the label shows "999+".
     */
    public int commentCount;
    private Activity activity;
    private String userId;
    private String newsId;
    private int newsPosition;
    private String targetType;
    private boolean isNick;
    private String replyId;
    private String commentId;
    private String replyName;
    private int rid;
    private int commentPosition;
    /**
     * Starts as a comment on the item. Only setReplyComment changes it, and no method here
     * switches it back.
     */
    private int mode = COMMENT_MODE_TOINFO;
    private CommentResponseListener responseListener;
    /**
     * Records whether the show task or the dismiss task ran last. isEnable gates both display
     * methods.
     */
    private boolean isShow = true;
    private boolean isEnable;
    private Runnable showToolBarTask;
    private Runnable dismissToolBarTask;

    /**
     * Each constructor builds the two visibility tasks and then calls init(), so the child views
     * exist and the user id is read once, at construction time.
     */
    public CommentToolBar(Context context) {
        super(context);

        // Posted by displayToolBar. It sets the flag before showing the bar, so a later
        // dismissToolBar sees the bar as shown.
        showToolBarTask = new Runnable() {
            @Override
            public void run() {
                isShow = true;
                setVisibility(View.VISIBLE);
            }
        };
        dismissToolBarTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                isShow = false;
            }
        };
        init();
    }

    public CommentToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        showToolBarTask = new Runnable() {
            @Override
            public void run() {
                isShow = true;
                setVisibility(View.VISIBLE);
            }
        };
        dismissToolBarTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                isShow = false;
            }
        };
        init();
    }

    public CommentToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        showToolBarTask = new Runnable() {
            @Override
            public void run() {
                isShow = true;
                setVisibility(View.VISIBLE);
            }
        };
        dismissToolBarTask = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                isShow = false;
            }
        };
        init();
    }

    /**
     * position is the item's index in the caller's list. It is sent with the like event and passed
     * to the comment area and to the comment list screen.
     */
    public void setNewsId(String newsId, int position) {
        this.newsId = newsId;
        this.newsPosition = position;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setResponseListener(CommentResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void init() {
        // The user id is captured once, here. A later change of the application's user is not seen
        // by this view.
        userId = MyApplication.getApplication().getUserId_2();
        inflate(getContext(), R.layout.layout_comment_toolbar, this);
        commentToolLayout = findViewById(R.id.lay_comment_place_1);
        commentCountTV = (TextView) findViewById(R.id.comment_count);
        zanCountTV = (TextView) findViewById(R.id.zan_count);

        TextView btn = (TextView) findViewById(R.id.comment_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reply mode reuses the target saved by setReplyComment, not the values of the
                // current item.
                if (mode == COMMENT_MODE_TOCOMMENT) {
                    replyComment(replyId, replyName, commentId, rid, commentPosition);
                } else {
                    showCommentArea();
                }
            }
        });

        zanCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected like label means this user has already liked the item, so a tap only
                // shows a notice and sends no second request.
                if (zanCountTV.isSelected()) {
                    // Target type "4" marks an article, which uses the article vote request and
                    // endpoint. Any other type uses the news like request.
                    if (targetType.equals("4")) {
                        ToastUtil.showShort(getContext(), "已完成过对此文章的赞赏");
                    } else {
                        ToastUtil.showShort(getContext(), "已完成过对此资讯的赞赏");
                    }
                } else {
                    if (targetType.equals("4")) {
                        sendZan4Acticle();
                    } else {
                        sendZan();
                    }
                }
            }
        });

        commentCountTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreComment();
            }
        });
    }

    /**
     * Restyles the bar for use over content: clear background and divider, white like text and
     * icon, blue comment text. setBounds is needed because setCompoundDrawables, unlike the
     * WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
     */
    public void setTranslucentToolBar() {
        commentToolLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.top_divider).setBackgroundColor(getResources().getColor(R.color.transparent));
        zanCountTV.setTextColor(getResources().getColor(R.color.zan_text_white_color));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_zan_white_selector);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        zanCountTV.setCompoundDrawables(drawable, null, null, null);
        commentCountTV.setTextColor(getResources().getColor(R.color.pop_blue));
    }

    public void initLayoutWithoutZanOrComment() {
        commentCountTV.setVisibility(GONE);
        zanCountTV.setVisibility(GONE);
    }

    public void setNick(boolean nick) {
        isNick = nick;
    }

    public boolean isNick() {
        return isNick;
    }

    /**
     * On code 0 it marks the label as liked, shows the count returned by the server, and posts a
     * ZanEvent with the item's position and id. A non-zero code shows the server's message. A null
     * or unparsable result is ignored silently.
     */
    public void sendZan() {
        Request009 request009 = new Request009();
        request009.msgId = "APP010";
        request009.userId = userId;
        request009.objectId = newsId;

        String requestString = GsonUtils.toJson(request009);
        MyHttpUtils.post(true, false, activity, Servers.server_network_newsactivity,
                requestString, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if (result != null) {
                            Response010 response = GsonUtils.fromJson(result, Response010.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    ToastUtil.showShort(getContext(), "谢谢赞赏");
                                    setZaned(true);
                                    setZanCount(response.resultMap.voteCount);
                                    EventBus.getDefault().post(new Event.ZanEvent(newsPosition, newsId));
                                } else {
                                    ToastUtil.showShort(activity, response.message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Article variant. The response count is not used; instead the label's current number is
     * incremented, so "12" becomes 13. The like is still marked and the ZanEvent still posted when
     * the label cannot be parsed.
     */
    public void sendZan4Acticle() {
        ARTICLE_VOTE request = new ARTICLE_VOTE();
        request.articleId = newsId;
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(true, false, activity, Servers.server_network_magazine,
                requestString, new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        if (result != null) {
                            Response010 response = GsonUtils.fromJson(result, Response010.class);
                            if (response != null) {
                                if (response.code == 0) {
                                    ToastUtil.showShort(getContext(), "谢谢赞赏");
                                    setZaned(true);
                                    try {
                                        int voteCount = Integer.parseInt(zanCountTV.getText().toString()) + 1;
                                        setZanCount(voteCount);
                                    } catch (NumberFormatException e) {
                                        // the text is not a plain number (e.g. "999+"), keep it as shown
                                    }
                                    EventBus.getDefault().post(new Event.ZanEvent(newsPosition, newsId));
                                } else {
                                    ToastUtil.showShort(activity, response.message);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Opens the full comment list for this item, passing its id, type, user and position as
     * extras. The activity must already be set.
     */
    public void openMoreComment() {
        Bundle bundle = new Bundle();
        bundle.putString("targetId", newsId);
        bundle.putString("targetType", targetType);
        bundle.putString("userId", userId);
        bundle.putInt("position", newsPosition);
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Stores the reply target and switches the comment button into reply mode. The values are used
     * on the next tap and on every later tap.
     */
    public void setReplyComment(String replyId, String replyName, String commentId, int rid, int commentPosition) {
        mode = COMMENT_MODE_TOCOMMENT;
        this.replyId = replyId;
        this.replyName = replyName;
        this.commentId = commentId;
        this.rid = rid;
        this.commentPosition = commentPosition;
    }

    public void replyComment(String replyId, String replyName, String commentId, int rid, int commentPosition) {
        CommentArea.reply(activity, isNick, newsId, targetType, replyId, replyName, commentId, rid, commentPosition);
    }


    public void showCommentArea() {
        CommentArea.comment(activity, isNick, newsId, targetType, newsPosition);
    }

    /**
     * Counts above 999 are shown as "999+": 1200 shows "999+" and 42 shows "42".
     */
    public void setZanCount(int count) {
        if (count > 999) {
            zanCountTV.setText("999+");
        } else {
            zanCountTV.setText(count + "");
        }
    }

    /**
     * Uses the same cap as the like count, but keeps the uncapped value in commentCount.
     */
    public void setCommentCount(int count) {
        commentCount = count;
        if (count > 999) {
            commentCountTV.setText("999+");
        } else {
            commentCountTV.setText(count + "");
        }
    }

    public void setZaned(boolean isZaned) {
        zanCountTV.setSelected(isZaned);
    }

    /**
     * Shows the bar only when enabled and currently hidden. Removing any pending show task first
     * leaves a single task queued when calls repeat within the 10 ms delay.
     */
    public void displayToolBar() {
        if (isEnable && !isShow) {
            removeCallbacks(showToolBarTask);
            postDelayed(showToolBarTask, 10);
        }
    }

    /**
     * EventBus delivers this on the main thread, chosen by the method name. Comments for other
     * items are dropped by comparing the event's target id, as a string, with newsId. A match
     * raises the count by one and forwards the comment.
     */
    public void onEventMainThread(Event.CommentRespEvent event) {
        if (!String.valueOf(event.comment.targetId).equals(newsId)) {
            return;
        }
        setCommentCount(commentCount + 1);
        if (responseListener != null) {
            responseListener.onComment(event.comment);
        }
    }

    /**
     * Replies are not filtered by item. Every reply event goes to the listener with its comment
     * position and reply id.
     */
    public void onEventMainThread(Event.ReplyEvent event) {
        if (responseListener != null) {
            responseListener.onReply(event.commentPosition, event.replyId, event.newReply);
        }
    }

    /**
     * Mirror of displayToolBar: hides the bar only when enabled and currently shown, with at most
     * one pending task.
     */
    public void dismissToolBar() {
        if (isEnable && isShow) {
            removeCallbacks(dismissToolBarTask);
            postDelayed(dismissToolBarTask, 10);
        }
    }

    /**
     * Registration follows the window attach cycle, so a view that leaves the screen stops
     * receiving events and is not held by the bus.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEvent();
    }

    public void unregisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets visibility directly and does not update isShow. Disabling also makes displayToolBar and
     * dismissToolBar do nothing.
     */
    public void setToolBarEnable(boolean isEnable) {
        this.isEnable = isEnable;
        setVisibility(isEnable ? VISIBLE : GONE);
    }

    /**
     * Returns 0 until the layout has been measured and laid out.
     */
    public int getToolBarHeight() {
        return commentToolLayout.getHeight();
    }

    /**
     * Implemented by the host screen to insert a new comment or reply into its own list.
     */
    public interface CommentResponseListener {
        void onComment(Response040.CommentList comment);

        void onReply(int position, String commentId, Response040.Reply reply);
    }
}
