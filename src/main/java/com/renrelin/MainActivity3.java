/*
 * Hosts the home screen and a side drawer built by setupDrawer: a header with fixed links from
 * DRAWER_LINKS, above a ListView whose entries come from MenuAdapter and whose clicks go to
 * MenuItemClickListener. Each header link starts SingleFragmentActivity with a "fragment" extra
 * naming a fragment class, or starts the listed activity directly. onCreate dismisses the
 * notification that opened the activity, builds the drawer, and shows home through the overridable
 * showHome. onStart refreshes the header's login line each time the activity becomes visible.
 */
package com.renrelin;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renrelin.card.HelpFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.card.ProfileFragment;
import com.renrelin.card.TopupAndCardActivity;
import com.renrelin.dataAnalytics.AnalyticsConfigFragment;
import com.renrelin.linkcard.LinkAccountFragment;
import com.renrelin.menu.MenuAdapter;
import com.renrelin.menu.MenuItemClickListener;
import com.renrelin.promotion.PromotionHistoryFragment;
import com.renrelin.verify_account.QRCodeActivity;
import com.renrelin.verify_account.RegistrationFormFragment;
import com.renrelin.vas.SimSelectFragment;
import com.renrelin.vas.VasListFragment;
import com.renrelin.webview.SmsWebFragment;

/**
 * Home host with the side drawer: the drawer's header shows whether a wallet user is logged in
 * and links to the screens that nothing else opens; its rows are the charge entries of
 * menu.MenuAdapter. With no "fragment" extra it shows the home screen.
 */
public class MainActivity3 extends SingleFragmentActivity {
    /**
     * Drawer links: label resource and the fragment each opens in SingleFragmentActivity, or the
     * activity it starts.
     */
    static final Object[][] DRAWER_LINKS = {
            {R.string.menu_wallet_login, LoginFragment.class.getName()},
            {R.string.menu_profile, ProfileFragment.class.getName()},
            {R.string.menu_link_account, LinkAccountFragment.class.getName()},
            {R.string.menu_carrier_login, com.renrelin.LoginFragment.class.getName()},
            {R.string.menu_sim_select, SimSelectFragment.class.getName()},
            {R.string.menu_vas_list, VasListFragment.class.getName()},
            {R.string.menu_sms_web, SmsWebFragment.class.getName()},
            {R.string.menu_recharge_me, RechargeMeFragment.class.getName()},
            {R.string.menu_call_me_back, CallMeBackFragment.class.getName()},
            {R.string.menu_subscription_info, SubscriptionInfoFragment.class.getName()},
            {R.string.menu_vcb_topup, VcbTopupFragment.class.getName()},
            {R.string.menu_data_analytics, AnalyticsConfigFragment.class.getName()},
            {R.string.menu_promotion_history, PromotionHistoryFragment.class.getName()},
            {R.string.menu_settings, SettingsFragment.class.getName()},
            {R.string.menu_help, HelpFragment.class.getName()},
            {R.string.menu_my_qr_code, QRCodeActivity.class},
            {R.string.menu_verify_form, RegistrationFormFragment.class.getName()},
            {R.string.menu_cod_transfer, com.renrelin.transfer_money.TransferMoneyFragment.class.getName()},
            {R.string.menu_teller_map, com.renrelin.cash.MapsActivity.class},
            {R.string.menu_balance_check, com.renrelin.balance.BalanceCheckFragment.class.getName()},
            {R.string.menu_charge_history, com.renrelin.charge.ChargeHistoryFragment.class.getName()},
            {R.string.menu_topup_and_card, TopupAndCardActivity.class},
            {R.string.menu_data_usage, com.renrelin.mobiledata.DataUsageByAppFragment.class.getName()},
            {R.string.menu_vas_menu, com.renrelin.vas.VasMenuFragment.class.getName()},
            {R.string.menu_service_list, com.renrelin.vas.ServiceListFragment.class.getName()},
            {R.string.menu_cash_advance, CashAdvanceFragment.class.getName()},
            {R.string.menu_coupon, CouponFragment.class.getName()},
            {R.string.menu_emergency_help, com.renrelin.helpme.HelpSettingsFragment.class.getName()},
    };

