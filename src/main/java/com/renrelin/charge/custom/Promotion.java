/*
 * Models one tariff promotion as a set of optional criteria (a contact list, on-net and off-net
 * call plans, on-net and off-net SMS rules, hour ranges and a billing period) and prices
 * individual calls and messages against it. parse and parseJson build promotions from a JSON
 * object whose "promotion" array holds one entry per promotion, sorted so that enabled ones come
 * first, and toJson writes the same keys back out. computeCallCost and computeSmsCost first check
 * the hour and contact filters and then apply the plan type. Quota-based types read past usage
 * through HistoryDao, from the period start given by PeriodCriteria. getSummaryItems turns the
 * criteria that are set into display tags.
 */
package com.renrelin.charge.custom;

import android.content.Context;

import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ns.developer.tagview.entity.Tag;

public class Promotion implements Comparable<Promotion>{
	String name;
	String description = "";
	/**
	 * A null criterion means no restriction of that kind: isTimeAllowed and isContactAllowed
	 * return true for it, and getSummaryItems leaves it out.
	 */
	PhoneNumberList contactCriteria = null;
	CallPlan intraCall = null;
	CallPlan extraCall = null;
	SmsCriteria intraSms = null;
	SmsCriteria extraSms = null;
	TimeCriteria timeCriteria = null;
	PeriodCriteria periodCriteria = null;
	boolean enabled = true;
	public static Promotion instance;
	
	public void setEnabled(boolean isEnable)
	{
		enabled = isEnable;
	}


