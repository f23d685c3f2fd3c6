/*
 * Models one sender's messages and classifies them. classify walks the messages in list order,
 * treating a message that passes parseRegistration as a registration and, failing that, one that
 * passes isCancellation as a cancellation. Each registration becomes latestMessage, supplies the
 * prices and may fill serviceCode and shortCode from fixed reply patterns. Every match overwrites
 * status, so the final status follows the last matching message. The static helpers also work on a
 * single message without a service, as VasSmsReceiver uses them.
 */
package com.renrelin.vas;

import com.renrelin.data.AppUsageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VasService implements Comparable<VasService>{
    /**
     * Starts as UNKNOWN and stays so if no message in the list passes either test.
     */
    private int status = Status.UNKNOWN;
    private String sender, content;
    private boolean active;
    private List<AppUsageInfo> messages;
    private List<AppUsageInfo> matchedMessages;
    private List<String> prices;

    private String shortCode, serviceCode;
    AppUsageInfo latestMessage;
    /**
     * Shared hand-off slot, set when a row is tapped on the auto-check screen just before the
     * history screen opens.
     */
    public static VasService selected;

    public static interface Status {
        int CANCELLED = 1; //huy thanh cong
        int REGISTERED = 0; //dang ky thanh cong, khong huy
        int UNKNOWN = 2;
    }

    public VasService() {
    }

    public String getSender() {
        return sender;
    }

    public List<AppUsageInfo> getMatchedMessages() {
        return matchedMessages;
    }

    public List<String> getPrices() {
        return prices;
    }

    public int getStatus() {
        return status;
    }

    public boolean isActive() {
        return active;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getContent() {
        return content;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessages(List<AppUsageInfo> messages) {
        this.messages = messages;
    }

    @Override
    public int compareTo(VasService another) {
        // The arguments are reversed, so newer latestMessage timestamps sort first; both services
        // need latestMessage set by classify, or this throws NullPointerException.
        return new Long(another.latestMessage.getTimestamp()).compareTo(latestMessage.getTimestamp());
    }

    public void classify() {
        // Each price pattern captures an amount, optional decimals, then d/ and anything lazily up
        // to a fixed unit word, e.g. 3000d/1 ngay is captured whole.
        List<Pattern> pricePatterns = new ArrayList<Pattern>();
        pricePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/.*?ngay)"));
        pricePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/.*?tuan)"));
        pricePatterns.add(Pattern.compile("(\\d+(\\.\\d+)?d/.*?thang)"));
        List<Pattern> cancellationPatterns = new ArrayList<Pattern>();
        // Tried in order; the de huy forms come first because the plain forms stretch group 1 up
        // to gui, e.g. soan huy abc de huy gui 123 gives HUY ABC with the first pattern but HUY
        // ABC DE HUY with the third.
        cancellationPatterns.add(Pattern.compile("soan (huy.*?) de huy.* gui (\\d+)"));
        cancellationPatterns.add(Pattern.compile("soan tin (huy.*?) de huy.* gui (\\d+)"));
        cancellationPatterns.add(Pattern.compile("soan (huy.*?) gui (\\d+)"));
        cancellationPatterns.add(Pattern.compile("soan tin (huy.*?) gui (\\d+)"));
        matchedMessages = new ArrayList<AppUsageInfo>();
        int i = 0;
        for (AppUsageInfo message : messages) {
            if (parseRegistration(message, cancellationPatterns, this)) {
                matchedMessages.add(message);
                latestMessage = message;
                status = Status.REGISTERED;
                prices = extractPrices(message, pricePatterns);
                int j = i;
                AppUsageInfo cur;
                while (j > 0) {
                    j--;
                    cur = messages.get(i);
                    if (cur.getRank() == 1) {
                        long delta = message.getTimestamp() - cur.getTimestamp();
                        // 30 * 60 * 1000 is 1,800,000 ms, thirty minutes.
                        if (delta <= 30 * 60 * 1000) {
                            break;
                        }
                    }
                }
            } else {
                // Only messages that are not registrations are checked for cancellation.
                if (isCancellation(message)) {
                    status = Status.CANCELLED;
                }
            }
            i++;
        }
    }

    public static List<String> extractPrices(AppUsageInfo message, List<Pattern> pricePatterns) {
        List<String> prices = new ArrayList<String>();
        for (Pattern p : pricePatterns) {
            // Matches run on the summary as stored, not lower-cased, so the unit words must be
            // lower case in the text; all matches of one pattern are added before those of the
            // next.
            Matcher matcher = p.matcher(message.getSummary());
            while (matcher.find()) {
                prices.add(matcher.group(1));
            }
        }
        return prices;
    }

    public static boolean parseRegistration(AppUsageInfo message, List<Pattern> cancellationPatterns, VasService vasService) {
        // Messages with rank 1 are never registrations.
        if (message.getRank() == 1) return false;
        String lower = message.getSummary().toLowerCase();
        if (lower.contains("dang ky thanh cong") || lower.contains("da dang ky") || lower.contains("dang ky dich vu thanh cong")
                || lower.contains("dang ky dv thanh cong") || lower.contains("dk thanh cong") || lower.contains("kich hoat thanh cong")
                || lower.contains("gia han thanh cong")
                ) {
            // With null patterns or a null service only the phrase test runs and nothing is
            // written; VasSmsReceiver calls it that way.
            if (cancellationPatterns != null && vasService != null) {
                List<String> extractedCodes = new ArrayList<String>();
                for (Pattern p : cancellationPatterns) {
                    Matcher m = p.matcher(lower);
                    // The first pattern that finds a match wins; if none matches, the service
                    // keeps the codes it already had.
                    if (m.find()) {
                        vasService.serviceCode = m.group(1);
                        if (vasService.serviceCode != null) vasService.serviceCode = vasService.serviceCode.toUpperCase();
                        vasService.shortCode = m.group(2);
                        break;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isCancellation(AppUsageInfo message) {
        if (message.getRank() == 1) return false;
        String lower = message.getSummary().toLowerCase();
        if (lower.contains("huy thanh cong") || lower.contains("da huy")) {
            return true;
        }
        return false;
    }
}
