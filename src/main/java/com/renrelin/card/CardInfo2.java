/*
 * Holds one card from a purchase request, filled setter by setter from a list_card entry in
 * CardRequestHistoryFragment.parseRequests. Its package-visible read flag decides whether the
 * request is drawn as confirmed, and toString joins the code and serial.
 */
package com.renrelin.card;

public class CardInfo2 {

    int id;
    int schedulerId;
    private String code;
    private String serial;
    String provider;
    /**
     * 0 means unread. CardRedeemCallback sets it to 1 once the server accepts the read update.
     */
    int read;
    long expiredDate;

    public static int startIndex = 1;
    public static int sequence = 0;

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return this.id;
    }

    public int getSchedulerId()
    {
        return this.schedulerId;
    }

    public String getSerial() {
        return serial;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return "Mã: " + code + " Serial: " + serial;
    }

    public String getCode() {
        return code;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setSchedulerId(int schedulerId) {
        this.schedulerId = schedulerId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
