package com.renrelin;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renrelin.data.BalanceRecord;
import com.renrelin.data.ConfigLoader;
import com.renrelin.mobiledata.ConnectivityReceiver;
import com.renrelin.events.AppStateNotifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;

public class ApplicationController extends Application {
    public FirebaseAnalytics firebaseAnalytics;
    UserInfo userInfo;
    User user;
    UserInfoVnp userInfoVnp;
    Map<String, String> configMap = null;
    JSONObject remoteConfig = null;
    private boolean adsEnabled = false;
    private boolean callPopupShown = false;
    private boolean callMonitoring = false;

    private boolean tutorialShown = false;
    private boolean ratingPrompted = false;
    private BalanceRecord popupAds = null;

    private BalanceRecord bannerAds = null;
    private BalanceRecord historyAds = null;
    private boolean premiumUser = false;
    private boolean syncPending = false;

    /**
     * Log or request TAG
     */
    public static final String TAG = "WHYPAY";

    /**
     * Global request queue for Volley
     */
    private RequestQueue requestQueue;

    /**
     * A singleton instance of the application class for easy access in other places
     */
    private static ApplicationController instance;

    /**
     * Identifies the tracker to use.
     */
    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    private HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * Returns null until onCreate has run, because the only assignment of instance is in onCreate.
     */
    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    /**
     * Returns null when no config is stored, when the key is absent, or when reading it throws;
     * that exception is swallowed.
     */
    public String getRemoteConfigValue(String key) {
        if (remoteConfig != null && remoteConfig.has(key))
            try {
                return remoteConfig.getString(key);
            } catch (Exception ex) {
            }
        return null;
    }

    /**
     * Unlike updateUser, this persists through saveBankInfo and does not fill in a missing display
     * name.
     */
    public void setUser(User user) {
        this.user = user;
        UserInfoStore.saveBankInfo(this, this.user);
    }

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public void setCallPopupShown(boolean callPopupShown) {
        this.callPopupShown = callPopupShown;
    }

    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

    /**
     * The wallet user. (Named getAccount because Context.getUser() returns the Android user
     * handle.)
     */
    public User getAccount() {
        return user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserInfoVnp getUserInfoVnp() {
        return userInfoVnp;
    }

    /**
     * @return the callMonitoring
     */
    public boolean isCallMonitoring() {
        return callMonitoring;
    }

    public boolean isRatingPrompted() {
        return ratingPrompted;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public boolean isCallPopupShown() {
        return callPopupShown;
    }

    public boolean isSyncPending() {
        return syncPending;
    }

    public boolean isPremiumUser() {
        return premiumUser;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // From here on getInstance returns this object; anything that calls it earlier gets null.
        instance = this;
        ConfigLoader loader = new ConfigLoader(this);
        loader.load();
        configMap = loader.getValues();
        // configMap keeps what getValues returned; the loader is closed right after.
        loader.close();
        // The card top-up codes per provider (topupformat) ship with the app.
        try (Scanner format = new Scanner(getResources().openRawResource(R.raw.topupformat), "UTF-8")) {
            getSharedPreferences(UserInfoStore.textConfigPrefsName, MODE_PRIVATE).edit()
                    .putString("topupformat", format.useDelimiter("\\A").next()).apply();
        }

        userInfo = UserInfoStore.loadUserInfo(this);
        userInfoVnp = UserInfoStore.loadUserInfoVnp(this);
        user = UserInfoStore.loadUser(this);
        remoteConfig = UserInfoStore.getConfig(this);

        // Resets the hide-balance flag to 1 on every process start, whatever was stored before.
        UserInfoStore.setHideBalance(this, 1);
        // loadUser must not return null here. A missing display name gets a random UUID, saved
        // once so later starts reuse it.
        if (user.getDisplayName() == null) {
            user.setDisplayName(UUID.randomUUID().toString());
            UserInfoStore.saveUser(getApplicationContext(), user);
        }
        new WrappedContext(this);
        // Connectivity changes reach no manifest receiver from Android 7 on: the data monitor's
        // receiver is registered here, for as long as the process runs.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    /**
     * @return the popupAds
     */
    public BalanceRecord getPopupAds() {
        return popupAds;
    }

    /**
     * @return The Volley Request queue, the queue will be created if it is null
     */
    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (requestQueue == null) {
            // Turns on Volley debug logging for the whole process when the queue is first built.
            VolleyLog.DEBUG = true;
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Only the phone number is cleared; the rest of the stored user is saved back unchanged.
     */
    public void logout(boolean syncPending) {
        user.setPhoneNumber(null);
        UserInfoStore.saveUser(this, user);
        getUserInfoVnp();
        setSyncPending(syncPending);
        AppStateNotifier.getInstance().notifyBackground();
    }

    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * Same display-name rule as onCreate, so a stored user always has a name after this call.
     */
    public void updateUser(User user) {
        this.user = user;
        if (this.user.getDisplayName() == null)
            this.user.setDisplayName(UUID.randomUUID().toString());

        UserInfoStore.saveUser(this, this.user);
        AppStateNotifier.getInstance().notifyBackground();
    }

    public void setRatingPrompted(boolean ratingPrompted) {
        this.ratingPrompted = ratingPrompted;
    }

    public void setPopupAds(BalanceRecord popupAds) {
        this.popupAds = popupAds;
    }

    /**
     * @return the bannerAds
     */
    public BalanceRecord getBannerAds() {
        return bannerAds;
    }

    /**
     * @param bannerAds
     *            the bannerAds to set
     */
    public void setBannerAds(BalanceRecord bannerAds) {
        this.bannerAds = bannerAds;
    }

    /**
     * @param userInfoVnp
     *            the userInfoVnp to set
     */
    public void setUserInfoVnp(UserInfoVnp userInfoVnp) {
        this.userInfoVnp = userInfoVnp;
    }

    /**
     * Adds the specified request to the global queue, if tag is specified then
     * it is used else Default TAG is used.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // 120000 ms gives a two-minute timeout, and 0 retries means each request is sent once. The
        // backoff multiplier has no effect with no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(120000, 0, 0.0F));
        getRequestQueue().add(req);
    }

    /**
     * @param callMonitoring the callMonitoring to set
     */
    public void setCallMonitoring(boolean callMonitoring) {
        this.callMonitoring = callMonitoring;
    }

    /**
     * @return the historyAds
     */
    public BalanceRecord getHistoryAds() {
        return historyAds;
    }

    /**
     * @param historyAds the historyAds to set
     */
    public void setHistoryAds(BalanceRecord historyAds) {
        this.historyAds = historyAds;
    }

    /**
     * Synchronized so each type maps to a single cached Tracker. APP_TRACKER comes from the XML
     * config. The other two types share one property ID but are still cached as separate
     * instances.
     */
    synchronized public Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = null;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker("UA-00000000-0");
            } else {
                t = analytics.newTracker("UA-00000000-0");
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public void logEvent(String category, String event, String name){
    }

    public void trackScreen(Activity ctx, String screenName){
        // A null class override lets Firebase record the activity's own class name.
        firebaseAnalytics.setCurrentScreen(ctx, screenName, null);
    }
}
