/*
 * Copies the quantity typed into a product row into the holder's record, then calls notifyChanged
 * on the holder.
 */
package com.brarador.qr.text;

import android.text.Editable;
import android.text.TextWatcher;

import com.brarador.qr.list.PaymentItemAdapter.ProductHolder;

public class QuantityTextWatcher implements TextWatcher {
    ProductHolder h;

    public QuantityTextWatcher(ProductHolder holder) {
        this.h = holder;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            try {
                // Non-digits and leading zeros are removed, e.g. "0012" gives 12. "000" leaves an
                // empty string whose parse throws, so the quantity is kept, while an empty field
                // sets it to 1.
                String v = s.toString().replaceAll("\\D", "").replaceAll("^[0]{1,}", "");
                int iv = Integer.parseInt(v);
                h.getRecord().setQuantity(iv);
            } catch (Exception e) {
            }
        } else {
            h.getRecord().setQuantity(1);
        }
        h.notifyChanged();
    }
}
