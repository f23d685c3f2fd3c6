/*
 * Holds one deposit reminder built from JSON or restored from a Parcel. title is not read from
 * JSON and gets a value only through setTitle or the parcel, so a JSON-built instance has a null
 * title until it is set.
 */
package com.renrelin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DepositRemind implements Parcelable {
    private long id;
    private String type;
    private String desc;
    private String title;
    private long createDate;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is id, type, desc, title, createDate, and it must match the private parcel
        // constructor field for field.
        parcel.writeLong(id);
        parcel.writeString(type);
        parcel.writeString(desc);
        parcel.writeString(title);
        parcel.writeLong(createDate);
    }

    public DepositRemind() {

    }

    private void populateFromJson(JSONObject json) {
        this.id                  = json.optLong("id");
        this.type                = json.optString("type");
        this.desc                = json.optString("desc");
        // The creation time comes from the "create_date" key and is 0 when the key is absent;
        // missing string keys give empty strings.
        this.createDate          = json.optLong("create_date");
    }

    public DepositRemind(JSONObject jsonObject) {
        populateFromJson(jsonObject);
    }

    private DepositRemind(Parcel parcel) {
        this.id = parcel.readLong();
        this.type = parcel.readString();
        this.desc = parcel.readString();
        this.title = parcel.readString();
        this.createDate = parcel.readLong();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel through the private
     * constructor.
     */
    public static final Creator<DepositRemind> CREATOR = new Creator<DepositRemind>() {
        @Override
        public DepositRemind createFromParcel(Parcel parcel) {
            return new DepositRemind(parcel);
        }

        @Override
        public DepositRemind[] newArray(int i) {
            return new DepositRemind[i];
        }
    };
}
