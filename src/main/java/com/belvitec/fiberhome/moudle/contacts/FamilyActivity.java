/*
 * Shows a non-cancelable dialog about a change in a family relationship, choosing its message from
 * the "type" extra that the two static helpers set. addFaimilyDialog sends only a name, so type
 * falls back to 0 and the add prompt appears, which either opens VerifyCompanyInfoActivity or just
 * closes. deleteFamilyDialog sets TYPE_DELETE_FAMILY, and the one button of its dialog finishes
 * every collected activity and then opens VerifyCompanyInfoActivity.
 */
package com.belvitec.fiberhome.moudle.contacts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.IntentUtil;

/**
 * 增加,删除家人
 */
public class FamilyActivity extends BaseActivity {
    /**
     * 删除家人
     */
    public static final int TYPE_DELETE_FAMILY = 1;

    @Override
    protected int setContentViewResId() {
        return R.layout.activite_family;
    }

    @Override
    protected void initView() {
        //从intent获取名字和类型
        final String name = getIntent().getStringExtra("name");

        // A missing extra reads as 0, so every type other than TYPE_DELETE_FAMILY (1) shows the
        // add-family prompt.
        int type = getIntent().getIntExtra("type",0);
        //初始化dialog
        final CommonDialog dialog = CommonDialog.newIns(this);
        if (TYPE_DELETE_FAMILY != type){
            //增加家人成功跳转提示
            dialog.setContentText(name+"将您设置为家人了，您可以在个人中心里的多企业登录中切换登录，查看他的企业信息哦！")
                    .setComfirmText("去切换")
                    .setComfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // 跳转到多企业登录
                            VerifyCompanyInfoActivity.toActivity(FamilyActivity.this, null);
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setCancelText("暂不切换")
                    .setCancelClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).show();
        }
        else {
            // 删除家人成功提示
            String companyName = "";
            // Without company info in the session, or with an empty name, the generic unbinding
            // message is used instead of the one naming the company.
            if(UserSession.session().getCompanyInfo() != null) {
                companyName = UserSession.session().getCompanyInfo().name;
            }
            String dialogContent;
            if(TextUtils.isEmpty(companyName)) {
                dialogContent = "您的账号被解除家人关系，请切换其他企业进行登录";
            }
            else {
                dialogContent = "您的账号已从" + companyName + "中删除，为您切换其他企业登录。";
            }
            dialog.setContentText(dialogContent)
                    .setOneBtnText("确定")
                    .setOneBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This also finishes the dialog's own activity, which is why the next
                            // screen is started from the application context.
                            ActivityCollector.finishAll();
                            IntentUtil.goToActivity(MyApplication.getContext(), VerifyCompanyInfoActivity.class);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 删除家人的弹窗
     * @param name 名称
     */
    public static void deleteFamilyDialog(Context context, String name){
        Bundle b = new Bundle();
        b.putString("name",name);
        b.putInt("type", TYPE_DELETE_FAMILY);
        // The type extra of 1 selects the deletion branch in initView.
        IntentUtil.goToActivity(context,FamilyActivity.class,b);
    }

    /**
     * 添加家人成功的弹窗
     * @param name 用户名称
     */
    public static void addFaimilyDialog(Context context ,String name){
        Bundle b = new Bundle();
        b.putString("name",name);
        // No type is put here, so initView reads the default 0 and shows the add prompt.
        IntentUtil.goToActivity(context,FamilyActivity.class,b);
    }

}
