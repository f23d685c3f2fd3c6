/*
 * Holds one user's profile as a mutable bean that Android can pass between components as a
 * Parcelable: identity and tokens, contact and address text, three ProvinceSearchModel places,
 * wallet balance and points, and saved bank card details. Data comes in through the setters or
 * through the Parcel constructor, which CREATOR calls. It goes out through the getters or
 * writeToParcel. Many getters and setters under a second or third name read and write a field that
 * already has its own accessors, so two such names can overwrite each other. The Parcel
 * constructor and writeToParcel must keep the same fields in the same order and with the same
 * types.
 */
package com.renrelin;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;

public class User implements Parcelable {
    @Override
    public int describeContents() {
        // Returns 0, the Parcelable value for contents that need no special handling such as file
        // descriptors.
        return 0;
    }

    int cardCount;
    int districtCode;
    private double balance;
    private int points;
    private int level;
    /**
     * Each of the three places starts as its own placeholder ProvinceSearchModel, so a freshly
     * built User never returns null from getHomeProvince, getWorkProvince or getBirthProvince. A
     * copy rebuilt from a parcel holds whatever was written instead, which may be null.
     */
    ProvinceSearchModel homeProvince = new ProvinceSearchModel("default", -1, "-1");
    ProvinceSearchModel workProvince = new ProvinceSearchModel("default", -1, "-1");
    ProvinceSearchModel birthProvince = new ProvinceSearchModel("default", -1, "-1");
    /**
     * Starts at 0 and is written by both setUserId and setId; getUserId and getId read the same
     * value.
     */
    private int userId = 0;
    private long timestamp;
    private String name;
    private String accessToken;
    private String email;
    /**
     * Stays null until setPhoneNumber or setPhone is called; both write this one field, and
     * getPhoneNumber and getPhone read it.
     */
    private String phoneNumber = null;
    private String displayName;
    private String address;
    private boolean active;
    private String avatarUrl;
    private String refreshToken = null;
    /**
     * A new User has notifications on; a copy rebuilt from a parcel takes the flag written by the
     * source rather than this default.
     */
    private boolean notificationsEnabled = true;
    private String city;
    private String district;
    private String ward;
    private String street;
    private String houseNumber;
    /**
     * nationality and country start as empty strings rather than null. country is also the field
     * that getFullAddress and setFullAddress read and write.
     */
    String nationality = "";
    String country = "";
    private int role;
    /**
     * Starts empty, not null. getArea and setArea share this same list, and setFavoriteIds or
     * setArea replace it with the caller's list object.
     */
    private ArrayList<Integer> favoriteIds = new ArrayList<>();
    private String facebookId;
    private boolean passwordSet;
    private String bankCode;
    private String bankName;
    private int bankMode;
    private double bankFeePercent;
    private int bankFeeAdditional;
    private String bankAccNumber;
    private String bankCardNumber;
    private String bankCardHolder;
    private String bankCardSinceMonth;
    private String bankCardSinceYear;
    private int isCtv;
    private int ctvRefer;
    /**
     * Starts at -1 rather than 0 for a new User; a parcel copy carries the source's value.
     */
    private int transferMoneyStatus = -1;
    private String contactInfo;
    private String referralInfo;
    /** Street line of the address (house number, street); nationality holds the phone. */
    private String userAddress;

    public String getName() {
        return name;
    }

