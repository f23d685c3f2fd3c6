/*
 * Handles call broadcasts in two ways. Before an outgoing call to a priced service number, it
 * shows a warning overlay at the top of the screen with the per-minute price. When a call goes
 * off-hook, it registers a call-log observer. That observer starts an ad request at once and saves
 * the returned ad settings. When the call log changes, it records the latest call and shows an
 * overlay with the call's destination, cost and duration; an ad page that finishes loading after
 * that overlay exists is placed into it. Static timestamps keep both paths at least two seconds
 * apart.
 */
package com.renrelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.charge.ServicePriceTable;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;
import com.renrelin.data.SyncCondition;
import com.renrelin.util.Router;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.CallSmsLogs;
import com.renrelin.utils.EventNames;
import com.renrelin.utils.PopupAnimator;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallBroadcastReceiver extends BroadcastReceiver {
    /**
     * These static fields are shared by every instance of this receiver, so the debounce checks
     * and the last shown call duration carry over from one broadcast to the next.
     */
    static long offHookTime;
    static long observerStartTime;
    static long popupCheckTime;
    static long lastPopupTime;
    /**
     * This is the minimum gap in milliseconds, here 2000, between two warning overlays and between
     * two observer registrations. For example, a second off-hook broadcast 1.5 s after the first
     * registers no new observer.
     */
    static long debounceInterval = 2 * 1000;
    static long lastObserverRegistered;
    /**
     * This holds the duration of the last call whose cost overlay was shown. onChange only shows
     * an overlay for a greater duration, so a repeated call-log change for the same call does not
     * show it again.
     */
    static int lastCallDuration;
    static boolean callOffHook;
    /**
     * This is the context of the off-hook broadcast. The observer uses it for every system
     * service, database, layout and activity start, so it must be set before the observer is
     * created.
     */
    Context appContext;
    WindowManager windowManager = null;

    /**
     * This is the last inflated cost overlay, kept so that an ad click can run its exit animation.
     */
    View popupView;

    /**
     * costPopupHelper drives the after-call cost overlay and warnPopupHelper drives the pre-call
     * warning. Each is created once per receiver instance and afterwards pointed at the newest
     * context.
     */
    PopupAnimator costPopupHelper = null;
    PopupAnimator warnPopupHelper = null;

    /**
     * Builds the warning from popup_call_warn inside a new container and shows it at the top
     * through the window manager. The price is grouped in threes with the locale's separator, so
     * 1500 shows as 1,500 in an English locale.
     */
    public void showCostPopup(Context context, String phoneNumber, float ussdCost) {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_call_warn, null, false);
        final LinearLayout popupContainer = new LinearLayout(context);
        DecimalFormat df = new DecimalFormat("###,###");

        TextView numView = (TextView) contentView.findViewById(R.id.number);
        numView.setText("Đầu số dịch vụ " + phoneNumber + " giá cước");

        TextView costView = (TextView) contentView.findViewById(R.id.cost);
        costView.setText(df.format(ussdCost) + " đ/phút");

        TextView closeView = (TextView) contentView.findViewById(R.id.close);

        if (warnPopupHelper == null)
            warnPopupHelper = new PopupAnimator(context);
        else
            warnPopupHelper.setContext(context);

        warnPopupHelper.show(windowManager, popupContainer, contentView, closeView, Gravity.TOP, false, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The cost overlay helper is prepared here because the observer's onChange and click
        // handlers, which belong to this receiver instance, use it to show and dismiss the
        // overlay.
        if (costPopupHelper == null)
            costPopupHelper = new PopupAnimator(context);
        else
            costPopupHelper.setContext(context);
        // Without this number extra, or when the user turned off the pre-call warning, no warning
        // is shown and only the phone state is handled.
        String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        if (phoneNumber != null && ApplicationController.getInstance().getUserInfo().isWarnBeforeCall()) {
            phoneNumber = AppUtils.normalizePhoneNumber(phoneNumber);
            // After normalization, a number starting with 0 gets no warning; any other leading
            // character sends the number to the price lookup.
            if (phoneNumber.charAt(0) != '0') {
                float ussdCost = ServicePriceTable.getInstance(context).getUssdPrice(phoneNumber);
                // A price of zero or less shows no warning.
                if (ussdCost > 0) {
                    popupCheckTime = System.currentTimeMillis();
                    // With the two-second gap, a broadcast 1.0 s after the last shown warning
                    // shows nothing, while one 2.5 s after shows a new warning.
                    if (popupCheckTime - lastPopupTime > debounceInterval) {
                        lastPopupTime = System.currentTimeMillis();
                        showCostPopup(context, phoneNumber, ussdCost);
                    }
                }
            }
        }

        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (phoneState != null && phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Set even when the after-call popup is off; only the observer registration depends
            // on that setting.
            callOffHook = true;
            if (!ApplicationController.getInstance().getUserInfo().isShowAfterCall())
                return;
            // This must be stored before the observer is created, because its constructor reads
            // appContext right away.
            appContext = context;
            offHookTime = System.currentTimeMillis();
            // A second off-hook broadcast within two seconds registers no second observer.
            if (offHookTime - lastObserverRegistered > debounceInterval) {
                lastObserverRegistered = System.currentTimeMillis();
                callObserver = new CallLogObserver(new Handler());
                // With notifyForDescendants set to false, only changes reported for the call-log
                // URI itself reach the observer.
                context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callObserver);
            }
        } else if (phoneState != null && phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
        } else if (phoneState != null && phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
        }
    }

    /**
     * This is the observer for the current call; it stays reachable from the receiver that
     * registered it.
     */
    CallLogObserver callObserver;

    /**
     * Per-call ad state lives in these fields: the ad response callback writes it, and onChange
     * and the WebView callbacks read it.
     */
    class CallLogObserver extends ContentObserver {
        WebView adsWebView = null;
        String adsType;
        boolean adsPending = false;
        /**
         * adsRendered ensures the WebView is added to the ad container at most once, even if
         * onPageFinished fires again.
         */
        boolean adsRendered = false;
        LinearLayout adsContainer = null;
        /**
         * The height is given in dp and is read from the response only for exmob and embed ads; it
         * stays 0 for other ad types.
         */
        int adsHeight = 0;
        String adsScript = null;

        /**
         * Starts the ad request when the call goes off-hook, so the ad can load while the call is
         * still in progress. The request goes out only when the service profile allows it for the
         * current network.
         */
        public CallLogObserver(Handler handler) {
            super(handler);

            observerStartTime = System.currentTimeMillis();
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The network is read once here; later, the exmob branch uses this same snapshot to
            // decide whether to load its URL.
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (ApplicationController.getInstance().getUserInfo().getServiceProfile().shouldRun(appContext, activeNetwork)) {
                ApiService.getAdsBanner(appContext, new JsonCallback() {
                    @Override
                    public boolean handleResult(JSONObject json) {
                        try {
                            int status = json.getInt("status");
                            // Only status 1 is handled; any other status leaves the stored ad
                            // settings unchanged.
                            if (status == 1) {
                                JSONArray array = json.getJSONArray("data");
                                SyncCondition syncCondition = ApplicationController.getInstance().getUserInfo()
                                        .getServiceProfile();
                                // An empty data array stores "empty" as the host, and the settings
                                // are still saved below.
                                if (array.length() == 0)
                                    syncCondition.setHost("empty");
                                else {
                                    // Only the first entry of the array is used.
                                    JSONObject adsJson = array.getJSONObject(0);
                                    adsType = adsJson.getString("ads_type");
                                    if ("exmob".equals(adsType) || "embed".equals(adsType)) {
                                        adsHeight = adsJson.getInt("ads_height");
                                    }
                                    syncCondition.setHost(adsType);
                                    // attempts receives ads_height. If ads_height is missing, the
                                    // JSONException is caught below, so nothing is saved.
                                    syncCondition.setAttempts(adsJson.getInt("ads_height"));
                                    // For facebook ads, the script is stored as the settings path
                                    // and no WebView is built.
                                    if ("facebook".equals(syncCondition.getHost()))
                                        syncCondition.setPath(adsJson.getString("ads_script"));
                                    else {
                                        // ads_end is in seconds, so it is multiplied by 1000
                                        // before being compared with the current time in
                                        // milliseconds. A past end time leaves adsScript null, so
                                        // no WebView is created.
                                        if (adsJson.isNull("ads_end"))
                                            adsScript = adsJson.getString("ads_script");
                                        else if (adsJson.getLong("ads_end") * 1000 > System.currentTimeMillis())
                                            adsScript = adsJson.getString("ads_script");

                                        // The ad id is captured here for the click event.
                                        final int adId = adsJson.getInt("id");
                                        if (adsScript != null) {
                                            adsWebView = new WebView(appContext);
                                            adsWebView.getSettings().setJavaScriptEnabled(true);
                                            adsWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                            adsWebView.setWebViewClient(new WebViewClient() {

                                                @Override
                                                public void onPageFinished(WebView view, String url) {
                                                    super.onPageFinished(view, url);
                                                    // This runs only after onChange has inflated the
                                                    // overlay and set adsContainer, and only once per
                                                    // observer.
                                                    if (adsContainer != null && !adsRendered) {
                                                        adsRendered = true;
                                                        ViewGroup.LayoutParams containerSize = adsContainer.getLayoutParams();
                                                        Resources r = appContext.getResources();
                                                        // Converts the dp height to pixels; for example, 250
                                                        // dp at density 2.0 gives 500 px.
                                                        containerSize.height = (int) TypedValue.applyDimension(
                                                                TypedValue.COMPLEX_UNIT_DIP, adsHeight, r.getDisplayMetrics());
                                                        adsWebView.setVisibility(View.VISIBLE);
                                                        adsContainer.setVisibility(View.VISIBLE);
                                                        adsContainer.addView(adsWebView);
                                                    }
                                                }

                                                @Override
                                                public void onReceivedError(WebView view, WebResourceRequest request,
                                                                            WebResourceError error) {
                                                    // Any load error hides both the WebView and the
                                                    // container.
                                                    adsWebView.setVisibility(View.GONE);
                                                    if (adsContainer != null)
                                                        adsContainer.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                                    // A URL outside the ad server's own prefix is opened
                                                    // through Router, logged as a click with the ad id,
                                                    // and closes the overlay. Returning true keeps the
                                                    // WebView from loading that URL itself, while URLs
                                                    // under the prefix load inside the WebView.
                                                    if ((url != null && !url.startsWith("http://exmob.vn"))) {
                                                        ApplicationController.getInstance().logEvent(EventNames.ADS_CATEGORY,
                                                                EventNames.ADS_CLICK, "" + adId);
                                                        Router.getInstance().openLink(appContext, url);
                                                        costPopupHelper.runExitAnimation(popupView);
                                                        return true;
                                                    } else {
                                                        return false;
                                                    }
                                                }

                                            });

                                            // For exmob ads the script is loaded as a URL, and the
                                            // WebView is dropped if there was no active network
                                            // when the observer was created. For embed ads the
                                            // script is loaded as HTML markup.
                                            if ("exmob".equals(adsType)) {
                                                if (activeNetwork != null)
                                                    adsWebView.loadUrl(adsScript);
                                                else
                                                    adsWebView = null;
                                            } else if ("embed".equals(adsType)) {
                                                adsWebView.loadData(adsScript, "text/html; charset=UTF-8", null);
                                            }
                                        }
                                    }
                                }

                                // This is reached for both empty and filled responses with status
                                // 1.
                                UserInfoStore.saveAdsConfig(appContext, syncCondition);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public void onClose() {
                    }
                });
            }
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            int callDuration = 0;
            boolean needNotify = false;

            AppUsageInfo callInfo = CallSmsLogs.getLatestCall(appContext);
            if (callInfo != null) {
                // getCount holds the call duration. For example, if the last shown duration was
                // 30, a new value of 45 triggers the overlay, while 30 again does not.
                callDuration = callInfo.getCount();
                if (callDuration > lastCallDuration)
                    needNotify = true;
            }

            // Only a latest call with rank 1 and a non-zero sum is recorded and may get an
            // overlay. Otherwise the observer unregisters at the else branch.
            if (callInfo != null && callInfo.getRank() == 1 && callInfo.getSum() != 0) {
                try {
                    // Failures while writing the history record are ignored, so the overlay still
                    // shows.
                    HistoryDao dao = new HistoryDao(appContext);
                    dao.open();
                    dao.insertRecord(callInfo);
                    dao.setup();
                    UserInfoStore.setCallogChange(true, appContext);
                } catch (Exception ex) {
                }

                int layoutRes;
                layoutRes = R.layout.popup_call_cost_v3;

                PackageInfo2 currentPackage = ApplicationController.getInstance().getUserInfo().getCurrentPackage();
                // With no package cached in the user info, the stored id is looked up in the
                // package table. An id of -1 switches to the setting-alert layout, or ends here
                // without an overlay if the user chose never to see that alert.
                if (currentPackage == null) {
                    int packageId = ApplicationController.getInstance().getUserInfo().getPackageId();
                    if(packageId == -1){
                        if(UserInfoStore.isNeverShowAlertAfterCall(appContext)){
                            return;
                        }

                        layoutRes = R.layout.popup_call_cost_setting_alert;
                    }
                    PackageDao packageDao = new PackageDao(appContext);
                    packageDao.open();
                    currentPackage = packageDao.findById(packageId);
                }

                // noPackage decides what the detail button opens, and the helper receives the same
                // condition.
                final boolean noPackage = (currentPackage == null);

                windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                LayoutInflater li = LayoutInflater.from(appContext);
                popupView = li.inflate(layoutRes, null, false);
                View popupContent = popupView.findViewById(R.id.content);
                final LinearLayout popupContainer = new LinearLayout(appContext);

                RelativeLayout simcard = (RelativeLayout) popupView.findViewById(R.id.rl_sim_num);
                TextView sim = ((TextView) popupView.findViewById(R.id.txt_sim_num));
                TextView tv = (TextView) popupView.findViewById(R.id.number);
                TextView cost = (TextView) popupView.findViewById(R.id.cost);
                TextView duration = (TextView) popupView.findViewById(R.id.time);
                View closeButton = popupView.findViewById(R.id.close);
                View detailButton = popupView.findViewById(R.id.detail);
                TextView guideTextView = (TextView) popupView.findViewById(R.id.guide);
                // When the call has no note, the layout's own guide text stays.
                if(callInfo.getNote() != null){
                    guideTextView.setText(callInfo.getNote());
                }

                // Flags of 0 or -1 hide the SIM row; any other value is shown as the SIM number.
                if(callInfo.getFlags() == 0 || callInfo.getFlags() == -1 )
                    simcard.setVisibility(View.GONE);
                else
                    sim.setText("" + callInfo.getFlags());

                // Setting adsContainer here lets onPageFinished place the ad page into this
                // overlay.
                adsContainer = (LinearLayout) popupView.findViewById(R.id.ads);
                android.view.ViewGroup.LayoutParams containerSize = adsContainer.getLayoutParams();
                Resources r = appContext.getResources();
                int adsHeight1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adsHeight, r.getDisplayMetrics());

                // Adjust popup width
                if (adsRendered && adsHeight == 250) {
                    // A rendered 250 dp ad widens the content to 300 dp.
                    popupContent.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            300, r.getDisplayMetrics());
                }

                // Handle Click Event
                detailButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a package, the observer is unregistered and the
                        // package-selection screen opens. FLAG_ACTIVITY_NEW_TASK is required
                        // because the start comes from a broadcast context, outside any activity.
                        if (noPackage) {
                            appContext.getContentResolver().unregisterContentObserver(CallLogObserver.this);
                            Intent callIntent = new Intent(appContext, SingleFragmentActivity.class);
                            callIntent.putExtra("fragment", PackageSelectFragment.class.getName());
                            callIntent.putExtra("isStartMainActivity", true);
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(callIntent);
                            // The helper is marked as not showing and the container is removed
                            // here directly. removeView throws IllegalArgumentException if the
                            // container is no longer attached, and that exception is only logged.
                            costPopupHelper.setShowing(false);
                            try {
                                windowManager.removeView(popupContainer);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // With a package, the app sets the call-monitoring flag and opens the
                            // main screen on the balance tab.
                            ApplicationController.getInstance().setCallMonitoring(true);
                            Intent callIntent = new Intent(appContext, MainActivity2.class);
                            callIntent.putExtra("tab", "balance");
                            callIntent.putExtra("call_ended", true);
                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(callIntent);
                            costPopupHelper.setShowing(false);
                            try {
                                windowManager.removeView(popupContainer);
                            } catch (IllegalArgumentException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                });

                tv.setText("Cuộc gọi tới " + callInfo.getLabel());
                DecimalFormat df = new DecimalFormat("###,###");
                cost.setText(df.format(callInfo.getWeight()) + " đ");

                // The sum is in seconds: 125 gives "2 phút 5 giây", 120 gives "2 phút", and 45
                // gives "45 giây".
                int min = callInfo.getSum() / 60;
                int sec = callInfo.getSum() - min * 60;
                if (min > 0) {
                    if (sec == 0)
                        duration.setText(min + " phút");
                    else
                        duration.setText(min + " phút " + sec + " giây");
                } else
                    duration.setText(sec + " giây");

                int gravity = Gravity.TOP;
                if (adsPending)
                    gravity = Gravity.CENTER_VERTICAL;

                // After showing the overlay, the observer unregisters. When needNotify is false,
                // the observer stays registered, so a later call-log change with a longer duration
                // can still show the overlay.
                if (needNotify) {
                    lastCallDuration = callDuration;
                    costPopupHelper.show(windowManager, popupContainer, popupView, closeButton, gravity, false, currentPackage == null);
                    appContext.getContentResolver().unregisterContentObserver(this);

                    // Google Analytics
                    Tracker tracker = ApplicationController.getInstance().getTracker(
                            ApplicationController.TrackerType.APP_TRACKER);
                    // Sends an analytics screen view for the cost overlay, with advertising-id
                    // collection turned on.
                    if (tracker != null) {
                        tracker.setScreenName("Thong bao cuoc ");
                        tracker.enableAdvertisingIdCollection(true);
                        tracker.send(new HitBuilders.AppViewBuilder().build());
                    }
                }
            } else {
                appContext.getContentResolver().unregisterContentObserver(this);
            }
        }
    }
}
