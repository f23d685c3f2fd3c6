/*
 * Data record for a money transfer order: sender and receiver contact fields, address parts as
 * ProvinceSearchModel objects, amount, fee, discount, timestamps and payment type, filled through
 * setters and read through getters. It is Parcelable. writeToParcel emits all strings and numbers
 * first and the six area objects last, and the Parcel constructor reads them back in exactly that
 * order. Delivery_item builds on this layout by calling the Parcel constructor first and appending
 * its own fields, so reordering or adding fields here also shifts every Delivery_item parcel.
 */
package com.renrelin.transfer_money;

import android.os.Parcel;
import android.os.Parcelable;

public class Transfer_item implements Parcelable {
    private String name;
    private String phone;
    private String email;
    private String remark;
    private String note;
    private int weight;
    private String receiverName;
    private String receiverPhone;
    private String street;
    private ProvinceSearchModel province;
    private ProvinceSearchModel district;
    private ProvinceSearchModel ward;
    private String wardName;
    private String senderPhone;
    private String senderAddress;
    private ProvinceSearchModel senderProvince;
    private ProvinceSearchModel senderDistrict;
    private ProvinceSearchModel senderWard;
    /**
     * discount starts at 0, paymentType at 1 and comment at an empty string for objects created
     * with the no-argument constructor; other fields start at Java defaults (null or 0).
     */
    private long discount = 0;
    /**
     * amount and quantity are protected so subclasses can read and set them directly; fee and
     * discount are stored separately and nothing here combines them.
     */
    protected long amount;
    protected int quantity;
    private long createdTime;
    private int paymentType = 1;
    private String comment = "";
    private long updatedTime;
    private long fee;

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setDistrict(ProvinceSearchModel district) {
        this.district = district;
    }

    public long getAmount() {
        return amount;
    }

    public void setDiscount(long discount) {
        this.discount = discount;
    }

    public void setSenderDistrict(ProvinceSearchModel senderDistrict) {
        this.senderDistrict = senderDistrict;
    }

    public long getDiscount() {
        return discount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ProvinceSearchModel getDistrict() {
        return district;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public ProvinceSearchModel getProvince() {
        return province;
    }

    public long getFee() {
        return fee;
    }

    public ProvinceSearchModel getSenderWard() {
        return senderWard;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getWardName() {
        return wardName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(remark);
        dest.writeString(note);
        dest.writeInt(weight);
        dest.writeString(receiverName);
        dest.writeString(receiverPhone);
        dest.writeString(street);
        dest.writeString(wardName);
        dest.writeString(senderPhone);
        dest.writeString(senderAddress);
        dest.writeLong(discount);
        dest.writeLong(amount);
        dest.writeInt(quantity);
        dest.writeLong(createdTime);
        dest.writeInt(paymentType);
        dest.writeString(comment);
        dest.writeLong(updatedTime);
        dest.writeLong(fee);
        // Nested area objects go last. Null is allowed, since Parcel's writeParcelable records a
        // null marker that readParcelable turns back into null. The flags value 1 is passed on,
        // but ProvinceSearchModel ignores it.
        dest.writeParcelable(province, 1);
        dest.writeParcelable(district, 1);
        dest.writeParcelable(ward, 1);
        dest.writeParcelable(senderProvince, 1);
        dest.writeParcelable(senderDistrict, 1);
        dest.writeParcelable(senderWard, 1);
    }

    public Transfer_item() {
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setSenderWard(ProvinceSearchModel senderWard) {
        this.senderWard = senderWard;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Needs ward, district and province to be non-null, since each getName call dereferences them;
     * a null street prints as "null". Uses the ward object's name, not wardName. Example: street
     * "5 A", ward W, district D and province P give "5 A, W, D, P".
     */
    public String getFullAddress() {
        return street+", "+ ward.getName()+", "+ district.getName() +", "+ province.getName();
    }

    protected Transfer_item(Parcel in) {
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        remark = in.readString();
        note = in.readString();
        weight = in.readInt();
        receiverName = in.readString();
        receiverPhone = in.readString();
        street = in.readString();
        wardName = in.readString();
        senderPhone = in.readString();
        senderAddress = in.readString();
        discount = in.readLong();
        amount = in.readLong();
        quantity = in.readInt();
        createdTime = in.readLong();
        paymentType = in.readInt();
        comment = in.readString();
        updatedTime = in.readLong();
        fee = in.readLong();
        // This class's class loader is passed so Parcel can find ProvinceSearchModel's CREATOR;
        // each read must match one writeParcelable above, in the same order.
        province = (ProvinceSearchModel)in.readParcelable(Transfer_item.class.getClassLoader());
        district = (ProvinceSearchModel)in.readParcelable(Transfer_item.class.getClassLoader());
        ward = (ProvinceSearchModel)in.readParcelable(Transfer_item.class.getClassLoader());
        senderProvince = (ProvinceSearchModel)in.readParcelable(Transfer_item.class.getClassLoader());
        senderDistrict = (ProvinceSearchModel)in.readParcelable(Transfer_item.class.getClassLoader());
        senderWard = (ProvinceSearchModel)in.readParcelable(Transfer_item.class.getClassLoader());
    }
    public String getStreet() {
        return street;
    }
    public ProvinceSearchModel getWard() {
        return ward;
    }

    public void setWard(ProvinceSearchModel ward) {
        this.ward = ward;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * Delivery_item overrides this setter and stores the value in its own field, so calling it on
     * a Delivery_item leaves updatedTime here unchanged.
     */
    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setSenderProvince(ProvinceSearchModel senderProvince) {
        this.senderProvince = senderProvince;
    }

    public void setProvince(ProvinceSearchModel province) {
        this.province = province;
    }

    public void setFee(long fee) {
        this.fee = fee;
    }

    /**
     * Always builds a base Transfer_item; parcels from Delivery_item need Delivery_item's own
     * CREATOR to read their extra fields.
     */
    public static final Creator<Transfer_item> CREATOR = new Creator<Transfer_item>() {
        @Override
        public Transfer_item createFromParcel(Parcel in) {
            return new Transfer_item(in);
        }
        @Override
        public Transfer_item[] newArray(int size) {
            return new Transfer_item[size];
        }
    };
}
