/*
 * Shows the outgoing-call screen and asks the server to place the call. callOut is the entry
 * point: from an Activity it first checks the remaining free minutes through WorkPhoneUtils and
 * opens the screen only when time is left. initData reads the extras, fills in the name and
 * avatar, and posts the call request. A successful reply stores the call id in mCallSid, which
 * refreshCancelState uses to make the button post a cancel request. The screen finishes on a
 * request error, after a confirmed cancel, or whenever it is paused.
 */
package com.belvitec.fiberhome.moudle.workphone;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request160;
import com.belvitec.fiberhome.http.request.Request168;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response160;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.opensource.glide.GlideCircleTransform;

import de.greenrobot.event.EventBus;

public class PhoneOutPageActivity extends BaseActivity {
    private ImageView avatarView;
    private TextView nameView;
    private TextView cancelBtn;
    /**
     * Null until the call request succeeds with a result map; until then the button has no cancel
     * action.
     */
    private String mCallSid;

    @Override
    protected int setContentViewResId() {
        return R.layout.phone_out_page;
    }

    @Override
    protected void initView() {
        final ImageView callAnimation = (ImageView) getViewById(R.id.call_ani);
        callAnimation.setBackgroundResource(R.drawable.phone_out_ani);
        // The frame animation is started from a posted runnable rather than directly, so it runs
        // once the view is attached.
        callAnimation.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) callAnimation.getBackground();
                animationDrawable.start();
            }
        });
        nameView = (TextView) getViewById(R.id.name);
        cancelBtn = (TextView) getViewById(R.id.cancel_btn);
        avatarView = (ImageView) getViewById(R.id.user_img);
    }
    private void cancelCall(){
        Request168 request168 = new Request168();
        request168.callSid = mCallSid;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_call);
        yqNetWork.postRequest(request168, new YQNetCallBack() {
            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                // The screen closes only after the server confirms the cancel; a failed cancel
                // leaves it open.
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }
    private void refreshCancelState(){
        // With no call id the button keeps its layout text and gets no click listener.
        if(!TextUtils.isEmpty(mCallSid)){
            cancelBtn.setText("取消");
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelCall();
                }
            });
        }
    }
    @Override
    protected void initData() {
        // These keys must match the ones callOut writes into the bundle.
        String userId = getIntent().getStringExtra("id");
        String imgUrl = getIntent().getStringExtra("imgUrl");
        String name = getIntent().getStringExtra("name");
        String num = getIntent().getStringExtra("num");
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        if (!TextUtils.isEmpty(imgUrl))
            Glide.with(this).load(ResServer.getAbsCommResUrl(imgUrl))
                    .bitmapTransform(new GlideCircleTransform(this))
                    .placeholder(R.drawable.default_touxiang)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(avatarView);
        Request160 request160 = new Request160();
        request160.userId = MyApplication.getApplication().getUserId_2();
        request160.from = MyApplication.getApplication().getMobile();
        // The picker passes an empty number and a user id, so the callee is then identified by
        // calledId.
        request160.to = num;
        request160.calledName = name;
        // An empty id is sent as null rather than an empty string.
        if(TextUtils.isEmpty(userId))
            request160.calledId = null;
        else
            request160.calledId = userId;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_call);
        yqNetWork.postRequest(request160, new YQNetCallBack<Response160>() {
            @Override
            public void onSuccess(Response160 result) {
                super.onSuccess(result);
                if(result.resultMap != null){
                    mCallSid = result.resultMap.callSid;
                    refreshCancelState();
                }
                // Posted on every successful reply, whether or not a call id came back.
                EventBus.getDefault().post(new Event.RefreshWorkPhone(1));
            }

            @Override
            public Response160 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,Response160.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Any request error closes the screen after the base handler runs.
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }


    /**
     * 呼出网络电话
     * */
    public static void callOut(final Context context, final String userId, final String imgUrl, final String name, final String number){
        // Non-Activity contexts skip the remaining-time check and the dialog, and open the screen
        // directly.
        if(context instanceof Activity) {
            WorkPhoneUtils.getLeftTime(context, new WorkPhoneUtils.LeftTimeCallback() {
                @Override
                public void callback(long leftTime) {
                    // A negative remaining time places no call and shows nothing.
                    if (leftTime < 0) {
                        //剩余时长无效时不呼出
                    } else if (leftTime == 0) {
                        // Zero remaining time shows a one-button dialog and no call screen.
                        CommonDialog dialog = new CommonDialog(context);
                        dialog.setContentText("本月免费通话时长已用完")
                                .setOneBtnText("取消")
                                .show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", userId);
                        bundle.putString("imgUrl", imgUrl);
                        bundle.putString("name", name);
                        bundle.putString("num", number);
                        IntentUtil.goToActivity(context, PhoneOutPageActivity.class, bundle);
                        // Called right after each launch, in both branches.
                        WorkPhoneUtils.resetLeftTime();
                    }
                }
            });
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("id", userId);
            bundle.putString("imgUrl", imgUrl);
            bundle.putString("name", name);
            bundle.putString("num", number);
            IntentUtil.goToActivity(context, PhoneOutPageActivity.class, bundle);
            WorkPhoneUtils.resetLeftTime();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as leaving the app, closes the screen. Nothing here sends a cancel
        // request, so the call id is lost with it.
        finish();
    }
}