	public void setIntraCall(CallPlan plan)
	{
		intraCall = plan;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public CallPlan getExtraCall()
	{
		return extraCall;
	}
	
	public SmsCriteria getExtraSms()
	{
		return extraSms;
	}

	public CallPlan getIntraCall()
	{
		return intraCall;
	}
	
	public SmsCriteria getIntraSms()
	{
		return intraSms;
	}

	public String getName()
	{
		return name;
	}
	
	public PeriodCriteria getPeriodCriteria()
	{
		return periodCriteria;
	}
	
	/**
	 * Tag ids 0 to 6 identify the criterion kind in a fixed order, so the list holds only the
	 * criteria that are set, in that order.
	 */
	public ArrayList<Tag> getSummaryItems()
	{
		ArrayList<Tag> summary = new ArrayList<Tag>();
		if (intraCall != null)
		{
			summary.add(new Tag(0, intraCall.getDescription()));
		}
		if (extraCall != null)
		{
			summary.add(new Tag(1, extraCall.getDescription()));
		}
		if (intraSms != null)
		{
			summary.add(new Tag(2, intraSms.describe()));
		}
		if (extraSms != null)
		{
			summary.add(new Tag(3, extraSms.describe()));
		}
		if (contactCriteria != null)
		{
			summary.add(new Tag(4, contactCriteria.getSummary()));
		}
		if (timeCriteria != null)
		{
			summary.add(new Tag(5, timeCriteria.describe()));
		}
		if (periodCriteria != null)
		{
			summary.add(new Tag(6, periodCriteria.describe()));
		}
		return summary;
	}
	
	public TimeCriteria getTimeCriteria()
	{
		return timeCriteria;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Any failure, including malformed text, yields an empty list instead of an exception.
	 */
	public static ArrayList<Promotion> parse(String json)
	{
		ArrayList<Promotion> promotions;
		try 
		{
			JSONObject object = new JSONObject(json);
			promotions = parseJson(object);
		} 
		catch (Exception e) 
		{
			promotions = new ArrayList<Promotion>();
		}
		return promotions;
	}
	
	public PhoneNumberList getContactCriteria()
	{
		return contactCriteria;
	}
	
	public void setIntraSms(SmsCriteria intra)
	{
		intraSms = intra;
	}
	
	public void setContactCriteria(PhoneNumberList contact)
	{
		contactCriteria = contact;
	}
	
	public String getDescription()
	{
		return this.description;
	}
	
	public void setTimeCriteria(TimeCriteria timeCriteria)
	{
		this.timeCriteria = timeCriteria;
	}
	
	public void setDescription(String des)
	{
		this.description = des;
	}
	
	public void setPeriodCriteria(PeriodCriteria period)
	{
		this.periodCriteria = period;
	}
	
	public void setExtraSms(SmsCriteria extra)
	{
		extraSms =extra;
	}
	
	public void setExtraCall(CallPlan plan)
	{
		extraCall = plan;
	}

	/**
	 * Each array entry must have "enable" and "name"; every other key is optional. A JSONException
	 * ends the loop, but the promotions already built are kept, so the bad entry and every entry
	 * after it are dropped.
	 */
	public static ArrayList<Promotion> parseJson(JSONObject json)
	{
		ArrayList<Promotion> result = new ArrayList<Promotion>();
		try
		{
			JSONObject newJsonObject = json;
			JSONArray promotions = newJsonObject.getJSONArray("promotion");
			for (int i = 0;i < promotions.length(); i++)
			{
				JSONObject object = promotions.getJSONObject(i);
				Promotion p = new Promotion();
				p.setEnabled(object.getBoolean("enable"));
				p.setName(object.getString("name"));
				if (object.has("description"))
				{
					p.setDescription(object.getString("description"));
				}
				
				if (object.has("contact_criteria"))
				{
					JSONArray contactCriteria = object.getJSONArray("contact_criteria");
					if (contactCriteria.length() > 0)
					{
						PhoneNumberList list = new PhoneNumberList();
						for(int j=0;j<contactCriteria.length();j++)
						{
							list.addNumber(contactCriteria.getString(j));
						}
						p.setContactCriteria(list);
					}
				}
				
				if (object.has("intra_call_criteria"))
				{
					JSONObject intraCall = object.getJSONObject("intra_call_criteria");
					CallPlan c = new CallPlan();
					// Direction 1 marks the on-net plan; the off-net plan below uses direction 0.
					c.setDirection(1);
					c.setType(intraCall.getInt("type"));
					// The "block" value is stored as the plan's price, and computeCallCost uses it
					// as the minimum billed duration in seconds.
					c.setPrice(intraCall.getInt("block"));
					// Only the fields that this plan type needs are read, so for example a
					// fixed-minutes entry parses without a "discount" key.
					if (c.getType() == CallPlan.TYPE_FIXED_MINUTES)
					{
						c.setMinutes(intraCall.getInt("free_amount"));
					}
					else if (c.getType() == CallPlan.TYPE_FREE_RANGE)
					{
						c.setFrom(intraCall.getInt("start_free"));
						c.setTo(intraCall.getInt("end_free"));
					}
					else if ((c.getType() == CallPlan.TYPE_PERCENT_DISCOUNT)|| c.getType() == CallPlan.TYPE_AMOUNT_DISCOUNT)
					{
						c.setDiscount(intraCall.getInt("discount"));
					}
					p.setIntraCall(c);
				}
				if (object.has("extra_call_criteria"))
				{
					JSONObject intraCall = object.getJSONObject("extra_call_criteria");
					CallPlan c = new CallPlan();
					c.setDirection(0);
					c.setType(intraCall.getInt("type"));
					c.setPrice(intraCall.getInt("block"));
					if (c.getType() == CallPlan.TYPE_FIXED_MINUTES)
					{
						c.setMinutes(intraCall.getInt("free_amount"));
					}
					else if (c.getType() == CallPlan.TYPE_FREE_RANGE)
					{
						c.setFrom(intraCall.getInt("start_free"));
						c.setTo(intraCall.getInt("end_free"));
					}
					else if ((c.getType() == CallPlan.TYPE_PERCENT_DISCOUNT)|| c.getType() == CallPlan.TYPE_AMOUNT_DISCOUNT)
					{
						c.setDiscount(intraCall.getInt("discount"));
					}
					p.setExtraCall(c);
				}
				if (object.has("time_criteria"))
				{
					JSONArray timeCriteria = object.getJSONArray("time_criteria");
					TimeCriteria criteria = new TimeCriteria();
					for (int j = 0;j < timeCriteria.length();j++)
					{
						
						JSONObject t = timeCriteria.getJSONObject(j);
						// Each entry adds one hour range, with start inclusive and end exclusive.
						criteria.addRange(t.getInt("start"), t.getInt("end"));
					}
					p.setTimeCriteria(criteria);
				}
				if (object.has("intra_sms_criteria"))
				{
					SmsCriteria c = new SmsCriteria();
					c.setDirection(SmsCriteria.NATIVE_SMS);
					c.setAmount(object.getJSONObject("intra_sms_criteria").getInt("amount"));
					c.setType(object.getJSONObject("intra_sms_criteria").getInt("type"));
					p.setIntraSms(c);
				}

				if (object.has("extra_sms_criteria"))
				{
					SmsCriteria c = new SmsCriteria();
					c.setDirection(SmsCriteria.NONNATIVE_SMS);
					c.setAmount(object.getJSONObject("extra_sms_criteria").getInt("amount"));
					c.setType(object.getJSONObject("extra_sms_criteria").getInt("type"));
					p.setExtraSms(c);
				}
				if (object.has("period_criteria"))
				{
					PeriodCriteria c = new PeriodCriteria();
					JSONObject period = object.getJSONObject("period_criteria");
					// "type" and "auto_extend" are required. price stays 0 when it is absent, and
					// start_time and n are read only for the period kinds that use them.
					c.setType(period.getInt("type"));
					c.setAutoExtend(period.getBoolean("auto_extend"));
					if (period.has("price"))
					{
						c.setPrice(period.getInt("price"));
					}
					if (c.getType() == PeriodCriteria.AFTER_N_DAYS)
					{
						if (period.has("start_time"))
						{
							c.setStartTime(period.getInt("start_time"));
						}
						if (period.has("n"))
						{
							c.setN(period.getInt("n"));
						}
					}
					else if (c.getType() == PeriodCriteria.AFTER_24H)
					{
						if (period.has("start_time"))
						{
							c.setStartTime(period.getInt("start_time"));
						}
					}
					p.setPeriodCriteria(c);
				}
				result.add(p);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// The sort is stable and uses compareTo, so enabled promotions move ahead of disabled ones
		// and keep their file order within each group.
		Collections.sort(result);
		return result;
	}
	
	/**
	 * Emits the same keys and type-dependent fields that parseJson reads, with the keys unquoted.
	 * Every section ends with a comma, and the comma before each closing bracket or brace is
	 * removed with deleteCharAt.
	 */
	public static String toJson(List<Promotion> promotions)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("{promotion:[");
		for (Promotion p : promotions)
		{
			builder.append("{ enable : ");
			builder.append(p.isEnabled());
			builder.append(", name : \"");
			builder.append(p.getName());
			builder.append("\", description : \"");
			builder.append(p.getDescription());
			builder.append("\",");
			
			if (p.getIntraCall() != null)
			{
				CallPlan c = p.getIntraCall();
				builder.append("intra_call_criteria : { type:");
				builder.append(c.getType());
				builder.append(", block :");
				builder.append(c.getPrice());
				if (c.getType() == CallPlan.TYPE_FIXED_MINUTES)
				{
					builder.append(", free_amount :");
					builder.append(c.getMinutes());
				}
				else if (c.getType() == CallPlan.TYPE_FREE_RANGE)
				{
					builder.append(", start_free :");
					builder.append(c.getFrom());
					builder.append(", end_free :");
					builder.append(c.getTo());
				}
				else if ((c.getType() == CallPlan.TYPE_PERCENT_DISCOUNT)|| (c.getType() == CallPlan.TYPE_AMOUNT_DISCOUNT))
				{
					builder.append(", discount :");
					builder.append(c.getDiscount());
				}
				builder.append("},");
			}
			
			if (p.getExtraCall() != null)
			{
				CallPlan c = p.getExtraCall();
				builder.append("extra_call_criteria : { type:");
				builder.append(c.getType());
				builder.append(", block :");
				builder.append(c.getPrice());
				if (c.getType() == CallPlan.TYPE_FIXED_MINUTES)
				{
					builder.append(", free_amount :");
					builder.append(c.getMinutes());
				}
				else if (c.getType() == CallPlan.TYPE_FREE_RANGE)
				{
					builder.append(", start_free :");
					builder.append(c.getFrom());
					builder.append(", end_free :");
					builder.append(c.getTo());
				}
				else if ((c.getType() == CallPlan.TYPE_PERCENT_DISCOUNT)|| (c.getType() == CallPlan.TYPE_AMOUNT_DISCOUNT))
				{
					builder.append(", discount :");
					builder.append(c.getDiscount());
				}
				builder.append("},");
			}
			
			if (p.getContactCriteria() != null)
			{
				PhoneNumberList list = p.getContactCriteria();
				builder.append("contact_criteria : [ ");
				for(String number : list.getPhoneNumbers())
				{
					builder.append("\"");
					builder.append(number);
					builder.append("\",");
				}
				// Drops the comma after the last number.
				builder.deleteCharAt(builder.length() - 1);
				builder.append("],");
			}
			
			if (p.getIntraSms() != null)
			{
				builder.append("intra_sms_criteria : { amount : ");
				builder.append(p.getIntraSms().getAmount());
				builder.append(", type : ");
				builder.append(p.getIntraSms().getType());
				builder.append("},");
			}
			
			if (p.getExtraSms() != null)
			{
				builder.append("extra_sms_criteria : { amount : ");
				builder.append(p.getExtraSms().getAmount());
				builder.append(", type : ");
				builder.append(p.getExtraSms().getType());
				builder.append("},");
			}
			
			if (p.getTimeCriteria() != null)
			{
				TimeCriteria timeCriteria = p.getTimeCriteria();
				builder.append("time_criteria : [  ");
				for (TimeRange r : timeCriteria.getRanges())
				{
					builder.append("{ start : ");
					builder.append(r.getStart());
					builder.append(" , end : ");
					builder.append(r.getEnd());
					builder.append("},");
				}
				builder.deleteCharAt(builder.length() - 1);
				builder.append("],");
			}
			
			if (p.getPeriodCriteria() != null)
			{
				PeriodCriteria c = p.getPeriodCriteria();
				builder.append("period_criteria : { type : ");
				builder.append(c.getType());
				builder.append(", auto_extend : ");
				builder.append(c.isAutoExtend());
				builder.append(", price : ");
				builder.append(c.getPrice());
				if (c.getType() == PeriodCriteria.AFTER_N_DAYS)
				{
					builder.append(" , start_time : ");
					builder.append(c.getStartTime());
					builder.append(" , n : ");
					builder.append(c.getN());
				}
				else if (c.getType() == PeriodCriteria.AFTER_24H)
				{
					builder.append(" , start_time : ");
					builder.append(c.getStartTime());
				}
				builder.append(" },");
			}
			// Removes the comma after this promotion's last section; the comma after the
			// description is always written, so there is always one to remove.
			builder.deleteCharAt(builder.length() - 1);
			builder.append("},");
		}
		// Removes the comma after the last promotion.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return builder.toString();
	}
	
	public boolean isTimeAllowed(long time)
	{
		if (timeCriteria == null)
		{
			return true;
		}
		else
		{
			return timeCriteria.isActiveAt(time);
		}
	}
	
	public boolean isContactAllowed(String number)
	{
		if (contactCriteria == null)
		{
			return true;
		}
		else
		{
			return contactCriteria.containsNumber(number);
		}
	}
	
	/**
	 * Returns the cost of smscost messages. Outside the time or contact filters they cost the full
	 * unit price. Inside them the rule applies a percent discount, a flat amount per message, or,
	 * for any other type, makes them free while the period's allowance lasts.
	 */
	public float computeSmsCost(AppUsageInfo usage, SmsCriteria criteria, int smscost, float price, Context context, boolean summary)
	{
		if (isTimeAllowed(usage.getTimestamp()) && isContactAllowed(usage.getLabel()))
		{
			if ((criteria.getType() == SmsCriteria.DISCOUNT_PERCENT))
			{
				// Example: 2 messages at 300 with 20 percent off gives 2*300*80/100 = 480.
				return (smscost * price * (100 - criteria.getAmount())) / 100;
			}
			else if ((criteria.getType() == SmsCriteria.NEGATIVE_MINUTE))
			{
				// NEGATIVE_MINUTE replaces the unit price with the criterion's amount per message.
				return smscost * criteria.getAmount();
			}
			else 
			{
				// Counts the matching history rows between the period start and this message. With
				// an amount of 10, a count of 9 leaves the message free and a count of 10 charges
				// the full price.
				long start = periodCriteria.getPeriodStart(usage.getTimestamp());
				HistoryDao dao = new HistoryDao(context);
				dao.open();
				int count = dao.countCalls(start, usage.getTimestamp(), usage.getPosition());
				if ((criteria.getAmount() - count) > 0)
				{
					return 0;
				}
				else
				{
					return smscost * price;
				}
			}
		}
		else
		{
			return smscost *price;
		}
	}
	
	/**
	 * Returns the call cost, with price taken per minute and durations in seconds. It returns -1
	 * when the filters reject the call, when the type matches no branch, or when the fixed-minute
	 * allowance is already used up. summary controls the note only in the first three branches;
	 * the fixed-minutes branch always sets one.
	 */
	public float computeCallCost(AppUsageInfo usage, CallPlan plan, float price, Context context, boolean summary)
	{
			if (isTimeAllowed(usage.getTimestamp()) && isContactAllowed(usage.getLabel()))
			{
				// The billed duration is at least the plan's block: a block of 60 and a 20-second
				// call bills 60 seconds.
				int duration = plan.getPrice();
				if (usage.getSum() > duration)
					duration = usage.getSum() ;
				
				if ((plan.getType() == CallPlan.TYPE_PERCENT_DISCOUNT))
				{
					if (summary)
					{
						usage.setNote("Giảm "  + plan.getDiscount() + "% cước cuộc gọi");
					}
					// Dividing by 6000 turns seconds into minutes and the percentage into a
					// fraction: 90 seconds at 1000 with 20 percent off gives 90*1000*80/6000 =
					// 1200.
					float cost = (float) (duration * price * (100 - plan.getDiscount())) / 6000;
					return cost;
				}
				else if (plan.getType() == CallPlan.TYPE_AMOUNT_DISCOUNT)
				{
					if (summary)
					{
						DecimalFormat formatter = new DecimalFormat("###,###");
						usage.setNote("Giảm còn" + formatter.format(plan.getDiscount()) + "đ/phút gọi") ;
					}
					// Charges the discounted per-minute rate instead of price: 90 seconds at a
					// rate of 600 gives 900.
					float cost = duration * plan.getDiscount() / 60;
					return cost;
				}
				else if ((plan.getType() == CallPlan.TYPE_FREE_RANGE))
				{
					if (summary)
					{
						usage.setNote("Miễn phí từ phút thứ " + plan.getFrom() + " đến phút thứ " + plan.getTo());
					}
					// Minutes count from 1, so free minutes 2 to 5 give from = 60 and to = 300
					// seconds. A 200-second call then bills 60 seconds, and a 400-second call
					// bills 400-300+60 = 160.
					int from = (plan.getFrom() - 1) * 60;
					int to = plan.getTo() * 60;
					if ((duration > from) && (duration <= to))
					{
						duration = from;
					}
					else if (duration > to)
					{
						duration = duration - to + from;
					}
					float cost = (float) (duration * price) / 60;
					return cost;
				}
				else if ((plan.getType() == CallPlan.TYPE_FIXED_MINUTES))
				{
					// Sums this kind's earlier call durations in the current period to find the
					// free seconds left. Example: 30 free minutes with 1500 seconds used leaves
					// 300, so a 400-second call bills 100 seconds.
					long start = periodCriteria.getPeriodStart(usage.getTimestamp());
					HistoryDao dao = new HistoryDao(context);
					dao.open();
					int time = dao.sumDurationByType(start, usage.getTimestamp(), usage.getPosition());
					int total = plan.getMinutes() * 60 - time;
					
					if (total > 0)
					{
						if (duration <= total)
						{
							usage.setNote("Bạn còn " + ((total - duration) / 60) + " phút gọi miễn phí");
							return 0;
						}
						else
						{
							usage.setNote("Bạn đã sử dụng hết thời gian gọi miễn phí");
							return (float) ((duration - total) * price) / 60;
						}
					}
					else
					{
						// With no allowance left, this branch sets the note and falls through to
						// return -1.
						usage.setNote("Bạn đã sử dụng hết thời gian gọi miễn phí");
					}
				}
			}
			return -1;
	}

	/**
	 * Compares the other promotion's flag against this one's, which reverses Boolean order so that
	 * enabled (true) sorts before disabled.
	 */
	@Override
	public int compareTo(Promotion another) {
		Boolean one = new Boolean(another.enabled);
		Boolean two = new Boolean(enabled);
		return one.compareTo(two);
	}
}
