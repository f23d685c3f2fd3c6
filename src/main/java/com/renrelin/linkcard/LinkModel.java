/*
 * Holds the bank code and four card-link form values as strings and makes them Parcelable so they
 * can travel in an Intent or Bundle. CREATOR rebuilds an instance through the private Parcel
 * constructor.
 */
package com.renrelin.linkcard;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkModel implements Parcelable {
    public static final Parcelable.Creator<LinkModel> CREATOR = new Parcelable.Creator<LinkModel>() {
        @Override
        public LinkModel createFromParcel(Parcel input) {
            return new LinkModel(input);
        }

        @Override
        public LinkModel[] newArray(int input) {
            // Returns an array of the requested size with every slot null, as Parcelable arrays
            // require.
            return new LinkModel[input];
        }
    };
    private String bankCode;
    private String cardNumber;
    private String fullName;
    private String identityNumber;
    private String issueDate;

    public LinkModel(String bankCode, String cardNumber, String fullName, String identityNumber, String issueDate) {
        this.bankCode = bankCode;
        this.cardNumber = cardNumber;
        this.fullName = fullName;
        this.identityNumber = identityNumber;
        this.issueDate = issueDate;
    }

    // Reads the fields in the order writeToParcel writes them
    private LinkModel(Parcel input) {
        this.bankCode = input.readString();
        this.cardNumber = input.readString();
        this.fullName = input.readString();
        this.identityNumber = input.readString();
        this.issueDate = input.readString();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getBankCode() {
        return bankCode;
    }

    @Override
    public int describeContents() {
        // Zero, since only strings are written and no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.bankCode);
        parcel.writeString(this.cardNumber);
        parcel.writeString(this.fullName);
        parcel.writeString(this.identityNumber);
        parcel.writeString(this.issueDate);
    }
}
