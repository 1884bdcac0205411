/*
 * Lets the user add an image, passed in as the "path" extra, to the favourite emotion collection.
 * initData previews the image and rejects it if its pixel size or file size exceeds the limits;
 * otherwise it loads the saved collection in the background to warn about a same-named duplicate.
 * Tapping the right-hand title text starts a chain: upload to OSS, register the object with the
 * server, then scale and save a local copy and a collector entry in the background. Each failure
 * closes the loading dialog and shows a toast; success opens EditEmotionCollectorActivity with the
 * new entity and finishes this screen.
 */
package com.belvitec.fiberhome.moudle.emojiExpre;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belvitec.R;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.http.CommonServer;
import com.belvitec.fiberhome.http.ResServer;
import com.belvitec.fiberhome.http.response.ResponseFavoriteEmojiAdd;
import com.belvitec.fiberhome.moudle.quanzi.chat.msgsend.FileUpload;
import com.belvitec.fiberhome.util.BitmapUtil;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.ImageUtils;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.LogUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.OSSAndroidUpload;
import com.belvitec.fiberhome.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择表情
 */
public class EmotionSelectActivity extends BaseActivity {
    /**
     * An image whose width or height exceeds this many pixels is rejected; exactly 300 is still
     * accepted.
     */
    public static int MAX_PIXEL_LENGTH = 300;
    /**
     * File size limit in bytes: 2*1024*1024 = 2097152.
     */
    public static int MAX_BITMAP_FILE_SIZE = 2 * 1024 * 1024;
    private String mSelectedImgPath;
    /**
     * Measured in initData from the original file, then sent to the server and stored on the saved
     * entity rather than the scaled size.
     */
    private int mSelectedImgWidth, mSelectedImgHeight;
    private ImageView mSelectedView;
    /**
     * Filled asynchronously by initEmotionCollectorList and empty until that finishes.
     */
    private List<EmotionEntity> mAllEmotions = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_emotion_select;
    }

    @Override
    protected void initView() {
        titleView.setBackGround2(Color.parseColor("#000000"));
        addLeftReturnMenu();
        titleView.addRightText(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading dialog and starts the upload chain for the image chosen in
                // initData.
                saveSelectedEmotion(mSelectedImgPath);
            }
        }, "使用");
        mSelectedView = (ImageView) findViewById(R.id.img_selected);
    }

    /**
     * 收藏中是否存在所选图片
     */
    public boolean existSpecifiedEmotion() {
        // Matches by file name only. For example, a local URI "/x/emoji/a.png" yields "a.png", so
        // any selected path ending in "a.png" counts as a match. Entries with an empty URI are
        // skipped, and a URI with no separator is compared whole.
        boolean ret = false;
        for (EmotionEntity entity : mAllEmotions) {
            String itemUri = entity.getLocalUri();
            if (TextUtils.isEmpty(itemUri)) continue;
            String tmpName = itemUri;
            int index = itemUri.lastIndexOf(File.separator);
            if (index != -1) {
                tmpName = itemUri.substring(index + 1);
            }
            if (!TextUtils.isEmpty(tmpName) && mSelectedImgPath.endsWith(tmpName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void showExistSameEmotionDialog() {
        // Confirming leaves this screen for the collection editor instead of adding the duplicate.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContentText("本地已有相同表情")
                .setOneBtnText("确定")
                .setOneBtnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                        IntentUtil.goToActivity(EmotionSelectActivity.this, EditEmotionCollectorActivity.class);
                    }
                })
                .show();
    }

    private void initEmotionCollectorList() {
        // Parsing runs in run(), and its result is handed to postForeground, which stores it and
        // then runs the duplicate check.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<EmotionEntity>>() {
            @Override
            public List<EmotionEntity> run() {
                List<EmotionEntity> result = ParseEmotionDataUtils.parseEmotionsInCollector(context);
                return result;
            }

            @Override
            public void postForeground(List<EmotionEntity> result) {
                mAllEmotions.addAll(result);
                if (existSpecifiedEmotion()) {
                    showExistSameEmotionDialog();
                }
            }
        });
    }

    /**
     * 保存选择的表情
     */
    private void saveSelectedEmotion(String path) {
        showLoadingDialog("正在添加");
        uploadSelectedEmotion();
    }

    private void uploadSelectedEmotion() {
        String suffix = ".jpeg";
        // The suffix is taken from the last dot, so "/sdcard/pic.png" gives ".png"; ".jpeg" is
        // used when the path has no dot.
        int lastIndex = mSelectedImgPath.lastIndexOf(".");
        if (lastIndex != -1) {
            suffix = mSelectedImgPath.substring(lastIndex);
        }
        // The key is "emoji/", then the user id, then a sequence number from FileUpload plus the
        // suffix. It is final so the completion callback can pass it on to the server request.
        final String ossname = "emoji/" + MyApplication.getApplication().getUserId_2() + "/" + FileUpload.get20SeqNum() + suffix;
        OSSAndroidUpload.upload(CommonServer.ossBucket, ossname, mSelectedImgPath, new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; the loading dialog shows no percentage.
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The next step runs only after the object is stored, so the server is always
                // given a key that was uploaded.
                requestAddEmotion(ossname);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // An upload failure ends the chain here, so the server request and local save are
                // never attempted.
                dismissLoadingDialog();
                ToastUtil.showShort("表情添加失败，稍后重试");
            }
        });
    }

    private void requestAddEmotion(final String ossUri) {
        // An empty body, an unparsable body and a non-zero code all end the same way, with the
        // dialog dismissed and the same toast. Only code 0 keeps the dialog open and continues to
        // saveEmotionFile with the id from resultMap.
        EmotionUtil.requestAddFavoriteEmotion(userId, ossUri, mSelectedImgWidth, mSelectedImgHeight, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (!TextUtils.isEmpty(result)) {
                    LogUtil.i(result);
                    ResponseFavoriteEmojiAdd response = GsonUtils.fromJson(result, ResponseFavoriteEmojiAdd.class);
                    if (response != null) {
                        if (response.code == 0) {
                            saveEmotionFile(response.resultMap.id, ossUri);
                        } else {
                            dismissLoadingDialog();
                            ToastUtil.showShort(getApplicationContext(), "表情添加失败，稍后重试");
                        }
                    } else {
                        dismissLoadingDialog();
                        ToastUtil.showShort(getApplicationContext(), "表情添加失败，稍后重试");
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showShort(getApplicationContext(), "表情添加失败，稍后重试");
                }
            }
        });
    }

    private void saveEmotionFile(final String emotionId, final String ossUri) {
        // The path is copied into a final local so the background task reads the value as it was
        // when the save started.
        final String path = mSelectedImgPath;
        BGTaskExecutors.executors().post(new AsyncRunnable<EmotionEntity>() {
            @Override
            public EmotionEntity run() {
                // The dimension resource, in pixels, gives the square bound the stored copy is
                // scaled into.
                int size = (int) context.getResources().getDimension(R.dimen.select_emotion_size);
                String uri;
                // The local file name is the part after the last "/", so "/sdcard/DCIM/a.gif"
                // gives "a.gif". The current time in milliseconds is used when there is no slash.
                int lastPos = path.lastIndexOf("/");
                if (lastPos != -1) {
                    uri = path.substring(lastPos + 1);
                } else {
                    uri = String.valueOf(System.currentTimeMillis());
                }
                Bitmap scaledBitmap = BitmapUtil.getScaleImageAdjustRotate(path, size, size);
                EmotionUtil.saveScaledEmotionBitmap(scaledBitmap, EmotionUtil.getEmotionDirectoryPath(context), uri);
                // The collector entry records the local path of the scaled copy and the absolute
                // remote URL built from the OSS key.
                EmotionEntity entity = EmotionUtil.saveSelectedEmotionToCollectorFile(context, emotionId,
                        EmotionUtil.getImagePathInEmotionCollector(context, uri), ResServer.getAbsCommResUrl(ossUri));
                entity.setEmotionSizeParams(mSelectedImgWidth, mSelectedImgHeight);
                return entity;
            }

            @Override
            public void postForeground(EmotionEntity result) {
                // The new entity travels to the editor as JSON under "AddEntity", and this screen
                // is finished after that activity is launched.
                dismissLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("AddEntity", GsonUtils.toJson(result));
                IntentUtil.goToActivity(EmotionSelectActivity.this, EditEmotionCollectorActivity.class, bundle);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mSelectedImgPath = intent.getStringExtra("path");
        // Disk caching is turned off, so Glide decodes the chosen file directly.
        Glide.with(this)
                .load(mSelectedImgPath)
                .placeholder(R.drawable.loading_circle_bg)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(mSelectedView);


        boolean isToLarge = false;
        // Index 0 is used as the width and index 1 as the height. The file length is only checked
        // when both dimensions are within the limit, so 400x200 is rejected at once, and 300x300
        // at 3 MB is rejected by size.
        int[] params = ImageUtils.getImageWidthAndHeight(mSelectedImgPath);
        if (params[0] > MAX_PIXEL_LENGTH || params[1] > MAX_PIXEL_LENGTH) {
            isToLarge = true;
        } else {
            File file = new File(mSelectedImgPath);
            long length = file.length();
            if (length > MAX_BITMAP_FILE_SIZE) {
                isToLarge = true;
            }
        }
        // Width and height are stored even when the image is rejected, but only the accepted path
        // reaches the upload.
        mSelectedImgWidth = params[0];
        mSelectedImgHeight = params[1];
        // A rejected image never loads the collection, so no duplicate check is made. Confirming
        // the dialog sends the user to the editor.
        if (isToLarge) {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setContentText("所选图片过大")
                    .setOneBtnText("确定")
                    .setOneBtnClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                            IntentUtil.goToActivity(EmotionSelectActivity.this, EditEmotionCollectorActivity.class);
                        }
                    })
                    .show();
        } else {
            initEmotionCollectorList();
        }
    }
}
