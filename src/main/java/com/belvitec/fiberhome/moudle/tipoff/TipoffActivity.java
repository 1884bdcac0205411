/*
 * Second step of reporting: a form where the user writes a description of up to 200 characters for
 * a reason chosen on the type list, then submits it. The chosen reason, target id, source and type
 * arrive as Intent extras and are read in initView. The text watcher keeps the counter and submit
 * button in step with the input. sendMsg hands the trimmed text to tipoffData, which posts a
 * REPORT_ADD request and, depending on the reply, opens the success screen or closes the flow.
 */
package com.belvitec.fiberhome.moudle.tipoff;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.REPORT_ADD;
import com.belvitec.fiberhome.http.response.ReportAdd;
import com.belvitec.fiberhome.http.response.ReportType;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.request.RequestCall;

/*
* 举报
* */
public class TipoffActivity extends BaseActivity {
    private EditText editText;
    private TextView tv;
    private Button feedback_commit;
    /**
     * Handle of the last submit request.
     */
    private RequestCall call;
    private ReportType.ReportTypeBean reportTypeBean;
    private String targetId;
    private int type;
    private int source;

    /**
     * reportTypeBean is put as a Serializable extra, and initView reads it back with
     * getSerializableExtra.
     */
    public static void startActivity(Context context, ReportType.ReportTypeBean reportTypeBean, String targetId, int source, int type) {
        Intent intent = new Intent(context, TipoffActivity.class);
        intent.putExtra("reportTypeBean", reportTypeBean);
        intent.putExtra("targetId", targetId);
        intent.putExtra("source",source);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_tipoff;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        reportTypeBean = (ReportType.ReportTypeBean) getIntent().getSerializableExtra("reportTypeBean");
        targetId = getIntent().getStringExtra("targetId");
        // Missing extras fall back to TYPE_COMMENT and SOURCE_COMMON.
        type= getIntent().getIntExtra("type", TipoffTypeActivity.TYPE_COMMENT);
        source= getIntent().getIntExtra("source", TipoffTypeActivity.SOURCE_COMMON);
        editText = (EditText) findViewById(R.id.edit);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops a scrolling parent from taking touch gestures that start in the text box.
                // Returning false leaves normal text editing to the EditText.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        tv = (TextView) findViewById(R.id.tv);
        feedback_commit = (Button) findViewById(R.id.feedback_commit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The counter shows the raw length, whitespace included, while the emptiness check
                // trims.
                tv.setText(edit.length() + "/200");
                // Whitespace-only text disables submit, and 201 characters turn the counter red
                // and disable it. For example, "abc" shows 3/200 in grey and enables submit.
                if (TextUtils.isEmpty(edit.toString().trim())) {
                    feedback_commit.setEnabled(false);
                } else if (edit.length() > 200) {
                    tv.setTextColor(getResources().getColor(R.color.red_));
                    feedback_commit.setEnabled(false);
                } else {
                    tv.setTextColor(0xff8E8E8E);
                    feedback_commit.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void sendMsg(View v) {
        // The trimmed text is what gets sent, so leading and trailing spaces never reach the
        // server.
        String content = editText.getText().toString().trim();
        tipoffData(content);
    }

    /*
    举报提交
     */
    public void tipoffData(String content){
        showLoadingDialog();
        REPORT_ADD request=new REPORT_ADD();
        request.describe=content;
        // The reason sent is the chosen item's display name.
        request.reason=reportTypeBean.name;
        request.targetId=targetId;
        request.type=type;
        request.source=source;
        String s = gson.toJson(request);
        call = MyHttpUtils.post(this, Servers.server_network_report, s, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result only closes the dialog; nothing is shown to the user.
                if (result == null) {
                    return;
                }
                LogUtil.i(context,result);
                ReportAdd response = GsonUtils.fromJson(result, ReportAdd.class);
                if (response != null) {
                    if (response.code==0){
                        // With code 0, a null resultMap opens the success screen, which later
                        // closes this form and the type list. A non-null resultMap shows a toast
                        // and closes both here.
                        if (response.resultMap==null){
                            TipoffSuccessActivity.startActivity(TipoffActivity.this);
                        }else{
                            ToastUtil.showShort("已举报");
                            ActivityCollector.getActivity(TipoffTypeActivity.class).finish();
                            finish();
                        }
                    }else{
                        ToastUtil.showShort(TipoffActivity.this,response.message);
                    }
                }

            }
        });
    }
}
