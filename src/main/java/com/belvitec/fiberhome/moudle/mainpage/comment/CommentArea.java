/*
 * Runs a full-screen editor for posting a comment on a news or activity item (mode 1) or a reply
 * to an existing comment (mode 2). The static launchers comment and reply pass their arguments as
 * intent extras, and initData reads them back. A comment that carries an image first scales the
 * picture and uploads it through OSS, then sends the APP039 request with the stored object key; a
 * reply or text-only comment sends the request straight away. On success the result goes out as
 * EventBus events and the screen closes. Until a send succeeds, onStop keeps the unsent text and
 * image in a static draft that the next screen of the same mode restores.
 */
package com.belvitec.fiberhome.moudle.mainpage.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.Servers;
import com.belvitec.fiberhome.http.request.Request039;
import com.belvitec.fiberhome.http.response.Response039;
import com.belvitec.fiberhome.http.response.Response040;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiIconDatas;
import com.belvitec.fiberhome.moudle.emojiExpre.EmojiUtils;
import com.belvitec.fiberhome.util.BaseUtils;
import com.belvitec.fiberhome.util.FormatUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.PreferenceUtils;
import com.belvitec.fiberhome.util.ScreenUtils;
import com.belvitec.fiberhome.util.VolleyImageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CommentArea extends BaseActivity {
    /**
     * Chosen by initData from the "mode" extra; the send button, the visibility of the album and
     * camera entries, and which draft is restored all branch on it.
     */
    private int mode = 1; // 1:评论新闻 2：回复评论
    private String newsId;
    private int newsPosition;
    private String targetType;//新闻类型
    private String replyId;
    private String replyName;
    private String commentId;
    private String imgPath;
    private int rid;
    /**
     * Position of the target comment in the caller's list; it is echoed back in ReplyEvent after a
     * reply is sent.
     */
    private int commentPosition;
    private boolean isNick;

    private EditText commentInput;
    private Button sendBTN;
    private View albumLayout;
    private View cameraLayout;
    private View faceLayout;
    private ImageView faceIcon;
    private View imgLayout;
    private ImageView img;
    private TextView textLength;

    private boolean isInputShow;
    /**
     * Set only after the server accepts a comment or reply; onStop then drops the draft instead of
     * saving it.
     */
    private boolean isCommentOK = false;
    private EmjCollectionView emjCollectionView;
    private View contentView;
    /**
     * Static, so a keyboard height measured in one instance is reused by later instances in the
     * same process. Zero means it is not yet known.
     */
    private static int KEYBORD_HEIGHT;

    @Override
    protected int setContentViewResId() {
        return R.layout.layout_comment;
    }

    @Override
    protected void initView() {

        commentInput = (EditText) findViewById(R.id.ed_comment_content);
        // Focus is taken at once so the soft keyboard shown from onResume targets this field.
        commentInput.requestFocus();
        albumLayout = findViewById(R.id.lay_comment_album);
        cameraLayout = findViewById(R.id.lay_comment_camera);
        faceLayout = findViewById(R.id.lay_comment_face);
        faceIcon = (ImageView) findViewById(R.id.face_icon);
        sendBTN = (Button) findViewById(R.id.btn_send);
        imgLayout = findViewById(R.id.comment_img_layout);
        img = (ImageView) findViewById(R.id.comment_img);
        textLength = (TextView) findViewById(R.id.text_input_length);
        emjCollectionView = (EmjCollectionView) findViewById(R.id.layout_emj_collection);
        contentView = findViewById(R.id.content);

        emjCollectionView.setOnEmojiconClickedListener(new EmjCollectionView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(EmojiIconDatas.EmojiIcon emojicon) {
                // The emoji is turned into a span by its name and appended at the end of the text,
                // not at the cursor.
                SpannableStringBuilder builder = EmojiUtils.getEmotionContent(CommentArea.this, commentInput, emojicon.emojiName);
                commentInput.append(builder);
            }

            @Override
            public void onEmojiconBackspaceClicked() {
                // An ACTION_DOWN (action 0) delete key event sent to the field removes the
                // character or emoji span before the cursor, just as the keyboard's delete key
                // would.
                KeyEvent event = new KeyEvent(0, 0, 0,
                        KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
                commentInput.dispatchKeyEvent(event);
            }
        });

        findViewById(R.id.comment_img_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImg();
            }
        });

        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A reply sends only the text, because mode 2 clears the image and hides the
                // picture entries; a comment also passes the current image path.
                if (mode == 2) {
                    replyToComment(commentInput.getText().toString());
                } else if (mode == 1) {
                    sendComment(commentInput.getText().toString(), imgPath);
                }

            }
        });

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                openPhotos();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                openCamera();
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled if there is either text or an attached image. For example, an
                // empty field with an image still allows sending.
                if (s.length() <= 0 && TextUtils.isEmpty(imgPath)) {
                    sendBTN.setEnabled(false);
                } else {
                    sendBTN.setEnabled(true);
                }
                // The counter only shows the current length, e.g. "5/200" for five characters.
                textLength.setText(s.length() + "/200");
            }
        });

        faceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoji panel is shown 100 ms after the click, and the request to hide the
                // keyboard is posted right after that, so the panel fills the space the keyboard
                // leaves.
                if (contentView.getVisibility() == View.GONE) {
                    //延迟显示
                    contentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            contentView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
                hideSoftInput();
            }
        });

        //获取最小键盘高度
        final View rootView = findViewById(R.id.root_view);
        // Only the first instance in the process reads the stored height. It falls back to 250 dp
        // when nothing has been stored.
        if (0 == KEYBORD_HEIGHT) {
            KEYBORD_HEIGHT = PreferenceUtils.getPrefInt(this, "sp_min_other_board_height",
                    BaseUtils.dipToPx(250));
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                // The distance from the bottom of the visible frame to the bottom of the root view
                // is taken to be the keyboard. For example, with a screen height of 1920 and
                // r.bottom at 1100 the difference is 820, which is more than 640 (a third), so it
                // counts as visible.
                int heightDifference = screenHeight - r.bottom;
                boolean visible = heightDifference > screenHeight / 3;
                // The panel is resized only when a visible keyboard's height changes; smaller gaps
                // such as a navigation bar are ignored because they fall under the one-third
                // limit.
                if (visible && KEYBORD_HEIGHT != heightDifference) {
                    KEYBORD_HEIGHT = heightDifference;
                    updateFaceLayout(heightDifference);
                }
            }
        });

        // Gives the emoji panel the known or default keyboard height before any layout pass has
        // measured the real one.
        updateFaceLayout(KEYBORD_HEIGHT);
    }

    @Override
    protected void initData() {

        mode = getIntent().getIntExtra("mode", 1);
        newsId = getIntent().getStringExtra("newsId");
        targetType = getIntent().getStringExtra("targetType");
        newsPosition = getIntent().getIntExtra("newsPosition", 0);
        replyId = getIntent().getStringExtra("replyId");
        replyName = getIntent().getStringExtra("replyName");
        commentId = getIntent().getStringExtra("commentId");
        rid = getIntent().getIntExtra("rid", 0);
        commentPosition = getIntent().getIntExtra("commentPosition", 0);
        isNick = getIntent().getBooleanExtra("isNick", false);
        if (mode == 1) {
            albumLayout.setVisibility(View.VISIBLE);
            cameraLayout.setVisibility(View.VISIBLE);

            commentInput.setHint("写评论...");

            // A saved draft is restored only if it was written in the same mode; text and image
            // both come back for a comment.
            if (CommentContentState.isSaved() && CommentContentState.contentState.mode == mode) {
                commentInput.setText(CommentContentState.contentState.contentStr);
                setImg(CommentContentState.contentState.imgPath);
            }
        } else if (mode == 2) {
            // Replies carry no image, so the picture entries are hidden and any image is dropped
            // before the text-only draft is restored.
            albumLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.GONE);
            commentInput.setHint("@" + replyName);
            commentInput.setText("");
            deleteImg();
            if (CommentContentState.isSaved() && CommentContentState.contentState.mode == mode) {
                commentInput.setText(CommentContentState.contentState.contentStr);
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping without a successful send (backgrounding, closing by touch) keeps the current
        // text, image, news id and comment id as the single process-wide draft.
        if (!isCommentOK) {
            CommentContentState.save(mode, commentInput.getText().toString(), imgPath, newsId, commentId);
        } else {
            CommentContentState.clear();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is brought up again each time the screen returns to the foreground.
        showSoftInput();
    }

    /**
     * The panel must sit in a LinearLayout, because its layout params are cast to
     * LinearLayout.LayoutParams.
     */
    private void updateFaceLayout(int keybordHeight) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = keybordHeight;
        contentView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent runs only for touches that no view consumed, so a tap outside the
        // editor's views closes the screen.
        hideSoftInput();
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * The image view is cleared as well as the path, so a later send and the onStop draft both see
     * no image.
     */
    public void deleteImg() {
        imgLayout.setVisibility(View.GONE);
        imgPath = null;
        img.setImageBitmap(null);
    }

    public void setImg(String imagepath) {

        // An empty path behaves like deleting the image, so restoring a draft that had no image
        // leaves the image area hidden.
        if (!TextUtils.isEmpty(imagepath)) {
            imgLayout.setVisibility(View.VISIBLE);
            imgPath = imagepath;
            Glide.with(this).load(new File(imagepath)).into(img);
        } else {
            deleteImg();
        }

        String inputText = commentInput.getText().toString();
        // The send button state is worked out again here because changing the image does not fire
        // the text watcher.
        if (inputText.length() <= 0 && TextUtils.isEmpty(imagepath)) {
            sendBTN.setEnabled(false);
        } else {
            sendBTN.setEnabled(true);
        }
    }

    private void showSoftInput() {
        // Posting defers the work to the field's message queue, so it runs after pending layout
        // instead of inside the current lifecycle callback.
        commentInput.post(showInputTask);
    }

    private void hideSoftInput() {
        commentInput.post(hideInputTask);
    }

    private Runnable showInputTask = new Runnable() {
        @Override
        public void run() {

            commentInput.requestFocus();
            commentInput.performClick();

            //自动弹出软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even though it was not opened by a user tap on the
            // field.
            imm.showSoftInput(commentInput, InputMethodManager.SHOW_FORCED);

            isInputShow = true;

        }
    };

    private Runnable hideInputTask = new Runnable() {
        @Override
        public void run() {

            View view = commentInput;

            commentInput.clearFocus();

            // A window token is needed to hide the keyboard; without one the flag keeps its old
            // value.
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                isInputShow = false;
            }

        }
    };

    public void clearComment() {
        deleteImg();
        commentInput.getText().clear();
    }

    /**
     * The same enter and exit animations are used when the screen opens and closes.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        switch (action) {
            // Action 401 carries the chosen image file path as its first argument; the image is
            // attached as if restored from a draft.
            case 401:
                final String path = (String) args[0];
                setImg(path);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a reply as an APP039 request that carries replyId and commentId and no image. It shows
     * its own loading dialog, because it does not go through sendComment.
     */
    private void replyToComment(String comment) {
        Request039 request = new Request039();

        request.msgId = "APP039";
        request.targetId = newsId;
        request.targetType = targetType;
        request.userId = userId;
        request.content = comment;

        request.replyId = replyId;

        request.commentId = commentId;

        String requestString = GsonUtils.toJson(request);
        showLoadingDialog("提交中...");
        MyHttpUtils.post(false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();

                // An empty response body shows a network error toast. A body that parses to null
                // only dismisses the dialog, so the screen stays open.
                if (TextUtils.isEmpty(result)) {
                    showToast("网络异常");
                } else {
                    Response039 response = GsonUtils.fromJson(result, Response039.class);
                    if (response != null) {
                        if (response.code == 0) {
                            clearComment();
                            showToast("回复成功");

                            Response040.Reply reply = new Response040.Reply();

                            reply.content = comment;
                            reply.createDate = FormatUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                            // The new id from the server is turned into text and parsed back as an
                            // int. replyId, newsId and userId must also be decimal integer
                            // strings, otherwise parseInt throws NumberFormatException.
                            reply.id = Integer.parseInt(String.valueOf(response.resultMap.id));
                            reply.name = getCommentDisplayName();
                            reply.replyId = Integer.parseInt(replyId);
                            reply.replyName = replyName;
                            reply.targetId = Integer.parseInt(newsId);
                            reply.userId = Integer.parseInt(userId);

                            // The news info refresh and the ReplyEvent (with the locally built
                            // Reply and the list position) let other screens update without
                            // fetching again.
                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(1, newsId, 1));
                            EventBus.getDefault().post(new Event.ReplyEvent(commentPosition, replyId, reply));
                            // Marked as sent before finish so the coming onStop clears the draft
                            // instead of saving it.
                            isCommentOK = true;
                            hideSoftInput();
                            finish();
                        } else {
                            showToast(response.message);
                        }
                    }
                }
            }
        });

    }

    /**
     * Uploads the attached image and then sends the comment. Failure dismisses the loading dialog
     * that sendComment opened; success goes on to requestComment.
     */
    public void uploadCommentPic(final String picUrl2, final String comment) {
        File file = new File(picUrl2);
        String picName = file.getName();
        final String imgUrl;

        // The object key prefix depends on targetType: "1" and "4" go under comment/activity/, "2"
        // under comment/news/. The key is a 20-character sequence plus the original extension,
        // e.g. "photo.jpg" gives ".jpg". Any other type leaves the key null and logs it.
        if (targetType.equals("1") || targetType.equals("4")) {
            imgUrl = "comment/activity/" + get20SeqNum() + picName.substring(picName.lastIndexOf("."));
        } else if (targetType.equals("2")) {
            imgUrl = "comment/news/" + get20SeqNum() + picName.substring(picName.lastIndexOf("."));
        } else {
            imgUrl = null;
            LogUtil.e("没有设置评论对应的类型或ID（资讯 或者 活动）");
        }

        // The picture is decoded at most half the screen width and height, with its rotation
        // corrected, so a smaller file is uploaded.
        Bitmap bitmap = VolleyImageUtil.getScaledBitmapAjustRotate(picUrl2,
                ScreenUtils.getScreenWidth(MyApplication.getApplication()) / 2,
                ScreenUtils.getScreenHeight(MyApplication.getApplication()) / 2);

        // The scaled copy is written as JPEG to the external storage root under a fresh sequence
        // name. It is deleted only after a successful upload.
        final String picurlnew = Environment.getExternalStorageDirectory() + "/" + get20SeqNum() + ".jpeg";
        ImageUtil.saveImage_jpeg(bitmap, picurlnew);

        OSSAndroidUpload.upload(Servers.ossBucket, imgUrl, picurlnew, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                dismissLoadingDialog();
                showToast("图片上传失败，请重试");
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("PutObject", "UploadSuccess");

                File file2 = new File(picurlnew);
                if (file2.exists()) {
                    file2.delete();
                }

                // The comment is sent only after the upload succeeds, with the uploaded object key
                // as its image.
                requestComment(comment, imgUrl);

            }
        });

    }

    /**
     * Sends the APP039 comment request and, on success, publishes the new comment locally and
     * closes. The loading dialog is expected to be already showing from sendComment.
     */
    private void requestComment(final String comment, final String imgUrl) {

        Request039 request = new Request039();

        request.msgId = "APP039";
        request.targetId = newsId;
        request.targetType = targetType;//新闻类型
        request.userId = userId;
        request.content = comment;

        // The imageUrl list is set only when there is an image key, so a text-only comment leaves
        // it out of the request.
        if (!TextUtils.isEmpty(imgUrl)) {
            List<String> stringList = new ArrayList<>();
            stringList.add(imgUrl);

            request.imageUrl = stringList;
        }

        final String requestString = GsonUtils.toJson(request);

        MyHttpUtils.post(false, CommentArea.this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();

                if (TextUtils.isEmpty(result)) {
                    showToast("网络异常");
                } else {
                    Response039 response = GsonUtils.fromJson(result, Response039.class);
                    if (response != null) {
                        if (response.code == 0) {
                            clearComment();
                            showToast("评论完成");

                            // CommentEvent carries the news position so the list that opened the
                            // screen can update that item.
                            EventBus.getDefault().post(new Event.CommentEvent(newsPosition, newsId));

                            Response040.CommentList comment1 = new Response040.CommentList();

                            comment1.content = comment;
                            comment1.createDate = FormatUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
                            // Id and floor come from the server response, and the remaining fields
                            // are filled locally, so the new comment can be shown without
                            // reloading.
                            comment1.id = response.resultMap.id;
                            comment1.name = getCommentDisplayName();
                            comment1.floor = response.resultMap.floor;
                            comment1.targetId = Integer.parseInt(newsId);
                            comment1.userId = Integer.parseInt(userId);
                            // The poster's avatar comes from the logged-in user info kept by the
                            // application.
                            comment1.userpic = MyApplication.getApplication().getUserInfo().getTxpic();

                            if (!TextUtils.isEmpty(imgUrl)) {
                                List<String> stringList = new ArrayList<>();
                                stringList.add(imgUrl);
                                comment1.imageUrl = stringList;
                            }

                            EventBus.getDefault().post(new Event.RefreshNewsInfoEvent(1, newsId, 1));
                            EventBus.getDefault().post(new Event.CommentRespEvent(comment1));

                            isCommentOK = true;
                            hideSoftInput();
                            finish();
                        } else {
                            showToast(response.message);
                        }
                    }
                }

            }
        });
    }

    /**
     * Opens the loading dialog once for both paths; it is dismissed by the response callback or by
     * the upload failure callback.
     */
    private void sendComment(final String comment, final String imgPath) {

        showLoadingDialog("提交中...");

        if (TextUtils.isEmpty(imgPath)) {
            requestComment(comment, null);
        } else {
            uploadCommentPic(imgPath, comment);
        }

    }

    //获取评论展示名称（判断用户名或昵称）
    private String getCommentDisplayName() {
        // Defaults to the account name; the nickname is used only when the caller asked for it and
        // the nickname is not empty.
        String tmpDisplayName = MyApplication.getApplication().getUserInfo().getName();

        if (isNick) {
            String tmpNickName = MyApplication.getApplication().getUserInfo().getNick();
            if (!TextUtils.isEmpty(tmpNickName)) {
                tmpDisplayName = tmpNickName;
            }
        }

        return tmpDisplayName;
    }

    public static String get20SeqNum() {
        // Gives the 17-digit timestamp from getDateTimeSeq plus a random number from 100 to 999,
        // so the result is 20 digits. Names made in the same millisecond differ only by the random
        // part.
        return getDateTimeSeq() + (new Random().nextInt(900) + 100);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDateTimeSeq() {
        // A new formatter is made on each call, so this static method keeps no shared formatter
        // state between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS");
        return dateFormat.format(new Date());
    }


    /**
     * Starts the reply screen in mode 2 with the extras initData reads.
     */
    public static void reply(Activity context, boolean isNick, String newsId, String targetType, String replyId, String replyName, String commentId, int rid, int commentPosition) {
        // Clears the saved draft only when it belongs to a different newsId but the same
        // commentId; in every other case it is kept, and initData restores it only if it was a
        // reply draft.
        if (CommentArea.CommentContentState.isSaved() && !newsId.equals(CommentArea.CommentContentState.contentState.newsId) && commentId.equals(CommentArea.CommentContentState.contentState.commentId)) {
            CommentArea.CommentContentState.clear();
        }
        Intent intent = new Intent(context, CommentArea.class);
        intent.putExtra("mode", 2);//回复
        intent.putExtra("newsId", newsId);
        intent.putExtra("targetType", targetType);
        intent.putExtra("replyId", replyId);
        intent.putExtra("replyName", replyName);
        intent.putExtra("commentId", commentId);
        intent.putExtra("rid", rid);
        intent.putExtra("commentPosition", commentPosition);
        intent.putExtra("isNick", isNick);

        context.startActivity(intent);
        context.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * Starts the comment screen in mode 1. A saved draft for a different newsId is cleared first,
     * so text from one item does not show up on another.
     */
    public static void comment(Activity context, boolean isNick, String newsId, String targetType, int newsPosition) {

        if (CommentArea.CommentContentState.isSaved() && !newsId.equals(CommentArea.CommentContentState.contentState.newsId)) {
            CommentArea.CommentContentState.clear();
        }

        Intent intent = new Intent(context, CommentArea.class);
        intent.putExtra("mode", 1); //评论
        intent.putExtra("newsId", newsId);
        intent.putExtra("targetType", targetType);
        intent.putExtra("newsPosition", newsPosition);
        intent.putExtra("isNick", isNick);

        context.startActivity(intent);

        context.overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }

    /**
     * Holds at most one unsent draft for the whole process; each save replaces it with a new
     * object, and clear drops it.
     */
    private static class CommentContentState {
        private static CommentContentState contentState;
        private int mode;
        private String contentStr;

        private String imgPath;
        /**
         * Used together with commentId by the launchers to decide whether the draft still belongs
         * to the item being opened.
         */
        private String newsId;
        private String commentId;

        static void save(int mode, String contentStr, String imgPath, String newsId, String commentId) {
            contentState = new CommentContentState();
            contentState.mode = mode;
            contentState.contentStr = contentStr;
            contentState.imgPath = imgPath;
            contentState.newsId = newsId;
            contentState.commentId = commentId;
        }

        static void clear() {
            contentState = null;
        }

        static boolean isSaved() {
            return contentState != null;
        }
    }

}
