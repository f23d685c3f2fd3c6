package com.dalvovo.ekycvideouploading.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Description:</b></p> calculate time for each steps to record for each videos.
 */
public class RecordStepTime {
    /**
     * Times are absolute millisecond stamps set by the caller. An unset field stays 0.
     */
    private long endIdCardTime;
    private long endPinTime;
    private long endSelfieTime;
    private long startIdCardTime;
    private long startPinTime;
    private long startSelfieTime;
    private long startSessionTime;

    public long getEndIdCardTime() {
        return endIdCardTime;
    }

    public long getEndPinTime() {
        return endPinTime;
    }

    public long getEndSelfieTime() {
        return endSelfieTime;
    }

    /**
     * Every value is an offset from startSessionTime. For example, a session start of 1000 and a
     * selfie start of 3500 give "startSelfie": 2500 (the TURN_HEAD step). An unset step
     * time of 0 gives a negative offset equal to minus the session start.
     */
    public String getRelativeTimeObj() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("startSelfie", this.startSelfieTime - this.startSessionTime);
        jsonObject.put("endSelfie", this.endSelfieTime - this.startSessionTime);
        jsonObject.put("startPin", this.startPinTime - this.startSessionTime);
        jsonObject.put("endPin", this.endPinTime - this.startSessionTime);
        jsonObject.put("startIdCard", this.startIdCardTime - this.startSessionTime);
        jsonObject.put("endIdCard", this.endIdCardTime - this.startSessionTime);
        // Readers of this JSON take the offsets in milliseconds, as this label states.
        jsonObject.put("timeUnit", "MILLISECONDS");
        return jsonObject.toString();
    }

    public long getStartIdCardTime() {
        return startIdCardTime;
    }

    public long getStartPinTime() {
        return startPinTime;
    }

    public long getStartSelfieTime() {
        return startSelfieTime;
    }

    public long getStartSessionTime() {
        return startSessionTime;
    }

    public void setEndIdCardTime(long endIdCardTime) {
        this.endIdCardTime = endIdCardTime;
    }

    public void setEndPinTime(long endPinTime) {
        this.endPinTime = endPinTime;
    }

    public void setEndSelfieTime(long endSelfieTime) {
        this.endSelfieTime = endSelfieTime;
    }

    public void setStartIdCardTime(long startIdCardTime) {
        this.startIdCardTime = startIdCardTime;
    }

    public void setStartPinTime(long startPinTime) {
        this.startPinTime = startPinTime;
    }

    public void setStartSelfieTime(long startSelfieTime) {
        this.startSelfieTime = startSelfieTime;
    }

    public void setStartSessionTime(long startSessionTime) {
        this.startSessionTime = startSessionTime;
    }
}
