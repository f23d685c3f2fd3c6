/*
 * Area record holding a name, a numeric code and a region string, with no setters, and Parcelable
 * so it can be nested inside transfer records. getCode and getId return the same code, and region
 * has no getter.
 */
package com.renrelin.transfer_money;

import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceSearchModel implements Parcelable {
    private String name;
    private int code;
    private String region;

    public ProvinceSearchModel(String name, int code, String region) {
        this.name = name;
        this.code = code;
        this.region = region;
    }
    public int getCode() {
        return code;
    }

    /**
     * The area id; the same number as getCode.
     */
    public int getId() {
        return code;
    }

    public String getName() {
        return name;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, code and region in that order, which the Parcel constructor must mirror; the
     * flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeInt(code);
        parcel.writeString(region);
    }

    protected ProvinceSearchModel(Parcel in) {
        name = in.readString();
        code = in.readInt();
        region = in.readString();
    }

    public static final Creator<ProvinceSearchModel> CREATOR = new Creator<ProvinceSearchModel>() {
        @Override
        public ProvinceSearchModel createFromParcel(Parcel in) {
            return new ProvinceSearchModel(in);
        }

        @Override
        public ProvinceSearchModel[] newArray(int size) {
            return new ProvinceSearchModel[size];
        }
    };
}
