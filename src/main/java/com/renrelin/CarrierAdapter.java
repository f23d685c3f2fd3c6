/*
 * Backs a list that shows a network's data packages as selectable rows, plus two guide rows that
 * explain how to check the current prepaid or postpaid package. setCarrier and setItems are called
 * before the list is shown. setItems builds a mixed row list of String headers and PackageInfo2
 * entries and records where the two guide rows sit. getItemViewType and getView branch on those
 * positions. Tapping a guide row launches a call or SMS through AppUtils.openSmsOrDialer, using
 * either fixed codes or the per-network support entries built in the constructor, and
 * setSelectedId marks which package row is drawn checked.
 */
package com.renrelin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelin.data.ActivationCommand;
import com.renrelin.data.PackageInfo2;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CarrierAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Mixed rows: String entries are headers and PackageInfo2 entries are packages, told apart
	 * with instanceof in getItemViewType and getView.
	 */
	List<Object> items = new ArrayList<>();
	String carrier;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	DecimalFormat df = new DecimalFormat("###,###");
	/**
	 * Support line per network, matched by network name when the postpaid guide row is drawn and
	 * passed to findMatching when it is tapped.
	 */
	List<ActivationCommand> carriers;

	/**
	 * Positions of the two guide rows in items; -1 matches no position, so no guide row is drawn
	 * while they are unset.
	 */
	int postpaidIndex = -1;
	int prepaidIndex = -1;
	/**
	 * Package id compared with PackageInfo2.getId() to decide which package row is drawn checked.
	 */
	int selectedId;

	public CarrierAdapter(Context context)
	{
		super();
		carrier = "";
		this.context = context;
		carriers = new ArrayList<>();
		ActivationCommand a;

		// Viettel carrier
		a = new ActivationCommand();
		a.setNetwork("VIETTEL");
		a.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
		a.setType(ActivationCommand.TYPE_CALL);
		a.setKey("198");
		a.setNote("100 đ/phút");
		carriers.add(a);

		// Mobi carrier
		a = new ActivationCommand();
		a.setNetwork("MOBI");
		a.setChargeType(ActivationCommand.CHARGE_BEFORE);
		a.setType(ActivationCommand.TYPE_SMS);
		a.setKey("9090");
		a.setNote("200 đ/phút");
		carriers.add(a);

		// Vina carrier
		a = new ActivationCommand();
		a.setNetwork("VINA");
		a.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
		a.setType(ActivationCommand.TYPE_CALL);
		a.setKey("9191");
		a.setNote("200d/phút");
		carriers.add(a);

		// Vietnam mobile
		a = new ActivationCommand();
		a.setNetwork("VIETNAM_MOBILE");
		a.setChargeType(ActivationCommand.NETWORK_CHARGE_TYPE);
		a.setType(ActivationCommand.TYPE_CALL);
		a.setKey("789");
		a.setNote("Trả trước 300d/phút, Trả sau 200d/phút");
		carriers.add(a);
	}

	public void setSelectedId(int id)
	{
	    selectedId = id;
	}

	@Override
	public int getCount()
	{
		// Reports no rows while carrier is null, so getView never reaches carrier.equals with a
		// null carrier.
		return carrier == null ? 0:items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return i < items.size() ? items.get(i) : 1;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must stay in step with the three values getItemViewType returns (header, package, guide
		// row) so recycled views are handed back with the matching layout.
		return 3;
	}

	@Override
	public int getItemViewType(int i)
	{
		// 0: header, 1: package, 2: check guide row
		if(i == postpaidIndex || i==prepaidIndex)
		    return 2;
		return items.get(i) instanceof String ? 0:1;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent)
	{
		CheckHolder holder;
		// Guide rows have their own view type, so a recycled convertView reaching this branch
		// carries a CheckHolder tag.
		if(pos == postpaidIndex || pos==prepaidIndex)
		{
			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.check_package, null);

				holder = new CheckHolder();
				holder.checkButton = (Button) convertView.findViewById(R.id.check);
				holder.guideView = (TextView) convertView.findViewById(R.id.guide);
				holder.labelView = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			}
			else
				holder = (CheckHolder) convertView.getTag();

			// on click
			holder.checkButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if(pos==prepaidIndex)
					{
						// Prepaid check: Viettel gets an SMS with syntax GC to 195; every other
						// network dials *101#.
						if(carrier.equals("VIETTEL"))
						{
							ActivationCommand a = new ActivationCommand();
							a.setType(ActivationCommand.TYPE_SMS);
							a.setSyntax("GC");
							a.setPrefix("195");
							AppUtils.openSmsOrDialer(a, context);
						}
						else
						{
							ActivationCommand a = new ActivationCommand();
							a.setType(ActivationCommand.TYPE_CALL);
							a.setKey("*101#");
							AppUtils.openSmsOrDialer(a, context);
						}

					}
					else
					{
						// Postpaid check wraps the carrier string in a UserInfo and lets
						// findMatching choose from carriers; nothing is launched when it finds no
						// match.
						UserInfo i = new UserInfo();
						i.setMsisdn(carrier);
						if(pos==prepaidIndex)
							i.setPrepaidStatus(1);
						else
							i.setPrepaidStatus(0);
						ActivationCommand a = ActivationCommand.findMatching(carriers, i, context);
						if(a!=null)
							AppUtils.openSmsOrDialer(a, context);
					}
				}
			});

			// view cases
			if(pos==prepaidIndex)
			{
				holder.labelView.setText("Để biết gói trả trước bạn đang dùng:");
				if(carrier.equals("VIETTEL"))
				{
					holder.guideView.setText("Gọi 198 (miễn phí) hoặc gửi sms GC tới 195 (Miễn phí) bấm ");
					holder.checkButton.setText("Gửi SMS");
				}
				else
				{
					holder.guideView.setText("Gọi *101# (Miễn phí) hoặc bấm ");
					holder.checkButton.setText("Gọi");
				}
			}
			else
			{
				holder.labelView.setText("Để biết gói trả sau bạn đang dùng:");
				ActivationCommand a = null;
				// Takes the first entry whose network equals carrier; for carrier "VINA" this
				// gives key 9191 and the guide text "Gọi CSKH 9191 (200d/phút)".
				for(ActivationCommand c : carriers)
				{
					if(c.getNetwork().equals(carrier))
					{
						a = c;
						break;
					}
				}
				if(a!=null)
				{
					holder.guideView.setText("Gọi CSKH " + a.getKey() + " (" + a.getNote() + ")");
					holder.checkButton.setText("Gọi");
				}
				else
					holder.guideView.setText("Chưa hỗ trợ mạng " + carrier);
			}

			return convertView;
		}

		final Object item = items.get(pos);
		ItemHolder holder2;
		boolean group = false;
		if(item instanceof String)
			group = true;


		// Header and package rows use different layouts; radioButton is looked up only for package
		// rows, so header holders keep it null.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = group ? vi.inflate(R.layout.package_item_header, null) : vi.inflate(R.layout.package_item, null);

			holder2 = new ItemHolder();
			holder2.nameView = (TextView) convertView.findViewById(R.id.name);
			if(!group)
				holder2.radioButton = (RadioButton) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder2);
		} else
		{
			holder2 = (ItemHolder) convertView.getTag();
		}

		if(group)
			holder2.nameView.setText(((String)item).toString());
		else
		{
			PackageInfo2 mainItem = (PackageInfo2) item;
			holder2.nameView.setText(mainItem.getDetail());
			// Both branches set colour and checked state because a recycled row would otherwise
			// keep the previous row's highlight.
			if(mainItem.getId()==selectedId)
			{
				holder2.nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
				holder2.radioButton.setChecked(true);
			}
			else
			{
				holder2.nameView.setTextColor(context.getResources().getColor(R.color.material_grey_600));
				holder2.radioButton.setChecked(false);
			}
		}

		return convertView;
	}

	public void setCarrier(String mCarrier) {
		carrier = mCarrier;
	}

	/**
	 * Puts the prepaid guide row at position 0, appends every package after it, then inserts the
	 * postpaid guide row before the first package whose type is 0.
	 */
	public void setItems(List<PackageInfo2> newItems)
	{
		// build list items
		items.add("Hướng dẫn trả trước");
		prepaidIndex = 0;
		items.addAll(newItems);
		int i = 0;
		for(PackageInfo2 mainItem : newItems)
		{
			// The loop stops at the first type-0 package, so at most one postpaid row is inserted;
			// with no type-0 package postpaidIndex keeps its earlier value.
			if (mainItem.getType() == 0)
			{
				// Uses i + 1 because the prepaid row shifts packages by one: with types [1, 1, 0]
				// the packages sit at 1, 2, 3, the loop stops with i = 2, and the postpaid row
				// goes in at 3, giving postpaidIndex = 3.
				items.add(i + 1, "Hướng dẫn trả sau");
				postpaidIndex = i + 1;
				break;
			}
			else
				i++;
		}
	}

	private class ItemHolder
	{
		public TextView nameView;
		public RadioButton radioButton;
	}

	private class CheckHolder
	{
		public Button checkButton;
		public TextView labelView;
		public TextView guideView;
	}
}
