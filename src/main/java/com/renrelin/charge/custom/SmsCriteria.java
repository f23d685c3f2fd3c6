/*
 * Describes one SMS promotion rule: a direction (on-net or off-net), a rule type, and an amount
 * whose meaning depends on the type (number of free messages, percent off, or price per message).
 * describe turns these into a Vietnamese display line.
 */
package com.renrelin.charge.custom;

public class SmsCriteria extends ChargeBase{
	public final static int NATIVE_SMS = 1;
	public final static int NONNATIVE_SMS = 0; 
	
	public final static int FREE_MESSAGES = 0;
	public final static int DISCOUNT_PERCENT = 1;
	public final static int NEGATIVE_MINUTE = 2;
	
	private int amount;
	private int direction;
	private int type;
	
	public int getAmount()
	{
		return amount;
	}
	
	public String describe()
	{
		String dir = "";
		// Any direction other than NATIVE_SMS is worded as off-net.
		if (direction == NATIVE_SMS)
		{
			dir = "nội";
		}
		else
		{
			dir = "ngoại";
		}
		String info = "";
		if (type == FREE_MESSAGES)
		{
			info = amount + " tin nhắn " + dir + " mạng miễn phí";
		}
		else if (type == DISCOUNT_PERCENT)
		{
			info = "Giảm " + amount + "% tin nhắn " + dir + " mạng";
		}
		else if (type == NEGATIVE_MINUTE)
		{
			info = "Giảm còn " + amount + "đ/tin nhắn " + dir + " mạng";
		}
		else
		info = "SMS";
		return info;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setAmount(int amount)
	{
		this.amount = amount;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	
	/**
	 * Returns a new object with the same amount, direction and type; a null source gives null.
	 */
	public static SmsCriteria copy(SmsCriteria source)
	{
		if (source == null)
		{
			return null;
		}
		SmsCriteria r = new SmsCriteria();
		r.amount = source.amount;
		r.direction = source.direction;
		r.type = source.type;
		
		return r;
	}
	
	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}
