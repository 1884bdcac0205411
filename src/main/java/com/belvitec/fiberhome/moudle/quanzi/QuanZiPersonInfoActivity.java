/*
 * Shows the treasure, birth and intro fields of a UserInfo passed as the serializable "userInfo"
 * intent extra, in three text views. If the extra is absent, the views are left unchanged. A
 * non-empty birth value is cut to its first ten characters, and an empty one is shown as blank
 * text.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.util.MyTextUtils;

public class QuanZiPersonInfoActivity extends BaseActivity {
    private TextView quan_rich;
    private TextView quan_birth;
    private TextView quan_sign;

    @Override protected int setContentViewResId() {
        return R.layout.activity_quan_personinfo;
    }

    @Override protected void initView() {
        addLeftReturnMenu();
        quan_rich = (TextView) findViewById(R.id.quan_rich);
        quan_birth = (TextView) findViewById(R.id.quan_birth);
        quan_sign = (TextView) findViewById(R.id.quan_sign);
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        if (userInfo != null) {
            quan_rich.setText(userInfo.treasure);
            quan_birth.setText(MyTextUtils.isEmpty(userInfo.birth) ? "" : userInfo.birth.substring(0, 10));
            quan_sign.setText(userInfo.intro);
        }
    }

    @Override protected void initData() {

    }
}
