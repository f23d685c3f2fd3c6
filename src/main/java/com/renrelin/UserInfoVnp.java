/*
 * Parcelable record of the signed-in user's profile, identity, address, settings and wallet
 * values, filled and read through plain getters and setters. Many fields are shared by two
 * accessor names, so a value set under one name is read back under the other, and the last setter
 * called wins. writeToParcel and the Parcel constructor form one fixed wire format that must stay
 * in step; only the fields written there survive a Parcel round trip, and CREATOR rebuilds
 * instances from it.
 */
package com.renrelin;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoVnp implements Parcelable {


    private String fullName;

    /**
     * street, city, district, provinceName and permanentArea start as empty strings rather than
     * null until something replaces them.
     */
    private String street = "";

    private String phone;

    private String email;

    private String city = "";

    private String district = "";

    private String provinceName = "";

    /**
     * level is also the share-location setting: setLevel and setShareLocation write the same
     * field, e.g. setLevel(3) followed by setShareLocation(0) makes getLevel() return 0.
     */
    private int level;

    private String avatarUrl;

    /**
     * The int gender is also the login-alert setting, written by both setGender(int) and
     * setLoginAlert; a text gender goes to status instead.
     */
    private int gender;

    private String idNumber;

    /**
     * Shared with the identification date accessors, so setting a session token overwrites the
     * issue date and the other way round.
     */
    private String sessionToken;

    /**
     * status starts with a fixed default text and is also written by setGender(String).
     */
    private String status = "Chưa xác định";

    /**
     * userId is also written by setIdentificationNo, so the ID card number and the user id can
     * never hold different values at once.
     */
    private String userId;

    /**
     * sessionId is also written by setBirthDate.
     */
    private String sessionId;

    private String referenceId;

    private String merchantId;

    private String orderId;

    // Values UserInfoStore and the user-info reply (AppUtils.parseUserInfo) fill.
    private String deviceId;
    private String passwordUser;
    private String numberPhoneInput;
    private String identificationPlace;
    private String commune;
    /**
     * permanentArea is also written by setFullAddress.
     */
    private String permanentArea = "";
    private String currentProvince;
    private String currentDistrict;
    private String currentCommune;
    private String currentAddress;
    private String currentFullAddress;
    private String note;
    private long timeBegin;

    /**
     * No-argument constructor for building a record field by field; the Parcel constructor is the
     * only other way to create one.
     */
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

    /**
     * score is also the fingerprint setting, written by both setScore and setFingerprint.
     */
    private int score = 0;

    /**
     * tag also holds the eKYC state written by setEkyc.
     */
    private String tag = "";

    /**
     * rating and retryCount are package-private and travel in the Parcel as a float and an int.
     */
    float rating = 0f;

    private boolean verified;

    int retryCount;

    String transactionId;

    private int fee;

    private int discount;

    private int total;

    /**
     * count has no accessor here; it is only carried through the Parcel.
     */
    private int count;

    public long getBalance() {
        return balance;
    }

    /**
     * balance is package-private and travels in the Parcel as a long, between limit and deviceId.
     */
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

    public String getDistrict() {
        return district;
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


    /**
     * The write order is the wire format: each value must be read back in the Parcel constructor
     * at the same position with the same type, so a field added or moved here needs the same
     * change there. Only the fields written here are carried.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.gender);
        parcel.writeInt(this.score);
        parcel.writeInt(this.level);
        // verified travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
        parcel.writeByte((byte) (this.verified ? 1 : 0));
        // writeString and readString carry null strings through, so null fields come back as null.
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
        parcel.writeInt(this.count);
        // Two more copies of count; the constructor reads and drops them, so these three writes
        // must stay together.
        parcel.writeInt(this.count);
        parcel.writeInt(this.count);

        parcel.writeInt(this.maxLimit);
        parcel.writeInt(this.limit);
        parcel.writeLong(this.balance);
        parcel.writeString(this.deviceId);
        parcel.writeString(this.passwordUser);
        parcel.writeString(this.numberPhoneInput);
        parcel.writeString(this.identificationPlace);
        parcel.writeString(this.commune);
        parcel.writeString(this.permanentArea);
        parcel.writeString(this.currentProvince);
        parcel.writeString(this.currentDistrict);
        parcel.writeString(this.currentCommune);
        parcel.writeString(this.currentAddress);
        parcel.writeString(this.currentFullAddress);
        parcel.writeString(this.note);
        // timeBegin is the last value; a field appended after it needs a matching read after
        // timeBegin in the constructor.
        parcel.writeLong(this.timeBegin);

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Field initializers such as
     * street = "" still run first, and every value read here replaces its initializer, even with
     * null.
     */
    protected UserInfoVnp(Parcel in) {
        this.gender = in.readInt();

        this.score = in.readInt();
        this.level = in.readInt();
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
        this.deviceId = in.readString();
        this.passwordUser = in.readString();
        this.numberPhoneInput = in.readString();
        this.identificationPlace = in.readString();
        this.commune = in.readString();
        this.permanentArea = in.readString();
        this.currentProvince = in.readString();
        this.currentDistrict = in.readString();
        this.currentCommune = in.readString();
        this.currentAddress = in.readString();
        this.currentFullAddress = in.readString();
        this.note = in.readString();
        this.timeBegin = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable: Android uses this to rebuild a UserInfoVnp from a Parcel and to
     * allocate arrays of it.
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** update_info_require: 1 while the identity must still be verified, kept as maxLimit (read by the verify screens). */
    public void setUpdateInfoRequire(int updateInfoRequire) {
        this.maxLimit = updateInfoRequire;
    }

    /** open_wallet_require: 1 while the wallet must still be opened, kept as limit (read by SettingsFragment). */
    public void setOpenWalletRequire(int openWalletRequire) {
        this.limit = openWalletRequire;
    }

    public String getPasswordUser() {
        return passwordUser;
    }

    public void setPasswordUser(String passwordUser) {
        this.passwordUser = passwordUser;
    }

    public String getNumberPhoneInput() {
        return numberPhoneInput;
    }

    public void setNumberPhoneInput(String numberPhoneInput) {
        this.numberPhoneInput = numberPhoneInput;
    }

    /** The eKYC state (NONE, WAITING, APPROVE, REJECTED), kept as the tag the verify screens read. */
    public void setEkyc(String ekyc) {
        this.tag = ekyc;
    }

    public String getIdentificationPlace() {
        return identificationPlace;
    }

    public void setIdentificationPlace(String identificationPlace) {
        this.identificationPlace = identificationPlace;
    }

    /** The ID card's issue date text ("dd-MM-yyyy"), kept as the session token like the forms read it. */
    public String getIdentificationDate() {
        return sessionToken;
    }

    public void setIdentificationDate(String identificationDate) {
        this.sessionToken = identificationDate;
    }

    public String getCommune() {
        return commune;
    }

    public void setCommune(String commune) {
        this.commune = commune;
    }

    public String getPermanentArea() {
        return permanentArea;
    }

    public void setPermanentArea(String permanentArea) {
        this.permanentArea = permanentArea;
    }

    public String getCurrentProvince() {
        return currentProvince;
    }

    public void setCurrentProvince(String currentProvince) {
        this.currentProvince = currentProvince;
    }

    public String getCurrentDistrict() {
        return currentDistrict;
    }

    public void setCurrentDistrict(String currentDistrict) {
        this.currentDistrict = currentDistrict;
    }

    public String getCurrentCommune() {
        return currentCommune;
    }

    public void setCurrentCommune(String currentCommune) {
        this.currentCommune = currentCommune;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public String getCurrentFullAddress() {
        return currentFullAddress;
    }

    public void setCurrentFullAddress(String currentFullAddress) {
        this.currentFullAddress = currentFullAddress;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getTimeBegin() {
        return timeBegin;
    }

    public void setTimeBegin(long timeBegin) {
        this.timeBegin = timeBegin;
    }

    // The names below are the ones the screens use for values kept above under another name.

    /** The user's phone number. */
    public String getMobile() {
        return phone;
    }

    /**
     * Writes fullName, the same field setFullName sets and getFullName returns.
     */
    public void setName(String name) {
        this.fullName = name;
    }

    /** The ID card number, kept as the user id like the forms and eKYC read it. */
    public void setIdentificationNo(String identificationNo) {
        this.userId = identificationNo;
    }

    /**
     * Writes provinceName, the same field setProvinceName sets and getProvinceName returns.
     */
    public void setProvince(String province) {
        this.provinceName = province;
    }

    /** Street line of the permanent address. */
    public void setAddress(String address) {
        // Writes city, so getCity returns this street line and a later setCity overwrites it.
        this.city = address;
    }

    /** The permanent address as "commune|district|province". */
    public void setFullAddress(String fullAddress) {
        this.permanentArea = fullAddress;
    }

    /** The birth date text ("dd-MM-yyyy"). */
    public void setBirthDate(String birthDate) {
        // Shares sessionId with setSessionId, so getSessionId returns the birth date text when
        // this setter was called last.
        this.sessionId = birthDate;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The identity's gender text ("MALE", "FEMALE"), kept as the status. The int gender holds the
     * login-alert setting.
     */
    public void setGender(String gender) {
        // The overload is chosen by argument type: a String goes to status and an int goes to
        // gender, e.g. setGender("MALE") leaves getGender() unchanged.
        this.status = gender;
    }

    /** Settings kept in level, gender and score ("share_location", "login_alert", "fingerprint"). */
    public int getShareLocation() {
        return level;
    }

    public void setShareLocation(int shareLocation) {
        this.level = shareLocation;
    }

    public int getLoginAlert() {
        return gender;
    }

    public void setLoginAlert(int loginAlert) {
        this.gender = loginAlert;
    }

    public int getFingerprint() {
        return score;
    }

    public void setFingerprint(int fingerprint) {
        this.score = fingerprint;
    }
}
