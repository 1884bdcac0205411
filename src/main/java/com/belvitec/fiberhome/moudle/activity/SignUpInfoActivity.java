/*
 * Loads the members already registered for one activity from the server, draws one card per
 * member, and lets the user edit, add or remove members before sending the changed list back. The
 * member list `list` is the shared state. requestData fills it from the APP043 reply,
 * onActivityResult replaces it with what SignUpAddActivity returns, and the delete handlers remove
 * entries from it. Each of these changes is followed by addView, which rebuilds every card from
 * scratch. Card positions live in view tags and stay correct only because each rebuild renumbers
 * them. Confirming sends the whole list with APP044 and closes the page when the server answers
 * with code 0.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request043;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.ResultMap;
import com.belvitec.fiberhome.model.ActivityInfo;
import com.belvitec.fiberhome.util.DensityUtils;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 修改报名人员信息页面
 */
public class SignUpInfoActivity extends BaseActivity implements OnClickListener {


    /**
     * Used for both the edit launch and the add launch; onActivityResult handles both the same
     * way, reading the full list back from the "info" extra.
     */
    private static final int request_code = 2;
    private TitleView titleView;
    private Button btnOk;

    private ViewGroup layoutList;

    private ActivityInfo activityInfo;
    /**
     * Field definitions from the caller. Their order sets the order of lines on each card, and
     * each field's name is also the key looked up in a member map.
     */
    private List<ResultMap.MyField> fieldList;
    /**
     * Cards built by the last addView run, in list order; replaced on every rebuild.
     */
    private List<View> childViews;
    /**
     * One map per member, from field name to value; stays null until the APP043 reply is parsed.
     */
    private List<Map<String, String>> list;
    private TextView tvAttention;

