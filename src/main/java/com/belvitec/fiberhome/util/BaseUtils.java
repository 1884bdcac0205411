/*
 * Stateless helpers for pixel conversion, screen facts, number formatting, lenient parsing, URL
 * and time-window checks, and reading a stream into a string. The dip, pxToDip and sp conversions
 * use the system Resources metrics. The screen size methods use the given context's metrics.
 */
package com.belvitec.fiberhome.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 1.5 dp at
        // density 3 gives 4.5 + 0.5, which is 5 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dip(Context context, int dp) {
        return DensityUtils.dip2px(context, dp);
    }

    public static int dipToPx(int dp) {
        return dip(dp);
    }

    public static int pxToDip(int px) {
        return (int) (px / metrics().density + 0.5f);
    }

    /**
     * sp转为像素
     */
    public static float sp(int sp) {
        // Not rounded, unlike dip.
        return sp * metrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no status_bar_height dimension.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isScreenVertical(Activity activity) {
        // Any orientation other than landscape, including undefined, counts as vertical.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 计数显示：一万以上显示为 x.x万
     */
    public static String getFormatNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // One decimal place, with a trailing .0 dropped: 15000 gives 1.5万, 20000 gives 2万, and
        // 99999 rounds to 10万.
        String s = String.format(Locale.getDefault(), "%.1f", num / 10000.0);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }

    public static String getFormatNum(String num) {
        return getFormatNum(safeParseLong(num));
    }

    public static int safeParseInt(String s) {
        try {
            // Null, blank, non-numeric and out-of-range input all yield 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long safeParseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String u = url.trim().toLowerCase(Locale.getDefault());
        return u.startsWith("http://") || u.startsWith("https://");
    }

    /**
     * 当前时间是否在 start~end(HH:mm) 之间，start晚于end时表示跨过零点
     */
    public static boolean isInDate(String start, String end) {
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        // HH:mm strings compare correctly as text when start and end are zero-padded like now.
        // With start 22:00 and end 06:00, the second branch applies, so 23:30 and 05:00 are inside
        // and 12:00 is not. Both ends are inclusive.
        if (start.compareTo(end) <= 0) {
            return now.compareTo(start) >= 0 && now.compareTo(end) <= 0;
        }
        return now.compareTo(start) >= 0 || now.compareTo(end) <= 0;
    }

    public static String inputStreamToString(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The bytes are decoded as UTF-8 only after the whole stream is read, so multi-byte
            // characters split across reads stay intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
