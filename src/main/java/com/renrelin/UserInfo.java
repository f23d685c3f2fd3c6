package com.renrelin;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrelin.cardlist.CardAccount;
import com.renrelin.charge.custom.ChargeOption;
import com.renrelin.data.DataPackage;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;
import com.renrelin.promotion.Promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable snapshot of a subscriber line: SIM, package, sync counters, address and settings.
 * Only the fields in writeToParcel survive a parcel round trip. currentPackage, nextPackage,
 * settings, both charge option lists, promotions and serviceProfile are not written, so a copy
 * rebuilt from a parcel has them null.
 */
public class UserInfo implements Parcelable {
    String msisdn;

    public int getLastSyncUsed() {
        return lastSyncUsed;
    }

    public int getLastSyncTotal() {
        return lastSyncTotal;
    }

    public int getMiddleSyncUsed() {
        return middleSyncUsed;
    }

    public int getMiddleSyncTotal() {
        return middleSyncTotal;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getSubscriberName() {
        return subscriberName;
    }

    PackageInfo2 currentPackage = null;

    DataPackage settings = null;

    float ratio = 0;

    PackageInfo2 nextPackage = null;
    int packageId;
    int accountType;

    String carrierName;

    public PackageInfo2 getCurrentPackage() {
        return currentPackage;
    }

    public PackageInfo2 getNextPackage() {
        return nextPackage;
    }

    public DataPackage getSettings() {
        return settings;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getAccountAlias() {
        return accountAlias;
    }

    List<ChargeOption> chargeOptions;
    List<ChargeOption> customChargeOptions;
    List<CardAccount> promotions;

    /**
     * Created on first use so callers can add to it without a null check. The same list instance
     * is returned on every later call.
     */
    public List<ChargeOption> getChargeOptions() {
        if (chargeOptions == null) {
            chargeOptions = new ArrayList<>();
        }
        return chargeOptions;
    }

    /**
     * Same lazy creation as getChargeOptions. After the first call the result is never null unless
     * null is set explicitly.
     */
    public List<ChargeOption> getCustomChargeOptions() {
        if (customChargeOptions == null) {
            customChargeOptions = new ArrayList<>();
        }
        return customChargeOptions;
    }

    /**
     * Unlike the charge option getters, this can return null until setPromotions is called,
     * including on any copy rebuilt from a parcel.
     */
    public List<CardAccount> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<CardAccount> promotions) {
        this.promotions = promotions;
    }

    int lastSyncUsed;
    int lastSyncTotal;

    int middleSyncUsed;
    int middleSyncTotal;

    float usedPercent;
    String simSerial;
    boolean promoActive;
    boolean cashbackActive;

    boolean autoRenew = false;
    boolean notifyEnabled = false;
    int retryCount = 0;
    boolean roamingAllowed = false;
    int syncCount = 0;
    boolean smsEnabled = false;
    long lastSyncTime = 0;
    /**
     * The only flag here that starts true. A parcel copy takes the written value instead.
     */
    boolean dataEnabled = true;
    public long getLastTopUpTime() {
        return lastTopUpTime;
    }

    String deviceId;
    int subscriptionId;
    String operatorCode;
    String network;
    int simSlot;
    long syncStartTime;
    long syncEndTime;
    int dataQuotaMb;
    int dataUsedMb;
    long lastUsageTime;
    long nextSyncTime;
    private String cityName;
    private String districtName;
    private String wardName;
    private String streetName;
    private String postalCode;
    private String contactPhone;
    private String contactEmail;
    private String contactAddress;
    private String contactName;
    public String getDeviceId() {
        return deviceId;
    }

    public long getNextSyncTime() {
        return nextSyncTime;
    }

    public long getLastUsageTime() {
        return lastUsageTime;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }
    boolean autoTopUp;
    boolean roaming;
    List<String> allowedNumbers;

    String simNumber;
    boolean offlineMode;

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoPay() {
        return autoPay;
    }

    String language;
    boolean pinRequired;
    boolean autoConnect;
    String subscriberName;
    int prepaidStatus;
    String accountAlias;
    String timeZone;
    String region;
    String province;
    String village;
    String hamlet;
    String block;

    public boolean isPinRequired() {
        return pinRequired;
    }
    String otpCode;
    String pinCode;
    com.renrelin.data.SyncCondition serviceProfile;
    boolean notificationsMuted;
    int syncVersion;
    String cardNumber;
    long lastTopUpTime;
    long expireTime;
    String errorMessage;
    public void setPrepaidStatus(int prepaidStatus) {
        this.prepaidStatus = prepaidStatus;
    }
    public int getSyncVersion() {
        return syncVersion;
    }

    public UserInfo() {

    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isAutoTopUp() {
        return autoTopUp;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getNetwork() {
        return network;
    }

    public String getSimNumber() {
        return simNumber;
    }

    int serviceGroup;
    int serviceLevel;

    public int getDataQuotaMb() {
        return dataQuotaMb;
    }

    public int getServiceLevel() {
        return serviceLevel;
    }

    public int getServiceGroup() {
        return serviceGroup;
    }

    public void setCurrentPackage(PackageInfo2 currentPackage) {
        this.currentPackage = currentPackage;
    }

    public void setUsedPercent(float usedPercent) {
        this.usedPercent = usedPercent;
    }

    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setRoamingAllowed(boolean roamingAllowed) {
        this.roamingAllowed = roamingAllowed;
    }

    public void setAutoTopUp(boolean autoTopUp) {
        this.autoTopUp = autoTopUp;
    }

    public void setSyncVersion(int syncVersion) {
        this.syncVersion = syncVersion;
    }

    public void setSubscriberName(String subscriberName) {
        this.subscriberName = subscriberName;
    }

    public void setServiceGroup(int serviceGroup) {
        this.serviceGroup = serviceGroup;
    }

    public void setLastSyncUsed(int lastSyncUsed) {
        this.lastSyncUsed = lastSyncUsed;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setMiddleSyncUsed(int middleSyncUsed) {
        this.middleSyncUsed = middleSyncUsed;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public void setHamlet(String hamlet) {
        this.hamlet = hamlet;
    }

    /**
     * Converts megabytes to bytes with int arithmetic. Example: 3 MB gives 3 * 1024 * 1024 =
     * 3,145,728.
     */
    public int getDataQuotaBytes() {
        return dataQuotaMb * 1024 * 1024;
    }

    public int getDataUsedMb() {
        return dataUsedMb;
    }

    public long getSyncEndTime() {
        return syncEndTime;
    }

    public long getSyncStartTime() {
        return syncStartTime;
    }

    public void setSimSerial(String simSerial) {
        this.simSerial = simSerial;
    }

    public void setNextPackage(PackageInfo2 nextPackage) {
        this.nextPackage = nextPackage;
    }

    /** Resolves the prepaid status from the current package, the stored network info or the package database. */
    public int syncPackage(Context ctx) {
        // A package already attached to this object wins. Its type becomes the prepaid status, and
        // the whole object is persisted before returning.
        if (currentPackage != null) {
            prepaidStatus = currentPackage.getType();
            UserInfoStore.saveUserInfo(ctx, this);
            return prepaidStatus;
        }
        // In offline mode the package comes from the stored network info instead of the package
        // database.
        if (offlineMode) {

            PackageInfo2 storedPackage = UserInfoStore.loadNetworkInfo(ctx);
            // The loaded package, possibly null, is attached to the application-wide UserInfo,
            // which need not be this instance. On this path prepaidStatus is neither updated nor
            // saved.
            ApplicationController.getInstance().getUserInfo().setCurrentPackage(storedPackage);
            if (storedPackage != null) {
                return storedPackage.getType();
            }
            // With no stored package the result is 1, whatever prepaidStatus currently holds.
            return 1;
        } else {
            // Online path. The lookup uses the packageId of the application-wide UserInfo, not
            // this object's packageId.
            PackageDao pakageDao = new PackageDao(ctx);
            pakageDao.open();
            // This local variable shadows the field of the same name. The field on this object is
            // not assigned here; the result goes to the application-wide UserInfo on the next
            // line.
            PackageInfo2 currentPackage = pakageDao.findById(ApplicationController.getInstance().getUserInfo().getPackageId());
            ApplicationController.getInstance().getUserInfo().setCurrentPackage(currentPackage);
            // Called after the lookup, whether or not a package was found, and before the result
            // is examined.
            pakageDao.setup();
            if (currentPackage != null) {

                // Only a package found in the database updates prepaidStatus and triggers a save.
                prepaidStatus = currentPackage.getType();
                UserInfoStore.saveUserInfo(ctx, this);
                return prepaidStatus;
            }
        }

        // Reached only on the online path when no package was found. The previous prepaidStatus is
        // returned unchanged and nothing is saved.
        return prepaidStatus;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public void setSyncStartTime(long syncStartTime) {
        this.syncStartTime = syncStartTime;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getSimSerialValue() {
        return simSerial;
    }

    public int getRetryCountValue() {
        return retryCount;
    }

    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    public void setPromoActive(boolean promoActive) {
        this.promoActive = promoActive;
    }

    public void setCashbackActive(boolean cashbackActive) {
        this.cashbackActive = cashbackActive;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getOperatorCodeValue() {
        return operatorCode;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public void setSyncEndTime(long syncEndTime) {
        this.syncEndTime = syncEndTime;
    }

    public void setDataQuotaMb(int dataQuotaMb) {
        this.dataQuotaMb = dataQuotaMb;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setNotificationsMuted(boolean notificationsMuted) {
        this.notificationsMuted = notificationsMuted;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setAccountAlias(String accountAlias) {
        this.accountAlias = accountAlias;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setCustomChargeOptions(List<ChargeOption> customChargeOptions) {
        this.customChargeOptions = customChargeOptions;
    }

    public void setDataUsedMb(int dataUsedMb) {
        this.dataUsedMb = dataUsedMb;
    }

    public void setLastTopUpTime(long lastTopUpTime) {
        this.lastTopUpTime = lastTopUpTime;
    }

    public void setNextSyncTime(long nextSyncTime) {
        this.nextSyncTime = nextSyncTime;
    }

    public void setLastUsageTime(long lastUsageTime) {
        this.lastUsageTime = lastUsageTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

    public void setChargeOptions(List<ChargeOption> chargeOptions) {
        this.chargeOptions = chargeOptions;
    }

    public void setSettings(DataPackage settings) {
        this.settings = settings;
    }

    public int getPrepaidStatus() {
        return prepaidStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back in exactly writeToParcel's order. The layout is positional, so a field added,
     * removed or moved in one method must be matched in the other, or every later read is shifted.
     */
    protected UserInfo(Parcel in) {
        msisdn = in.readString();
        packageId = in.readInt();
        carrierName = in.readString();
        syncVersion = in.readInt();
        lastSyncUsed = in.readInt();
        lastSyncTotal = in.readInt();
        middleSyncUsed = in.readInt();
        middleSyncTotal = in.readInt();
        usedPercent = in.readFloat();
        simSerial = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false. Any non-zero byte reads as
        // true.
        promoActive = in.readByte() != 0;
        cashbackActive = in.readByte() != 0;
        roaming = in.readByte() != 0;
        autoTopUp = in.readByte() != 0;
        ratio = in.readFloat();
        deviceId = in.readString();
        simNumber = in.readString();
        // Builds a fresh list from the parcel. A null list written on the other side reads back as
        // null, not as an empty list.
        allowedNumbers = in.createStringArrayList();
        prepaidStatus = in.readInt();
        subscriptionId = in.readInt();
        operatorCode = in.readString();
        network = in.readString();
        simSlot = in.readInt();
        syncStartTime = in.readLong();
        syncEndTime = in.readLong();
        dataQuotaMb = in.readInt();
        dataUsedMb = in.readInt();
        lastUsageTime = in.readLong();
        nextSyncTime = in.readLong();
        cityName = in.readString();
        districtName = in.readString();
        wardName = in.readString();
        streetName = in.readString();
        postalCode = in.readString();
        contactPhone = in.readString();
        contactEmail = in.readString();
        contactAddress = in.readString();
        contactName = in.readString();
        autoConnect = in.readByte() != 0;
        pinRequired = in.readByte() != 0;
        subscriberName = in.readString();
        accountType = in.readInt();
        accountAlias = in.readString();
        serviceGroup = in.readInt();
        serviceLevel = in.readInt();
        language = in.readString();
        autoRenew = in.readByte() != 0;
        notifyEnabled = in.readByte() != 0;
        retryCount = in.readInt();
        roamingAllowed = in.readByte() != 0;
        timeZone = in.readString();
        region = in.readString();
        province = in.readString();
        village = in.readString();
        hamlet = in.readString();
        block = in.readString();
        // offlineMode is carried in the parcel, so a restored copy takes the same branch in
        // syncPackage as the original.
        offlineMode = in.readByte() != 0;
        notificationsMuted = in.readByte() != 0;
        syncCount = in.readInt();
        smsEnabled = in.readByte() != 0;
        otpCode = in.readString();
        pinCode = in.readString();
        lastSyncTime = in.readLong();
        cardNumber = in.readString();
        autoPay = in.readByte() != 0;
        lastTopUpTime = in.readLong();
        expireTime = in.readLong();
        dataEnabled = in.readByte() != 0;
        errorMessage = in.readString();
    }

    /**
     * Defines the parcel layout that the Parcel constructor reads back. Keep the two field lists
     * in the same order with matching types.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msisdn);
        dest.writeInt(packageId);
        dest.writeString(carrierName);
        dest.writeInt(syncVersion);
        dest.writeInt(lastSyncUsed);
        dest.writeInt(lastSyncTotal);
        dest.writeInt(middleSyncUsed);
        dest.writeInt(middleSyncTotal);
        dest.writeFloat(usedPercent);
        dest.writeString(simSerial);
        dest.writeByte((byte) (promoActive ? 1 : 0));
        dest.writeByte((byte) (cashbackActive ? 1 : 0));
        dest.writeByte((byte) (roaming ? 1 : 0));
        dest.writeByte((byte) (autoTopUp ? 1 : 0));
        dest.writeFloat(ratio);
        dest.writeString(deviceId);
        dest.writeString(simNumber);
        // Written as a length-prefixed list of strings, matched by createStringArrayList on the
        // read side.
        dest.writeStringList(allowedNumbers);
        dest.writeInt(prepaidStatus);
        dest.writeInt(subscriptionId);
        dest.writeString(operatorCode);
        dest.writeString(network);
        dest.writeInt(simSlot);
        dest.writeLong(syncStartTime);
        dest.writeLong(syncEndTime);
        dest.writeInt(dataQuotaMb);
        dest.writeInt(dataUsedMb);
        dest.writeLong(lastUsageTime);
        dest.writeLong(nextSyncTime);
        dest.writeString(cityName);
        dest.writeString(districtName);
        dest.writeString(wardName);
        dest.writeString(streetName);
        dest.writeString(postalCode);
        dest.writeString(contactPhone);
        dest.writeString(contactEmail);
        dest.writeString(contactAddress);
        dest.writeString(contactName);
        dest.writeByte((byte) (autoConnect ? 1 : 0));
        dest.writeByte((byte) (pinRequired ? 1 : 0));
        dest.writeString(subscriberName);
        dest.writeInt(accountType);
        dest.writeString(accountAlias);
        dest.writeInt(serviceGroup);
        dest.writeInt(serviceLevel);
        dest.writeString(language);
        dest.writeByte((byte) (autoRenew ? 1 : 0));
        dest.writeByte((byte) (notifyEnabled ? 1 : 0));
        dest.writeInt(retryCount);
        dest.writeByte((byte) (roamingAllowed ? 1 : 0));
        dest.writeString(timeZone);
        dest.writeString(region);
        dest.writeString(province);
        dest.writeString(village);
        dest.writeString(hamlet);
        dest.writeString(block);
        dest.writeByte((byte) (offlineMode ? 1 : 0));
        dest.writeByte((byte) (notificationsMuted ? 1 : 0));
        dest.writeInt(syncCount);
        dest.writeByte((byte) (smsEnabled ? 1 : 0));
        dest.writeString(otpCode);
        dest.writeString(pinCode);
        dest.writeLong(lastSyncTime);
        dest.writeString(cardNumber);
        dest.writeByte((byte) (autoPay ? 1 : 0));
        dest.writeLong(lastTopUpTime);
        dest.writeLong(expireTime);
        // dataEnabled is written near the end, so a restored copy keeps a false value instead of
        // falling back to the true default.
        dest.writeByte((byte) (dataEnabled ? 1 : 0));
        dest.writeString(errorMessage);
    }

    boolean autoPay;

    /**
     * Rebuilds a UserInfo through the protected Parcel constructor. Fields that are not parcelled
     * start at their declared defaults.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isDataEnabled() {
        return dataEnabled;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public boolean isRoamingAllowed() {
        return roamingAllowed;
    }

    public com.renrelin.data.SyncCondition getServiceProfile() {
        return serviceProfile;
    }

    public void setServiceProfile(com.renrelin.data.SyncCondition serviceProfile) {
        this.serviceProfile = serviceProfile;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public void setServiceLevel(int serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public boolean isNotificationsMuted() {
        return notificationsMuted;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public boolean isSmsEnabled() {
        return smsEnabled;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isPromoActive() {
        return promoActive;
    }

    public float getUsedPercent() {
        return usedPercent;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public boolean isCashbackActive() {
        return cashbackActive;
    }

    /**
     * The body is empty, so passing a promotion changes no state.
     */
    public void applyPromotion(Promotion promotion) {
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setLastSyncTotal(int lastSyncTotal) {
        this.lastSyncTotal = lastSyncTotal;
    }

    public void setMiddleSyncTotal(int middleSyncTotal) {
        this.middleSyncTotal = middleSyncTotal;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setBlock(String block) {
        this.block = block;
    }


    @Override
    public String toString() {
        // Summary of identity, carrier, prepaid status, both sync counters and packageId.
        // Packages, lists and addresses are not included.
        return msisdn  + "-" + carrierName + "-" + prepaidStatus + " lastsyn: " + lastSyncUsed + "/" + lastSyncTotal + " middlesyn: " + middleSyncUsed + "/" + middleSyncTotal + " isPrepaid " + prepaidStatus + "packageId " + packageId;
    }
}
