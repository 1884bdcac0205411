/*
 * Parses, reformats and compares date strings, mainly in the yyyy-MM-dd HH:mm:ss layout. parseDate
 * is the single parsing step and turns null or unparsable input into null. Each caller then maps
 * null to its own fallback: the original string, 0, or false.
 */
package com.belvitec.fiberhome.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化与比较，接口返回的时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class FormatUtil {
    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made per call because instances keep mutable state and cannot
        // be shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 时间串从fromPattern格式转为toPattern格式，无法解析时原样返回
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        Date d = parseDate(date, fromPattern);
        return d == null ? date : formatDate(d, toPattern);
    }

    /**
     * 无法解析时返回null
     */
    public static Date parseDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            // parse(String) reads from the start and ignores trailing text, and the default
            // lenient mode rolls out-of-range fields over instead of failing.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为 MM-dd HH:mm
     */
    public static String formatTIimeNoYear_Senond2(String date) {
        return formatDate(date, FULL, "MM-dd HH:mm");
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转为毫秒，无法解析返回0
     */
    public static long getLongTime(String date) {
        Date d = parseDate(date, FULL);
        return d == null ? 0 : d.getTime();
    }

    /**
     * 活动是否已结束：结束时间早于当前时间
     */
    public static boolean activityIsFinish(String currentDate, String endDate) {
        // A negative value means end is before current; equal times or any unparsable value give
        // 0, so the activity counts as not finished.
        return timeSpcaingL(endDate, currentDate, FULL) < 0;
    }

    /**
     * end与start相差的天数（只比较日期部分）
     */
    public static int daysBetween(String start, String end) {
        // Only the first 10 characters (yyyy-MM-dd) are kept, so the time of day does not affect
        // the result.
        Date s = parseDate(start == null || start.length() < 10 ? start : start.substring(0, 10), "yyyy-MM-dd");
        Date e = parseDate(end == null || end.length() < 10 ? end : end.substring(0, 10), "yyyy-MM-dd");
        if (s == null || e == null) {
            return 0;
        }
        // Rounding absorbs a clock change: a 71-hour gap gives 71 / 24 = 2.96, which rounds to 3
        // days.
        return (int) Math.round((e.getTime() - s.getTime()) / (double) DAY);
    }

    /**
     * time1 - time2 的天数，无法解析返回0
     */
    public static long timeSpcaing(String time1, String time2, String pattern) {
        // Integer division truncates toward zero: 100000 seconds gives 1 day, and -100000 gives
        // -1.
        return timeSpcaingL(time1, time2, pattern) / (24 * 60 * 60);
    }

    /**
     * time1 - time2 的秒数，无法解析返回0
     */
    public static long timeSpcaingL(String time1, String time2, String pattern) {
        Date d1 = parseDate(time1, pattern);
        Date d2 = parseDate(time2, pattern);
        if (d1 == null || d2 == null) {
            return 0;
        }
        return (d1.getTime() - d2.getTime()) / 1000;
    }
}
