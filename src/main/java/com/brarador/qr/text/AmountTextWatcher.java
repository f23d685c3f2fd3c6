/*
 * Keeps an amount field formatted as grouped digits followed by " VND" while the user types.
 * beforeTextChanged snapshots the text and cursor, and onTextChanged rebuilds the text from its
 * digits through AmountFormatter.formatWithCurrency. setTextKeepingCursor then writes it back with
 * the watcher detached, so the write does not re-enter onTextChanged.
 */
package com.brarador.qr.text;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class AmountTextWatcher implements TextWatcher {
    private EditText editText;
    private int maxLength = 10, cursorPos;
    private String currencySuffix = "VND", previousText;

    public AmountTextWatcher(EditText editText, int length) {
        this.editText = editText;
        this.maxLength = length;
        // A requested length of 20 becomes 10; maxLength counts digits, not characters.
        if (maxLength == 20)
            maxLength = 10;
    }

    private void setTextKeepingCursor(String text) {
        editText.removeTextChangedListener(this);
        editText.setText(text);
        // Keeps the cursor before the four-character " VND" suffix.
        if (cursorPos > text.length() - 4) {
            cursorPos = text.length() - 4;
        }
        if (cursorPos < 0) {
            cursorPos = 0;
        }
        editText.setSelection(cursorPos);
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
        cursorPos = editText.getSelectionEnd();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            String p = s.toString().trim();
            String result = "";
            String digits = p.replaceAll("[^\\d]", "");
            String t = previousText.replaceAll("[^\\d]", "");
            // Edits that change no digit while the suffix is intact, such as deleting a grouping
            // dot, are left as typed.
            if (digits.length() == t.length() && p.endsWith(currencySuffix) && digits.length() > 0) {
                return;
            }
            if (!TextUtils.isEmpty(digits)) {
                if (digits.startsWith("0")) {
                    result = previousText;
                } else {
                    if (digits.length() > maxLength) {
                        result = previousText;
                    } else {
                        result = AmountFormatter.getInstance().formatWithCurrency(digits);
                        // Shifts the cursor by the length change. For example, "1.234 VND" with 5
                        // typed after the 4 becomes "12.345 VND", one character longer, so the
                        // cursor moves from 5 to 6.
                        cursorPos += result.length() - previousText.length();
                    }
                }
            }
            setTextKeepingCursor(result);
        }
    }
}
