/*
 * A mutable wrapper around one Calendar instant, set to now at construction or parsed from text.
 * It offers formatted output, field reads, in-place shifts and a whole-day difference rounded up.
 * Each formatter is created per call with the default locale.
 */
package com.yy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 类名称：YYDateUtils.java
 * 功能简述: 日期时间的包装类，保存一个时间点并提供格式化和加减
 */
public class YYDateUtils {

	private static final long ONE_DAY = 1000L * 60 * 60 * 24;

	private final Calendar calendar = Calendar.getInstance();

	/**
	 * 当前时间
	 */
	public YYDateUtils() {
	}

	/**
	 * 按pattern解析date；date为空或无法解析时取当前时间
	 */
	public YYDateUtils(String date, String pattern) {
		try {
			// On a ParseException the stack trace is printed and the calendar keeps the current
			// time it got at field initialization.
			calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public Date toDate() {
		return calendar.getTime();
	}

	public String getDateToFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	/**
	 * 毫秒时间戳
	 */
	public long getTimestamp() {
		return calendar.getTimeInMillis();
	}

	/**
	 * 月份，从1开始
	 */
	public int getMonth() {
		// Calendar.MONTH is zero based, so January comes back as 1 after adding 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * 当月的第几天
	 */
	public int getDayToMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void addOneSecond() {
		calendar.add(Calendar.SECOND, 1);
	}

	public void reduceOneSecond() {
		calendar.add(Calendar.SECOND, -1);
	}

	public void addOneMonth() {
		// Calendar.add clamps the day to the target month's length, e.g. January 31 plus one month
		// gives the last day of February.
		calendar.add(Calendar.MONTH, 1);
	}

	public void addMonths(int months) {
		calendar.add(Calendar.MONTH, months);
	}

	/**
	 * 从from到to的天数，不足一天按一天算；to不晚于from时为0
	 */
	public static int formatDuringForDay(YYDateUtils from, YYDateUtils to) {
		long during = to.getTimestamp() - from.getTimestamp();
		if (during <= 0) {
			return 0;
		}
		// Ceiling division. A difference of 1 ms gives 1, exactly 24 hours gives 1, and 24 hours
		// plus 1 ms gives 2.
		return (int) ((during + ONE_DAY - 1) / ONE_DAY);
	}
}
