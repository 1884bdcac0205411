/*
 * Shows a pushed notice as a top-anchored banner dialog over the current top activity, after
 * asking the server for its time so notices whose end date is not after that time are dropped.
 * Tapping the banner opens a CommonDialog with the full text, and confirming it reports the notice
 * as viewed. MyApplication.noticeCount counts banners shown but not yet confirmed. A top activity
 * that implements VideoCallback has its video stopped on each show and restarted when the count
 * returns to zero.
 */
package com.belvitec.fiberhome.util;

import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request113;
import com.belvitec.fiberhome.http.request.Request114;
import com.belvitec.fiberhome.http.response.BaseResponse;
import com.belvitec.fiberhome.http.response.Response114;
import com.belvitec.fiberhome.model.PushBean;

import java.util.Calendar;

public class NoticeUtil {
    public static void showNoticeDialog(final PushBean pushBean) {
        // With no top activity, nothing is requested. The top activity is read again inside the
        // callbacks, so it may differ by then.
        if (ActivityCollector.getTop() == null) return;
        //异步请求系统时间
        requestSystemTime(pushBean.id, new NoticeCallback() {
            @Override
            public void getTime(String sysDateTime) {
                // Plain string comparison, which follows time order only when both strings share
                // the same fixed-width, zero-padded layout. An equal or later system time drops
                // the notice. The time may be device time from requestSystemTime's fallback.
                if (sysDateTime.compareTo(pushBean.endDate) < 0) {
                    final MyApplication application = MyApplication.getApplication();
                    final Dialog noticeDialog = new Dialog(ActivityCollector.getTop(), R.style.notice_view);
                    // On API 19 and up, the dialog window is made full-screen.
                    if (Build.VERSION.SDK_INT >= 19)
                        noticeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    View loadingView = View.inflate(ActivityCollector.getTop(), R.layout.zixun_notice_view, null);
                    loadingView.findViewById(R.id.zixun_notice_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noticeDialog.dismiss();
                            final CommonDialog HintDialog = new CommonDialog(ActivityCollector.getTop());
                            // The time line is the first ten characters of createDate, two spaces
                            // and the source, so a non-empty createDate needs at least ten
                            // characters. An empty one gives just "  " plus the source.
                            HintDialog.setTitleText(pushBean.title).setTime((TextUtils.isEmpty(pushBean.createDate) ? "" : pushBean.createDate.substring(0, 10)) + "  " + pushBean.source).setContentText(pushBean.content)
                                    .setOneBtnText("我知道了")
                                    .setCancelable(false)
                                    .setOneBtnClick(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Same static field as MyApplication.noticeCount,
                                            // reached through the instance.
                                            --application.noticeCount;
                                            HintDialog.dismiss();
                                            // Video resumes only when the last open notice is
                                            // confirmed. With two banners shown the count is 2,
                                            // the first confirm leaves 1, and the second reaches 0
                                            // and calls startVideo.
                                            if (MyApplication.noticeCount == 0 && (ActivityCollector.getTop() instanceof VideoCallback)) {
                                                VideoCallback activity = (VideoCallback) ActivityCollector.getTop();
                                                activity.startVideo();
                                            }
                                            //请求浏览弹窗消息
                                            requestScanNotice(pushBean.id);

                                        }
                                    })
                                    .show();
                        }
                    });
                    ImageView imageView = (ImageView) loadingView.findViewById(R.id.notice_icon);
                    // ResServer resolves the icon path. The launcher icon shows until the image
                    // loads, and SOURCE caches the downloaded original.
                    Glide.with(application)
                            .load(ResServer.getAbsResUrl(pushBean.titleImage))
                            .placeholder(R.drawable.ic_launcher)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade()
                            .into(imageView);
                    // Uses characters 11 to 15 of createDate, so it needs at least sixteen
                    // characters. The fallback joins hour and minute unpadded, so 9 and 5 give
                    // "9:5".
                    if (!TextUtils.isEmpty(pushBean.createDate)) {
                        ((TextView) loadingView.findViewById(R.id.notice_time)).setText(pushBean.createDate.substring(11, 16));
                    } else {
                        ((TextView) loadingView.findViewById(R.id.notice_time)).setText(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE));
                    }
                    ((TextView) loadingView.findViewById(R.id.notice_title)).setText(pushBean.title);
                    ((TextView) loadingView.findViewById(R.id.notice_content)).setText(pushBean.content);
                    // Back and outside taps do not close it; only the banner click does.
                    noticeDialog.setCancelable(false);
                    noticeDialog.setCanceledOnTouchOutside(false);
                    noticeDialog.setContentView(loadingView);
                    Window window = noticeDialog.getWindow();
                    window.setGravity(Gravity.TOP);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // A fixed 87dp height is converted to pixels for the top activity's density,
                    // and the width spans the screen.
                    lp.height = DensityUtils.dip2px(ActivityCollector.getTop(), 87);
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(lp);
                    noticeDialog.show();
                    // The count rises only after show, so each displayed banner needs one confirm
                    // to bring it back down.
                    ++MyApplication.noticeCount;
                    if (ActivityCollector.getTop() instanceof VideoCallback) {
                        VideoCallback activity = (VideoCallback) ActivityCollector.getTop();
                        activity.stopVideo();
                    }
                }
            }
        });
    }

    /**
     * Reports to the server that the user, identified by getUserId_2, viewed noticeId. Sent
     * without toast or cache.
     */
    private static void requestScanNotice(String noticeId) {
        Request113 request = new Request113();
        request.userId = MyApplication.getApplication().getUserId_2();
        request.noticeId = noticeId;
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(false, false, MyApplication.getApplication(), Servers.server_network_notice_scan, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String request) {
                if (request != null) {
                    BaseResponse response1 = GsonUtils.fromJson(request, BaseResponse.class);
                }
            }
        });
    }

    /**
     * Each branch of the reply handler calls getTime exactly once. A null reply, an unparseable
     * reply or a nonzero code falls back to DateUtil.getCurrentTime, and code 5 also toasts the
     * server's message.
     */
    private static void requestSystemTime(String noticeId, final NoticeCallback callback) {
        Request114 request = new Request114();
        String requestString = GsonUtils.toJson(request);
        MyHttpUtils.post(false, false, MyApplication.getApplication(), Servers.server_network_notice_systemtime, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String request) {
                if (request == null) {
                    callback.getTime(DateUtil.getCurrentTime());
                } else {
                    Response114 response = GsonUtils.fromJson(request, Response114.class);
                    if (response == null) {
                        callback.getTime(DateUtil.getCurrentTime());
                    } else {
                        if (response.code == 0) {
                            callback.getTime(response.resultMap.sysDateTime);
                        } else {
                            if (5 == response.code) {
                                ToastUtil.showShort(response.message);
                            }
                            callback.getTime(DateUtil.getCurrentTime());
                        }
                    }
                }
            }
        });
    }

    /**
     * Single-method hook that receives the time string used for the expiry check.
     */
    interface NoticeCallback {
        void getTime(String dateTime);
    }

    /**
     * 1.弹框显示消息出现时，暂停视频播放
     * 2.点击弹框查看消息时，所有该类型的消息等待查看结束后，自动恢复视频播放
     */
    public static interface VideoCallback {
        void startVideo();

        void stopVideo();
    }
}
