/*
 * Collects several multi-use QR payloads into one combined payment. onCreate parses the first
 * payload from a Gson JSON extra stored under AmountFormatter's logTag key and rejects it unless
 * it is multi-use. The payload list feeds a RecyclerView through PaymentItemAdapter. Each add,
 * change or removal runs updateTotal, which rewrites the displayed total. More codes are scanned
 * through QRActivity under request code 1994, and each result is checked against the first payload
 * before being appended. submit turns the list into a PaymentRequest JSON returned as the activity
 * result, with merchant fields taken from the first payload.
 */
package com.brarador.qr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.stream.JsonReader;
import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;
import com.brarador.qr.PaymentRequest;
import com.brarador.qr.QrItem;
import com.brarador.qr.QrPayload;
import com.brarador.qr.StringResourceIds;
import com.brarador.qr.dialog.NoticeDialog;
import com.brarador.qr.list.PaymentItemAdapter;
import com.brarador.qr.text.AmountFormatter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Passed to PaymentItemAdapter in addItem as its ItemListener, so the list's callbacks come back
 * to onItemChanged and onItemRemoved.
 */
public class PaymentQRDoubleActivity extends AppCompatActivity implements PaymentItemAdapter.ItemListener {

    NoticeDialog dialog;
    /**
     * Null until the first addItem. Once onCreate accepts a payload, items.get(0) is the same
     * object as qrData.
     */
    List<QrPayload> items;
    private int theme = 0;
    private TextView titleView;


    RecyclerView itemList;
    TextView totalAmount, paymentTo, tidName;
    /**
     * The first, validated payload. Its currency, bank code, account number and type are used for
     * the total text and for the whole request.
     */
    QrPayload qrData;
    View totalWrap, tidWrap;
    PaymentItemAdapter adapter;


