/*
 * Edits the remark the current user keeps for one contact. The contact id and the current remark
 * arrive as intent extras written by toActivity, and the text is edited in a field with a clear
 * button. Leaving by the back key or the title's left button asks whether to save first. Saving
 * posts the current user's id, the contact's id and the new remark to the contacts server. Once a
 * parsable response arrives, an UpdateRemarkEvent is broadcast, and a zero response code also
 * writes the remark into the matching local QuanziUser row before the screen closes.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanziUser;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.request.Request197;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.litepal.crud.DataSupport;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 修改备注Activity
 * @see #toActivity(Activity, String, String)
 */
public class EditRemarkActivity extends BaseActivity {
    /**
     * 用户id
     */
    private String userId;
    /**
     * 原来的备注信息
     */
    private String oldRemark;
    /**
     * 输入备注框
     */
    private EditText remarkEdit;

    /**
     * 联系人用户
     */
    private QuanziUser user;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_edit_remark;
    }

    @Override
    protected void initView() {
        final ImageView deleteView = (ImageView) getViewById(R.id.delete_all);
        remarkEdit = (EditText) getViewById(R.id.remark_edit);

        // The keys "userid" and "remark" must match the ones toActivity writes; a missing remark
        // just leaves the field empty, while a missing or empty user id closes the screen.
        userId = getIntent().getStringExtra("userid");
        // 获取旧的备注信息
        oldRemark = getIntent().getStringExtra("remark");
        if(oldRemark != null) {
            remarkEdit.setText(oldRemark);
        }
        remarkEdit.requestFocus();

        // finish() does not return from initView, so the title buttons and listeners below are
        // still installed while the activity is closing.
        if(TextUtils.isEmpty(userId)) {
            ToastUtil.showShort("用户数据异常");
            this.finish();
        }

        if(titleView != null) {
            // 左侧按钮
            titleView.addLeftDrawableFinish(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComfirmDialog();
                }
            });

            // 完成按钮
            titleView.addRightText(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 保存成功后才真正更新用户表
                    saveRemark(remarkEdit.getText().toString());
                }
            }, "完成");
        }

        // 如果进入页面本身就有备注信息，清除按钮显示
        if(!TextUtils.isEmpty(remarkEdit.getText())) {
            deleteView.setVisibility(View.VISIBLE);
        }
        // 点击清除按钮直接清空编辑框
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkEdit.setText("");
            }
        });

        // afterTextChanged also fires for the clear button's setText(""), so clearing the field
        // hides the button through this same listener.
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 编辑框为空时要隐藏清除按钮
                if(editable.length() == 0) {
                    deleteView.setVisibility(View.GONE);
                }
                else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * 是否保存本次编辑的弹窗
     */
    private void showComfirmDialog() {
        // "不保存" closes without a request, while "保存" goes through saveRemark, so an unchanged text
        // still closes without contacting the server.
        CommonDialog.newIns(this)
                .setContentText("保存本次编辑？")
                .setCancelText("不保存")
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setComfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveRemark(remarkEdit.getText().toString());
                    }
                })
                .setComfirmText("保存")
                .show();
    }

    /**
     * 重写返回键操作，退出页面前提示是否保存
     */
    @Override
    public void onBackPressed() {
        // The back key no longer closes the screen by itself; only a choice in the dialog or a
        // finished save does.
        showComfirmDialog();
    }

    /**
     * 保存修改后的备注到网络，更新本地用户表
     * @param newRemark 备注
     */
    private void saveRemark(final String newRemark) {
        // 要保存的备注信息和之前备注信息一致，则不需要请求。
        if(newRemark.equals(oldRemark)) {
            // When no remark extra was given, oldRemark is null, so even an empty new remark fails
            // equals and is sent to the server.
            this.finish();
            return;
        }
        Request197 request = new Request197();
        // The current user's id comes first and the contact's id second; the same pair is the
        // ownerId/userId key of the local lookup below.
        request.ids = new String[]{MyApplication.getApplication().getUserId_2(),userId};
        request.description = newRemark;
        String requestString = gson.toJson(request);
        showLoadingDialog("保存备注中");
        MyHttpUtils.post(context,
                CommonServer.server_network_contacts,
                requestString,
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        dismissLoadingDialog();
                        // A null result closes the screen with no event posted and no local
                        // update.
                        if(result == null) {
                            EditRemarkActivity.this.finish();
                        }
                        else {
                            ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                            if(response == null) {
                                EditRemarkActivity.this.finish();
                                return;
                            }
                            // 发送一个更新备注信息的事件
                            EventBus.getDefault().post(new Event.UpdateRemarkEvent(userId, newRemark));

                            // The event has already been posted at this point, so listeners get
                            // the new remark even when a non-zero code only shows the server's
                            // message in a toast.
                            if(response.code == 0) {
                                // 更新用户表
                                List<QuanziUser> datalist = DataSupport.where("ownerId = ? and userId = ?",
                                        MyApplication.getApplication().getUserId_2(), userId).
                                        find(QuanziUser.class);
                                if(datalist == null || datalist.size() == 0) {
                                    EditRemarkActivity.this.finish();
                                    return;
                                }
                                // Only the first row matching owner and contact is changed, and
                                // update is keyed by that row's own id.
                                user = datalist.get(0);
                                if(user == null) {
                                    return;
                                }
                                // 更新新备注
                                user.setDesc(newRemark);
                                user.update(user.getId());
                            }
                            else {
                                ToastUtil.showShort(context, response.message);
                            }
                            EditRemarkActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * 跳转至当前页
     * @param context
     * @param userid 用户id
     * @param oldRemark 旧的备注
     */
    public static void toActivity(Activity context, String userid, String oldRemark) {
        // The extras are read back in initView under the same two keys.
        Bundle bundle = new Bundle();
        // 编辑谁的备注
        bundle.putString("userid", userid);
        // 原来的备注是什么
        bundle.putString("remark", oldRemark);
        IntentUtil.goToActivity(context, EditRemarkActivity.class, bundle);
    }

}
