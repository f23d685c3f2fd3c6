/*
 * Holds the switches and values that decide whether periodic work may run: an enabled flag, a
 * wifi-only flag, a data-enabled requirement, an interval and attempts count, and token, host and
 * path strings. shouldRun combines the three flags with the current network and the user's data
 * setting. A second set of accessors reads and writes the same fields under ad-config names.
 * Setting a value through one set therefore changes what the other set returns.
 */
package com.renrelin.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrelin.ApplicationController;

public class SyncCondition {

	/**
	 * Defaults: disabled, wifi only, and gated on the user's data setting.
	 */
	boolean enabled = false;
	
	boolean wifiOnly = true;
	
	boolean respectPowerSaving = true;
	
	int interval;
	
	String token;
	
	String host;
	
	String path;
	
	int attempts;

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setWifiOnly(boolean wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
	
	public int getInterval() {
		return interval;
	}

	public int getAttempts() {
		return attempts;
	}

	public boolean isRespectPowerSaving() {
		return respectPowerSaving;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isWifiOnly() {
		return wifiOnly;
	}

	public void setRespectPowerSaving(boolean respectPowerSaving) {
		this.respectPowerSaving = respectPowerSaving;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	
	public String getToken() {
		return token;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Returns whether the app should run in this network condition, depending on whether WiFi-only is enabled, and whether
	 * execution in low power mode is allowed
	 */
	public boolean shouldRun(Context context, NetworkInfo networkInfo) {
		// True when wifiOnly is off, or when the active network is wifi. With wifiOnly on, a null
		// networkInfo gives false.
		boolean wifi = !wifiOnly || (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		// The ApplicationController lookup runs only when respectPowerSaving is true, because ||
		// stops at the first true operand.
		boolean dataChecking = !respectPowerSaving || ApplicationController.getInstance().getUserInfo().isDataEnabled();
		// For example, enabled with wifiOnly on while connected to mobile data gives false,
		// whatever the data setting.
		return enabled && wifi && dataChecking;
	}

	// The ads config (UserInfoStore.loadAdsConfig/saveAdsConfig) kept in the fields above: popup_enable
	// in enabled, fill_rate in interval, popup_ads_size in attempts, ads_type in host,
	// facebook_unit_id in path, facebook_promotion_unit_id in token, free_user_only in
	// respectPowerSaving, wifi_only in wifiOnly.

	public boolean isPopupEnable() {
		return enabled;
	}

	public void setPopupEnable(boolean popupEnable) {
		this.enabled = popupEnable;
	}

	public int getFillRate() {
		return interval;
	}

	public void setFillRate(int fillRate) {
		this.interval = fillRate;
	}

	public int getPopupAdsSize() {
		return attempts;
	}

	public void setPopupAdsSize(int popupAdsSize) {
		this.attempts = popupAdsSize;
	}

	public String getAdsType() {
		return host;
	}

	public void setAdsType(String adsType) {
		this.host = adsType;
	}

	public String getFacebookUnitId() {
		return path;
	}

	public void setFacebookUnitId(String facebookUnitId) {
		this.path = facebookUnitId;
	}

	public String getFacebookPromotionUnitId() {
		return token;
	}

	public void setFacebookPromotionUnitId(String facebookPromotionUnitId) {
		this.token = facebookPromotionUnitId;
	}

	public boolean isFreeUserOnly() {
		return respectPowerSaving;
	}

	public void setFreeUserOnly(boolean freeUserOnly) {
		this.respectPowerSaving = freeUserOnly;
	}
}
