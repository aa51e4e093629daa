/*
 * Parses and formats dates with SimpleDateFormat and turns server times in yyyyMMddHHmmss into
 * relative labels. computeTime tests the gap from now in a fixed order (under a minute, under an
 * hour, same calendar day, previous day, same year) and returns the first match, so the order of
 * the checks decides the label. The package-private overload takes now as an argument, so the
 * result can be computed for any chosen moment.
 */
package cn.sh.changxing.mobile.mijia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的转换和显示格式
 */
public class DateUtils {

	/** 服务器时间的格式 */
	public static final String SERVER_TIME_FORMAT = "yyyyMMddHHmmss";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 按格式解析日期
	 * 
	 * @return 日期，为空或格式不符时为null
	 */
	public static Date getDateFromString(String dateStr, String format) {
		if (dateStr == null || dateStr.length() == 0 || format == null) {
			return null;
		}
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Non-lenient parsing rejects values such as month 13 instead of rolling them over.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		sdf.setLenient(false);
		try {
			return sdf.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 按格式输出日期
	 * 
	 * @return 日期字符串，日期为null时为空字符串
	 */
	public static String getStringFromDate(Date date, String format) {
		if (date == null || format == null) {
			return "";
		}
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/**
	 * 发布时间(yyyyMMddHHmmss)的显示：1分钟内"刚刚"，1小时内"N分钟前"，当天"N小时前"，
	 * 前一天"昨天 HH:mm"，当年"M月d日"，更早"yy年M月d日"。不能解析时原样返回。
	 */
	public static String computeTime(String time) {
		return computeTime(time, new Date());
	}

	static String computeTime(String time, Date now) {
		Date date = getDateFromString(time, SERVER_TIME_FORMAT);
		if (date == null) {
			return time == null ? "" : time;
		}
		long diff = now.getTime() - date.getTime();
		Calendar nowCal = Calendar.getInstance();
		nowCal.setTime(now);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// Worked example with now at 10:30: a time of 10:29:30 is 30 s earlier and gives "刚刚";
		// 10:05 gives "25分钟前"; 08:10 is 2 h 20 min earlier and, after truncation, gives "2小时前".
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		if (diff >= 0 && diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		// A future time (negative diff) skips all three relative checks and falls through to the
		// date formats.
		if (diff >= 0 && isSameDay(nowCal, cal)) {
			return (diff / HOUR) + "小时前";
		}
		// Cloning leaves now's calendar unchanged while a copy steps back one day; Calendar.add
		// handles month and year boundaries.
		Calendar yesterday = (Calendar) nowCal.clone();
		yesterday.add(Calendar.DATE, -1);
		if (isSameDay(yesterday, cal)) {
			return "昨天 " + getStringFromDate(date, "HH:mm");
		}
		if (nowCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			return getStringFromDate(date, "M月d日");
		}
		return getStringFromDate(date, "yy年M月d日");
	}

	/**
	 * 结伴出行的开始/结束时间(yyyyMMddHHmmss)的显示："yyyy-MM-dd HH:mm"。不能解析时原样返回。
	 */
	public static String getMateTime(String time) {
		Date date = getDateFromString(time, SERVER_TIME_FORMAT);
		if (date == null) {
			return time == null ? "" : time;
		}
		return getStringFromDate(date, "yyyy-MM-dd HH:mm");
	}

	private static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}
}
