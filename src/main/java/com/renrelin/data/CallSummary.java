/*
 * Accumulates call-log records into running totals split by direction (types 0 and 2 as outgoing,
 * 1 and 3 as incoming) and by whether a record's position equals 1 (intra) or not (extra).
 * addRecord feeds one record at a time into records, the totals and the counts. addSummary folds
 * another summary's totals and counts into this one, which is how HistoryDao rolls per-group
 * summaries into a caller's overall summary. The totals are AppUsageInfo objects used only as
 * accumulators of weight and sum.
 */
package com.renrelin.data;

import java.util.ArrayList;
import java.util.List;

public class CallSummary {
    public static CallSummary instance = null;
    /**
     * Every record passed to addRecord is kept here, whether or not its type touches a total.
     */
    public List<AppUsageInfo> records = new ArrayList<AppUsageInfo>();
    public AppUsageInfo outgoingTotal = new AppUsageInfo();
    public AppUsageInfo incomingTotal = new AppUsageInfo();

    public int outgoingCount = 0;
    public int incomingCount = 0;

    public AppUsageInfo outgoingIntraTotal = new AppUsageInfo();
    public AppUsageInfo outgoingExtraTotal = new AppUsageInfo();

    public AppUsageInfo incomingIntraTotal = new AppUsageInfo();
    public AppUsageInfo incomingExtraTotal = new AppUsageInfo();

    public int outgoingIntraCount = 0;
    public int outgoingExtraCount = 0;

    public int incomingIntraCount = 0;
    public int incomingExtraCount = 0;

    /**
     * Starts as an empty AppUsageInfo. HistoryDao zeroes its sum before a load and then swaps in
     * the outgoing record with the greatest sum it reads.
     */
    public AppUsageInfo longestCall = new AppUsageInfo();
    /**
     * Stays null until a HistoryDao loader sets it to the first outgoing record it reads. Rows are
     * read newest first, so that is the most recent outgoing record.
     */
    public AppUsageInfo firstCall = null;

    public CallSummary() {
    }

    public AppUsageInfo getOutgoingTotal() {
        return outgoingTotal;
    }

    public AppUsageInfo getOutgoingExtraTotal() {
        return outgoingExtraTotal;
    }

    public AppUsageInfo getIncomingExtraTotal() {
        return incomingExtraTotal;
    }

    public List<AppUsageInfo> getRecords() {
        return records;
    }

    public  AppUsageInfo getOutgoingIntraTotal() {
        return outgoingIntraTotal;
    }
    public AppUsageInfo getIncomingIntraTotal() {
        return incomingIntraTotal;
    }

    public AppUsageInfo getFirstCall() {
        return firstCall;
    }

    public AppUsageInfo getLongestCall() {
        return longestCall;
    }

    public int getOutgoingCount() {
        return outgoingCount;
    }

    public int getOutgoingExtraCount() {
        return outgoingExtraCount;
    }

    public int getIncomingExtraCount() {
        return incomingExtraCount;
    }

    public int getOutgoingIntraCount() {
        return outgoingIntraCount;
    }

    public int getIncomingIntraCount() {
        return incomingIntraCount;
    }

    public int getIncomingCount() {
        return incomingCount;
    }

    public AppUsageInfo getIncomingTotal() {
        return incomingTotal;
    }

    /**
     * Adds the other summary's eight totals and eight counts into this one; its records,
     * longestCall and firstCall are not merged, so callers keep those separately. For example,
     * merging a summary with outgoingCount 3 into one with 2 leaves 5.
     */
    public void addSummary(CallSummary oSum) {
        outgoingTotal.add(oSum.getOutgoingTotal());
        incomingTotal.add(oSum.getIncomingTotal());
        outgoingCount +=oSum.getOutgoingCount();
        incomingCount+=oSum.getIncomingCount();
        outgoingIntraTotal.add(oSum.getOutgoingIntraTotal());
        outgoingExtraTotal.add(oSum.getOutgoingExtraTotal());

        incomingIntraTotal.add(oSum.getIncomingIntraTotal());
        incomingExtraTotal.add(oSum.getIncomingExtraTotal());

        outgoingIntraCount+=oSum.getOutgoingIntraCount();
        outgoingExtraCount+=oSum.getOutgoingExtraCount();
        incomingIntraCount+=oSum.getIncomingIntraCount();
        incomingExtraCount+=oSum.getIncomingExtraCount();

    }

    /**
     * A record whose type is not 0 to 3 is still appended to records but changes no total or
     * count.
     */
    public void addRecord(AppUsageInfo record) {
        records.add(record);
        // Outgoing branch: both weight and sum accumulate. A record with position 1 goes to the
        // intra total; any other position goes to the extra total.
        if (record.getAppType() == 0 ||
                record.getAppType() == 2) {
                outgoingTotal.setWeight(outgoingTotal.getWeight()+record.getWeight());
                outgoingTotal.setSum(outgoingTotal.getSum() + record.getSum());
                outgoingCount++;
                if (record.getPosition() == 1) {
                    outgoingIntraTotal.setWeight(outgoingIntraTotal.getWeight() + record.getWeight());
                    outgoingIntraTotal.setSum(outgoingIntraTotal.getSum() + record.getSum());
                    outgoingIntraCount++;
                }
                else {
                    outgoingExtraTotal.setWeight(outgoingExtraTotal.getWeight()+record.getWeight());
                    outgoingExtraTotal.setSum(outgoingExtraTotal.getSum() + record.getSum());
                    outgoingExtraCount ++;
                }
        } else if (record.getAppType() == 1 ||
                record.getAppType() == 3) {
            // Incoming records add weight and count only, so the incoming totals' sums are never
            // changed here.
            incomingTotal.setWeight(incomingTotal.getWeight()+record.getWeight());
            incomingCount++;

            if (record.getPosition() == 1) {
                incomingIntraTotal.setWeight(incomingIntraTotal.getWeight() + record.getWeight());
                incomingIntraCount++;
            }
            else {
                incomingExtraTotal.setWeight(incomingExtraTotal.getWeight()+record.getWeight());
                incomingExtraCount ++;
            }
        }
    }

    // Call and SMS totals: addRecord counts types 0 and 2 (calls) as outgoing and 1 and 3 (SMS) as
    // incoming.

    public AppUsageInfo getCallTotal() {
        return outgoingTotal;
    }

    public AppUsageInfo getSmsTotal() {
        return incomingTotal;
    }

    public AppUsageInfo getIntraCall() {
        return outgoingIntraTotal;
    }

    public AppUsageInfo getExtraCall() {
        return outgoingExtraTotal;
    }

    public AppUsageInfo getIntraSms() {
        return incomingIntraTotal;
    }

    public AppUsageInfo getExtraSms() {
        return incomingExtraTotal;
    }
}
