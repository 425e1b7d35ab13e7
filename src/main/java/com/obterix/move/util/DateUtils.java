/*
 * Formats times for display: a millisecond duration as hours, minutes and seconds, a Date as a
 * relative Chinese label or in fixed patterns, and a month number as its Chinese name. It also
 * parses a pattern string back to a timestamp. Every pattern goes through getFormatDate, which
 * builds a new SimpleDateFormat with the default locale on each call.
 */
package com.obterix.move.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期、时长格式化
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static final String[] CHINESE_MONTHS = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
			"十月", "十一月", "十二月" };

	/** 时长格式化：毫秒 → "HH:mm:ss"，例如 3725000 → "01:02:05"，负数按0处理 */
	public static String dateFormat(long ms) {
		long totalSeconds = Math.max(ms, 0) / 1000;
		// Hours are not wrapped at 24: 90000000 ms is 90000 s, which gives "25:00:00".
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds / 60) % 60;
		long seconds = totalSeconds % 60;
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
	}

	/**
	 * 动态时间：1分钟内"刚刚"，1小时内"N分钟前"，今天"N小时前"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd"
	 */
	public static String dateFormat(Date date) {
		if (date == null) {
			return "";
		}
		long now = System.currentTimeMillis();
		long time = date.getTime();
		// A date in the future gives a negative diff, so it falls into the first branch.
		long diff = now - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		// today is truncated to local midnight; its YEAR field is still the current year and is
		// reused below.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long todayStart = today.getTimeInMillis();
		if (time >= todayStart) {
			// The date is within today but over an hour old, so whole hours are shown: 150 minutes
			// ago gives 2.
			return (diff / HOUR) + "小时前";
		}
		// Yesterday means the 24 hours before today's midnight.
		if (time >= todayStart - DAY) {
			return "昨天 " + getFormatDate("HH:mm", date);
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return getFormatDate("MM-dd HH:mm", date);
		}
		return getFormatDate("yyyy-MM-dd", date);
	}

	/** 完整日期时间："yyyy-MM-dd HH:mm" */
	public static String dateFormatEx(Date date) {
		return getFormatDate("yyyy-MM-dd HH:mm", date);
	}

	/** "03" → "三月"，不是1～12的月份原样返回 */
	public static String getChineseMonth(String month) {
		try {
			int m = Integer.parseInt(month.trim());
			if (m >= 1 && m <= 12) {
				return CHINESE_MONTHS[m - 1];
			}
		} catch (Exception e) {
			Log.e(e);
		}
		return month;
	}

	public static String getFormatDate(String pattern, long time) {
		return getFormatDate(pattern, new Date(time));
	}

	public static String getFormatDate(String pattern, Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** 按pattern解析时间串，返回毫秒时间戳；解析失败时返回当前时间 */
	public static long getTimeStamp(String pattern, String time) {
		try {
			// A null time makes parse throw NullPointerException, which is caught below. Both
			// kinds of failure return the current time.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
		} catch (ParseException e) {
			Log.e(e);
		} catch (NullPointerException e) {
			Log.e(e);
		}
		return System.currentTimeMillis();
	}
}
