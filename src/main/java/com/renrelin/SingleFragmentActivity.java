package com.renrelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrelin.activity.BaseActivity;
import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;

/**
 * Generic host. The "fragment" extra names the fragment class to show; every other extra becomes
 * one of its arguments. Finishes on the local broadcast "finish_activity" (except the home).
 */
public class SingleFragmentActivity extends BaseActivity {
    protected Fragment fragment;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected int getLayoutId() {
        return R.layout.activity_single_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // "finish_activity" closes the screens of a flow; the home (MainActivity3) stays.
        if (!(this instanceof MainActivity3)) {
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_activity"));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isTaskRoot());
        }
        if (savedInstanceState == null) {
            showFragment(getIntent().getStringExtra("fragment"), getIntent());
        }
    }

    /**
     * A pick that the fragment's listeners start on the activity (a contact for a card's top-up)
     * comes back here: it is handed on to the shown fragment. Results of the fragment's own
     * requests (fragment index in the upper bits) reach it through super already.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null && requestCode >> 16 == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * Replaces the shown fragment with a new instance of className whose arguments are data's
     * extras. A null or unknown class name leaves the screen as it is.
     */
    public void showFragment(String className, Intent data) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        Fragment newFragment;
        try {
            newFragment = (Fragment) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(ApplicationController.TAG, "Cannot show " + className, e);
            return;
        }
        Bundle args = data == null || data.getExtras() == null ? new Bundle() : new Bundle(data.getExtras());
        newFragment.setArguments(args);
        showFragment(newFragment);
    }

    public void showFragment(Fragment newFragment) {
        fragment = newFragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commitNow();
        String title = newFragment.getArguments() == null ? null : newFragment.getArguments().getString("title");
        if (TextUtils.isEmpty(title) && newFragment instanceof BaseFragment) {
            title = ((BaseFragment) newFragment).getTitle();
        }
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Stores the logged-in wallet user. Started for a result (BaseFragment.openCardFragment), it
     * returns 1001 with the same values as extras; otherwise it goes on to the "next_fragment"
     * argument; a plain host without one closes.
     */
    public void saveUserInfo(String token, int id, int balance, String email, String phone, boolean isPasswordSet,
                             String userName, String fbId, String bankCode, String bankCardNumber, String province,
                             String district, String commune, String address, String fullAddress,
                             ArrayList<Integer> area, int transferMoneyStatus, int shareLocation, int loginAlert,
                             int fingerprint) {
        ApplicationController app = ApplicationController.getInstance();
        User user = app.getAccount();
        user.setToken(token);
        user.setId(id);
        user.setBalance(balance);
        // The screens read the wallet profile under these names: the display name from email, the
        // e-mail from address, the phone from nationality, the wallet account (my QR's "tk") from
        // city, "has a password" from active.
        user.setEmail(userName);
        user.setAddress(email);
        user.setNationality(phone);
        user.setCity(phone);
        user.setActive(isPasswordSet);
        user.setPhone(phone);
        user.setPasswordSetted(isPasswordSet);
        user.setName(userName);
        user.setFacebookId(fbId);
        user.setBankCode(bankCode);
        user.setBankAccNumber(bankCardNumber);
        user.setProvince(new ProvinceSearchModel(province, toId(province), "0"));
        user.setDistrict(new ProvinceSearchModel(district, toId(district), "0"));
        user.setCommune(new ProvinceSearchModel(commune, toId(commune), "0"));
        user.setUserAddress(address);
        user.setFullAddress(fullAddress);
        user.setArea(area);
        user.setTransferMoneyStatus(transferMoneyStatus);
        app.updateUser(user);

        UserInfoVnp userInfoVnp = app.getUserInfoVnp();
        userInfoVnp.setLevel(shareLocation);
        userInfoVnp.setGender(loginAlert);
        userInfoVnp.setScore(fingerprint);
        UserInfoStore.saveUserInfoVnp(this, userInfoVnp);

        if (getCallingActivity() != null) {
            Intent result = new Intent();
            result.putExtra("token", token);
            result.putExtra("id", id);
            result.putExtra("balance", balance);
            result.putExtra("email", email);
            result.putExtra("phone", phone);
            result.putExtra("isPasswordSet", isPasswordSet);
            result.putExtra("userName", userName);
            result.putExtra("fbId", fbId);
            result.putExtra("bank_code", bankCode);
            result.putExtra("bank_card_number", bankCardNumber);
            result.putExtra("province", province);
            result.putExtra("district", district);
            result.putExtra("commune", commune);
            result.putExtra("address", address);
            result.putExtra("full_address", fullAddress);
            result.putIntegerArrayListExtra("area", area);
            result.putExtra("transfer_money_status", transferMoneyStatus);
            result.putExtra("share_location", shareLocation);
            result.putExtra("login_alert", loginAlert);
            result.putExtra("fingerprint", fingerprint);
            setResult(1001, result);
            finish();
        } else if (TextUtils.isEmpty(getIntent().getStringExtra("next_fragment")) && !(this instanceof MainActivity3)) {
            // A login screen of its own with nothing to go on to closes, back to where it was opened.
            finish();
        } else {
            showFragment(getIntent().getStringExtra("next_fragment"), getIntent());
        }
    }

    private static int toId(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBack()) {
            ((BaseFragment) fragment).goBack();
            return;
        }
        super.onBackPressed();
    }
}
