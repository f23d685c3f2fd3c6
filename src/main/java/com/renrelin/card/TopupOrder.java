/*
 * Holds the details of one top-up order as plain fields with getters and setters, without any
 * checks or derived values; the ints and the timestamp start at zero and the strings at null until
 * set.
 */
package com.renrelin.card;

public class TopupOrder {
    /**
     * Static and not final, so reassigning it changes the value seen by every instance.
     */
    public static String TOPUP_PREFIX= "TTDIEN";
    int carrierId;
    int priceId;
    String cardName;
    String description;
    String imageUrl;
    String providerName;
    /**
     * Stored and returned as given; no unit or clock is applied here.
     */
    long timestamp;

    /**
     * Ignores its index and changes no field.
     */
    public void clearReserved(int index) {
        // No-op.
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }



    public int getCarrierId() {
        return carrierId;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
