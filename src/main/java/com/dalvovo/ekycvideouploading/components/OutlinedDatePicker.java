/*
 * Turns an inflated layout into a tappable date field. Tapping opens a DatePickerDialog; the
 * picked date is stored as year, zero-based month and day, and shown as dd/MM/yyyy.
 * getFormattedDate and setText exchange the date as yyyy-MM-dd. The label comes from android:hint,
 * and an error line set through setError is cleared whenever a date is picked.
 */
package com.dalvovo.ekycvideouploading.components;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OutlinedDatePicker extends ConstraintLayout {
    private ConstraintLayout datePicker;
    private TextView labelText;

    private TextView valueText;

    private ImageView calendarIcon;

    private TextView errorText;

    /**
     * -1 marks that no date has been chosen or set yet; month holds Calendar's zero-based value,
     * where January is 0.
     */
    private int year = -1;
    private int month = -1;
    private int dayOfMonth = -1;

    public OutlinedDatePicker(Context context) {
        super(context);
        initView(context, null);
    }

    public OutlinedDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlinedDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ekyc_mb_outlined_date_picker, this);

        // Only android:hint is requested, so index 0 of the returned array is the hint; the array
        // is recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});

        datePicker = findViewById(R.id.datePicker);
        datePicker.setOnClickListener((v) -> {
            chooseDate();
        });

        String hint = a.getString(0);
        a.recycle();
        labelText = findViewById(R.id.label);
        labelText.setText(hint);

        valueText = findViewById(R.id.valueText);
        calendarIcon = findViewById(R.id.calendarIcon);
        errorText = findViewById(R.id.errorText);
    }

    private void chooseDate() {
        // Any open soft keyboard is hidden before the dialog appears.
        Utils.hideKeyboard(getContext(), this);

        Calendar now = Calendar.getInstance();

        // Show current date by default
        int initialDate = year == -1 ? now.get(Calendar.YEAR) : this.year;
        // Each part falls back to today independently, although in practice all three are set
        // together.
        int initialMonth = month == -1 ? now.get(Calendar.MONTH) : this.month;
        int initialDayOfMonth = dayOfMonth == -1 ? now.get(Calendar.DAY_OF_MONTH) : this.dayOfMonth;

        // Clears a shown error first, then stores the picked parts and refreshes the display. The
        // dialog's month is zero-based, like Calendar's.
        DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
            setError(null);

            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;

            valueText.setText(getDisplayDate(year, month, dayOfMonth));
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(),
                R.style.DialogTheme,
                listener,
                initialDate,
                initialMonth,
                initialDayOfMonth
        );
        datePickerDialog.show();
    }

    private String getDisplayDate(int year, int month, int dayOfMonth) {
        // Formats the date as dd/MM/yyyy
        // Month + 1 because Jan is 0, Feb is 1, ...
        String d = dayOfMonth < 10 ? "0" + Integer.toString(dayOfMonth) : Integer.toString(dayOfMonth);
        // Pads day and month to two digits; for example, day 5 and month 8 give "05/09/" followed
        // by the year.
        String m = (month + 1) < 10 ? "0" + Integer.toString(month + 1) : Integer.toString(month + 1);

        return d + "/" + m + "/" + year;
    }

    /**
     * Starts from the current moment and overrides only year, month and day, so the Date keeps the
     * current time of day. Call it only after a date has been picked or set, since the fields
     * start at -1.
     */
    public Date getDate() {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(Calendar.YEAR, year);
        dateCalendar.set(Calendar.MONTH, month);
        dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        return dateCalendar.getTime();
    }

    public String getFormattedDate() {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(Calendar.YEAR, year);
        dateCalendar.set(Calendar.MONTH, month);
        dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Same pattern that setText parses, so this output can be passed back to setText.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(dateCalendar.getTime());
    }

    /**
     * Returns the dd/MM/yyyy display text, not the yyyy-MM-dd form.
     */
    public String getText() {
        return valueText.getText().toString();
    }

    /**
     * A null or empty text hides the error line with GONE, so it takes no space.
     */
    public void setError(String text) {
        if (text != null && !text.isEmpty()) {
            errorText.setText(text);
            errorText.setVisibility(View.VISIBLE);
        } else {
            errorText.setText("");
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * Expects yyyy-MM-dd. Null or empty input leaves the stored date and display unchanged, and so
     * does input that fails to parse.
     */
    public void setText(String value) {
        if (value != null && !value.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(value);

                // Splits the parsed Date back into the same year, zero-based month and day that
                // the dialog uses, so chooseDate opens on this date.
                Calendar dateCalendar = new GregorianCalendar();
                dateCalendar.setTime(date);

                this.year = dateCalendar.get(Calendar.YEAR);
                this.month = dateCalendar.get(Calendar.MONTH);
                this.dayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);

                valueText.setText(getDisplayDate(this.year, this.month, this.dayOfMonth));
            } catch (ParseException e) {
                String message = "Parse Date Failed: " + e.toString();
            }
        }
    }
}
