/*
 * Assorted independent platform helpers with no shared state: a device identifier, image URI to
 * file path, GPS state, opening a link in a browser, removing built-in WebView JavaScript bridges,
 * and asking the media scanner to index a file.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.File;

public class SystemUtils {

    /**
     * 设备IMEI，无法读取时（无权限/无电话模块）用ANDROID_ID代替
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission getDeviceId throws SecurityException. That
            // exception, and a missing telephony service, are caught and logged.
            id = tm.getDeviceId();
        } catch (Exception e) {
            LogUtil.e("SystemUtils", "无法读取IMEI:" + e.getMessage());
        }
        // Falls back whenever the telephony id is null or empty, such as on devices without a
        // phone module.
        if (MyTextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * content://或file://的图片地址转为文件路径，无法转换返回null
     */
    public static String getRealPathFromURI(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read. A missing DATA column throws inside the try and ends in
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return from inside the try.
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location reports false.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 移除系统注入的有安全漏洞的js接口
     */
    public static void removeUnsafeJsIntf(WebView webView) {
        // Removing a name that was never added has no effect, so this can be called on any
        // WebView.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 通知媒体库扫描文件（新保存的图片出现在相册中）
     */
    public static void scanFileAsync(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        activity.sendBroadcast(intent);
    }
}
