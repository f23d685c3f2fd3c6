package com.renrelin.data;

/**
 * Holds one row of the packages table as PackageDao fills it. Until a setter runs, numeric fields
 * are 0, strings null and active false.
 */
public class PackageInfo2 {

    private int id;
    private String name;
    private String code;
    private String description;
    /**
     * Price, discount, rate, bonus, limit and validity are floats read with getFloat, so stored
     * decimals keep only float precision.
     */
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
     * Stays false unless PackageDao reads exactly 1 from column 17. Any other stored value,
     * including 2 or -1, also leaves it false.
     */
    private boolean active = false;
    /**
     * Loaded from column 8 of the packages row.
     */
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
    public void setFee(float fee) {
    }

    public void setTax(float tax) {
    }

    public void setCashback(float v) {
    }

    public void setHandlingFee(float v) {
    }
}
