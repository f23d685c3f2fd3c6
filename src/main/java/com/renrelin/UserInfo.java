/*
 * Keeps the app's SIM, package and data-monitor state in one mutable Parcelable bean. It covers
 * carriers and package ids under SIM 1 and SIM 2 names, data volume, period and warning marks,
 * topup settings, UI flags, and three promotion or contact lists. Screens reach most values under
 * a second name, so many getters and setters here are aliases over fewer fields, and two names for
 * one value overwrite each other. syncPackage works out the prepaid type from the attached
 * package, the package stored by UserInfoStore, or a PackageDao lookup, then saves through
 * UserInfoStore. refreshData reloads the lists from UserInfoStore. The Parcel constructor and
 * writeToParcel must keep one field order.
 */
package com.renrelin;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrelin.cardlist.CardAccount;
import com.renrelin.charge.custom.Promotion;
import com.renrelin.data.DataPackage;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;

import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Parcelable {
    /**
     * getCarrier, getCarrierCode, getProvider, getAccount, getDisplayName and getSim1Network all
     * return msisdn. setMsisdn and setSim1Network both write it.
     */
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

    /**
     * currentPackage is SIM 1's package (getSim1Package). When it is non-null, syncPackage takes
     * its type without any lookup. It is not written to the parcel, so a rebuilt copy starts with
     * null here.
     */
    PackageInfo2 currentPackage = null;

    /**
     * settings holds a single DataPackage; addDataPackage and setSettings both replace it, and it
     * is not parceled.
     */
    DataPackage settings = null;

    float ratio = 0;

    /**
     * nextPackage is what getSim2Package returns and setSim2Package sets; like currentPackage, it
     * is left out of the parcel.
     */
    PackageInfo2 nextPackage = null;
    /**
     * packageId is SIM 1's package id (getSim1PackageId). syncPackage looks up an id in
     * PackageDao, but it reads that id from the ApplicationController's UserInfo, not from this
     * object.
     */
    int packageId;
    /**
     * accountType holds SIM 2's package id, the value getSim2PackageId and setSim2PackageId use.
     */
    int accountType;

    /**
     * carrierName receives the SIM 1 package name through setSim1PackageName, so getCarrierName
     * returns that name.
     */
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

    /**
     * Returns accountAlias, which setSim2PackageName also writes.
     */
    public String getAccountAlias() {
        return accountAlias;
    }

    /**
     * chargeOptions backs getPromotions and getSim1Promotions. customChargeOptions backs
     * getPromotions2, getAlternatePromotions and getSim2Promotions. Neither list is written to the
     * parcel.
     */
    List<Promotion> chargeOptions;
    List<Promotion> customChargeOptions;
    /**
     * promotions holds the CardAccount topup contacts that getRecentAccounts returns and
     * setTopupContacts replaces; it is not parceled.
     */
    List<CardAccount> promotions;

    public List<Promotion> getChargeOptions() {
        // Creates the list on first use, so callers can add to it without a null check. If
        // setChargeOptions or setPromotions is given null, the next call simply creates a fresh
        // empty list.
        if (chargeOptions == null) {
            chargeOptions = new ArrayList<>();
        }
        return chargeOptions;
    }

    public List<Promotion> getCustomChargeOptions() {
        // Uses the same lazy creation as getChargeOptions, applied to the second list.
        if (customChargeOptions == null) {
            customChargeOptions = new ArrayList<>();
        }
        return customChargeOptions;
    }

    /**
     * The custom promotions of SIM 1: the same list as getChargeOptions, stored under
     * "promotions".
     */
    public List<Promotion> getPromotions() {
        return getChargeOptions();
    }

    /**
     * Replaces chargeOptions with the caller's list object. Any list obtained earlier from
     * getChargeOptions is no longer this object's list.
     */
    public void setPromotions(List<Promotion> promotions) {
        this.chargeOptions = promotions;
    }

    public List<Promotion> getSim1Promotions() {
        return getChargeOptions();
    }

    /**
     * The custom promotions of SIM 2: the same list as getCustomChargeOptions, stored under
     * "promotions2".
     */
    public List<Promotion> getPromotions2() {
        return getCustomChargeOptions();
    }

    public List<Promotion> getAlternatePromotions() {
        return getCustomChargeOptions();
    }

    public List<Promotion> getSim2Promotions() {
        return getCustomChargeOptions();
    }

    /**
     * Writes the same field as setCustomChargeOptions.
     */
    public void setPromotions2(List<Promotion> promotions2) {
        this.customChargeOptions = promotions2;
    }

    /**
     * The recent topup numbers, stored under "topup_contacts". Unlike the promotion getters, this
     * can return null until setTopupContacts is called, including on any copy rebuilt from a
     * parcel.
     */
    public List<CardAccount> getRecentAccounts() {
        return promotions;
    }

    public void setTopupContacts(List<CardAccount> topupContacts) {
        this.promotions = topupContacts;
    }

    /**
     * lastSyncUsed/lastSyncTotal and middleSyncUsed/middleSyncTotal are pairs that toString prints
     * as used/total, for example 10/100.
     */
    int lastSyncUsed;
    int lastSyncTotal;

    int middleSyncUsed;
    int middleSyncTotal;

    float usedPercent;
    String simSerial;
    boolean promoActive;
    boolean cashbackActive;

    /**
     * These initial values hold for an object built by the no-arg constructor. The Parcel
     * constructor overwrites every one of them with the values it reads.
     */
    boolean autoRenew = false;
    boolean notifyEnabled = false;
    int retryCount = 0;
    boolean roamingAllowed = false;
    int syncCount = 0;
    boolean smsEnabled = false;
    long lastSyncTime = 0;
    boolean dataEnabled = true;
    public long getLastTopUpTime() {
        return lastTopUpTime;
    }

    String deviceId;
    int subscriptionId;
    String operatorCode;
    String network;
    int simSlot;
    /**
     * syncStartTime and syncEndTime are the data period bounds. getStartTime, getPeriodStartTime,
     * their setters and setDataPeriodStart all use syncStartTime; the matching end names all use
     * syncEndTime.
     */
    long syncStartTime;
    long syncEndTime;
    /**
     * dataQuotaMb is the data volume in megabytes. getVolume, setVolume and setDataPackageVolume
     * share it, and getDataQuotaBytes and getHighSpeedQuota convert it to bytes.
     */
    int dataQuotaMb;
    int dataUsedMb;
    long lastUsageTime;
    long nextSyncTime;
    /**
     * These nine private fields have no accessors, so beyond their null defaults they change only
     * when the Parcel constructor reads them.
     */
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
    /**
     * allowedNumbers travels through the parcel as a string list; a null list is written as null
     * and read back as null.
     */
    List<String> allowedNumbers;

    String simNumber;
    /**
     * offlineMode is the flag read by isPackageCustom, isSim1PackageStored and hasCustomPackage.
     * When currentPackage is null, this flag sends syncPackage to UserInfoStore.loadNetworkInfo
     * instead of PackageDao.
     */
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
    /**
     * pinRequired is the value isDualSim reports, so setPinRequired also sets the dual-SIM flag.
     */
    boolean pinRequired;
    boolean autoConnect;
    /**
     * subscriberName holds SIM 2's carrier: getSim2Network, getCarrierCodeSim2 and
     * getSubscriberName all read it.
     */
    String subscriberName;
    /**
     * prepaidStatus is SIM 1's package type. setSim1PackageType and setPrepaidStatus write it, and
     * syncPackage may overwrite it.
     */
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
    /**
     * serviceProfile also backs getAdsConfig and setAdsConfig, and it is not parceled.
     */
    com.renrelin.data.SyncCondition serviceProfile;
    boolean notificationsMuted;
    int syncVersion;
    String cardNumber;
    /**
     * lastTopUpTime is written by both setLastTopUpTime and setLastTopupTime, whose names differ
     * only in case.
     */
    long lastTopUpTime;
    long expireTime;
    String errorMessage;
    public void setPrepaidStatus(int prepaidStatus) {
        this.prepaidStatus = prepaidStatus;
    }
    public int getSyncVersion() {
        return syncVersion;
    }

    /**
     * Leaves all fields at their defaults: null objects and lists, zeros, and the initial values
     * declared above. The promotion getters still return empty lists.
     */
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
     * Converts megabytes to bytes with long arithmetic. Example: 3 MB gives 3 * 1024 * 1024 =
     * 3,145,728.
     */
    public long getDataQuotaBytes() {
        return dataQuotaMb * 1024L * 1024;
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
        // Fast path: a package already attached to this object decides the type, and the updated
        // status is saved before returning.
        if (currentPackage != null) {
            prepaidStatus = currentPackage.getType();
            UserInfoStore.saveUserInfo(ctx, this);
            return prepaidStatus;
        }
        // With no package attached, offlineMode chooses the source: the package saved by
        // UserInfoStore when the flag is set, or the package database otherwise.
        if (offlineMode) {

            PackageInfo2 storedPackage = UserInfoStore.loadNetworkInfo(ctx);
            // The loaded package, even a null one, is attached to the ApplicationController's
            // UserInfo. That is this object only when syncPackage runs on the shared instance.
            ApplicationController.getInstance().getUserInfo().setCurrentPackage(storedPackage);
            if (storedPackage != null) {
                // This branch returns the stored type without writing prepaidStatus or saving, so
                // getPrepaidStatus can still report the older value.
                return storedPackage.getType();
            }
            // With nothing stored, the result is 1, again leaving prepaidStatus unchanged; for
            // example, a prepaidStatus of 2 stays 2 while 1 is returned.
            return 1;
        } else {
            // The DAO is opened before the lookup; setup is called only after findById and the
            // setCurrentPackage call.
            PackageDao pakageDao = new PackageDao(ctx);
            pakageDao.open();
            // This local currentPackage shadows the field for the rest of the branch. The id comes
            // from the shared UserInfo, not from this object's packageId.
            PackageInfo2 currentPackage = pakageDao.findById(ApplicationController.getInstance().getUserInfo().getPackageId());
            ApplicationController.getInstance().getUserInfo().setCurrentPackage(currentPackage);
            pakageDao.setup();
            if (currentPackage != null) {

                // A found package updates prepaidStatus on this object and saves it, the same as
                // the fast path.
                prepaidStatus = currentPackage.getType();
                UserInfoStore.saveUserInfo(ctx, this);
                return prepaidStatus;
            }
        }

        // Reached only when the database lookup returns no package: prepaidStatus is returned as
        // it was, and nothing is saved.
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

    /**
     * Same field as setPromotions2; a null argument makes the next getter create a fresh empty
     * list.
     */
    public void setCustomChargeOptions(List<Promotion> customChargeOptions) {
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

    /**
     * Same field as setPromotions.
     */
    public void setChargeOptions(List<Promotion> chargeOptions) {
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
        // Returns 0, since no content needs special marshalling such as file descriptors.
        return 0;
    }

    /**
     * Reads every parceled field in the exact order writeToParcel wrote it. Parcel values have no
     * names, so one read out of place or of the wrong type shifts all later fields. Package
     * objects, the promotion and contact lists, serviceProfile and promotionInfo are not in the
     * parcel and stay at their defaults.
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
        // Booleans arrive as one byte each; any non-zero value reads as true.
        promoActive = in.readByte() != 0;
        cashbackActive = in.readByte() != 0;
        roaming = in.readByte() != 0;
        autoTopUp = in.readByte() != 0;
        ratio = in.readFloat();
        deviceId = in.readString();
        simNumber = in.readString();
        // createStringArrayList builds a new list from what writeStringList wrote, or returns null
        // when null was written.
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
        // From historySync to scanMode, the read order follows the order of the field block
        // declared after writeToParcel.
        historySync = in.readInt();
        // balance is parceled as a float, matching its float field.
        balance = in.readFloat();
        balanceText = in.readString();
        showAfterCall = in.readByte() != 0;
        warnBeforeCall = in.readByte() != 0;
        showAfterSms = in.readByte() != 0;
        subscriptionInfo = in.readString();
        averageSpent = in.readFloat();
        data3gPackageId = in.readInt();
        data3gPackageName = in.readString();
        dataPackageId2 = in.readInt();
        dataPackageName2 = in.readString();
        balanceCheckTime = in.readInt();
        hideIntro = in.readByte() != 0;
        historySortType = in.readString();
        ussdTopup = in.readString();
        smsTopupBank = in.readString();
        smsTopupAmount = in.readString();
        smsTopupAccount = in.readString();
        smsTopupNumber = in.readString();
        packageCustom2 = in.readByte() != 0;
        guideIndex = in.readInt();
        serviceScan = in.readByte() != 0;
        recentFunction1 = in.readString();
        recentFunction2 = in.readString();
        startReportTime = in.readLong();
        appFirstTime = in.readLong();
        defaultTopupType = in.readString();
        closeLabankey = in.readByte() != 0;
        dataUsageIntervalCheck = in.readInt();
        dataPeriod = in.readInt();
        warningNearVolume = in.readLong();
        warningOverVolume = in.readLong();
        amountSelected = in.readByte() != 0;
        // scanMode is the last value; a new field goes after it here and after the scanMode write
        // in writeToParcel.
        scanMode = in.readInt();
    }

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
        // Booleans are written as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (promoActive ? 1 : 0));
        dest.writeByte((byte) (cashbackActive ? 1 : 0));
        dest.writeByte((byte) (roaming ? 1 : 0));
        dest.writeByte((byte) (autoTopUp ? 1 : 0));
        dest.writeFloat(ratio);
        dest.writeString(deviceId);
        dest.writeString(simNumber);
        // writeStringList writes a null marker when allowedNumbers is null.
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
        dest.writeByte((byte) (dataEnabled ? 1 : 0));
        dest.writeString(errorMessage);
        dest.writeInt(historySync);
        dest.writeFloat(balance);
        dest.writeString(balanceText);
        dest.writeByte((byte) (showAfterCall ? 1 : 0));
        dest.writeByte((byte) (warnBeforeCall ? 1 : 0));
        dest.writeByte((byte) (showAfterSms ? 1 : 0));
        dest.writeString(subscriptionInfo);
        dest.writeFloat(averageSpent);
        dest.writeInt(data3gPackageId);
        dest.writeString(data3gPackageName);
        dest.writeInt(dataPackageId2);
        dest.writeString(dataPackageName2);
        dest.writeInt(balanceCheckTime);
        dest.writeByte((byte) (hideIntro ? 1 : 0));
        dest.writeString(historySortType);
        dest.writeString(ussdTopup);
        dest.writeString(smsTopupBank);
        dest.writeString(smsTopupAmount);
        dest.writeString(smsTopupAccount);
        dest.writeString(smsTopupNumber);
        dest.writeByte((byte) (packageCustom2 ? 1 : 0));
        dest.writeInt(guideIndex);
        dest.writeByte((byte) (serviceScan ? 1 : 0));
        dest.writeString(recentFunction1);
        dest.writeString(recentFunction2);
        dest.writeLong(startReportTime);
        dest.writeLong(appFirstTime);
        dest.writeString(defaultTopupType);
        dest.writeByte((byte) (closeLabankey ? 1 : 0));
        dest.writeInt(dataUsageIntervalCheck);
        dest.writeInt(dataPeriod);
        dest.writeLong(warningNearVolume);
        dest.writeLong(warningOverVolume);
        dest.writeByte((byte) (amountSelected ? 1 : 0));
        dest.writeInt(scanMode);
    }

    /**
     * autoPay is parceled between cardNumber and lastTopUpTime, even though it is declared here.
     */
    boolean autoPay;

    // Values UserInfoStore loads and saves under the key of the same name.
    int historySync;
    /**
     * Being a float, balance keeps about seven significant digits: 123456789 is held as 123456792.
     */
    float balance;
    String balanceText;
    boolean showAfterCall;
    boolean warnBeforeCall;
    boolean showAfterSms;
    String subscriptionInfo;
    float averageSpent;
    int data3gPackageId;
    String data3gPackageName;
    int dataPackageId2;
    String dataPackageName2;
    int balanceCheckTime;
    boolean hideIntro;
    String historySortType;
    String ussdTopup;
    String smsTopupBank;
    String smsTopupAmount;
    String smsTopupAccount;
    String smsTopupNumber;
    boolean packageCustom2;
    int guideIndex;
    boolean serviceScan;
    String recentFunction1;
    String recentFunction2;
    long startReportTime;
    long appFirstTime;
    String defaultTopupType;
    boolean closeLabankey;
    int dataUsageIntervalCheck;
    int dataPeriod;
    long warningNearVolume;
    long warningOverVolume;
    boolean amountSelected;
    int scanMode;
    /**
     * promotionInfo has a getter and setter but is not parceled, so a rebuilt copy has null here.
     */
    com.renrelin.promotion.Promotion promotionInfo;

    /**
     * Android rebuilds UserInfo objects from a Parcel through this public static CREATOR field;
     * newArray returns an array of nulls.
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

    public void applyPromotion(com.renrelin.promotion.Promotion promotion) {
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
        // Example: msisdn "A", carrierName "B", prepaidStatus 1, sync pairs 10/100 and 5/50, and
        // packageId 7 give "A-B-1 lastsyn: 10/100 middlesyn: 5/50 isPrepaid 1packageId 7". Null
        // strings print as "null".
        return msisdn  + "-" + carrierName + "-" + prepaidStatus + " lastsyn: " + lastSyncUsed + "/" + lastSyncTotal + " middlesyn: " + middleSyncUsed + "/" + middleSyncTotal + " isPrepaid " + prepaidStatus + "packageId " + packageId;
    }

    public int getHistorySync() {
        return historySync;
    }

    public void setHistorySync(int historySync) {
        this.historySync = historySync;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getBalanceText() {
        return balanceText;
    }

    public void setBalanceText(String balanceText) {
        this.balanceText = balanceText;
    }

    public boolean isShowAfterCall() {
        return showAfterCall;
    }

    public void setShowAfterCall(boolean showAfterCall) {
        this.showAfterCall = showAfterCall;
    }

    public boolean isWarnBeforeCall() {
        return warnBeforeCall;
    }

    public void setWarnBeforeCall(boolean warnBeforeCall) {
        this.warnBeforeCall = warnBeforeCall;
    }

    public boolean isShowAfterSms() {
        return showAfterSms;
    }

    public void setShowAfterSms(boolean showAfterSms) {
        this.showAfterSms = showAfterSms;
    }

    public String getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public void setSubscriptionInfo(String subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public float getAverageSpent() {
        return averageSpent;
    }

    public void setAverageSpent(float averageSpent) {
        this.averageSpent = averageSpent;
    }

    public int getData3gPackageId() {
        return data3gPackageId;
    }

    public void setData3gPackageId(int data3gPackageId) {
        this.data3gPackageId = data3gPackageId;
    }

    public String getData3gPackageName() {
        return data3gPackageName;
    }

    public void setData3gPackageName(String data3gPackageName) {
        this.data3gPackageName = data3gPackageName;
    }

    public int getDataPackageId2() {
        return dataPackageId2;
    }

    public void setDataPackageId2(int dataPackageId2) {
        this.dataPackageId2 = dataPackageId2;
    }

    public String getDataPackageName2() {
        return dataPackageName2;
    }

    public void setDataPackageName2(String dataPackageName2) {
        this.dataPackageName2 = dataPackageName2;
    }

    public int getBalanceCheckTime() {
        return balanceCheckTime;
    }

    public void setBalanceCheckTime(int balanceCheckTime) {
        this.balanceCheckTime = balanceCheckTime;
    }

    public boolean isHideIntro() {
        return hideIntro;
    }

    public void setHideIntro(boolean hideIntro) {
        this.hideIntro = hideIntro;
    }

    public String getHistorySortType() {
        return historySortType;
    }

    public void setHistorySortType(String historySortType) {
        this.historySortType = historySortType;
    }

    public String getUssdTopup() {
        return ussdTopup;
    }

    public void setUssdTopup(String ussdTopup) {
        this.ussdTopup = ussdTopup;
    }

    public String getSmsTopupBank() {
        return smsTopupBank;
    }

    public void setSmsTopupBank(String smsTopupBank) {
        this.smsTopupBank = smsTopupBank;
    }

    public String getSmsTopupAmount() {
        return smsTopupAmount;
    }

    public void setSmsTopupAmount(String smsTopupAmount) {
        this.smsTopupAmount = smsTopupAmount;
    }

    public String getSmsTopupAccount() {
        return smsTopupAccount;
    }

    public void setSmsTopupAccount(String smsTopupAccount) {
        this.smsTopupAccount = smsTopupAccount;
    }

    public String getSmsTopupNumber() {
        return smsTopupNumber;
    }

    public void setSmsTopupNumber(String smsTopupNumber) {
        this.smsTopupNumber = smsTopupNumber;
    }

    public boolean isPackageCustom2() {
        return packageCustom2;
    }

    public void setPackageCustom2(boolean packageCustom2) {
        this.packageCustom2 = packageCustom2;
    }

    public int getGuideIndex() {
        return guideIndex;
    }

    public void setGuideIndex(int guideIndex) {
        this.guideIndex = guideIndex;
    }

    public boolean isServiceScan() {
        return serviceScan;
    }

    public void setServiceScan(boolean serviceScan) {
        this.serviceScan = serviceScan;
    }

    public String getRecentFunction1() {
        return recentFunction1;
    }

    public void setRecentFunction1(String recentFunction1) {
        this.recentFunction1 = recentFunction1;
    }

    public String getRecentFunction2() {
        return recentFunction2;
    }

    public void setRecentFunction2(String recentFunction2) {
        this.recentFunction2 = recentFunction2;
    }

    public long getStartReportTime() {
        return startReportTime;
    }

    public void setStartReportTime(long startReportTime) {
        this.startReportTime = startReportTime;
    }

    public long getAppFirstTime() {
        return appFirstTime;
    }

    public void setAppFirstTime(long appFirstTime) {
        this.appFirstTime = appFirstTime;
    }

    public String getDefaultTopupType() {
        return defaultTopupType;
    }

    public void setDefaultTopupType(String defaultTopupType) {
        this.defaultTopupType = defaultTopupType;
    }

    public boolean isCloseLabankey() {
        return closeLabankey;
    }

    public void setCloseLabankey(boolean closeLabankey) {
        this.closeLabankey = closeLabankey;
    }

    public int getDataUsageIntervalCheck() {
        return dataUsageIntervalCheck;
    }

    public void setDataUsageIntervalCheck(int dataUsageIntervalCheck) {
        this.dataUsageIntervalCheck = dataUsageIntervalCheck;
    }

    public int getDataPeriod() {
        return dataPeriod;
    }

    public void setDataPeriod(int dataPeriod) {
        this.dataPeriod = dataPeriod;
    }

    public long getWarningNearVolume() {
        return warningNearVolume;
    }

    public void setWarningNearVolume(long warningNearVolume) {
        this.warningNearVolume = warningNearVolume;
    }

    public long getWarningOverVolume() {
        return warningOverVolume;
    }

    public void setWarningOverVolume(long warningOverVolume) {
        this.warningOverVolume = warningOverVolume;
    }

    public boolean isAmountSelected() {
        return amountSelected;
    }

    public void setAmountSelected(boolean amountSelected) {
        this.amountSelected = amountSelected;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public com.renrelin.promotion.Promotion getPromotionInfo() {
        return promotionInfo;
    }

    public void setPromotionInfo(com.renrelin.promotion.Promotion promotionInfo) {
        this.promotionInfo = promotionInfo;
    }

    // The names below are the ones the screens use for values kept above under another name.

    /** The ads config (UserInfoStore.loadAdsConfig). */
    public com.renrelin.data.SyncCondition getAdsConfig() {
        return serviceProfile;
    }

    /**
     * Writes serviceProfile, the field setServiceProfile also writes.
     */
    public void setAdsConfig(com.renrelin.data.SyncCondition adsConfig) {
        this.serviceProfile = adsConfig;
    }

    /** The carrier of SIM 1, stored under "network". */
    public String getCarrier() {
        return msisdn;
    }

    public String getCarrierCode() {
        return msisdn;
    }

    public String getProvider() {
        return msisdn;
    }

    public String getAccount() {
        return msisdn;
    }

    /**
     * Returns msisdn, the same value as getCarrier; it shares nothing with User.getDisplayName.
     */
    public String getDisplayName() {
        return msisdn;
    }

    public String getSim1Network() {
        return msisdn;
    }

    /**
     * Overwrites msisdn, so every msisdn alias above and toString change with it.
     */
    public void setSim1Network(String network) {
        this.msisdn = network;
    }

    public int getSim1PackageId() {
        return packageId;
    }

    public void setSim1PackageId(int packageId) {
        this.packageId = packageId;
    }

    /**
     * Stores into carrierName, which getCarrierName and toString read.
     */
    public void setSim1PackageName(String packageName) {
        this.carrierName = packageName;
    }

    /**
     * Stores into prepaidStatus; a later syncPackage that finds a package replaces it with that
     * package's type.
     */
    public void setSim1PackageType(int prepaid) {
        this.prepaidStatus = prepaid;
    }

    public PackageInfo2 getSim1Package() {
        return currentPackage;
    }

    /**
     * A non-null package here makes syncPackage use it directly and skip both UserInfoStore and
     * PackageDao.
     */
    public void setSim1Package(PackageInfo2 sim1Package) {
        this.currentPackage = sim1Package;
    }

    /**
     * SIM 1's package is the custom one kept by UserInfoStore.saveNetworkInfo, stored under
     * "isPackageCustom"; syncPackage then reads it from there.
     */
    public boolean isPackageCustom() {
        return offlineMode;
    }

    /**
     * Writes offlineMode, the same flag used by setOfflineMode, setSim1PackageStored and the
     * readers around it.
     */
    public void setPackageCustom(boolean packageCustom) {
        this.offlineMode = packageCustom;
    }

    public boolean isSim1PackageStored() {
        return offlineMode;
    }

    public void setSim1PackageStored(boolean stored) {
        this.offlineMode = stored;
    }

    public boolean hasCustomPackage() {
        return offlineMode;
    }

    /** SIM 2: carrier "network2", package "packageId2"/"packageName2", prepaid "is_prepaid2". */
    public String getCarrierCodeSim2() {
        return subscriberName;
    }

    public String getSim2Network() {
        return subscriberName;
    }

    public void setSim2Network(String network) {
        this.subscriberName = network;
    }

    public int getSim2PackageId() {
        return accountType;
    }

    public void setSim2PackageId(int packageId) {
        this.accountType = packageId;
    }

    public void setSim2PackageName(String packageName) {
        // Stores into accountAlias, which getAccountAlias reads back.
        this.accountAlias = packageName;
    }

    public void setSim2PackageType(int prepaid) {
        // Stores into serviceGroup, which getServiceGroup reads back.
        this.serviceGroup = prepaid;
    }

    public PackageInfo2 getSim2Package() {
        // Returns nextPackage; setNextPackage and setSim2Package both replace it.
        return nextPackage;
    }

    public void setSim2Package(PackageInfo2 sim2Package) {
        this.nextPackage = sim2Package;
    }

    public boolean isSim2PackageStored() {
        // Reads packageCustom2, which isPackageCustom2 also reads. Unlike SIM 1's flag,
        // syncPackage does not look at it.
        return packageCustom2;
    }

    public void setSim2PackageStored(boolean stored) {
        this.packageCustom2 = stored;
    }

    /** Stored under "is_dual_sim". */
    public boolean isDualSim() {
        // Reads pinRequired, the field behind isPinRequired and setPinRequired.
        return pinRequired;
    }

    public void setLastTopupTime(long lastTopupTime) {
        this.lastTopUpTime = lastTopupTime;
    }

    public void setTopupType(String topupType) {
        // Writes defaultTopupType, which getDefaultTopupType reads.
        this.defaultTopupType = topupType;
    }

    /** Stored under "closeLabankey". */
    public boolean isGuideBottomDismissed() {
        // Reads closeLabankey, the same field as isCloseLabankey and setCloseLabankey.
        return closeLabankey;
    }

    public void setGuideBottomDismissed(boolean dismissed) {
        this.closeLabankey = dismissed;
    }

    /** Minutes after midnight of the daily balance check, stored under "balance_check_time". */
    public int getStartMinutes() {
        // Returns balanceCheckTime unchanged. In the stated unit, 450 stands for 07:30, since 7 *
        // 60 + 30 = 450.
        return balanceCheckTime;
    }

    /** The data package, filled from the package3g list (ApiService.getPackage3g). */
    public void addDataPackage(DataPackage dataPackage) {
        // Replaces settings rather than adding to a collection, so after two calls only the second
        // package remains.
        this.settings = dataPackage;
    }

    // Data monitor: package "data3g_package_id"/"data3g_package_name", network
    // "data_package_network", volume in MB "data_package_volumn", period days "data_period",
    // period start/end "data_period_start"/"data_period_end", check interval in minutes
    // "data_usage_interval_check", last warned periods "warning_near_volumn"/"warning_over_volumn".

    public int getDataPackageId() {
        // getDataPackageId and getMonitorMode both return data3gPackageId, the same value as
        // getData3gPackageId.
        return data3gPackageId;
    }

    public String getDataPackageName() {
        return data3gPackageName;
    }

    public int getMonitorMode() {
        return data3gPackageId;
    }

    public String getPackageName() {
        // getPackageName and setPackageName use data3gPackageName, not SIM 1's carrierName.
        return data3gPackageName;
    }

    public void setPackageName(String packageName) {
        this.data3gPackageName = packageName;
    }

    /**
     * Writes network, the same field setNetwork writes and getNetwork reads.
     */
    public void setDataPackageNetwork(String network) {
        this.network = network;
    }

    public int getVolume() {
        return dataQuotaMb;
    }

    public void setVolume(int volume) {
        this.dataQuotaMb = volume;
    }

    public void setDataPackageVolume(int volume) {
        this.dataQuotaMb = volume;
    }

    /** The data volume in bytes. */
    public long getHighSpeedQuota() {
        // Uses the same conversion as getDataQuotaBytes. The long factors keep large volumes from
        // wrapping: 2048 MB gives 2,147,483,648 bytes, one more than the largest int.
        return dataQuotaMb * 1024L * 1024L;
    }

    public int getPeriod() {
        return dataPeriod;
    }

    /**
     * getPeriod, getPeriodDays and setPeriod use dataPeriod, as do getDataPeriod and
     * setDataPeriod.
     */
    public int getPeriodDays() {
        return dataPeriod;
    }

    public void setPeriod(int period) {
        this.dataPeriod = period;
    }

    public long getStartTime() {
        return syncStartTime;
    }

    public long getPeriodStartTime() {
        return syncStartTime;
    }

    public void setStartTime(long startTime) {
        this.syncStartTime = startTime;
    }

    public void setPeriodStartTime(long startTime) {
        this.syncStartTime = startTime;
    }

    public void setDataPeriodStart(long startTime) {
        this.syncStartTime = startTime;
    }

    public long getEndTime() {
        return syncEndTime;
    }

    public long getPeriodEndTime() {
        return syncEndTime;
    }

    public void setEndTime(long endTime) {
        this.syncEndTime = endTime;
    }

    public void setPeriodEndTime(long endTime) {
        this.syncEndTime = endTime;
    }

    public void setDataPeriodEnd(long endTime) {
        this.syncEndTime = endTime;
    }

    /**
     * getInterval, getCollectInterval and setInterval share dataUsageIntervalCheck with its own
     * getter and setter.
     */
    public int getInterval() {
        return dataUsageIntervalCheck;
    }

    public int getCollectInterval() {
        return dataUsageIntervalCheck;
    }

    public void setInterval(int interval) {
        this.dataUsageIntervalCheck = interval;
    }

    public long getQuotaWarningPeriod() {
        return warningNearVolume;
    }

    /**
     * Stores the given value in warningNearVolume, so getWarningNearVolume returns the same
     * number.
     */
    public void setQuotaWarningPeriod(long periodStart) {
        this.warningNearVolume = periodStart;
    }

    public long getQuotaExceededPeriod() {
        return warningOverVolume;
    }

    /**
     * Same pattern for warningOverVolume, which getWarningOverVolume reads.
     */
    public void setQuotaExceededPeriod(long periodStart) {
        this.warningOverVolume = periodStart;
    }

    /**
     * Reloads the values other screens save straight into UserInfoStore: the recent topup numbers
     * and both custom promotion lists.
     */
    public void refreshData() {
        // The application instance serves as the Context, so reloading works without a screen's
        // Context.
        Context context = ApplicationController.getInstance();
        // Each setter replaces its field with the newly loaded list. Lists handed out before this
        // call keep their older contents and are no longer attached to this object.
        setTopupContacts(UserInfoStore.loadTopupContacts(context));
        setPromotions(UserInfoStore.loadPromotions(context));
        setPromotions2(UserInfoStore.loadPromotions2(context));
    }

    public void refresh() {
        // Second name for refreshData.
        refreshData();
    }
}
