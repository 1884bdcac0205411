/*
 * Shows the content section of an activity detail: address, an optional map entry, the activity
 * time, the signup window and the HTML description. The description is rendered in a WebView that
 * is built in code and placed inside webContentWrap. The wrap starts collapsed to a fixed height
 * and a toggle switches it to full height. Dates are reformatted from "yyyy-MM-dd HH:mm:ss" to
 * "MM月dd日 HH:mm", and the raw strings are shown whenever parsing fails. The WebView is destroyed
 * when the view is detached from the window.
 */
package com.belvitec.fiberhome.moudle.activity.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvitec.R;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.MyWebView;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.DateUtil;
import com.belvitec.fiberhome.util.SystemUtils;

import java.text.ParseException;

/**
 * 活动详情 活动内容
 */

public class ActivityDetailContentLayout extends LinearLayout {
    private ViewCallback viewCallback;
    /**
     * Expand state, flipped only by the expand toggle.
     */
    private boolean isExpanded = false;
    /**
     * Collapsed size of the description: full width and 46dp tall, converted to pixels with the
     * application context.
     */
    private LinearLayout.LayoutParams layPart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            BaseUtils.dip(MyApplication.getApplication(), 46));
    /**
     * Expanded size: full width and the content's own height.
     */
    private LinearLayout.LayoutParams layAll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    private View layAddressWrapper;
    private View layContentWrapper;
    private View layMap;
    private TextView txAddress;
    private TextView txActTime;
    private TextView txActSignup;

    private FrameLayout webContentWrap;
    private WebView webContent;

    private View layExpandProfile;
    private ImageView imgExpandProfileState;

    public ActivityDetailContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewCallback = (ViewCallback) context;

        LayoutInflater.from(context).inflate(R.layout.activity_activity_detail_info_part_content, this);

        layAddressWrapper = findViewById(R.id.lay_address_wrapper);
        layContentWrapper = findViewById(R.id.lay_content_wrapper);
        layMap = findViewById(R.id.lay_map);
        txAddress = (TextView) findViewById(R.id.tx_address);
        txActTime = (TextView) findViewById(R.id.tx_act_time);
        txActSignup = (TextView) findViewById(R.id.tx_act_signup);

        webContentWrap = (FrameLayout) findViewById(R.id.web_content_wrap);
        // The WebView is created with the application context instead of the inflating context and
        // added to the wrap by hand, not inflated from the layout.
        webContent = new MyWebView(MyApplication.getContext());
        SystemUtils.removeUnsafeJsIntf(webContent);
        webContentWrap.addView(webContent);
        layExpandProfile = findViewById(R.id.lay_expand_profile);
        imgExpandProfileState = (ImageView) findViewById(R.id.img_expand_profile_state);
    }

    public ActivityDetailContentLayout(Context context) {
        this(context, null);
    }

    //设置数据
    public void setData(String address, String mapUrl, String startDate, String endDate, String applyStartDate, String applyEndDate, String actContent) {
        boolean hasActAddress = !TextUtils.isEmpty(address);
        //地址
        layAddressWrapper.setVisibility(hasActAddress ? VISIBLE : GONE);
        if (hasActAddress) {
            txAddress.setText(address);
        }

        //地图
        boolean hasMap = !TextUtils.isEmpty(mapUrl);
        layMap.setVisibility(hasMap ? VISIBLE : GONE);
        if (hasMap) {
            // A map click reports code 133 to the host; without a map URL the entry is hidden and
            // no listener is set.
            layMap.setOnClickListener(v -> {
                // 133: open the map
                viewCallback.onViewCallback(133);
            });
        }

        String timeInfo;
        try {
            // Both ends go through the same conversion, so if either one fails to parse, the catch
            // shows both raw strings.
            String startDateInfo = DateUtil.convert(startDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
            String endDateInfo = DateUtil.convert(endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
            timeInfo = "活动时间：" + startDateInfo + "至" + endDateInfo;
            txActTime.setText(timeInfo);
        } catch (ParseException e) {
            timeInfo = "活动时间：" + startDate + "至" + endDate;
            txActTime.setText(timeInfo);
        }

        boolean hasApplyStartDate = !TextUtils.isEmpty(applyStartDate);
        boolean hasApplyEndDate = !TextUtils.isEmpty(applyEndDate);
        String startApplyDateInfo = "";
        String endApplyDateInfo;
        // Three cases: with a start date, show "start 至 end"; with only an end date, show "(截止)
        // end"; with neither, hide the row.
        if (hasApplyStartDate) {
            try {
                startApplyDateInfo = DateUtil.convert(applyStartDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                if (hasApplyEndDate) {
                    endApplyDateInfo = DateUtil.convert(applyEndDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                } else {
                    // Without its own end date, the signup window is shown as ending at the
                    // activity's end date.
                    endApplyDateInfo = DateUtil.convert(endDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                }
                timeInfo = "报名时间：" + startApplyDateInfo + "至" + endApplyDateInfo;
                txActSignup.setText(timeInfo);
            } catch (ParseException e) {
                // startApplyDateInfo keeps what was converted before the failure (empty if the
                // start failed), and the end is shown as the raw applyEndDate.
                timeInfo = "报名时间：" + startApplyDateInfo + "至" + applyEndDate;
                txActSignup.setText(timeInfo);
            }
        } else if (hasApplyEndDate) {
            try {
                endApplyDateInfo = DateUtil.convert(applyEndDate, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
                timeInfo = "报名时间：(截止) " + endApplyDateInfo;
                txActSignup.setText(timeInfo);
            } catch (ParseException e) {
                timeInfo = "报名时间：(截止) " + applyEndDate;
                txActSignup.setText(timeInfo);
            }
        } else {
            txActSignup.setVisibility(GONE);
        }

        boolean hasActContent = !TextUtils.isEmpty(actContent);
        layContentWrapper.setVisibility(hasActContent ? VISIBLE : GONE);
        // Each bind resets the description to the collapsed 46dp height; requestLayout makes the
        // new size apply.
        webContentWrap.setLayoutParams(layPart);
        webContent.requestLayout();
        if (hasActContent) {
            // Loads the HTML as UTF-8 with a null base URL; with empty content the WebView keeps
            // whatever it showed before, but its container is hidden.
            webContent.loadDataWithBaseURL(null, actContent, "text/html", "UTF-8", null);
        }

        // Each click flips isExpanded, switches the wrap between the collapsed and full layout
        // params, and swaps the arrow icon to match.
        layExpandProfile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpanded = !isExpanded;
                webContentWrap.setLayoutParams(isExpanded ? layAll : layPart);
                webContent.requestLayout();
                imgExpandProfileState.setImageResource(isExpanded ? R.drawable.ic_more_back : R.drawable.ic_more);
            }
        });
    }

    //显示Toast
    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the WebView's children and destroys it, so it cannot be used again after this
        // view has left the window.
        if (webContent != null) {
            webContent.removeAllViews();
            webContent.destroy();
        }
    }
}
