/*
 * Shows a chat or favourited file message, downloads it once into a shared folder and then hands
 * it to another app by MIME type. The two startActivity methods put a serialized chat (and, from
 * favourites, the favourite id) into the intent. initView reads them, works out the local path and
 * whether that file already exists, and initData makes the button either open or download it. A
 * download is written under a ".tmp" name and renamed on success; the path is then stored on the
 * chat, the saved message is updated and a refresh event is posted. The popup menu forwards the
 * file, and deletes it only when opened from favourites.
 */
package com.belvitec.fiberhome.moudle.quanzi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.common.view.CommonDialog;
import com.belvitec.fiberhome.database.QuanZiChatMessage;
import com.belvitec.fiberhome.http.response.Response078;
import com.belvitec.fiberhome.model.Event;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteBean;
import com.belvitec.fiberhome.moudle.me.favorite.FavoriteHelper;
import com.belvitec.fiberhome.moudle.quanzi.chat.CommonFileMsgViewHolder;
import com.belvitec.fiberhome.moudle.quanzi.redirect.RedirectHelper;
import com.belvitec.fiberhome.util.AESOperator;
import com.belvitec.fiberhome.util.GsonUtils;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.NetUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 功能描述：群聊天室----文件预览界面
 */

public class FilePreviewActivity extends BaseActivity {

    /**
     * Intent key for the favourite id; when it is absent initView reads -1, which keeps the delete
     * entry hidden.
     */
    public static final String EXTRA_PREVIEW_FAVAORITE_ID = "preview_file_fav_id";

