/*
 * Screen that shows the app download QR code and offers share targets for the download link.
 * `initView` initialises ShareSDK, attaches one click listener to six share rows, and uses a demo
 * QR image when `VersionUtils.isDemoVersion()` is true. The listener first checks the network,
 * then builds a `ShareModel` with fixed text, title, download URL and logo URL, and dispatches on
 * the clicked view's id. `onActivityResult` calls `ShareUtil.request` only for request code 1002
 * with `RESULT_OK`.
 */
package com.belvitec.fiberhome.moudle.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.model.ShareModel;
import com.belvitec.fiberhome.util.ClipboardUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ShareUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.fiberhome.util.VersionUtils;

/**
 * 下载二维码及分享下载链接界面
 */
public class QRCodeActivity extends BaseActivity{

    private ImageView qrCodeView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_qrcode;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // ShareSDK is initialised before any share row can be clicked.
        ShareSDK.initSDK(this);
        findViewById(R.id.lay_share_weixin).setOnClickListener(listener);
        findViewById(R.id.lay_share_wenxin_pyq).setOnClickListener(listener);
        findViewById(R.id.lay_share_weibo).setOnClickListener(listener);
        findViewById(R.id.lay_share_qq).setOnClickListener(listener);
        findViewById(R.id.lay_share_sms).setOnClickListener(listener);
        findViewById(R.id.lay_share_copy).setOnClickListener(listener);

        qrCodeView = (ImageView) findViewById(R.id.id_qrcode);
        // Without the demo flag, the QR image from the layout is kept.
        if (VersionUtils.isDemoVersion()) {
            qrCodeView.setImageResource(R.drawable.app_qrcode_demo);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        // Hides the soft keyboard on every resume, using the title view's window token.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
        super.onResume();
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The network check runs before every branch, including the SMS and copy ones.
            if (!NetUtils.hasNetwork(context)) {
                ToastUtil.showShort(context, R.string.net_error);
                return;
            }

            String text = "帅的人已经下载，而丑的人还在犹豫";
            String title = "下载悠趣APP，工作生活更有趣！";

            // The model is used only by the WeChat, Moments and QQ branches; SMS and copy use the
            // raw strings.
            ShareModel shareModel = new ShareModel();
            shareModel.setText(text);
            shareModel.setTitle(title);
            shareModel.setUrl(CommonServer.share_down);
            shareModel.setImageUrl(Servers.share_applogo);

            switch (view.getId()) {
                case R.id.lay_share_weixin:
                    // Share platforms are chosen by name strings passed to `ShareUtil.share`.
                    ShareUtil.share("Wechat",
                            shareModel, QRCodeActivity.this);
                    break;
                case R.id.lay_share_wenxin_pyq:
                    ShareUtil.share("WechatMoments",
                            shareModel, QRCodeActivity.this);
                    break;
                case R.id.lay_share_weibo:
                    // Weibo only shows a toast and shares nothing.
                    showToast("暂不支持");
                    break;
                case R.id.lay_share_qq:
                    ShareUtil.share("QQ",
                            shareModel, QRCodeActivity.this);
                    break;
                case R.id.lay_share_sms:
                    // The SMS body is the title, the download link and the text, separated by
                    // newlines.
                    ShareUtil.sendSMS(title+"\n"+ CommonServer.share_down+"\n"+text,QRCodeActivity.this);
                    break;
                case R.id.lay_share_copy:
                    // The toast is shown before the copy call runs.
                    showToast("下载链接地址已复制到剪切板");
                    ClipboardUtil.copy(CommonServer.share_down, QRCodeActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is logged, whatever its request code.
        LogUtil.e("requestCode:"+requestCode+",resultCode:"+resultCode+",data:"+data);
        switch (requestCode){
            // Only request code 1002 is handled; other codes do nothing beyond the log.
            case 1002:
                if (Activity.RESULT_OK == resultCode) {
                    ShareUtil.request(QRCodeActivity.this);
                }
                break;
        }
    }
}
