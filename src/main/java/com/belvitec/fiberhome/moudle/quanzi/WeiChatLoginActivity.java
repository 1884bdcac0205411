/*
 * Lets the user confirm or end a login of the web version from the phone, keyed by a uuid kept in
 * preferences. initView reads the login flag and the uuid. initData then draws either the
 * confirm-login state or the logged-in state. Button clicks lead to requestLogin or, through a
 * confirmation dialog, to requestExit. Both post the same RequestCAHT001 shape to the same
 * endpoint and differ only in the flag and in what they do on success. Success updates
 * MyApplication.isWebLogin, may post a weiChatEvent of type 1, and closes the screen; a type 2
 * event from elsewhere also closes it.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.RequestCAHT001;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class WeiChatLoginActivity extends BaseActivity {
    private Button btn_login;
    private TextView btn_cancel;
    private TextView tv_desc;
    private String uuid;
    /**
     * True when the screen opens on a web session that is already logged in, and it chooses which
     * state initData draws. Inside requestLogin the parameter of the same name hides this field.
     */
    private boolean isLogin;
    @Override
    protected int setContentViewResId() {
        // Enables the base class's event registration, set here before the layout id is handed
        // back.
        setRegisterEvent(true);
        return R.layout.activity_weichatlogin;
    }

    @Override
    protected void initView() {
         // A missing "login" extra counts as not logged in. The uuid read next defaults to null
         // and is sent unchanged in every request.
         isLogin=getIntent().getExtras().getBoolean("login",false);
        uuid= PreferenceUtils.getPrefString(this, "uuid", null);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        tv_desc= (TextView) findViewById(R.id.tv_desc);
        btn_login= (Button) findViewById(R.id.btn_login);
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initData also sets a listener on this button, and only the listener set last fires.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin(true);
            }
        });
    }

    @Override
    protected void initData() {
        // The logged-in state hides the cancel link and turns the main button into an exit that
        // asks for confirmation first. Otherwise the button confirms the login.
        if(isLogin){
            tv_desc.setText("网页版悠趣已登录");
            btn_login.setText("退出悠趣网页版");
            btn_cancel.setVisibility(View.GONE);
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExitDialog();
                }
            });
        }else{
            tv_desc.setText("网页版悠趣确认登录");
            btn_login.setText("登录");
            btn_cancel.setVisibility(View.VISIBLE);
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestLogin(true);
                }
            });
        }
    }
    /**
     * Declines by sending the login request with the flag false. This shows the exiting spinner
     * and, on code 0, only closes the screen without touching isWebLogin.
     */
    public void cancel(View v){
        requestLogin(false);
    }
    /**
     * Shared by confirm and decline. The flag picks the spinner text, goes into the request body,
     * and decides on success whether the web login is recorded.
     */
    public void requestLogin(final boolean isLogin){
        if(isLogin){
            showLoadingDialog("正在登录中");
        }else{
            showLoadingDialog("正在退出中");
        }
        RequestCAHT001 request=new RequestCAHT001();
        request.id= MyApplication.getApplication().getUserInfo().getId();
        request.isLogin=isLogin;
        request.uuid=uuid;
        String requestString=new Gson().toJson(request);
        LogUtil.i(requestString);
        MyHttpUtils.post(this, Servers.server_network_weichat, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                LogUtil.i(result);
                dismissLoadingDialog();
                // A null result or an unparsable body leaves the screen open with the spinner
                // gone. Only a parsed non-zero code shows the server message.
                if(result!=null){
                    BaseResponse response=GsonUtils.fromJson(result,BaseResponse.class);
                    if(response!=null){
                        if(response.code==0){
                            // Only a confirmed login sets isWebLogin, redraws the logged-in state
                            // and posts type 1. A declined login goes straight to finish, so both
                            // paths close the screen on code 0.
                            if(isLogin){
                                MyApplication.getApplication().isWebLogin=true;
                                tv_desc.setText("网页版悠趣已登录");
                                btn_login.setText("退出悠趣网页版");
                                btn_cancel.setVisibility(View.GONE);
                                btn_login.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showExitDialog();
                                    }
                                });
                                EventBus.getDefault().post(new Event.weiChatEvent(1));
                            }
                            finish();
                        } else{
                            ToastUtil.showShort(response.message);
                        }
                    }
                }
            }
        });
    }
    private void showExitDialog() {
        // 自定义Dialog
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null);
        // The base class's context is cast to this activity, so the dialog is built on this
        // screen.
        final Dialog dialog = DialogUtil.getMenuDialog((WeiChatLoginActivity) context, mView, Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("退出");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提示");
        msgView.setText("是否退出网页版悠趣");
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        // Confirming goes to requestExit rather than requestLogin(false), so a successful exit
        // also clears isWebLogin and posts type 1.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                requestExit();
            }
        });
        dialog.show();
    }
    /**
     * Handles only type 2, which records the web session as ended and closes the screen. Type 1,
     * which this class posts itself, is ignored here.
     */
    public void onEventMainThread(Event.weiChatEvent event){
        if(event.type==2){
            MyApplication.getApplication().isWebLogin=false;
            finish();
        }
    }

    /**
     * Sends the same request as requestLogin(false). On success it also clears isWebLogin, redraws
     * the confirm-login state and posts a type 1 event before closing.
     */
    public void requestExit(){
            showLoadingDialog("正在退出中");
        RequestCAHT001 request=new RequestCAHT001();
        request.id= MyApplication.getApplication().getUserInfo().getId();
        request.isLogin=false;
        request.uuid=uuid;
        String requestString=new Gson().toJson(request);
        LogUtil.i(requestString);
        MyHttpUtils.post(this, Servers.server_network_weichat, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                LogUtil.i(result);
                if(result!=null){
                    BaseResponse response=GsonUtils.fromJson(result,BaseResponse.class);
                    if(response!=null){
                        if(response.code==0){
                                MyApplication.getApplication().isWebLogin=false;
                                tv_desc.setText("网页版悠趣确认登录");
                                btn_login.setText("登录");
                                btn_cancel.setVisibility(View.VISIBLE);
                                btn_login.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestLogin(true);
                                    }
                                });
                                EventBus.getDefault().post(new Event.weiChatEvent(1));
                            finish();
                        } else{
                            ToastUtil.showShort(response.message);
                        }
                    }
                }
            }
        });

    }
}
