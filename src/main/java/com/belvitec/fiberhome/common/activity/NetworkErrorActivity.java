/*
 * Shows an error screen, and while it is open it counts new-message broadcasts and displays the
 * running count in brackets. The receiver is registered in initData and unregistered in onDestroy,
 * so the count covers only this instance's lifetime and starts at zero for each new one. Tapping
 * the back area closes the screen.
 */
package com.belvitec.fiberhome.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;

/**
 * Des: 网络错误
 */

public class NetworkErrorActivity extends BaseActivity {

    private ViewGroup backLay;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast of the refresh action adds one; for example, three broadcasts show
            // "(3)". This relies on initView having already set unreadCntView.
            unreadCnt++;
            unreadCntView.setText("(" + unreadCnt + ")");
        }
    };
    private TextView unreadCntView;
    private int unreadCnt = 0;

    @Override
    protected int setContentViewResId() {
        return R.layout.network_error_lay;
    }

    @Override
    protected void initView() {
        backLay = (ViewGroup) getViewById(R.id.back_lay);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        unreadCntView = (TextView) getViewById(R.id.unread_count);
    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belvitec.ui.quanzi.ACTION_REFRESH_QUANZI_NEW_MESSAGE");
        // Must stay paired with unregisterReceiver in onDestroy, or the receiver outlives the
        // activity.
        registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
    }

    public static void into(Activity context){
        Intent i = new Intent(context,NetworkErrorActivity.class);
        context.startActivity(i);
    }
}
