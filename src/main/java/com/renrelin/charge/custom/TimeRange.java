package com.renrelin.charge.custom;

/**
 * One range of a TimeCriteria: whole hours of the local day, start inclusive and end exclusive.
 */
public class TimeRange {
	int start;
	int end;

	public TimeRange(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}
}
