/*
 * Dialog-styled activity that downloads the update, verifies it and hands it to the installer.
 * onCreate registers itself with ActivityCollector, which lets UpdateChecker see that an update is
 * running, and starts downloadUpdateFile at once. The download fetches a .patch when
 * DiffUpdateUtil offers a diff for the running version, otherwise a full .apk, into the file
 * FileUtil creates. On completion its MD5 is compared with the patch or package MD5 from the
 * server. installApk then either merges a patch off the main thread or takes the downloaded APK
 * directly, launches the installer, and finishUpdate closes the screen, exiting the app for
 * mandatory updates. Failures show a retry button that returns to ForceUpdateActivity.
 */
package com.belvitec.fiberhome.moudle.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.AsyncRunnable;
import com.belvitec.fiberhome.base.BGTaskExecutors;
import com.belvitec.fiberhome.util.DialogUtil;
import com.belvitec.fiberhome.util.FileUtil;
import com.belvitec.fiberhome.util.IntentUtil;
import com.belvitec.fiberhome.util.MyHttpUtils;
import com.belvitec.fiberhome.util.ToastUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

//软件更新进度dialog
public class UpdateProgressDialog extends Activity implements View.OnClickListener {

    //更新包MD5值不对
    private static final int FAIL_TYPE_MD5_ERROR = 1;
    //网络异常连接超时
    private static final int FAIL_TYPE_NETWORK_ERROR = 2;

    /**
     * Progress text is refreshed only on multiples of this step: 0.42 gives 42 and is shown, 0.43
     * gives 43 and is skipped.
     */
    private static final int down_step_custom = 3;

    private TextView mTitleTv;
    private TextView mPercentTv;
    private ProgressBar mProgressBar;
    private Button mProgressBtn;
    private View mBtnLine;
    private View mProgressView;

    /**
     * Non-empty marker passed to finishUpdate so that a retry does not trigger the
     * mandatory-update exit.
     */
    private String BacktoUpdate = "backtoupdate";

