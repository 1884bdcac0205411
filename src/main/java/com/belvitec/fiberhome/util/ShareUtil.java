/*
 * Shares a web page link through ShareSDK to WeChat friends, WeChat Moments or QQ, and opens the
 * messaging app with prepared SMS text. Every ShareSDK share builds the same webpage parameters
 * from a ShareModel and attaches a listener that toasts the outcome. On success the listener
 * reports the share to the server through request(), which sends nothing when the application
 * holds no UserInfo.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request302;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.ShareModel;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享到微信好友、朋友圈、QQ（ShareSDK）和短信
 */
public class ShareUtil {

    /**
     * Each wrapper passes a fixed platform name, which must match a platform registered with
     * ShareSDK.
     */
    public static void weixin(ShareModel shareModel, Activity activity) {
        share("Wechat", shareModel, activity);
    }

    public static void WechatMoments(ShareModel shareModel, Activity activity) {
        share("WechatMoments", shareModel, activity);
    }

    public static void qq(ShareModel shareModel, Activity activity) {
        share("QQ", shareModel, activity);
    }

    /**
     * @param platformName ShareSDK平台名：Wechat、WechatMoments、QQ
     */
    public static void share(String platformName, ShareModel shareModel, final Activity activity) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_WEBPAGE makes the link the main content. Both url and titleUrl receive the model's
        // link, so a platform reading either field opens the same page.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(shareModel.getTitle());
        sp.setText(shareModel.getText());
        sp.setUrl(shareModel.getUrl());
        sp.setTitleUrl(shareModel.getUrl());
        sp.setImageUrl(shareModel.getImageUrl());
        Platform platform = ShareSDK.getPlatform(platformName);
        // onComplete switches to the UI thread before toasting and reporting. The other callbacks
        // toast directly, which ToastUtil allows from any thread.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(activity, "分享成功");
                        request(activity);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // A missing client is recognised by the exception class name, for example
                // WechatClientNotExistException matches Wechat...Exception. A null throwable gives
                // an empty name and falls through to the generic failure toast.
                String name = throwable == null ? "" : throwable.getClass().getSimpleName();
                if (name.startsWith("Wechat") && name.endsWith("Exception")) {
                    ToastUtil.showShort(activity, "请安装微信客户端");
                } else {
                    ToastUtil.showShort(activity, "分享失败");
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                ToastUtil.showShort(activity, "分享取消");
            }
        });
        // The outcome of the share arrives later through the listener set above.
        platform.share(sp);
    }

    /**
     * 分享成功后上报（APP302 分享APP）
     */
    public static void request(final Activity activity) {
        // Without a stored UserInfo there is nothing to report, so no request is sent.
        UserInfo userInfo = MyApplication.getApplication().getUserInfo();
        if (userInfo == null) {
            return;
        }
        Request302 request = new Request302();
        request.userName = userInfo.name;
        request.tel = userInfo.mobile;
        request.email = userInfo.email;
        // Posts the Request302 body as JSON to Servers.server_network. Only the response of a
        // successful call is logged.
        MyHttpUtils.post(false, false, activity, Servers.server_network, GsonUtils.toJson(request),
                new MyHttpUtils.RequestCallback() {
                    @Override
                    public void success(String result) {
                        LogUtil.i(activity, "分享上报 响应: " + result);
                    }
                });
    }

    public static void sendSMS(String content, Activity activity) {
        // The empty smsto: number leaves choosing the recipient to the messaging app, and sms_body
        // prefills the text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content);
        // Throws ActivityNotFoundException if no installed app handles ACTION_SENDTO.
        activity.startActivity(intent);
    }

    public static void sendSMS(String content, String phoneNumber, Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", content);
        // The result arrives in the caller's onActivityResult under requestCode once the messaging
        // app returns.
        activity.startActivityForResult(intent, requestCode);
    }
}
