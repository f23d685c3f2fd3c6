/*
 * Holds one promotion: start and end times in epoch seconds, a carrier code, text fields and a
 * cached date-range label. fromJson builds it from a server object that has a status flag. The
 * getters turn seconds into milliseconds or map the carrier to an icon, and getDateRange formats
 * the label once and caches it.
 */
package com.renrelin.promotion;

import com.renrelin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Promotion extends PromotionInfo {

    private long startTime;
    private long endTime;
    private String carrier;
    private String title;
    private String content;
    private String note;
    private String dateText;

    /**
     * Stored seconds times 1000, done in long arithmetic; for example 1,500 s gives 1,500,000 ms.
     */
    public long getEndTimeMillis() {
        return endTime * 1000;
    }

    public long getStartTimeMillis() {
        return startTime * 1000;
    }

    public String getContent() {
        return content;
    }

    public long getEndTime() {
        return endTime;
    }


    /**
     * Matches exact, case-sensitive codes; a null or any other code gives -1 instead of a resource
     * id.
     */
    public int getCarrierIcon() {
        if (carrier != null) {
            if (carrier.equals("VIETTEL")) {
                return R.mipmap.vtel;
            }
            if (carrier.equals("MOBI")) {
                return R.mipmap.vms;
            }
            if (carrier.equals("VINA")) {
                return R.mipmap.vnp;
            }
        }
        return -1;
    }

    public String getNote() {
        return note;
    }

    /**
     * Falls back to content when no title was set, which holds for objects built by fromJson.
     */
    public String getTitle() {
        return title == null ? content : title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns null when status is missing or is not 1, or when jsonObject is null. If status is 1
     * but start_time, end_time or content is missing or mistyped, the exception is caught after
     * the object exists, so an object with unset fields is returned.
     */
    public static Promotion fromJson(JSONObject jsonObject) {
        Promotion promotion = null;
        try {
            if (jsonObject.getInt("status") == 1) {
                promotion = new Promotion();
                long start = jsonObject.getLong("start_time");
                long end = jsonObject.getLong("end_time");

                promotion.setContent(jsonObject.getString("content"));
                promotion.setStartTime(start);
                promotion.setEndTime(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promotion;
    }

    /**
     * Computed on the first call and cached, so later calls return that text even when given
     * another format. When start and end format to the same text, the label shows a single "Ngày"
     * date.
     */
    public String getDateRange(SimpleDateFormat format) {
        if (dateText == null) {
            String startText = format.format(new Date(startTime * 1000));
            String endText = format.format(new Date(endTime * 1000));
            if (startText.equals(endText)) {
                dateText = "Ngày " + startText;
            } else {
                dateText = "Ngày " + startText + " - " + endText;
            }
        }
        return dateText;
    }

    public void setPriority(int priority) {
    }
}
