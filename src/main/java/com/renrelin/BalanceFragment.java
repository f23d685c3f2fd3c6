/*
 * Runs the home tab: it builds the screen, loads the selected month's call costs from local
 * history on a background task, and asks the server for news banners, promotions and the user's
 * verification state. It shows a stored reminder card and sends taps on feature tiles either to
 * the login screen or to the feature. Some shared state links the methods. onCount writes
 * fromTime, toTime and selectedTime, and LoadTransactionsTask reads them later. loadBanners fills
 * promotions for animatePromotion. startServiceScan sets serviceCounter for onProgress. The login
 * receiver is registered in onCreate and dropped in onDestroy. The app-state listener, the handler
 * and the load task are created with the view and are cleared in onDestroyView.
 */
package com.renrelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.github.clans.fab.FloatingActionButton;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.squareup.picasso.Picasso;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;
import com.renrelin.card.MoneyTransferFragment;
import com.renrelin.card.TransactionFragment;
import com.renrelin.cashin.CashInAmountFragment;
import com.renrelin.cashout.CashOutFragment;
import com.renrelin.model.AccountInfo;
import com.renrelin.data.ActivationCommand;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.CallSummary;
import com.renrelin.data.DateLabel;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.ServiceDao;
import com.renrelin.database.model.HomeRemind;
import com.renrelin.database.model.WalletFunction;
import com.renrelin.ekyc.EkycFragment;
import com.renrelin.events.AppStateNotifier;
import com.renrelin.events.StateListener;
import com.renrelin.events.TypedCallback;
import com.renrelin.lixi.LixiTabsFragment;
import com.renrelin.notify.GcmManager;
import com.renrelin.promotion.Promotion;
import com.renrelin.promotion.PromotionFragment;
import com.renrelin.topup.PhoneTopupFragment;
import com.renrelin.ui.RoundishImageView;
import com.renrelin.util.ActivityLauncher;
import com.renrelin.util.Router;
import com.renrelin.utils.AppUtils;
import com.renrelin.verify_account.RegistrationFormFragment;
import com.renrelin.vas.GroupedServiceAdapter;
import com.renrelin.vas.VasAutoCheckFragment;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives month changes (onCount), load-finished signals (onDone), scan-line growth (onProgress),
 * view taps (onClick) and app background/foreground changes (StateListener), all on the one
 * instance registered in onCreateView and bindViews.
 */
public class BalanceFragment extends BaseFragment implements CountListener, OnDoneCallback, HeightAnimator.AnimationListener, View.OnClickListener, StateListener {

    private static final String TAG = BalanceFragment.class.getSimpleName();
    /**
     * Set in onAttach and used as the Context for stores, launches and the load task; it holds the
     * host activity only while the fragment is attached.
     */
    private BaseActivity activity;
    private NestedScrollView scrollView = null;
    private View mainContentView;
    /**
     * Shown before the first full result; tapping it opens history, and half a second later it is
     * swapped for mainContentView.
     */
    private View initialResultView;
    private TextView costLabel;
    private LinearLayout feedContainer;
    /**
     * Bound to the cost_total view and shows the month's formatted total cost, not progress text.
     */
    private TextView initialProgressText;
    private ArcProgress initialProgress;
    /**
     * Cleared and refilled with one row per day on each completed load.
     */
    private LinearLayout dayCostList;

    private RelativeLayout walletLayout;
    private RelativeLayout transferLayout;
    private RelativeLayout depositLayout;
    private RelativeLayout historyLayout;
    private RelativeLayout withdrawLayout;
    private RelativeLayout payLayout;
    private RelativeLayout teleLayout;
    private RelativeLayout teleCardLayout;
    private RelativeLayout powerLayout;
    /**
     * Holds the support link read in updateFabVisibility; the floating button opens it as a URL
     * and is shown only when this is non-empty.
     */
    private String accountKey;
    private FloatingActionButton balanceFab;

    /**
     * Created in onCreateView and set to null in onDestroyView, so onBackground and onForeground
     * post nothing once the views are gone.
     */
    private Handler uiHandler;
    /**
     * Null means there is no reminder, and refreshRemindCard then hides the card.
     */
    private HomeRemind homeRemind;
    private ImageView remindImage;
    private TextView remindTitle;
    private TextView remindDetail;
    private TextView remindDate;
    private TextView remindProvider;
    private View remindCard;

