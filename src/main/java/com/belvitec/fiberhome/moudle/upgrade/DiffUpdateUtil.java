/*
 * Decides whether the installed app can be upgraded through a binary diff instead of a full APK,
 * and turns a downloaded diff into a new APK. hasDiffPatch and getDiffPatch scan the server's
 * patch list for an entry whose oldVersionCode equals the running versionCode, and both report
 * nothing unless isPatchLibLoaded is set. mergeDiffPatch applies the patch in the shared
 * CarApplication folder to the installed APK. It accepts the result only when its MD5 matches the
 * full package MD5 from UpdateChecker.versionInfo. getFileMD5 is shared with the download screen
 * for checking downloaded files.
 */
package com.belvitec.fiberhome.moudle.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.belvitec.fiberhome.base.MyApplication;
import com.belvitec.fiberhome.http.response.VersionInfos;
import com.belvitec.opensource.utils.PatchUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiffUpdateUtil {


    /**
     * Gate for every diff path; the update dialog clears it after a failed merge, so the next
     * attempt falls back to the full APK.
     */
    public static boolean isPatchLibLoaded = false;

    public static final String INSTALL_PKG_NAME = "belvitec";

    public static boolean hasDiffPatch(VersionInfos versionInfo) {
        boolean hasPatch = false;
        if (isPatchLibLoaded && versionInfo.patchs != null) {
            for (VersionInfos.PatchInfo patchInfo : versionInfo.patchs) {
                // Example: a running versionCode of 12 matches only a patch built from
                // oldVersionCode 12; with no match the method ends with false.
                if (MyApplication.getApplication().versionCode == patchInfo.oldVersionCode) {
                    return true;
                }
            }
        }
        return hasPatch;
    }

    public static VersionInfos.PatchInfo getDiffPatch(VersionInfos versionInfo) {
        VersionInfos.PatchInfo currentPatchInfo = null;
        if (isPatchLibLoaded && versionInfo.patchs != null) {
            for (VersionInfos.PatchInfo patchInfo : versionInfo.patchs) {
                if (MyApplication.getApplication().versionCode == patchInfo.oldVersionCode) {
                    currentPatchInfo = patchInfo;
                    break;
                }
            }
        }
        return currentPatchInfo;
    }

    public static String mergeDiffPatch() {
        // The patch and output APK use fixed names under external storage, the same paths the
        // download and install screens build.
        String patch = Environment.getExternalStorageDirectory() + "/CarApplication/" + INSTALL_PKG_NAME + ".patch";
        String newPkg = Environment.getExternalStorageDirectory() + "/CarApplication/" + INSTALL_PKG_NAME + ".apk";
        String oldPkg = getSourceApkPath(MyApplication.getContext(), "com.belvitec");

        if (oldPkg == null) {
            return null;
        }
        // Zero is the only result treated as success; any other value falls through to null.
        int result = PatchUtils.patch(oldPkg, newPkg, patch);
        if (result == 0) {
            try {
                String md5 = getFileMD5(new File(newPkg));
                // A null server MD5 accepts any computed hash, while a null local hash (output not
                // a regular file) rejects the merge.
                if (md5 != null && (UpdateChecker.versionInfo.md5 == null || md5.equals(UpdateChecker.versionInfo.md5))) {
                    return newPkg;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static String getSourceApkPath(Context ctx, String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(
                        pkgName, 0);
                return applicationInfo.sourceDir;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a missing path or a directory, and lets digest or read failures propagate
     * to the caller.
     */
    public static String getFileMD5(File file) throws NoSuchAlgorithmException, IOException {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        digest = MessageDigest.getInstance("MD5");
        in = new FileInputStream(file);
        while ((len = in.read(buffer, 0, 1024)) != -1) {
            digest.update(buffer, 0, len);
        }
        in.close();
        // Signum 1 makes the digest bytes read as a positive number, so the hex string never
        // carries a minus sign.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

}
