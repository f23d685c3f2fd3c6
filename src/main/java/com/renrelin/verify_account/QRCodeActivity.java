/*
 * Hosts a tabbed pager screen and starts a QR scanner when one of its pages calls openScanner
 * through QRCodeScreen.Callback. onCreate builds the pager, the tabs and the toolbar, and
 * onAttachedToWindow then sets the toolbar title. onActivityResult turns the scanner's JSON reply
 * into a PaymentRequest and shows its amount and merchant code in a dialog.
 */
package com.renrelin.verify_account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.renrelin.QRcode.QRCodeScreen;
import com.renrelin.R;
import com.renrelin.activity.BaseActivity;
import com.renrelin.verify_account.ui.main.MainPagerAdapter;
import com.brarador.qr.PaymentRequest;
import com.brarador.qr.activity.QRActivity;
import com.brarador.qr.text.AmountFormatter;

public class QRCodeActivity extends BaseActivity implements QRCodeScreen.Callback {

    MainPagerAdapter pagerAdapter;
    @Override
    public void openScanner() {

        // Starts the scanner with a fixed set of arguments and the app's own QR theme; its reply
        // arrives through onActivityResult.
        QRActivity.start(QRCodeActivity.this,
                "1",
                "http://mobile.vnpay.vn/IVB/Merchant.html",
                "VN",
                R.style.MyCustomQRTheme);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 258 is read, and only when the result is OK and carries an Intent;
        // every other result reaches just the base class.
        if (requestCode == 258) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String paymentRequest = data.getStringExtra("QR_RESPONSE");
                // Gson returns null for a null or empty string, so a reply without a QR_RESPONSE
                // extra skips the dialog below.
                PaymentRequest paymentRequest1 =
                        AmountFormatter.getInstance().getGson()
                                .fromJson(paymentRequest, PaymentRequest.class);
                if (paymentRequest1 != null) {
                    new MaterialDialog.Builder(this).title("THANH TOÁN")
                            .content("Yêu cầu thanh toán " + paymentRequest1.getAmount() + " cho "
                                    + paymentRequest1.getMerchantCode())
                            .positiveText("ĐÓNG").show();
                }
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This runs after onCreate has installed the toolbar as the action bar, so the title lands
        // on that toolbar.
        getSupportActionBar().setTitle( "Mã QR");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // The tabs are linked after the adapter is set, so they are built from the adapter's
        // pages.
        tabs.setupWithViewPager(viewPager);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(mi);
    }

}
