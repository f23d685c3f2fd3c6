/*
 * Turns an inflated layout into a labeled text field with an error line below it. android:hint
 * gives the label, android:enabled decides the initial styling, and any edit clears a shown error.
 * Enabling or disabling switches the inner EditText together with the container background and
 * text appearance. Input filters pass through to the inner EditText, and setMaxLength appends a
 * length limit to the filters already set.
 */
package com.dalvovo.ekycvideouploading.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class OutlinedEditText extends ConstraintLayout {
    private ConstraintLayout subContainer;
    private TextView labelText;

    private EditText valueEditText;

    private TextView errorText;

    public OutlinedEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public OutlinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OutlinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ekyc_mb_outlined_edit_text, this);

        subContainer = findViewById(R.id.subContainer);

        // The reads below use index 0 for hint and index 1 for enabled, matching this array's
        // order; enabled defaults to true when absent.
        int[] attributes = new int[]{android.R.attr.hint, android.R.attr.enabled};
        TypedArray a = context.obtainStyledAttributes(attrs, attributes);

        String hint = a.getString(0);
        boolean enabled = a.getBoolean(1, true);
        a.recycle();

        labelText = findViewById(R.id.label);
        labelText.setText(hint);

        valueEditText = findViewById(R.id.valueEditText);

        // Applies the same disabled styling as setEnabled(false), while the container's own
        // enabled state is left unchanged.
        if (!enabled) {
            valueEditText.setEnabled(false);
            subContainer.setBackground(getResources().getDrawable(R.drawable.ekyc_mb_outlined_edit_text_disabled));
            valueEditText.setTextAppearance(getContext(), R.style.outlineEditTextValueDisabled);
        }

        // Every text change, including one made through setText, hides the current error.
        valueEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setError(null);
            }
        });

        // Hides the keyboard when focus leaves the field.
        valueEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Utils.hideKeyboard(getContext(), v);
            }
        });

        errorText = findViewById(R.id.errorText);
    }

    public String getText() {
        return valueEditText.getText().toString();
    }

    // The edit text and its styling both follow the flag
    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so the outer layout keeps its own enabled state.
        valueEditText.setEnabled(enabled);

        if (!enabled) {
            subContainer.setBackground(getResources().getDrawable(R.drawable.ekyc_mb_outlined_edit_text_disabled));
            valueEditText.setTextAppearance(getContext(), R.style.outlineEditTextValueDisabled);
        } else {
            // Restores the active background and normal text appearance, undoing the disabled
            // styling applied here or in initView.
            subContainer.setBackground(getResources().getDrawable(R.drawable.ekyc_mb_outlined_edit_text_active));
            valueEditText.setTextAppearance(getContext(), R.style.outlineEditTextValue);
        }
    }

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
     * Replaces every filter, including any length limit added by setMaxLength.
     */
    public void setFilters(InputFilter[] filters) {
        valueEditText.setFilters(filters);
    }

    /**
     * An empty array removes every filter, so any maxLength limit is dropped as well.
     */
    public void clearFilters() {
        valueEditText.setFilters(new InputFilter[0]);
    }

    /**
     * Appends rather than replaces, so repeated calls stack limits and the smallest one wins. For
     * example, an existing [LengthFilter(10)] plus setMaxLength(5) gives [LengthFilter(10),
     * LengthFilter(5)], and input stops at 5 characters.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filters = valueEditText.getFilters();

        if (filters == null) {
            valueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength)});
        } else {
            InputFilter[] tmp = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                tmp[i] = filters[i];
            }
            tmp[filters.length] = new InputFilter.LengthFilter(maxLength);

            valueEditText.setFilters(tmp);
        }
    }

    /**
     * Null or empty values are ignored, so this method cannot clear the field.
     */
    public void setText(String value) {
        if (value != null && !value.isEmpty()) {
            valueEditText.setText(value);
        }
    }
}
