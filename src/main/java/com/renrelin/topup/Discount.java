/*
 * Holds voucher data as Parcelable items so a chosen voucher can travel between screens in a
 * Bundle. DiscountItem keeps three strings, filled either through its setters or from a Parcel,
 * and writes them back in one fixed order that its Parcel constructor reads in the same order.
 */
package com.renrelin.topup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vouchers of the phone top-up (voucher/get-list): DiscountListFragment lists DiscountItems and
 * hands the chosen one to PhoneTopupConfirmFragment.
 */
public class Discount {

    public static class DiscountItem implements Parcelable{

        private String description,voucherCode,shortDesc;

        /**
         * Leaves all three fields null until the setters fill them.
         */
        public DiscountItem() {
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

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (voucherCode, description, shortDesc) must match the read order in
            // the Parcel constructor; otherwise the values land in the wrong fields.
            dest.writeString(voucherCode);
            dest.writeString(description);
            dest.writeString(shortDesc);
        }

        protected DiscountItem(Parcel in) {
            this.voucherCode = in.readString();
            this.description = in.readString();
            this.shortDesc = in.readString();
        }



        public String getDescription() {
            return description;
        }

        @Override
        public String toString() {
            return "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android finds this static field by name to rebuild items and arrays of items from a
         * Parcel.
         */
        public static final Parcelable.Creator<DiscountItem> CREATOR = new Parcelable.Creator<DiscountItem>() {
            public DiscountItem createFromParcel(Parcel in) {
                return new DiscountItem(in);
            }

            public DiscountItem[] newArray(int size) {
                return new DiscountItem[size];
            }
        };
    }
}
