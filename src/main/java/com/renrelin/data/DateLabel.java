/*
 * Extends CallSummary with a date and three display texts that format derives from it against a
 * reference time. The getters return the last formatted texts until format runs again.
 */
package com.renrelin.data;

import java.util.Calendar;
import java.util.Date;

public class DateLabel extends CallSummary {
	Date date;
	String dayOfMonthText;
	String monthYearText;
	String relativeDayText;
	
	/**
	 * Two days in milliseconds, 2*24*60*60*1000 = 172,800,000, which fits in int arithmetic; only
	 * dates younger than this can become today or yesterday.
	 */
	long recentWindowMillis = 2 * 24 * 60 * 60 * 1000;
	
	public void setDate(Date date) {
		this.date = date;
	}
	@Override
	public AppUsageInfo getLongestCall() {
		return longestCall;
	}
	@Override
	public int getOutgoingCount() {
		return outgoingCount;
	}
	@Override
	public int getIncomingCount() {
		return incomingCount;
	}
	public Date getDate() {
		return date;
	}
	public String getDayOfMonthText() {
		return dayOfMonthText;
	}
	public String getRelativeDayText() {
		return relativeDayText;
	}
	public String getMonthYearText() {
		return monthYearText;
	}
	
	// Builds the day, month/year and weekday texts; uses "today"/"yesterday" when the date is recent relative to now.
	public void format(Calendar now) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		this.dayOfMonthText = "" + c.get(Calendar.DAY_OF_MONTH);
		this.monthYearText = "Tháng " +  (c.get(Calendar.MONTH) + 1) + " năm "+ c.get(Calendar.YEAR);
		
		if (now != null && now.getTime().getTime() - date.getTime() < recentWindowMillis) {
			int today = now.get(Calendar.DAY_OF_YEAR);
			int day = c.get(Calendar.DAY_OF_YEAR);
			// Across a year boundary the day number is shifted below 1 so the difference still
			// works. For 31 December of a 365-day year, day becomes 365 - 365 = 0, and on 1
			// January today - day = 1, so the text reads yesterday.
			if (c.get(Calendar.YEAR) < now.get(Calendar.YEAR)) {
				day -= c.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
			
			if (today - day == 0) {
				this.relativeDayText = "Hôm nay";
				return;
			} else if (today - day == 1) {
				this.relativeDayText = "Hôm qua";
				return;
			}
		}
		
		switch (c.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY: relativeDayText = "Chủ nhật"; break;
			case Calendar.MONDAY: relativeDayText = "Thứ 2"; break;
			case Calendar.TUESDAY: relativeDayText = "Thứ 3"; break;
			case Calendar.WEDNESDAY: relativeDayText = "Thứ 4"; break;
			case Calendar.THURSDAY: relativeDayText = "Thứ 5"; break;
			case Calendar.FRIDAY: relativeDayText = "Thứ 6"; break;
			case Calendar.SATURDAY: relativeDayText = "Thứ 7"; break;
		}
	}
}
