/*
 * Base for screens. onCreate reads user id, department and mobile from the application, resets the
 * font scale, inflates the layout from setContentViewResId, looks up optional title, loading and
 * empty views, then runs initView, registers with EventBus if asked, and runs initData. onDestroy
 * reverses this: it marks the activity dead, dismisses the loading dialog, unregisters from
 * EventBus, cancels this activity's requests through MyHttpUtils and removes it from
 * ActivityCollector and ShareNewsTool. Camera and gallery results come back through
 * onActivityResult and are handed to onViewCallback with ACTION_QUERY_IMAGE and a file path, so
 * subclasses override onViewCallback to receive images.
 */
package com.belvitec.fiberhome.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvitec.R;
import com.belvitec.fiberhome.base.network.YQNetContext;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.moudle.activity.detail.ViewCallback;
import com.belvitec.fiberhome.moudle.upgrade.UpdateChecker;
import com.belvitec.fiberhome.moudle.zixun.ShareNewsTool;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.google.gson.Gson;

import java.io.File;

import de.greenrobot.event.EventBus;

/**
 * Activity基类:onCreate中依次 setContentView(setContentViewResId()) → initView() → (注册EventBus) → initData()。
 * 布局中id为titleView、loadingView、empty_lay的控件分别作为标题栏、加载中视图、空数据视图。
 */
public abstract class BaseActivity extends FragmentActivity implements YQNetContext, ViewCallback {
    /** 拍照、选图的请求码,结果以onViewCallback(ACTION_QUERY_IMAGE, 图片路径)返回 */
    private static final int REQUEST_CODE_CAMERA = 0x7101;
    /**
     * Both request codes are matched in onActivityResult to tell a camera shot from a gallery
     * pick.
     */
    private static final int REQUEST_CODE_PHOTOS = 0x7102;

    /**
     * Public fields are filled in onCreate; userId, department and mobile stay null when
     * getApplication returns null.
     */
    public Context context;
    public Gson gson;
    public String userId;
    public String department;
    public String mobile;
    public TitleView titleView;
    public View loadingView;
    public View emptyView;
    public Dialog loadDialog;
    /**
     * Set in onDestroy and read by isAlive, so network code can see the screen has gone.
     */
    public boolean isActDestroyed;
    /**
     * Tracks whether the window is attached, set and cleared by the attach and detach callbacks.
     */
    public boolean isAttached;
    /**
     * Read after initView in onCreate and again in onDestroy, so setting it inside initView still
     * registers; setting it after onCreate never registers.
     */
    private boolean isRegisterEvent;
    /**
     * Kept from openCamera until the camera result arrives.
     */
    private String cameraPath;

