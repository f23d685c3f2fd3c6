/*
 * Builds top-up records from a list of usage messages by matching carrier-specific regular
 * expressions, and formats them as text. parseRecords compiles the balance and promotion patterns
 * for the given carrier key, uses sumAmounts to pull numbers out of each message, and attaches
 * promotion messages to the latest top-up record. Records order by timestamp through compareTo.
 */
package com.renrelin.charge;

import com.renrelin.data.AppUsageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChargeRecord implements Comparable<ChargeRecord>{
    private long time;
    private String content;
    private int balance;
    private String promoContent;
    private long promoTime;
    private int promoAmount;
    private int promoPercent;

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPromoTime(long promoTime) {
        this.promoTime = promoTime;
    }

    public void setPromoAmount(int amount) {
        this.promoAmount = amount;
    }

    public void setPromoPercent(int percent) {
        this.promoPercent = percent;
    }

    public String getContent() {
        return content;
    }

    public int getBalance() {
        return balance;
    }

    public long getTime() {
        return time;
    }

    public int getPromoAmount() {
        return promoAmount;
    }

    public int getPromoPercent() {
        return promoPercent;
    }

    public String getPromoContent() {
        return promoContent;
    }

    public void setPromoContent(String promoContent) {
        this.promoContent = promoContent;
    }

    /**
     * Prints the amount when promoAmount is positive and otherwise the percent, so a record with
     * no promotion shows 0%; both timestamps use the default time zone.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        builder.append("Tai khoan ");
        builder.append(this.balance);
        builder.append("\n");
        builder.append("Khuyen Mai ");
        if (this.promoAmount > 0) {
            builder.append(this.promoAmount);
        } else {
            builder.append(this.promoPercent).append("%");
        }
        builder.append("\n ").append(this.getContent()).append(" ").append(dateFormat.format(new Date(this.time)));
        builder.append("\n ").append(this.getPromoContent()).append(" ").append(dateFormat.format(new Date(this.promoTime)));

        return builder.toString();
    }

    // Sums the first group of every match of the first pattern that matches the message.
    public static int sumAmounts(AppUsageInfo info, List<Pattern> patterns) {
        // Groups that are not valid ints, including numbers too large for int, are skipped but
        // still count as a match, so later patterns are not tried. A message matching no pattern
        // gives 0.
        boolean matches = false;
        int sum = 0;
        for (Pattern p: patterns) {
            Matcher matcher = p.matcher(info.getSummary());
            while (matcher.find()) {
                matches = true;
                String amount = matcher.group(1);
                try {
                    sum += Integer.valueOf(amount);
                } catch (Exception ex) {

                }

            }
            if (matches) break;
        }

        if (!matches) {
            return 0;
        }

        return sum;
    }

    public static List<ChargeRecord> parseRecords(List<AppUsageInfo> usageList, String carrier) {
        Map<String, List<String>> balancePatterns = new HashMap<>();
        Map<String, List<String>> promoPatterns = new HashMap<>();
        balancePatterns.put("VIETTEL", new ArrayList<>(Arrays.asList("Quy khach co (\\d+)")));
        balancePatterns.put("MOBI", new ArrayList<>(Arrays.asList("So du hien tai la (\\d+)")));
        promoPatterns.put("VIETTEL", new ArrayList<>(Arrays.asList("(\\d+) d cong vao", "khuyen mai (\\d+)%")));
        promoPatterns.put("MOBI", new ArrayList<>(Arrays.asList("duoc cong them (\\d+)")));
        // An unknown carrier key makes the method return null rather than an empty list.
        List<String> balanceRegexes = balancePatterns.get(carrier);
        List<String> promoRegexes = promoPatterns.get(carrier);
        if (balanceRegexes == null) {
            return null;
        }

        if (promoRegexes == null) {
            return null;
        }

        List<ChargeRecord> records = new ArrayList<>();
        List<Pattern> patterns = new ArrayList<>();
        for (String content: balanceRegexes) {
            patterns.add(Pattern.compile(content));
        }

        List<Pattern> promoList = new ArrayList<>();
        for (String content: promoRegexes) {
            promoList.add(Pattern.compile(content));
        }
        // The window test needs a positive time difference, so the list is expected in ascending
        // timestamp order; a promotion arriving before its top-up is dropped.
        for (AppUsageInfo usage: usageList) {
            int balance = sumAmounts(usage, patterns);
            // A message with a balance always starts a new record; only messages without one are
            // checked for promotions, and those never become records themselves.
            if (balance > 0) {
                ChargeRecord record = new ChargeRecord();
                record.setBalance(balance);
                record.setTime(usage.getTimestamp());
                record.setContent(usage.getSummary());
                records.add(record);
            } else {
                // A promotion message within 10 minutes belongs to the previous top-up
                int promoAmount = sumAmounts(usage, promoList);
                // Promotions before any top-up have nothing to attach to. Example: a top-up at t
                // and a message with "20000 d cong vao" at t + 120000 ms give a gap under 600000,
                // so 20000 is stored as an amount; "khuyen mai 50%" would store 50 as a percent. A
                // later promotion in the same window overwrites the earlier content and time.
                if (promoAmount > 0 && records.size() > 0) {
                    ChargeRecord lastRecord = records.get(records.size()-1);
                    long timeDiff = usage.getTimestamp() - lastRecord.getTime();
                    if (timeDiff > 0 && timeDiff < 600000) {
                        lastRecord.setPromoContent(usage.getSummary());
                        lastRecord.setPromoTime(usage.getTimestamp());
                        // Values up to 100 are treated as a percentage
                        if (promoAmount <= 100) {
                            lastRecord.setPromoPercent(promoAmount);
                        } else {
                            lastRecord.setPromoAmount(promoAmount);
                        }
                    }
                }
            }
        }

        return records;
    }

    /**
     * Public and mutable; keyed by the same carrier strings as the pattern tables in parseRecords,
     * each with a one-element list of codes.
     */
    static public Map<String, List<String>> carrierCodes = new HashMap<>();
    static {
        carrierCodes.put("VIETTEL", new ArrayList<>(Arrays.asList("195")));
        carrierCodes.put("MOBI", new ArrayList<>(Arrays.asList("18001090")));
    }

    @Override
    public int compareTo(ChargeRecord o) {
        // Ascending by timestamp, so a sorted list has the oldest record first, which
        // ChargeHistoryAdapter then shows last.
        return Long.compare(this.time, o.getTime());
    }
}
