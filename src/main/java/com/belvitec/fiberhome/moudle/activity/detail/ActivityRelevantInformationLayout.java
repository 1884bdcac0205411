/*
 * Shows up to three related news items for an activity, using a fixed set of
 * ActivityRelevantInformationItemLayout children inside the inflated wrapper. The constructor
 * builds and hides the three items once. setData then shows the whole block only when there is
 * news, and fills the first slots from the list in order. Each item casts the same context to
 * ViewCallback, so that context must implement it.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.http.response.Response216;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动相关资讯
 */
public class ActivityRelevantInformationLayout extends LinearLayout {

    /**
     * Fixed number of item slots; news entries beyond this many are ignored.
     */
    private static final int COUNT_RELEVANT_INFORMATION = 3;
    // 数据
    private final List<ActivityRelevantInformationItemLayout> informationList = new ArrayList<ActivityRelevantInformationItemLayout>();

    public ActivityRelevantInformationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_information, this);

        LinearLayout layContentWrapper = (LinearLayout) findViewById(R.id.lay_content_wrapper);
        // 清除所有数据
        informationList.clear();
        // Removes any children the inflated layout placed in the wrapper, so only the created
        // items remain.
        layContentWrapper.removeAllViews();

        // 填充所有布局
        for (int i = 0; i < COUNT_RELEVANT_INFORMATION; i++) {
            ActivityRelevantInformationItemLayout layActivityInformationItem = new ActivityRelevantInformationItemLayout(context);
            // Each item starts GONE and appears only once setData gives it data.
            layActivityInformationItem.setVisibility(View.GONE);
            // 缓存
            informationList.add(layActivityInformationItem);
            // 添加到容器中
            layContentWrapper.addView(layActivityInformationItem);
        }
    }

    public ActivityRelevantInformationLayout(Context context) {
        this(context, null);
    }

    /**
     * 设置所有的数据
     */
    public synchronized void setData(List<Response216.News> dataList) {
        // Null and empty lists are treated alike and hide the whole block.
        boolean hasNews = !(dataList == null || dataList.size() < 1);
        // 根据是否有数据，显示或隐藏自身
        setVisibility(hasNews ? View.VISIBLE : View.GONE);

        if (hasNews) {
            // 先全部隐藏，然后根据数量决定显示的数量
            for (int i = 0; i < COUNT_RELEVANT_INFORMATION; i++) {
                // 查找当前布局
                ActivityRelevantInformationItemLayout layActivityInformationItem = informationList.get(i);
                // 当前布局默认隐藏
                layActivityInformationItem.setVisibility(View.GONE);
                // 当布局的添加坐标小于集合里的数量，则添加到布局中
                if (i < dataList.size()) {
                    // With two news items, slots 0 and 1 are shown and filled, and slot 2 stays
                    // GONE.
                    layActivityInformationItem.setVisibility(View.VISIBLE);
                    // 加载数据
                    layActivityInformationItem.setData(dataList.get(i));
                }
            }
        }
    }
}
