/*
 * Lists one service's history. Row 0 is an intro card built from the VasService passed to
 * setService, and each later row is one matched message, drawn with one layout when its rank is 1
 * and another otherwise. The intro card offers an unregister button that hands an SMS command to
 * AppUtils, and a schedule button that opens a date and time picker dialog. The adapter itself
 * listens to both pickers and writes the chosen moment into a shared Calendar and the dialog's
 * text view, so the calendar keeps the last selection across dialogs.
 */
package com.renrelin.vas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelin.R;
import com.renrelin.data.ActivationCommand;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ServiceHistoryAdapter extends BaseAdapter implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {
	private Context context;
	/**
	 * Must be set through setService before the adapter is attached, because getCount dereferences
	 * it.
	 */
	private VasService service;

	public ServiceHistoryAdapter(Context context) {
		this.context = context;
	}

	// One extra row for the service intro at position 0
	@Override
	public int getCount() {
		// Example: three matched messages give four rows, with positions 1 to 3 mapping to
		// messages 0 to 2.
		return service.getMatchedMessages().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position > 0) {
			return service.getMatchedMessages().get(position - 1);
		}
		// Placeholder for the intro row, so callers must not cast it to AppUsageInfo.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ServiceIntroViewHolder {
		public TextView introView;
		public TextView nameView;
		public TextView amountView;
		public View lineView;
		public View actionView;		
		public View scheduleUnregView;
		public View unregView;
		public TextView syntaxView;
		public TextView serviceCodeView;
		public View unregContainerView;
	}

	private class HistoryMessageViewHolder {
		public TextView contentView;
		public TextView timeView;		
	}

	@Override
	public int getViewTypeCount() {
		// Three types let ListView recycle intro, rank-1 and other message rows separately, which
		// getView relies on when it reuses convertView without checking its layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (((AppUsageInfo) getItem(position)).getRank() == 1) {
			return 1;	
		} else {
			return 2;
		}
	}

	/**
	 * Shared by the message timestamps and the picker text. The calendar starts at the current
	 * time and holds the picked date across dialogs.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm");
	Calendar calendar = Calendar.getInstance();
	/**
	 * Points to the text view of the most recently shown picker dialog. The picker callbacks write
	 * into it, so they must only fire after showDateTimePicker has set it.
	 */
	public TextView dateTimeView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			ServiceIntroViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.service_detail_intro,
						null);

				holder = new ServiceIntroViewHolder();
				holder.introView = (TextView) convertView
						.findViewById(R.id.intro);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.amountView = (TextView) convertView
						.findViewById(R.id.amount);
				holder.lineView = convertView.findViewById(R.id.line);
				holder.actionView = convertView.findViewById(R.id.action);
				holder.scheduleUnregView = convertView
						.findViewById(R.id.schedule_unreg);
				holder.unregView = convertView.findViewById(R.id.unreg);
				holder.syntaxView = (TextView) convertView
						.findViewById(R.id.syntax);
				holder.serviceCodeView = (TextView) convertView
						.findViewById(R.id.service_code);
				holder.unregContainerView = convertView.findViewById(R.id.unregView);
				convertView.setTag(holder);
			} else {
				holder = (ServiceIntroViewHolder) convertView
						.getTag();
			}

			// Same join as the service list rows: each price is followed by a space.
			String amount = "";
			for (Iterator iterator = service.getPrices().iterator(); iterator
					.hasNext();) {
				String price = (String) iterator.next();
				amount += price + " ";
			}

			holder.nameView.setText(service.getSender());
			
			if (service.getContent() != null) {
				holder.introView.setText(service.getContent());
				holder.introView.setVisibility(View.VISIBLE);
			} else {
				holder.introView.setVisibility(View.GONE);
			}

			if (amount.length() > 0) {
				holder.amountView.setText("Giá: " + amount);
				holder.amountView.setVisibility(View.VISIBLE);
			} else {
				holder.amountView.setVisibility(View.GONE);
			}

			// Unregister actions are only shown when the unregister syntax is known
			if (service.getShortCode() != null
					&& service.getServiceCode() != null) {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.actionView.setVisibility(View.VISIBLE);
				holder.unregContainerView.setVisibility(View.VISIBLE);
				// Both listeners read the service field when clicked, so they act on whatever
				// service is set at that moment.
				holder.unregView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivationCommand command = new ActivationCommand();
						command.setType(ActivationCommand.TYPE_SMS);
						command.setPrefix(service.getShortCode());
						command.setSyntax(service.getServiceCode());
						
						AppUtils.openSmsOrDialer(command, context);
					}
				});
				
				holder.syntaxView.setText(service.getServiceCode());
				holder.serviceCodeView.setText(service.getShortCode());
				holder.scheduleUnregView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if (context != null) {
							// The cast requires the adapter to be constructed with an Activity
							// context; the dialog builder and getLayoutInflater depend on it.
							showDateTimePicker((Activity) context);
						}		
					}
				});
			} else {
				holder.lineView.setVisibility(View.GONE);
				holder.actionView.setVisibility(View.GONE);
				holder.unregContainerView.setVisibility(View.GONE);
			}
		} else {
			AppUsageInfo messageInfo = (AppUsageInfo) getItem(position);
			HistoryMessageViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout is chosen only when inflating; getItemViewType ensures a recycled
				// view already matches this rank.
				if (messageInfo.getRank() == 1) {
					convertView = inflater.inflate(R.layout.mo, null);
				} else {
					convertView = inflater.inflate(R.layout.mt, null);
				}				
				

				holder = new HistoryMessageViewHolder();
				holder.contentView = (TextView) convertView
						.findViewById(R.id.content);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);				
				convertView.setTag(holder);
			} else {
				holder = (HistoryMessageViewHolder) convertView
						.getTag();
			}

			holder.contentView.setText(messageInfo.getSummary());
			// The timestamp is passed to Date as epoch milliseconds.
			holder.timeView.setText(dateFormat.format(new Date(messageInfo
					.getTimestamp())));
		}

		return convertView;
	}

	@Override
	public void onDateChanged(DatePicker picker, int year, int month,
			int dayOfMonth) {
		// DatePicker and Calendar both use zero-based months, so the month is stored without
		// adjustment.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		dateTimeView.setText(dateFormat.format(calendar.getTime()));
	}

	@Override
	public void onTimeChanged(TimePicker view, int hour, int minutes) {
		// Only the hour and minute change; seconds and milliseconds keep the values from the
		// calendar's earlier state.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		dateTimeView.setText(dateFormat.format(calendar.getTime()));
	}

	public void setService(VasService service) {
		this.service = service;
	}
	
	/**
	 * Builds the dialog, wires both pickers to this adapter, and seeds the date picker from the
	 * calendar, so reopening shows the last chosen date.
	 */
	public void showDateTimePicker(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Chọn thời gian");		
		View view = activity.getLayoutInflater().inflate(R.layout.datetime_picker, null);
		builder.setView(view);
		builder.setPositiveButton("HẸN LỊCH", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
		
		builder.setNegativeButton("HỦY", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel only closes the dialog; the calendar keeps any date or time changed while
				// it was open.
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();	
		TimePicker timePicker = (TimePicker)view.findViewById(R.id.timePicker1);
		timePicker.setOnTimeChangedListener(this);
		timePicker.setIs24HourView(true);		
		DatePicker datePicker = (DatePicker)view.findViewById(R.id.datePicker1);
		// Passing this as the listener makes onDateChanged fire on each date change.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
		
		dateTimeView = (TextView)view.findViewById(R.id.datetime);
		// Shows the calendar's current value before the user touches either picker.
		dateTimeView.setText(dateFormat.format(calendar.getTime()));
		
		dialog.show();		
	}
}
