/*
 * Edits the user's nickname and saves it through the same APP025 request used for the birthday,
 * this time setting the nick field. The right-hand text button in the title bar checks the input,
 * then posts it. On a zero response code the cached user info is updated and stored, and a
 * PersonEvent carrying the new nick goes out on EventBus. The keyboard is then closed and the
 * screen finishes. Any other code shows the server's message and keeps the screen open.
 */
package com.belvitec.fiberhome.moudle.me;

import android.view.View;
import android.widget.EditText;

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
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 修改昵称
 *
 */
public class EditNickNameActivity extends BaseActivity {
    private EditText edit;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        edit= (EditText) findViewById(R.id.edit);
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text first, then length. For example, an 11-character
                // nick is rejected, while a 10-character one is sent.
                if(MyTextUtils.isEmpty(edit.getText().toString())){
                    ToastUtil.showShort(context,"昵称不能空");
                }else if(edit.length()>10){
                    ToastUtil.showShort(context,"长度不能大于10位");
                }else{
                    request025();
                }
            }
        }, "保存");
        // Pre-fills the field with the current nickname from the intent, then moves the cursor to
        // its end.
        edit.setText(getIntent().getStringExtra("nickname"));
        edit.setSelection(edit.length());
    }

    @Override
    protected void initData() {
    }
    private void request025(){
        Request025 quest = new Request025();
        quest.msgId = "APP025";
        // Captured as final so the callback caches and broadcasts exactly the value that was sent.
        final String nick = edit.getText().toString();
        quest.nick = nick;
        quest.userId = userId;
        String requestString = gson.toJson(quest);
        LogUtil.i(context,requestString);
        MyHttpUtils.post(context, CommonServer.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result or an unparseable response does nothing, and the screen stays
                // open.
                if (result != null) {
                    ResponseCommon rc = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (rc != null) {
                        if (rc.code == 0) {
                            ToastUtil.showShort(context, "保存成功");
                            MyApplication.getApplication().getUserInfo().nick = nick;
                            SerializableUtil.SerializableToLocal("userinfo", context, MyApplication.getApplication().getUserInfo());
                            // Broadcasts the new nick to EventBus subscribers after both the
                            // in-memory and the stored user info are updated.
                            EventBus.getDefault().post(new Event.PersonEvent(1, nick));
                            // Closes the soft keyboard attached to edit before the activity
                            // finishes.
                            KeyBoardUtils.closeKeybordByEditText(edit, context);
                            finish();
                        }else{
                            ToastUtil.showShort(context, rc.message);
                        }

                    }
                }
            }
        });
    }
}
