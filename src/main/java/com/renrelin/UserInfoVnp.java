package com.renrelin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the fields written in writeToParcel survive a trip through a Parcel. fullName, phone, email
 * and idNumber come back null, and street and provinceName come back as their "" initializers.
 */
public class UserInfoVnp implements Parcelable {


    private String fullName;

    private String street = "";

    private String phone;

    private String email;

    private String city = "";

    private String district = "";

    private String provinceName = "";

    private int level;

    private String avatarUrl;

    private int gender;

    private String idNumber;

    private String sessionToken;

    /**
     * This is a placeholder until setStatus is called. After unparceling it holds whatever was
     * written, which may be null.
     */
    private String status = "Chưa xác định";

    private String userId;

    private String sessionId;

    private String referenceId;

    private String merchantId;

    private String orderId;

    public UserInfoVnp() {

    }

    public int getTotal() {
        return total;
    }

    public int getDiscount() {
        return discount;
    }

    public int getFee() {
        return fee;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    private int score = 0;

    private String tag = "";

    float rating = 0f;

    private boolean verified;

    int retryCount;

    String transactionId;

    private int fee;

    private int discount;

    private int total;

    private int count;

    public long getBalance() {
        return balance;
    }

    long balance = 0;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    private int maxLimit;

    private int limit;

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getProvinceName() {
        return provinceName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTag() {
        return tag;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getEmail() {
        return email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getScore() {
        return score;
    }

    public void setAvatarUrl(String avatarUrl){
        this.avatarUrl = avatarUrl;
    }

    public String getStreet() {
        return street;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }


    public String getStatus() {
        return status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTransactionId() {
        return transactionId;
    }


    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUserId() {
        return userId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public int getGender() {
        return gender;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPhone() {
        return phone;
    }

    public void resetProvinceName(String provinceName) {

    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public void resetCity(String city) {
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void resetStreet(String street) {
    }

    public int getLevel() {
        return level;
    }

    public int getLimit() {
        return limit;
    }

    public String getCity() {
        return city;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMerchantId() {
        return merchantId;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is the wire format. The Parcel constructor reads the same fields, with
        // the same types, in the same order. Adding, removing or reordering a field here needs the
        // same change there, or every later value is read shifted.
        parcel.writeInt(this.gender);
        parcel.writeInt(this.score);
        parcel.writeInt(this.level);
        // verified is sent as one byte, 1 or 0.
        parcel.writeByte((byte) (this.verified ? 1 : 0));
        parcel.writeString(this.tag);
        parcel.writeInt(this.retryCount);
        parcel.writeFloat(this.rating);
        parcel.writeString(this.transactionId);
        parcel.writeString(this.userId);
        parcel.writeString(this.sessionToken);
        parcel.writeString(this.avatarUrl);
        parcel.writeString(this.sessionId);
        parcel.writeString(this.status);
        parcel.writeString(this.referenceId);
        parcel.writeString(this.merchantId);
        parcel.writeString(this.orderId);

        parcel.writeString(this.city);
        parcel.writeString(this.district);
        parcel.writeInt(this.fee);
        parcel.writeInt(this.discount);
        parcel.writeInt(this.total);
        // count is written three times, so the stream has two extra ints before maxLimit that the
        // reader must consume.
        parcel.writeInt(this.count);
        parcel.writeInt(this.count);
        parcel.writeInt(this.count);

        parcel.writeInt(this.maxLimit);
        parcel.writeInt(this.limit);
        parcel.writeLong(this.balance);

    }

    /**
     * Field initializers run before this body, so fields not read here keep their declared
     * defaults.
     */
    protected UserInfoVnp(Parcel in) {
        this.gender = in.readInt();

        this.score = in.readInt();
        this.level = in.readInt();
        // Any nonzero byte reads as true.
        this.verified = in.readByte() != 0;
        this.tag = in.readString();

        this.retryCount = in.readInt();
        this.rating = in.readFloat();
        this.transactionId = in.readString();
        this.userId = in.readString();
        this.sessionToken = in.readString();
        this.avatarUrl = in.readString();
        this.sessionId = in.readString();
        this.status = in.readString();
        this.referenceId = in.readString();
        this.merchantId = in.readString();
        this.orderId = in.readString();


        this.city = in.readString();
        this.district = in.readString();
        this.fee = in.readInt();
        this.discount = in.readInt();
        this.total = in.readInt();
        this.count = in.readInt();
        // the count is written three times; skip the copies
        in.readInt();
        in.readInt();

        this.maxLimit = in.readInt();
        this.limit = in.readInt();
        this.balance = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR flag is set.
        return 0;
    }

    /**
     * Parcelable requires this static field; the system finds it by name to rebuild instances.
     */
    public static final Creator<UserInfoVnp> CREATOR = new Creator<UserInfoVnp>() {
        @Override
        public UserInfoVnp createFromParcel(Parcel in) {
            return new UserInfoVnp(in);
        }

        @Override
        public UserInfoVnp[] newArray(int size) {
            return new UserInfoVnp[size];
        }
    };

}
