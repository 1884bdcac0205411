/*
 * Collects a relation, an impression and, for new contacts, a remark and a message, then sends a
 * family request to the server. The isExit extra splits the screen into two modes. One adds an
 * existing user, whose id, name, avatar and sex come from extras and show in a header, through
 * submit. The other invites a phone number through submit2. Six relation boxes act as a single
 * choice through selectedResId, which onClick and reSet keep in step. The "more" box opens
 * MoreActivity, and a relation handed back arrives through onNewIntent. A layout listener hides
 * the submit button while the content view is much shorter than the window.
 */
package com.belvitec.fiberhome.moudle.quanzi.boxAndFamily;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request037;
import com.belvitec.fiberhome.http.request.Request134;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.contacts.AddContactsActivity;
import com.belvitec.fiberhome.moudle.contacts.NewContactsActivity;
import com.belvitec.fiberhome.moudle.me.MoreActivity;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import de.greenrobot.event.EventBus;

public class AddFamilyDetailActvity extends BaseActivity implements View.OnClickListener {
    private EditText ev_remark;
    private EditText ev_impression;
    private EditText et_msg;
    private Button btn_submit;
    private TextView tv_family_ba;
    private TextView tv_family_nv;
    private TextView tv_family_er;
    private TextView tv_family_ma;
    private TextView tv_family_ai;
    private TextView tv_family_more;
    /**
     * Id of the highlighted relation box. Starting on tv_family_more means nothing is chosen yet,
     * and both submit methods refuse while it holds that value. The value -2 means the relation
     * came from onNewIntent.
     */
    private int selectedResId = R.id.tv_family_more;
    /**
     * Left padding of tv_family_ba, put back after every background change because a new
     * background can replace a view's padding.
     */
    private int left;
    /**
     * Relation text sent to the server. It comes from onNewIntent, or from the chosen box's label
     * at submit time.
     */
    private String relation;
    private String phone;
    private View rootView;
    private String id;
    private String name;
    private String txpic;
    private boolean sex;
    private ImageView info_icon;
    private TextView info_name;
    private ImageView info_sex_icon;
    private View info_view;
    private View view_line;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_addfamily_detail;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -2 matches no view, so submit keeps the relation passed in and reSet falls through to
        // clearing the more box. Example: an intent whose relation extra is R sets selectedResId
        // to -2 and relation to R, and the next submit sends R.
        selectedResId = -2;
        relation=intent.getStringExtra("relation");
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        rootView = findViewById(R.id.root_view);
        view_line= findViewById(R.id.view_line);
        // Compares the height of the window's root view with this view's height. A gap of more
        // than 100 px hides the submit button, and anything less shows it again. Example: 1920
        // against 1100 gives 820, so the button is hidden.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();

