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
            // Read but not kept; a missing key still aborts parsing
            jsonObject.getInt("service_id");
            jsonObject.getInt("status");
            name = jsonObject.getString("name");
            jsonObject.getString("description");
            jsonObject.getString("icon");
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
