/*
 * Holds a promotion's billing-period settings (period kind, start offset, day count, price and
 * auto-extend flag). It renders them as a price-labelled Vietnamese description and maps any
 * timestamp to the start of the period that contains it. Promotion fills it from JSON and writes
 * it back. Promotion also calls getPeriodStart to bound the history window when counting used free
 * minutes or messages.
 */
package com.renrelin.charge.custom;

import java.text.DecimalFormat;
import java.util.Calendar;

public class PeriodCriteria extends ChargeBase{

	/**
	 * These four kind codes are the values getPeriodStart branches on; describe tests the same
	 * values as the literals 0 to 3.
	 */
	public final static int UNLIMITED  = 0;
	public final static int AFTER_24H  = 1;
	public final static int AFTER_N_DAYS = 2;
	public final static int AFTER_ONE_MONTH =3;


	int type;
	boolean autoExtend;
	/**
	 * For AFTER_24H this is the number of minutes after local midnight at which each 24-hour
	 * period begins; for AFTER_N_DAYS it is used as the day of the month that anchors the period.
	 */
	int startTime;
	int price;
	int n;
	/**
	 * Groups thousands so that prices in describe print with separators, using the default
	 * locale's symbols.
	 */
	DecimalFormat formatter = new DecimalFormat("###,###");
	
	public PeriodCriteria()
	{
		price = 0;
	}
	
	public void setAutoExtend(boolean autoExtend)
	{
		this.autoExtend = autoExtend;
	}
	
	public int getN()
	{
		return n;
	}
	
	public void setStartTime(int time)
	{
		this.startTime = time;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isAutoExtend()
	{
		return autoExtend;
	}
	
	public void setN(int n)
	{
		this.n = n;
	}
	
	public void setPrice(int price)
	{
		this.price = price;
	}
	
	public int getPrice()
	{
		return price;
	}
	
	public int getStartTime()
	{
		return startTime;
	}
	
	public String describe()
	{
		if (this.type == 0)
		{
			return "Sử dụng trong ngày (giá "+ formatter.format(price) + " đ)";
		}
		else if (this.type == 1)
		{
			return "Sử dụng trong 24h kể từ khi đăng ký (giá "+ formatter.format(price) + " đ)";
		}
		else if (this.type == 2)
		{
			return "Sử dụng trong " + n + " ngày (giá " + formatter.format(price) + " đ)";
		}
		else if (this.type == 3)
		{
			return "Sử dụng trong tháng (giá "+ formatter.format(price) + " đ)";
		}
		// Any other type code falls through to this placeholder.
		return "...";
	}
	
	/**
	 * Returns a new object carrying the type, start time, auto-extend flag and price; a null
	 * source gives null.
	 */
	public static PeriodCriteria copy(PeriodCriteria source)
	{
		if (source == null)
		{
			return null;
		}
		
		PeriodCriteria r = new PeriodCriteria();
		r.type = source.type;
		r.startTime = source.startTime;
		r.autoExtend = source.autoExtend;
		r.price = source.price;
		return r;
	}
	
	// Returns the start of the billing period that contains the given time.
	public long getPeriodStart(long time)
	{
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(time);
		long result = time;
		// UNLIMITED periods start at local midnight of the same day.
		if (type == UNLIMITED)
		{
			current.set(Calendar.HOUR_OF_DAY, 0);
			current.set(Calendar.MINUTE, 0);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			result = current.getTimeInMillis();
		}
		else if (type == AFTER_24H)
		{
			current.set(Calendar.HOUR_OF_DAY, 0);
			current.set(Calendar.MINUTE, 0);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			// Example: startTime 480 (08:00) with a time of 07:00 gives 08:00 today, which is not
			// before time, so the result steps back to 08:00 yesterday.
			current.add(Calendar.MINUTE, startTime);
			if (current.getTimeInMillis() >= time)
			{
				current.add(Calendar.HOUR_OF_DAY, -24);
			}
			result = current.getTimeInMillis();
		}
		else if (type == AFTER_ONE_MONTH)
		{
			current.set(Calendar.DAY_OF_MONTH, 0);
			current.set(Calendar.HOUR_OF_DAY, 0);
			current.set(Calendar.MINUTE, 0);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			result = current.getTimeInMillis();
		}
		else if (type == AFTER_N_DAYS)
		{
			// Example: startTime 15 with a time on the 10th first gives the 15th of this month,
			// which lies after time, so the result steps back to the 15th of the previous month.
			current.set(Calendar.DAY_OF_MONTH, startTime);
			current.set(Calendar.HOUR_OF_DAY, 0);
			current.set(Calendar.MINUTE, 0);
			current.set(Calendar.SECOND, 0);
			current.set(Calendar.MILLISECOND, 0);
			if (current.getTimeInMillis() > result)
			{
				current.add(Calendar.MONTH, -1);
			}
			result = current.getTimeInMillis();
		}		
		return result;
	}
}
