/*
 * Edits the user's sex on a two-choice screen and saves it to the server. The current value comes
 * from the "sex" intent extra and is kept in the sex field as the string "true" or "false".
 * Tapping a row moves the selected icon and updates the field. The title bar's "保存" button sends
 * that string in an APP025 request. Only when the server answers with code 0 does the screen
 * change the cached user info, write it to local storage, post a change event and close.
 */
package com.belvitec.fiberhome.moudle.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 设置个人资料-》性别
 * 修改性别
 */
public class EditSexActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout boyLayout, girlLayout;
    private ImageView boyView, girlView;

    /**
     * 接口中的字段
     */
    private String sex;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_sex;
    }

    @Override
    protected void initView() {
        boyLayout = (RelativeLayout) findViewById(R.id.boy_layout);
        girlLayout = (RelativeLayout) findViewById(R.id.girl_layout);
        boyView = (ImageView) findViewById(R.id.boy_select);
        girlView = (ImageView) findViewById(R.id.girl_select);

        addLeftReturnMenu();//左边返回;

        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request025();
            }
        }, "保存");

        boyLayout.setOnClickListener(this);
        girlLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra defaults to true, so the boy row starts selected; this relies on the
        // icon views already found in initView.
        boolean sex = getIntent().getBooleanExtra("sex", true);
        if (sex) {
            this.sex = "true";
            // Only the chosen row's icon is set here; the other keeps whatever image the layout
            // gives it.
            boyView.setImageResource(R.drawable.icon_data_select);
        } else {
            this.sex = "false";
            girlView.setImageResource(R.drawable.icon_data_select);
        }
    }

    @Override
    public void onClick(View v) {
        //选择男女
        boyView.setImageResource(R.drawable.icon_data_select2);
        // Both icons are reset first so that after the switch exactly one row shows the selected
        // image.
        girlView.setImageResource(R.drawable.icon_data_select2);
        switch (v.getId()) {
            case R.id.boy_layout: {
                boyView.setImageResource(R.drawable.icon_data_select);
                sex = "true";
                break;
            }
            case R.id.girl_layout: {
                girlView.setImageResource(R.drawable.icon_data_select);
                sex = "false";
                break;
            }
        }
    }


    /**
     * 修改个人资料接口
     * 需要传入的参数 sex
     */
    private void request025() {
        /**
         * 修改个人资料
         */
        Request025 quest = new Request025();
        quest.msgId = "APP025";
        quest.sex = sex;
        quest.userId = userId;
        // The request is sent even if the value was not changed.
        String requestString = gson.toJson(quest);
        MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null body or one that Gson cannot parse is dropped silently, leaving the
                // screen open with no message.
                if (result == null) {
                    return;
                }
                ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
                if (rc == null) {
                    return;
                }
                if (rc.code == 0) {
                    //保存成功
                    ToastUtil.showShort(context, "保存成功");
                    // The cache is updated only after the server confirms, so a failed save leaves
                    // the stored sex unchanged.
                    MyApplication.getApplication().getUserInfo().sex = sex;//(修改用户信息中的sex的值)
                    //需要进行本地化处理
                    SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
                    //通知个人资料已修改
                    EventBus.getDefault().post(new Event.PersonEvent(3, sex));
                    finish();
                } else {
                    // Any non-zero code shows the server's message and keeps the screen open so
                    // the user can retry.
                    ToastUtil.showShort(context, rc.message);
                }
            }
        });
    }
}
