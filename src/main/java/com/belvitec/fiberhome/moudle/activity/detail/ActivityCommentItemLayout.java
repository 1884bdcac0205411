/*
 * Renders one comment row: inflates its layout, then setData binds the avatar, nickname, floor,
 * time, text, attached images and an optional delete button. The host context is cast to
 * ViewCallback in the constructor, and in setData it is also cast to BaseActivity for the avatar
 * load. Clicking the avatar opens the commenter's detail page. Clicking delete reports code 101
 * with the comment id to the host.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论单项
 */

public class ActivityCommentItemLayout extends FrameLayout {
    /**
     * Host callback taken from the context, used only by the delete button.
     */
    private ViewCallback viewCallback;

    private ImageView imgUserHead;
    private TextView txNick;
    private TextView txTime;
    private TextView floorTV;
    private TextView txContent;
    private ImageGroupLayout layImageGroup;
    private TextView txCommentDel;

    public ActivityCommentItemLayout(Context context) {
        this(context, null);
    }

    public ActivityCommentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException if the context does not implement ViewCallback, so this view
        // can only be created inside such a host.
        viewCallback = (ViewCallback) context;

        LayoutInflater.from(context).inflate(R.layout.list_content_activity_comment, this);

        imgUserHead = (ImageView) findViewById(R.id.img_user_head);
        txNick = (TextView) findViewById(R.id.tx_nick);
        txTime = (TextView) findViewById(R.id.tx_time);
        txContent = (TextView) findViewById(R.id.tx_content);
        floorTV = (TextView) findViewById(R.id.comment_floor);
        layImageGroup = (ImageGroupLayout) findViewById(R.id.lay_image_group);
        txCommentDel = (TextView) findViewById(R.id.tx_comment_del);
    }

    //设置数据
    public void setData(boolean isSelfComment, final Response040.CommentList comment) {
        // When userpic is empty, neither the image nor the click listener is touched, so whatever
        // a previous bind set on this view stays in place.
        if (!TextUtils.isEmpty(comment.userpic)) {
            String userHeadUrl = ResServer.getAbsResUrl(comment.userpic, true);

            imgUserHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // userId is turned into a string by concatenation, because the detail page
                    // receives the id as a string extra.
                    bundle.putString("id", comment.userId + "");
                    IntentUtil.goToActivity(getContext(), QuanZiInfoDetailActivity.class,
                            bundle);
                }
            });
            // Glide rejects loads tied to a destroyed activity, so the avatar is skipped once the
            // host is gone; this cast also requires the context to be a BaseActivity.
            if (!((BaseActivity) getContext()).isDestroyed()) {
                // Crops to center, rounds with radius 100 through GlideRoundTransform, shows the
                // default avatar while loading and caches the source image on disk.
                Glide.with(getContext()).load(userHeadUrl).centerCrop().placeholder(R.drawable.default_touxiang_liebiao)
                        .transform(new GlideRoundTransform(getContext(), 100))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imgUserHead);
            }
        }

        txNick.setText(comment.name);
        txContent.setText(comment.content);
        // Appends the floor suffix, e.g. floor 3 shows "3楼".
        floorTV.setText(comment.floor+"楼");
        String timeInfo;
        // Any exception from formatting falls back to showing the raw createDate string.
        try {
            timeInfo = DateUtil.toCommentTime(comment.createDate);
        } catch (Exception e) {
            timeInfo = comment.createDate;
        }
        txTime.setText(timeInfo);
        List<String> urlList;
        // A null image list is replaced by an empty one, so the image group always receives a
        // non-null list.
        if (comment.imageUrl != null) {
            urlList = comment.imageUrl;
        } else {
            urlList = new ArrayList<>();
        }
        layImageGroup.setData(urlList);
        txCommentDel.setVisibility(isSelfComment ? VISIBLE : GONE);
        // The listener is only attached for the user's own comment; otherwise the button is hidden
        // but an earlier listener is not removed.
        if (isSelfComment) {
            txCommentDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 101: delete this comment
                    viewCallback.onViewCallback(101, comment.id);
                }
            });
        }
    }
}
