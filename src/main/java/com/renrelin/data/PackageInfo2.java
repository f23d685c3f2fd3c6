/*
 * Holds one row of the packages table as plain fields filled positionally by PackageDao, and
 * offers two sets of accessors over that same storage: generic ones such as getPrice and getLimit,
 * and column-named ones such as getIntraCostPerMinute and getSubscriptionFee. Because each alias
 * reads or writes the same field as its partner, a value set through one name is seen through the
 * others. The custom flag is the only state not loaded from the table, and four setters accept
 * values and discard them.
 */
package com.renrelin.data;

public class PackageInfo2 {

    private int id;
    private String name;
    private String code;
    private String description;
    private float price;
    private float discount;
    private int type;
    private float rate;
    private float bonus;
    private float limit;
    private float validity;
    private String detail;
    private String network;
    /**
     * Starts false; PackageDao sets it only when the stored value is exactly 1, so a stored 0 or 2
     * reads as false.
     */
    private boolean active = false;
    private int sortOrder;

    public PackageInfo2() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public float getDiscount() {
        return discount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public float getPrice() {
        return price;
    }

    public float getRate() {
        return rate;
    }

    public String getNetwork() {
        return network;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBonus(float bonus) {
        this.bonus = bonus;
    }

    public float getLimit() {
        return limit;
    }

    public String getDetail() {
        return detail;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    public void setValidity(float validity) {
        this.validity = validity;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public float getBonus() {
        return bonus;
    }

    public float getValidity() {
        return validity;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    /**
     * setFee, setTax, setCashback and setHandlingFee have empty bodies and no matching fields, so
     * the values PackageDao passes them are dropped and no getter can return them.
     */
    public void setFee(float fee) {
    }

    public void setTax(float tax) {
    }

    public void setCashback(float v) {
    }

    public void setHandlingFee(float v) {
    }

    /** Not a packages column: marks the user's own package kept by UserInfoStore.saveNetworkInfo. */
    private boolean custom;

    // The packages columns under their own names. PackageDao fills the fields above by column
    // position: network into name, is_prepaid into type, name into detail, intra_cost_per_minute
    // into price, extra_cost_per_minute into discount, first_block into sortOrder, intra_sms_cost
    // into rate, extra_sms_cost into bonus, roaming_sms_cost into validity, monthly_cost into limit,
    // short_intro into code, intro into network, is_switchable into active, switch_sms into
    // description.

    public String getCarrier() {
        // Returns the same field as getName, so it and setName always agree.
        return name;
    }

    public String getIntro() {
        return network;
    }

    /**
     * Overwrites network, so getNetwork changes with it.
     */
    public void setIntro(String intro) {
        this.network = intro;
    }

    public String getShortIntro() {
        return code;
    }

    public void setShortIntro(String shortIntro) {
        this.code = shortIntro;
    }

    /**
     * Same field as getType; PackageDao lists rows by this value descending, so for values 1 and 0
     * the rows with 1 come first.
     */
    public int getIsPrePaid() {
        return type;
    }

    public void setIsPrePaid(int isPrePaid) {
        this.type = isPrePaid;
    }

    public float getIntraCostPerMinute() {
        return price;
    }

    public void setIntraCostPerMinute(float intraCostPerMinute) {
        this.price = intraCostPerMinute;
    }

    public float getExtraCostPerMinute() {
        return discount;
    }

    public void setExtraCostPerMinute(float extraCostPerMinute) {
        this.discount = extraCostPerMinute;
    }

    public float getIntraSmsCost() {
        return rate;
    }

    public void setIntraSmsCost(float intraSmsCost) {
        this.rate = intraSmsCost;
    }

    public float getExtraSmsCost() {
        return bonus;
    }

    public void setExtraSmsCost(float extraSmsCost) {
        this.bonus = extraSmsCost;
    }

    public float getRoamingSmsCost() {
        return validity;
    }

    public void setRoamingSmsCost(float roamingSmsCost) {
        this.validity = roamingSmsCost;
    }

    /**
     * Reads price, like getPrice and getIntraCostPerMinute: after setIntraCostPerMinute(0.5f), all
     * three return 0.5. The four getters below pair the same way with discount, rate, bonus and
     * validity.
     */
    public float getOnNetCallPrice() {
        return price;
    }

    public float getOffNetCallPrice() {
        return discount;
    }

    public float getOnNetSmsPrice() {
        return rate;
    }

    public float getOffNetSmsPrice() {
        return bonus;
    }

    public float getInternationalSmsPrice() {
        return validity;
    }

    /**
     * Reads limit, the same value getLimit returns.
     */
    public float getSubscriptionFee() {
        return limit;
    }

    /** Seconds billed at least for a call (first_block). */
    public int getMinimumChargeSeconds() {
        return sortOrder;
    }

    /**
     * PackageDao never sets this, so every object it builds reports false until setCustom(true) is
     * called.
     */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
