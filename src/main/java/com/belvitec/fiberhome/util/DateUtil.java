/*
 * Converts between date strings, Date objects and epoch milliseconds, and turns past instants into
 * short relative labels for display. Every parse and format call goes through one shared
 * SimpleDateFormat, which each call locks, re-patterns and uses before releasing, so callers never
 * need their own formatter. The labelling methods compare the calendar fields of "now" against the
 * given instant, shifted forward one or two days, to choose between today, yesterday, the day
 * before, a weekday name or a fixed date. Localized labels are loaded once from app resources in
 * the static initializer, so the application object must exist before the class is first touched.
 */
package com.belvitec.fiberhome.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Time;

import com.belvitec.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * Pattern constants passed as fmt to parse and format; parse compares against
	 * yyyy_MM_dd_HH_mm_ss by reference, so only this exact constant triggers its millisecond
	 * fallback.
	 */
	public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	public static final String MM_dd_HH_mm = "MM-dd HH:mm";
	public static final String MM_dd_HH_mm_ch = "MM月dd日 HH:mm";
	public static final String yyyy_MM_dd_HH_mm_ss_ch = "yyyy年MM月dd日 HH:mm:ss";
	public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	public static final String yyyy_MM_dd = "yyyy-MM-dd";
	public static final String MM_dd = "MM-dd";
	public static final String yyyyMMddHHmm = "yyyyMMddHHmm";
	public static final String yyyyMMddHHmmss = "yyyyMMddHHmmss";
	public static final String yyyyMMddHHmmssSSS = "yyyyMMddHHmmssSSS";
	public static final String YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String MM_dd_ = "MM月dd日";
	public static final String dd = "dd";
	public static final String hh_mm = "hh:mm";
	public static final String a_HH_mm = "a hh:mm";
	public static final String mm_ss = "mm:ss";
	public static final String HH_mm = "HH:mm";
	public static final String HHmmss = "HHmmss";
	/**
	 * Weekday labels indexed directly by Time.weekDay (0 = Sunday through 6), so the resource
	 * array must hold an entry for each of those seven values.
	 */
	private static String[] timeDayInfo;
	private static String timeYesterday, timeTwoDaysAgo, timeMonthAgo;
	private static String timeTwoMonthsAgo, timeLongTimeAgo;
	/**
	 * 86,400; it is multiplied by day counts in int arithmetic, e.g. 90 days is 7,776,000 seconds
	 * and 2 days in ms is 172,800,000, both within int range.
	 */
	public final static int dailySeconds = 24 * 60 * 60;// 每天的秒数
	/**
	 * One formatter shared by all static methods; applyPattern changes its state, so each use is
	 * wrapped in synchronized(sdf) to stop a pattern set by one thread from being used by another
	 * mid-call.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat();

	static {
		// Runs on first use of the class and reads the application's Resources, so the labels
		// follow the locale at that moment and are not reloaded later.
		Resources res = com.belvitec.fiberhome.base.MyApplication.getApplication()
				.getResources();
		timeDayInfo = res.getStringArray(R.array.frame_time_dayinfo);
		timeYesterday = res.getString(R.string.frame_time_yesterday);
		timeTwoDaysAgo = res.getString(R.string.frame_time_two_days_ago);
		timeMonthAgo = res.getString(R.string.frame_time_month_ago);
		timeTwoMonthsAgo = res.getString(R.string.frame_time_two_months_ago);
		timeLongTimeAgo = res.getString(R.string.frame_time_long_time_ago);
	}

	/**
	 * 将字符串格式的日期时间转换成指定格式的日期时间
	 * 
	 * @param string
	 *            : 输入字符串的日期时间
	 * @param oldPattern
	 *            ：输入字符串日期的格式
	 * @param newPattern
	 *            : 输出字符串日期的格式
	 * @return string : 指定格式的日期时间
	 * @throws ParseException
	 */
	public static String convert(String string, String oldPattern,
								 String newPattern) throws ParseException {
		// Parses with oldPattern, then formats with newPattern, e.g. a yyyy-MM-dd input
		// reformatted with MM-dd keeps only month and day; a ParseException from the parse step
		// propagates to the caller.
		return format(parse(string, oldPattern), newPattern);
	}

	/**
	 * 获取当前时间
	 *
	 * @return yyyy-MM-dd HH:mm:ss格式的时间字符串
	 */
	public static String getCurrentTime() {
		return format(new Date(), yyyy_MM_dd_HH_mm_ss);
	}

	/**
	 * 将字符串根据指定格式转化为日期
	 *
	 * @param date
	 *            ：日期
	 * @param fmt
	 *            : 格式
	 * @return 指定格式的日期
	 * @throws ParseException
	 */
	public static Date parse(String date, String fmt) throws ParseException {
		synchronized (sdf) {
			String format=fmt;
			// A string containing "." with the plain seconds pattern is read with the millisecond
			// pattern instead, so a value ending in ".SSS" still parses; the check is by
			// reference, so an equal string built elsewhere does not switch.
			if(date.contains(".")&&format==yyyy_MM_dd_HH_mm_ss){
				format=YYYY_MM_DD_HH_MM_SS_SSS;
			}
			// The pattern is set inside the lock, right before parsing, because another thread may
			// have applied a different one since the last call.
			sdf.applyPattern(format);
			return sdf.parse(date);
		}
	}

	/**
	 * 将日期根据指定格式转化为字符串
	 * 
	 * @param date
	 *            : 日期
	 * @param fmt
	 *            ：格式
	 * @return fmt ：返回指定格式的日期字符串
	 */
	public static String format(Date date, String fmt) {
		synchronized (sdf) {
			sdf.applyPattern(fmt);
			return sdf.format(date);
		}
	}

	/**
	 * 计算两个日期之间的时间间隔 date1 - date2
	 * 
	 * @param date1
	 *            : 日期
	 * @param date2
	 *            ：日期
	 * @return long : 返回时间间隔(单位：秒)
	 */
	public static long intervalSeconds(Date date1, Date date2) {
		// Integer division truncates toward zero, so 1,999 ms gives 1 and -1,999 ms gives -1; a
		// negative result means date1 is earlier.
		return (date1.getTime() - date2.getTime()) / 1000;
	}

	/**
	 * 计算两个字符串日期的时间间隔 date1 - date2
	 * 
	 * @param sDate1
	 *            : fmt格式的日期
	 * @param sDate2
	 *            : fmt格式的日期
	 * @return long : 返回时间间隔(单位：秒)
	 * @throws ParseException
	 */
	public static long intervalSeconds(String sDate1, String sDate2, String fmt)
			throws ParseException {
		// Both strings must match fmt; the first failing parse throws and no interval is returned.
		Date date1 = parse(sDate1, fmt);
		Date date2 = parse(sDate2, fmt);
		return (date1.getTime() - date2.getTime()) / 1000;
	}

	/**
	 * 给定一个时间,根据当前时间生成带时分的显示文字：当天显示HH:mm，
	 * 昨天、前天显示对应文字加HH:mm，一周内显示星期加HH:mm，超过一周显示MM-dd HH:mm
	 */
	public static String timeInfoDetail(Date lasttime) throws Exception {
		// A null date yields an empty string rather than an exception.
		if (lasttime == null) {
			return "";
		}

		// now is sampled once so the gap and the current calendar fields describe the same
		// instant.
		long now = System.currentTimeMillis();
		// 时间差用秒表示
		long timeGap = (now - lasttime.getTime()) / 1000;
		// Time fields use the default time zone, so "today" means the device's local calendar day,
		// not a rolling 24-hour window.
		Time t = new Time(); // 日历时间系列
		t.set(now); // 初始化成当前时间
		int currentYear = t.year;
		int currentMonth = t.month;
		int currentDay = t.monthDay; // 获取为当前月里的第几天
		if (timeGap < 0) { // 比当前时间还大，肯定是异常了，直接按照yyyy-MM-dd HH:mm返回，不进行任何计算
			return format(lasttime, "yyyy-MM-dd HH:mm");
		} else if (timeGap < dailySeconds * 7) { // 一周内
			t.set(lasttime.getTime()); // 转换时间
			if (currentDay == t.monthDay && currentMonth == t.month
					&& currentYear == t.year) { // 当前天
				return format(lasttime, "HH:mm");
			} else {
				// Shifting lasttime forward one day and matching today's date detects yesterday:
				// lasttime 23:00 yesterday with now 08:00 gives a 9-hour gap and a different day,
				// and lasttime plus 24 h lands on today, so the label is yesterday plus "23:00".
				t.set(lasttime.getTime() + dailySeconds * 1000); // 比最后说话时间大一天
				if (currentDay == t.monthDay && currentMonth == t.month
						&& currentYear == t.year) { // 昨天
					return timeYesterday + " " + format(lasttime, "HH:mm");
				} else {
					t.set(lasttime.getTime() + dailySeconds * 2 * 1000); // 大两天
					if (currentDay == t.monthDay && currentMonth == t.month
							&& currentYear == t.year) { // 前天
						return timeTwoDaysAgo + " " + format(lasttime, "HH:mm");
					} else { // 一周内显示星期
						// t was moved by the shifts above, so it is reset to lasttime before
						// reading weekDay; this branch covers 3 to 6 calendar days back inside the
						// 7-day gap.
						t.set(lasttime.getTime());
						return timeDayInfo[t.weekDay] + " "
								+ format(lasttime, "HH:mm");
					}
				}
			}
		} else { // 超过一周,显示日期,但不显示"年"
			// Gaps of 7 days or more show month, day and time without the year.
			return format(lasttime, "MM-dd HH:mm");
		}
	}

	/**
	 * 用来生成消息显示的时间：当天显示HH:mm，昨天、前天显示对应文字，一周内显示星期，
	 * 一个月内显示MM-dd，再往后依次显示一个月前、两个月前、很久以前
	 */
	public static String timeInfo(Date openTime) throws Exception {
		if (openTime == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		// 时间差用秒表示
		long timeGap = (now - openTime.getTime()) / 1000;
		Time t = new Time(); // 日历时间系列
		t.set(now); // 初始化成当前时间
		int currentYear = t.year;
		int currentMonth = t.month;
		int currentDay = t.monthDay; // 获取为当前月里的第几天
		if (timeGap < 0) { // 比当前时间还大，肯定是异常了，直接按照yyyy-MM-dd返回，不进行任何计算
			return format(openTime, "yyyy-MM-dd");
		} else if (timeGap < dailySeconds * 7) { // 一周内
			t.set(openTime.getTime()); // 转换时间
			if (currentDay == t.monthDay && currentMonth == t.month
					&& currentYear == t.year) { // 当前天
				return format(openTime, "HH:mm");
			} else {
				t.set(openTime.getTime() + dailySeconds * 1000); // 比最后说话时间大一天
				if (currentDay == t.monthDay && currentMonth == t.month
						&& currentYear == t.year) { // 昨天
					// Unlike timeInfoDetail, the relative labels here carry no time of day.
					return timeYesterday;
				} else {
					t.set(openTime.getTime() + dailySeconds * 2 * 1000); // 大两天
					if (currentDay == t.monthDay && currentMonth == t.month
							&& currentYear == t.year) { // 前天
						return timeTwoDaysAgo;
					} else {
						t.set(openTime.getTime());
						return timeDayInfo[t.weekDay];
					}
				}
			}
		} else if (timeGap < dailySeconds * 30) { // 一周到一个月
			// A gap of 7 to under 30 days shows MM-dd; the next branches step at 60 and 90 days,
			// so a 45-day gap gives the one-month-ago label and 100 days the long-ago label.
			return format(openTime, "MM-dd");
		} else if (timeGap < dailySeconds * 60) { // 一个月到两个月
			return timeMonthAgo;
		} else if (timeGap < dailySeconds * 90) { // 两个月到三个月
			return timeTwoMonthsAgo;
		} else { // 超过三个月
			return timeLongTimeAgo;
		}
	}

	/**
	 * Formats a yyyy-MM-dd HH:mm:ss string for comment display using fixed Chinese labels rather
	 * than the resource strings; an unparseable string is returned unchanged.
	 */
	public static String toCommentTime(String date){
		try {
			// Passing the constant itself means a value with ".SSS" also parses through parse's
			// millisecond fallback.
			Date openTime=DateUtil.parse(date, DateUtil.yyyy_MM_dd_HH_mm_ss);
			long now = System.currentTimeMillis();
			// 时间差用秒表示
			long timeGap = (now - openTime.getTime()) / 1000;
			Time t = new Time(); // 日历时间系列
			t.set(now); // 初始化成当前时间
			int currentYear = t.year;
			int currentMonth = t.month;
			int currentDay = t.monthDay; // 获取为当前月里的第几天
			if (timeGap < 0) { // 比当前时间还大，肯定是异常了，直接按照yyyy-MM-dd返回，不进行任何计算
				return format(openTime, "yyyy-MM-dd");
			} else if (timeGap < dailySeconds * 7) { // 一周内
				t.set(openTime.getTime()); // 转换时间
				if (currentDay == t.monthDay && currentMonth == t.month
						&& currentYear == t.year) { // 当前天
					return "今天 "+format(openTime, "HH:mm");
				} else {
					t.set(openTime.getTime() + dailySeconds * 1000); // 比最后说话时间大一天
					if (currentDay == t.monthDay && currentMonth == t.month
							&& currentYear == t.year) { // 昨天
						return "昨天 "+format(openTime, "HH:mm");
					} else {
						t.set(openTime.getTime() + dailySeconds * 2 * 1000); // 大两天
						if (currentDay == t.monthDay && currentMonth == t.month
								&& currentYear == t.year) { // 前天
							return "前天 "+format(openTime, "HH:mm");
						}
					}
				}
				// Reached when the time is 3 to 6 days old within the week; these show a plain
				// date, not a weekday as timeInfo does.
				return format(openTime, "yyyy-MM-dd");
			} else {
				return format(openTime, "yyyy-MM-dd");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Only reached after a ParseException, so the caller gets its input back.
		return date;
	}

	/**
	 * 判断是否为当天日期
	 * @param date yyyy-MM-dd格式的日期
	 * @return 是否为当天
     */
	public static boolean isToday(String date){
		// The parsed Date is local midnight of that day; a parse failure returns false instead of
		// throwing.
		Date openTime=null;
		try {
			openTime=DateUtil.parse(date, DateUtil.yyyy_MM_dd);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		Time t = new Time(); // 日历时间系列
		t.set(System.currentTimeMillis()); // 初始化成当前时间
		int currentYear = t.year;
		int currentMonth = t.month;
		int currentDay = t.monthDay; // 获取为当前月里的第几天

		// The same year, month and day-of-month as now in local time means today; time of day is
		// ignored.
		t.set(openTime.getTime()); // 转换时间
		if (currentDay == t.monthDay && currentMonth == t.month
				&& currentYear == t.year) { // 当前天
			return true;
		}
		return false;
	}

	/**
	 * 用来生成消息显示的时间：当天显示HH:mm，昨天显示对应文字，其余显示yyyy-MM-dd
	 */
	public static String timeInfo2(Date openTime) throws Exception {
		if (openTime == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		// 时间差用秒表示
		long timeGap = (now - openTime.getTime()) / 1000;
		Time t = new Time(); // 日历时间系列
		t.set(now); // 初始化成当前时间
		int currentYear = t.year;
		int currentMonth = t.month;
		int currentDay = t.monthDay; // 获取为当前月里的第几天
		if (timeGap < 0) { // 比当前时间还大，肯定是异常了，直接按照yyyy-MM-dd返回，不进行任何计算
			return format(openTime, "yyyy-MM-dd");
		} else if (timeGap < dailySeconds * 7) { // 一周内
			t.set(openTime.getTime()); // 转换时间
			if (currentDay == t.monthDay && currentMonth == t.month
					&& currentYear == t.year) { // 当前天
				return format(openTime, "HH:mm");
			} else {
				t.set(openTime.getTime() + dailySeconds * 1000); // 比最后说话时间大一天
				if (currentDay == t.monthDay && currentMonth == t.month
						&& currentYear == t.year) { // 昨天
					return timeYesterday;
				}
			}
		}
		// Future times, 2 to 6 days back and gaps of 7 days or more all fall through to
		// yyyy-MM-dd.
		return format(openTime, "yyyy-MM-dd");
	}

	/**
	 * Writes yyyy-MM-dd HH:mm:ss.SSS in local time; stringToDate and stringToMs read the same
	 * pattern back.
	 */
	public static String dateToString(long time) {
		return format(new Date(time), YYYY_MM_DD_HH_MM_SS_SSS);
	}

	public static Date stringToDate(String timeStr) {
		Date date = null;
		try {
			// On a ParseException the stack trace is printed and null is returned, so callers must
			// check for null.
			date = parse(timeStr, YYYY_MM_DD_HH_MM_SS_SSS);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns epoch milliseconds, or 0 for null, empty or unparseable input; 0 cannot be told
	 * apart from the epoch instant itself.
	 */
	public static long stringToMs(String timeStr) {
		long ms = 0;
		if (!TextUtils.isEmpty(timeStr)) {
			Date date = null;
			try {
				date = parse(timeStr, YYYY_MM_DD_HH_MM_SS_SSS);
				if (date == null) {
					return ms;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				return ms;
			}
			ms = date.getTime();
		}
		return ms;
	}

	/**
	 * @param date
	 *            which can be Date or String
	 * @return String compute how long from date to now
	 */
	public static String getTimeFormatText(Object date) {
		// Units are in milliseconds; a month is fixed at 31 days and a year at 12 such months, 372
		// days, so the labels are approximate.
		long minute = 60 * 1000;

		long hour = 60 * minute;

		long day = 24 * hour;

		long month = 31 * day;

		long year = 12 * month;

		Date dates = null;
		// Strings must match yyyy-MM-dd HH:mm:ss; a parse failure is swallowed and leads to a null
		// result, as does any argument that is neither String nor Date.
		if (date instanceof String) {

			try {

				dates = DateUtil.parse((String) date, DateUtil.yyyy_MM_dd_HH_mm_ss);

			} catch (ParseException e) {

			}

		}

		if (date instanceof Date) {

			dates = (Date) date;

		}

		if (dates == null) {

			return null;
		}
		Date now = new Date();

		long diff = now.getTime() - dates.getTime();

		String r = "";

		// Each test is strictly greater, so exactly one day falls to the hour branch as 24小时前, and
		// a negative diff from a future date shows 刚刚.
		if (diff > year) {

			r = (diff / year) + "年前";

		} else if (diff > month) {

			r = (diff / month) + "个月前";

		} else if (diff > day) {
			// Whole days by truncation: 2.5 days gives 2, shown as 前天; just over 1 day gives 昨天; 5
			// days gives 5天前.
			r = (diff / day) == 1l ? "昨天" : ((diff / day) == 2l ? "前天" : (diff / day) + "天前");

		} else if (diff > hour) {

			r = (diff / hour) + "小时前";

		} else if (diff > minute) {

			r = (diff / minute) + "分钟前";

		} else {

			r = "刚刚";

		}

		return r;

	}
	
	/**
	 * Uses its own formatter, not the shared one, so no lock is needed; the value is formatted as
	 * a local-time instant, so with a whole-hour zone offset 125,000 ms shows "02:05".
	 */
	public static String getExamDate(long date){
		SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.mm_ss);
		String sd = sdf.format(new Date(date));
		return sd;
	}

}
