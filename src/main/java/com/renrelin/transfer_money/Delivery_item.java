/*
 * Extends the transfer record with delivery data (times, fees, package count, status, notes,
 * rating) and makes the whole object Parcelable so it can move between Android components. The
 * parcel holds the parent's fields first, then this class's fields. The Parcel constructor reads
 * them back in the same order by calling super(in) before its own reads. Any added field must be
 * written and read at the same position in both methods.
 */
package com.renrelin.transfer_money;

import android.os.Parcel;
import android.os.Parcelable;

public class Delivery_item extends Transfer_item implements Parcelable {
    private long startTime;
    private long endTime;
    private int serviceType;
    private String pickupNote;
    private int codFlag;
    private long deliveryFee;
    private int packageCount;
    private long insurance;
    private long declaredValue;
    private String trackingCode;
    private int deliveryStatus;
    private String signature;
    private int rating;
    /**
     * priority starts at -1 and reason at an empty string for objects built with the no-argument
     * constructor; a parcel restores whatever was written.
     */
    private int priority = -1;
    private String reason = "";
    private String deliveryNote;
    private String receiverNote;
    private long distance;
    private long updatedTime2;
    /**
     * Stores into this class's own updatedTime2 rather than the parent's updatedTime, so on a
     * Delivery_item only updatedTime2 follows this setter and the parent's copy keeps its previous
     * value.
     */
    @Override
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime2 = updatedTime;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(serviceType);
        dest.writeString(pickupNote);
        dest.writeInt(codFlag);
        dest.writeLong(deliveryFee);
        dest.writeInt(packageCount);
        dest.writeLong(insurance);
        dest.writeLong(declaredValue);
        dest.writeString(trackingCode);
        dest.writeInt(deliveryStatus);
        dest.writeString(signature);
        dest.writeInt(rating);
        dest.writeInt(priority);
        dest.writeString(deliveryNote);
        dest.writeString(receiverNote);
        dest.writeLong(distance);
        dest.writeLong(updatedTime2);
        dest.writeString(reason);
    }
    public Delivery_item() {
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<Delivery_item> CREATOR = new Creator<Delivery_item>() {
        @Override
        public Delivery_item createFromParcel(Parcel in) {
            return new Delivery_item(in);
        }
        @Override
        public Delivery_item[] newArray(int size) {
            return new Delivery_item[size];
        }
    };
    /**
     * super(in) must consume the parent's block before these reads, and reason is read last
     * because writeToParcel writes it last.
     */
    protected Delivery_item(Parcel in) {
        super(in);
        startTime = in.readLong();
        endTime = in.readLong();
        serviceType = in.readInt();
        pickupNote = in.readString();
        codFlag = in.readInt();
        deliveryFee = in.readLong();
        packageCount = in.readInt();
        insurance = in.readLong();
        declaredValue = in.readLong();
        trackingCode = in.readString();
        deliveryStatus = in.readInt();
        signature = in.readString();
        rating = in.readInt();
        priority = in.readInt();
        deliveryNote = in.readString();
        receiverNote = in.readString();
        distance = in.readLong();
        updatedTime2 = in.readLong();
        reason = in.readString();
    }

}
