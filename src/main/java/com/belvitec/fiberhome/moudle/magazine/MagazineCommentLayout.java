/*
 * Shows a preview of a magazine's comments: up to three rows, a "see more" bar, a total count, and
 * an entry point for writing a comment. The constructor builds exactly three
 * MagazineCommentItemLayout rows once and adds them hidden. setData then reuses them, showing one
 * row per entry and hiding the rest. Taps are sent to the host activity's ViewCallback: 102 for
 * writing a comment and 101 for tapping the comment area.
 */
package com.belvitec.fiberhome.moudle.magazine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.moudle.activity.detail.ViewCallback;

import java.util.ArrayList;
import java.util.List;

public class MagazineCommentLayout extends LinearLayout {
    private static final int COUNT_COMMENT = 3;
    private ViewCallback viewCallback;
    private LinearLayout layContentWrapper;
    private View lay_more;  //查看更多布局
    private TextView txMore, txCountComment;
    /**
     * Holds the three pre-built rows. Row i shows dataList.get(i).
     */
    private final List<MagazineCommentItemLayout> commentList = new ArrayList<>();
    private View layMakeComment;

    public MagazineCommentLayout(Context context) {
        this(context, null);
    }

    public MagazineCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The host context must implement ViewCallback, or this cast throws.
        viewCallback = (ViewCallback) context;
        LayoutInflater.from(context).inflate(R.layout.magazine_detail_info_part_comment, this);
        layContentWrapper = (LinearLayout) findViewById(R.id.lay_content_wrapper);
        lay_more = findViewById(R.id.lay_more);
        txMore = (TextView) findViewById(R.id.tx_more);
        layMakeComment = findViewById(R.id.lay_make_comment);
        layMakeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCallback.onViewCallback(102);
            }
        });

        layContentWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewCallback.onViewCallback(101);
            }
        });
        txCountComment = (TextView) findViewById(R.id.tx_count_comment);

        // The list is cleared before the three rows are added.
        commentList.clear();
        for (int i = 0; i < COUNT_COMMENT; i++) {
            MagazineCommentItemLayout layActivityCommentItem = new MagazineCommentItemLayout(context);
            layActivityCommentItem.setVisibility(View.GONE);
            commentList.add(layActivityCommentItem);
            layContentWrapper.addView(layActivityCommentItem);
        }

    }

    /**
     * Because count is passed in separately from dataList, the shown total can exceed the three
     * rows.
     */
    public synchronized void setData(int count, List<Response040.CommentList> dataList) {
        // A null or empty list hides the whole comment area.
        boolean hasComment = dataList != null && dataList.size() >= 1;
        showContentView(hasComment);
        if (dataList != null) {
            // "See more" shows once the list holds at least three entries. For example, 2 entries
            // hide it, and 3 entries show it even though all three fit.
            if (dataList.size() >= COUNT_COMMENT) {
                lay_more.setVisibility(View.VISIBLE);
            } else {
                lay_more.setVisibility(View.GONE);
            }

        } else {
            lay_more.setVisibility(View.GONE);
        }

        // With no comments the rows keep whatever they showed before, hidden inside the collapsed
        // wrapper.
        if (hasComment) {
            for (int i = 0; i < COUNT_COMMENT; i++) {
                MagazineCommentItemLayout layActivityCommentItem = commentList.get(i);
                layActivityCommentItem.setVisibility(View.GONE);
                // Each row is hidden first and shown again only if it has data. Entries beyond the
                // third are ignored.
                if (i < dataList.size()) {
                    layActivityCommentItem.setVisibility(View.VISIBLE);
                    // Passing false means the delete action never appears in this preview.
                    layActivityCommentItem.setData(false, dataList.get(i));
                }
            }
        }

        // A count of 0 hides the label. A count of 12 shows "(12条)".
        txCountComment.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        txCountComment.setText("(" + count + "条)");
    }

    private void showContentView(boolean hasComment) {
        layContentWrapper.setVisibility(hasComment ? View.VISIBLE : View.GONE);
    }


}
