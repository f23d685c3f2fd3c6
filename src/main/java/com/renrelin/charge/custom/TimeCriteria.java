/*
 * Holds the list of hour ranges during which a promotion applies, with methods to add, remove,
 * copy, describe and test them. Promotion.isTimeAllowed calls isActiveAt.
 */
package com.renrelin.charge.custom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.ns.developer.tagview.entity.Tag;

public class TimeCriteria extends ChargeBase{

	private List<TimeRange> ranges;
	
	public TimeCriteria()
	{
		ranges = new ArrayList<TimeRange>();
	}
	
	public void addRange(int start ,int end)
	{
		ranges.add(new TimeRange(start, end));
	}
	
	public List<TimeRange> getRanges()
	{
		return ranges;
	}
	
	/**
	 * Tag ids equal list positions, which match the index that removeRange takes.
	 */
	public ArrayList<Tag> getRangeItems()
	{
		ArrayList<Tag> r = new ArrayList<Tag>();
		int position = 0;
		for (TimeRange item : ranges)
		{
			r.add(new Tag(position, item.start + "h - " + item.end + "h"));
			position++;
		}
		return r;
	}
	
	public void removeRange(int position)
	{
		ranges.remove(position);
	}
	
	/**
	 * Builds new TimeRange objects, so editing the copy's list does not change the source.
	 */
	public static TimeCriteria copy(TimeCriteria source)
	{
		if (source == null)
		{
			return null;
		}
		
		TimeCriteria r = new TimeCriteria();
		for (TimeRange item : source.ranges)
		{
			r.addRange(item.start, item.end);
		}
		return r;
	}
	
	
	public String describe()
	{
		String result = "Trong khoảng ";
		for (TimeRange range : ranges)
		{
			result +=  range.start + "h-" + range.end + "h ";
		}
		return result;
	}
	
	/**
	 * Uses only the local hour of the time, with start inclusive and end exclusive: a range of 8
	 * to 17 matches 16:59 but not 17:00.
	 */
	public boolean isActiveAt(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		for (TimeRange range : ranges)
		{
			if ((hour >= range.start)&&(hour < range.end))
			{
				return true;
			}
		}
		return false;
	}
	
}
