package com.renrelin.promotion;

/**
 * The promotion kept in preferences (UserInfoStore.savePromotionInfo / loadUserInfo): its period,
 * in seconds, and its text. Promotion adds the carrier, title and image to it.
 */
public class PromotionInfo {

    private long startTime;
    private long endTime;
    private String content;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
