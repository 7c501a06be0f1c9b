/*
 * Offers static helpers that turn the current clock, or a given date string, into text in several
 * fixed patterns, shift dates by years, months, days, hours or minutes, and measure the gap
 * between two strings. Each helper builds a fresh Calendar or Date, so calls share no state
 * besides the formatter fields. Several helpers cut fixed character positions from their input, so
 * they expect the stated pattern and throw or fall back on anything shorter.
 */
package com.example.xueqiao.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Formats and parses through shared static SimpleDateFormat instances, so each method that uses one
 * holds the class lock. Every "now" value uses the device's default time zone.
 */
public class DateTimeUtil {
	protected static Logger logger = Logger.getLogger("defaultLogger");
	private static final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat dateToFmt = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat dateTimeFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateTimeFmtChina = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private static final SimpleDateFormat dateTimeFmtS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private static final SimpleDateFormat dateTheDateTimeFmt = new SimpleDateFormat("HH:mm:ss");
	private static final SimpleDateFormat dateMinuteFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Every pattern uses HH, so hours run 00-23; this compact 14-digit form is the one
	 * getTimeOffsetHour reads.
	 */
	private static final SimpleDateFormat dateTimeFmt1 = new SimpleDateFormat("yyyyMMddHHmmss");
 
	/**
	 * TimeCompute maps these to Calendar fields, and any other value falls back to hours.
	 */
	public final static int TIME_HOUR = 0; // 时
	public final static int TIME_MINUTE = 1; // 分
	public final static int TIME_SECOND = 2; // 秒

	public DateTimeUtil() {
	}

	// 在给定日期后拼接当前时分秒
	public static synchronized String getDateTime(String strDate) throws Exception {
		Date date = new Date();
		// 取 " HH:mm:ss" 部分
		String HHmmss = dateTimeFmt.format(date).substring(10);
		// strDate is joined unchecked, so it must already be yyyy-MM-dd for the result to read as
		// yyyy-MM-dd HH:mm:ss.
		return (strDate + HHmmss);
	}

	// 获得年月日
	public static String getYYYYMMDD(String strDate) {
		// Keeps the first ten characters, the yyyy-MM-dd part of a date-time string; null or empty
		// gives null, and a non-empty string shorter than ten throws
		// StringIndexOutOfBoundsException.
		if (strDate != null && !strDate.equalsIgnoreCase("")) {
			return strDate.substring(0, 10);
		} else {
			return null;
		}
	}

	// 获取当天日期yyyy-MM-dd
	public static synchronized String getToday() {
		return dateFmt.format(new java.util.Date());
	}

	// 获取当天日期yyyyMMdd
	public static synchronized String getToday2() {
		return dateToFmt.format(new java.util.Date());
	}

	// 返回当前日期时间yyyy-MM-dd HH:mm:ss
	public static synchronized String getNowTime() {
		return dateTimeFmt.format(new java.util.Date());
	}

	// 返回当前日期时间yyyy年MM月dd日 HH:mm
	public static synchronized String getNowTime2() {
		return dateTimeFmtChina.format(new java.util.Date());
	}

	// 返回当前日期时间yyyy-MM-dd HH:mm:ss.SSS
	public static synchronized String getNowTimeS() {
		return dateTimeFmtS.format(new java.util.Date());
	}

	// 返回现在时间HH:mm:ss
	public static synchronized String getTheDateNowTime() {
		return dateTheDateTimeFmt.format(new java.util.Date());
	}

	// 返回Date时间yyyy-MM-dd HH:mm:ss
	public static synchronized String getTime(java.util.Date date) {
		return dateTimeFmt.format(date);
	}

	// 返回当前日期时间yyyyMMddHHmmss
	public static synchronized String getNowTime1() {
		return dateTimeFmt1.format(new java.util.Date());
	}

	// 获取昨天日期并格式化
	public static String getYesterday() {
		// Not synchronized itself, since the lock is taken in getDateOffset; the result keeps the
		// current time of day, so it is yesterday at this moment in yyyy-MM-dd HH:mm:ss.
		return getDateOffset(-1);
	}

	public static synchronized String getYearOffset(int offset) {
		// 取时间
		Calendar calendar = Calendar.getInstance();
		// Calendar clamps the day, so 29 February moved one year lands on 28 February.
		calendar.add(Calendar.YEAR, offset);
		// 正数往后推,负数往前移动
		Date date = calendar.getTime();
		String dateString = dateTimeFmt.format(date);
		return dateString;
	}

	/*
	 * 获得相应偏移量的时间和日期
	 */
	public static synchronized String getDateOffset(int offset) {
		// 取时间
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		// 正数往后推,负数往前移动
		Date date = calendar.getTime();
		String dateString = dateTimeFmt.format(date);
		return dateString;
	}

