/*
 * Persists the app's user, account, carrier-package, ad and remote-config state in six
 * SharedPreferences files, and rebuilds model objects such as UserInfo, User, PackageInfo2 and
 * SyncCondition from them. Values are written by static save/set methods and read back by
 * load/get/is methods under the same file and string key, so both sides must change together; the
 * defaults passed at read time stand for keys never written. Many JSON blobs are kept as raw
 * strings and parsed on every read, giving null or an empty result when absent or unparsable. Some
 * methods use the in-memory UserInfo from ApplicationController to build per-line keys or pick the
 * list to save, and updateBalanceText fetches the wallet balance over the network and shows it.
 * Most writes use asynchronous apply(); two use commit().
 */
package com.renrelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.CardInfo2;
import com.renrelin.card.CardRequest;
import com.renrelin.cardlist.CardAccount;
import com.renrelin.charge.custom.Promotion;
import com.renrelin.data.PackageInfo2;
import com.renrelin.data.SyncCondition;
import com.renrelin.dataAnalytics.DataPlanConfig;
import com.renrelin.database.model.HomeRemind;
import com.renrelin.history.SpendingAdapter;
import com.renrelin.mobiledata.Data3gSettingsFragment;
import com.renrelin.promotion.ServicePattern;
import com.renrelin.transfer_money.ProvinceSearchModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoStore {
	/**
	 * Name of the file holding app-wide settings: the UserInfo fields, balance, data-usage period,
	 * promotion window, home remind and the second set of profile fields written by
	 * saveUserInfoVnp. Changing any of these names makes previously saved values unreachable,
	 * because reads and writes only meet through the same name.
	 */
	static String appPrefsName = "com.paypo.at";
	/**
	 * File for the User account (id, token, bank and address fields) plus several standalone flags
	 * such as isPassWord, showAcc and AmountCompare.
	 */
	static String userPrefsName = "com.paypo.user";
	/**
	 * File for the two carrier package descriptions (unsuffixed and "2"-suffixed keys), the
	 * promotion lists and the topup contact list.
	 */
	static String packagePrefsName = "com.paypo.package";
	/**
	 * File holding only the SyncCondition ad settings written by saveAdsConfig and read by
	 * loadAdsConfig.
	 */
	static String adsPrefsName = "com.paypo.ads";

	/**
	 * File read only by loadSmsPatterns; nothing in this class writes to it.
	 */
	static String smsPatternPrefsName = "com.paypo.promotion.smspattern";
	/**
	 * File for JSON config strings (topup formats, service price, dual SIM, analytics config),
	 * tokens, stored credentials text and the int array of saveIntArray. The same key name in
	 * different files is a separate value, even with a different type.
	 */
	static String textConfigPrefsName = "com.paypo.textconfig";

	/**
	 * Returns the stored "userandpass" text parsed as a JSON object, or null when the key was
	 * never written or the text is not valid JSON, since the parse error is swallowed.
	 * saveUserAndPass stores the raw string, so callers must save JSON object text.
	 */
	public static JSONObject getUserAndPass(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String userandpass = preferences.getString("userandpass", null);
		if (userandpass != null) {
			try {
				return new JSONObject(userandpass);
			} catch (Exception e1) {
			}
		}
		return null;
	}

	/**
	 * Builds a UserInfo from the app file, then fills in the promotion lists and topup contacts
	 * from the package file and the ad settings from the ads file, so one call reads four files.
	 * Several keys differ from the setter they feed (for example "is_dual_sim" feeds
	 * setPinRequired and "isFirstTime" feeds setAutoTopUp); saveUserInfo and the single-field
	 * setters below must write the same key names with the same value types, or getInt/getString
	 * on a mismatched type throws ClassCastException.
	 */
	public static UserInfo loadUserInfo(Context context) {
		// With no context nothing can be read, so the caller gets a UserInfo with the class's own
		// field defaults rather than null.
		if (context == null)
			return new UserInfo();
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		String msisdn = preferences.getString("network", null);
		int packageId = preferences.getInt("packageId", -1);
		String carrierName = preferences.getString("packageName", null);
		boolean pinRequired = preferences.getBoolean("is_dual_sim", false);
		boolean autoConnect = preferences.getBoolean("check_dual_sim", false);
		String name2 = preferences.getString("network2", null);
		int type2 = preferences.getInt("packageId2", -1);
		String alias2 = preferences.getString("packageName2", null);
		// Sync counters start at 0 when never saved, while the middle sync values start at -1,
		// which lets callers tell "never set" from a saved zero.
		int historySync = preferences.getInt("historySync", 0);
		int lastestSyncUsed = preferences.getInt("lastestSyncCallId", 0);
		int lastestSyncTotal = preferences.getInt("lastestSyncSMSId", 0);
		int midSyncUsed = preferences.getInt("middleSyncCallId", -1);
		int midSyncTotal = preferences.getInt("middleSyncSMSId", -1);
		float balance = preferences.getFloat("balance", 0);
		String balanceText = preferences.getString("balanceText", "");
		boolean callConfirm = preferences.getBoolean("showAfterCall", true);
		boolean beforeCall = preferences.getBoolean("warnBeforeCall", true);
		boolean smsConfirm = preferences.getBoolean("showAfterSMS", true);
		// Defaults to true, so a fresh install reports auto top-up as on until saveUserInfo stores
		// a value.
		boolean autoTopUp = preferences.getBoolean("isFirstTime", true);
		boolean autoRenew = preferences.getBoolean("balanceCheckScheduled", false);
		String subscriptionInfo = preferences.getString("subinfo", null);
		String deviceId = preferences.getString("device_id", null);
		int prepaidStatus = preferences.getInt("is_prepaid", -1);
		int serviceGroup = preferences.getInt("is_prepaid2", -1);
		long start = preferences.getLong("promotion_start_time", 0);
		com.renrelin.promotion.Promotion promotion = null;
		// A zero start time means no promotion was saved by savePromotionInfo, so the UserInfo
		// gets a null promotion rather than an empty one.
		if (start != 0) {
			promotion = new com.renrelin.promotion.Promotion();
			promotion.setStartTime(start);
			promotion.setEndTime(preferences.getLong("promotion_end_time", 0));
			promotion.setContent(preferences.getString("promotion_content", ""));
		}
		float avgSpent = preferences.getFloat("average_spent", 0);
		int data3gPackageId = preferences.getInt("data3g_package_id", -1);
		String data3gPackageName = preferences.getString("data3g_package_name", "");
		String data3gPackageNw = preferences.getString("data_package_network", "");
		int data3gPackageVol = preferences.getInt("data_package_volumn", 0);
		int data3gPackageId2 = preferences.getInt("data_package_id2", -1);
		String data3gPackageName2 = preferences.getString("data_package_name2", "");
		boolean accountNoty = preferences.getBoolean("auto_check_balance", true);
		// Default is 21 * 60 = 1260 when no balance check time has been stored.
		int balanceCheckTime = preferences.getInt("balance_check_time", 21 * 60);
		boolean hideIntro = preferences.getBoolean("hide_intro", false);
		String sortType = preferences.getString("history_sort_type", SpendingAdapter.SORT_BY_CONTACT);
		String ussdtopup = preferences.getString("ussd_topup", "");
		String smsBank = preferences.getString("smsTopupBank", "");
		String smsAcc = preferences.getString("smsTopupAccount", "");
		String smsAmount = preferences.getString("smsTopupAmount", "");
		String smsTel = preferences.getString("smsTopupNumber", "");
		boolean custom1 = preferences.getBoolean("isPackageCustom", false);
		boolean custom2 = preferences.getBoolean("isPackageCustom2", false);
		String area = preferences.getString("province", null);
		int guideIndex = preferences.getInt("guideIndex", -1);
		boolean serviceScan = preferences.getBoolean("serviceScan", false);
		String recentFunction = preferences.getString("recentFunction1", null);
		String recentFunction2 = preferences.getString("recentFunction2", null);
		long reportTime = preferences.getLong("startReportTime", 0);
		long appFirstTime = preferences.getLong("appFirstTime", 0);
		long lastTopupTime = preferences.getLong("lastTopupTime", 0);
		String defaultTopupType = preferences.getString("defaultTopupType", CardRequest.TOPUP_SLOW);
		boolean closeLabankey = preferences.getBoolean("closeLabankey", false);
		int intervalMinutes = preferences.getInt("data_usage_interval_check", Data3gSettingsFragment.defaultIntervalMinutes);
		// The period start defaults to -1 while the end defaults to 0, so an unset period has a
		// start distinct from any saved epoch value.
		long periodStart = preferences.getLong("data_period_start", -1);
		long periodEnd = preferences.getLong("data_period_end", 0);
		int peridKeepDay = preferences.getInt("data_period", 0);
		long warningNearVol = preferences.getLong("warning_near_volumn", 0);
		long warningOverVol = preferences.getLong("warning_over_volumn", 0);

        UserInfo userInfo = new UserInfo();
        userInfo.setMsisdn(msisdn);
        userInfo.setPackageId(packageId);
        userInfo.setCarrierName(carrierName);
        userInfo.setHistorySync(historySync);
        userInfo.setLastSyncUsed(lastestSyncUsed);
        userInfo.setLastSyncTotal(lastestSyncTotal);
        userInfo.setBalance(balance);
        userInfo.setBalanceText(balanceText);
        userInfo.setShowAfterCall(callConfirm);
        userInfo.setWarnBeforeCall(beforeCall);
        userInfo.setShowAfterSms(smsConfirm);
        userInfo.setAutoTopUp(autoTopUp);
        userInfo.setSubscriptionInfo(subscriptionInfo);
        userInfo.setDeviceId(deviceId);
        userInfo.setPrepaidStatus(prepaidStatus);
        userInfo.setServiceGroup(serviceGroup);
        userInfo.setMiddleSyncUsed(midSyncUsed);
        userInfo.setMiddleSyncTotal(midSyncTotal);
        userInfo.setPromotionInfo(promotion);
        userInfo.setAverageSpent(avgSpent);
        userInfo.setData3gPackageId(data3gPackageId);
        userInfo.setData3gPackageName(data3gPackageName);
        userInfo.setSubscriberName(name2);
        userInfo.setAccountType(type2);
        userInfo.setAccountAlias(alias2);
        userInfo.setPinRequired(pinRequired);
        userInfo.setAutoConnect(autoConnect);
        userInfo.setDataPackageId2(data3gPackageId2);
        userInfo.setDataPackageName2(data3gPackageName2);
        userInfo.setAutoRenew(autoRenew);
        userInfo.setNotifyEnabled(accountNoty);
        userInfo.setBalanceCheckTime(balanceCheckTime);
        userInfo.setHideIntro(hideIntro);
        userInfo.setHistorySortType(sortType);
        userInfo.setUssdTopup(ussdtopup);
        userInfo.setSmsTopupBank(smsBank);
        userInfo.setSmsTopupAmount(smsAmount);
        userInfo.setSmsTopupAccount(smsAcc);
        userInfo.setSmsTopupNumber(smsTel);
        userInfo.setPackageCustom(custom1);
        userInfo.setPackageCustom2(custom2);
        // These lists come from the package file, not from the app file used above, and are parsed
        // afresh on each load.
        userInfo.setPromotions(loadPromotions(context));
        userInfo.setPromotions2(loadPromotions2(context));
        userInfo.setProvince(area);
        userInfo.setGuideIndex(guideIndex);
        userInfo.setServiceScan(serviceScan);
        userInfo.setRecentFunction1(recentFunction);
        userInfo.setRecentFunction2(recentFunction2);
        userInfo.setStartReportTime(reportTime);
        userInfo.setTopupContacts(loadTopupContacts(context));
        userInfo.setAppFirstTime(appFirstTime);
        userInfo.setLastTopupTime(lastTopupTime);
        userInfo.setDefaultTopupType(defaultTopupType);
        userInfo.setCloseLabankey(closeLabankey);
        userInfo.setDataUsageIntervalCheck(intervalMinutes);
        userInfo.setDataPackageNetwork(data3gPackageNw);
        userInfo.setDataPeriodStart(periodStart);
        userInfo.setDataPeriodEnd(periodEnd);
        userInfo.setDataPeriod(peridKeepDay);
        userInfo.setDataPackageVolume(data3gPackageVol);
        userInfo.setWarningNearVolume(warningNearVol);
        userInfo.setWarningOverVolume(warningOverVol);
        // Ad settings come from the ads file via loadAdsConfig; with a non-null context that
        // method always returns a populated SyncCondition.
        userInfo.setAdsConfig(loadAdsConfig(context));
		return userInfo;
	}

	/**
	 * Rebuilds the subset of UserInfoVnp that saveUserInfoVnp writes and this method reads back:
	 * device id, the three int switches, the two require flags and the stored phone and password
	 * strings. Missing int keys read as 0 and missing strings as "".
	 */
	public static UserInfoVnp loadUserInfoVnp(Context context) {
		// A null context yields a default UserInfoVnp instead of null, matching loadUserInfo.
		if (context == null)
			return new UserInfoVnp();
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		String deviceId = preferences.getString("device_id", null);
		long start = preferences.getLong("promotion_start_time", 0);
		com.renrelin.promotion.Promotion promotion = null;
		if (start != 0) {
			promotion = new com.renrelin.promotion.Promotion();
			promotion.setStartTime(start);
			promotion.setEndTime(preferences.getLong("promotion_end_time", 0));
			promotion.setContent(preferences.getString("promotion_content", ""));
		}
		// These int switches are written by saveUserInfoVnp under the same keys; the two require
		// flags are only read here.
		int shareLocation = preferences.getInt("share_location", 0);
		int loginAlert = preferences.getInt("login_alert", 0);
		int fingerprint = preferences.getInt("fingerprint", 0);
		String passwordConfirm = preferences.getString("passwordUser", "");
		String phoneNumber = preferences.getString("numberPhoneInput", "");
		int updateRequire = preferences.getInt("update_info_require", 0);
		int bankRequire = preferences.getInt("open_wallet_require", 0);

		UserInfoVnp userInfoVnp = new UserInfoVnp();

		userInfoVnp.setDeviceId(deviceId);
		userInfoVnp.setUpdateInfoRequire(updateRequire);
		userInfoVnp.setOpenWalletRequire(bankRequire);
		userInfoVnp.setFingerprint(fingerprint);
		userInfoVnp.setShareLocation(shareLocation);
		userInfoVnp.setLoginAlert(loginAlert);
		userInfoVnp.setPasswordUser(passwordConfirm);
		userInfoVnp.setNumberPhoneInput(phoneNumber);
		return userInfoVnp;
	}

	/**
	 * Reads the flag written by setDataChecking; false until it has been set.
	 */
	public static boolean isDataChecking(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("isDataChecking", false);
	}

	public static boolean isPassWordSet(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("isPassWord", false);
	}

	/**
	 * Unlike the other flags in this file, this one defaults to true, so the account is shown
	 * until setShowAcc(false) is called.
	 */
	public static boolean isAccShown(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("showAcc", true);
	}

	/**
	 * Serialises the charge options currently held on the in-memory UserInfo into the "promotions"
	 * key of the package file, which loadPromotions parses back. ApplicationController must
	 * already hold a UserInfo, otherwise the getter chain throws.
	 */
	public static void savePromotions(Context context) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		List<Promotion> promotions = ApplicationController.getInstance().getUserInfo().getChargeOptions();
		editor.putString("promotions", Promotion.toJson(promotions));
		// apply() queues the disk write and returns at once; a read in the same process sees the
		// new value immediately.
		editor.apply();
	}

    /**
     * Same as savePromotions but for the custom charge options, stored under "promotions2" and
     * read by loadPromotions2.
     */
    public static void savePromotions2(Context context) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        List<Promotion> promotions = ApplicationController.getInstance().getUserInfo().getCustomChargeOptions();
        editor.putString("promotions2", Promotion.toJson(promotions));
        editor.apply();
    }

	/**
	 * Fetches the wallet balance from the server and, on success, stores it on the current account
	 * and shows it in txtBalance; on failure it shows a snackbar. The context must be a
	 * BaseActivity, since it is cast for the loading indicator and the root view.
	 */
	public static void updateBalanceText(Context context, TextView txtBalance) {
		// Groups thousands using the default locale's separator, so 1234567 is shown as "1,234,567
		// VND" in a locale that uses commas.
		final DecimalFormat myFormatter = new DecimalFormat("###,###");
		((BaseActivity)context).showProcessing();
		// The root view is captured before the request so both callbacks can anchor their snackbar
		// to it after the call returns.
		final View rootView = ((BaseActivity) context).findViewById(android.R.id.content).getRootView();
		ApiService.getWalletBalance(context, new JsonCallback() {
			// Called when the request ends without a usable response: the loading indicator is
			// hidden and a fixed connection-error message is shown.
			@Override
			public void onClose() {
				((BaseActivity) context).hideLoading();
				Snackbar.make(rootView, "Lỗi kết nối đến Server",  Snackbar.LENGTH_SHORT).show();
			}

			// Hides the loading indicator first so it goes away whether the response succeeds,
			// fails or throws while parsing.
			@Override
			public boolean handleResult(JSONObject json) {
				((BaseActivity) context).hideLoading();
				try {
					// A status of 1 is the only success case; any other status shows the server's
					// "message" text.
					if (json.getInt("status") == 1) {
						ApplicationController.getInstance().getAccount().getToken();
						User user = ApplicationController.getInstance().getAccount();
						// Balance is read as a long from the nested "data" object; a missing key
						// throws JSONException and lands in the catch below, leaving the text
						// unchanged.
						long balance = json.getJSONObject("data").getLong("balance");
						user.setBalance(balance);
						// The updated account is handed back to ApplicationController so later
						// reads of getAccount() see the new balance.
						ApplicationController.getInstance().updateUser(user);
						txtBalance.setText(myFormatter.format(balance) + " VND");

					} else {
						Snackbar.make(rootView,
								json.getString("message"),
								 Snackbar.LENGTH_SHORT).show();
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always returns false; the result is only acted on inside this callback.
				return false;
			}
		});
	}

	/**
	 * Builds the code to top up with a card from the "topupformat" JSON, looked up by the card's
	 * provider. In CardInfo2.sequence mode it uses the "topup_me" template; otherwise the prepaid
	 * or postpaid template under "topup_other", with SDT also replaced by the phone. Example:
	 * template "A*CARD_CODE*SDT#" with code "1234" and phone "0900" gives "A*1234*0900#".
	 */
	public static String getTopupCode(CardInfo2 info, int mode, String phone, boolean isPrepaid, Context context) {
		// Callers need a stored, parseable topup format; a null result here makes the next line
		// throw NullPointerException, which the JSONException handler below does not catch.
		JSONObject format = getTopupFormat(context);
		try {
			// A provider missing from the format, or a missing template key, throws JSONException
			// and the method returns "".
			JSONObject providerFormat = format.getJSONObject(info.getProvider());
			if (mode == CardInfo2.sequence) {
				return providerFormat.getString("topup_me").replaceAll("CARD_CODE", info.getCode());
			} else {
				JSONObject otherFormat = providerFormat.getJSONObject("topup_other");
				String code = "";
				if (isPrepaid)
					code = otherFormat.getString("prepaid");
				else
					code = otherFormat.getString("postpaid");
				// replaceAll treats its second argument as a replacement string, so a card code or
				// phone containing '$' or '\' would be interpreted rather than copied.
				code = code.replaceAll("CARD_CODE", info.getCode())
						.replaceAll("SDT", phone);
				return code;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the dialable part of an SMS topup template: the text before the first '#', with
	 * CARD_CODE (and SDT for the other-number case) filled in. Example: "P*CARD_CODE#BODY" with
	 * code "1234" gives "P*1234". getTopupSmsBody returns the other half of the same template.
	 */
	public static String getTopupUssdCode(CardInfo2 info, int mode, String phone, boolean isPrepaid, Context context) {
		JSONObject format = getTopupFormat(context);
		try {
			JSONObject providerFormat = format.getJSONObject(info.getProvider());
			if (mode == CardInfo2.sequence) {
				String temp = providerFormat.getString("topup_me_sms");
				// the USSD part is everything before the first '#'
				int index = temp.indexOf("#");
				// The template must contain '#': without one indexOf returns -1 and substring(0,
				// -1) throws StringIndexOutOfBoundsException, which is not caught here.
				String ussdCode = temp.substring(0, index);
				return ussdCode.replaceAll("CARD_CODE", info.getCode());
			} else {
				JSONObject otherFormat = providerFormat.getJSONObject("topup_other_sms");
				String code = "";
				if (isPrepaid)
					code = otherFormat.getString("prepaid");
				else
					code = otherFormat.getString("postpaid");
				// Same split as the self-topup branch, applied to the prepaid or postpaid template
				// under "topup_other_sms".
				int index = code.indexOf("#");
				String ussdCode = code.substring(0, index);
				ussdCode = ussdCode.replaceAll("CARD_CODE", info.getCode())
						.replaceAll("SDT", phone);
				return ussdCode;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Stores the flag read by isPassWordSet in the user file.
	 */
	public static void setPassWordSet(boolean isPassword, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isPassWord", isPassword);
		editor.apply();
	}

	/**
	 * Rebuilds the first carrier package from the unsuffixed keys of the package file. Id, type
	 * and custom are not stored by saveNetworkInfo, so every call returns id 0, type 6 and custom
	 * false; prepaid defaults to 1 and costs to 0.
	 */
	public static PackageInfo2 loadNetworkInfo(Context context) {
		if (context == null)
			return null;

		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		PackageInfo2 aPackage = new PackageInfo2();
		aPackage.setNetwork(preferences.getString("network", ""));
		aPackage.setName(preferences.getString("name", ""));
		aPackage.setIntro(preferences.getString("intro", ""));
		aPackage.setShortIntro(preferences.getString("shortIntro", ""));
		aPackage.setExtraCostPerMinute(preferences.getFloat("extraCostPerMinute", 0));
		aPackage.setIntraCostPerMinute(preferences.getFloat("intraCostPerMinute", 0));
		aPackage.setRoamingSmsCost(preferences.getFloat("roamingSmsCost", 0));
		aPackage.setIntraSmsCost(preferences.getFloat("intraSmsCost", 0));
		aPackage.setExtraSmsCost(preferences.getFloat("extraSmsCost", 0));
		// These three values are fixed here regardless of what was saved.
		aPackage.setId(0);
		aPackage.setType(6);
		aPackage.setIsPrePaid(preferences.getInt("isPrePaid", 1));
		aPackage.setCustom(false);
		return aPackage;
	}

	/**
	 * Stores the token read by getMyKeyToken; a null context is ignored.
	 */
	public static void setMyKeyToken(Context context,String token) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mykeytoken", token);
		editor.apply();
	}

	/**
	 * Parses the analytics config written by setDataAnalyticsConfig into a DataPlanConfig; returns
	 * null when absent, when the JSON is invalid, or when the DataPlanConfig constructor throws.
	 */
	public static DataPlanConfig loadDataAnalyticsConfig(Context context) {
		// MODE_MULTI_PROCESS makes older Android versions reload the file when another process has
		// changed it; the writer uses the same mode so the value can be shared across processes.
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_MULTI_PROCESS);
		String value = preferences.getString("data_analytics_config", null);
		if (value != null) {
			try {
				JSONObject json = new JSONObject(value);
				return new DataPlanConfig(json);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Stores raw text under "newValue"; getNewValue only returns it if it parses as a JSON object.
	 */
	public static void saveNewValue(Context context,String value) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("newValue", value);
		editor.apply();
	}

	/**
	 * Stores raw text under "oldValue", read back by getOldValue as a JSON object or null.
	 */
	public static void saveOldValue(Context context,String value) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("oldValue", value);
		editor.apply();
	}

	/**
	 * Stores raw text under "userandpass"; getUserAndPass returns it only if it parses as a JSON
	 * object.
	 */
	public static void saveUserAndPass(Context context,String value) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userandpass", value);
		editor.apply();
	}

	/**
	 * Returns the stored home remind only while it has not expired; an expired remind is cleared
	 * so later calls skip it.
	 */
	public static HomeRemind loadHomeRemind(Context context) {
		if (context == null)
			return null;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		// An unset key yields "", which fails to parse as JSON and falls through the empty catch
		// to return null.
		String remind =  preferences.getString("home_remind", "");
		try {
			JSONObject json = new JSONObject(remind);
			HomeRemind homeRemind = new HomeRemind(json);
			// expiry is stored in seconds; drop the remind once it has expired
			if (homeRemind.getExpiredTime() > System.currentTimeMillis() / 1000) {
				return homeRemind;
			}
			// Expired reminds are overwritten with "" so the stale JSON is not parsed again; parse
			// failures leave the stored text as it is.
			preferences.edit().putString("home_remind", "").apply();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the stored lixi config as a JSON object; a missing or invalid value is logged and
	 * replaced by an empty JSONObject, so only a null context yields null.
	 */
	public static JSONObject loadLixiConfig(Context context) {
		if (context == null)
			return null;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		// The "" default means an unset key reaches the parser and takes the empty-object path
		// below.
		String config = preferences.getString("lixiConfig", "");
		if (config != null) {
			try {
				return new JSONObject(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return new JSONObject();
	}

	/**
	 * Returns "" rather than null when no token has been stored by setMyKeyToken.
	 */
	public static String getMyKeyToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		return preferences.getString("mykeytoken", "");
	}

	/**
	 * Reads the second token stored by setMyViettelToken; "" when unset.
	 */
	public static String getMyViettelToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		return preferences.getString("myvietteltoken", "");
	}

	/**
	 * False until setNeverShowAlertAfterCall stores true.
	 */
	public static boolean isNeverShowAlertAfterCall(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		return preferences.getBoolean("never_show_alert_after_call",false);
	}

	/**
	 * Parses the text stored by saveNewValue; null if it was never stored or is not a JSON object.
	 */
	public static JSONObject getNewValue(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String rate = preferences.getString("newValue", null);
		if (rate != null) {
			try {
				return new JSONObject(rate);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Parses the text stored by saveOldValue; null if it was never stored or is not a JSON object.
	 */
	public static JSONObject getOldValue(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String rate = preferences.getString("oldValue", null);
		if (rate != null) {
			try {
				return new JSONObject(rate);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Parses the list written by savePromotions; an unset key passes "" to Promotion.parse.
	 */
	public static List<Promotion> loadPromotions(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		String promotions = preferences.getString("promotions", "");
		return Promotion.parse(promotions);
    }

    /**
     * Reads back the list written by savePromotions2 under "promotions2".
     */
    public static List<Promotion> loadPromotions2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
        String promotions = preferences.getString("promotions2", "");
        return Promotion.parse(promotions);
    }

	/**
	 * Reads ServicePattern entries from the SMS pattern file; an unset key passes "" to
	 * parsePatterns.
	 */
	public static List<ServicePattern> loadSmsPatterns(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(smsPatternPrefsName, Context.MODE_PRIVATE);
		String patterns = preferences.getString("patterns", "");
		return ServicePattern.parsePatterns(patterns);
	}

	/**
	 * Reads the list written by saveTopupContacts from the package file; loadUserInfo calls this
	 * to fill the topup contacts.
	 */
	public static List<CardAccount> loadTopupContacts(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		String contacts = preferences.getString("topup_contacts", "");
		return CardAccount.parseList(contacts);
	}

	/**
	 * Service price JSON from the textconfig file, or null when absent or unparsable.
	 */
	public static JSONObject getServicePrice(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String servicePrice = preferences.getString("service_price", null);
		if (servicePrice != null) {
			try {
				return new JSONObject(servicePrice);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Returns "" when no support link has been stored.
	 */
	public static String getSupportLink(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		return preferences.getString("pref_support_link", "");
	}

	/**
	 * Generic config JSON from the textconfig file, or null when absent or unparsable.
	 */
	public static JSONObject getConfig(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String config = preferences.getString("config", null);
		if (config != null) {
			try {
				return new JSONObject(config);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Source of the provider templates used by getTopupCode, getTopupUssdCode, getTopupSmsBody and
	 * getTopupGuide; null when absent or unparsable, which those methods do not guard against.
	 */
	public static JSONObject getTopupFormat(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String topupformat = preferences.getString("topupformat", null);
		if (topupformat != null) {
			try {
				return new JSONObject(topupformat);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Rebuilds the User from the user file, pairing with saveUser, saveBankInfo, saveBankCard and
	 * saveBankAccNumber, which together write the keys read here. Missing ints default to 0 or -1
	 * and strings to "" or null as listed.
	 */
	public static User loadUser(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		User user = new User();
		int id = preferences.getInt("id", 0);
		String fbId = preferences.getString("facebook_id", null);
		String token = preferences.getString("token", null);
		String name = preferences.getString("name", "");
		long balance = preferences.getLong("balance", 0);
		String email = preferences.getString("email", "");
		String phone = preferences.getString("phone", "");
		// The "isPasswordSetted" key feeds setPasswordSetted below; the local's name does not
		// match the field it sets.
		boolean isBankAdded = preferences.getBoolean("isPasswordSetted", false);
		String bankCode = preferences.getString("bank_code", "");
		int bank_mode = preferences.getInt("bank_mode", 1);
		String bankName = preferences.getString("bank_name", "");
		// Stored as a float by saveBankInfo and widened to double here, so the value carries float
		// precision.
		double bankFeePercent = preferences.getFloat("bank_fee_percent", 0);
		int bankFeeAdditional = preferences.getInt("bank_fee_additional", 0);
		String bankAccNumber = preferences.getString("bank_acc_number", "");
		String bankCardNumber = preferences.getString("bank_card_number", "");
		String bankCardHolder = preferences.getString("bank_card_holder", "");
		String bankCardSinceMoth = preferences.getString("bank_card_since_month", "");
		String bankCardSinceYear = preferences.getString("bank_card_since_year", "");
		int is_ctv = preferences.getInt("is_ctv", 0);
		int ctv_refer = preferences.getInt("ctv_refer", 0);
		// Location codes default to -1 when never saved; they are wrapped in ProvinceSearchModel
		// objects with only the code filled in.
		int province = preferences.getInt("province", -1);
		int district = preferences.getInt("district", -1);
		int commune = preferences.getInt("commune", -1);
		String user_address = preferences.getString("user_address", "");
		String full_address = preferences.getString("full_address", "");
		String area = preferences.getString("area", "[]");


		user.setProvince(new ProvinceSearchModel("", province, "0"));
		user.setDistrict(new ProvinceSearchModel("", district, "0"));
		user.setCommune(new ProvinceSearchModel("", commune, "0"));
		user.setUserAddress(user_address);
		user.setFullAddress(full_address);
		user.setUuid(preferences.getString("uuid", null));
		user.setTransferMoneyStatus(preferences.getInt("transfer_money_status", -1));
		// area is stored as a list string such as "[1, 2, 3]"
		String[] items = area.replaceAll("\\[|\\]| ", "").split(",");
		ArrayList<Integer> items2 = new ArrayList<>();
		// Needed because splitting an empty string gives [""], and parsing that would throw; for
		// "[]" the area is left as the User default.
		if(!area.replaceAll("\\[|\\]| ", "").equals("")) {
			for (int i = 0; i < items.length; i++) {
				// A non-integer element throws NumberFormatException, which is not caught here.
				items2.add(Integer.parseInt(items[i]));
			}
			user.setArea(items2);
		}

		user.setId(id);
		user.setFacebookId(fbId);
		user.setToken(token);
		user.setName(name);
		user.setBalance(balance);
		user.setEmail(email);
		user.setPhone(phone);
		user.setPasswordSetted(isBankAdded);
		user.setBankCode(bankCode);
		user.setBankName(bankName);
		user.setBankFeeAdditional(bankFeeAdditional);
		user.setBankFeePercent(bankFeePercent);
		user.setBankMode(bank_mode);
		user.setBankAccNumber(bankAccNumber);
		user.setBankCardHolder(bankCardHolder);
		user.setBankCardNumber(bankCardNumber);
		user.setBankCardSinceMonth(bankCardSinceMoth);
		user.setBankCardSinceYear(bankCardSinceYear);
		user.setIsCtv(is_ctv);
		user.setCtvRefer(ctv_refer);
		return user;
	}

	/**
	 * Writes with MODE_MULTI_PROCESS, matching loadDataAnalyticsConfig so other processes can see
	 * the new value.
	 */
	public static void setDataAnalyticsConfig(Context context, String config) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("data_analytics_config", config);
		editor.apply();
	}

	/**
	 * Defaults to 1000 until setAmountCompare stores a value.
	 */
	public static int getAmountCompare(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		return preferences.getInt("AmountCompare", 1000);
	}

	/**
	 * Same as loadNetworkInfo but for the second package, reading the "2"-suffixed keys written by
	 * saveNetworkInfo2; id 0, type 6 and custom false are likewise fixed.
	 */
	public static PackageInfo2 loadNetworkInfo2(Context context) {
		if (context == null)
			return null;

		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		PackageInfo2 aPackage = new PackageInfo2();
		aPackage.setNetwork(preferences.getString("network2", ""));
		aPackage.setName(preferences.getString("name2", ""));
		aPackage.setIntro(preferences.getString("intro2", ""));
		aPackage.setShortIntro(preferences.getString("shortIntro2", ""));
		aPackage.setExtraCostPerMinute(preferences.getFloat("extraCostPerMinute2", 0));
		aPackage.setIntraCostPerMinute(preferences.getFloat("intraCostPerMinute2", 0));
		aPackage.setRoamingSmsCost(preferences.getFloat("roamingSmsCost2", 0));
		aPackage.setIntraSmsCost(preferences.getFloat("intraSmsCost2", 0));
		aPackage.setExtraSmsCost(preferences.getFloat("extraSmsCost2", 0));
		aPackage.setId(0);
		aPackage.setType(6);
		aPackage.setIsPrePaid(preferences.getInt("isPrePaid2", 1));
		aPackage.setCustom(false);
		return aPackage;
	}

	/**
	 * Stores the token read by getMyViettelToken in the textconfig file; a null context is
	 * ignored.
	 */
	public static void setMyViettelToken(Context context,String token) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("myvietteltoken", token);
		editor.apply();
	}

	/**
	 * Defaults to 0; setAppDeliver writes this key with commit().
	 */
	public static int getAppDeliver(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		return preferences.getInt("appDeliver", 0);
	}

	/**
	 * Dual SIM JSON from the textconfig file; null for a null context, an unset key or invalid
	 * JSON.
	 */
	public static JSONObject getDualSim(Context context) {
		if (context == null)
			return null;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		String rate = preferences.getString("dual_sim", null);
		if (rate != null) {
			try {
				return new JSONObject(rate);
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Int flag written by setHideBalance; 0 when never set.
	 */
	public static int getHideBalance(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		return preferences.getInt("hidebalance", 0);
	}

	/**
	 * Writes only the four card fields, leaving the other bank and account keys untouched;
	 * loadUser reads them back.
	 */
	public static void saveBankCard(Context context, User user) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bank_card_number", user.getBankCardNumber());
		editor.putString("bank_card_holder", user.getBankCardHolder());
		editor.putString("bank_card_since_month", user.getBankCardSinceMonth());
		editor.putString("bank_card_since_year", user.getBankCardSinceYear());
		editor.apply();
	}

	/**
	 * Returns the SMS part of an SMS topup template: everything after the first '#', with no
	 * placeholder substitution. Example: "P*CARD_CODE#BODY" gives "BODY".
	 */
	public static String getTopupSmsBody(CardInfo2 info, int mode, String phone, boolean isPrepaid, Context context) {
		JSONObject format = getTopupFormat(context);
		try {
			JSONObject providerFormat = format.getJSONObject(info.getProvider());
			if (mode == CardInfo2.sequence) {
				String temp = providerFormat.getString("topup_me_sms");
				// the SMS part is everything after the first '#'
				int index = temp.indexOf("#");
				// Without a '#', indexOf returns -1 and substring(0) returns the whole template,
				// unlike getTopupUssdCode, which throws in that case.
				String ussdCode = temp.substring(index + 1, temp.length());
				return ussdCode;
			} else {
				JSONObject otherFormat = providerFormat.getJSONObject("topup_other_sms");
				String code = "";
				if (isPrepaid)
					code = otherFormat.getString("prepaid");
				else
					code = otherFormat.getString("postpaid");
				int index = code.indexOf("#");
				// Same split as above, applied to the prepaid or postpaid template under
				// "topup_other_sms".
				String ussdCode = code.substring(index + 1, code.length());
				return ussdCode;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Reads the second promotion list under a key built from the in-memory UserInfo's subscriber
	 * name, such as "promotions2_X" for name "X"; a null name gives "promotions2_null".
	 * setUserPromotions2 builds the same key, so the name must be the same when saving and
	 * loading.
	 */
	public static List<Promotion> loadPromotions2ForSim(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		String promotions = preferences.getString("promotions2_" + ApplicationController.getInstance().getUserInfo().getSubscriberName(), "");
		return Promotion.parse(promotions);
	}

	/**
	 * Like loadPromotions2ForSim but keyed by msisdn: "promotions_" plus the current number,
	 * matching saveUserPromotions.
	 */
	public static List<Promotion> loadUserPromotions(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		String promotions = preferences.getString("promotions_" + ApplicationController.getInstance().getUserInfo().getMsisdn(), "");
		return Promotion.parse(promotions);
	}

	/**
	 * Serialises the contacts with CardAccount.toJsonString into the same key loadTopupContacts
	 * parses.
	 */
	public static void saveTopupContacts(Context context, List<CardAccount> accounts) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		String contacts = CardAccount.toJsonString(accounts);
		editor.putString("topup_contacts", contacts);
		editor.apply();
	}

	/**
	 * Writes the core UserInfo fields to the app file under the keys loadUserInfo reads, including
	 * names that differ from the getters. Fields such as the promotion window, data usage, report
	 * time and sort type are not written here; their dedicated methods store them, and apply()
	 * only changes the keys put, so this call leaves them intact.
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("network", userInfo.getMsisdn());
		editor.putInt("packageId", userInfo.getPackageId());
		editor.putString("packageName", userInfo.getCarrierName());
		editor.putString("network2", userInfo.getSubscriberName());
		editor.putInt("packageId2", userInfo.getAccountType());
		editor.putString("packageName2", userInfo.getAccountAlias());
		editor.putInt("historySync", userInfo.getHistorySync());
		editor.putInt("lastestSyncCallId", userInfo.getLastSyncUsed());
		editor.putInt("lastestSyncSMSId", userInfo.getLastSyncTotal());
		editor.putFloat("balance", userInfo.getBalance());
		editor.putString("balanceText", userInfo.getBalanceText());
		editor.putBoolean("showAfterCall", userInfo.isShowAfterCall());
		editor.putBoolean("showAfterSMS", userInfo.isShowAfterSms());
		editor.putBoolean("warnBeforeCall", userInfo.isWarnBeforeCall());
		editor.putBoolean("isFirstTime", userInfo.isAutoTopUp());
		editor.putString("device_id", userInfo.getDeviceId());
		// A null subscription info is skipped rather than stored, so the previously saved value
		// stays.
		if (userInfo.getSubscriptionInfo() != null)
			editor.putString("subinfo", userInfo.getSubscriptionInfo());
		editor.putInt("is_prepaid", userInfo.getPrepaidStatus());
		editor.putInt("is_prepaid2", userInfo.getServiceGroup());
		editor.putInt("middleSyncCallId", userInfo.getMiddleSyncUsed());
		editor.putInt("middleSyncSMSId", userInfo.getMiddleSyncTotal());
		editor.putFloat("average_spent", userInfo.getAverageSpent());
		editor.putInt("data_package_id", userInfo.getDataPackageId());
		editor.putString("data_package_name", userInfo.getDataPackageName());
		editor.putInt("data_package_id2", userInfo.getDataPackageId2());
		editor.putString("data_package_name2", userInfo.getDataPackageName2());
		editor.putBoolean("check_dual_sim", userInfo.isAutoConnect());
		editor.putBoolean("is_dual_sim", userInfo.isPinRequired());
		editor.putBoolean("balanceCheckScheduled", userInfo.isAutoRenew());
		editor.putBoolean("auto_check_balance", userInfo.isNotifyEnabled());
		editor.putInt("balance_check_time", userInfo.getBalanceCheckTime());
		editor.putBoolean("hide_intro", userInfo.isHideIntro());
		editor.putBoolean("isPackageCustom", userInfo.isPackageCustom());
		editor.putBoolean("isPackageCustom2", userInfo.isPackageCustom2());
		// apply() commits all the puts above as one batch, in memory at once and on disk in the
		// background.
		editor.apply();
	}


	/**
	 * Stores the list under the same subscriber-name key that loadPromotions2ForSim reads, so the
	 * in-memory UserInfo must already name the right line.
	 */
	public static void setUserPromotions2(Context context, List<Promotion> promotions) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("promotions2_" + ApplicationController.getInstance().getUserInfo().getSubscriberName(), Promotion.toJson(promotions));
		editor.apply();
	}

	/**
	 * Writes the flag read by isAccShown.
	 */
	public static void setShowAcc(boolean isShow, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showAcc", isShow);
		editor.apply();
	}

	/**
	 * Stores the "isLixi" flag in the user file.
	 */
	public static void setLixi(boolean isLixi, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isLixi", isLixi);
		editor.apply();
	}

	/**
	 * Returns the "guide" text under the provider's "topup_other" object, or "" when any part is
	 * missing; a null topup format throws NullPointerException, as in getTopupCode.
	 */
	public static String getTopupGuide(CardInfo2 info, Context context) {
		JSONObject format = getTopupFormat(context);
		try {
			JSONObject providerFormat = format.getJSONObject(info.getProvider());
			JSONObject otherFormat = providerFormat.getJSONObject("topup_other");
			return otherFormat.getString("guide");
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Stores raw text under "lixiConfig"; loadLixiConfig substitutes an empty JSONObject if it
	 * does not parse.
	 */
	public static void saveLixiConfig(Context context, String config) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("lixiConfig", config);
		editor.apply();
	}

	/**
	 * Writes the second package's fields under "2"-suffixed keys; null package or context is
	 * ignored. Id, type and custom are not stored.
	 */
	public static void saveNetworkInfo2(Context context, PackageInfo2 aPackage) {
		if (aPackage == null)
			return;
		if (context == null)
			return;

		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("network2", aPackage.getNetwork());
		editor.putString("name2", aPackage.getName());
		editor.putString("intro2", aPackage.getIntro());
		editor.putString("shortIntro2", aPackage.getShortIntro());
		editor.putFloat("extraCostPerMinute2", aPackage.getExtraCostPerMinute());
		editor.putFloat("intraCostPerMinute2", aPackage.getIntraCostPerMinute());
		editor.putFloat("roamingSmsCost2", aPackage.getRoamingSmsCost());
		editor.putFloat("intraSmsCost2", aPackage.getIntraSmsCost());
		editor.putFloat("extraSmsCost2", aPackage.getExtraSmsCost());
		editor.putInt("isPrePaid2", aPackage.getIsPrePaid());
		editor.apply();
	}

	/**
	 * Updates only the bank account number; saveUser also writes this key.
	 */
	public static void saveBankAccNumber(Context context, User user) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("bank_acc_number", user.getBankAccNumber());
		editor.apply();
	}

	/**
	 * Stores the array as a count plus one key per element: [4, 7] becomes Count=2, IntValue_0=4,
	 * IntValue_1=7. A later, shorter array leaves higher-index keys in place, so readers must stop
	 * at Count.
	 */
	public static void saveIntArray(Context context,Integer[] value) {
		if (context == null)
			return;
		// Unboxing happens before anything is written, so a null element throws before the editor
		// is touched.
		int[] number = toIntArray(value);
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Count",  number.length);
		int intIndex = 0;
		for (int item: number) {
			editor.putInt("IntValue_" + intIndex, item);
			intIndex +=1;
		}
		// commit() writes synchronously and returns only after the data is on disk; its success
		// flag is ignored.
		editor.commit();
	}

	/**
	 * Stored as a long under "warning_over_volumn" in the app file and read back by loadUserInfo
	 * into setWarningOverVolume.
	 */
	public static void setWarningOverVolume(Context context, long warningOverVolume) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("warning_over_volumn", warningOverVolume);
		editor.apply();
	}

	/**
	 * Writes only the report start time, which loadUserInfo reads into setStartReportTime.
	 */
	public static void saveStartReportTime(Context context, UserInfo userInfo) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("startReportTime", userInfo.getStartReportTime());
		editor.apply();
	}

	/**
	 * Unboxes each element in order; an empty array gives an empty result.
	 */
	public static int[] toIntArray(Integer[] array) {
		int[] results = new int[array.length];
		for (int i = 0; i < array.length; i++) {
			// Auto-unboxing throws NullPointerException on a null element.
			results[i] = array[i];
		}

		return results;

	}

	/**
	 * Stores the list under "promotions_" plus the current msisdn, the key loadUserPromotions
	 * reads.
	 */
	public static void saveUserPromotions(Context context, List<Promotion> promotions) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("promotions_" + ApplicationController.getInstance().getUserInfo().getMsisdn(), Promotion.toJson(promotions));
		editor.apply();
	}

	/**
	 * Stores raw text; loadHomeRemind parses it as JSON for HomeRemind and clears it once expired.
	 */
	public static void setHomeRemind(Context context, String remind) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("home_remind", remind);
		editor.apply();
	}

	/**
	 * Stores the "callogChange" flag in the user file.
	 */
	public static void setCallogChange(boolean isChange, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("callogChange", isChange);
		editor.apply();
	}

	/**
	 * Writes the bank mode, code, name and fees read by loadUser; saveUser does not write mode,
	 * name or fees.
	 */
	public static void saveBankInfo(Context context, User user) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("bank_mode", user.getBankMode());
		editor.putString("bank_code", user.getBankCode());
		editor.putString("bank_name", user.getBankName());
		// The fee is narrowed from double to float for storage, so loadUser returns a value
		// rounded to float precision.
		editor.putFloat("bank_fee_percent", (float) user.getBankFeePercent());
		editor.putInt("bank_fee_additional", user.getBankFeeAdditional());
		editor.apply();
	}

	/**
	 * Writes the first package under the unsuffixed keys read by loadNetworkInfo; null package or
	 * context is ignored. These keys are in the package file, separate from the same names in the
	 * app file.
	 */
	public static void saveNetworkInfo(Context context, PackageInfo2 aPackage) {
		if (aPackage == null)
			return;
		if (context == null)
			return;

		SharedPreferences preferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("network", aPackage.getNetwork());
		editor.putString("name", aPackage.getName());
		editor.putString("intro", aPackage.getIntro());
		editor.putString("shortIntro", aPackage.getShortIntro());
		editor.putFloat("extraCostPerMinute", aPackage.getExtraCostPerMinute());
		editor.putFloat("intraCostPerMinute", aPackage.getIntraCostPerMinute());
		editor.putFloat("roamingSmsCost", aPackage.getRoamingSmsCost());
		editor.putFloat("intraSmsCost", aPackage.getIntraSmsCost());
		editor.putFloat("extraSmsCost", aPackage.getExtraSmsCost());
		editor.putInt("isPrePaid", aPackage.getIsPrePaid());
		editor.apply();
	}

	/**
	 * Stores the int read by getHideBalance.
	 */
	public static void setHideBalance(Context context,int isCheckBalance) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("hidebalance", isCheckBalance);
		editor.apply();
	}

	/**
	 * Stores the type loadUserInfo reads, falling back to CardRequest.TOPUP_SLOW when unset.
	 */
	public static void setDefaultTopupType(Context context, String type) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("defaultTopupType", type);
		editor.apply();
	}

	/**
	 * The put and apply are chained, with the same effect as separate calls.
	 */
	public static void setHomeRemindLastId(Context context,String lastId) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("home_remind_lastId", lastId).apply();
	}

	/**
	 * Builds a SyncCondition from the ads file. With nothing saved, the popup is disabled, fill
	 * rate and size are 0, the ad type is "empty", wifiOnly and freeUserOnly are true and both
	 * unit ids are null.
	 */
	public static SyncCondition loadAdsConfig(Context context) {
		if (context == null)
			return null;
		SharedPreferences preferences = context.getSharedPreferences(adsPrefsName, Context.MODE_PRIVATE);
		SyncCondition condition = new SyncCondition();
		condition.setPopupEnable(preferences.getBoolean("popup_enable", false));
		condition.setFillRate(preferences.getInt("fill_rate", 0));
		condition.setPopupAdsSize(preferences.getInt("popup_ads_size", 0));
		condition.setAdsType(preferences.getString("ads_type", "empty"));
		condition.setFacebookUnitId(preferences.getString("facebook_unit_id", null));
		condition.setWifiOnly(preferences.getBoolean("wifi_only", true));
		condition.setFreeUserOnly(preferences.getBoolean("free_user_only", true));
		condition.setFacebookPromotionUnitId(preferences.getString("facebook_promotion_unit_id", null));
		return condition;
	}

	/**
	 * Stored as a long under "warning_near_volumn" and read back by loadUserInfo into
	 * setWarningNearVolume.
	 */
	public static void setWarningNearVolume(Context context, long warningNearVolume) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("warning_near_volumn", warningNearVolume);
		editor.apply();
	}

	/**
	 * Writes only the serviceScan flag taken from the given UserInfo; loadUserInfo reads it back.
	 */
	public static void setServiceScan(Context context, UserInfo userInfo) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("serviceScan", userInfo.isServiceScan());
		editor.apply();
	}

	/**
	 * Writes every field loadAdsConfig reads, so a save followed by a load round-trips the
	 * condition.
	 */
	public static void saveAdsConfig(Context context, SyncCondition condition) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(adsPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("popup_enable", condition.isPopupEnable());
		editor.putInt("fill_rate", condition.getFillRate());
		editor.putInt("popup_ads_size", condition.getPopupAdsSize());
		editor.putBoolean("wifi_only", condition.isWifiOnly());
		editor.putBoolean("free_user_only", condition.isFreeUserOnly());
		editor.putString("ads_type", condition.getAdsType());
		editor.putString("facebook_unit_id", condition.getFacebookUnitId());
		editor.putString("facebook_promotion_unit_id", condition.getFacebookPromotionUnitId());
		editor.apply();
	}

	/**
	 * Stores the flag read by isNeverShowAlertAfterCall.
	 */
	public static void setNeverShowAlertAfterCall(Context context, boolean isNeverShow) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("never_show_alert_after_call", isNeverShow);
		editor.apply();
	}

	/**
	 * Writes the account, address, area and status fields read by loadUser. The province, work
	 * province and commune getters must return non-null objects, since their codes are read
	 * directly.
	 */
	public static void saveUser(Context context, User user) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("id", user.getId());
		editor.putString("facebook_id", user.getFacebookId());
		editor.putString("name", user.getName());
		editor.putString("token", user.getToken());
		// The balance is cast to long for storage, dropping any fraction.
		editor.putLong("balance", (long) user.getBalance());
		editor.putString("email", user.getEmail());
		editor.putString("phone", user.getPhone());
		editor.putBoolean("isPasswordSetted", user.isPasswordSetted());
		editor.putInt("is_ctv", user.getIsCtv());
		editor.putInt("ctv_refer", user.getCtvRefer());
		editor.putString("bank_code", user.getBankCode());
		editor.putString("bank_acc_number", user.getBankAccNumber());
		editor.putInt("province", user.getProvince().getCode());
		editor.putInt("district", user.getWorkProvince().getCode());
		editor.putInt("commune", user.getCommune().getCode());
		editor.putString("user_address", user.getUserAddress());
		editor.putString("full_address", user.getFullAddress());
		// A null area is stored as "[]"; otherwise the list's toString form, such as "[1, 2, 3]",
		// which loadUser's parser expects.
		editor.putString("area", user.getArea() == null ? "[]" : user.getArea().toString());
		editor.putInt("transfer_money_status", user.getTransferMoneyStatus());
		editor.putString("uuid", user.getUuid());
		editor.apply();
	}

	/**
	 * Writes the flag read by isDataChecking.
	 */
	public static void setDataChecking(boolean isDataChecking, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isDataChecking", isDataChecking);
		editor.apply();
	}

	/**
	 * Writes the value read by getAmountCompare, which otherwise defaults to 1000.
	 */
	public static void setAmountCompare(int isAmountCompare, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("AmountCompare", isAmountCompare);
		editor.apply();
	}

	/**
	 * Writes profile fields into the app file, the same file as saveUserInfo. The "province" value
	 * here is the string loadUserInfo reads into setProvince. Only the phone, password and three
	 * int switches are read back by loadUserInfoVnp.
	 */
	public static void saveUserInfoVnp(Context context, UserInfoVnp userInfoVnp) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("mobile", userInfoVnp.getMobile());
		editor.putString("name", userInfoVnp.getFullName());
		editor.putString("identification_no", userInfoVnp.getUserId());
		editor.putString("identification_date", userInfoVnp.getIdentificationDate());
		editor.putString("identification_place", userInfoVnp.getIdentificationPlace());
		editor.putString("province", userInfoVnp.getProvinceName());
		editor.putString("district", userInfoVnp.getDistrict());
		editor.putString("commune", userInfoVnp.getCommune());
		editor.putString("user_id", userInfoVnp.getUserId());
		editor.putString("full_address", userInfoVnp.getPermanentArea());
		editor.putString("email", userInfoVnp.getEmail());
		editor.putString("birth", userInfoVnp.getSessionId());
		editor.putString("gender", userInfoVnp.getStatus());
		editor.putString("full_address", userInfoVnp.getPermanentArea());
		editor.putString("confirmed", userInfoVnp.getMobile());
		// These five keys are the ones loadUserInfoVnp reads back.
		editor.putString("numberPhoneInput", userInfoVnp.getNumberPhoneInput());
		editor.putString("passwordUser", userInfoVnp.getPasswordUser());
		editor.putInt("share_location", userInfoVnp.getShareLocation());
		editor.putInt("login_alert", userInfoVnp.getLoginAlert());
		editor.putInt("fingerprint", userInfoVnp.getFingerprint());

		editor.apply();
	}

	/**
	 * Updates both balance keys together so the numeric value and its display text stay in step
	 * for loadUserInfo.
	 */
	public static void saveBalance(Context context, float balance, String balanceText) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat("balance", balance);
		editor.putString("balanceText", balanceText);
		editor.apply();
	}

	/**
	 * Stores the flag loadUserInfo reads into setCloseLabankey, which defaults to false.
	 */
	public static void setCloseLabankey(Context context,boolean isClose) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("closeLabankey", isClose);
		editor.apply();
	}

	/**
	 * Stores the time loadUserInfo reads into setAppFirstTime; 0 when never set.
	 */
	public static void setAppFirstTime(Context context, long time) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("appFirstTime", time);
		editor.apply();
	}

	/**
	 * Stores the value read by getAppDeliver.
	 */
	public static void setAppDeliver(Context context,int deliver) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("appDeliver", deliver);
		// Uses commit(), so the value is on disk when the method returns.
		editor.commit();
	}

	/**
	 * Writes "data_package_id" and "data_package_name", the same keys saveUserInfo uses for its
	 * data package fields.
	 */
	public static void saveDataPackage(Context context, int id, String name) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("data_package_id", id);
		editor.putString("data_package_name", name);
		editor.apply();
	}

	/**
	 * Updates only the period bounds; saveDataUsage writes them too, together with the other
	 * data-usage fields.
	 */
	public static void saveDataPeriod(Context context, long start, long end) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("data_period_start", start);
		editor.putLong("data_period_end", end);
		editor.apply();
	}

	/**
	 * Writes the data-usage settings under the keys loadUserInfo reads, including the period
	 * bounds and check interval, in one apply().
	 */
	public static void saveDataUsage(Context context, int packageId3g, String packageName3G, String dataPackageNetwork, int dataPackageVolume, int dataPeriod, long periodStart, long periodEnd, int dataUsageIntervalCheck) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("data3g_package_id", packageId3g);
		editor.putString("data3g_package_name", packageName3G);
		editor.putInt("data_package_volumn", dataPackageVolume);
		editor.putString("data_package_network", dataPackageNetwork);
		editor.putInt("data_period", dataPeriod);
		editor.putInt("data_usage_interval_check", dataUsageIntervalCheck);
		editor.putLong("data_period_start", periodStart);
		editor.putLong("data_period_end", periodEnd);
		editor.apply();
	}

	/**
	 * Promotion must be non-null. A start time of 0 is read by loadUserInfo as "no promotion", so
	 * such a promotion is not restored.
	 */
	public static void savePromotionInfo(Context context, com.renrelin.promotion.Promotion promotion) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("promotion_start_time", promotion.getStartTime());
		editor.putLong("promotion_end_time", promotion.getEndTime());
		editor.putString("promotion_content", promotion.getContent());
		editor.apply();
	}

	/**
	 * Writes only the sort type from the given UserInfo; loadUserInfo falls back to
	 * SpendingAdapter.SORT_BY_CONTACT when unset.
	 */
	public static void setHistorySortType(Context context, UserInfo userInfo) {
		if (context == null)
			return;
		SharedPreferences preferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("history_sort_type", userInfo.getHistorySortType());
		editor.apply();
	}

	/**
	 * Fetches the value from ApplicationController's remote config; no preferences file is
	 * involved.
	 */
	public static String getLocalizedString(String key) {
	    return ApplicationController.getInstance().getRemoteConfigValue(key);
    }

	// The names below are the ones callers use for stores kept above under another name.

	public static void saveHomeRemind(Context context, String remind) {
		// Writes the same key as setHomeRemind, so loadHomeRemind returns it while it is
		// unexpired.
		setHomeRemind(context, remind);
	}

	/** Whether the after-call alert is switched off ("never_show_alert_after_call"). */
	public static boolean isSettingAlertMuted(Context context) {
		// False until setNeverShowAlertAfterCall has stored true.
		return isNeverShowAlertAfterCall(context);
	}

	/** The ads config of the call popup. */
	public static void saveSyncCondition(Context context, SyncCondition condition) {
		// Writes every field loadAdsConfig reads back.
		saveAdsConfig(context, condition);
	}

	/** Marks the call log as changed ("callogChange"). */
	public static void setHistoryUpdated(boolean isChange, Context context) {
		// Writes the flag in the user file.
		setCallogChange(isChange, context);
	}

	/** The data plan's current period ("data_period_start", "data_period_end"). */
	public static void savePeriod(Context context, long start, long end) {
		// Writes the same two keys saveDataUsage stores along with the rest of the data-usage
		// settings.
		saveDataPeriod(context, start, end);
	}

	/** Start of the period whose quota warning was shown ("warning_near_volumn"). */
	public static void saveQuotaWarningPeriod(Context context, long periodStart) {
		// The value is stored as given; loadUserInfo returns it through setWarningNearVolume.
		setWarningNearVolume(context, periodStart);
	}

	/** Start of the period whose quota-exceeded notice was shown ("warning_over_volumn"). */
	public static void saveQuotaExceededPeriod(Context context, long periodStart) {
		// The value is stored as given; loadUserInfo returns it through setWarningOverVolume.
		setWarningOverVolume(context, periodStart);
	}

	/** SIM 2's promotion list, kept per carrier like loadPromotions2ForSim. */
	public static List<Promotion> loadUserPromotions2(Context context) {
		// The key depends on the in-memory UserInfo's subscriber name at the time of the call.
		return loadPromotions2ForSim(context);
	}

	/**
	 * Stores under the same subscriber-name key that loadUserPromotions2 reads.
	 */
	public static void savePromotions2List(Context context, List<Promotion> promotions) {
		setUserPromotions2(context, promotions);
	}
}
