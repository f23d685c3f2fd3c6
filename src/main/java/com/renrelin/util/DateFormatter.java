/*
 * Turns dates and Unix timestamps into display text. It can map a dd/MM/yyyy date string to the
 * Vietnamese weekday name, and it can format seconds since the epoch as HH:mm or dd/MM/yyyy. Both
 * patterns are built once in the static block, shared by all calls, and use the device's default
 * time zone.
 */
package com.renrelin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {
	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat timeFormat;
	static {
		dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		timeFormat = new SimpleDateFormat("HH:mm");
	}

	public static String getDayOfWeek(String date) {
		Calendar c = Calendar.getInstance();
		// Stays empty when the date cannot be parsed, so callers get an empty string rather than
		// an exception.
		String dayName = "";
		try {
			c.setTime(dateFormat.parse(date));
			switch (c.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				dayName = "Chủ nhật";
				break;
			case Calendar.MONDAY:
				dayName = "Thứ hai";
				break;
			case Calendar.THURSDAY:
				dayName = "Thứ năm";
				break;
			case Calendar.WEDNESDAY:
				dayName = "Thứ tư";
				break;
			case Calendar.TUESDAY:
				dayName = "Thứ ba";
				break;
			case Calendar.FRIDAY:
				dayName = "Thứ sáu";
				break;
			case Calendar.SATURDAY:
				dayName = "Thứ bảy";
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dayName;
	}
	
	public static String formatTime(long timestamp) {
		// timestamp is in seconds and the formatter takes milliseconds; for example, 3600 becomes
		// 3600000 ms, which prints 01:00 in UTC.
		return timeFormat.format(timestamp * 1000L);
	}
	
	public static String formatDate(long timestamp) {
		return dateFormat.format(timestamp * 1000L);
	}
}