	/*
	 * 获得相应偏移量的时间和日期
	 */
	public static synchronized String getMinuteOffset(int offset) {
		// 取时间
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, offset);
		// 正数往后推,负数往前移动
		Date date = calendar.getTime();
		// Unlike getMinuteOffset2, this drops the seconds by formatting with yyyy-MM-dd HH:mm.
		String dateString = dateMinuteFmt.format(date);
		return dateString;
	}

	/*
	 * 获得相应偏移量的时间和日期datetime
	 */
	public static synchronized String getMinuteOffset2(int offset) {
		// 取时间
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, offset);
		// 正数往后推,负数往前移动
		Date date = calendar.getTime();
		String dateString = dateTimeFmt.format(date);
		return dateString;
	}

	/*
	 * 获得某时间段的所有天的时间，包括开始时间和结束时间，限定时间类型为yyyy-MM-dd
	 */
	public static synchronized List getDateInRange(String beginTime, String endTime) {

		List dateList = new Vector();
		if (beginTime == null || "".equals(beginTime) || beginTime.length() < 10) {
			return dateList;
		}
		if (endTime == null || "".equals(endTime) || endTime.length() < 10) {
			return dateList;
		}

		Calendar c = Calendar.getInstance();
		// Fields are cut by position from yyyy-MM-dd and the month is made zero-based for
		// Calendar; set leaves the current time of day in place, which the day-only output hides.
		c.set(Integer.parseInt(beginTime.substring(0, 4)), Integer.parseInt(beginTime.substring(5, 7)) - 1, Integer
				.parseInt(beginTime.substring(8, 10)));

		final String toDate = endTime.length() > 10 ? endTime.substring(0, 10) : endTime;
		String fromDate = "";
		// The do-while always adds beginTime, so equal dates give a one-element list. The loop
		// ends on the first date not before toDate, so a beginTime later than endTime gives only
		// beginTime.
		do {
			// Comparing strings gives date order only because yyyy-MM-dd is zero-padded, and
			// endTime has been cut to those ten characters.
			fromDate = dateFmt.format(c.getTime());
			dateList.add(fromDate);
			c.add(Calendar.DATE, 1);
		} while (fromDate.compareTo(toDate) < 0);
		return dateList;
	}

	/*
	 * 获取两个时间之间相差秒数的方法,格式为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static synchronized long getTimeDistance(String startTimeStr, String endTimeStr) {
		Date startTime;
		Date endTime;
		// -1 marks a parse failure; since the gap is absolute, a real result is never negative and
		// argument order does not matter.
		long l = -1;
		try {
			startTime = dateTimeFmt.parse(startTimeStr);
			endTime = dateTimeFmt.parse(endTimeStr);
			// 毫秒转换为秒
			l = (Math.abs(startTime.getTime() - endTime.getTime())) / 1000;
		} catch (ParseException e) {
		}
		return l;

	}

	/*
	 * 比较两个数字形式的时间，前者大于后者返回true
	 */
	public static boolean getRightTime(String startTimeStr, String endTimeStr) {
		Long l;
		// Long.valueOf throws NumberFormatException on non-digit input and it is not caught; for
		// example "1530" against "0930" gives true, and equal values give false.
		Long start = Long.valueOf(startTimeStr).longValue();
		Long end = Long.valueOf(endTimeStr).longValue();

		l = start - end;
		if (l > 0) {
			return true;
		} else {
			return false;
		}

	}

	/*
	 * 获取两个时间之间相差分钟数的方法,格式为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static synchronized long getMinuteDistance(String startTimeStr, String endTimeStr) {
		Date startTime;
		Date endTime;
		long l;
		try {
			// The result is signed start minus end, truncated toward zero, so a 150-second gap
			// gives 2 and -150 seconds gives -2.
			startTime = dateTimeFmt.parse(startTimeStr);
			endTime = dateTimeFmt.parse(endTimeStr);
			// 毫秒转换为分钟
			l = (startTime.getTime() - endTime.getTime()) / (60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return l;

	}

	/*
	 * 获取两个日期之间相差天数的方法,格式为 "yyyy-MM-dd"
	 */
	public static synchronized long getDayDistance(String startTimeStr, String endTimeStr) {
		Date startTime;
		Date endTime;
		long l = -1;
		try {
			// Signed start minus end in whole days; it stays -1 when either string fails to parse.
			startTime = dateFmt.parse(startTimeStr);
			endTime = dateFmt.parse(endTimeStr);
			// 毫秒转换为天
			l = (startTime.getTime() - endTime.getTime()) / (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
		}
		return l;

	}

	/*
	 * 在给定时间上偏移若干小时,格式为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static synchronized String getTimeOffsetHour(String startTimeStr, int addHour) {
		// A null input skips parsing and comes back as a fixed default string in the compact form,
		// with no hours added.
		if (startTimeStr == null) {
			startTimeStr = "20050601000000";
		} else {
			// An 8-character input is padded with six zeros and read as "yyyyMMddHHmmss". If parsing
			// fails, the string comes back as it is, padding included.
			if (startTimeStr.length() == 8) {
				startTimeStr += "000000";
			}
			try {
				// Exactly 14 characters picks the compact yyyyMMddHHmmss parser, anything else the
				// dashed one; on success the output is dashed. Multiplying by 60L keeps large
				// offsets out of int overflow; eight digits plus 24 hours gives the next day at
				// 00:00:00.
				long startTime = (startTimeStr.length() == 14 ? dateTimeFmt1 : dateTimeFmt).parse(startTimeStr).getTime();
				startTimeStr = dateTimeFmt.format(new Date(startTime + addHour * 60L * 60 * 1000));
			} catch (ParseException e) {
			}
		}

		return startTimeStr;
	}

	/*
	 * 日期按月偏移，格式为yyyy-MM-dd
	 */
	public static synchronized String getDateOffsetMonth(String startTimeStr, int addMonth) {
		Calendar c = Calendar.getInstance();
		// A string shorter than ten characters or with non-digits in these positions throws; add
		// clamps the day, so a 31st plus one month becomes the last day of a shorter month.
		c.set(Integer.parseInt(startTimeStr.substring(0, 4)), Integer.parseInt(startTimeStr.substring(5, 7)) - 1, Integer
				.parseInt(startTimeStr.substring(8, 10)));
		c.add(Calendar.MONTH, addMonth);
		return dateFmt.format(c.getTime());
	}

	// 日期按天偏移，输入格式为yyyyMMdd，返回yyyy-MM-dd
	public static synchronized String getDateOffsetDay(String startTimeStr, int addDay) {
		Calendar c = Calendar.getInstance();
		// Reads positions 0-4, 4-6 and 6-8 of yyyyMMdd; Calendar rolls across month and year ends,
		// so day 31 plus 1 moves into the next month.
		c.set(Integer.parseInt(startTimeStr.substring(0, 4)), Integer.parseInt(startTimeStr.substring(4, 6)) - 1, Integer
				.parseInt(startTimeStr.substring(6, 8)));
		c.add(Calendar.DATE, addDay);
		return dateFmt.format(c.getTime());
	}

	// 获取后一天日期
	public static String getNextDate(String dateStr) {
		// Adds 24 hours to a "yyyy-MM-dd HH:mm:ss" or "yyyyMMdd" date.
		return getTimeOffsetHour(dateStr, 24);
	}

	public static int getNowHour() {
		Calendar now = Calendar.getInstance();
		// HOUR_OF_DAY runs 0-23.
		return now.get(Calendar.HOUR_OF_DAY);
	}

	public static int getNowDayOfWeek() {
		Calendar now = Calendar.getInstance();
		// Calendar numbering: Sunday is 1 through Saturday 7.
		return now.get(Calendar.DAY_OF_WEEK);
	}

	public static int getNowHour12() {
		Calendar now = Calendar.getInstance();
		// Calendar.HOUR runs 0-11, so both noon and midnight give 0.
		return now.get(Calendar.HOUR);
	}

	// 时间计算
	// startTime:HH:mm:ss
	// commpute_span > 0 , 在当前 startTime 上加 compute_span 个day_type
	// commpute_span < 0 , 在当前 startTime 上减 compute_span 个day_type
	// day_type :
	// 0 : 小时 Hour ;
	// 1 : 分钟 Minute ;
	// 2: 秒 Second
	// 返回结果 : HH:mm:ss

	public static synchronized String TimeCompute(String startTimeStr, int comput_span, int day_type) throws Exception {
		try {
			// The time is parsed onto the epoch day and only HH:mm:ss is formatted back, so
			// results wrap past midnight: 23:30:00 plus 1 hour gives 00:30:00.
			Date startTime = dateTheDateTimeFmt.parse(startTimeStr);
			Calendar BTime = Calendar.getInstance();
			BTime.setTime(startTime);

			int type = 0;
			switch (day_type) {
			case TIME_HOUR:
				type = Calendar.HOUR;
				break;
			case TIME_MINUTE:
				type = Calendar.MINUTE;
				break;
			case TIME_SECOND:
				type = Calendar.SECOND;
				break;
			default:
				type = Calendar.HOUR;
				break;
			}

			BTime.add(type, comput_span);
			return dateTheDateTimeFmt.format(BTime.getTime());
		} catch (Exception e) {
			// Rethrows unchanged, so a ParseException from a badly formed time reaches the caller.
			throw e;
		}
	}
	/*
	 * 给定字符串格式为yyyy-MM-dd HH:mm:ss，分秒清零后加上若干小时
	 */

	public static synchronized String TimeCompute(String startTimeStr, int comput_span) throws Exception {
		try {
			// Keeps "yyyy-MM-dd HH:" and zeroes minutes and seconds, so 10:45:12 plus 2 becomes
			// 12:00:00; input shorter than 14 characters, like any parse failure, returns an empty
			// string.
			String start = startTimeStr.substring(0,14) + "00:00";
			Date startTime = dateTimeFmt.parse(start);
			Calendar BTime = Calendar.getInstance();
			BTime.setTime(startTime);
			BTime.add(Calendar.HOUR, comput_span);
			return dateTimeFmt.format(BTime.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