                if (heightDiff > 100) {

                    btn_submit.setVisibility(View.GONE);
                } else {
                    btn_submit.setVisibility(View.VISIBLE);
                }
            }
        });
        phone = getIntent().getStringExtra("phone");
        // Without isExit the user fields stay null and the screen runs in invite-by-phone mode.
        final boolean isExit = getIntent().getBooleanExtra("isExit", false);
        if (isExit) {
            id = getIntent().getStringExtra("userId");
            name = getIntent().getStringExtra("name");
            txpic = getIntent().getStringExtra("txpic");
            sex = getIntent().getBooleanExtra("sex", false);
        }
        info_icon = (ImageView) findViewById(R.id.info_icon);
        info_name = (TextView) findViewById(R.id.info_name);
        info_sex_icon = (ImageView) findViewById(R.id.info_sex_icon);
        info_view = findViewById(R.id.info_view);
        ev_remark = (EditText) findViewById(R.id.et_remark);
        ev_impression = (EditText) findViewById(R.id.ev_impression);
        et_msg = (EditText) findViewById(R.id.et_msg);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // The mode is fixed when the screen opens: isExit chooses the add-existing request,
        // otherwise the invite request.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExit) {
                    submit();
                } else {
                    submit2();
                }
            }
        });
        final View line_remark = findViewById(R.id.line_remark);
        final TextView tv_remark = (TextView) findViewById(R.id.tv_remark);
        final View line_msg = findViewById(R.id.line_msg);
        final TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_family_ai = (TextView) findViewById(R.id.tv_family_ai);
        tv_family_ba = (TextView) findViewById(R.id.tv_family_ba);
        tv_family_nv = (TextView) findViewById(R.id.tv_family_nv);
        tv_family_er = (TextView) findViewById(R.id.tv_family_er);
        tv_family_ma = (TextView) findViewById(R.id.tv_family_ma);
        tv_family_more = (TextView) findViewById(R.id.tv_family_more);
        tv_family_ai.setOnClickListener(this);
        tv_family_ba.setOnClickListener(this);
        tv_family_nv.setOnClickListener(this);
        tv_family_er.setOnClickListener(this);
        tv_family_ma.setOnClickListener(this);
        tv_family_more.setOnClickListener(this);
        // Read once before any box is restyled, so every box gets this same left padding, with the
        // other three sides set to 0.
        left = tv_family_ba.getPaddingLeft();
        // Adding an existing user needs no remark or message, so those rows are hidden. The header
        // shows the user's name, a rounded avatar with a placeholder, and a sex icon where true
        // picks icon_main.
        if (isExit) {
            line_remark.setVisibility(View.GONE);
            tv_remark.setVisibility(View.GONE);
            ev_remark.setVisibility(View.GONE);
            line_msg.setVisibility(View.GONE);
            tv_msg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            btn_submit.setText("申请加为家人");
            info_name.setText(name);
            Glide.with(this).load(ResServer.getAbsResUrl(txpic)).centerCrop().placeholder(R.drawable.default_touxiang)
                    .transform(new GlideRoundTransform(this, 100)).crossFade().into(info_icon);
            if (sex) {
                info_sex_icon.setBackgroundResource(R.drawable.icon_main);
            } else {
                info_sex_icon.setBackgroundResource(R.drawable.icon_woman);
            }
            // Tapping the header opens the user's detail page with the id from the intent.
            info_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    IntentUtil.goToActivity(AddFamilyDetailActvity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            });
        } else {
            btn_submit.setText("短信邀请");
            info_view.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Adds an existing user. It needs a chosen relation and then an impression, checked in that
     * order. It posts Request134 to the user endpoint with this account's userId and the family
     * member's id.
     */
    private void submit() {
        ev_remark.getText().toString().trim();
        String impression = ev_impression.getText().toString().trim();
        et_msg.getText().toString().trim();
        if (selectedResId == R.id.tv_family_more) {
            showToast("请选择关系");
        } else if (TextUtils.isEmpty(impression)) {
            showToast("请填写印象");
        } else {
            showLoadingDialog();
            Request134 request = new Request134();
            request.userId = userId;
            request.intro = impression;
            // A box's visible label is sent as the relation, and -2 keeps the value from
            // onNewIntent.
            if (selectedResId != -2) {
                relation = ((TextView) findViewById(selectedResId)).getText().toString();
            }
            request.relation = relation;
            request.familyId = id;
            String requestString = gson.toJson(request);
            LogUtil.i(context, requestString);
            MyHttpUtils.post(true, false, this, Servers.server_network_user, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    // A null result shows the network error toast. A body that fails to parse is
                    // only printed, so the user sees no message.
                    if (result == null) {
                        ToastUtil.showShort(context, R.string.net_error);
                    } else {
                        LogUtil.i(context, result);
                        try {
                            BaseResponse common = GsonUtils.fromJson(result, BaseResponse.class);
                            if (common != null) {
                                if (common.code == 0) {
                                    showToast("添加成功");
                                    // Resets NewContactsActivity's isInit flag before moving on to
                                    // AddContactsActivity.
                                    NewContactsActivity.isInit=false;
                                    IntentUtil.goToActivity(AddFamilyDetailActvity.this, AddContactsActivity.class);
                                } else {
                                    ToastUtil.showShort(getApplicationContext(), common.message);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * Invites by phone. All four fields are checked in screen order: relation, remark, impression,
     * message. The first missing one gets its toast. Example: with a relation picked and the
     * remark blank, only the remark prompt appears.
     */
    private void submit2() {
        String remak = ev_remark.getText().toString().trim();
        String impression = ev_impression.getText().toString().trim();
        String msg = et_msg.getText().toString().trim();
        if (selectedResId == R.id.tv_family_more) {
            showToast("请选择关系");
        } else if (TextUtils.isEmpty(remak)) {
            showToast("请填写备注");
        } else if (TextUtils.isEmpty(impression)) {
            showToast("请填写印象");
        } else if (TextUtils.isEmpty(msg)) {
            showToast("请填写验证消息");
        } else {
            showLoadingDialog();
            // The remark becomes familyName and the impression becomes description. mobile is the
            // phone extra read in initView.
            Request037 request = new Request037();
            request.userId = userId;
            request.familyName = remak;
            request.mobile = phone;
            request.description = impression;
            if (selectedResId != -2) {
                relation = ((TextView) findViewById(selectedResId)).getText().toString();
            }
            request.relation = relation;
            String requestString = gson.toJson(request);
            LogUtil.i(context, requestString);
            MyHttpUtils.post(true, false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result == null) {
                        ToastUtil.showShort(context, R.string.net_error);
                    } else {
                        LogUtil.i(context, result);
                        try {
                            BaseResponse common = GsonUtils.fromJson(result, BaseResponse.class);
                            if (common != null) {
                                if (common.code == 0) {
                                    showToast("添加成功");
                                    // On success a FamilyEvent of type 4 is posted, then
                                    // AddContactsActivity is opened.
                                    EventBus.getDefault().post(new Event.FamilyEvent(4));
                                    IntentUtil.goToActivity(AddFamilyDetailActvity.this, AddContactsActivity.class);
                                } else {
                                    ToastUtil.showShort(getApplicationContext(), common.message);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // Clears the old highlight before selectedResId changes, because reSet finds the box by
        // the current id.
        reSet();
        switch (v.getId()) {
            case R.id.tv_family_ba:
                selectedResId = R.id.tv_family_ba;
                tv_family_ba.setTextColor(Color.parseColor("#ffffff"));
                tv_family_ba.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_ba.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_ma:
                selectedResId = R.id.tv_family_ma;
                tv_family_ma.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_ma.setTextColor(Color.parseColor("#ffffff"));
                tv_family_ma.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_nv:
                selectedResId = R.id.tv_family_nv;
                tv_family_nv.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_nv.setTextColor(Color.parseColor("#ffffff"));
                tv_family_nv.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_er:
                selectedResId = R.id.tv_family_er;
                tv_family_er.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_er.setTextColor(Color.parseColor("#ffffff"));
                tv_family_er.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_ai:
                selectedResId = R.id.tv_family_ai;
                tv_family_ai.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_ai.setTextColor(Color.parseColor("#ffffff"));
                tv_family_ai.setPadding(left, 0, 0, 0);
                break;
            // Highlights the more box and also opens MoreActivity, where the relation is chosen
            // instead.
            case R.id.tv_family_more:
                selectedResId = R.id.tv_family_more;
                tv_family_more.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_more.setTextColor(Color.parseColor("#ffffff"));
                tv_family_more.setPadding(left, 0, 0, 0);
                IntentUtil.goToActivity(this, MoreActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the normal look of the box named by selectedResId. findViewById returns null for -2
     * or for any id not in the layout, which leads to the else branch.
     */
    private void reSet() {
        TextView textView = (TextView) findViewById(selectedResId);
        if (textView != null) {
            textView.setBackgroundResource(R.drawable.singlebox_normal);
            textView.setTextColor(Color.parseColor("#3D3D3D"));
            textView.setPadding(left, 0, 0, 0);
        }else{
            // a relation was picked in MoreActivity, so the "more" box is the one to clear
            TextView temp = (TextView) findViewById(R.id.tv_family_more);
            temp.setBackgroundResource(R.drawable.singlebox_normal);
            temp.setTextColor(Color.parseColor("#3D3D3D"));
            temp.setPadding(left, 0, 0, 0);
        }
    }
}