    /**
     * Routes through onBack, so overriding onBack changes what the title bar's back button does.
     */
    public View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBack();
        }
    };

    protected abstract int setContentViewResId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        gson = new Gson();
        ActivityCollector.addActivity(this);
        MyApplication app = MyApplication.getApplication();
        if (app != null) {
            userId = app.getUserId_2();
            department = app.getDepartment();
            mobile = app.getMobile();
        }
        // Runs before setContentView so the layout is inflated with a font scale of 1.0.
        keepFontWontChange();
        setContentView(setContentViewResId());
        // These ids are optional; findViewById gives null when a layout lacks them, and each
        // helper below checks for null.
        titleView = (TitleView) findViewById(R.id.titleView);
        loadingView = findViewById(R.id.loadingView);
        emptyView = findViewById(R.id.empty_lay);
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLoadEmptyViewListener();
                }
            });
        }
        // initView runs before EventBus registration and initData, so views exist when events or
        // data arrive.
        initView();
        if (isRegisterEvent) {
            EventBus.getDefault().register(this);
        }
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume with this screen's class name.
        UpdateChecker.updateVersionIfNeed(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flagged before the rest of the teardown so isAlive already returns false during it.
        isActDestroyed = true;
        dismissLoadingDialog();
        if (isRegisterEvent && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels pending requests for this activity so their callbacks do not reach a finished
        // screen.
        MyHttpUtils.cancelRequests(this);
        ActivityCollector.removeActivity(this);
        ShareNewsTool.removeShareTool(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    @Override
    public Context getYQContext() {
        return this;
    }

    @Override
    public boolean isAlive() {
        return !isActDestroyed;
    }

    /**
     * 是否注册EventBus(在setContentViewResId()或super.onCreate()之前调用)
     */
    public void setRegisterEvent(boolean registerEvent) {
        isRegisterEvent = registerEvent;
    }

    /**
     * The cast is unchecked: asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * 标题栏左侧返回按钮
     */
    public void addLeftReturnMenu() {
        if (titleView != null) {
            titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);
        }
    }

    /**
     * onBack calls exit, which finishes; subclasses can override either step.
     */
    public void onBack() {
        exit();
    }

    public void exit() {
        finish();
    }

    /**
     * 字体大小不随系统设置变化
     */
    public void keepFontWontChange() {
        // If the system font scale is, for example, 1.3, it is set back to 1.0 and the resources
        // updated, so sp text keeps its designed size; at 1.0 nothing is changed.
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public void showToast(String msg) {
        ToastUtil.showShort(this, msg);
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中");
    }

    public void showLoadingDialog(String msg) {
        // Does nothing while the activity is finishing or a dialog is already showing, so nested
        // calls do not stack dialogs and the later message is not shown.
        if (isFinishing() || (loadDialog != null && loadDialog.isShowing())) {
            return;
        }
        loadDialog = DialogUtil.getCustomeDialog(this, R.style.loadingDialog, msg, false);
        // Cancelable, so the back key closes it and onCancelLoadingDialogListener runs.
        loadDialog.setCancelable(true);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelLoadingDialogListener();
            }
        });
        loadDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            // Exceptions from dismiss are caught and printed so the caller, including onDestroy,
            // carries on.
            try {
                loadDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用户取消了加载对话框
     */
    public void onCancelLoadingDialogListener() {
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the empty view, false hides it; nothing happens when the layout has no empty_lay.
     */
    public void toggleEmptyView(boolean show) {
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 点击空数据视图:重新加载数据
     */
    public void onLoadEmptyViewListener() {
        // With network, the empty view is hidden and initData runs again; without it, a toast is
        // shown and the empty view stays.
        if (NetUtils.hasNetwork(this)) {
            toggleEmptyView(false);
            initData();
        } else {
            ToastUtil.showShort(this, R.string.net_error);
        }
    }

    /** 隐藏软键盘 */
    public void hideSoftInputFromWindow() {
        // Nothing happens when no view has focus, since there is no window token to pass.
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onViewCallback(int what, Object... params) {
        // Handles only the two codes below; subclasses override to add more and should call super
        // to keep them.
        switch (what) {
            case LAY_HIDDEN_INPUT:
                hideSoftInputFromWindow();
                break;
            case LAY_QUANZI_SHOW_OR_DISMISS_LOADING_DIALOG:
                // params[0] must be a Boolean: true shows the loading dialog, false dismisses it.
                if ((Boolean) params[0]) {
                    showLoadingDialog();
                } else {
                    dismissLoadingDialog();
                }
                break;
            // Other codes, including ACTION_QUERY_IMAGE, are ignored here.
            default:
                break;
        }
    }

    /**
     * 拍照,照片路径以onViewCallback(ACTION_QUERY_IMAGE, path)返回
     */
    public void openCamera() {
        // mkdirs' result is not checked; the photo file is named by the current time in
        // milliseconds plus ".jpg".
        File dir = new File(Constant.path);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the photo to this file, whose path is already stored in
        // cameraPath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册选一张图片,路径以onViewCallback(ACTION_QUERY_IMAGE, path)返回
     */
    public void openPhotos() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped without a callback.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera result is passed on only if the file at cameraPath exists.
        if (requestCode == REQUEST_CODE_CAMERA && cameraPath != null && new File(cameraPath).exists()) {
            onViewCallback(ACTION_QUERY_IMAGE, cameraPath);
        } else if (requestCode == REQUEST_CODE_PHOTOS && data != null && data.getData() != null) {
            // A gallery pick becomes a file path; when no path is found, nothing is passed on.
            String path = getImagePath(data.getData());
            if (path != null) {
                onViewCallback(ACTION_QUERY_IMAGE, path);
            }
        }
    }

    /**
     * A file URI gives its path directly; other URIs are queried for the DATA column, giving null
     * when the query returns no cursor or no rows. The cursor is closed in finally, including when
     * getString throws.
     */
    private String getImagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