    /**
     * Listens for the local "login_success" broadcast: it starts push registration in the
     * background and refreshes the verification banner without navigating, because it passes
     * false.
     */
    public BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("login_success")){
                // The broadcast can arrive after the fragment has left its activity; both calls
                // need a Context.
                if(getActivity() != null) {
                    GcmManager.getInstance(getActivity()).registerInBackground();
                    loadVerifyStatus(false);
                }
            }
        }
    };

    /**
     * Must run after bindViews, because it touches the reminder views and the floating button
     * directly; loadBanners then fills the feed only when the server answers.
     */
    private void initHeader() {
        activity.getSupportActionBar().setTitle("");
        Typeface.createFromAsset(getAppResources().getAssets(), "Pacifico-Regular.ttf");

        // The reminder comes from local storage, so the card shows with no network call;
        // onForeground repeats this load.
        homeRemind = UserInfoStore.loadHomeRemind(activity);
        refreshRemindCard();
        updateFabVisibility();
        loadBanners();
    }

    /**
     * Re-reads the link from storage on each call; null or "" hides the button and any other value
     * shows it, so a link saved elsewhere appears on the next call.
     */
    private void updateFabVisibility() {
        accountKey = UserInfoStore.getSupportLink(activity);
        if(TextUtils.isEmpty(accountKey)){
            balanceFab.setVisibility(View.GONE);
        } else {
            balanceFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the reminder into the card: the title, the content as detail, the highlight into the
     * date view and the button text into the provider view. The background URL loads with Picasso,
     * which shows the primary colour until the image arrives.
     */
    private void refreshRemindCard() {
        if(homeRemind != null) {
            remindCard.setVisibility(View.VISIBLE);
            remindTitle.setText(homeRemind.getTitle());
            remindDetail.setText(homeRemind.getContent());
            remindDate.setText(homeRemind.getHighlight());
            remindProvider.setText(homeRemind.getButton());

            Picasso.get().load(homeRemind.getBackground())
                    .placeholder(R.color.colorPrimary)
                    .into(remindImage);
        } else {
            homeRemind = null;
            remindCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a help dialog with four buttons. Each button builds an ActivationCommand and passes
     * it to AppUtils.openSmsOrDialer. Two buttons use TYPE_CALL with a code as the key, and two
     * use TYPE_SMS with a syntax and a prefix. The listener does not dismiss the dialog, so it
     * stays open after a tap until the positive button closes it.
     */
    private void showPhoneBalanceDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Kiểm tra tiền điện thoại (miễn phí)");
        builder.iconRes(R.mipmap.ic_help);
        builder.customView(R.layout.balance_check_guide, true);
        builder.positiveText(getAppResources().getString(R.string.close_cap));
        final MaterialDialog dialog = builder.build();

        // The custom view exists only after build(), so the buttons are looked up after the
        // builder is done.
        View prepaidButton = dialog.getCustomView().findViewById(R.id.prepaid);
        View viettelButton = dialog.getCustomView().findViewById(R.id.viettel);
        View vinaButton = dialog.getCustomView().findViewById(R.id.vina);
        View mobiButton = dialog.getCustomView().findViewById(R.id.mobi);

        // One listener serves all four buttons by switching on the view id; an id not listed does
        // nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (view.getId()) {
                    case R.id.prepaid: {
                        ActivationCommand command = new ActivationCommand();
                        command.setType(ActivationCommand.TYPE_CALL);
                        command.setKey("*101#");
                        AppUtils.openSmsOrDialer(command, activity);
                    }
                    break; case R.id.viettel: {
                        ActivationCommand command = new ActivationCommand();
                        command.setType(ActivationCommand.TYPE_CALL);
                        command.setKey("*199#");
                        AppUtils.openSmsOrDialer(command, activity);
                    }
                    break; case R.id.vina: {
                        ActivationCommand command = new ActivationCommand();
                        command.setType(ActivationCommand.TYPE_SMS);
                        command.setSyntax("CUOC");
                        command.setPrefix("9889");
                        AppUtils.openSmsOrDialer(command, activity);
                    }
                    break; case R.id.mobi: {
                        ActivationCommand command = new ActivationCommand();
                        command.setType(ActivationCommand.TYPE_SMS);
                        command.setSyntax("TC");
                        command.setPrefix("9233");
                        AppUtils.openSmsOrDialer(command, activity);
                    }
                    break;
                }
            }
        };

        prepaidButton.setOnClickListener(listener);
        viettelButton.setOnClickListener(listener);
        vinaButton.setOnClickListener(listener);
        mobiButton.setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Requests the startup banners. It rebuilds the feed from scratch, because onBackground calls
     * this again and the old section would otherwise stay.
     */
    private void loadBanners() {
        ApiService.getStartupBanner(getActivity(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject result) {
                // The answer can come after the fragment is detached, so the views are touched
                // only while it is attached.
                if(isAdded() && getActivity() != null) {
                    try {
                        feedContainer.removeAllViews();
                        JSONArray banners = result.getJSONArray("banners");
                        List<AccountInfo> feed = new ArrayList<>();
                        // Each banner is parsed inside its own try, so a banner with a missing
                        // field is skipped and the others still show.
                        for (int i = 0; i < banners.length(); i++) {
                            JSONObject banner = banners.getJSONObject(i);
                            try {
                                // The server may send the literal text "null"; that becomes 0, and
                                // FeedAdapter then hides the start-time row. Any other value is
                                // read as seconds, so 86400 shows the start-time row.
                                long timestamp = "null".equals(banner.getString("startTime")) ? 0 : banner.getLong("startTime");
                                // FeedAdapter reads these back through getId (title text),
                                // getContent (image) and getTitle (link), so keep this argument
                                // order in step with those getters.
                                feed.add(new AccountInfo(
                                        banner.getString("title"),
                                        banner.getString("link"),
                                        banner.getString("image"),
                                        "Tin tức",
                                        timestamp));
                            } catch(Exception e) {

                            }
                        }
                        // Only one section is built, and its style string "LARGE_VERTICLE" selects
                        // the large layouts in FeedAdapter.
                        addFeedSection("Tin tức", "#f3c", "LARGE_VERTICLE", feed);

                        // The news section is already added at this point, so if "promotions" is
                        // missing the feed still shows and only the promotions stay unparsed.
                        JSONArray promotionArray = result.getJSONArray("promotions");
                        // Replaces the list each time. If a required promotion field is missing,
                        // the outer catch stops the loop and the list keeps only the entries read
                        // so far.
                        promotions = new ArrayList<>();
                        for (int i = 0; i < promotionArray.length(); i++) {
                            JSONObject promotionObject = promotionArray.getJSONObject(i);
                            Promotion promotion = new Promotion();
                            promotion.setContent(promotionObject.getString("content"));
                            // short_content and image are optional. content, end_time, start_time
                            // and network are required, and a missing one throws.
                            if(promotionObject.has("short_content")) {
                                promotion.setTitle(promotionObject.getString("short_content"));
                            }
                            if(promotionObject.has("image")) {
                                promotion.setNote(promotionObject.getString("image"));
                            }
                            promotion.setEndTime(promotionObject.getLong("end_time"));
                            promotion.setStartTime(promotionObject.getLong("start_time"));
                            promotion.setCarrier(promotionObject.getString("network"));
                            promotions.add(promotion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * At most one cost load is kept; each new start cancels the one before it.
     */
    private LoadTransactionsTask loadTask;

    /**
     * cancel(true) interrupts the old task's thread. AsyncTask skips onPostExecute for a cancelled
     * task, so an old month's result cannot overwrite a newer one. The "" argument is not read.
     */
    private void startLoadTask() {
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTransactionsTask(activity);
        loadTask.execute("");
    }

    /**
     * Opens LoginFragment in a single-fragment host with request code 1; on success the result
     * arrives in onActivityResult with result code 1001 and the account fields as extras.
     */
    private void openLoginScreen() {
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(intent, 1);
    }

    /**
     * Must follow bindViews, since every field used here is null until then.
     */
    private void bindClickListeners() {
        transferLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        teleLayout.setOnClickListener(this);
        teleCardLayout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.tab_cost);
    }

    /**
     * Sends the scroll view back to the top, first with a focus-up scroll and then with an exact
     * position of 0, 0.
     */
    public void getDisplayTitle() {
        scrollView.fullScroll(View.FOCUS_UP);
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the reload and the cast to MainActivity3 need an attached activity.
        if(getActivity() == null){
            return;
        }

        // 1000 is the request code that cost_setup_button passes to
        // ActivityLauncher.launchPending.
        if(ApplicationController.getInstance().isCallMonitoring() || requestCode == 1000) {
            startLoadTask();
        }
        if(resultCode == 1001){
            String token = data.getStringExtra("token");
            int id = data.getIntExtra("id", 0);
            int balance = data.getIntExtra("balance", 0);
            String email = data.getStringExtra("email");
            String phoneNumber = data.getStringExtra("phone");
            // Missing extras take their defaults: isPasswordSet is true, transfer_money_status is
            // -1, and the other integers are 0.
            boolean isPasswordSet = data.getBooleanExtra("isPasswordSet", true);
            int isCTV = data.getIntExtra("isCTV", 0);
            int ctvRefer = data.getIntExtra("ctvRefer", 0);
            String displayName = data.getStringExtra("userName");

            String fbId = data.getStringExtra("fbId");
            String userBankCode = data.getStringExtra("bank_code");
            String bankCardNumber = data.getStringExtra("bank_card_number");
            String province = data.getStringExtra("province");
            String district = data.getStringExtra("district");
            String commune = data.getStringExtra("commune");
            String address = data.getStringExtra("address");
            String fullAddress = data.getStringExtra("full_address");
            ArrayList<Integer> area = data.getIntegerArrayListExtra("area");
            int isTranferMoney = data.getIntExtra("transfer_money_status",-1);
            int isShareLocation = data.getIntExtra("share_location",0);
            int loginAlert   = data.getIntExtra("login_alert",0);
            int isFingerPrint = data.getIntExtra("fingerprint",0);
            ((MainActivity3) getActivity()).saveUserInfo(token, id, balance, email, phoneNumber, isPasswordSet, displayName, fbId, userBankCode, bankCardNumber,
                    province, district, commune, address, fullAddress, area, isTranferMoney, isShareLocation, loginAlert, isFingerPrint);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.bill_remind_close:
                // Remembers which reminder was dismissed, then clears the stored reminder and
                // hides the card.
                if(homeRemind != null) {
                    UserInfoStore.setHomeRemindLastId(activity, homeRemind.getId());
                }
                UserInfoStore.setHomeRemind(activity, "");
                homeRemind = null;
                refreshRemindCard();
                break;

            case R.id.bill_remind_button:
                if(homeRemind != null) {
                    Router.getInstance().openLink(activity, homeRemind.getLink());
                }
                break;

            case R.id.check_balance: {
                showPhoneBalanceDialog();
            }
            break;

            case R.id.cost_setup_button: {
                ActivityLauncher.launchPending(activity, this, 1000);
            }
            break;

            case R.id.initial_result: {
                // History opens with the current month range and label. The views are swapped
                // after 500 ms, behind the new screen, so the user returns to the full content.
                ActivityLauncher.startHistory(activity, selectedTime, fromTime, toTime, timeLabel);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainContentView.setVisibility(View.VISIBLE);
                        initialResultView.setVisibility(View.GONE);
                        initialProgressText.setVisibility(View.GONE);
                        initialProgress.setVisibility(View.GONE);
                    }
                }, 500);
            } break;

            case R.id.chuyentien: {
                AppUtils.showServiceUnderDevelopmentDialog(getActivity());
            }
            break;

            // Names do not match ids here: walletLayout is bound to transfer2wallet and opens the
            // money transfer screen, while transferLayout is bound to chuyentien.
            case R.id.transfer2wallet: {
                // openFeature asks for login or verification first, so none of the feature tiles
                // opens a screen for a logged-out or unverified user.
                openFeature(MoneyTransferFragment.class.getName());
            }
            break;

            case R.id.ruttien: {
                openFeature(CashOutFragment.class.getName());
            }
            break;

            case R.id.giaotien: {
                AppUtils.showServiceUnderDevelopmentDialog(getActivity());
            }
            break;

            case R.id.naptien: {
                openFeature(CashInAmountFragment.class.getName());
            }
            break;

            case R.id.lichsu: {
                openFeature(TransactionFragment.class.getName());
            }
            break;

            case R.id.txt_promotion: {
                ActivityLauncher.startFragment(activity, PromotionFragment.class.getName());
            }
            break;

            case R.id.balance_fab: {
                // accountKey holds the value last read by updateFabVisibility; the button is
                // visible only when that value is non-empty.
                ActivityLauncher.openUrl(activity, accountKey);
            }
            break;

            case R.id.tele_popup:
                openFeature(PhoneTopupFragment.class.getName());
                break;

            case R.id.tele_card:
                AppUtils.showServiceUnderDevelopmentDialog(getActivity());
                break;

            case R.id.power_popup:
                AppUtils.showServiceUnderDevelopmentDialog(getActivity());
                break;

            case R.id.topup:
                AppUtils.showServiceUnderDevelopmentDialog(getActivity());
                break;

            case R.id.wallet:
                openFeature(TransactionFragment.class.getName());
                break;

            case R.id.wallet_user_login_button:
                openLoginScreen();
                break;

            // These four ids share onFunctionClicked and receive the tapped view.
            case R.id.function_vas:
            case R.id.function_more:
            case R.id.function_optimize:
            case R.id.function_info:
                onFunctionClicked(view);
                break;

            case R.id.function_lixi:
                openFeature(LixiTabsFragment.class.getName());
                break;

            case R.id.pro1: {
                // pro1 to pro3 map to promotions 0 to 2; animatePromotion ignores a tap whose
                // index is beyond the list loaded so far.
                animatePromotion(view, 0);
            }
            break;

            case R.id.pro2: {
                animatePromotion(view, 1);
            }
            break;

            case R.id.pro3: {
                animatePromotion(view, 2);
            }
            break;

            case R.id.promotion_reveal: {
                // Lifts promotionReveal back above the overlay that onAnimationStart raised.
                promotionReveal.bringToFront();
            }
            break;
        }
    }

    /**
     * The receiver is registered against the activity here and unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is not null during onCreate, and onDestroy unregisters through the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter("login_success"));
        ApplicationController.getInstance().getUserInfoVnp();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_balance_3, container, false);
        bindViews(v);
        bindClickListeners();
        uiHandler = new Handler();

        feedContainer = (LinearLayout) v.findViewById(R.id.feed_region);

        verifyLayout = (LinearLayout)v.findViewById(R.id.verify);
        verifyGuideText = (TextView)v.findViewById(R.id.verify_guide);
        verifyButton = (RippleView)v.findViewById(R.id.btnVerify);
        verifyButtonText = (TextView) v.findViewById(R.id.btnVerifyText);
        exitVerifyButton = (ImageView) v.findViewById(R.id.exitVerify);
        // Closing hides the banner only until the next loadVerifyStatus with false, such as the
        // one in onResume, shows it again.
        exitVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyLayout.setVisibility(View.GONE);
            }
        });

        // Passing true makes loadVerifyStatus navigate by the user's verification tag instead of
        // only updating the banner.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVerifyStatus(true);
            }
        });

        initHeader();
        // Added once per created view and removed in onDestroyView, so a fragment that gets its
        // view again after a back-stack return is not registered twice.
        AppStateNotifier.getInstance().addListener(this);
        // This month's call costs, loaded on every opening (also after a call ended,
        // "call_ended"); "scan_service" runs the VAS scan overlay.
        onCount(System.currentTimeMillis());
        // The scan overlay runs only when the caller set the "scan_service" argument to true;
        // without arguments it is skipped.
        if (getArguments() != null && getArguments().getBoolean("scan_service", false)) {
            startServiceScan(v);
        }
        return v;
    }

    /**
     * Counts the services found in the SMS history while the scan line grows; onProgress shows
     * the result when it is full.
     */
    private void startServiceScan(View v) {
        serviceCounter = new GroupedServiceAdapter(getActivity());
        HistoryDao historyDao = new HistoryDao(getActivity());
        historyDao.open();
        Map<String, List<AppUsageInfo>> groups = historyDao.getRecordsByNumber(0L, 0L);
        ServiceDao serviceDao = new ServiceDao(getActivity());
        serviceDao.open();
        serviceCounter.setGroups(groups, serviceDao.findServiceMap(getApplicationController().getUserInfo().getProvider()));
        detailOverlay.setVisibility(View.VISIBLE);
        // The target height is 200 dp in pixels. On a screen with density 3.0 the line grows to
        // 600 px.
        HeightAnimator.animateHeight(v.findViewById(R.id.scan_line), 200 * getResources().getDisplayMetrics().density, this);
    }

    @Override
    public void onDestroy() {
        try {
            // Every NativeAd made in onBindViewHolder is kept in nativeAds; they are destroyed
            // here, and the catch lets the receiver unregister even if one destroy throws.
            for (NativeAd nativeAd : nativeAds) {
                nativeAd.destroy();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view. Dropping the handler, the app-state listener and the
        // running load keeps callbacks from reaching views that no longer exist.
        super.onDestroyView();
        uiHandler = null;
        AppStateNotifier.getInstance().removeListener(this);
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Calendar c = Calendar.getInstance();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the verification banner on every return to the screen, without navigating.
        loadVerifyStatus(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks up every view field, and registers this fragment as the click listener for the lixi
     * tile and for the controls in the loop below.
     */
    private void bindViews(View v) {
        scrollView = (NestedScrollView) v.findViewById(R.id.scrollview);
        mainContentView = v.findViewById(R.id.main_content);
        initialResultView = v.findViewById(R.id.initial_result);
        balanceFab = (FloatingActionButton)v.findViewById(R.id.balance_fab);

        transferLayout = (RelativeLayout) v.findViewById(R.id.chuyentien);
        withdrawLayout = (RelativeLayout) v.findViewById(R.id.ruttien);
        payLayout = (RelativeLayout) v.findViewById(R.id.giaotien);
        depositLayout = (RelativeLayout) v.findViewById(R.id.naptien);
        historyLayout = (RelativeLayout) v.findViewById(R.id.lichsu);
        walletLayout = (RelativeLayout) v.findViewById(R.id.transfer2wallet);
        teleLayout = (RelativeLayout) v.findViewById(R.id.tele_popup);
        teleCardLayout = (RelativeLayout) v.findViewById(R.id.tele_card);
        powerLayout = (RelativeLayout) v.findViewById(R.id.power_popup);
        v.findViewById(R.id.function_lixi).setOnClickListener(this);

        // The reminder card, the call-cost summary (the month's total, then one row per day) and
        // the VAS scan overlay; the other controls onClick handles.
        remindCard = v.findViewById(R.id.bill_remind);
        remindImage = (ImageView) v.findViewById(R.id.bill_remind_image);
        remindTitle = (TextView) v.findViewById(R.id.bill_remind_title);
        remindDetail = (TextView) v.findViewById(R.id.bill_remind_detail);
        remindDate = (TextView) v.findViewById(R.id.bill_remind_date);
        remindProvider = (TextView) v.findViewById(R.id.bill_remind_provider);
        costLabel = (TextView) v.findViewById(R.id.cost_label);
        initialProgressText = (TextView) v.findViewById(R.id.cost_total);
        initialProgress = (ArcProgress) v.findViewById(R.id.cost_progress);
        dayCostList = (LinearLayout) v.findViewById(R.id.day_costs);
        detailOverlay = v.findViewById(R.id.scan_overlay);
        percentText = (TextView) v.findViewById(R.id.scan_percent);
        loadingText = (TextView) v.findViewById(R.id.scan_loading);
        alertText = (TextView) v.findViewById(R.id.scan_alert);
        alertIcon = (ImageView) v.findViewById(R.id.scan_alert_icon);
        detailButton = (TextView) v.findViewById(R.id.scan_detail);
        // These ids fall through to the matching cases in onClick; an id missing from the layout
        // would throw here.
        for (int id : new int[]{R.id.check_balance, R.id.cost_setup_button, R.id.initial_result,
                R.id.bill_remind_close, R.id.bill_remind_button, R.id.balance_fab}) {
            v.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onCount(final long selectedTime) {
        // selectedTime is static, so it is shared by every instance and survives a new instance;
        // history opens with it.
        BalanceFragment.selectedTime = selectedTime;

        Calendar calendar = Calendar.getInstance();
        Date date = new Date(selectedTime);
        calendar.setTime(date);
        Calendar fromTimeCalendar = AppUtils.getStartOfMonth(calendar);
        Calendar toTimeCalendar = AppUtils.getEndOfNextMonth(fromTimeCalendar);
        fromTime = fromTimeCalendar.getTime().getTime();
        toTime = toTimeCalendar.getTime().getTime();
        startLoadTask();
        if(getActivity() != null) {
            // Builds the label from a prefix and the month as a two-digit month and four-digit
            // year. It is set only while attached, because costLabel needs the view.
            timeLabel = "Cước " + monthFormat.format(new Date(selectedTime));
            costLabel.setText(timeLabel);
        }
    }

    @Override
    public void onDone() {
        if(!isAdded() || !ApplicationController.getInstance().isCallMonitoring()
                || getActivity() == null) {
            return;
        }
        startLoadTask();
    }

    @Override
    public void onBackground() {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // -1 asks notifyAccountState to fall back to the account's own timestamp.
                    notifyAccountState(-1);
                    loadBanners();
                }
            });
        }
    }

    @Override
    public void onForeground() {
        if(uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    homeRemind = UserInfoStore.loadHomeRemind(activity);
                    refreshRemindCard();
                }
            });
        }
    }

    /**
     * Checks in order. With no account, or an empty phone or email, the login screen opens. If
     * verification info has maxLimit 1, an unverified dialog shows. Otherwise the named fragment
     * opens. For example, a logged-in user with maxLimit 0 goes straight to the feature.
     */
    public void openFeature(String className) {
        User user = getApplicationController().getAccount();
        UserInfoVnp vnp = getApplicationController().getUserInfoVnp();
        if(user == null || TextUtils.isEmpty(user.getPhoneNumber()) || TextUtils.isEmpty(user.getEmail())){
            openLoginScreen();
        } else if(vnp.getMaxLimit() == 1) {
            AppUtils.showUnverifiedAccountDialog(getActivity());
        } else {
            ActivityLauncher.startFragment(activity, className);
        }
    }

    /**
     * Millisecond bounds written by onCount on the main thread and read on the worker thread by
     * doInBackground.
     */
    long fromTime = 0;
    long toTime = 0;
    private static long selectedTime;
    /**
     * Loads the chosen range's call history off the main thread and then fills the total and the
     * per-day rows.
     */
    private class LoadTransactionsTask extends AsyncTask<String, Void, List<CallSummary>> {

        Context context;
        public LoadTransactionsTask(Context ctx) {
            context = ctx;
        }

        @Override
        protected List<CallSummary> doInBackground(String... params) {
            // Clearing the flag first means onDone and onActivityResult do not start another load
            // for the same change.
            ApplicationController.getInstance().setCallMonitoring(false);
            // dataQuery collects the range totals while loadCallLogs returns per-day summaries.
            // Both are fragment fields, so a newer task replaces them.
            dataQuery = new DateLabel();
            dataLoader = new HistoryDao(context);
            dataLoader.open();
            List<CallSummary> calls = dataLoader.loadCallLogs(fromTime, toTime, dataQuery, 0);
            dataLoader.setup();

            // With no records the worker waits one second before returning; cancel(true)
            // interrupts that wait, and the catch only prints it.
            if(calls == null || calls.isEmpty()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return calls;
        }

        @Override
        protected void onPostExecute(List<CallSummary> calls) {
            // A null list or a detached fragment leaves the screen as it was. An empty list still
            // updates the total and clears the rows.
            if (!isAdded() || calls == null) {
                return;
            }
            // The total is outgoing plus incoming cost, grouped without decimals by the default
            // locale. For example, 1234567 becomes "1,234,567" where commas group digits and
            // "1.234.567" where dots do.
            initialProgressText.setText(costFormat.format(dataQuery.getOutgoingTotal().getCost()
                    + dataQuery.getIncomingTotal().getCost()) + " đ");
            // One row per day, newest first; a row opens that day's calls and messages.
            dayCostList.removeAllViews();
            for (final CallSummary day : calls) {
                // Each summary is cast to DateLabel for its date, so loadCallLogs must return
                // DateLabel instances; a row reads as "dd/MM: cost".
                TextView row = (TextView) getLayoutInflater().inflate(R.layout.home_day_cost, dayCostList, false);
                row.setText(detailFormat.format(((DateLabel) day).getDate()) + ": "
                        + costFormat.format(day.getOutgoingTotal().getCost() + day.getIncomingTotal().getCost()) + " đ");
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen day is handed over in a static field that
                        // DailyHistoryActivity reads; a later tap overwrites it.
                        CallSummary.instance = day;
                        startActivity(new Intent(getActivity(), DailyHistoryActivity.class));
                    }
                });
                dayCostList.addView(row);
            }
        }
    }

    /**
     * Shared between doInBackground and onPostExecute of the latest task.
     */
    HistoryDao dataLoader = null;
    DateLabel dataQuery = null;

    /**
     * Rounds costs to whole units with grouping; detailFormat and monthFormat build the row date
     * and the month label.
     */
    private DecimalFormat costFormat = new DecimalFormat("###,###");
    private SimpleDateFormat detailFormat = new SimpleDateFormat("dd/MM");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy");
    String timeLabel = "";

    /**
     * Uses the same logged-in test as openFeature and tells MainActivity3 which header to show;
     * the cast needs that host class.
     */
    private void notifyAccountState(long timestamp) {
        User user = getApplicationController().getAccount();
        if(user == null || TextUtils.isEmpty(user.getPhoneNumber()) || TextUtils.isEmpty(user.getEmail())){
            ((MainActivity3) getActivity()).setHeaderLoggedIn(false);
        } else {
            if(timestamp < 0) {
                timestamp = user.getTimestamp();
            }
            ((MainActivity3) getActivity()).setHeaderLoggedIn(true);
        }
    }

    @Override
    public void onProgress(float progress) {
        int percent = (int) (progress * 100);
        if(percent % 2 == 0) {
            percentText.setText("" + percent);
        }
        if (percent == 100) {
            percentText.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            alertText.setVisibility(View.VISIBLE);
            if(serviceCounter.getVisibleCount() > 0) {
                alertIcon.setVisibility(View.VISIBLE);
                alertText.setText("Phát hiện " + serviceCounter.getVisibleCount() + " dịch vụ có thể bạn đang phải trả tiền!");
                Animation alertAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_down);
                alertIcon.startAnimation(alertAnimation);
            } else {
                alertText.setText("SampleWallet không phát hiện dịch vụ nào đang trừ tiền bạn. Để chắc chắn, bạn có thể sử dụng chức năng KIỂM TRA DỊCH VỤ VAS");
                UserInfoStore.setServiceScan(getActivity(), ApplicationController.getInstance().getUserInfo());
            }

            // The detail button opens the automatic check and records the scan when services were
            // found, and otherwise the manual check; both cases close the overlay.
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    if(serviceCounter.getVisibleCount() > 0) {
                        intent.putExtra("fragment", VasAutoCheckFragment.class.getName());
                        UserInfoStore.setServiceScan(getActivity(), ApplicationController.getInstance().getUserInfo());
                    } else {
                        intent.putExtra("fragment", CheckVasFragment.class.getName());
                    }
                    startActivity(intent);
                    detailOverlay.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The scan overlay views, bound in bindViews and driven by startServiceScan and onProgress.
     */
    View detailOverlay;
    TextView percentText;
    TextView loadingText;
    GroupedServiceAdapter serviceCounter;
    TextView detailButton;
    TextView alertText;
    ImageView alertIcon;

    TypedCallback<WalletFunction> listener = new TypedCallback<WalletFunction>() {
        @Override
        public void onResult(WalletFunction walletFunction) {
        }

        @Override
        public void onClose() {

        }
    };
    TypedCallback<WalletFunction> onDemandListener = new TypedCallback<WalletFunction>() {
        @Override
        public void onResult(WalletFunction walletFunction) {
        }

        @Override
        public void onClose() {

        }
    };

    /**
     * Adds one titled list to the feed. The section is inflated without a parent, so its layout
     * params are given at addView. The vertical list auto-measures, so it takes its full content
     * height inside the scroll view.
     */
    private void addFeedSection(String header, String color, String style, List<AccountInfo> items) {
        View section = getActivity().getLayoutInflater().inflate(R.layout.feed_block, null);
        TextView headerView = section.findViewById(R.id.feed_header);
        headerView.setText(header);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        feedContainer.addView(section, params);
        RecyclerView itemList = (RecyclerView) section.findViewById(R.id.feed);

        itemList.setHasFixedSize(true);
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        llm.setAutoMeasureEnabled(true);
        itemList.setLayoutManager(llm);

        FeedAdapter feedAdapter = new FeedAdapter(getActivity(), style);
        // Items are set before setAdapter, so the first layout already sees them without a change
        // notice.
        feedAdapter.setItems(items);

        itemList.setAdapter(feedAdapter);
    }

    /**
     * The verification banner, bound in onCreateView; loadVerifyStatus decides whether it shows
     * and what it says.
     */
    LinearLayout verifyLayout;
    TextView verifyGuideText;
    RippleView verifyButton;
    ImageView exitVerifyButton;
    TextView verifyButtonText;

    /**
     * checked is true only for the verify button. The "status", "code" and "message" fields are
     * all read before branching, so a reply without any of them throws, the catch prints it, and
     * nothing changes on screen.
     */
    private void loadVerifyStatus(Boolean checked) {

        ApiService.getUserInfo(getActivity(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject result) {
                if(isAdded() && getActivity() != null) {
                    try {
                        int code = result.getInt("status");
                        String code_string = result.getString("code");
                        String md = result.getString("message");

                        // On status 1 the parsed info is kept in the application controller and in
                        // storage, and openFeature reads it later.
                        if (code == 1) {
                            UserInfoVnp user = AppUtils.parseUserInfo(result);
                            ApplicationController.getInstance().setUserInfoVnp(user);
                            UserInfoStore.saveUserInfoVnp(getActivity(), user);
                            // A tap navigates and returns before the banner update. maxLimit 1
                            // with tag NONE, "" or REJECTED opens the eKYC screen, APPROVE opens
                            // the registration form at any limit, and WAITING shows a wait dialog.
                            if(checked){
                                if(user.getMaxLimit() == 1 &&
                                        (user.getTag().equals("NONE") || user.getTag().equals("") || user.getTag().equals("REJECTED")))
                                {
                                    Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                    intent.putExtra("fragment", EkycFragment.class.getName());
                                    startActivity(intent);
                                }else if(user.getTag().equals("APPROVE")){
                                    Intent intent = new Intent(activity, SingleFragmentActivity.class);
                                    intent.putExtra("fragment", RegistrationFormFragment.class.getName());
                                    startActivity(intent);
                                }else if(user.getTag().equals("WAITING"))
                                {
                                    showDialog(getActivity(), "Kết quả định danh của quý khách đang trong quá trình xét duyệt. Xin quý khách vui lòng chờ kết quả", true);
                                }
                                return false;
                            }
                            // With maxLimit 0 the banner is hidden. Otherwise the tag sets the
                            // text: REJECTED becomes 0 with the rejected text, WAITING becomes 1,
                            // and APPROVE becomes 2 and also changes the button label. NONE and
                            // any unknown tag keep the current text.
                            if(user.getMaxLimit() == 0){
                                verifyLayout.setVisibility(View.GONE);
                            }else {
                                verifyLayout.setVisibility(View.VISIBLE);
                                String tag = user.getTag();
                                int  tagStatus = -1;
                                switch(tag){
                                    case "REJECTED":
                                        tagStatus = 0;
                                        break;
                                    case "WAITING":
                                        tagStatus = 1;
                                        break;
                                    case "APPROVE":
                                        tagStatus = 2;
                                        break;
                                    case "NONE":
                                        tagStatus = 3;
                                        break;
                                }
                                switch(tagStatus){
                                    case -1:
                                        break;
                                    case 0:
                                        verifyGuideText.setText("Kết quả định danh của quý khách bị từ chối");
                                        break;
                                    case 1:
                                        verifyGuideText.setText("Kết quả định danh của quý khách đang trong quá trình xét duyệt");
                                        break;
                                    case 2:
                                        verifyGuideText.setText("Chúc mừng quý khách. Kết quả định danh của quý khách đã được duyệt");
                                        verifyButtonText.setText("Xác nhận");
                                        break;
                                    case 3:
                                        break;
                                }
                            }


                        } else {

                            // A LOGIN_FAIL code sends the user who asked (checked) to the card
                            // screen; a refresh only leaves the banner. Any other failure shows
                            // the server message.
                            if (code_string.equals("LOGIN_FAIL")) {
                                // On LOGIN_FAIL, a tap opens the card screen, while a refresh
                                // changes nothing; any other failure shows the server message.
                                if (checked) openCardFragment();
                                return false;
                            }else {
                            Toast.makeText(getActivity(), md, Toast.LENGTH_LONG).show();
                        }}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onClose() {
                // Called when the request fails; the toast needs an attached activity.
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "Lỗi kết nối.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Grows by one on each ad bind, including rebinds after recycling, and is cleared only by
     * destroying each ad in onDestroy.
     */
    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Filled by loadBanners in server order; pro1 to pro3 use the first three entries.
     */
    private List<Promotion> promotions = new ArrayList<>();
    private View promotionReveal;
    private View promotionOverlay;
    private TextView promotionText;

    /**
     * Reveals promotionOverlay in a circle from the tapped view's centre and shows that
     * promotion's content. For example, left 100 and right 300 give x 200. A reveal area of 400 by
     * 300 gives a final radius of 600, and the reveal takes 1.2 seconds.
     */
    private void animatePromotion(View view, int index) {
        // Guards against taps that come before loadBanners has parsed the wanted entry.
        if(promotions == null || promotions.size() <= index) {
            return;
        }
        int x = (view.getLeft() + view.getRight()) / 2;
        int y = (view.getTop() + view.getBottom()) / 2;

        float finalRadius = Math.max(promotionReveal.getWidth(), promotionReveal.getHeight()) * 1.5F;
        SupportAnimator anim = ViewAnimationUtils.createCircularReveal(promotionOverlay, x, y, 0, finalRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(1200);
        anim.addListener(new SupportAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart() {
                // The overlay is raised and its text set when the reveal starts, so the content is
                // in place as it grows; promotion_reveal taps send it back behind.
                promotionOverlay.bringToFront();
                String content = promotions.get(index).getContent();
                promotionText.setText(content);
            }

            @Override
            public void onAnimationEnd() {

            }

            @Override
            public void onAnimationRepeat() {

            }

            @Override
            public void onAnimationCancel() {

            }
        });
        anim.start();
    }

    private void onFunctionClicked(View view) {
    }

    /**
     * Shows feed items in one of two view types. Items whose isActive() is true become native ad
     * rows (type 0), and the rest are news rows (type 1). The style string picks small vertical,
     * small horizontal or large vertical layouts; an unknown style falls back to small vertical.
     */
    private class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<AccountInfo> items = new ArrayList<>();
        Context context;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/YYYY");
        String feedStyle;

        public FeedAdapter(Context ctx, String style) {
            context = ctx;
            feedStyle = style;
        }

        /**
         * Replaces the list without notifying, so it must be called before the adapter is
         * attached, as addFeedSection does.
         */
        public void setItems(List<AccountInfo> data) {
            items = data;
        }

        class FeedItemViewHolder extends RecyclerView.ViewHolder {
            public RoundishImageView itemImage;
            public LinearLayout startTimeLayout;
            public TextView itemTitle;
            public TextView startTimeText;
            public TextView moreButton;

            public FeedItemViewHolder(View itemView) {
                super(itemView);
                itemImage = (RoundishImageView) itemView.findViewById(R.id.image);
                startTimeLayout = (LinearLayout) itemView.findViewById(R.id.startTime);
                itemTitle = (TextView) itemView.findViewById(R.id.title);
                startTimeText = (TextView) itemView.findViewById(R.id.txtstartTime);
                moreButton = (TextView) itemView.findViewById(R.id.txtMore);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            // Type 0 comes from getItemViewType for ad items; the matching holder is what
            // onBindViewHolder casts to.
            if (viewType == 0) {
                // Create a new view.
                int resId = R.layout.fb_nativeads_layout_small_vertical;
                if("SMALL_VERTICLE".equals(feedStyle)) {
                    resId = R.layout.fb_nativeads_layout_small_vertical;
                } else if("SMALL_HORIZONTAL".equals(feedStyle)) {
                    resId = R.layout.fb_nativeads_layout_small_horizotal;
                } else if("LARGE_VERTICLE".equals(feedStyle)) {
                    resId = R.layout.fb_nativeads_layout_large_vertical;
                }
                View adView = (View) LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
                return new NativeAdViewHolder(adView);
            } else {
                int resId = R.layout.new_feed_small_vertical;
                if("SMALL_VERTICLE".equals(feedStyle)) {
                    resId = R.layout.new_feed_small_vertical;
                } else if("SMALL_HORIZONTAL".equals(feedStyle)) {
                    resId = R.layout.new_feed_small_horizontal;
                } else if("LARGE_VERTICLE".equals(feedStyle)) {
                    resId = R.layout.new_feed_large_vertical;
                }
                View feedView = (View) LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
                return new FeedItemViewHolder(feedView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The branch uses the same isActive() test as getItemViewType, so each cast below
            // matches the holder made for that position.
            final AccountInfo banner = items.get(position);
            if(banner.isActive()) {
                final NativeAdViewHolder adHolder = (NativeAdViewHolder)holder;
                // A new ad is made on every bind, recycled rows included, and is added to
                // nativeAds so onDestroy can release it.
                final NativeAd nativeAd = new NativeAd(context, getString(R.string.fb_adunit_id));
                nativeAds.add(nativeAd);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A failed ad collapses its row to zero width, so it leaves no blank gap.
                        adHolder.adRootView.setVisibility(View.GONE);
                        adHolder.adRootView.getLayoutParams().width = 0;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        adHolder.adTitle.setText(nativeAd.getAdTitle());
                        adHolder.adBody.setText(nativeAd.getAdBody());

                        NativeAd.Image adIcon = nativeAd.getAdIcon();

                        NativeAd.Image coverImage = nativeAd.getAdCoverImage();

                        adHolder.adMedia.setNativeAd(nativeAd);

                        adHolder.adCallToAction.setText(nativeAd.getAdCallToAction());
                        adHolder.adCallToAction.setVisibility(View.VISIBLE);


                        // Add the AdChoices icon
                        if (adHolder.adChoices == null) {
                            adHolder.adChoices = new AdChoicesView(context, nativeAd, true);
                            adHolder.adChoicesContainer.addView(adHolder.adChoices, 0);
                        }

                        // Registers the root view so taps on the row go to the ad.
                        nativeAd.registerViewForInteraction(adHolder.adRootView);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                    }
                });
                nativeAd.loadAd();
            } else {
                final FeedItemViewHolder itemHolder = (FeedItemViewHolder) holder;
                // A 0 timestamp hides the start row. Other values are seconds: 86400 becomes
                // 86,400,000 ms and is shown as "dd-MM-yyyy HH:mm" in the device time zone after a
                // short prefix.
                if(banner.getTimestamp() != 0) {
                    itemHolder.startTimeLayout.setVisibility(View.VISIBLE);
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(banner.getTimestamp() * 1000);
                    String date = DateFormat.format("dd-MM-yyyy HH:mm", calendar.getTime()).toString();
                    itemHolder.startTimeText.setText("Từ " + date);
                } else {
                    itemHolder.startTimeLayout.setVisibility(View.GONE);
                }
                itemHolder.itemTitle.setText(banner.getId());
                Picasso.get().load(banner.getContent()).into(itemHolder.itemImage);

                // The more button opens the banner's link through Router, with the activity set in
                // onAttach.
                itemHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Router.getInstance().openLink(activity, banner.getTitle());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {

            // Must agree with the isActive() test in onBindViewHolder, or the holder casts there
            // fail.
            if(items.get(position).isActive()) {
                return 0;
            }
            return 1;
        }

        /**
         * The ad layouts need a LinearLayout root, because the constructor casts the inflated view
         * to one. The call-to-action stays hidden until the ad loads.
         */
        class NativeAdViewHolder extends RecyclerView.ViewHolder {
            TextView adTitle;
            TextView adBody;
            MediaView  adMedia;
            TextView adCallToAction;
            AdChoicesView adChoices = null;
            LinearLayout adChoicesContainer;
            LinearLayout adRootView;

            public NativeAdViewHolder(View view) {
                super(view);
                adTitle = (TextView) view.findViewById(R.id.native_ad_title);
                adBody = (TextView) view.findViewById(R.id.native_ad_body);
                adMedia = (MediaView) view.findViewById(R.id.native_ad_media);
                adCallToAction = (TextView) view.findViewById(R.id.native_ad_call_to_action);
                adCallToAction.setVisibility(View.GONE);
                adRootView = (LinearLayout)view;
                adChoicesContainer = (LinearLayout)view.findViewById(R.id.adchoices);
            }
        }
    }
}
