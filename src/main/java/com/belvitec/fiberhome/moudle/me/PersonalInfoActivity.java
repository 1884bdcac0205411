/*
 * Shows the signed-in user's profile from the application-wide cached user info and routes each
 * editable row to its own editor screen. Nickname, signature and sex changes come back as
 * PersonEvent bus events, and the birthday comes back as an activity result. A new head picture
 * arrives either through onNewIntent or through the pick, camera and crop result codes. Each
 * picture goes first to OSS storage via UploadApp027; on success a background thread runs
 * uploadImg to register the name with the server (APP027), then updates the cache, session and UI
 * on the main thread. Failures of either step end in handler message 2.
 */
package com.belvitec.fiberhome.moudle.me;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request136;
import com.belvitec.fiberhome.http.response.Response123;
import com.belvitec.fiberhome.http.response.Response136;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.http.response.UserInfo;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.activity.xianshang.UploadUtils;
import com.belvitec.fiberhome.moudle.quanzi.QuanZiController;
import com.belvitec.fiberhome.moudle.register_login.CompanyEmailActivity;
import com.belvitec.fiberhome.moudle.register_login.VerifyCompanyInfoActivity;
import com.belvitec.fiberhome.moudle.register_login.control.UserSession;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.GetImage;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.SerializableUtil;
import com.belvitec.fiberhome.util.ToastUtil;
import com.belvitec.opensource.glide.GlideRoundTransform;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 个人信息界面
 *
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Round avatar view, filled by Glide in initData and reloaded after a successful upload.
     */
    private ImageView headView;
    private RelativeLayout nickLayout, sexLayout, birthdayLayout,
            signLayout, headLayout;
    private TextView tv_mobile, tv_birthday, tv_sex, tv_name, sign_view,
            tv_email, tv_department, tv_company, nicknameText;

    private Dialog dialog;
    private Button btn_cancel, btn_save;
    private DatePicker datePicker, date;
    private Date birthday_date;
    private UserInfo userInfo;
    private ImageView img3;
    /**
     * Request code sent with the birthday editor; onActivityResult does not check it and switches
     * on the result code below.
     */
    private static final int REQUEST_EDIT_BIRTHDAY = 2000;
    /**
     * Result code the birthday editor must return for onActivityResult to copy the "birthday"
     * extra into tv_birthday.
     */
    private static final int RESPONSE_EDIT_BIRTHDAY = 2001;

    @Override
    protected int setContentViewResId() {
        // Event registration is turned on here, before the layout id is returned;
        // onEventMainThread below relies on receiving events.
        setRegisterEvent(true);
        return R.layout.activity_personal_info;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Another screen hands back a chosen picture: picType is appended as the file extension
        // and picPath is the local file that gets uploaded.
        String picType = intent.getStringExtra("picType");
        String localPicPath = intent.getStringExtra("picPath");
        // Object key is "user/" + user id + "_" + a 20-digit sequence + extension; for user 42 and
        // ".png" it reads "user/42_<17-digit time><3 random digits>.png".
        String ossname = "user/" + MyApplication.getApplication().getUserId_2() + "_" + get20SeqNum() + picType;
        UploadApp027(ossname, localPicPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending failure message and any delayed dialog-dismiss runnables so none of
        // them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initView() {
        headView = (ImageView) findViewById(R.id.head);
        img3 = (ImageView) findViewById(R.id.img3);
        // For isfiberhome users img3 is hidden, and onClick also ignores taps on the sex row for
        // them.
        if (MyApplication.getApplication().getUserInfo().isfiberhome) {
            img3.setVisibility(View.INVISIBLE);
        }
        nickLayout = (RelativeLayout) findViewById(R.id.nickname);
        nicknameText = (TextView) findViewById(R.id.nicknameText);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        sign_view = (TextView) findViewById(R.id.sign_view);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_company = (TextView) findViewById(R.id.tv_company);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mobile = (TextView) findViewById(R.id.mobile_text);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthdayLayout);
        signLayout = (RelativeLayout) findViewById(R.id.signLayout);
        headLayout = (RelativeLayout) findViewById(R.id.headLayout);
        addLeftReturnMenu();

        headView.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);

        // Fields are filled once from the cached user info; afterwards only nickname, signature,
        // sex (events) and birthday (activity result) are refreshed while this screen is open.
        nicknameText.setText(MyApplication.getApplication().getUserInfo().getNick());
        sign_view.setText(MyApplication.getApplication().getUserInfo().getIntro());
        tv_mobile.setText(MyApplication.getApplication().getUserInfo().getMobile());
        tv_sex.setText(MyApplication.getApplication().getUserInfo().getSex());
        tv_birthday.setText(MyApplication.getApplication().getUserInfo().getBirth());

        tv_name.setText(MyApplication.getApplication().getUserInfo().getName());
        tv_company.setText(MyApplication.getApplication().getUserInfo().getCompany());
        tv_department.setText(MyApplication.getApplication().getUserInfo().getDepartment());
        tv_email.setText(MyApplication.getApplication().getUserInfo().getEmail());

        // The add-company button uses the by-phone variant, which opens the verification screen
        // even when the server reports an error.
        findViewById(R.id.btn_addcompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCompanyListByPhone();
            }
        });
        // Change-company passes false, so a non-zero server code only shows the server message.
        findViewById(R.id.btn_changecompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCompanyList(false);
            }
        });
    }

    /**
     * Posts the user id to the company endpoint and merges three server lists into one, in order:
     * own, family, phone. Own and phone entries are tagged usertype 1 and family entries usertype
     * 2. A non-empty merged list opens the verification screen, and an empty one opens the company
     * email screen. On a non-zero code, isAddcompany picks between opening verification with a
     * null list and showing a toast.
     */
    private void requestCompanyList(final boolean isAddcompany) {
        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        MyHttpUtils.post(false, CommonServer.server_network_company, request136,new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                // The loading dialog is dismissed before parsing, so a null or unparsable result
                // simply ends with nothing else shown.
                dismissLoadingDialog();
                if (result != null) {
                    Response136 responseCommon = GsonUtils.fromJson(result, Response136.class);
                    if (responseCommon != null) {
                        if (responseCommon.code == 0) {
                            List<Response123.Company> all = new ArrayList<>();
                            // Each of the three lists may be missing from the response; a null
                            // list is skipped rather than treated as an error.
                            if (responseCommon.resultMap.myCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.myCompanyList) {
                                    // The tag is written onto the parsed Company object itself
                                    // before it is added to the merged list.
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }
                            if (responseCommon.resultMap.familyCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.familyCompanyList) {
                                    company.usertype = 2;
                                    all.add(company);
                                }
                            }
                            if (responseCommon.resultMap.phoneCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.phoneCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }
                            // Example: two own companies, no family list and one phone company
                            // give three entries, so the verification screen opens with all three.
                            if (all.size() > 0) {
                                VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, all);
                            } else {
                                CompanyEmailActivity.toActivity(PersonalInfoActivity.this);
                            }
                        } else {
                            if (isAddcompany) {
                                VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, null);
                            } else {
                                ToastUtil.showShort(context, responseCommon.message);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Same request and merge as requestCompanyList. On a non-zero code it shows a toast only for
     * code 5, then always opens the verification screen with a null list.
     */
    private void requestCompanyListByPhone() {
        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        MyHttpUtils.post(false, CommonServer.server_network_company, request136,new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    Response136 responseCommon = GsonUtils.fromJson(result, Response136.class);
                    if (responseCommon != null) {
                        if (responseCommon.code == 0) {
                            List<Response123.Company> all = new ArrayList<>();
                            if (responseCommon.resultMap.myCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.myCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }
                            if (responseCommon.resultMap.familyCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.familyCompanyList) {
                                    company.usertype = 2;
                                    all.add(company);
                                }
                            }
                            if (responseCommon.resultMap.phoneCompanyList != null) {
                                for (Response123.Company company : responseCommon.resultMap.phoneCompanyList) {
                                    company.usertype = 1;
                                    all.add(company);
                                }
                            }
                            if (all.size() > 0) {
                                VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, all);
                            } else {
                                CompanyEmailActivity.toActivity(PersonalInfoActivity.this);
                            }
                        } else {
                            // Code 5 is the only error whose server message is shown; every other
                            // non-zero code goes straight to verification silently.
                            if (responseCommon.code == 5) {
                                ToastUtil.showShort(responseCommon.message);
                            }
                            VerifyCompanyInfoActivity.toActivity(PersonalInfoActivity.this, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Loads the cached picture name's thumbnail URL, cropped and rounded with radius 100. The
        // default avatar is shown while it loads or if it is missing.
        Glide.with(PersonalInfoActivity.this)
                .load(ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic))
                .centerCrop()
                .placeholder(R.drawable.default_touxiang)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new GlideRoundTransform(this, 100)).crossFade()
                .into(headView);
        // The session decides which block is visible: company details when the user has company
        // info, otherwise the add-company prompt.
        if (UserSession.session().hasCompanyInfo()) {
            findViewById(R.id.companyinfo_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.addcompamy_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addcompamy_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.companyinfo_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Type 1 carries the new nickname and type 5 the new signature in event.value. Type 3 ignores
     * the value and re-reads sex from the cached user info. Any other type is ignored.
     */
    public void onEventMainThread(Event.PersonEvent event) {
        if (event.type == 1) {
            nicknameText.setText(event.value);
        } else if (event.type == 5) {
            sign_view.setText(event.value);
        } else if (event.type == 3) {
            tv_sex.setText(MyApplication.getApplication().getUserInfo().getSex());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One bundle is reused for whichever row was tapped; the head case builds its own bundle
        // with the stored picture name.
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.birthdayLayout:
                data.putString("birthday", tv_birthday.getText().toString());
                // The birthday editor is only started when the network is available; see
                // gotoActivityForResult.
                gotoActivityForResult(data, REQUEST_EDIT_BIRTHDAY);
                break;
            case R.id.signLayout:
                data.putString("sign", sign_view.getText().toString());
                IntentUtil.goToActivity(context, EditSignActivity.class, data);
                break;
            case R.id.headLayout:
            // Tapping either the head row or the avatar itself opens the image viewer on the
            // current picture name.
            case R.id.head:
                Bundle bundle = new Bundle();
                bundle.putString("path", MyApplication.getApplication().getUserInfo().txpic);
                IntentUtil.goToActivity(context, ScanImageActivity.class, bundle);
                break;
            case R.id.nickname:
                data.putString("nickname", nicknameText.getText().toString());
                IntentUtil.goToActivity(context, EditNickNameActivity.class, data);
                break;
            case R.id.sexLayout:
                // Users flagged isfiberhome cannot open the sex editor; the tap just falls through
                // to break.
                if (!MyApplication.getApplication().getUserInfo().isfiberhome) {
                    String sex = MyApplication.getApplication().getUserInfo().sex;
                    // An empty stored value defaults to "true". Boolean.parseBoolean yields true
                    // only for "true" in any case, so any other stored text opens the editor with
                    // false.
                    if (MyTextUtils.isEmpty(sex))
                        sex = "true";
                    data.putBoolean("sex", Boolean.parseBoolean(sex));
                    IntentUtil.goToActivity(context, EditSexActivity.class, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always starts EditBirthdayActivity, whatever requestCode is passed; without a network
     * connection it only shows a toast.
     */
    private void gotoActivityForResult(Bundle data, int requestCode) {
        if (NetUtils.hasNetwork(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), EditBirthdayActivity.class);
            intent.putExtras(data);
            startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.showShort(getApplicationContext(), "网络连接错误,请检查网络状态");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and request code are checked separately: the birthday result is handled
        // first, then the picture request codes below are examined on their own.
        switch (resultCode) {
            case RESPONSE_EDIT_BIRTHDAY:
                String birthday = data.getStringExtra("birthday");
                tv_birthday.setText(birthday);
                break;
            default:
                break;
        }
        
        // Code 11 returns a chosen image URI, which is passed straight to the crop step.
        if (requestCode == 11) {
            if (data != null) {
                GetImage.startPhotoZoom(this, data.getData());
            }
        } else if (requestCode == 22) {
            if (data != null) {
                if (data.hasExtra("data")) {
                    Bitmap parcelableExtra = (Bitmap) data.getParcelableExtra("data");// 获取拍摄的图片

                }
            }
            // The camera file is cropped when the result is OK or no intent came back, and only if
            // the file exists.
            if (resultCode == RESULT_OK || data == null) {
                File temp = new File(Environment.getExternalStorageDirectory() + "/xiaoma2.jpg");
                if (temp.exists()) {
                    GetImage.startPhotoZoom(this, Uri.fromFile(temp));
                }
            }
        } else if (requestCode == 33) {
            if (data != null) {
                Object[] result = GetImage.setPicToView(context, data);
                if (result != null && result.length == 2) {
                    // The object key and the local file name each call get20SeqNum separately, so
                    // their sequence numbers generally differ.
                    String ossname = "user/" + MyApplication.getApplication().getUserId_2() + "_" + get20SeqNum() + ".jpeg";
                    String picurl = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
                    File file = new File(picurl);
                    // Any old file with the same name is removed before the JPEG is written.
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // The cropped bitmap is written as JPEG at quality 100; the stream is
                        // flushed and closed after compress reports success.
                        if (((Bitmap) result[0]).compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    UploadApp027(ossname, picurl);
                }
            }

        }
    }


    /**
     * Runs on the worker thread started by UploadApp027's success callback, because setImgByStr is
     * a blocking network call. The APP027 request registers objname as the user's picture. Code 0
     * updates the cache and UI, any other code shows the server message, and a null response sends
     * failure message 2.
     */
    public void uploadImg(final String objname) {
        if (!NetUtils.hasNetwork(context)) {
            // Toasts must be shown from the UI thread, hence runOnUiThread from this worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(context, R.string.net_error);
                }
            });
        }
        Request008 request = new Request008();
        request.msgId = "APP027";
        request.userId =userId;
        request.picName = objname;
        String requestString = gson.toJson(request);
        String setImgByStr = UploadUtils.setImgByStr(CommonServer.server_network, requestString);
        LogUtil.e("devlog", "setImgByStr--------->" + setImgByStr);
        // A missing or unparsable reply gives null, which is handled as an upload failure at the
        // end of this method.
        final ResponseCommon response = GsonUtils.fromJson(setImgByStr, ResponseCommon.class);
        if (response != null) {
            Log.e("devlog", "reponse-----------------------------------" + response.toString());
            if (response.code == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The cached user info is updated first so the chat update and the Glide
                        // reload below read the new picture name. It is then saved locally under
                        // the key "userinfo".
                        MyApplication.getApplication().getUserInfo().txpic = objname;
                        SerializableUtil.SerializableToLocal("userinfo", context,
                                MyApplication.getApplication().getUserInfo());
                        // Checked before showing any dialog, because the upload can finish after
                        // the user has left this screen.
                        if (!isActDestroyed) {
                            dialog = DialogUtil.getCustomeDialog2(PersonalInfoActivity.this, "头像上传成功", -1);
                            dialog.show();
                            // The success dialog closes itself after 1000 ms; onDestroy removes
                            // this runnable if the activity ends first.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (null != dialog && dialog.isShowing())
                                        dialog.dismiss();
                                }
                            }, 1000);
                        }

                        // Integer.parseInt requires the stored user id to be numeric; otherwise it
                        // throws NumberFormatException on the UI thread.
                        QuanZiController.updateChatMessageUserHeadImage(Integer.parseInt(MyApplication.getApplication().getUserId_2()), MyApplication.getApplication().getUserInfo().txpic);
                        UserSession.session().setCurrentUserPic(objname);
                        if (!isActDestroyed) {
                            Glide.with(PersonalInfoActivity.this)
                                    .load(ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic))
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(R.drawable.default_touxiang)
                                    .transform(new GlideRoundTransform(PersonalInfoActivity.this, 100)).crossFade()
                                    .into(headView);
                        }
                        dismissLoadingDialog();
                        // Posts a bare Boolean true on the default bus, so any subscriber for
                        // Boolean events is notified that the avatar changed.
                        EventBus.getDefault().post(true);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(context, response.message);

                        dismissLoadingDialog();
                    }
                });
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Shows a loading dialog and uploads the local file picurl to the OSS bucket under the key
     * picname. The progress callback only logs. Failure logs the client or service details and
     * posts message 2. Success hands off to uploadImg, which dismisses the dialog when it
     * finishes.
     */
    public void UploadApp027(final String picname, final String picurl) {
        showLoadingDialog("正在上传头像");
        Log.e("devlog", "thread id 00000000000000000000" + Thread.currentThread().getId());
        OSSAndroidUpload.upload(CommonServer.ossBucket, picname, picurl, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                }
                // Client and service exceptions are checked independently because either may be
                // null.
                if (serviceException != null) {
                    // 服务异常。
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Failure is marshalled through handler so the dialog work runs on the thread that
                // owns handler.
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("PutObject", "UploadSuccess");

                Log.e("ETag", result.getETag());
                Log.e("RequestId", result.getRequestId());
                // uploadImg performs a blocking HTTP call, so it gets its own thread instead of
                // running in the upload callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImg(picname);
                    }
                }).start();
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor during activity construction, so its
     * messages are processed on that creating thread's looper. Only what == 2, the upload-failure
     * signal, is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: {
                    dismissLoadingDialog();
                    // The loading dialog is dismissed even when the activity is already destroyed,
                    // but the failure dialog is not shown then.
                    if (isActDestroyed)
                        return;
                    dialog = DialogUtil.getCustomeDialog2(PersonalInfoActivity.this, "头像上传失败", R.drawable.notice_info);
                    dialog.show();
                    // The failure dialog closes itself after 1000 ms; both success and failure
                    // share the dialog field.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (null != dialog && dialog.isShowing())
                                dialog.dismiss();
                        }
                    }, 1000);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Blocks whichever thread calls it for 30 * 1000 ms; an exception such as interruption is
     * printed and the method returns early.
     */
    public void delay() {
        try {
            Thread.sleep(30 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 20-character sequence: 17 timestamp digits plus nextInt(900) + 100, which is always
     * three digits from 100 to 999, e.g. 457.
     */
    public static String get20SeqNum() {
        return getDateTimeSeq() + (new Random().nextInt(900) + 100);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq() {
        // A new formatter is built on every call, in the device's default time zone, so no
        // SimpleDateFormat instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return format.format(new Date());
    }

}
