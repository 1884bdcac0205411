/*
 * Final screen of the reporting flow, shown after a submission succeeds, with only a return
 * control.
 */
package com.belvitec.fiberhome.moudle.tipoff;

import android.content.Context;
import android.content.Intent;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;

public class TipoffSuccessActivity extends BaseActivity {
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TipoffSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_tipoffsuccess;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also finishes the report form and the type list beneath it, so one press leaves the
        // whole flow.
        ActivityCollector.getActivity(TipoffActivity.class).finish();
        ActivityCollector.getActivity(TipoffTypeActivity.class).finish();
    }
}
