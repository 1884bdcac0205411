/*
 * Full-screen prompt that announces a new version and lets the user either start a download or
 * install an APK that is already on disk. initView reads UpdateChecker.versionInfo and closes at
 * once if it is null. It then checks whether CarApplication/belvitec.apk is an acceptable upgrade:
 * a package name ending in the expected suffix, a versionCode at least the server's lastcode, and
 * signatures equal to the running app's. Confirm opens UpdateProgressDialog when no such file
 * exists, or hands the file to the system installer when it does. For a mandatory update (isneed),
 * both cancel and install end with every tracked activity closed and the process exited.
 */
package com.belvitec.fiberhome.moudle.upgrade;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvitec.R;
import com.belvitec.fiberhome.base.ActivityCollector;
import com.belvitec.fiberhome.base.BaseActivity;
import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.response.VersionInfos;

import java.io.File;
import java.util.Arrays;

public class ForceUpdateActivity extends BaseActivity {

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_force_update;
    }

    @Override
    protected void initView() {

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (UpdateChecker.versionInfo == null) {
            finish();
            return;
        }
        // An unparsable lastcode leaves 0, so any local APK with a matching name and signature
        // counts as new enough.
        int lastcode = 0;
        try {
            lastcode = Integer.parseInt(UpdateChecker.versionInfo.lastcode);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        final boolean hasNewApk = hasNewVersionApk("com.belvitec", lastcode);
        TextView title = (TextView) findViewById(R.id.tx_title);
        TextView title2 = (TextView) findViewById(R.id.tx_title2);
        TextView msgText = (TextView) findViewById(R.id.tx_msg);
        TextView needupdate = (TextView) findViewById(R.id.update_version);
        Button btnConrirm = (Button) findViewById(R.id.btn_confirm);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        title.setText("检查到最新版本 " + UpdateChecker.versionInfo.versionname + ", 是否更新?");

        // The size shown is the patch size when a diff for the running version exists, otherwise
        // the full package length.
        VersionInfos.PatchInfo patchInfo = DiffUpdateUtil.getDiffPatch(UpdateChecker.versionInfo);
        if (patchInfo == null) {
            title2.setText("更新包大小为：" + UpdateChecker.versionInfo.length + "MB");
        } else {
            title2.setText("更新包大小为：" + patchInfo.size + "MB");
        }

        msgText.setText(UpdateChecker.versionInfo.log);
        needupdate.setVisibility(UpdateChecker.versionInfo.isneed ? View.VISIBLE : View.GONE);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For a mandatory update, declining closes the whole app rather than just this
                // screen.
                if (UpdateChecker.versionInfo.isneed) {
                    finish();
                    ActivityCollector.finishAll();
                    System.exit(0);
                } else {
                    finish();
                }
            }
        });

        btnConrirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // hasNewApk was captured when the screen opened, so a file that appears later is
                // not noticed until the screen is opened again.
                if (!hasNewApk) {
                    Intent intent = new Intent(MyApplication.getContext(), UpdateProgressDialog.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    File osFile = new File(Environment.getExternalStorageDirectory() + "/CarApplication/");
                    File apkFile = new File(osFile + "/" + DiffUpdateUtil.INSTALL_PKG_NAME + ".apk");

                    Uri uri = Uri.fromFile(apkFile);
                    Intent intent3 = new Intent(Intent.ACTION_VIEW);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent3.setDataAndType(uri, "application/vnd.android.package-archive");
                    MyApplication.getContext().startActivity(intent3);// 启动安装
                    // For a mandatory update the app shuts down after handing the file to the
                    // installer instead of returning to its own screens.
                    if (UpdateChecker.versionInfo.isneed) {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Returns false when the file is missing or cannot be parsed as a package, since
     * getPackageArchiveInfo then yields null.
     */
    private boolean hasNewVersionApk(String packageNameServer, int versionCodeServer) {
        boolean result = false;

        String osFile = Environment.getExternalStorageDirectory() + "/CarApplication/";
        String fileName = osFile + "/" + DiffUpdateUtil.INSTALL_PKG_NAME + ".apk";
        PackageManager pm = getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            String packageName = appInfo.packageName;
            int versioncode = info.versionCode;
            // Example: with a server lastcode of 20, a local archive with versionCode 20, a
            // matching name and a matching signature passes; versionCode 19 fails.
            if (packageName.endsWith(packageNameServer) && versioncode >= versionCodeServer && isSignedBySelf(pm, info)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Compares the archive's full signature array with the installed app's; an archive that
     * reports no signatures never matches.
     */
    private boolean isSignedBySelf(PackageManager pm, PackageInfo archiveInfo) {
        try {
            PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, self.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Back is swallowed, so the prompt can only be left through its two buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initData() {

    }
}
