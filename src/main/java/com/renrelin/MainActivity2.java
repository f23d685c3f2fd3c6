package com.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.helpme.ScreenLockService;
import com.renrelin.promotion.PromotionFragment;
import com.renrelin.util.Router;

/**
 * The launcher and home: tabs "balance" (BalanceFragment) and "promotion" (PromotionFragment)
 * under the drawer of MainActivity3. Extras: "tab" picks the tab; "call_ended" makes the balance
 * tab reload the call costs; "scan_service" is handed to the balance tab as an argument. A
 * renrelin:// link it is opened with goes through Router.
 */
public class MainActivity2 extends MainActivity3 {
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra("call_ended", false)) {
            ApplicationController.getInstance().setCallMonitoring(true);
        }
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getData() != null) {
            Router.getInstance().openLink(this, getIntent().getDataString());
        }
        // The emergency help (three screen on/off presses) listens once the app has been opened.
        startService(new Intent(this, ScreenLockService.class));
        if (savedInstanceState == null) {
            new VoteReminder().showVoteDialog(this);
        }
    }

    @Override
    protected void showHome() {
        tabs = findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        tabs.addTab(tabs.newTab().setText(R.string.tab_cost).setTag("balance"));
        tabs.addTab(tabs.newTab().setText(R.string.tab_khuyen_mai_full).setTag("promotion"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if ("promotion".equals(getIntent().getStringExtra("tab"))) {
            tabs.getTabAt(1).select();
        } else {
            showTab("balance");
        }
    }

    private void showTab(String tab) {
        Fragment tabFragment = "promotion".equals(tab) ? new PromotionFragment() : new BalanceFragment();
        tabFragment.setArguments(getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras()));
        showFragment(tabFragment);
    }
}
