/*
 * Holds one bill reminder that is read from a JSON object or passed between Android components as
 * a Parcelable. JSON fills id, price, title and desc, while enabled travels only through the
 * parcel and setEnabled.
 */
package com.renrelin.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BillRemind implements Parcelable {
    private long id;
    private int price;
    private String title;
    private String desc;
    /**
     * Starts true, and the JSON constructor does not set it, so every reminder built from JSON
     * begins enabled.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDesc() {
        return desc;
    }

    public long getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The parcel constructor reads in this exact order, with enabled as a byte of 1 or 0;
        // reordering either side shifts every later field.
        parcel.writeLong(id);
        parcel.writeInt(price);
        parcel.writeString(title);
        parcel.writeString(desc);
        parcel.writeByte((byte) (enabled ? 1 : 0));
    }

    public BillRemind() {

    }

    private void populateFromJson(JSONObject json) {
        // Missing keys give 0 for id and price and an empty string for title and desc.
        this.id                  = json.optLong("id");
        this.price               = json.optInt("price");
        this.title               = json.optString("title");
        this.desc                = json.optString("desc");
    }

    public BillRemind(JSONObject jsonObject) {
        populateFromJson(jsonObject);
    }

    private BillRemind(Parcel parcel) {
        this.id = parcel.readLong();
        this.price = parcel.readInt();
        this.title = parcel.readString();
        this.desc = parcel.readString();
        this.enabled = parcel.readByte() != 0;
    }

    public static final Creator<BillRemind> CREATOR = new Creator<BillRemind>() {
        @Override
        public BillRemind createFromParcel(Parcel parcel) {
            return new BillRemind(parcel);
        }

        @Override
        public BillRemind[] newArray(int i) {
            return new BillRemind[i];
        }
    };
}
