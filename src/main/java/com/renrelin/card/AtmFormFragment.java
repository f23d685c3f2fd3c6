/*
 * Builds a form for reporting a bank transfer, showing the amount from the arguments, a message
 * line built from the account's full name, an account-number field and a date field. The account
 * field offers the stored bank account number as a one-item dropdown. Tapping or focusing the date
 * field opens the nested DatePickerFragment, which sends the chosen day back through onCount as
 * epoch milliseconds, and onCount writes it into the field. Submission goes to
 * SubmitClickListener, which receives this fragment, the account input, the root view, the message
 * and the submit button.
 */
package com.renrelin.card;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.CountListener;
import com.renrelin.R;
import com.renrelin.ultilities.InstantAutoComplete;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AtmFormFragment extends BaseFragment implements CountListener {
    /**
     * The pattern gives a two-digit day and month and a four-digit year separated by slashes,
     * using the default locale and time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Assigned in onCreateView, so onCount needs the view to have been created before a date
     * arrives.
     */
    EditText dateField;

    @Override
    public void onCount(long count) {
        // count is epoch milliseconds from DatePickerFragment.onDateSet, and only the calendar day
        // survives this formatting.
        dateField.setText(dateFormat.format(new Date(count)));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer_submit, container, false);
        Bundle extras = getArguments();
        // Stays 0 with no arguments; getInt also yields 0 when the amount key is absent.
        int amount = 0;
        if (extras != null)
            amount = extras.getInt("amount");
        TextView amountText = (TextView) rootView.findViewById(R.id.amount);
        final InstantAutoComplete accountInput = (InstantAutoComplete) rootView.findViewById(R.id.account_number);
        // The dropdown is set up only when the stored bank account number is non-empty, and it
        // holds just that single number.
        if (!"".equals(ApplicationController.getInstance().getAccount().getBankAccountNumber())) {
            String[] accountNumbers = new String[]{ApplicationController.getInstance().getAccount().getBankAccountNumber()};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, accountNumbers);
            accountInput.setAdapter(adapter);
            accountInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    accountInput.showDropDown();
                    // Returning false lets the view go on handling the touch, such as focus and
                    // cursor placement, after the list opens.
                    return false;
                }
            });
            accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focus that arrives without a touch, for example from the keyboard, also
                    // opens the list.
                    if (hasFocus) {
                        accountInput.showDropDown();
                    }
                }
            });
        }
        final TextView messageText = (TextView) rootView.findViewById(R.id.message);
        dateField = (EditText) rootView.findViewById(R.id.time);
        // Click and focus both open the picker: on a focusable-in-touch-mode field the first tap
        // only takes focus, and later taps on the focused field arrive as clicks.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtmFormFragment.DatePickerFragment newFragment = new AtmFormFragment.DatePickerFragment();
                newFragment.setContext(getActivity());
                // The fragment itself receives the chosen date through onCount.
                newFragment.setListener(AtmFormFragment.this);
                newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });
        dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AtmFormFragment.DatePickerFragment newFragment = new AtmFormFragment.DatePickerFragment();
                    newFragment.setContext(getActivity());
                    newFragment.setListener(AtmFormFragment.this);
                    newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
                }
            }
        });
        amountText.setText(amount + "");
        // The same text is shown here and later sent with the transfer notice by
        // SubmitClickListener.
        final String message = "Nap vi " + ApplicationController.getInstance().getAccount().getFullName();
        messageText.setText(message);
        final View submitButton = rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(
                new SubmitClickListener(
                        this,
                        accountInput,
                        rootView,
                        message,
                        submitButton
                )
        );
        return rootView;
    }

    @Override
    public String getTitle() {
        return "Thông báo chuyển khoản";
    }


    /**
     * Dialog wrapper around a DatePickerDialog preset to today. Its context and listener are plain
     * fields set before show, so a copy the system recreates starts with both null; the listener
     * check in onDateSet and the activity fallback in onCreateDialog handle that.
     */
    public static class DatePickerFragment extends androidx.fragment.app.DialogFragment implements DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener {
        Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * Returns whatever setContext stored instead of the fragment's host context, which may be
         * null until onCreateDialog fills it in.
         */
        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // Do something with the date chosen by the user
            Calendar calendar = Calendar.getInstance();
            // Only the date fields are replaced, so hour, minute, second and millisecond keep the
            // current time of day. The month is zero-based in both DatePicker and Calendar, so it
            // passes through unchanged.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long unixTime = calendar.getTimeInMillis();
            if (listener != null) {
                listener.onCount(unixTime);
            }
        }

        public void setListener(CountListener listener) {
            this.listener = listener;
        }

        CountListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            if (context == null) {
                context = getActivity();
            }
            // This fragment is the OnDateSetListener, so the chosen date arrives in onDateSet.
            return new DatePickerDialog(context, this, year, month, day);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        }

    }
}
