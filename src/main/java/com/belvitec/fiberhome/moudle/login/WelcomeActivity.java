/*
 * Runs the splash screen: shows the app version, fades the layout in and asks the ads server for a
 * list of ads. If no ad has arrived after 2 s, it moves on. When one has, a random ad is taken
 * from the cache or downloaded over Wi-Fi and shown for its showtime, with an optional skip
 * countdown. gotoNext then picks a path: login with mail credentials from the intent, a fresh
 * auto-login after an app version upgrade, reuse of a stored token, or the login screens. goMain
 * and goLogin start the next activity and finish this one.
 */
package com.belvitec.fiberhome.moudle.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.Constant;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.base.network.YQNetCallBack;
import com.belvitec.fiberhome.base.network.YQNetWork;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request108;
import com.belvitec.fiberhome.http.response.Response108;
import com.belvitec.fiberhome.moudle.MainActivity;
import com.belvitec.fiberhome.moudle.register_login.FirstPageActivity;
import com.belvitec.fiberhome.moudle.register_login.NewLoginActivity;
import com.belvitec.fiberhome.moudle.register_login.control.CallBack;
import com.belvitec.fiberhome.moudle.register_login.control.LoginControl;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.moudle.workphone.WorkPhoneUtils;
import com.belvitec.fiberhome.push.PushHelper;
import com.belvitec.fiberhome.push.YqPushManager;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";

    private boolean flags = true;
    private boolean isStop = true;
    private String version;
    private TextView tv_app_version;
    /**
     * Becomes false only when the ad image is clicked and opens its website, so that onResume
     * moves on when the user comes back.
     */
    private boolean isFirst = true;
    private Button btn_jump;
    private ImageView view_wel_img;
    /**
     * Seconds left on the skip button, set from the ad's showtime.
     */
    private int second;
    private RequestCall callImage;
    private RequestCall callImage2;
    private View rootView;
    private String mail;
    private String mailPassword;
    /**
     * Set as soon as gotoNext starts, so an ad reply that arrives later does not start a download.
     */
    private boolean isGotoNext;

    /**
     * Message 1 is the once-a-second skip countdown and message 0 is the end of the ad's display
     * time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                second--;
                // For a 5000 ms showtime, second starts at 5 and the ticks show 4, 3, 2 and 1; at
                // 0 nothing is re-posted, and message 0 moves on.
                if (second != 0) {
                    btn_jump.setText("跳过" + second + "s");
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 0) {//广告展示时间结束后进入下一步
                gotoNext();
            }
        }
    };
    private long startTime;
    /**
     * Set when the ad reply has at least one entry; the 2-second check below only moves on while
     * it is false.
     */
    private boolean hasAds;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With push type 1, the Getui SDK version and client id are written to the debug log.
        if (YqPushManager.getPushType() == 1) {
            String version = PushManager.getInstance().getVersion(getApplicationContext());
            Log.d(TAG, "getui version:" + version);
            String cid = PushManager.getInstance().getClientid(getApplicationContext());
            Log.d(TAG, "getui clientid:" + cid);
        }
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.rootView);
        view_wel_img = (ImageView) findViewById(R.id.view_wel_img);
        btn_jump = (Button) findViewById(R.id.btn_jump);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        // getVersion returns null if the package lookup fails.
        version = getVersion();
        tv_app_version.setText("版本号: " + version);

        //广告页面逻辑,图片显示效果
        requestImg();
        // The 2-second fade matches the 2-second wait below before the screen moves on without an
        // ad.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(2000);
        rootView.setAnimation(alphaAnimation);
        Intent intent = getIntent();
        // Both extras must be non-empty for gotoNext to try mail login with them.
        mail = intent.getStringExtra("mail");
        mailPassword = intent.getStringExtra("mailPassword");

        // After 2 s with no ad list, moves on and cancels any image request still held.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasAds) {
                    gotoNext();
                    if (callImage != null) {
                        callImage.cancel();
                        callImage = null;
                    }
                    if (callImage2 != null) {
                        callImage2.cancel();
                        callImage2 = null;
                    }
                }
            }
        }, 2000);
    }

    private void requestImg() {
        Request108 request = new Request108();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_ads, false);
        yqNetWork.postRequest(false, request, new YQNetCallBack<Response108>() {
            @Override
            public Response108 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response108.class);
            }

            @Override
            public void onSuccess(Response108 result) {
                super.onSuccess(result);
                List<Response108.Ads> list = result.resultMap.ads;
                if (list != null && list.size() > 0) {
                    hasAds = true;
                    // nextInt(size) picks an index from 0 to size-1; with 3 ads it is 0, 1 or 2.
                    final int value = new Random().nextInt(list.size());
                    final Response108.Ads ads = list.get(value);
                    ads.image = ResServer.getAbsResUrl(ads.image);
                    // showtime is turned from seconds into milliseconds here, for example 5
                    // becomes 5000, and showImg divides it back for the skip countdown.
                    ads.showtime = ads.showtime * 1000;
                    // If the 2-second fallback has already called gotoNext, the ad is not
                    // downloaded.
                    if (!isGotoNext) {
                        downloadImg(ads);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a website click; the first resume does nothing, so launch timing stays with
        // the handlers.
        if (!isFirst) {
            gotoNext();
        }
    }

    /**
     * 下载图片
     */
    protected void downloadImg(final Response108.Ads ads) {
        // Takes the text after the last '/', so "…/ads/a1.jpg" gives "a1.jpg"; with no '/',
        // lastIndexOf returns -1 and the whole string is used.
        String fliename = ads.image.substring(ads.image.lastIndexOf("/") + 1, ads.image.length());
        final File file = new File(Constant.path + fliename);
        // A file already saved under Constant.path is shown with no network use.
        if (file.exists()) {
            showImg(file, ads);
        } else {
            boolean hasNetwork = NetUtils.hasNetwork(this);
            boolean isWifi = NetUtils.isWifi(this);
            // Downloads only over Wi-Fi; otherwise the ad is skipped and the screen moves on at
            // once.
            if (hasNetwork && isWifi) {
                callImage2 = MyHttpUtils.downloadFile(ads.image, new FileCallBack(Constant.path, fliename) {
                    @Override
                    public void inProgress(float v, long l, int i) {
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Removes any partly written file so a later launch does not take it as
                        // cached.
                        if (file.exists()) {
                            file.delete();
                        }
                        gotoNext();
                    }

                    @Override
                    public void onResponse(File response, int i) {
                        if (response == null) {
                            gotoNext();
                        } else {
                            // Moves the download onto the expected cache path, shows it, then asks
                            // the media scanner to index the file.
                            response.renameTo(file);
                            showImg(response, ads);
                            MediaScannerConnection.scanFile(WelcomeActivity.this, new String[]{file.toString()}, null, null);
                        }
                    }
                });
            } else {
                gotoNext();
            }
        }
    }

    private void showImg(File file, final Response108.Ads ads) {
        // getSmallBitmap takes the image path and returns a bitmap for the image view.
        view_wel_img.setImageBitmap(ImageUtils.getSmallBitmap(file.getPath()));
        // Message 0 calls gotoNext once showtime milliseconds have passed.
        handler.sendEmptyMessageDelayed(0, ads.showtime);
        // Skippable ads show the countdown button and start message 1 one second from now.
        if (ads.isskip) {
            second = ads.showtime / 1000;
            handler.sendEmptyMessageDelayed(1, 1000);
            btn_jump.setVisibility(View.VISIBLE);
            btn_jump.setText("跳过" + second + "s");
            btn_jump.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both pending messages are removed so that gotoNext runs once, from this
                    // click.
                    handler.removeMessages(0);
                    handler.removeMessages(1);
                    gotoNext();
                }
            });
        }
        tv_app_version.setVisibility(View.GONE);
        view_wel_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores an empty website and the literal text "null". It removes both pending
                // messages so the screen does not move on while the browser is open.
                if (!TextUtils.isEmpty(ads.website) && !"null".equals(ads.website)) {
                    handler.removeMessages(1);
                    handler.removeMessages(0);
                    isFirst = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ads.website));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void gotoNext() {
        final String cid = PushHelper.getGetuiPushCid(WelcomeActivity.this);
        // Login with mail and password from the launching intent opens MainActivity on tab 1 when
        // it succeeds.
        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(mailPassword)) {
            isGotoNext = true;
            LoginControl.performLoginEmail(this, mail, mailPassword, cid, new CallBack() {
                @Override
                public void success() {
                    goMain(true);
                }

                @Override
                public void fail(String message) {
                    ToastUtil.showShort(message);
                    goLogin();
                }
            });
        } else {
            isGotoNext = true;
            startTime = System.currentTimeMillis();
            // Without isAutoLogin saved as true, the user always goes to the login screens.
            final boolean isAutoLogin = PreferenceUtils.getPrefBoolean(context, "isAutoLogin", false);
            final String username = PreferenceUtils.getPrefString(context, "username", "");
            String password = PreferenceUtils.getPrefString(context, "password", "");
            if (isAutoLogin) {
                int versionInt = PreferenceUtils.getPrefInt(context, "yq_version_int", 0);
                // A full login runs once per app upgrade: a stored 0 with a current code of 12
                // logs in and stores 12, and the next launch compares 12 > 12, skips it and uses
                // the saved token.
                if (MyApplication.getApplication().getVersionCodeInt() > versionInt) {
                    PreferenceUtils.setPrefInt(context, "yq_version_int", MyApplication.getApplication().getVersionCodeInt());
                    boolean isMailLogin = PreferenceUtils.getPrefBoolean(context, "mailLogin", false);
                    final String mail = PreferenceUtils.getPrefString(context, "mail", null);
                    final String mailPassword = PreferenceUtils.getPrefString(context, "mailPassword", null);
                    // Mail login is used only when the mail flag is set and both stored values are
                    // non-empty; otherwise the username is used.
                    if (isMailLogin && !TextUtils.isEmpty(mail) && !TextUtils.isEmpty(mailPassword)) {
                        LoginControl.performLoginEmail(this, mail, mailPassword, cid, new CallBack() {
                            @Override
                            public void success() {
                                goMain(false);
                            }

                            @Override
                            public void fail(String message) {
                                ToastUtil.showShort(message);
                                goLogin();
                            }
                        });
                    } else {
                        // With no plain password saved, the stored MD5 password is sent through
                        // performLoginMD5 instead.
                        if (TextUtils.isEmpty(password)) {
                            password = PreferenceUtils.getPrefString(context, "md5password", "");
                            LoginControl.performLoginMD5(this, username, password, cid, new CallBack() {
                                @Override
                                public void success() {
                                    goMain(false);
                                }

                                @Override
                                public void fail(String message) {
                                    ToastUtil.showShort(message);
                                    goLogin();
                                }
                            });
                        } else {
                            LoginControl.performLogin(this, username, password, cid, new CallBack() {
                                @Override
                                public void success() {
                                    goMain(false);
                                }

                                @Override
                                public void fail(String message) {
                                    ToastUtil.showShort(message);
                                    goLogin();
                                }
                            });
                        }
                    }
                } else {
                    // Without an upgrade, a saved token opens MainActivity directly and the push
                    // client id is updated afterwards; without a token, the user is sent to the
                    // login screens.
                    if (!TextUtils.isEmpty(MyApplication.getApplication().getUserToken())) {
                        goMain(false);
                        PushHelper.updateCid(MyApplication.getApplication());
                    } else {
                        goLogin();
                    }
                }
            } else {
                goLogin();
            }
        }
    }

    /**
     * Refreshes the work-phone contact numbers, opens MainActivity (on tab 1 when isToQuanzi is
     * true) and finishes the splash screen.
     */
    private void goMain(boolean isToQuanzi) {
        WorkPhoneUtils.updateContactNumber();
        if (isToQuanzi) {
            Bundle bundle = new Bundle();
            bundle.putInt("tabIndex", 1);
            IntentUtil.goToActivity(getApplicationContext(), MainActivity.class, bundle);
        } else {
            IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
        }
        isStop = false;
        finish();
    }

    public void goLogin() {
        // Sends the user to FirstPageActivity when no session user exists and to NewLoginActivity
        // otherwise; both cases finish the splash screen.
        if (UserSession.session().getCurrentUser() == null) {
            FirstPageActivity.toActivity(this, true);
            isStop = false;
            finish();
        } else {
            IntentUtil.goToActivity(getApplicationContext(), NewLoginActivity.class);
            isStop = false;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = false;
    }

    /**
     * Returns the package's versionName, or null if the lookup throws.
     */
    public String getVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        String versionName = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
