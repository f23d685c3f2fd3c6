package com.renrelin.bill;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BillSubService implements Serializable {
    int id;
    String name, inputLabel, guide;

    public BillSubService(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            // service_id and status are read but not kept; a missing one still aborts parsing.
            // description and icon are not kept and may be absent.
            jsonObject.getInt("service_id");
            jsonObject.getInt("status");
            name = jsonObject.getString("name");
            jsonObject.optString("description");
            jsonObject.optString("icon");
            inputLabel = jsonObject.getString("input_label");
            guide = jsonObject.getString("guide");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getGuide() {
        return guide;
    }

    public int getId() {
        return id;
    }

    public String getInputLabel() {
        return inputLabel;
    }

    public String getName() {
        return name;
    }
}
