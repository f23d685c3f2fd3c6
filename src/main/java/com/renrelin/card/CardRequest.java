/*
 * Carries one top-up or card-purchase request as a Serializable bean, together with shared code
 * constants for carriers, payment kinds and request types. Setters and getters fill and read the
 * fields. getTotalAmount works out the charged sum from the request type, and accumulate and
 * subtract use that sum to keep running count and total figures on one request built from others.
 * The static label methods turn carrier and request-type codes into display text.
 */
package com.renrelin.card;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so a whole request can travel through fragment arguments;
 * PaymentConfirmFragment reads it back with getSerializable under the key "request".
 */
public class CardRequest implements Serializable {

    public static String CARRIER_VIETTEL = "VTT";
    public static String CARRIER_MOBIFONE = "VMS";
    public static String CARRIER_VINAPHONE = "VNP";
    public static String CARRIER_VIETNAMOBILE = "VNM";
    public static String CARRIER_BEELINE = "BEE";
    public static String CARRIER_ZING = "ZING";
    public static String CARRIER_VCOIN = "VCOIN";
    public static String CARRIER_GATE = "GATE";
    public static String CARRIER_ONCASH = "ONCASH";
    public static String CARRIER_GARENA = "GARENA";
    /**
     * Left at the Java default of 0, so a request whose prepaid field was never set reads as
     * PAID_NONE.
     */
    public static int PAID_NONE;
    public static int PAID_PREPAID = 1;
    public static int PAID_POSTPAID = 2;
    public static int MAX_RETRY = 9;
    public static int DEFAULT_LIMIT = 10;
    /** Status of a request the server has not handled yet ("Đang chờ xử lý"). */
    public static int zeroCounter = 0;
    public static String TOPUP_SLOW = "NAP_CHAM";
    public static String TOPUP_FAST = "NAP_NHANH";
    public static String TOPUP_PROMO = "NAP_VAO_KM";
    public static String TOPUP_POSTPAID_SLOW = "NAP_CHAM_TRASAU";
    public static String CARD_PURCHASE = "TOPUP_CARD";
    public static String PAY_ELECTRIC_BILL = "TTDIEN";
    public static String PAY_BILL = "PAYBILL";

    String accountNumber;
    int amount;
    String customerName;
    String description;
    boolean debit;
    String carrier;
    long time;
    String requestType;
    String name;
    int count;
    String email;
    /**
     * Running sum changed only by setTotal, accumulate and subtract; it starts at 0 and goes
     * negative if more is subtracted than was added.
     */
    int total = 0;
    int quantity;
    int price;
    int prepaid;
    boolean confirmed;
    String phoneNumber;

    List<CardInfo2> items;

    List<TopupTransaction> extras;

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getEmail() {
        return email;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public int getCount() {
        return count;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * For CARD_PURCHASE the amount is per card, so the sum is amount times quantity: amount 50000
     * and quantity 3 give 150000. Any other request type, including a null one, returns amount
     * alone. The int product is not widened, so very large values wrap around.
     */
    public int getTotalAmount() {
        if (CARD_PURCHASE.equals(requestType)) {
            return amount * quantity;
        }
        return amount;
    }

    public int getPrepaid() {
        return prepaid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        // A null description comes back as an empty string, so callers can put it straight into a
        // TextView.
        return description == null ? "" : description;
    }

    public String getRequestType() {
        return requestType;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isDebit() {
        return debit;
    }

    /**
     * Maps a carrier code to its display name by exact, case-sensitive comparison; "VMSDATA" has
     * no constant but is still recognised. Unknown codes come back unchanged, and a null telco
     * throws NullPointerException because equals is called on it.
     */
    public static String getCarrierLabel(String telco) {
        if (telco.equals(CARRIER_VIETTEL)) {
            return "Viettel";
        } else if (telco.equals(CardRequest.CARRIER_VINAPHONE)) {
            return "Vina";
        } else if (telco.equals(CardRequest.CARRIER_MOBIFONE)) {
            return "Mobi";
        } else if (telco.equals(CardRequest.CARRIER_VIETNAMOBILE)) {
            return "VNMobile";
        } else if (telco.equals(CardRequest.CARRIER_BEELINE)) {
            return "Beeline";
        } else if (telco.equals(CardRequest.CARRIER_ZING)) {
            return "VinaGame";
        } else if (telco.equals(CardRequest.CARRIER_VCOIN)) {
            return "VTC";
        } else if (telco.equals(CardRequest.CARRIER_GATE)) {
            return "FPT";
        } else if (telco.equals(CardRequest.CARRIER_ONCASH)) {
            return "Net2E";
        } else if (telco.equals(CardRequest.CARRIER_GARENA)) {
            return "Garena";
        } else if (telco.equals("VMSDATA")) {
            return "3G Mobi";
        } else {
            return telco;
        }
    }

    /**
     * Maps a request type to its Vietnamese display label; any type not matched above, PAY_BILL
     * included, yields an empty string. The argument must not be null, since equals is called on
     * it.
     */
    public static String getTopupLabel(String type) {
        if (type.equals(CardRequest.TOPUP_SLOW)) {
            return "Nạp chậm";
        } else if (type.equals(CardRequest.TOPUP_FAST)) {
            return "Nạp ngay";
        } else if (type.equals(CardRequest.TOPUP_PROMO)) {
            return "Nạp vào KM";
        } else if (type.equals(CardRequest.TOPUP_POSTPAID_SLOW)) {
            return "Nạp trả sau";
        } else if (type.equals(CardRequest.CARD_PURCHASE)) {
            return "Mua mã thẻ";
        } else if (type.equals(CardRequest.PAY_ELECTRIC_BILL)) {
        }
        return "";
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPrepaid(int prepaid) {
        this.prepaid = prepaid;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public int getPrice() {
        return price;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setDebit(boolean debit) {
        this.debit = debit;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Adds the other request's count and its getTotalAmount to this one, so a purchase of 3 cards
     * at 50000 adds 150000 to total, not 50000. The other request is only read.
     */
    public void accumulate(CardRequest cardRequest) {
        count += cardRequest.count;
        total += cardRequest.getTotalAmount();
    }

    public void ignoreDebit(boolean debit) {
    }

    public void ignoreTime(long time) {
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Exact inverse of accumulate: subtracting a request that was accumulated earlier restores
     * both count and total.
     */
    public void subtract(CardRequest cardRequest) {
        count -= cardRequest.count;
        total -= cardRequest.getTotalAmount();
    }

    public List<CardInfo2> getItems() {
        return items;
    }

    public void setItems(List<CardInfo2> items) {
        this.items = items;
    }

    /** The top-up type (TOPUP_SLOW, TOPUP_POSTPAID_SLOW, ...), kept as the request type. */
    public String getType() {
        return getRequestType();
    }

    public void setType(String type) {
        setRequestType(type);
    }

    /**
     * True only for PAID_PREPAID (1); both PAID_POSTPAID and the unset PAID_NONE (0) read as
     * false.
     */
    public boolean isPrepaid() {
        return getPrepaid() == PAID_PREPAID;
    }

    /**
     * Boolean overload: true stores 1 and false stores 2, so after this call the value is never
     * PAID_NONE.
     */
    public void setPrepaid(boolean prepaid) {
        setPrepaid(prepaid ? PAID_PREPAID : PAID_POSTPAID);
    }

}
