/*
 * Fills one news item view from a Response216.News in one of three looks chosen by news.layout: 1
 * and 2 are single-picture layouts, and 3 shows a row of up to three pictures. setData decodes the
 * JSON picture list in titleimage and inflates the matching layout into this view. It then fills
 * the title, read count, source, comment count and a hot or new badge, and installs click
 * handlers. Taps go to the hosting context through ViewCallback: code 111 with the item's ids and
 * content for looks 1 and 2, and code 112 with a picture index for look 3.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.Response216;
import com.belvitec.fiberhome.util.FormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动相关资讯
 */
public class ActivityRelevantInformationItemLayout extends FrameLayout {

    /**
     * Values compared against news.layout; each one selects a layout resource. Any other value
     * inflates nothing.
     */
    private static final int LAYOUT_HORIZONTAL = 1;
    private static final int LAYOUT_VERTICAL = 2;
    private static final int LAYOUT_COLLECTION = 3;

    /**
     * Read-count threshold for the 热 badge; a count must exceed it, so 101 qualifies and 100 does
     * not.
     */
    private static final int HOT_STANDARD = 100;

    private int layout;
    private ViewCallback viewCallback;
    private Gson gson = new Gson();

    public ActivityRelevantInformationItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting context must implement ViewCallback, otherwise this cast throws
        // ClassCastException.
        viewCallback = (ViewCallback) context;
    }

    public ActivityRelevantInformationItemLayout(Context context) {
        this(context, null);
    }

    public void setData(final Response216.News news) {
        // 0、判断当前应该使用哪种布局
        List<String> imageList;
        try {
            // titleimage must be a JSON array of strings; on malformed JSON the method returns
            // before inflating, which leaves the item empty and without a click handler.
            imageList = gson.fromJson(news.titleimage, new TypeToken<List<String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        // Gson yields null for a null or empty input string, so a missing picture list becomes an
        // empty one.
        if (imageList == null) {
            imageList = new ArrayList<String>();
        }
        layout = news.layout;
        switch (layout) {
            case LAYOUT_HORIZONTAL: {
                // 1、加载布局
                LayoutInflater.from(getContext()).inflate(R.layout.list_content_activity_information1, this);
                // 查找控件
                ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
                TextView txTitle = (TextView) findViewById(R.id.tx_title);
                TextView txRead = (TextView) findViewById(R.id.tx_read);
                TextView txPublisher = (TextView) findViewById(R.id.tx_publisher);
                TextView txCountComment = (TextView) findViewById(R.id.tx_count_comment);
                TextView txState = (TextView) findViewById(R.id.tx_state);
                ImageView imgZhuanTi = (ImageView) findViewById(R.id.img_zhuati);
                ImageView imgVideoFlag = (ImageView) findViewById(R.id.img_video_flag);
                // 加载视频标志：有视频才加载
                imgVideoFlag.setVisibility(news.type == 3 ? View.VISIBLE : View.GONE);

                // 加载图片
                if (imageList.size() > 0) {
                    // When the list is empty this block is skipped and the picture view keeps
                    // whatever the inflated layout gives it; an empty first path sets the default
                    // picture without any load.
                    if (!TextUtils.isEmpty(imageList.get(0))) {
                        Glide.with(getContext()).load(ResServer.getAbsResUrl(imageList.get(0))).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(imgLogo);
                    } else {
                        imgLogo.setImageResource(R.drawable.default_zixun);
                    }
                }
                // 加载标题
                txTitle.setText(news.title);
                // 加载阅读量
                txRead.setText(String.valueOf(news.pviews) + " 阅");
                //	加载来源.提前去掉破折号后的内容
                txPublisher.setText(TextUtils.isEmpty(news.source) ? "" : news.source.split("—")[0]);
                // Only the text before the first em dash is shown, so a source of A—B shows A; the
                // publisher view is hidden completely when there is no source.
                txPublisher.setVisibility(!TextUtils.isEmpty(news.source) ? VISIBLE : GONE);
                // 加载回复量
                if (news.iscomment) {
                    txCountComment.setText(String.valueOf(news.commentnum) + " 评");
                } else {
                    // Hidden here when comments are off; for types other than 4, visibility is set
                    // again below from the same flag, so both places must agree.
                    txCountComment.setVisibility(GONE);
                }

                // 加载状态、是否是专题
                if (news.type == 4) {
                    // Type 4 shows the zhuanti picture and hides both the badge and the comment
                    // count.
                    imgZhuanTi.setVisibility(VISIBLE);
                    txState.setVisibility(GONE);
                    txCountComment.setVisibility(GONE);
                } else {
                    txCountComment.setVisibility(news.iscomment ? VISIBLE : GONE);
                    imgZhuanTi.setVisibility(View.GONE);
                    // 加载状态
                    if (news.pviews > HOT_STANDARD) {
                        // The hot badge takes precedence over the new one: an item read 150 times
                        // and published today shows 热.
                        txState.setVisibility(View.VISIBLE);
                        txState.setBackgroundColor(Color.RED);
                        txState.setText("热");
                    } else if (isTodayPublished(news.createdate, "yyyy-MM-dd HH:mm:ss")) {
                        // Only items whose createdate parses in the given pattern and falls on the
                        // device's current day get 新, with the same fixed colour value in all
                        // three layouts.
                        txState.setVisibility(View.VISIBLE);
                        txState.setBackgroundColor(-15552233);
                        txState.setText("新");
                    } else {
                        txState.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case LAYOUT_VERTICAL: {
                // 1、加载布局
                LayoutInflater.from(getContext()).inflate(R.layout.list_content_activity_information2, this);
                // 查找控件
                ImageView imgLogo = (ImageView) findViewById(R.id.img_logo);
                TextView txTitle = (TextView) findViewById(R.id.tx_title);
                TextView txRead = (TextView) findViewById(R.id.tx_read);
                TextView txPublisher = (TextView) findViewById(R.id.tx_publisher);
                TextView txCountComment = (TextView) findViewById(R.id.tx_count_comment);
                TextView txState = (TextView) findViewById(R.id.tx_state);

                // 加载图片，默认加载第一张
                if (imageList.size() > 0) {
                    if (!TextUtils.isEmpty(imageList.get(0))) {
                        Glide.with(getContext()).load(ResServer.getAbsResUrl(imageList.get(0))).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(imgLogo);
                    } else {
                        imgLogo.setImageResource(R.drawable.default_zixun);
                    }
                }
                // 加载标题
                txTitle.setText(news.title);
                // 加载阅读量
                txRead.setText(String.valueOf(news.pviews) + " 阅");
                // 加载来源
                txPublisher.setVisibility(!TextUtils.isEmpty(news.source) ? VISIBLE : GONE);
                //	加载来源.提前去掉破折号后的内容
                txPublisher.setText(TextUtils.isEmpty(news.source) ? "" : news.source.split("—")[0]);
                // 加载回复量
                if (news.iscomment) {
                    txCountComment.setText(String.valueOf(news.commentnum) + " 评");
                } else {
                    // This layout only ever hides the comment count; when comments are on, its
                    // visibility is whatever the inflated layout sets.
                    txCountComment.setVisibility(GONE);
                }

                // 加载状态
                if (news.pviews > HOT_STANDARD) {
                    txState.setVisibility(View.VISIBLE);
                    txState.setBackgroundColor(Color.RED);
                    txState.setText("热");
                } else if (isTodayPublished(news.createdate, "yyyy-MM-dd HH:mm:ss")) {
                    txState.setVisibility(View.VISIBLE);
                    txState.setBackgroundColor(-15552233);
                    txState.setText("新");
                } else {
                    txState.setVisibility(View.GONE);
                }

            }
            break;
            case LAYOUT_COLLECTION: {
                // 1、填充布局
                LayoutInflater.from(getContext()).inflate(R.layout.list_content_activity_information3, this);
                // 2、查找控件
                ImageView imgLogo = (ImageView) findViewById(R.id.img_logo1);
                ImageView imgLogo2 = (ImageView) findViewById(R.id.img_logo2);
                ImageView imgLogo3 = (ImageView) findViewById(R.id.img_logo3);
                TextView txTitle = (TextView) findViewById(R.id.tx_title);
                TextView txRead = (TextView) findViewById(R.id.tx_read);
                TextView txPublisher = (TextView) findViewById(R.id.tx_publisher);
                TextView txCountComment = (TextView) findViewById(R.id.tx_count_comment);
                TextView txState = (TextView) findViewById(R.id.tx_state);

                // 3、加载三张图片
                for (int i = 0; i < 3; i++) {
                    // Up to three picture slots are filled in order.
                    ImageView currImage = null;
                    if (i == 0) {
                        currImage = imgLogo;
                    } else if (i == 1) {
                        currImage = imgLogo2;
                    } else if (i == 2) {
                        currImage = imgLogo3;
                    }

                    // Slots beyond the picture list are not touched and keep the inflated layout's
                    // state and no click handler.
                    if (i < imageList.size()) {
                        currImage.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(imageList.get(i))) {
                            Glide.with(getContext()).load(ResServer.getAbsResUrl(imageList.get(i))).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun).crossFade().into(currImage);
                        } else {
                            currImage.setImageResource(R.drawable.default_zixun);
                        }

                        // A final copy of the loop index lets each listener report its own picture
                        // position, 0 to 2; a tap elsewhere on the item reports index 0 instead.
                        final int position = i;
                        // 设置点击事件
                        currImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dealCollectionClickEvent(news, position);
                            }
                        });
                    }
                }

                // 4、每个内容项
                // 加载标题
                txTitle.setText(news.title);
                // 加载阅读量
                txRead.setText(String.valueOf(news.pviews) + " 阅");
                // 加载来源.提前去掉破折号后的内容
                txPublisher.setText(TextUtils.isEmpty(news.source) ? "" : news.source.split("—")[0]);
                txPublisher.setVisibility(!TextUtils.isEmpty(news.source) ? VISIBLE : GONE);
                // 加载回复量
                if (news.iscomment) {
                    txCountComment.setVisibility(View.VISIBLE);
                    txCountComment.setText(String.valueOf(news.commentnum) + " 评");
                } else {
                    txCountComment.setVisibility(GONE);
                }

                // 加载状态
                if (news.pviews > HOT_STANDARD) {
                    txState.setVisibility(View.VISIBLE);
                    txState.setBackgroundColor(Color.RED);
                    txState.setText("热");
                } else if (isTodayPublished(news.createdate, "yyyy-MM-dd HH:mm:ss")) {
                    txState.setVisibility(View.VISIBLE);
                    txState.setBackgroundColor(-15552233);
                    txState.setText("新");
                } else {
                    txState.setVisibility(View.GONE);
                }
            }
            break;
        }

        // 设置点击事件,特殊处理合集点击.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is installed for every layout value and reads layout at tap time;
                // values other than 1 to 3 do nothing.
                switch (layout) {
                    case LAYOUT_HORIZONTAL:
                    case LAYOUT_VERTICAL: {
                        // Code 111 carries the id, atlas flag, category id, type and content, with
                        // both ids sent as strings.
                        viewCallback.onViewCallback(111, String.valueOf(news.id), news.isatlas, String.valueOf(news.categoryid), news.type, news.content);
                    }
                    break;
                    case LAYOUT_COLLECTION: {
                        dealCollectionClickEvent(news, 0);
                    }
                    break;
                }
            }
        });
    }

    /**
     * 设置合集故事的点击事件
     *
     * @param news  资讯
     * @param index 点击的图片位置
     */
    private void dealCollectionClickEvent(Response216.News news, int index) {
        // Code 112 carries the news id as a string, the tapped picture index, the type and the
        // atlas flag.
        viewCallback.onViewCallback(112, String.valueOf(news.id), index, news.type, news.isatlas);
    }

    /**
     * 判断是否是今天发表的资讯
     */
    private boolean isTodayPublished(String datetime, String informationDateFormat) {
        // Null or empty dates count as not today.
        if (TextUtils.isEmpty(datetime)) {
            return false;
        }
        try {
            // Any exception thrown while parsing or reading the time is swallowed, and the item is
            // treated as not published today.
            Date date = FormatUtil.parseDate(datetime, informationDateFormat);
            // DateUtils.isToday compares against the current day in the device's default time
            // zone.
            return DateUtils.isToday(date.getTime());
        } catch (Exception e) {
        }
        return false;
    }
}
