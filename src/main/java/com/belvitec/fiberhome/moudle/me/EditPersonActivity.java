/*
 * Edits or deletes one family contact passed in as the serializable "family" extra. initView fills
 * the three fields from it and adds a trash icon to the title bar. The icon opens a confirmation
 * dialog whose delete button posts an APP038 request; on success this broadcasts a FamilyEvent,
 * sets result 0 and finishes. addPerson takes a View like a click handler, checks the fields, and
 * hands them to requestList, which posts an APP036 update. On success, requestList returns the
 * edited family with result code 1 and posts two events. Both paths share the family field, and
 * requestList writes the new values into it before sending.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request036;
import com.belvitec.fiberhome.http.response.Response021;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class EditPersonActivity extends BaseActivity {

    private EditText name;
    private EditText number;
    private EditText relation;
    private String type;
    private View line_name;
    private Dialog show;
    private View line_phone;
    private View line_yinxiang;
    /**
     * Contact being edited; its id identifies the record in both requests, and a successful edit
     * returns it with the new values.
     */
    private ResultMap.Family family;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_editperson;
    }

    /**
     * Builds a new confirmation dialog on every tap, so nothing carries over between taps.
     */
    public View.OnClickListener onRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // context is cast to EditPersonActivity, so this listener relies on context being this
            // activity.
            final Dialog dialog = DialogUtil.getMenuDialog((EditPersonActivity) context, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
            final TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
            final TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
            // The layout's confirm button serves as the delete button by being relabelled.
            final Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
            deleteBtn.setText("删除");
            final Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            titleView.setText("提示");
            msgView.setText(R.string.delete_family_text);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                    return;
                }
            });
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // Dismisses first so the confirmation is gone before deleteData shows its
                    // loading dialog.
                    deleteData(family.id);
                    return;
                }
            });
            dialog.show();
        }
    };

    private void deleteData(final String familyId) {
        showLoadingDialog("删除中");
        Request036 request = new Request036();
        request.msgId = "APP038";
        request.familyId = familyId;
        request.userId = userId;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // A null result only clears the loading dialog; the screen stays open.
                if (result == null) {
                    dismissLoadingDialog();
                } else {
                    LogUtil.i(context, result);
                    Response021 response = GsonUtils.fromJson(result, Response021.class);
                    if (response != null) {
                        // On success, a FamilyEvent carrying the deleted id goes to subscribers
                        // and result code 0 goes back to the caller before finish; any nonzero
                        // code shows the server's message instead.
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "成功删除");
                            EventBus.getDefault().post(new Event.FamilyEvent(1,familyId));
                            setResult(0);
                            finish();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                        dismissLoadingDialog();
                    }
                }
            }
        });
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        name = (EditText) findViewById(R.id.family_name);
        number = (EditText) findViewById(R.id.family_number);
        relation = (EditText) findViewById(R.id.family_re);
        line_name = findViewById(R.id.line_name);
        line_phone = findViewById(R.id.line_phone);
        line_yinxiang = findViewById(R.id.line_yinxiang);

        // The extra must be present with a non-null name, because the name is read straight away
        // and its length puts the cursor at the end of the text.
        family = (ResultMap.Family) getIntent().getSerializableExtra("family");
        name.setText(family.name);
        name.setSelection(family.name.length());
        number.setText(family.mobile);
        relation.setText(family.intro);
        // A 20 by 20 trash icon that opens the delete confirmation in onRightClickListener.
        titleView.addRightDrawableMenu(this, R.drawable.trash, 20, 20, onRightClickListener);

        // The three focus listeners keep exactly one underline in the focus colour. Whichever
        // field gains focus highlights its own line and resets the other two, while losing focus
        // does nothing because the next field's gain handles the reset.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_name.setBackgroundResource(R.color.line_edit_focus);
                    line_phone.setBackgroundResource(R.color.line_edit);
                    line_yinxiang.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_phone.setBackgroundResource(R.color.line_edit_focus);
                    line_name.setBackgroundResource(R.color.line_edit);
                    line_yinxiang.setBackgroundResource(R.color.line_edit);
                }
            }
        });
        relation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_yinxiang.setBackgroundResource(R.color.line_edit_focus);
                    line_phone.setBackgroundResource(R.color.line_edit);
                    line_name.setBackgroundResource(R.color.line_edit);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // getExtras() is used without a null check, so the starting intent must carry extras.
        type = getIntent().getExtras().getString("type");
    }

    /**
     * 修改
     */
    public void addPerson(View v) {
        // All inputs are trimmed before every check and before sending.
        String name_text = name.getText().toString().trim();
        String number_text = number.getText().toString().trim();
        String relation_text = relation.getText().toString().trim();
        // Checks stop at the first failure: empty name, empty number, number not exactly 11
        // characters, empty impression, impression over 12 characters. For example, a number
        // "12345" is non-empty but has 5 characters, so it fails the length rule.
        if (MyTextUtils.isEmpty(name_text)) {
            ToastUtil.showShort(context, "姓名不能为空");
        } else if (MyTextUtils.isEmpty(number_text)) {
            ToastUtil.showShort(context, "手机号不能为空");
        } else if (number_text.length() != 11) {
            ToastUtil.showShort(context, "手机号格式不对");
        } else if (MyTextUtils.isEmpty(relation_text)) {
            ToastUtil.showShort(context, "印象不能为空");
        } else if (relation_text.length() > 12) {
            ToastUtil.showShort(context, "印象长度不能大于12位");
        } else {
            // This loading dialog is dismissed at the top of requestList's callback.
            showLoadingDialog("添加中");
            requestList(name_text, number_text, relation_text);
        }
    }

    /**
     * Sends the edited fields together with the family's id and its existing relation, which stays
     * unchanged, under msgId APP036.
     */
    private void requestList(final String name_text, final String number_text, final String relation_text) {
        Request008 request = new Request008();
        request.msgId = "APP036";
        request.familyName = name_text;
        request.mobile = number_text;
        request.intro = relation_text;
        request.userId = userId;
        request.familyId = family.id;
        request.relation = family.relation;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        // The shared family object takes the new values before the request returns, so it already
        // holds them when it is put into the result intent below.
        family.name = name_text;
        family.intro = relation_text;
        family.mobile = number_text;
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            public void success(String result) {
                // Dismissed first, so every outcome, including a null result, clears the loading
                // dialog.
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(context, result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "修改成功");
                            Intent intent = new Intent();
                            intent.putExtra("family", family);
                            // Returns result code 1 with the updated family; changeEvent(6) and
                            // FamilyEvent(2, "") then notify EventBus subscribers before the
                            // activity finishes.
                            setResult(1, intent);
                            EventBus.getDefault().post(new Event.changeEvent(6));
                            EventBus.getDefault().post(new Event.FamilyEvent(2,""));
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
