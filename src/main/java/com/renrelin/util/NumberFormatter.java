/*
 * Formats int and long values with digits grouped in threes through one shared DecimalFormat; for
 * example, 1234567 prints as 1,234,567 in an English locale.
 */
package com.renrelin.util;

import java.text.DecimalFormat;

public class NumberFormatter {
	
	private static DecimalFormat formatter;
	static {
		formatter = new DecimalFormat("###,###");
	}
	
	public static String formatInt(int number) {
		return formatter.format(number);
	}
	
	public static String formatLong(long number) {
		return formatter.format(number);
	}
	
}
