/*
 * Restricts an EditText to a maximum length and to one of several character patterns chosen by
 * type, repairing rejected input where it can. Deletions pass unchecked. A longer result that
 * fails has its Vietnamese accents stripped, and a same-length replacement has its last accented
 * letter turned into the matching Telex key, appended to the previous text; both repairs go
 * through AmountFormatter. If the repair still fails, the previous text is restored, and every
 * write goes through setTextKeepingCursor so it does not re-enter onTextChanged.
 */
package com.brarador.qr.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternTextWatcher implements TextWatcher {
    private EditText editText;
    private Pattern allowedPattern;
    private int cursorPos, maxLength;
    String previousText;
    private boolean dismissOnNewline = false;
    private InputMethodManager inputMethodManager;

    public PatternTextWatcher(final EditText editText, int length, int type) {
        this.editText = editText;
        this.maxLength = length;
        dismissOnNewline = false;
        // Types 1 to 6 pick a pattern; any other type leaves it null, so only the length is
        // enforced. Type 5 accepts any non-empty text, since \W covers every character outside
        // A-Z, a-z, 0-9 and _.
        if (type == 1)
            allowedPattern = Pattern.compile("^[a-zA-Z0-9\\s]+$");// ALPHA_NUMERIC

        else if (type == 2)
            allowedPattern = Pattern.compile("^[0-9]+$");// NUMERIC

        else if (type == 3)
            allowedPattern = Pattern.compile("^[0-9a-zA-Z]+$");

        else if (type == 4)
            allowedPattern = Pattern.compile("^[0-9/\\-\\\\.]+$");

        else if (type == 5)
            allowedPattern = Pattern.compile("^[A-Za-z0-9\\W_]+$");

        else if (type == 6)
            allowedPattern = Pattern.compile("^[A-Za-z]+$");
    }

    private void setTextKeepingCursor(String text) {
        editText.removeTextChangedListener(this);
        editText.setText(text);
        // Clamps to 1 first and then to the length, so empty text ends with the cursor at 0.
        if (cursorPos <= 0) {
            cursorPos = 1;
        }
        if (cursorPos > text.length()) {
            cursorPos = text.length();
        }
        editText.setSelection(cursorPos);
        editText.addTextChangedListener(this);
    }

    public boolean isValid(String p) {
        try {
            if (p != null && !p.isEmpty() && allowedPattern != null) {
                Matcher m = allowedPattern.matcher(p);
                return m.find();
            }
        } catch (Exception e) {
        }
        // Null or empty text, a missing pattern or a thrown exception all count as valid.
        return true;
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
        int i1 = s.length();
        int i2 = previousText.length();
        // Deletions are accepted without checks.
        if (i1 < i2) {
            return;
        }
        if (i1 > 0) {
            String p = s.toString();
            if (dismissOnNewline && p.endsWith("\n")) {
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                cursorPos = previousText.length();
                setTextKeepingCursor(previousText);
                return;
            }
            if (p.length() > maxLength || !isValid(p)) {

                String t = previousText;
                // For longer text, accents are stripped; e.g. "ab" becoming "abé" is rewritten as
                // "abe" and the cursor moves by 1.
                if (i1 - i2 > 0) {//convert
                    t = AmountFormatter.getInstance().removeAccents(p);
                    cursorPos += t.length() - i2;
                } else {
                    // For a same-length edit, e.g. "ca" becoming "cá", the "á" maps to "s" and
                    // yields "cas"; a leading space means no mapping, so the edit is dropped.
                    t = AmountFormatter.getInstance().mapLastCharacter(p);
                    if (t.startsWith(" "))//drop
                        t = previousText;
                    else {//append keys
                        cursorPos += t.length();
                        t = previousText + t;
                    }
                }
                if (t.length() > maxLength || !isValid(t)) {//result still invalid: restore previous text
                    t = previousText;
                    cursorPos = t.length();
                }
                setTextKeepingCursor(t);
            }

        }
    }

    public PatternTextWatcher setDismissOnNewline(boolean dismissOnNewline) {
        this.dismissOnNewline = dismissOnNewline;
        return this;
    }
}