    /**
     * Entry from a chat message: only the serialized chat is passed, so mFavoriteId ends up -1.
     */
    public static void startActivity(Context context, Response078.Chat fileChat) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_FILE_CHAT, fileChat);
        context.startActivity(intent);
    }

    /**
     * Entry from a favourite: the stored object is cast to a chat, its content decrypted in place
     * and its content type replaced by the favourite's type, then passed on together with the
     * favourite id.
     */
    public static void startActivity(Context context, FavoriteBean favoriteBean) {
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra(EXTRA_PREVIEW_FAVAORITE_ID, favoriteBean.id);
        Response078.Chat fileFav = (Response078.Chat) favoriteBean.getFavoriteObj();

        // Decrypted here because initView parses content as JSON to get the display name.
        fileFav.content = AESOperator.getInstance().decrypt(fileFav.content);
        fileFav.contenttype = fileFav.type;//收藏的消息用收藏项的内容类型

        intent.putExtra(EXTRA_PREVIEW_FILE_CHAT, fileFav);
        context.startActivity(intent);
    }

    public static final String EXTRA_PREVIEW_FILE_CHAT = "preview_file_chat";
    /**
     * For example a 20-character name is shown in the title as its first 15 characters followed by
     * "...".
     */
    private static final int MAX_TITLE_NAME_LENGTH = 15;//文件名字长度过长则截取显示

    private PopupWindow popRightMenu;
    private View rightMenu;
    private ImageView imgFileType;
    private TextView txFileName;
    private TextView txFileHint;
    private Button btnFileDownload;
    private View viewDownload;
    private ProgressBar probarFileDownload;
    private String mFileUrl;//文件下载URL
    private String mLocalFileUrl;//本地文件路径，用于定位本地缓存文件
    private String mUniqueFileName;//根据下载路径获取唯一文件名
    private String mFileName;//显示文件名称
    private Response078.Chat mFileChat;//消息的内容是一个文件chat
    private boolean mFileExist;//用于表示文件是否已被下载
    private long mGroupId;
    private long mFavoriteId;//非法ID标识，如果不是从收藏页打开，则为-1
    private static final int REQUEST_CODE_REDIRECT = 201;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_file_preview;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // The click handler uses popRightMenu, which initPopupMenu creates at the end of this same
        // method.
        rightMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRightMenu.showAsDropDown(rightMenu);
            }
        });

        Intent intent = getIntent();
        mFileChat = (Response078.Chat) intent.getSerializableExtra(EXTRA_PREVIEW_FILE_CHAT);
        mGroupId = mFileChat.groupId;

        mFileUrl = mFileChat.fileurl;
        mLocalFileUrl = mFileChat.localFileUrl;
        mFavoriteId = intent.getLongExtra(EXTRA_PREVIEW_FAVAORITE_ID, -1);

        // Without a download URL there is neither a file to fetch nor a name to derive, so the
        // screen closes and the return skips all view setup.
        if (TextUtils.isEmpty(mFileUrl)) {
            finish();
            return;
        }

        // The last path segment names the cache file; a URL ending in "/files/abc.pdf" gives
        // "abc.pdf", and a URL with no "/" is used whole because lastIndexOf returns -1.
        mUniqueFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);//根据下载路径获得唯一文件名
        File localFile;
        // If the chat has no stored path, the expected cache path is built from the unique name,
        // so a file downloaded earlier is still found.
        if (TextUtils.isEmpty(mLocalFileUrl)) {
            localFile = new File(getCommonFileDownloadDir(), mUniqueFileName);
            mLocalFileUrl = localFile.getAbsolutePath();
        } else {
            localFile = new File(mLocalFileUrl);
        }

        // This flag decides whether the button opens the file or downloads it.
        if (localFile.exists()) {
            mFileExist = true;
        }

        // When parsing yields null, the display name falls back to the unique name taken from the
        // URL.
        Response078.CommonFileInfo commonFileInfo = GsonUtils.fromJson(mFileChat.content, Response078.CommonFileInfo.class);
        if (commonFileInfo == null) {
            mFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/") + 1);
        } else {
            mFileName = commonFileInfo.name;//从JSON解析到的原始文件名
        }

        if (mFileName.length() > MAX_TITLE_NAME_LENGTH) {
            String tmpName = mFileName.substring(0, MAX_TITLE_NAME_LENGTH) + "...";
            titleView.setTitle(tmpName);
        } else {
            titleView.setTitle(mFileName);
        }

        imgFileType = (ImageView) findViewById(R.id.img_file_type);
        // The icon is chosen from the display name, not from the cached file name.
        imgFileType.setImageResource(CommonFileMsgViewHolder.getResourceIdForDifferentFileType(mFileName));
        txFileName = (TextView) findViewById(R.id.tx_file_name);
        txFileName.setText(mFileName);
        txFileHint = (TextView) findViewById(R.id.tx_hint);
        viewDownload = findViewById(R.id.view_download);
        btnFileDownload = (Button) findViewById(R.id.btn_file_download);
        probarFileDownload = (ProgressBar) findViewById(R.id.progress_file_download);

        initPopupMenu();
    }

    @Override
    protected void initData() {
        // Button and hint text follow the existence check made in initView.
        setDownloadBtnText(mFileExist);
        btnFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening uses ACTION_VIEW with a file URI and a type from getMIMEType; that
                // method never returns an empty string, so the data and type are always set.
                if (mFileExist) {
                    //如果文件已经存在则尝试打开文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String type = getMIMEType(mFileName);
                    if (!TextUtils.isEmpty(type)) {
                        intent.setDataAndType(Uri.fromFile(new File(mLocalFileUrl)), type);
                    }
                    isIntentAvailable(context, intent);
                    // When no app handles the type, the ActivityNotFoundException is caught and
                    // only printed, so the screen stays as it is.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On networks other than Wi-Fi the download starts only after the user
                    // confirms; cancel just closes the dialog.
                    if (!NetUtils.isWifi(context)) {
                        CommonDialog dialog = new CommonDialog(context);
                        dialog.setContentText("您当前处于非wifi网络，是否继续下载？")
                                .setComfirmText("确定")
                                .setComfirmClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        downloadFileAsync();
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelText("取消")
                                .setCancelClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        downloadFileAsync();
                    }
                }
            }
        });
    }

    /**
     * Any touch on the full-screen popup content dismisses it; returning false lets the touch
     * still reach the menu items' click listeners.
     */
    private void initPopupMenu() {
        View menus = LayoutInflater.from(context).
                inflate(R.layout.pop_activity_file_preview, null);
        menus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popRightMenu.dismiss();
                return false;
            }
        });
        TextView tx_redirect = (TextView) menus.findViewById(R.id.tx_pop_menu_redirect);
        tx_redirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward screen gets a copy of mFileChat and is started for result, so
                // onActivityResult can match REQUEST_CODE_REDIRECT.
                Response078.Chat toast = mFileChat.copy();
                RedirectHelper.intoRedirectForResult(FilePreviewActivity.this, toast, REQUEST_CODE_REDIRECT);
                popRightMenu.dismiss();
            }
        });
        TextView tx_delete = (TextView) menus.findViewById(R.id.tx_pop_menu_delete);
        // Delete is offered only when a favourite id was passed in, and the redirect item's
        // background changes when the delete item is shown.
        if (mFavoriteId != -1) {
            tx_redirect.setBackgroundResource(R.drawable.selector_r3_top_ffffffff);
            tx_delete.setVisibility(View.VISIBLE);
            tx_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFavoriteItem();
                }
            });
        }

        // A full-screen popup with a transparent background drawable and outside touch enabled, so
        // taps outside the items can close it.
        popRightMenu = new PopupWindow(menus, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popRightMenu.setAnimationStyle(R.style.WindowStyleShort);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A toast appears only when the forward screen returns RESULT_OK for this request code.
        if (requestCode == REQUEST_CODE_REDIRECT && resultCode == Activity.RESULT_OK) {
            ToastUtil.showShort("已发送");
        }
    }

    /**
     * Switches button and hint between the "open with another app" state and the "download" state.
     */
    private void setDownloadBtnText(boolean isFileExist) {
        if (isFileExist) {
            btnFileDownload.setText("用其他应用打开");
            txFileHint.setText("悠趣暂不支持预览此类文件");
        } else {
            btnFileDownload.setText("请点此下载该文件");
            txFileHint.setText("如果你需要保存该文件");
        }
    }

    /**
     * The progress bar and the download area replace each other, so only one is visible at a time.
     */
    private void showDownloadProgress(boolean show) {
        if (show) {
            probarFileDownload.setVisibility(View.VISIBLE);
            viewDownload.setVisibility(View.GONE);
        } else {
            viewDownload.setVisibility(View.VISIBLE);
            probarFileDownload.setVisibility(View.GONE);
        }
    }

    private void deleteFavoriteItem() {
        // The id is sent as a string; on success a toast is shown and the screen closes, and a
        // failure changes nothing here.
        FavoriteHelper.deleteFavorite(true, this, true, mFavoriteId + "", new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String favId) {
                ToastUtil.showShort(FilePreviewActivity.this, "删除成功");
                FilePreviewActivity.this.finish();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and leaves the screen only on a second press.
        if (popRightMenu != null && popRightMenu.isShowing()) {
            popRightMenu.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 判断是否可以调用其他应用打开文件
     *
     * @param context 上下文
     * @param intent  含有操作项与操作类型的intent
     * @return 是否可以打开的boolean，如果能就是true，不能就是false
     */
    public boolean isIntentAvailable(Context context, Intent intent) {
        // Looks for activities that accept the intent with the default category; true when at
        // least one matches.
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0 ? true : false;
    }

    private void downloadFileAsync() {
        // The download goes to a ".tmp" name, and only a completed response is renamed to the
        // unique name that initView checks, so a partial file is never taken as downloaded.
        String downloadFileName = mUniqueFileName + ".tmp";
        MyHttpUtils.downloadFile(context, mFileUrl, new FileCallBack(getCommonFileDownloadDir().getAbsolutePath(), downloadFileName) {
            // Last progress value drawn, kept per download and used to throttle updates.
            private float lastProgress;

            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the download button returns, and the error dialog is shown only while
                // the activity is not destroyed.
                showDownloadProgress(false);
                setDownloadBtnText(false);
                if (!isActDestroyed) {
                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setContentText("下载失败").setOneBtnText("确定")
                            .setOneBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onResponse(File response, int id) {
                // The file counts as present once the response exists, and the button switches to
                // "open".
                if (response != null && response.exists()) {
                    showDownloadProgress(false);
                    setDownloadBtnText(true);
                    mFileExist = true;
                    File renameFile = new File(getCommonFileDownloadDir(), mUniqueFileName);
                    // Only after a successful rename are the path stored on the chat, the matching
                    // message updated by its id and a RefreshChatState event posted for other
                    // screens.
                    boolean success = response.renameTo(renameFile);
                    if (success) {
                        mLocalFileUrl = renameFile.getAbsolutePath();
                        mFileChat.localFileUrl = renameFile.getAbsolutePath();
                        QuanZiChatMessage qm = Response078.Chat.convertToQuanZiChatMessage(mFileChat, mGroupId);
                        qm.update(qm.getId());
                        EventBus.getDefault().post(new Event.RefreshChatState(mFileChat));
                    }
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDownloadProgress(true);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress is a fraction later scaled to percent; values below 0.03 are raised to
                // 0.03, and the bar updates only after a gain of at least 0.03. For example, with
                // the last value at 0.10, a value of 0.12 is skipped and 0.14 sets the bar to 14.
                if (progress < 0.03f) {
                    progress = 0.03f;
                }
                if (progress - lastProgress < 0.03f) {
                    return;
                }
                lastProgress = progress;
                if (progress > 0) {
                    probarFileDownload.setProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * A "chatCommonFile" folder under the app's external files dir, created on demand; initView,
     * the download target and the rename all use it, so they agree on the location.
     */
    public static File getCommonFileDownloadDir() {
        File sampleDir = new File(MyApplication.getApplication().getExternalFilesDir(null), "chatCommonFile");
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }

        return sampleDir;
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param fileName 文件名
     */
    public static String getMIMEType(String fileName) {
        // Matching is case-sensitive on the suffix, so "report.PDF" falls through to the generic
        // type.
        if (fileName.endsWith(".pdf")) {
            return "application/pdf";
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            return "application/msword";
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
            return "application/vnd.ms-excel";
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            return "application/vnd.ms-powerpoint";
        } else if (fileName.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (fileName.endsWith(".txt")) {
            return "text/plain";
        } else if (fileName.endsWith(".mp4")) {
            return "video/*";
        } else if ((fileName.endsWith(".mp3") || fileName.endsWith(".wav"))) {
            return "audio/*";
        } else if ((fileName.endsWith(".zip"))) {
            return "application/zip";
        } else if ((fileName.endsWith(".rar"))) {
            return "application/x-rar-compressed";
        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".bmp")) {
            return "image/bmp";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        }
        // Unknown extensions get a wildcard application type, which lets the chooser still offer
        // apps.
        return "application/*";
    }
}
