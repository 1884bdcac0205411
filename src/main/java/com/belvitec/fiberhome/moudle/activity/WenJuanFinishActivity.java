/*
 * Shows a completion screen for the named questionnaire with a three-second countdown, then
 * returns to ActivityDetailInfoActivity with a success flag. initData shows 3 and schedules the
 * first tick; each handler tick shows the count and then either reschedules and decrements or, at
 * 0, navigates. The screen shows 3, then 2, 1 and 0, so navigation happens about three seconds
 * after start.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;

public class WenJuanFinishActivity extends BaseActivity {
    
    private TextView finishtime;
    private TextView title;
    private String name;
    
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_activity_wenjuan_finish;
    }

    @Override
    protected void initView() {
        finishtime = (TextView) findViewById(R.id.wenjuan_finish_time);
        title = (TextView) findViewById(R.id.title);
        name = getIntent().getExtras().getString("name");
        title.setText("关于" + name + "的调查问卷");
    }

    private int count = 3;
    
    @Override
    protected void initData() {
        finishtime.setText(count + "秒");
        count--;
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finishtime.setText(count + "秒");
            if (count <= 0) {
                Intent intent = new Intent(WenJuanFinishActivity.this, ActivityDetailInfoActivity.class);
                intent.putExtra("success", true);
                // CLEAR_TOP with SINGLE_TOP brings back an existing detail screen in the task
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                WenJuanFinishActivity.this.finish();
                handler.removeMessages(0);
            } else {
                // onDestroy nulls handler, and this check stops any rescheduling after that.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 1000);
                    count--;
                }
            }
        };
    };    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so no navigation happens after the screen is gone.
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
    }
    
    @Override
    public void onBackPressed() {
    }
}
