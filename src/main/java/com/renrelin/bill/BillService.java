/*
 * Builds one bill service from a server JSON object, keeping its name, service code, description,
 * icon and list of sub-services. It is Serializable so that BillServiceAdapter can pass it in an
 * Intent extra. Parsing stops at the first missing or wrongly typed key, so later fields stay null
 * and the error is printed, not thrown.
 */
package com.renrelin.bill;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillService implements Serializable {
    String name, serviceCode, description, icon;
    ArrayList<BillSubService> subServices;

    public BillService(JSONObject jsonObject) {
        // Created before parsing starts, so getSubServices returns an empty list rather than null
        // even when parsing fails.
        subServices = new ArrayList<>();
        try {
            // Read but not kept; a missing key still aborts parsing
            jsonObject.getInt("id");
            jsonObject.getInt("status");
            jsonObject.getInt("type");
            name = jsonObject.getString("name");
            serviceCode = jsonObject.getString("service_code");
            description = jsonObject.getString("description");
            icon = jsonObject.getString("icon");
            // A missing sub_service array aborts parsing here, and every entry is turned into a
            // BillSubService in order.
            JSONArray array = jsonObject.getJSONArray("sub_service");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    BillSubService service = new BillSubService(array.getJSONObject(i));
                    subServices.add(service);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public ArrayList<BillSubService> getSubServices() {
        return subServices;
    }
}
