/*
 * Edits the user's personal signature, kept to at most LEN characters, and saves it to the server.
 * A text watcher shows how many characters are left and cuts longer input back to LEN. Save checks
 * that the trimmed text is not empty, then posts an APP025 request with the text as intro. A
 * code-0 reply updates and persists the cached user info, posts a change event, hides the keyboard
 * and closes the screen. Requests and replies are logged.
 */
package com.belvitec.fiberhome.moudle.me;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request025;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 个性签名
 * 设置个人资料
 */
public class EditSignActivity extends BaseActivity {

    private EditText edit;
    private TextView tv;
    /**
     * Maximum signature length; the watcher, the save check and the prompts all use it.
     */
    private final int LEN = 30;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_sign;
    }

    @Override
    protected void initView() {
        edit = (EditText) findViewById(R.id.edit);
        tv = (TextView) findViewById(R.id.tv);

        addLeftReturnMenu();//左边返回;

        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = edit.getText().toString().trim();//去除空格,检查输入是否合法
                if (TextUtils.isEmpty(str)) {
                    showToast("个性签名不能为空");
                    return;
                } else if (str.length() > LEN) {
                    ToastUtil.showShort(context, "长度不能大于" + LEN);
                    return;
                }
                request025();//请求修改资料操作
            }
        }, "保存");

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                int left = LEN - edit.length();//剩余可输入的字数
                if (left >= 0) {
                    tv.setText("还可输入" + (LEN - edit.length()) + "字");
                } else {
                    ToastUtil.showShort(context, "请限制在" + LEN + "字内");
                    // Truncating calls this watcher again. Example: pasting to 35 chars gives left
                    // = -5, the text is cut to 30, and the second pass finds left = 0 and shows
                    // "还可输入0字".
                    EditSignActivity.this.edit.setText(edit.subSequence(0, LEN));
                    // setText puts the cursor at the start, so it is moved back to the end.
                    EditSignActivity.this.edit.setSelection(EditSignActivity.this.edit.length());
                }
            }
        });

    }

    @Override
    protected void initData() {
        //intent 传递的是sign string类型
        String sign = getIntent().getStringExtra("sign");
        // Setting the text fires the watcher added in initView, so the counter is filled in here.
        // A signature longer than LEN is cut at once and the limit toast is shown. A null extra
        // leaves the box empty.
        edit.setText(sign);
        edit.setSelection(edit.length());//光标跟随字符串的长度
    }

    /**
     * 修改个性签名请求
     */
    private void request025() {
        /***
         * 修改个人资料
         */
        Request025 quest = new Request025();// 根据接口需要使用
        quest.msgId="APP025";
        // The text is read again without trimming, so leading and trailing spaces are kept in the
        // saved intro. It is final so the callback can store the same value.
        final String str = edit.getText().toString();// 接口中的字段
        quest.intro = str;//输入框中的个性签名
        quest.userId = userId;
        String requestString = gson.toJson(quest);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result == null)
                    return;
                LogUtil.i(context, result);
                ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
                if (rc == null)
                    return;
                if (rc.code == 0) {
                    ToastUtil.showShort(context, "保存成功");
                    MyApplication.getApplication().getUserInfo().intro = str;// 修改用户信息里面的值
                    SerializableUtil.SerializableToLocal("userinfo", context,
                            MyApplication.getApplication().getUserInfo());
                    // Code 5 tags this event as a signature change; the payload is the text that
                    // was sent.
                    EventBus.getDefault().post(new Event.PersonEvent(5, str));
                    // The keyboard is hidden before finish so it does not stay open over the
                    // previous screen.
                    KeyBoardUtils.closeKeybordByEditText(edit, context);

                    finish();
                } else {
                    ToastUtil.showShort(context, rc.message);
                }
            }

        });
    }

}
