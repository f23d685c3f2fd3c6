/*
 * Holds one message row as MessageStore reads and writes it: id, time, type, content, read flag
 * and three code strings.
 */
package com.renrelin.data;

public class MessageRecord {
    /**
     * Row id from column 0; markAsRead selects messages by it.
     */
    private int id;
    private long time;
    private String type;
    private String content;
    private String customerCode;
    /**
     * 0 marks the message unread for MessageStore.countUnread, and markAsRead sets it to 1.
     */
    private int isReaded;
    private String serviceCode;
    private String subServiceCode;

    public void setId(int nId) {
        this.id = nId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSubServiceCode(String subServiceCode) {
        this.subServiceCode = subServiceCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getSubServiceCode() {
        return subServiceCode;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public int getId() {
        return id;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }
}
