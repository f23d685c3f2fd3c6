/*
 * Stores a snapshot of an account's main and promotional balance, together with the carrier texts
 * they came from. It also keeps a time in seconds and spent, delta and milestone values, which
 * BalanceDao writes to and reads from the balance table. parseMainBalance and parsePromoBalance
 * pull numbers out of the texts with a regex chosen by network name. When no match is found they
 * store -1.
 */
package com.renrelin.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BalanceRecord {

	/**
	 * Seconds since the epoch; getTimeMillis and toString multiply it by 1000.
	 */
	private long time;
	
	private int mainBalance;
	
	private int promoBalance;
	
	private String mainText;
	
	private String promoText;
	
	private int spent;
	
	private int delta;
	
	private int milestone;

	public long getTimeMillis() {
		return time * 1000;
	}

	/**
	 * Adds the raw fields, so a -1 left by a failed parse is included; for example, main 5000 and
	 * promo -1 give 4999.
	 */
	public int getTotalBalance() {
		return mainBalance + promoBalance;
	}

	public int getDelta() {
		return delta;
	}

	public void setMainBalance(int mainBalance) {
		this.mainBalance = mainBalance;
	}

	public int getMainBalance() {
		return mainBalance;
	}

	public String getMainText() {
		return mainText;
	}

	public int getPromoBalance() {
		return promoBalance;
	}

	public String getPromoText() {
		return promoText;
	}

	public int getSpent() {
		return spent;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		// A new formatter on each call, using the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
		return sdf.format(new Date(time*1000))+ " TK Chinh "+mainBalance + " TK KM "+promoBalance + " delta "+delta + " spent "+spent; 
	}

	public void setTime(long l) {
		this.time = l;
	}

	public void setPromoText(String string) {
		this.promoText = string; 
	}
	
	public void setMilestone(int milestone) {
		this.milestone = milestone;
	}

	public int getMilestone() {
		return milestone;
	}

	public void setPromoBalance(int intValue) {
		this.promoBalance = intValue; 
	}

	public void setSpent(int spent) {
		this.spent = spent;
	}

	public void setMainText(String string) {
		this.mainText = string;
	}

	/**
	 * Adds up every match in the text. For example, a VIETTEL text "KM1 1000d, KM2 500 d" gives
	 * 1500. A digit run too long for an int is skipped but still counts as found. An unknown
	 * network name leaves promoBalance untouched, while no match sets it to -1.
	 */
	public void parsePromoBalance(String network, String text) {
		this.promoText = text;
		Pattern p = null;
		if(network.equals("VIETTEL")) {
			p = Pattern.compile("(\\d+) {0,1}d");
		} else if (network.equals("MOBI")) {
			p = Pattern.compile("KM.*?: (\\d+)d");
		} else if (network.equals("VINA")) {
			p = Pattern.compile(",.*?(\\d+) VND");
		}
		if (p != null) {
			Matcher m = p.matcher(text);
			boolean found = false;
			int value = 0;
			while (m.find()) {
				String matcheValue = m.group(1);
				try {
					value = value + Integer.valueOf(matcheValue);
				} catch (Exception e) {
				}
				found = true;
			}
			if (found) {
				promoBalance = value;
			} else {
				promoBalance = -1;
			}
		}
		
			
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	/**
	 * Returns this total minus the total of a; for example, 12000 now against 15000 before gives
	 * -3000.
	 */
	public int balanceDifference(BalanceRecord a) {
		return mainBalance + promoBalance - a.mainBalance - a.promoBalance;
	}

	/**
	 * Takes only the first match. No match sets -1, and an unknown network leaves mainBalance
	 * unchanged. If the digits overflow an int, the NumberFormatException is swallowed and the
	 * previous value stays.
	 */
	public void parseMainBalance(String network, String text) {
		this.mainText = text;
		Pattern p = null;
		if(network.equals("VIETTEL")) {
			p = Pattern.compile("(\\d+) dong");
		} else if (network.equals("MOBI")) {
			p = Pattern.compile("TKC:(\\d+)d");
		} else if (network.equals("VINA")) {
			p = Pattern.compile("TK chinh=(\\d+) VND");
		}
		if (p != null) {
			Matcher m = p.matcher(text);
			if (m.find()) {
				String matcheValue = m.group(1);
				try {
					this.mainBalance = Integer.valueOf(matcheValue);
				} catch (Exception e) {
				}
			} else {
				mainBalance = -1;
			}
		}
		
	}

	/**
	 * Does nothing, so the row id BalanceDao passes in is dropped.
	 */
	public void ignore(int id) {

		
	}
	
	
	
	
}
