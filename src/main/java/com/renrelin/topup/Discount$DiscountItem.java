package com.renrelin.topup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable voucher entry built from the server voucher list.
 */
public class Discount$DiscountItem implements Parcelable{

    private String description,voucherCode,shortDesc;

    public Discount$DiscountItem() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    /**
     * The write order (voucherCode, description, shortDesc) must match the read order in the
     * Parcel constructor, or the fields swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(voucherCode);
        dest.writeString(description);
        dest.writeString(shortDesc);
    }

    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected Discount$DiscountItem(Parcel in) {
        this.voucherCode = in.readString();
        this.description = in.readString();
        this.shortDesc = in.readString();
    }



    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Always returns an empty string, so it shows none of the fields.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Discount$DiscountItem> CREATOR = new Parcelable.Creator<Discount$DiscountItem>() {
        public Discount$DiscountItem createFromParcel(Parcel in) {
            return new Discount$DiscountItem(in);
        }

        public Discount$DiscountItem[] newArray(int size) {
            return new Discount$DiscountItem[size];
        }
    };
}
