/*
 * Builds the comment preview block on a detail screen: the constructor creates a fixed pool of
 * three hidden ActivityCommentItemLayout rows, and setData fills as many of them as there are
 * comments. It also shows the total count. Clicks on "more" or on the comment area report 101, and
 * clicks on the write area report 102, to the host ViewCallback taken from the context.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response040;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情的评论布局
 */

public class ActivityCommentLayout extends LinearLayout {
    /**
     * Size of the row pool; setData shows no more than this many comments, however long the list
     * is.
     */
    private static final int COUNT_COMMENT = 3;
    private ViewCallback viewCallback;

    private LinearLayout layContentWrapper;
    private TextView txMore;
    private View layMakeComment;
    private TextView txCountComment;

    /**
     * Fixed pool indexed 0..COUNT_COMMENT-1 by setData; rows are reused instead of being recreated
     * on each bind.
     */
    private final List<ActivityCommentItemLayout> commentList = new ArrayList<>();

    public ActivityCommentLayout(Context context) {
        this(context, null);
    }

    public ActivityCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;

        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_comment, this);

        layContentWrapper = (LinearLayout) findViewById(R.id.lay_content_wrapper);
        txMore = (TextView) findViewById(R.id.tx_more);
        txMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 101: see all comments
                viewCallback.onViewCallback(101);
            }
        });
        layMakeComment = findViewById(R.id.lay_make_comment);
        layMakeComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 102: write a comment
                viewCallback.onViewCallback(102);
            }
        });
        layContentWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCallback.onViewCallback(101);
            }
        });
        txCountComment = (TextView) findViewById(R.id.tx_count_comment);

        // Clearing first keeps the pool's indices in line with the rows added to layContentWrapper
        // below.
        commentList.clear();
        for (int i = 0; i < COUNT_COMMENT; i++) {
            ActivityCommentItemLayout layActivityCommentItem = new ActivityCommentItemLayout(context);
            layActivityCommentItem.setVisibility(GONE);
            commentList.add(layActivityCommentItem);
            layContentWrapper.addView(layActivityCommentItem);
        }
    }

    //设置数据
    public synchronized void setData(int count, List<Response040.CommentList> dataList) {
        // A null or empty list hides the comment area and the "more" link; the rows themselves
        // keep their previous state.
        boolean hasComment = dataList != null && dataList.size() >= 1;
        this.showContentView(hasComment);
        if (hasComment) {
            // Each row is hidden first and then shown only if a comment exists for it, e.g. 2
            // comments show rows 0 and 1 and hide row 2.
            for (int i = 0; i < COUNT_COMMENT; i++) {
                ActivityCommentItemLayout layActivityCommentItem = commentList.get(i);
                layActivityCommentItem.setVisibility(GONE);
                if (i < dataList.size()) {
                    layActivityCommentItem.setVisibility(VISIBLE);
                    // Passes false, so preview rows never show a delete button.
                    layActivityCommentItem.setData(false, dataList.get(i));
                }
            }
        }
        // The count comes from the caller, not from dataList.size(), e.g. count 5 shows "(5条)"
        // while at most three rows are visible; a count of 0 hides the label.
        txCountComment.setVisibility(count == 0 ? GONE : VISIBLE);
        txCountComment.setText("(" + count + "条)");
    }
    //显示contentView
    private void showContentView(boolean hasComment) {
        layContentWrapper.setVisibility(hasComment ? VISIBLE : GONE);
        txMore.setVisibility(hasComment ? VISIBLE : GONE);
    }
}