    public OnClickListener onItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the card's index in list at the moment addView built it.
            int poistion = (Integer) view.getTag();
            Intent intent = new Intent(SignUpInfoActivity.this, SignUpAddActivity.class);
            // Sends the current list under both keys, plus the tapped index, so SignUpAddActivity
            // can work on that entry; the resulting list comes back in onActivityResult.
            intent.putExtra("list", (Serializable) list);
            intent.putExtra("info", (Serializable) list);
            intent.putExtra("fieldList", (Serializable) fieldList);
            intent.putExtra("poistion", poistion);
            intent.putExtra("activityInfo",activityInfo);
            startActivityForResult(intent, request_code);
        }
    };

    public OnClickListener onDeleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Unboxing to a primitive int makes list.remove pick the remove-by-index overload;
            // with an Integer it would call remove(Object), match no map and delete nothing.
            int poistion = (Integer) view.getTag();
            list.remove(poistion);
            // The rebuild renumbers the remaining tags; for example, after removing index 1 of
            // three cards, the former index 2 card becomes index 1.
            addView();
        }
    };

    public OnClickListener onBackClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
    public OnClickListener onMenuClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The card count is compared with maxother+1, the extra people plus one. With maxother
            // = 2, adding works while there are 0 to 2 cards; at 3 cards the check 3 > 3 fails and
            // a toast names the limit of 3.
            if (activityInfo.maxother+1 > layoutList.getChildCount()) {
                Intent intent = new Intent(SignUpInfoActivity.this, SignUpAddActivity.class);
                // Unlike the edit path, no position extra is sent; whatever list comes back
                // replaces the current one.
                intent.putExtra("info", (Serializable) list);
                intent.putExtra("fieldList", (Serializable) fieldList);
                intent.putExtra("activityInfo",activityInfo);
                startActivityForResult(intent, request_code);
            } else {
                ToastUtil.showShort(SignUpInfoActivity.this, "参加人数不能超过"+(activityInfo.maxother+1)+"个人");
            }
        }
    };

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_sign_list;
    }

    @Override
    protected void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableMenu(SignUpInfoActivity.this, R.drawable.ic_back, 20, 20, onBackClickListener);
        titleView.setTitle("修改信息");
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnOk.setText("确认");
        // The caller must supply the activityInfo and fieldList extras. Without them the
        // dereferences here, in the handlers and in addView throw.
        activityInfo = (ActivityInfo) getIntent().getExtras().getSerializable("activityInfo");
        // The add button appears only when at least one extra person is allowed; with maxother = 0
        // members can only be edited or deleted.
        if (activityInfo.maxother >= 1) {
            titleView.addRightDrawableMenu(SignUpInfoActivity.this,R.drawable.ic_add,20,20,onMenuClickListener);
        }
        fieldList = (List<ResultMap.MyField>) getIntent().getExtras().getSerializable("fieldList");
       
        layoutList = (ViewGroup) findViewById(R.id.layout_list);

    }

    @Override
    protected void initData() {
        // Cards appear only after the server replies; until then list is null and the loading view
        // stays visible.
        requestData();

    }

    /**
     * Rebuilds all cards from list. It hides the loading view and clears the container, then for
     * each member inflates a card with one text line per field. Each card gets a tap (edit), a
     * delete button and a long press (confirm, then delete), plus a posted size fix. An empty list
     * leaves the container empty.
     */
    private void addView() {
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        // Clearing first keeps the container's child count equal to list.size(), which the
        // add-limit check in onMenuClickListener relies on.
        layoutList.removeAllViews();
        childViews = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            View itemView = layoutInflater.inflate(R.layout.item_sign_up, null);
            final View contentView = itemView.findViewById(R.id.mymultiViewGroup);
            final Button btnDelete = (Button) itemView.findViewById(R.id.btn_delete);
            btnDelete.setOnClickListener(onDeleteClickListener);
            btnDelete.setTag(i);
            final ViewGroup dataView = (ViewGroup) itemView.findViewById(R.id.data_view);

            Map<String, String> map = list.get(i);
            for (int j = 0; j < fieldList.size(); j++) {
                TextView tvView = (TextView) layoutInflater.inflate(R.layout.layout_text, null);

                ResultMap.MyField myField = fieldList.get(j);
                // A two-character name gets four spaces between its characters; a name "AB" with
                // value "x" shows "A    B：x". A key missing from the map shows as "null", because
                // string concatenation turns a null value into that text.
                if (myField.name.length() == 2) {
                    tvView.setText(myField.name.substring(0, 1) + "    " + myField.name.substring(1, 2) + "：" + map.get(myField.name));
                } else {
                    tvView.setText(myField.name + "：" + map.get(myField.name));
                }

                dataView.addView(tvView);
            }

            // The data area carries the same index as the delete button, so the tap and long-press
            // paths find the member.
            dataView.setTag(i);
            dataView.setOnClickListener(onItemClickListener);

            dataView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Builds a confirmation dialog from the blue confirm layout. Only its confirm
                    // button deletes; cancel just closes it.
                    final Dialog dialog = DialogUtil.getMenuDialog((SignUpInfoActivity) context, LayoutInflater
                            .from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.tx_title);
                    TextView tvMsg = (TextView) dialog.findViewById(R.id.tx_msg);
                    final Button btnDelete = (Button) dialog.findViewById(R.id.btn_confirm);

                    btnDelete.setText("确定");
                    Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
                    tvTitle.setText("提示");
                    tvMsg.setText("您要删除此项吗？");
                    btnCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    btnDelete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The index is read when confirm is pressed, from the data area of the
                            // card that was long-pressed.
                            int poistion = (int) dataView.getTag();
                            list.remove(poistion);
                            addView();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Returning true consumes the long press, so the card's tap listener does not
                    // also open the edit page.
                    return true;
                }
            });

            childViews.add(itemView);
            layoutList.addView(itemView);
            // Runs after the card has been laid out, so its text lines report real heights;
            // measured earlier, getHeight returns 0.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                    int childCount = dataView.getChildCount();
                    // With one field, the line gets a 10dp top margin, and the content area and
                    // delete button are set to 50dp tall. With several, the content height is the
                    // sum of the line heights plus 6dp; three 40px lines give 120px plus 6dp. With
                    // no fields the height is left unchanged.
                    if (childCount == 1) {
                        TextView tvView = (TextView) dataView.getChildAt(0);
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) tvView.getLayoutParams();
                        params1.setMargins(params1.leftMargin, DensityUtils.dip2px(context, 10), params1.rightMargin, params1.bottomMargin);
                        tvView.setLayoutParams(params1);
                        params.height = DensityUtils.dip2px(context, 50);
                        LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) btnDelete.getLayoutParams();
                        layoutParams.height = DensityUtils.dip2px(context, 50);
                        btnDelete.setLayoutParams(layoutParams);
                    } else if (childCount > 1) {
                        params.height = 0;
                        for (int j = 0; j < childCount; j++) {
                            params.height += dataView.getChildAt(j).getHeight();
                        }
                        params.height += DensityUtils.dip2px(context, 6);

                    }

                    contentView.setLayoutParams(params);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // list is null if the APP043 reply has not arrived or could not be parsed. It is
                // empty after every member is deleted; both cases show a toast instead of
                // uploading.
                if (list != null && list.size()>0){
                    uploadData(list);
                }else {
                    ToastUtil.showShort(context, "请添加报名成员");
                }

                break;
        }

    }


    /**
     * Sends APP043 with the activity id and the user id. When the reply has code 5, its message is
     * shown and nothing is drawn. For any other code, resultMap.userinfolist is parsed into list
     * and the cards are drawn. A null response, or one that fails to parse, changes nothing.
     */
    public void requestData() {
        Gson gson = new Gson();
        Request043 r008 = new Request043();
        r008.msgId = "APP043";
        r008.activityId = activityInfo.id + "";
        r008.userId = MyApplication.getApplication().getUserId_2();

        String server = gson.toJson(r008);
        LogUtil.i(this, server);
        MyHttpUtils.post(this, Servers.server_network, server, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String response) {
                if (response != null) {
                    ResponseCommon common = GsonUtils.fromJson(response, ResponseCommon.class);
                    if (common != null) {
                        if (common.code == 5) {
                            ToastUtil.showShort(common.message);
                        } else {
                            // userinfolist is itself JSON text, so it is parsed a second time,
                            // with a TypeToken to keep the generic list-of-maps type.
                            String info = common.resultMap.userinfolist;

                            list = GsonUtils.fromJson(info, new TypeToken<List<Map<String, String>>>() {
                            }.getType());
                            if (list!=null ){
                                addView();
                            }

                        }

                    }
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (request_code == requestCode && resultCode == Activity.RESULT_OK) {
            // The returned list replaces the current one entirely; results other than RESULT_OK,
            // such as backing out, leave list as it was.
            list = (List<Map<String, String>>) data.getSerializableExtra("info");
            addView();
        }

    }

    /**
     * Sends APP044 with the activity id, user id and the full member list. The loading dialog is
     * dismissed before the reply is checked, so it closes for any reply passed to success. Code 0
     * shows a toast and closes the page; any other code shows the server message and keeps the
     * page open for another try.
     */
    public void uploadData(List<Map<String, String>> list) {
        showLoadingDialog("更新中");
        Gson gson = new Gson();
        Request008 r008 = new Request008();
        r008.msgId = "APP044";
        r008.activityId = activityInfo.id + "";
        r008.userId = MyApplication.getApplication().getUserId_2();

        r008.userInfoList = list;

        String server = gson.toJson(r008);
        LogUtil.i(this, server);
        MyHttpUtils.post(this, Servers.server_network, server, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String response) {
                dismissLoadingDialog();
                if (response != null) {
                    ResponseCommon serverdata = GsonUtils.fromJson(response, ResponseCommon.class);
                    if (serverdata != null) {

                        if (serverdata.code == 0) {
                            ToastUtil.showShort(SignUpInfoActivity.this, "修改成功");
                            finish();
                        } else {
                            ToastUtil.showShort(SignUpInfoActivity.this, serverdata.message);
                        }
                    }
                }
            }
        });

    }
}
