/*
 * Answers connectivity questions from the active network, and reads or switches the Wi-Fi radio.
 * Network checks go through activeNetwork, which uses the application context and returns null
 * when there is no manager or no active network.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean hasNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Null means there is no active network, which is reported as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetConnected(Activity activity) {
        return hasNetwork(activity);
    }

    /**
     * 当前连接是否为wifi
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The network must be connected and of TYPE_WIFI; an enabled radio without a connection
        // gives false here, unlike isWifiEnabled.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * wifi开关是否打开
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reflects only the radio switch, not whether a network has been joined.
        return wm != null && wm.isWifiEnabled();
    }

    public static void enableWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wm.setWifiEnabled(true);
        }
    }
}
