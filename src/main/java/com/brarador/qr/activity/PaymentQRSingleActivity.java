/*
 * Confirms a single QR payment. onCreate parses a payload from a Gson JSON extra stored under
 * AmountFormatter's logTag key and accepts only the one-time, special and none types. Its details
 * are shown as label/value Pair rows in a ListView through OneLineAdapter. Only the special type
 * reveals amount and note fields for the user to fill in. submit wraps the payload in a
 * PaymentRequest with one item of quantity 1, returns it as JSON under "QR_RESPONSE" and finishes.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.stream.JsonReader;
import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;
import com.brarador.qr.Pair;
import com.brarador.qr.PaymentRequest;
import com.brarador.qr.QrItem;
import com.brarador.qr.QrPayload;
import com.brarador.qr.StringResourceIds;
import com.brarador.qr.dialog.NoticeDialog;
import com.brarador.qr.list.OneLineAdapter;
import com.brarador.qr.text.AmountFormatter;
import com.brarador.qr.text.AmountTextWatcher;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class PaymentQRSingleActivity extends AppCompatActivity {

    NoticeDialog dialog;
    private int theme = 0;
    private TextView titleView;


    ListView itemList;
    TextView paymentTo;
    EditText amountInput, noteInput;
    Button submitButton;
    /**
     * Null until onCreate parses the payload. It stays null when parsing fails, which makes submit
     * return at once.
     */
    QrPayload qrData;

    private void initViews() {
        itemList = (ListView) findViewById(IdRes.items);
        paymentTo = (TextView) findViewById(IdRes.payment_to);
        amountInput = (EditText) findViewById(IdRes.amount);
        noteInput = (EditText) findViewById(IdRes.note);
        submitButton = (Button) findViewById(IdRes.btn_submit);
        titleView = (TextView) findViewById(IdRes.title_page);
        View btnBack = findViewById(IdRes.btn_left);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Validates the payload again, copies user input into it for the special type, then builds and
     * returns the request.
     */
    public void submit() {

        // Same type check as onCreate, so a tap on the button after the invalid-payload dialog
        // sends nothing.
        if (qrData == null || (qrData.getType() != QrPayload.TYPE_ONE_TIME
            && qrData.getType() != QrPayload.TYPE_SPECIAL && qrData.getType() != QrPayload.TYPE_NONE)) {
            return;
        }
        if (qrData.getType() == QrPayload.TYPE_SPECIAL) {
            // Merchant allow user input money, must be check empty
            String note = noteInput.getText().toString();
            // Everything except digits and '-' is dropped, so "1,250,000" becomes "1250000". An
            // input with no digits or with a minus sign blocks submission with a dialog.
            String amount = amountInput.getText().toString().replaceAll("[^\\d\\-]", "");
            // The dialog is created and the method returns before qrData is touched, so a rejected
            // input leaves the payload unchanged.
            if (TextUtils.isEmpty(amount) || !TextUtils.isDigitsOnly(amount)) {
                NoticeDialog dialog = createDialog();
                dialog.reset();
                dialog.setMessageRes(StringResourceIds.error_empty_amount_payment);
                return;
            }
            // User input is written into the payload itself, so getNote and getAmount below return
            // it.
            qrData.setNote(note);
            qrData.setAmount(amount);
        }
        List<QrItem> qrItems = new ArrayList<>();
        QrItem.QrItemBuilder itemBuilder = new QrItem.QrItemBuilder();
        itemBuilder.qrInfo(qrData.getRawPayload());
        // The request always carries exactly one item, with quantity 1.
        itemBuilder.quantity(1);
        itemBuilder.note(qrData.getNote());
        qrItems.add(itemBuilder.build());
        PaymentRequest.PaymentRequestBuilder requestBuilder = new PaymentRequest.PaymentRequestBuilder();
        requestBuilder.currency(qrData.getCurrency());
        requestBuilder.masterMerchantCode(qrData.getBankCode());
        requestBuilder.merchantCode(qrData.getAccountNumber());
        requestBuilder.qrType(qrData.getType());
        requestBuilder.items(qrItems);
        // For the one-time and none types, this is the payload's own amount, passed through
        // unformatted.
        requestBuilder.amount(qrData.getAmount());
        PaymentRequest request = requestBuilder.build();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("QR_RESPONSE", AmountFormatter.getInstance().getGson().toJson(request));
        setResult(AppCompatActivity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        try {
            if (isFinishing()) {
                return false;
            }
            // Focus is read before dispatch, because handling the touch may move it.
            View v = PaymentQRSingleActivity.this.getCurrentFocus();
            ret = super.dispatchTouchEvent(ev);
            if (v == null) {
                return ret;
            }
            if (v instanceof EditText) {
                View w = PaymentQRSingleActivity.this.getCurrentFocus();
                if (w == null) {
                    return ret;
                }
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into w's parent coordinates: a touch at raw x 50
                // on a field at screen x 100 with getLeft 20 gives x = -30, which is outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only a finger lift outside the focused field hides the keyboard.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

        } catch (Exception e) {
        }
        // Exceptions are swallowed. ret is false if dispatch never ran.
        return ret;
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
        // Only request code 100 is handled. An OK result from it closes this screen too.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = this.getIntent().getIntExtra("theme", 0);
        //Get theme and apply theme
        String lang = this.getIntent().getStringExtra("lang");

        // The theme must be set before setContentView inflates the layout.
        if (theme != 0) {
            setTheme(theme);
        }
        setContentView(LayoutIds.activity_payment_buy_online);
        initViews();
        titleView.setText(StringResourceIds.info_payment);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(AmountFormatter.getInstance().logTag)) {
            if (bundle.containsKey("call_back")) {
                String callback = bundle.getString("call_back");
            }
            String data = bundle.getString(AmountFormatter.getInstance().logTag);
            // Parse errors are caught and logged, leaving qrData null so the invalid-payload
            // dialog below is shown.
            try {
                JsonReader jr = new JsonReader(new StringReader(data));
                qrData = AmountFormatter.getInstance().getGson().fromJson(jr, QrPayload.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (qrData == null || (qrData.getType() != QrPayload.TYPE_ONE_TIME
                && qrData.getType() != QrPayload.TYPE_SPECIAL && qrData.getType() != QrPayload.TYPE_NONE)) {
                NoticeDialog dialog = createDialog();
                dialog.reset();
                dialog.setMessageRes(StringResourceIds.error_invalid_qr_payment);
                // The right button dismisses the dialog and backs out of the activity.
                dialog.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                dialog.setCancelEnabled(true);
                return;
            }
            // Rows appear in the order they are added here.
            List<Pair> pairList = new ArrayList<>();

            paymentTo.setText(qrData.getMerchantName());
            // One-time rows: the bill number when present, then terminal id, formatted amount with
            // currency, transaction time and additional info.
            if (qrData.getType() == QrPayload.TYPE_ONE_TIME) {
                if (!TextUtils.isEmpty(qrData.getBillNumber())) {
                    pairList.add(new Pair(getString(StringResourceIds.name_tid), qrData.getBillNumber()));
                }
                pairList.add(new Pair(getString(StringResourceIds.product_id), qrData.getTerminalId()));
                pairList.add(new Pair(getString(StringResourceIds.amount_money),
                    AmountFormatter.getInstance().formatAmount(qrData.getAmount()) + " " + qrData.getCurrency()));
                pairList.add(new Pair(getString(StringResourceIds.term_payment), qrData.getTransactionTime()));
                pairList.add(new Pair(getString(StringResourceIds.descript), qrData.getAdditionalInfo()));
            } else {
                // The none type lists only the merchant id and reference label, under the bank and
                // branch labels.
                if (qrData.getType() == QrPayload.TYPE_NONE) {
                    pairList.add(new Pair(getString(StringResourceIds.bank), qrData.getMerchantId()));
                    pairList.add(new Pair(getString(StringResourceIds.branch), qrData.getReferenceLabel()));
                } else {
                    // Special rows: terminal label, then a name row taken from the bill number, or
                    // from the additional info when there is no bill number.
                    pairList.add(new Pair(getString(StringResourceIds.point_code_tid), qrData.getTerminalLabel()));
                    if (!TextUtils.isEmpty(qrData.getBillNumber())) {
                        pairList.add(new Pair(getString(StringResourceIds.name_tid), qrData.getBillNumber()));
                    } else if (!TextUtils.isEmpty(qrData.getAdditionalInfo())) {
                        pairList.add(new Pair(getString(StringResourceIds.name_tid), qrData.getAdditionalInfo()));
                    }
                    // The amount and note inputs become visible only for the special type,
                    // matching the only case where submit reads them.
                    amountInput.setVisibility(View.VISIBLE);
                    // The watcher is attached once here to the amount field, with the limit value
                    // 20 passed as given.
                    amountInput.addTextChangedListener(new AmountTextWatcher(amountInput, 20));
                    noteInput.setVisibility(View.VISIBLE);
                }
            }
            // The adapter is built from the rows collected above for whichever type matched.
            OneLineAdapter adapter = new OneLineAdapter(this, IdRes.items, pairList);
            itemList.setAdapter(adapter);
        } else {
            // With no payload extra, the activity backs out and shows a toast.
            onBackPressed();
            Toast.makeText(this, "Not found Data!", Toast.LENGTH_LONG).show();
        }
    }
}
