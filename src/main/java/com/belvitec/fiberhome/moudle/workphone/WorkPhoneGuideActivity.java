/*
 * Guide screen for free business calls that shows the remaining monthly call time and the monthly
 * allowance. Its button opens ContactPickActivity. The button stays hidden until the remaining
 * time arrives. It then shows whole minutes, or seconds when under a minute, or becomes gray and
 * disabled when none is left. The allowance text is filled from a separate callback and falls back
 * to 100 when the value is 0.
 */
package com.belvitec.fiberhome.moudle.workphone;

import android.view.View;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.util.IntentUtil;

public class WorkPhoneGuideActivity extends BaseActivity {
    private TextView callEnter;
    private TextView leftTimeView;
    private TextView leftTimeUnitView;
    private TextView text1;
    private TextView text5;

    @Override
    protected int setContentViewResId() {
        return R.layout.work_phone_guide;
    }

    @Override
    protected void initView() {
        if (titleView != null) {
            titleView.addLeftDrawableFinish(this);
        }
        callEnter = getViewById(R.id.call_btn);
        leftTimeView = getViewById(R.id.left_time);
        leftTimeUnitView = getViewById(R.id.left_time_unit);
        callEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.goToActivity(WorkPhoneGuideActivity.this, ContactPickActivity.class);
            }
        });

        text1 = getViewById(R.id.text1);
        text5 = getViewById(R.id.text5);
    }

    @Override
    protected void initData() {
        // Hidden until the remaining-time callback sets its text and enabled state.
        callEnter.setVisibility(View.GONE);
        WorkPhoneUtils.getLeftTime(this, new WorkPhoneUtils.LeftTimeCallback() {
            @Override
            public void callback(long leftTime) {//秒
                // For example, 150 seconds gives 2 minutes and 30 seconds. Only "2 分钟" is shown
                // and the 30 seconds are dropped. A value of 45 shows "45 秒钟".
                long minutes = leftTime / 60;
                long seconds = leftTime % 60;
                callEnter.setVisibility(View.VISIBLE);
                if (minutes > 0) {
                    leftTimeView.setText(String.valueOf(minutes));
                    leftTimeUnitView.setText("分钟");
                    callEnter.setText("免费商务电话(剩余" + minutes + "分钟）");
                } else if (seconds > 0) {
                    leftTimeView.setText(String.valueOf(seconds));
                    leftTimeUnitView.setText("秒钟");
                    callEnter.setText("免费商务电话(剩余" + seconds + "秒钟）");
                } else {
                    callEnter.setText("本月免费时长已用完");
                    callEnter.setBackgroundResource(R.drawable.btn_gray);
                    callEnter.setEnabled(false);
                }
            }
        });
        WorkPhoneUtils.getMaxTime(new WorkPhoneUtils.MaxTimeCallback() {
            @Override
            public void callback(long maxTime) {
                String maxTimeStr;
                // A maximum of 0 is shown as 100. Both descriptive texts below use the same value.
                if (maxTime == 0) {
                    maxTimeStr = "100";//默认赠送100分钟
                } else {
                    maxTimeStr = String.valueOf(maxTime);
                }
                text1.setText("0流量0话费，高清音，免费通话\n带来高效沟通新体验\n每月赠送" + maxTimeStr + "通话时长");
                text5.setText("每月自动获得" + maxTimeStr + "分钟通话时长\n员工拨打0流量0话费\n即使对方未安装悠趣也能拨打");
            }
        });
    }
}
