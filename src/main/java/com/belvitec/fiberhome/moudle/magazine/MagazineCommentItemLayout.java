/*
 * Renders one comment row: the avatar, which opens the commenter's profile, the nickname, the
 * formatted time, the attached images, and a delete action shown for the user's own comments. The
 * constructor casts its context to ViewCallback, and setData casts getContext() to BaseActivity,
 * so the row must be built from an activity that is both. Deleting is reported to that activity as
 * callback code 101 with the comment id, and the activity does the actual removal.
 */
package com.belvitec.fiberhome.moudle.magazine;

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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.moudle.activity.detail.ImageGroupLayout;
import com.belvitec.fiberhome.moudle.activity.detail.ViewCallback;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class MagazineCommentItemLayout extends FrameLayout {
    private ImageView imgUserHead;
    private TextView txNick, txTime, txContent;
    private ImageGroupLayout layImageGroup;
    private TextView txCommentDel;
    private ViewCallback viewCallback;

    public MagazineCommentItemLayout(Context context) {
        this(context, null);
    }

    public MagazineCommentItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException if the context does not implement ViewCallback.
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.list_content_activity_comment, this);
        imgUserHead = (ImageView) findViewById(R.id.img_user_head);
        txNick = (TextView) findViewById(R.id.tx_nick);
        txTime = (TextView) findViewById(R.id.tx_time);
        txContent = (TextView) findViewById(R.id.tx_content);
        layImageGroup = (ImageGroupLayout) findViewById(R.id.lay_image_group);
        txCommentDel = (TextView) findViewById(R.id.tx_comment_del);
    }

    public void setData(boolean isSelfComment, final Response040.CommentList comment) {
        // The avatar is loaded and made clickable only when userpic is non-empty. Nothing in this
        // method clears an image or listener set by an earlier call on the same row.
        if (!TextUtils.isEmpty(comment.userpic)) {
            String userHeadUrl = ResServer.getAbsResUrl(comment.userpic, true);
            imgUserHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The numeric user id is turned into a string by concatenation and passed
                    // under the key "id".
                    bundle.putString("id", "" + comment.userId);
                    IntentUtil.goToActivity(getContext(), QuanZiInfoDetailActivity.class, bundle);
                }
            });
            //判断当前Activity被关闭时，不能调用glide的load方法，否则会出现crash
            if (false == ((BaseActivity) getContext()).isDestroyed()) {
                Glide.with(getContext())
                        .load(userHeadUrl)
                        .centerCrop()
                        .placeholder(R.drawable.default_touxiang_liebiao)
                        .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), 100)})
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE) //设置缓存源始图片
                        .crossFade()   //设置淡入
                        .into(imgUserHead);
            }
        }
        txNick.setText(comment.name);
        txContent.setText(comment.content);
        String timeInfo;
        // If DateUtil cannot format createDate, the raw string is shown instead, so a bad date
        // never stops the row from rendering.
        try {
            timeInfo = DateUtil.getTimeFormatText(comment.createDate);
        } catch (Exception e) {
            timeInfo = comment.createDate;
        }
        txTime.setText(timeInfo);

        List<String> urlList;
        // A missing image list is passed on as an empty list, so the image group always receives a
        // list.
        if (comment.imageUrl != null) {
            urlList = comment.imageUrl;
        } else {
            urlList = new ArrayList<>();
        }
        layImageGroup.setData(urlList);

        // The delete label is hidden for other users' comments, and its listener is only set for
        // the user's own.
        txCommentDel.setVisibility(isSelfComment ? VISIBLE : GONE);
        if (isSelfComment) {
            txCommentDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewCallback.onViewCallback(101, comment.id);
                }
            });
        }
    }
}
