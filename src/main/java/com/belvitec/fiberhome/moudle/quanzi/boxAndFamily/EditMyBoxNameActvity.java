/*
 * Renames a box. initView reads the list position and the serialized Box from the intent and
 * prefills the field with its nick. The right "确定" button validates the trimmed text and calls
 * requestData, which posts a TV003 request carrying the box mac and the new nick. On code 0 it
 * posts EditBoxEvent with the position and name, then finishes.
 */
package com.belvitec.fiberhome.moudle.quanzi.boxAndFamily;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request021;
import com.belvitec.fiberhome.http.response.Response021;
import com.belvitec.fiberhome.http.response.Response191;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class EditMyBoxNameActvity extends BaseActivity {
    public static final int REQUEST_CODE = 11;//编辑TV的昵称的请求码
    private int position;
    private Response191.Box box;
    private EditText edit;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_myboxname;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // getExtras() must be non-null here, and getInt returns 0 when "position" is absent.
        position = getIntent().getExtras().getInt("position");
        box = (Response191.Box) getIntent().getSerializableExtra("box");
        edit = (EditText) findViewById(R.id.edit);

        titleView.addRightText(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed before checking. For example, "   " becomes empty and is
                // rejected, and 31 characters after trimming are rejected as too long.
                String str = edit.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.showShort(context, "盒子名称不能空");
                } else if (str.length() > 30) {
                    ToastUtil.showShort(context, "盒子名称不能超过30位");
                } else {
                    requestData();
                }

            }
        }, "确定");


        edit.setText(box.nick);
        // Puts the cursor after the existing name. This relies on box.nick being non-null.
        edit.setSelection(box.nick.length());

    }

    @Override
    protected void initData() {

    }

    private void requestData() {
        Request021 request021=new Request021();
        request021.msgId="TV003";
        request021.mac=box.mac;
        // The nick is read and trimmed again from the field instead of reusing the validated
        // string.
        request021.nick=edit.getText().toString().trim();
        String requestString = gson.toJson(request021);// 得到JSON字符串
        LogUtil.i(context, requestString);

        MyHttpUtils.post(context, Servers.server_network_tv, requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                // The keyboard is closed on every callback, before the result is checked.
                KeyBoardUtils.closeKeybordByEditText(edit,context);
                if (result != null) {
                    LogUtil.i(context, result);
                    Response021 response = GsonUtils.fromJson(result, Response021.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "修改成功");
                            // The position lets the receiver of EditBoxEvent know which box in its
                            // list to update with the new name.
                            EventBus.getDefault().post(new BoxEvent.EditBoxEvent(position,edit.getText().toString().trim()));
                            finish();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });

    }

}