    /**
     * Fixed by downloadUpdateFile and read later by the MD5 check and installApk to pick the patch
     * path or the full-package path.
     */
    private boolean isPatchUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.dialog_update_progress);
        mTitleTv = (TextView) findViewById(R.id.update_progress_title);
        mPercentTv = (TextView) findViewById(R.id.update_progress_percent);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        mProgressBtn = (Button) findViewById(R.id.update_progress_btn);
        mProgressBtn.setOnClickListener(this);
        mBtnLine = findViewById(R.id.update_progress_btn_line);
        mProgressView = findViewById(R.id.update_progress_bar_view);

        downloadUpdateFile();
    }

    /**
     * Every type other than FAIL_TYPE_MD5_ERROR shows the network message; hiding the progress
     * area and showing the button switches the dialog into its retry state.
     */
    private void updateFailUi(int failType) {
        String failContent = "下载失败，网络异常";
        if (failType == FAIL_TYPE_MD5_ERROR) {
            failContent = "下载失败，文件不完整";
        }
        mTitleTv.setText(failContent);
        mProgressView.setVisibility(View.GONE);
        mProgressBtn.setVisibility(View.VISIBLE);
        mBtnLine.setVisibility(View.VISIBLE);
    }

    /**
     * The blocking work runs in run() on the background executor; postForeground receives its
     * result and starts the installer only when a file came back.
     */
    private void installApk() {
        showLoadingDialog("处理中");
        BGTaskExecutors.executors().post(new AsyncRunnable<File>() {

            @Override
            public void postForeground(File result) {
                dismissLoadingDialog();
                if (result != null) {
                    Uri uri = Uri.fromFile(result);
                    Intent intent3 = new Intent(Intent.ACTION_VIEW);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent3);// 启动安装
                    finishUpdate(null);
                }
            }

            @Override
            public File run() {
                File mergeFile;
                if (isPatchUpdate) {
                    showLoadingDialog("处理中");
                    String newPkg = DiffUpdateUtil.mergeDiffPatch();
                    dismissLoadingDialog();
                    // A failed merge disables diff updates for the rest of the process and reopens
                    // ForceUpdateActivity so the full APK can be fetched; returning null keeps
                    // postForeground from installing.
                    if (newPkg == null) {
                        ToastUtil.showShort("下载更新包异常，请重新下载完整安装包");
                        DiffUpdateUtil.isPatchLibLoaded = false;
                        finish();
                        //进入完整包下载流程
                        IntentUtil.goToActivity(UpdateProgressDialog.this, ForceUpdateActivity.class);
                        mergeFile = null;
                    } else {
                        mergeFile = new File(newPkg);
                    }
                } else {
                    // Without a patch, the downloaded file itself is the package to install.
                    mergeFile = FileUtil.updateFile;
                }
                return mergeFile;
            }
        });
    }

    private Dialog loadDialog;

    /**
     * The dialog is created once and reused, and show is skipped when it is already visible, so
     * repeated calls do not stack dialogs.
     */
    private void showLoadingDialog(String msg) {
        if (loadDialog == null) {
            loadDialog = DialogUtil.getCustomeDialog(this, R.style.loadingDialog, msg, false);
        }

        loadDialog.setCancelable(true);
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
    }

    private void dismissLoadingDialog() {

        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    private void downloadUpdateFile() {
        // Must be decided before the file is created, since it chooses the file suffix and, later,
        // the MD5 source.
        isPatchUpdate = DiffUpdateUtil.hasDiffPatch(UpdateChecker.versionInfo);
        String postfix = isPatchUpdate ? ".patch" : ".apk";
        FileUtil.createFile(DiffUpdateUtil.INSTALL_PKG_NAME, postfix);
        // createFile reports success through a static flag rather than a return value.
        if (!FileUtil.isCreateFileSucess) { // 判断文件是否成功创建
            Toast.makeText(this, R.string.toast_qcrsdk, Toast.LENGTH_SHORT).show();
            finishUpdate(null);
        } else {
            if (UpdateChecker.versionInfo != null && FileUtil.updateFile != null) {
                MyHttpUtils.downloadFile(UpdateChecker.versionInfo.downloadaddr, new FileCallBack(FileUtil.updateFile.getParent(),
                        FileUtil.updateFile.getName()) {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        mTitleTv.setText(getString(R.string.download_progress_waiting));
                        mPercentTv.setText("0%");
                        mProgressBar.setMax(100);
                        mProgressBar.setProgress(0);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress runs from 0 to 1 and is scaled to a whole percentage.
                        int progressCount = (int) (progress * 100);
                        if (progressCount == 0 || progressCount % down_step_custom == 0) {
                            mPercentTv.setText(progressCount + "%");
                            mProgressBar.setProgress(progressCount);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        updateFailUi(FAIL_TYPE_NETWORK_ERROR);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        String apkmd5 = "";
                        try {
                            apkmd5 = DiffUpdateUtil.getFileMD5(response);
                        } catch (Exception e) {
                            updateFailUi(FAIL_TYPE_MD5_ERROR);
                            return;
                        }
                        String serverMd5;
                        // A patch is checked against its own patchMd5; the merged APK is checked
                        // later against the full package MD5 inside mergeDiffPatch.
                        if (!isPatchUpdate) {
                            serverMd5 = UpdateChecker.versionInfo.md5;
                        } else {
                            serverMd5 = DiffUpdateUtil.getDiffPatch(UpdateChecker.versionInfo).patchMd5;
                        }
                        // An empty or missing server MD5 skips verification and installs directly.
                        if (serverMd5 != null && serverMd5.length() > 0) {
                            if (serverMd5.equals(apkmd5)) {
                                mTitleTv.setText(getString(R.string.download_success));
                                installApk();
                            } else {
                                // Both hashes are sent as an analytics event through TCAgent
                                // before the dialog switches to its retry state.
                                TCAgent.onEvent(UpdateProgressDialog.this, "更新版本MD5不匹配", "r:" + serverMd5 + "l:" + apkmd5);
                                updateFailUi(FAIL_TYPE_MD5_ERROR);
                            }
                        } else {
                            installApk();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passing BacktoUpdate keeps the app alive, and the "updatefail" entry is handed to
        // ForceUpdateActivity in the bundle.
        if (v.getId() == R.id.update_progress_btn) {
            finishUpdate(BacktoUpdate);
            Bundle b = new Bundle();
            String n = "updatefail";
            b.putString(n, n);
            IntentUtil.goToActivity(this, ForceUpdateActivity.class, b);
        }
    }

    /**
     * Back is ignored, so the download cannot be dismissed halfway.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering lets isUpdateInProgress in UpdateChecker return false again.
        ActivityCollector.removeActivity(this);
    }

    /**
     * This screen always finishes; only a null or empty argument combined with a mandatory update
     * also closes every tracked activity and exits.
     */
    public void finishUpdate(String backOrExit) {
        finish();
        //强制更新
        if ((backOrExit == null || backOrExit.length() <= 0) && UpdateChecker.versionInfo.isneed) {
            ActivityCollector.finishAll();
            System.exit(0);
        }
    }

}