    /**
     * Appends to the shared list, then either builds the adapter or reports the insertion to it,
     * and recomputes the total in every case.
     */
    private void addItem(QrPayload qrPayload) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(qrPayload);
        // The adapter and its swipe handling are created only on the first add, or when the
        // RecyclerView has lost its adapter. Later adds reuse the same list instance.
        if (adapter == null || itemList.getAdapter() == null) {
            adapter = new PaymentItemAdapter(this, items, this);
            itemList.setAdapter(adapter);
            adapter.attachSwipe(itemList);
        } else {
            // Example: when the list grows from 1 to 2 entries, index 1 is reported as inserted.
            adapter.onItemAdded(items.size() - 1);
        }
        updateTotal();
    }

    private void initViews() {
        itemList = (RecyclerView) findViewById(IdRes.items);
        totalAmount = (TextView) findViewById(IdRes.total_amount);
        paymentTo = (TextView) findViewById(IdRes.payment_to);
        totalWrap = (View) findViewById(IdRes.wrap_total);
        tidWrap = (View) findViewById(IdRes.wrap_tid);
        tidName = (TextView) findViewById(IdRes.tid_name);
        Button submit = (Button) findViewById(IdRes.btn_submit);
        titleView = (TextView) findViewById(IdRes.title_page);
        // btn_more, btn_submit and title_page are used without null checks, so the layout must
        // contain them. Only the back button is optional.
        findViewById(IdRes.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddQr();
            }
        });
        View btnBack = findViewById(IdRes.btn_left);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Sums amount × quantity over all items into the displayed total, and sums extra amounts
     * separately into extraTotal. Both totals are rebuilt from scratch on every call.
     */
    private void updateTotal() {
        try {
            String srtTmp = null;
            long total = 0;
            extraTotal = 0;
            for (QrPayload qrPayload : items) {
                if (!TextUtils.isEmpty(qrPayload.getAmount())) {
                    // "\\D" removes every non-digit, including a minus sign: "12,500" becomes
                    // "12500" and "-300" becomes "300".
                    srtTmp = qrPayload.getAmount().replaceAll("\\D", "");
                    // Quantities below 1 are raised to 1 and written back into the payload. Only
                    // items with an amount get this correction, and submit later sends the
                    // corrected value.
                    if (qrPayload.getQuantity() < 1) {
                        qrPayload.setQuantity(1);
                    }
                    if (!TextUtils.isEmpty(srtTmp)) {
                        // Example: "10,000" with quantity 2, plus "5,000" with quantity 0 (raised
                        // to 1), gives 20000 + 5000 = 25000.
                        total += Long.parseLong(srtTmp) * qrPayload.getQuantity();
                    }
                }
                if (!TextUtils.isEmpty(qrPayload.getExtraAmount())) {
                    srtTmp = qrPayload.getExtraAmount().replaceAll("\\D", "");
                    if (!TextUtils.isEmpty(srtTmp)) {
                        // Extra amounts are added without quantity. extraTotal is reset at the top
                        // of each call, so removed items drop out.
                        extraTotal += Long.parseLong(srtTmp);
                    }
                }
            }
            // The text is the formatted total, a space and the first payload's currency. submit
            // relies on that exact suffix. A parse failure, such as digits too long for a long, is
            // caught below and leaves the previous text in place.
            totalAmount.setText(AmountFormatter.getInstance().formatAmount(total + "") + " " + qrData.getCurrency());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemChanged() {
        updateTotal();
    }

    /**
     * The total is recomputed for the remaining items, and the total row is shown only when the
     * list holds more than one item. This is also called after every add result to refresh it.
     */
    @Override
    public void onItemRemoved() {
        updateTotal();
        // An empty list falls into the else branch and shows the row.
        if (items.size() == 1) {
            totalWrap.setVisibility(View.GONE);
        } else {
            totalWrap.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            if (isFinishing()) {
                return false;
            }
            // Focus is read before dispatch, because handling the touch may move it.
            View v = PaymentQRDoubleActivity.this.getCurrentFocus();
            ret = super.dispatchTouchEvent(ev);
            if (v == null) {
                return ret;
            }
            if (v instanceof EditText) {
                View w = PaymentQRDoubleActivity.this.getCurrentFocus();
                if (w == null) {
                    return ret;
                }
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into w's parent coordinates. Example: with w at
                // screen x 100, getLeft 20 and a touch at raw x 50, x = 50 + 20 - 100 = -30. That
                // is left of w, so the touch is outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only a finger lift outside the focused field hides the keyboard. Touches inside
                // the field leave it open.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

        } catch (Exception e) {
        }
        // Any exception is swallowed. ret then holds the dispatch result if dispatch already ran,
        // or false otherwise.
        return ret;
    }

    /**
     * Builds nothing when the list is empty. Otherwise it makes one QrItem per payload, in list
     * order, with that payload's raw data, quantity and note.
     */
    public void submit() {
        try {
            if(items == null || items.isEmpty()){
                return;
            }
            List<QrItem> qrItems = new ArrayList<>();
            for (QrPayload payload : items) {
                QrItem.QrItemBuilder itemBuilder = new QrItem.QrItemBuilder();
                itemBuilder.qrInfo(payload.getRawPayload());
                itemBuilder.quantity(payload.getQuantity());
                itemBuilder.note(payload.getNote());
                qrItems.add(itemBuilder.build());
            }
            PaymentRequest.PaymentRequestBuilder requestBuilder = new PaymentRequest.PaymentRequestBuilder();
            requestBuilder.currency(qrData.getCurrency());
            requestBuilder.masterMerchantCode(qrData.getBankCode());
            requestBuilder.merchantCode(qrData.getAccountNumber());
            requestBuilder.qrType(qrData.getType());
            requestBuilder.items(qrItems);
            // The amount is taken from the displayed total without its currency, keeping only
            // digits and '-'. extraTotal is not included.
            String shownTotal = totalAmount.getText().toString();
            // Stripping the suffix first matters for a numeric currency code: "25,000 123" would
            // otherwise reduce to "25000123".
            String currencySuffix = " " + qrData.getCurrency();
            if (shownTotal.endsWith(currencySuffix)) {
                shownTotal = shownTotal.substring(0, shownTotal.length() - currencySuffix.length());
            }
            requestBuilder.amount(shownTotal.replaceAll("[^\\d\\-]", ""));
            PaymentRequest request = requestBuilder.build();
            Intent returnIntent = new Intent();
            // The request goes back as JSON under "QR_RESPONSE". setResult runs before finish so
            // the caller receives it.
            returnIntent.putExtra("QR_RESPONSE", AmountFormatter.getInstance().getGson().toJson(request));
            setResult(AppCompatActivity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            // On any failure the error is only logged, and the activity stays open with no result
            // set.
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new NoticeDialog and stores it in the dialog field, replacing the
     * previous reference.
     */
    public NoticeDialog createDialog() {
        dialog = new NoticeDialog(this);
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Reply to startAddQr. data is expected to be non-null here, since getExtras is
                // called on it directly.
                case 1994: {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey(AmountFormatter.getInstance().logTag)) {
                        JsonReader jr = new JsonReader(new StringReader(bundle.getString(AmountFormatter.getInstance().logTag)));
                        QrPayload result = AmountFormatter.getInstance().getGson().fromJson(jr, QrPayload.class);
                        // A scanned payload is accepted only if it is multi-use and has the same
                        // isUnparsed flag as the first payload, so every listed item agrees on
                        // that flag.
                        if (result == null || QrPayload.TYPE_MULTI_USE != result.getType() || result.isUnparsed() != qrData.isUnparsed()) {
                            NoticeDialog dialog = createDialog();
                            dialog.reset();
                            dialog.setMessageRes(StringResourceIds.error_invalid_qr_payment);
                        } else {
                            addItem(result);
                        }
                    }
                    // Runs whether or not an item was added, refreshing both the total and the
                    // visibility of the total row.
                    onItemRemoved();
                    break;
                }
                // An OK reply to request code 2506 closes this screen as well.
                case 2506: {
                    if (resultCode == RESULT_OK) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = this.getIntent().getIntExtra("theme", 0);
        //Get theme and apply theme
        String lang = this.getIntent().getStringExtra("lang");

        if (theme != 0) {
            // The theme must be set before setContentView inflates the layout.
            setTheme(theme);
        }
        setContentView(LayoutIds.activity_payment_double_online);
        initViews();
        titleView.setText(StringResourceIds.info_payment);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(AmountFormatter.getInstance().logTag)) {
            String data = bundle.getString(AmountFormatter.getInstance().logTag);
            // The layout manager is set only when a payload is present, before addItem attaches
            // the adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            itemList.setLayoutManager(layoutManager);
            JsonReader jr = new JsonReader(new StringReader(data));
            qrData = AmountFormatter.getInstance().getGson().fromJson(jr, QrPayload.class);
            // On rejection the method returns before addItem, so items stays null, and startAddQr
            // and submit then do nothing.
            if (qrData == null || QrPayload.TYPE_MULTI_USE != qrData.getType()) {
                NoticeDialog dialog = createDialog();
                dialog.reset();
                dialog.setMessageRes(StringResourceIds.error_invalid_qr_payment);
                // The dialog's right button dismisses it and finishes without setting a result.
                dialog.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.setCancelEnabled(true);
                return;
            }
            addItem(qrData);
            paymentTo.setText(qrData.getMerchantName());
            // The bill number row is shown only when the payload carries one.
            if (!TextUtils.isEmpty(qrData.getBillNumber())) {
                tidWrap.setVisibility(View.VISIBLE);
                tidName.setText(qrData.getBillNumber());
            }
        } else {
            // With no payload extra, the activity backs out and shows a toast.
            onBackPressed();
            Toast.makeText(this, "Not found Data!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launches QRActivity to scan another code, passing the current list as JSON in "listQR". The
     * reply arrives in onActivityResult under request code 1994.
     */
    public void startAddQr() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The cap is 10 items. With 10 already listed, the error dialog is created and no scan
        // starts.
        if (items.size() >= 10) {
            NoticeDialog dialog = createDialog();
            dialog.reset();
            dialog.setMessageRes(StringResourceIds.error_max_qr_pay);
            return;
        }
        Intent intent = new Intent(this, QRActivity.class);
        intent.putExtra("listQR", AmountFormatter.getInstance().getGson().toJson(items));
        startActivityForResult(intent, 1994);
    }

    /**
     * Written only by updateTotal, which recomputes it on every call.
     */
    private long extraTotal;
}
