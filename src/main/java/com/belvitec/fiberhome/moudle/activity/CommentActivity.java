/*
 * Comment editor for one target given by the targetId and targetType extras: the user types text
 * and may attach images held in the static imagePathList. On commit, the text is checked first; if
 * images are attached, they are uploaded one at a time on a background thread with request APP049,
 * and each returned URL is collected in imageList. The comment is then sent with request APP039.
 * uploadImg and requestData call each other in turn, with position counting uploaded images.
 * Cancelling the loading dialog sets stop, which halts the chain before the next image. A
 * successful post sets a result code chosen by the status extra, opens CommentListActivity and
 * closes this screen.
 */
package com.belvitec.fiberhome.moudle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.belvitec.R;
import com.belvitec.fiberhome.adapter.MyBaseAdapter;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.common.view.TitleView;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request008;
import com.belvitec.fiberhome.http.request.Request039;
import com.belvitec.fiberhome.http.response.Response039;
import com.belvitec.fiberhome.http.response.ResponseCommon;
import com.belvitec.fiberhome.moudle.activity.xianshang.UploadUtils;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtils;
import com.belvitec.fiberhome.util.KeyBoardUtils;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.MyTextUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论界面
 */
@SuppressWarnings("deprecation")
public class CommentActivity extends BaseActivity
        implements android.view.View.OnClickListener {
    private EditText edit;
    private Button commit;
    /**
     * Read from the launching intent in initView; requestComment and goToCommentList send them on.
     */
    String targetId = "", targetType = "", userId = "";
    public Gson gson = new Gson();//解析器
    private GridView mGridView;
    private MyAdapter mAdapter;
    private ImageButton imgBtn;
    /**
     * Not read anywhere in this class.
     */
    public static final int MAX = 3;
    /**
     * Maximum used for the remaining-characters hint.
     */
    public static final int LEN = 180;
    private TextView tvTip;
    /**
     * Static, so the selected paths outlive this activity; they are cleared after a successful
     * post and in onDestroy.
     */
    public static List<String> imagePathList = new ArrayList<>();
    /**
     * Chooses the result code on success, so it must not be null when a post succeeds.
     */
    private String status;
    private String bitmapToString;
    private TitleView titleView;
    /**
     * Index of the next image to upload; it goes up by one after each successful upload.
     */
    private int position;
    private String content;
    /**
     * Server URLs of the images uploaded so far, sent as request.imageUrl.
     */
    private List<String> imageList = new ArrayList<String>();
    /**
     * Set when the loading dialog is cancelled; uploadImg checks it and clears it.
     */
    private boolean stop;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_comment;
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        targetId = bundle.getString("targetId");
        targetType = bundle.getString("targetType");
        // Both ids are required, and a missing one stops the screen with an exception before any
        // view is set up.
        if (TextUtils.isEmpty(targetId) || TextUtils.isEmpty(targetType)) {
            throw new IllegalArgumentException("请传递targetId和targetType过来");
        }
        userId = bundle.getString("userId");
        status = bundle.getString("status");

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, onBackClickListener);

        edit = (EditText) findViewById(R.id.comment_edit);
        commit = (Button) findViewById(R.id.comment_commit);
        commit.setOnClickListener(this);
        //图片按钮
        imgBtn = (ImageButton) findViewById(R.id.img_btn);
        imgBtn.setOnClickListener(this);
        //gridview
        mGridView = (GridView) findViewById(R.id.gridview);
        mAdapter = new MyAdapter(this, imagePathList);
        mGridView.setAdapter(mAdapter);
        //字数提示
        tvTip = (TextView) findViewById(R.id.tv_tip);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Counts down from LEN; for example, 30 characters typed shows 150 left.
                int left = LEN - edit.length();
                tvTip.setText("还可输入" + left + "字");
            }
        });
        edit.requestFocus();
        // After 300 ms, a timer thread asks the input method to show the keyboard for the focused
        // editor.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    @Override
    public void onCancelLoadingDialogListener() {
        // Lets the user try again, and makes the next uploadImg step stop instead of uploading the
        // next image.
        commit.setEnabled(true);
        stop = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the image picker with request code 1, which onActivityResult checks for.
            case R.id.img_btn:
                //选择图片
                startActivityForResult(new Intent(this, SelectImage2.class), 1);
                break;
            case R.id.comment_commit:
                // Text that is empty or only whitespace gets a prompt instead of being sent.
                if (!TextUtils.isEmpty(edit.getText()) && edit.getText().toString().trim().length() > 0) {
                    if (!NetUtils.hasNetwork(context)) {
                        ToastUtil.showShort(context, R.string.net_error);
                        dismissLoadingDialog();
                        commit.setEnabled(true);
                        return;
                    }
                    // Length is checked on the untrimmed text, and anything over 200 characters is
                    // refused before the commit button is disabled.
                    if (edit.getText().toString().length() > 200) {
                        ToastUtil.showShort(context, "评论内容不能超过200个字符限制");
                        return;
                    }
                    showLoadingDialog("发布中");
                    // The commit button is disabled in both branches until a response or cancel
                    // turns it back on.
                    if (imagePathList.size() > 0) {
                        commit.setEnabled(false);
                        uploadImg();
                    } else {
                        commit.setEnabled(false);
                        //执行评论提交方法
                        requestComment();
                    }
                } else {
                    ToastUtil.showShort(context, "请输入评论内容");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 依次上传图片，全部上传后提交评论
     */
    protected void uploadImg() {
        // A pending cancel is consumed here and ends the chain without posting the comment.
        if (stop){
            stop = false;
        }else {
            try {
                // The chain ends through the catch: with two images, positions 0 and 1 are
                // uploaded, then get(2) throws and requestComment posts with both URLs. A null
                // path, or any failure while encoding the image, also posts the comment with
                // whatever has been uploaded so far.
                String path = imagePathList.get(position);
                if (path == null) {
                    requestComment();
                } else {
                    bitmapToString = null;
                    File temp = new File(path);
                    bitmapToString = ImageUtils.bitmapToString(path);
                    requestData(temp.getName(), bitmapToString);
                }
            } catch (Exception e) {
                requestComment();
            }
        }

    }


    /**
     * Uploads one image as a base64 string and runs the network call on a new thread; the UI is
     * only updated through runOnUiThread.
     */
    public void requestData(final String fileName, final String iamge_base64) {
        if (!NetUtils.hasNetwork(context)) {
            ToastUtil.showShort(context, R.string.net_error);
            dismissLoadingDialog();
            commit.setEnabled(true);
            return;
        }
        Request008 request = new Request008();
        request.msgId = "APP049";
        request.imageName = fileName;
        request.imageContent = iamge_base64;
        final String requestString = gson.toJson(request);
        LogUtil.i(context, "-------------" + position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String setImgByStr = UploadUtils.setImgByStr(Servers.server_network, requestString);
                // No reply ends the chain: the button is re-enabled and a network error is shown.
                if (MyTextUtils.isEmpty(setImgByStr)) {
                    dismissLoadingDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            commit.setEnabled(true);
                            dismissLoadingDialog();
                            ToastUtil.showShort(context, R.string.net_error);
                        }
                    });
                    return;
                }
                LogUtil.i(context, setImgByStr);
                final ResponseCommon response = GsonUtils.fromJson(setImgByStr,
                        ResponseCommon.class);
                if (response != null) {
                    if (response.code == 0) {
                        // Moves to the next path and stores the URL before uploadImg runs again on
                        // the UI thread.
                        position++;
                        LogUtil.i(context, response.resultMap.imageUrl);
                        imageList.add(response.resultMap.imageUrl);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //递归上传
                                uploadImg();
                            }
                        });
                    } else {
                        // A server error stops the chain and shows the server's message, so the
                        // comment is not posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                ToastUtil.showShort(context, response.message);
                                commit.setEnabled(true);
                            }
                        });
                    }
                }

            }

        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image picker's result matters here, and the grid is refreshed only when the
        // "select" extra is true.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // 选择了新图片时刷新列表
            if (data.getBooleanExtra("select", false)) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts the trimmed text together with the URLs in imageList; each reply re-enables the button
     * and dismisses the loading dialog.
     */
    public void requestComment() {
        KeyBoardUtils.closeKeybordByEditText(edit, getApplicationContext());
        if (!NetUtils.hasNetwork(context)) {
            ToastUtil.showShort(context, R.string.net_error);
            dismissLoadingDialog();
            commit.setEnabled(true);
            return;
        }
        Request039 request = new Request039();
        request.msgId = "APP039";
        request.targetId = targetId;
        request.targetType = targetType;
        request.userId = userId;
        request.content = edit.getText().toString().trim();
        request.imageUrl = imageList;
        String requestString = gson.toJson(request);
        LogUtil.i(this, requestString);
        MyHttpUtils.post(false,this, Servers.server_network,requestString, new MyHttpUtils.RequestCallback() {

            @Override
            public void success(String result) {
                commit.setEnabled(true);
                dismissLoadingDialog();
                if (result == null) {

                    ToastUtil.showShort(CommentActivity.this, "评论失败");
                } else {
                    Log.e("demo_user", "result--------------------！！！！！！〉" + result);
                    Response039 response = GsonUtils.fromJson(result, Response039.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // The selection is cleared only on success, so after a failure the
                            // chosen images stay for another try.
                            imagePathList.clear();
                            dismissLoadingDialog();
                            ToastUtil.showShort(CommentActivity.this, "评论成功");
                            Intent intent = new Intent();

                            // Result code 400 for "SmList" and 600 for "List"; any other status
                            // sets no result.
                            if (status.equals("SmList")) {
                                setResult(400, intent);
                            }

                            if (status.equals("List")) {
                                setResult(600, intent);
                            }

                            goToCommentList();
                        } else {
                            dismissLoadingDialog();
                            ToastUtil.showShort(CommentActivity.this, response.message);
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void initData() {
    }

    /**
     * 发表评论成功
     */
    private void goToCommentList() {
        // Passes the same target and user ids to the comment list, and finish keeps this editor
        // out of the back stack.
        Bundle bundle = new Bundle();
        bundle.putString("targetId", targetId);
        bundle.putString("targetType", targetType);
        bundle.putString("userId", userId);
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list means the next comment screen starts with no images.
        imagePathList.clear();
        mAdapter.clear();
        mAdapter = null;
    }

    class MyAdapter extends MyBaseAdapter<String> {

        public MyAdapter(Context context, List<String> list) {
            super(context, list, R.layout.layout_feedback_item);
        }


        @Override
        public void onInitView(View view, final int position) {
            // The add tile is always hidden; an image is loaded only for non-null items.
            View addView = get(view, R.id.feedback_item_add);
            ImageView delView = get(view, R.id.feedback_item_del);
            ImageView icon = get(view, R.id.feedback_item_img);
            RelativeLayout imageview = get(view, R.id.feedback_item_imageview);
            addView.setVisibility(View.GONE);
            final String item = getItem(position);
            if (item != null) {
                imageview.setVisibility(View.VISIBLE);
                Glide.with(CommentActivity.this).load(item).placeholder(R.drawable.default_zixun)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade().into(icon);
            }
            delView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the path at this row's position from the adapter's list and redraws
                    // the grid.
                    getList().remove(position);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
