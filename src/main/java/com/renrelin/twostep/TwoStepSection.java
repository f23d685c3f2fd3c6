package com.renrelin.twostep;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the two-step screen: GUIDE (no items) or an option type (TOTP, EMAIL, NOTIFY, SMS)
 * with its options.
 */
public class TwoStepSection {
    private final String type;
    private final List<TwoStepOption> items = new ArrayList<>();
    boolean isDefault;

    public TwoStepSection(String type) {
        this.type = type;
    }

    public TwoStepSection(String type, JSONArray values) throws JSONException {
        this.type = type;
        for (int i = 0; i < values.length(); i++) {
            items.add(new TwoStepOption(values.getJSONObject(i), type));
        }
    }

    public String getType() {
        return type;
    }

    public List<TwoStepOption> getItems() {
        return items;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