    public ProvinceSearchModel getHomeProvince() {
        return homeProvince;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
    public int getRole() {
        return role;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isActive() {
        return active;
    }
    /**
     * Rebuilds a User by reading each field in exactly the order writeToParcel wrote it. Parcel
     * values carry no names, so one read out of order or of a different type shifts every later
     * field. For example, reading phoneNumber before accessToken would swap the two strings.
     */
    protected User(Parcel in) {
        userId = in.readInt();
        accessToken = in.readString();
        phoneNumber = in.readString();
        timestamp = in.readLong();
        email = in.readString();
        address = in.readString();
        name = in.readString();
        // Booleans travel as one byte: writeToParcel writes 1 or 0, and any non-zero byte reads
        // back as true.
        active = in.readByte() != 0;
        notificationsEnabled = in.readByte() != 0;
        avatarUrl = in.readString();
        refreshToken = in.readString();
        balance = in.readDouble();
        level = in.readInt();
        points = in.readInt();
        city = in.readString();
        district = in.readString();
        ward = in.readString();
        street = in.readString();
        houseNumber = in.readString();
        cardCount = in.readInt();
        districtCode = in.readInt();
        // Each province is read with ProvinceSearchModel's class loader so the nested Parcelable
        // can be rebuilt. A null written for a province comes back null here and replaces the
        // placeholder default.
        homeProvince = in.readParcelable(ProvinceSearchModel.class.getClassLoader());
        workProvince = in.readParcelable(ProvinceSearchModel.class.getClassLoader());
        birthProvince = in.readParcelable(ProvinceSearchModel.class.getClassLoader());
        nationality = in.readString();
        country = in.readString();
        // favoriteIds comes back as a new ArrayList built from the Integer values that writeList
        // wrote. If the source list was null, the result is null rather than empty.
        favoriteIds = in.readArrayList(Integer.class.getClassLoader());
        role = in.readInt();
        displayName = in.readString();
        facebookId = in.readString();
        passwordSet = in.readByte() != 0;
        bankCode = in.readString();
        bankName = in.readString();
        bankMode = in.readInt();
        bankFeePercent = in.readDouble();
        bankFeeAdditional = in.readInt();
        bankAccNumber = in.readString();
        bankCardNumber = in.readString();
        bankCardHolder = in.readString();
        bankCardSinceMonth = in.readString();
        bankCardSinceYear = in.readString();
        isCtv = in.readInt();
        ctvRefer = in.readInt();
        transferMoneyStatus = in.readInt();
        contactInfo = in.readString();
        referralInfo = in.readString();
        // userAddress is read last because writeToParcel writes it last; a new field belongs at
        // the same position in both methods.
        userAddress = in.readString();
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * through getFavoriteIds and getArea.
     */
    public void setFavoriteIds(ArrayList<Integer> ids) {
        this.favoriteIds = ids;
    }

    public void setWorkProvince(ProvinceSearchModel workProvince) {
        this.workProvince = workProvince;
    }

    public String getNationality() {
        return nationality;
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild Users from a Parcel.
     * createFromParcel delegates to the protected Parcel constructor, and newArray only allocates
     * an array of nulls.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPoints() {
        return points;
    }
    /**
     * Leaves every field at its declared default, such as the placeholder provinces, an empty
     * favorite list and a transferMoneyStatus of -1.
     */
    public User() {
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public ProvinceSearchModel getBirthProvince() {
        return birthProvince;
    }

    public int getDistrictCode() {
        return districtCode;
    }

    public ProvinceSearchModel getWorkProvince() {
        return workProvince;
    }

    public String getAddress() {
        return address;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCountry() {
        return country;
    }

    public int getUserId() {
        return userId;
    }

    public int getCardCount() {
        return cardCount;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Writes each field in the same order and with the same type that the Parcel constructor
        // reads them; change both methods together.
        dest.writeInt(userId);
        dest.writeString(accessToken);
        dest.writeString(phoneNumber);
        dest.writeLong(timestamp);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(name);
        // Booleans go out as a byte of 1 for true and 0 for false.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (notificationsEnabled ? 1 : 0));
        dest.writeString(avatarUrl);
        dest.writeString(refreshToken);
        dest.writeDouble(balance);
        dest.writeInt(level);
        dest.writeInt(points);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(ward);
        dest.writeString(street);
        dest.writeString(houseNumber);
        dest.writeInt(cardCount);
        dest.writeInt(districtCode);
        // The flags argument i is passed on so each nested ProvinceSearchModel writes itself under
        // the same flags.
        dest.writeParcelable(homeProvince, i);
        dest.writeParcelable(workProvince, i);
        dest.writeParcelable(birthProvince, i);
        dest.writeString(nationality);
        dest.writeString(country);
        // writeList writes the size followed by each Integer, or a null marker when favoriteIds is
        // null.
        dest.writeList(favoriteIds);
        dest.writeInt(role);
        dest.writeString(displayName);
        dest.writeString(facebookId);
        dest.writeByte((byte) (passwordSet ? 1 : 0));
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeInt(bankMode);
        dest.writeDouble(bankFeePercent);
        dest.writeInt(bankFeeAdditional);
        dest.writeString(bankAccNumber);
        dest.writeString(bankCardNumber);
        dest.writeString(bankCardHolder);
        dest.writeString(bankCardSinceMonth);
        dest.writeString(bankCardSinceYear);
        dest.writeInt(isCtv);
        dest.writeInt(ctvRefer);
        dest.writeInt(transferMoneyStatus);
        dest.writeString(contactInfo);
        dest.writeString(referralInfo);
        dest.writeString(userAddress);
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setPoints(int points) {
        this.points = points;

    }

    /**
     * Writes the same field as setProvince; getHomeProvince and getProvince both read it.
     */
    public void setHomeProvince(ProvinceSearchModel modelProvince) {
        this.homeProvince = modelProvince;
    }

    /**
     * This overload takes a String and sets the district text, while the ProvinceSearchModel
     * overload of the same name sets workProvince. Java picks the overload from the argument's
     * static type, so a bare null argument is ambiguous and does not compile.
     */
    public void setDistrict(String userDistrict) {
        this.district = userDistrict;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    /**
     * Returns the stored list itself, not a copy. Adding to it changes this User, and the change
     * is carried by the next writeToParcel.
     */
    public ArrayList<Integer> getFavoriteIds() {
        return favoriteIds;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCity() {
        return city;
    }

    public String getWard() {
        return ward;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Writes the same field as setCommune; getBirthProvince and getCommune both read it.
     */
    public void setBirthProvince(ProvinceSearchModel places2) {
        this.birthProvince = places2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public void setBalance(double v) {
        this.balance = v;
    }

    public void setDistrictCode(int code) {
        this.districtCode = code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // The names below are the ones UserInfoStore and the screens use. Where one names a field that
    // is already here under another name, it reads and writes that field.

    /** The wallet API token ("apptoken" header), stored under "token". */
    public String getToken() {
        return accessToken;
    }

    /**
     * Writes accessToken, the same field that setAccessToken writes and that getToken,
     * getSessionToken, getAppToken and getAccessToken read.
     */
    public void setToken(String token) {
        this.accessToken = token;
    }

    public String getSessionToken() {
        return accessToken;
    }

    public String getAppToken() {
        return accessToken;
    }

    /**
     * getId and setId are second names for userId.
     */
    public int getId() {
        return userId;
    }

    public void setId(int id) {
        this.userId = id;
    }

    public String getPhone() {
        return phoneNumber;
    }

    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    public String getFullName() {
        return name;
    }

    /** The address is province (home), district (work) and commune (birth) province models. */
    public ProvinceSearchModel getProvince() {
        return homeProvince;
    }

    public void setProvince(ProvinceSearchModel province) {
        this.homeProvince = province;
    }

    /**
     * Sets workProvince, not the district text; see the String overload of setDistrict.
     * getWorkProvince reads what this stores.
     */
    public void setDistrict(ProvinceSearchModel district) {
        this.workProvince = district;
    }

    /**
     * Returns birthProvince, the same object getBirthProvince returns; setCommune and
     * setBirthProvince both replace it.
     */
    public ProvinceSearchModel getCommune() {
        return birthProvince;
    }

    public void setCommune(ProvinceSearchModel commune) {
        this.birthProvince = commune;
    }

    /** Street line of the address, stored under "user_address". */
    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    /**
     * Reads userAddress, not nationality; getNationality is the reader for nationality.
     */
    public String getNationality2() {
        return userAddress;
    }

    /** Full address text, stored under "full_address". */
    public String getFullAddress() {
        return country;
    }

    /**
     * Writes country, so setCountry and setFullAddress overwrite each other, and getCountry and
     * getFullAddress return the same text.
     */
    public void setFullAddress(String fullAddress) {
        this.country = fullAddress;
    }

    /** Area ids, stored under "area". */
    public ArrayList<Integer> getArea() {
        return favoriteIds;
    }

    public void setArea(ArrayList<Integer> area) {
        this.favoriteIds = area;
    }

    /** The install's random id, stored under "uuid". */
    public String getUuid() {
        return displayName;
    }

    /**
     * setUuid and setDisplayName both write displayName, so getDisplayName and getUuid return
     * whichever of the two was set last.
     */
    public void setUuid(String uuid) {
        this.displayName = uuid;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Second name for facebookId.
     */
    public String getFbId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * isPasswordSetted, isPasswordSet and isPasswordRequired all read passwordSet, which is
     * written by setPasswordSetted and the Parcel constructor.
     */
    public boolean isPasswordSetted() {
        return passwordSet;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    /** A user who has set a password enters it to confirm payments. */
    public boolean isPasswordRequired() {
        return passwordSet;
    }

    public void setPasswordSetted(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getBankMode() {
        return bankMode;
    }

    public void setBankMode(int bankMode) {
        this.bankMode = bankMode;
    }

    public double getBankFeePercent() {
        return bankFeePercent;
    }

    public void setBankFeePercent(double bankFeePercent) {
        this.bankFeePercent = bankFeePercent;
    }

    public int getBankFeeAdditional() {
        return bankFeeAdditional;
    }

    public void setBankFeeAdditional(int bankFeeAdditional) {
        this.bankFeeAdditional = bankFeeAdditional;
    }

    public String getBankAccNumber() {
        return bankAccNumber;
    }

    public String getBankAccountNumber() {
        return bankAccNumber;
    }

    /**
     * setBankAccNumber, setBankAccountNumber and setAccountNumber all store into bankAccNumber;
     * getBankAccNumber and getBankAccountNumber read it.
     */
    public void setBankAccNumber(String bankAccNumber) {
        this.bankAccNumber = bankAccNumber;
    }

    public void setBankAccountNumber(String bankAccountNumber) {
        this.bankAccNumber = bankAccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.bankAccNumber = accountNumber;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    /**
     * getCardNumber and setCardNumber are second names for bankCardNumber.
     */
    public String getCardNumber() {
        return bankCardNumber;
    }

    public void setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.bankCardNumber = cardNumber;
    }

    public String getBankCardHolder() {
        return bankCardHolder;
    }

    /**
     * getAccountHolderName, setAccountHolderName and setHolderName all use bankCardHolder, as do
     * its own getter and setter.
     */
    public String getAccountHolderName() {
        return bankCardHolder;
    }

    public void setBankCardHolder(String bankCardHolder) {
        this.bankCardHolder = bankCardHolder;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.bankCardHolder = accountHolderName;
    }

    public void setHolderName(String holderName) {
        this.bankCardHolder = holderName;
    }

    public String getBankCardSinceMonth() {
        return bankCardSinceMonth;
    }

    /**
     * getCardMonth and setCardMonth share bankCardSinceMonth; getCardYear and setCardYear share
     * bankCardSinceYear in the same way.
     */
    public String getCardMonth() {
        return bankCardSinceMonth;
    }

    public void setBankCardSinceMonth(String bankCardSinceMonth) {
        this.bankCardSinceMonth = bankCardSinceMonth;
    }

    public void setCardMonth(String cardMonth) {
        this.bankCardSinceMonth = cardMonth;
    }

    public String getBankCardSinceYear() {
        return bankCardSinceYear;
    }

    public String getCardYear() {
        return bankCardSinceYear;
    }

    public void setBankCardSinceYear(String bankCardSinceYear) {
        this.bankCardSinceYear = bankCardSinceYear;
    }

    public void setCardYear(String cardYear) {
        this.bankCardSinceYear = cardYear;
    }

    /**
     * isCtv is an int, not a boolean, and passes through unchanged in both directions.
     */
    public int getIsCtv() {
        return isCtv;
    }

    public void setIsCtv(int isCtv) {
        this.isCtv = isCtv;
    }

    public int getCtvRefer() {
        return ctvRefer;
    }

    public void setCtvRefer(int ctvRefer) {
        this.ctvRefer = ctvRefer;
    }

    public int getTransferMoneyStatus() {
        return transferMoneyStatus;
    }

    public void setTransferMoneyStatus(int transferMoneyStatus) {
        this.transferMoneyStatus = transferMoneyStatus;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getReferralInfo() {
        return referralInfo;
    }

    public void setReferralInfo(String referralInfo) {
        this.referralInfo = referralInfo;
    }
}
