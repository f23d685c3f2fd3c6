/*
 * Holds the data-plan settings: cycle length in days, limit in MB, cycle start and last warning
 * time in milliseconds, and whether to show the notification. It converts them to and from one
 * JSON object, and DataCheckingServices saves toString's output through UserInfoStore.
 */
package com.renrelin.dataAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class DataPlanConfig {
    int cycleDays;
    int dataLimit;
    long startTime;
    long lastWarningTime;
    boolean showNotification;

    public DataPlanConfig() {
    }


    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cycle", cycleDays);
            obj.put("data_limit", dataLimit);
            obj.put("start_time", startTime);
            obj.put("last_time_warning", lastWarningTime);
            obj.put("is_show_nof", showNotification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Keys must match the names toString writes. A missing or mistyped key stops reading at that
     * point, leaving it and every later field at its default of 0 or false.
     */
    public DataPlanConfig(JSONObject obj) {
        try {
            cycleDays = obj.getInt("cycle");
            dataLimit = obj.getInt("data_limit");
            startTime = obj.getLong("start_time");
            lastWarningTime = obj.getLong("last_time_warning");
            showNotification = obj.getBoolean("is_show_nof");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