    /**
     * Assigned in setupDrawer and used by the link clicks to close the drawer before starting the
     * next screen.
     */
    protected DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned in setupDrawer, so setHeaderLoggedIn works only once onCreate has run.
     */
    private TextView headerStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 stands for no extra; otherwise the notification that launched the activity is removed
        // from the status bar.
        int notificationId = getIntent().getIntExtra("notification_id", -1);
        if (notificationId != -1) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
        }
        setupDrawer();
        // Home is shown only on a first creation and only when the intent names no fragment;
        // TextUtils.isEmpty treats a missing extra and an empty one alike.
        if (savedInstanceState == null && TextUtils.isEmpty(getIntent().getStringExtra("fragment"))) {
            showHome();
        }
    }

    /**
     * The default home is the balance screen alone; MainActivity2 replaces it with tabs.
     */
    protected void showHome() {
        showFragment(new BalanceFragment());
    }

    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        View drawer = findViewById(R.id.drawer);
        ListView menuList = findViewById(R.id.menu_list);
        // Inflated with menuList as the parent for layout parameters but not attached;
        // addHeaderView attaches it below.
        View header = LayoutInflater.from(this).inflate(R.layout.menu_header, menuList, false);
        headerStatus = header.findViewById(R.id.menu_header_status);
        LinearLayout links = header.findViewById(R.id.menu_links);
        // For each entry a row is inflated, its menu_title label is set, and the label's parent,
        // the whole row, receives the click and is added to the links container.
        for (final Object[] link : DRAWER_LINKS) {
            TextView linkView = (TextView) LayoutInflater.from(this).inflate(R.layout.right_menu_item, links, false)
                    .findViewById(R.id.menu_title);
            ((View) linkView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.closeDrawers();
                    Intent intent = new Intent(MainActivity3.this, SingleFragmentActivity.class);
                    // Example: the LoginFragment entry holds a class name String, so the intent
                    // stays on SingleFragmentActivity with that name as "fragment"; the
                    // QRCodeActivity entry holds a Class, so the intent is retargeted to
                    // QRCodeActivity and the extra carries that Class's toString text.
                    if (link[1] instanceof Class) {
                        intent.setClass(MainActivity3.this, (Class<?>) link[1]);
                    }
                    intent.putExtra("fragment", String.valueOf(link[1]));
                    startActivity(intent);
                }
            });
            // The Integer unboxes to int, which picks TextView's string-resource overload of
            // setText.
            linkView.setText((Integer) link[0]);
            links.addView((View) linkView.getParent());
        }
        // Added as not selectable, so the header does not react as a list item; ListView still
        // counts it as position 0 in the positions it passes to the item click listener.
        menuList.addHeaderView(header, null, false);
        MenuAdapter adapter = new MenuAdapter(this, this);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new MenuItemClickListener(this, getSupportActionBar(), drawerLayout, drawer, this, adapter));

        // Binds the action bar's home button to the drawer; syncState after the listener is added
        // makes the indicator match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.menu_open, R.string.menu_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        User user = ApplicationController.getInstance().getAccount();
        // Logged in means an account exists and has a non-empty phone number.
        setHeaderLoggedIn(user != null && !TextUtils.isEmpty(user.getPhoneNumber()));
    }

    /**
     * Callers that pass true need an account to be set, because the text is built from its phone
     * number.
     */
    public void setHeaderLoggedIn(boolean loggedIn) {
        User user = ApplicationController.getInstance().getAccount();
        headerStatus.setText(loggedIn ? getString(R.string.menu_logged_in, user.getPhoneNumber())
                : getString(R.string.menu_logged_out));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer; every other item goes
        // on to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
