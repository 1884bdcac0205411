/*
 * Lets the user pick a new birthday on a date picker and sends it to the server as an APP025
 * request. initData seeds the picker from the "birthday" intent extra, read as yyyy-MM-dd. The
 * save button joins year, month and day from the picker and posts the result. On a zero response
 * code the activity returns the new value with result code 2001, updates and stores the cached
 * user info, and closes. A null result or any other nonzero code except 5 shows a failure toast
 * and also closes. Code 5, or a response that cannot be parsed, keeps the screen open.
 */
package com.belvitec.fiberhome.moudle.me;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditBirthdayActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_cancel;
    private Button btn_save;
    private MDatePicker datePicker;
    private String zone;
    private String encode;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_me_edit_birthday;
    }

    @Override
    protected void initView() {
        btn_cancel = (Button) findViewById(R.id.btn_birthday_cancle);
        btn_save = (Button) findViewById(R.id.btn_birthday_save);
        datePicker = (MDatePicker) findViewById(R.id.birthday_date);
    }

    @Override
    protected void initData() {
        // A date that fails to parse is only printed, and the picker stays at whatever date it
        // already shows.
        String birthday = getIntent().getStringExtra("birthday");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(birthday);
            datePicker.setDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same transition as the cancel button, so both exits animate alike.
        overridePendingTransition(R.anim.base_in, R.anim.base_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_birthday_cancle:
                finish();
                overridePendingTransition(R.anim.base_in, R.anim.base_out);
                break;

            case R.id.btn_birthday_save:
                // Plain concatenation adds no zero padding of its own, so the string follows
                // exactly what getYear, getMonth and getDay return.
                String birthday = datePicker.getYear() + "-" + datePicker.getMonth() + "-" + datePicker.getDay();
                LogUtil.i(birthday);
                request025(birthday);
                break;
        }
    }

    /**
     * Sends only msgId, birth and userId; birthday is final so the callback can hand back and
     * cache the same value.
     */
    private void request025(final String birthday) {
        Request025 quest = new Request025();
        quest.msgId = "APP025";
        quest.birth = birthday;
        quest.userId = userId;
        String requestString = gson.toJson(quest);
        LogUtil.i(requestString);
        MyHttpUtils.post(getApplicationContext(), CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result counts as failure: a toast is shown, then control falls through to
                // finish below.
                if (result == null) {
                    ToastUtil.showShort(getApplicationContext(), "修改生日信息失败");
                } else {
                    ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                    // An unparseable response returns early and keeps the screen open.
                    if (common == null) return;
                    if (common.code == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("birthday", birthday);
                        // Result code 2001 with the birthday extra passes the new value back to
                        // the starting activity.
                        setResult(2001, intent);
                        MyApplication.getApplication().getUserInfo().birth = birthday;
                        // Writes the updated cached user info locally under the "userinfo" key.
                        SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
                        ToastUtil.showShort(getApplicationContext(), "修改生日信息成功");
                    } else if (common.code == 5) {
                        ToastUtil.showShort(common.message);
                        return;
                    } else {
                        ToastUtil.showShort(getApplicationContext(), "修改生日信息失败");

                    }
                }
                // Reached after a null result, after success and after any other nonzero code.
                finish();
                overridePendingTransition(R.anim.base_in, R.anim.base_out);
            }
        });
    }
}
