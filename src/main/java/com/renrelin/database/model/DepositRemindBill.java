/*
 * Carries a code and a label through a Parcel. code comes from the constructor, while label has no
 * setter and is filled only when read back from a parcel, so it stays null otherwise.
 */
package com.renrelin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DepositRemindBill implements Parcelable {
    private String code;

    private String label;

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Code first, then label, the same order the parcel constructor reads them.
        parcel.writeString(code);
        parcel.writeString(label);
    }

    public DepositRemindBill() {

    }
    public DepositRemindBill(String code) {
        this.code = code;
    }

    private DepositRemindBill(Parcel parcel) {
        this.code = parcel.readString();
        this.label = parcel.readString();
    }

    public static final Creator<DepositRemindBill> CREATOR = new Creator<DepositRemindBill>() {
        @Override
        public DepositRemindBill createFromParcel(Parcel parcel) {
            return new DepositRemindBill(parcel);
        }

        @Override
        public DepositRemindBill[] newArray(int i) {
            return new DepositRemindBill[i];
        }
    };
}
