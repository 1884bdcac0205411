/*
 * Drives the login screen. It pre-fills account, password and avatar from the session's current
 * user, offers one remembered previous account to switch to or forget, and hands the entered
 * credentials plus the push client id to LoginControl. initData relies on initView having run
 * first, because freshUser writes into the views that initView looks up. On a successful login it
 * refreshes work-phone contacts, opens MainActivity and finishes itself. Two static entry points
 * mark the cached user offline, close every activity, turn off auto-login and relaunch this screen
 * with extras that initData reads to pick a dialog.
 */
package com.belvitec.fiberhome.moudle.register_login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgread.NotificationCenter;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoggedUser;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.push.PushHelper;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.opensource.glide.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class NewLoginActivity extends BaseActivity {
    private ImageView headIV;
    private EditText phoneET;
    private EditText passwordET;
    private Button loginBTN;
    private Button moreAccountBTN;
    private View line_name;
    private View line_psd;
    private View historyLayout;
    private TextView phoneTxt;
    private Button deleteHistoryBTN;
    /**
     * Holds the login-problem menu so its item handlers can dismiss it; the local dialogs in both
     * displayLogoutDialog methods shadow this field and do not touch it.
     */
    private Dialog dialog;
    /**
     * Previous account from UserSession and may be null; it sets the history row text and whether
     * the delete button shows.
     */
    private LoggedUser lastUser;
    private LoggedUser currentUser;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_login_new;
    }

    @Override
    protected void initView() {
        headIV = (ImageView) findViewById(R.id.iv_logo);
        phoneET = (EditText) findViewById(R.id.edit_name);
        passwordET = (EditText) findViewById(R.id.edit_psd);
        moreAccountBTN = (Button) findViewById(R.id.show_more_account);
        line_name = findViewById(R.id.line_name);
        line_psd = findViewById(R.id.line_psd);

        // The focus listener below is registered after requestFocus, so the phone underline's
        // initial highlight has to be set by hand here.
        line_name.setBackgroundResource(R.color.line_edit_focus);
        phoneET.requestFocus();

        historyLayout = findViewById(R.id.phone_history);
        phoneTxt = (TextView) historyLayout.findViewById(R.id.phone_txt);
        deleteHistoryBTN = (Button) historyLayout.findViewById(R.id.delete);

        findViewById(R.id.login_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogProblemDialog();
            }
        });

        findViewById(R.id.login_newuser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirstPageActivity.toActivity(NewLoginActivity.this, false);
            }
        });

        loginBTN = (Button) findViewById(R.id.btn_login);
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginAction();
            }
        });

        // Both focus listeners only swap the underline colour between the focus and normal colour
        // resources.
        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    line_name.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_name.setBackgroundResource(R.color.line_edit);
                }
            }
        });

        passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    line_psd.setBackgroundResource(R.color.line_edit_focus);
                } else {
                    line_psd.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard GO action triggers a login. Returning false still lets the
                // editor run its default handling.
                if (i == EditorInfo.IME_ACTION_GO) {
                    KeyBoardUtils.closeKeybordByEditText(passwordET, getApplicationContext());
                    loginAction();
                }
                return false;
            }
        });

        // A single watcher is shared by both fields, so a change in either re-checks both.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneET.getText().toString().trim();
                String psd = passwordET.getText().toString();
                // The phone is trimmed but the password is not, so a phone of "  " keeps the
                // button disabled while a password of one space enables it.
                if (phone.length() > 0 && psd.length() > 0) {
                    loginBTN.setEnabled(true);
                } else {
                    loginBTN.setEnabled(false);
                }
            }
        };

        phoneET.addTextChangedListener(tw);
        passwordET.addTextChangedListener(tw);
        new NoCNInputFilter(passwordET);

        moreAccountBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's selected state doubles as the show/hide flag for the history row,
                // flipping on every tap.
                moreAccountBTN.setSelected(!moreAccountBTN.isSelected());
                showPhoneHistory(moreAccountBTN.isSelected());
            }
        });
        // Forgetting the account also collapses the row first. Calling freshUser afterwards
        // re-reads the session so the row text becomes empty.
        deleteHistoryBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreAccountBTN.setSelected(false);
                showPhoneHistory(false);
                UserSession.session().removeLastUser();
                freshUser();
            }
        });

        // Tapping the remembered account makes it the session's current user, and freshUser then
        // fills the fields and avatar from it. The tap is ignored when no account is remembered.
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastUser != null) {
                    moreAccountBTN.setSelected(false);
                    showPhoneHistory(false);
                    UserSession.session().setCurrentUser(lastUser);
                    freshUser();
                }

            }
        });
    }


    /**
     * The row is shown whenever isShow is true, even with no remembered account, but the delete
     * button appears only when lastUser exists.
     */
    private void showPhoneHistory(boolean isShow) {
        if (isShow) {
            historyLayout.setVisibility(View.VISIBLE);
            if (lastUser != null) {
                deleteHistoryBTN.setVisibility(View.VISIBLE);
            } else {
                deleteHistoryBTN.setVisibility(View.GONE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Fields are filled before any dialog opens, because the dialogs' confirm buttons log in
        // with whatever the fields hold.
        freshUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The flags are checked in this order and only the first true one is acted on.
            // logoutByOther sets isLogoutByOthers, and logoutTokenExpired sets tokenExpired.
            if (bundle.getBoolean("isLogoutByOthers")) {
                displayLogoutDialog();
            } else if (bundle.getBoolean("isLogoutByLeaveOffice")) {
                String message = bundle.getString("leaveMessage");
                displayLogoutDialog(message);
            } else if (bundle.getBoolean("tokenExpired")) {
                // no dialog for an expired token, the normal login flow goes on
                bundle.getString("leaveMessage");
            }
        }
    }

    /**
     * Builds a dialog that the back key and outside touches cannot close. Cancel just dismisses it
     * and leaves the user on this screen, while confirm runs loginAction with the current field
     * contents. The message comes from the leaveMessage extra.
     */
    private void displayLogoutDialog(String message) {
        final Dialog dialog = DialogUtil.getMenuDialog(NewLoginActivity.this,
                LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setText("重新登录");

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提醒");
        msgView.setText(message);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loginAction();
            }
        });
        dialog.show();
    }

    /**
     * Same layout and behaviour as the one-argument version, but with a fixed message and a
     * different confirm label.
     */
    private void displayLogoutDialog() {
        final Dialog dialog = DialogUtil.getMenuDialog(NewLoginActivity.this,
                LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null),
                Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        confirm.setText("确定");

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        titleView.setText("提醒");
        msgView.setText("您的悠趣账号已在其他手机登录，请重新登录。");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loginAction();
            }
        });
        dialog.show();
    }

    private void freshUser() {
        // The session is re-read on every call, so a switch or delete just made is reflected.
        currentUser = UserSession.session().getCurrentUser();
        lastUser = UserSession.session().getLastUser();
        // Fields and avatar are overwritten only when a current user exists; otherwise the text
        // already in the fields stays.
        if (currentUser != null) {
            phoneET.setText(currentUser.account);
            passwordET.setText(currentUser.password);
            // The avatar URL is resolved through ResServer and loaded with the application
            // context, cropped to a circle. The placeholder shows until the load finishes.
            Glide.with(MyApplication.getApplication()).load(ResServer.getAbsCommResUrl(currentUser.txpic))
                    .placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(this)).into(headIV);
        }
        if (lastUser != null) {
            phoneTxt.setText(lastUser.account);
        } else {
            phoneTxt.setText("");
        }

    }


    /**
     * The loading dialog is shown before the request and dismissed in both callbacks, so every
     * outcome closes it.
     */
    private void loginAction() {
        String phone = phoneET.getText().toString().trim();
        String psd = passwordET.getText().toString();
        String cid = PushHelper.getGetuiPushCid(context);
        showLoadingDialog();
        CallBack callBack = new CallBack() {
            @Override
            public void success() {
                dismissLoadingDialog();
                WorkPhoneUtils.updateContactNumber();
                // Finishing here removes the login screen, so backing out of MainActivity does not
                // return to it.
                IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                finish();
            }

            @Override
            public void fail(String errorMessage) {
                // Failure only closes the loading dialog and shows no message here. The fields
                // stay filled so the user can retry.
                dismissLoadingDialog();
            }
        };
        //本地只保存md5密码：被迫下线后重新登录时密码框为空，用md5密码登录
        if (TextUtils.isEmpty(psd)) {
            // The login button is disabled while the password is empty, so this branch is reached
            // through the keyboard GO action or a logout dialog's confirm. A missing preference
            // yields an empty string.
            LoginControl.performLoginMD5(this, phone, PreferenceUtils.getPrefString(context, "md5password", ""), cid, callBack);
        } else {
            LoginControl.performLogin(this, phone, psd, cid, callBack);
        }
    }


    private void showLogProblemDialog() {
        // Each menu entry dismisses the stored dialog before opening PhoneActivity, passing 1 for
        // one entry and 0 for the other.
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(NewLoginActivity.this, 1);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("使用验证码登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PhoneActivity.toActivity(NewLoginActivity.this, 0);
            }
        }));

        // The field is reassigned on every open, so the handlers above dismiss whichever menu was
        // shown last.
        dialog = DialogUtil.CenterMenuBuidler.init(this).create(menuList, true, true).show();
    }

    /**
     * Does nothing at all when no UserInfo is cached, in which case the screen is not relaunched.
     * Otherwise it marks the user offline, closes all activities, disables auto-login and clears
     * notifications, then opens this screen with the isLogoutByOthers flag and the stored username
     * and password as extras.
     */
    public static void logoutByOther(Context context) {
        PreferenceUtils.getPrefLong(context, "pref_last_login_time", 0L);
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        if (userInfo != null) {
            userInfo.isOnLine = false;
            MyApplication.getApplication().setUserInfo(userInfo);
            ActivityCollector.finishAll();
            PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);
            NotificationCenter.removeAllNotification();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isLogoutByOthers", true);
            bundle.putString("phone_number", PreferenceUtils.getPrefString(context, "username", ""));
            bundle.putString("password", PreferenceUtils.getPrefString(context, "password", ""));
            IntentUtil.goToActivity(context, NewLoginActivity.class, bundle);
        }
    }

    /**
     * Unlike logoutByOther, this always closes all activities and relaunches the screen, and it
     * also clears the cached token when a user is present. The tokenExpired flag makes initData
     * show no dialog.
     */
    public static void logoutTokenExpired(Context context, String tokenMessage) {
        ActivityCollector.finishAll();
        PreferenceUtils.setPrefBoolean(context, "isAutoLogin", false);
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        NotificationCenter.removeAllNotification();
        if (userInfo != null) {
            userInfo.isOnLine = false;
            userInfo.usertoken = null;
            MyApplication.getApplication().setUserInfo(userInfo);
        }

        Bundle bundle = new Bundle();
        bundle.putString("leaveMessage", tokenMessage);
        bundle.putBoolean("tokenExpired", true);
        IntentUtil.goToActivity(context, NewLoginActivity.class, bundle);
    }

}
