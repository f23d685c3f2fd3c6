/*
 * Call summary for one contact, adding a display name and a date to the counts and notable calls
 * inherited from CallSummary. formatDateLabel works out the day and month/year text for date,
 * leaving before the weekday step when the date is today or yesterday within the last two days.
 */
package com.renrelin.history;

import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.CallSummary;

import java.util.Calendar;
import java.util.Date;

public class ContactHistory extends CallSummary {
    String contactName;
    Date date;

    /**
     * Two days in milliseconds: 2 × 24 × 3600 × 1000 = 172,800,000.
     */
    long recentThreshold = 2L * 24 * 3600 * 1000;

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public AppUsageInfo getFirstCall() {
        return firstCall;
    }

    @Override
    public AppUsageInfo getLongestCall() {
        return longestCall;
    }

    @Override
    public int getOutgoingCount() {
        return outgoingCount;
    }

    @Override
    public int getIncomingCount() {
        return incomingCount;
    }

    public String getContactName() {
        return contactName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * date must be set before this is called; a null today skips the recent-day check.
     */
    public void formatDateLabel(Calendar today) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String dayWeekNumString = "" + calendar.get(Calendar.DATE);
        String dateString = "Tháng " + (calendar.get(Calendar.MONTH) + 1) + " năm " + calendar.get(Calendar.YEAR);



        if (today != null && today.getTime().getTime() - date.getTime() < recentThreshold) {
            // Day-of-year difference, 0 for today and 1 for yesterday; across a year boundary it
            // goes negative (1 − 365 = −364) and takes the weekday path.
            int days = today.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);

            switch (days) {
                case 0:
                case 1:
                    return;

            }
        }

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                break;
            case Calendar.TUESDAY:
                break;
            case Calendar.WEDNESDAY:
                break;
            case Calendar.THURSDAY:
                break;
            case Calendar.FRIDAY:
                break;
            case Calendar.SATURDAY:
                break;
            case Calendar.SUNDAY:
                break;
            default:
                dayWeekNumString = "";
                break;
        }
    }
}
