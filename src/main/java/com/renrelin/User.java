package com.renrelin;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;

/**
 * Parcelable holder of the user's profile. The parcel layout is positional: writeToParcel and the
 * Parcel constructor must list the same fields in the same order with matching types. If they
 * differ, every later field reads shifted data.
 */
public class User implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    int cardCount;
    int districtCode;
    private double balance;
    private int points;
    private int level;
    /**
     * Placeholder province with code -1, so a User built with the no-arg constructor never returns
     * null from the province getters. A User read from a parcel gets whatever was written instead.
     */
    ProvinceSearchModel homeProvince = new ProvinceSearchModel("default", -1, "-1");
    ProvinceSearchModel workProvince = new ProvinceSearchModel("default", -1, "-1");
    ProvinceSearchModel birthProvince = new ProvinceSearchModel("default", -1, "-1");
    private int userId = 0;
    private long timestamp;
    private String name;
    private String accessToken;
    private String email;
    private String phoneNumber = null;
    private String displayName;
    private String address;
    private boolean active;
    private String avatarUrl;
    private String refreshToken = null;
    private boolean notificationsEnabled = true;
    private String city;
    private String district;
    private String ward;
    private String street;
    private String houseNumber;
    String nationality = "";
    String country = "";
    private int role;
    private ArrayList<Integer> favoriteIds = new ArrayList<>();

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
     * Reads fields in exactly the order writeToParcel writes them. A new field has to be appended
     * at the same position in both methods.
     */
    protected User(Parcel in) {
        userId = in.readInt();
        accessToken = in.readString();
        phoneNumber = in.readString();
        timestamp = in.readLong();
        email = in.readString();
        address = in.readString();
        name = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false. Any non-zero byte reads as
        // true.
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
        // If a null province was written, this field becomes null and the -1 placeholder is lost.
        homeProvince = in.readParcelable(ProvinceSearchModel.class.getClassLoader());
        workProvince = in.readParcelable(ProvinceSearchModel.class.getClassLoader());
        birthProvince = in.readParcelable(ProvinceSearchModel.class.getClassLoader());
        nationality = in.readString();
        country = in.readString();
        // Untyped list read. The elements are Integers only because writeList was given
        // favoriteIds on the writing side.
        favoriteIds = in.readArrayList(Integer.class.getClassLoader());
        role = in.readInt();
        displayName = in.readString();
    }

    /**
     * Keeps the caller's list instance itself, so later changes the caller makes show up in this
     * User.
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
     * Rebuilds a User through the protected Parcel constructor.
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
     * Leaves the provinces at their -1 placeholders, favoriteIds empty, notificationsEnabled true
     * and userId 0.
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

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back. Keep
     * both lists aligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(userId);
        dest.writeString(accessToken);
        dest.writeString(phoneNumber);
        dest.writeLong(timestamp);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(name);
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
        // The flags argument is passed on unchanged to the nested province parcelables.
        dest.writeParcelable(homeProvince, i);
        dest.writeParcelable(workProvince, i);
        dest.writeParcelable(birthProvince, i);
        dest.writeString(nationality);
        dest.writeString(country);
        dest.writeList(favoriteIds);
        dest.writeInt(role);
        dest.writeString(displayName);
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setPoints(int points) {
        this.points = points;

    }

    public void setHomeProvince(ProvinceSearchModel modelProvince) {
        this.homeProvince = modelProvince;
    }

    public void setDistrict(String userDistrict) {
        this.district = userDistrict;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    /**
     * Returns the live list, so a caller that modifies it changes this User.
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
}
