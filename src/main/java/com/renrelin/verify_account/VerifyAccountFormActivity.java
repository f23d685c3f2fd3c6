/*
 * Shows an identity and address form and prefills it from a UserInfoVnp taken from the launching
 * Intent or from ApplicationController. It flags emptied fields as the user edits them. onCreate
 * finds the views and prefills them before attaching validators. It then sets date pickers and
 * address lookups on the fields and starts a province load. The three load methods share one
 * pattern: show a loading indicator, call ApiService, and hide the indicator in both onClose and
 * handleResult. A local finish_activity broadcast closes the screen; its receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.renrelin.verify_account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.UserInfoVnp;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.RegisterAddressFragment;
import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccountFormActivity extends BaseActivity {
    private EditText cmndInput;
    private EditText issueDateInput;
    private EditText nameInput;
    private EditText birthDateInput;
    private EditText emailInput;
    private RippleView confirmButton;
    TextView placeText;
    private EditText wardInput;
    private EditText streetInput;
    private EditText provinceInput;
    private EditText districtInput;
    private EditText addressInput;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    TextInputLayout cmndLayout;
    TextInputLayout issueDateLayout;

    TextInputLayout nameLayout;
    TextInputLayout birthDateLayout;
    TextInputLayout addressLayout;
    TextInputLayout provinceLayout;
    View anchorView;
    Button okButton;
    DatePicker datePicker;
    /**
     * Supplies the prefilled values and the ids that loadDistricts and loadWards receive when the
     * street and province fields are touched.
     */
    UserInfoVnp userInfo;

    /**
     * Closes this activity when another component sends a local finish_activity broadcast; the
     * action check repeats the IntentFilter used in onCreate.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity")) {
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When resultHandler is non-null, it sees every result before the base class, including
        // the reply to the address form's request 9999.
        if (resultHandler != null) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Filled by loadTitles. Each call appends to it, so entries pile up if loading runs more than
     * once.
     */
    final ArrayList<TitleItem> titles = new ArrayList<>();
    BaseFragment resultHandler = null;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The title changes only when a handler with a non-null title exists; otherwise the
        // toolbar keeps its current title.
        if (resultHandler != null && resultHandler.getTitle() != null) {
            getSupportActionBar().setTitle(resultHandler.getTitle());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_verify_account_form_registration);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Registering here and unregistering in onDestroy means the manager holds no reference to
        // this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_activity"));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launcher's parcelable under keyIdDiaChi wins, and ApplicationController's copy is
        // the fallback. If both are null, the prefill block below is skipped and the fields start
        // empty.
        userInfo = getIntent().getExtras().getParcelable("keyIdDiaChi");
        if (userInfo == null) {
            userInfo = ApplicationController.getInstance().getUserInfoVnp();
        }
        cmndInput = (EditText) findViewById(R.id.so_cmnd);
        issueDateInput = (EditText) findViewById(R.id.ngay_cap);
        nameInput = (EditText) findViewById(R.id.ho_ten);
        birthDateInput = (EditText) findViewById(R.id.ngay_sinh);
        emailInput = (EditText) findViewById(R.id.email);
        confirmButton = (RippleView) findViewById(R.id.xac_nhan);
        cmndLayout = (TextInputLayout) findViewById(R.id.layout_so_cmnd);
        issueDateLayout = (TextInputLayout) findViewById(R.id.layout_ngay_cap);
        nameLayout = (TextInputLayout) findViewById(R.id.layout_ho_ten);
        birthDateLayout = (TextInputLayout) findViewById(R.id.layout_ngay_sinh);
        maleRadio = (RadioButton) findViewById(R.id.gioi_tinh_nam);
        femaleRadio = (RadioButton) findViewById(R.id.gioi_tinh_nu);
        placeText = (TextView) findViewById(R.id.noi_cap);
        wardInput = (EditText) findViewById(R.id.phuong_xa);
        streetInput = (EditText) findViewById(R.id.duong_pho);
        provinceInput = (EditText) findViewById(R.id.tinh_thanh);
        districtInput = (EditText) findViewById(R.id.quan_huyen);
        addressInput = (EditText) findViewById(R.id.dia_chi);
        addressLayout = (TextInputLayout) findViewById(R.id.layout_dia_chi);
        provinceLayout = (TextInputLayout) findViewById(R.id.layout_tinh_thanh);
        anchorView = findViewById(R.id.form_root);
        User user = ApplicationController.getInstance().getAccount();
        // Prefill runs before the attachValidator calls below, so these setText calls trigger no
        // validator and no error shows when the form opens.
        if (userInfo != null) {
            nameInput.setText(user.getEmail());
            birthDateInput.setText(userInfo.getSessionId());
            // A radio is checked only for the exact strings FEMALE or MALE; any other status
            // leaves both unchecked.
            if (userInfo.getStatus().equals("FEMALE")) {
                femaleRadio.setChecked(true);
            } else if (userInfo.getStatus().equals("MALE")) {
                maleRadio.setChecked(true);
            }
            emailInput.setText(userInfo.getEmail());
            cmndInput.setText(userInfo.getUserId());
            issueDateInput.setText(userInfo.getSessionToken());
            wardInput.setText(userInfo.getFullName());
            // Null values become empty text for these three fields only; the other fields pass
            // their values to setText unchanged.
            placeText.setText(userInfo.getReferenceId() != null ? userInfo.getReferenceId() : "");
            streetInput.setText(userInfo.getMerchantId() != null ? userInfo.getMerchantId() : "");
            provinceInput.setText(userInfo.getOrderId() != null ? userInfo.getOrderId() : "");
            addressInput.setText(userInfo.getCity());
        }
        // Only the fields given a validator here show an error when emptied. wardInput,
        // districtInput and emailInput get none, and streetInput gets one only when it is touched.
        attachValidator(cmndLayout, cmndInput);
        attachValidator(issueDateLayout, issueDateInput);
        attachValidator(nameLayout, nameInput);
        attachValidator(birthDateLayout, birthDateInput);
        attachValidator(addressLayout, addressInput);

        // Birth date is written as day-month-year with a 1-based month, because DatePicker months
        // start at 0. Each part below 10 gets a leading "0". For example, 5 March
        // 2000 gives "05-03-2000", and 25 March 2000 gives "25-03-2000".
        birthDateInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and the datePicker and okButton fields are
                // reassigned to that latest dialog.
                final Dialog d = new Dialog(VerifyAccountFormActivity.this);
                d.setContentView(R.layout.dialog_date_picker);
                datePicker = (DatePicker) d.findViewById(R.id.datePicker);

                okButton = (Button) d.findViewById(R.id.ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When day and month are both below 10, the text is padded by hand; for 7
                        // April 1990 this gives 07-04-1990. Otherwise String.format pads both
                        // parts, so 7 November 1990 gives 07-11-1990.
                        if (datePicker.getDayOfMonth() < 10 && datePicker.getMonth() + 1 < 10 && (datePicker.getDayOfMonth() < 10 || datePicker.getMonth() + 1 < 10)) {
                            birthDateInput.setText("0" + String.valueOf(datePicker.getDayOfMonth()) + "-0"
                                    + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                            if (datePicker.getDayOfMonth() < 10 && datePicker.getMonth() + 1 < 10 && (datePicker.getDayOfMonth() < 10 || datePicker.getMonth() + 1 < 10)) {
                                birthDateInput.setText("0" + String.valueOf(datePicker.getDayOfMonth()) + "-0"
                                        + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                                d.dismiss();
                            } else {
                                birthDateInput.setText(String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1)
                                        + "-" + String.valueOf(datePicker.getYear()));
                                d.dismiss();
                            }
                        } else {
                            // Locale.US keeps the digits ASCII whatever the device locale is.
                            birthDateInput.setText(String.format(Locale.US, "%02d-%02d-%d", datePicker.getDayOfMonth(), datePicker.getMonth() + 1,
                                    datePicker.getYear()));
                            d.dismiss();
                        }
                    }
                });
                d.show();
            }

        });
        // Uses the same picker and formatting as the birth date, but writes into the issue date
        // field; the new text also fires that field's validator.
        issueDateInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog d = new Dialog(VerifyAccountFormActivity.this);
                d.setContentView(R.layout.dialog_date_picker);
                datePicker = (DatePicker) d.findViewById(R.id.datePicker);

                okButton = (Button) d.findViewById(R.id.ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (datePicker.getDayOfMonth() < 10 && datePicker.getMonth() + 1 < 10 && (datePicker.getDayOfMonth() < 10 || datePicker.getMonth() + 1 < 10)) {
                            issueDateInput.setText("0" + String.valueOf(datePicker.getDayOfMonth()) + "-0"
                                    + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                            if (datePicker.getDayOfMonth() < 10 && datePicker.getMonth() + 1 < 10 && (datePicker.getDayOfMonth() < 10 || datePicker.getMonth() + 1 < 10)) {
                                issueDateInput.setText("0" + String.valueOf(datePicker.getDayOfMonth()) + "-0"
                                        + String.valueOf(datePicker.getMonth() + 1) + "-" + String.valueOf(datePicker.getYear()));
                                d.dismiss();
                            } else {
                                issueDateInput.setText(String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1)
                                        + "-" + String.valueOf(datePicker.getYear()));
                                d.dismiss();
                            }
                        } else {
                            issueDateInput.setText(String.format(Locale.US, "%02d-%02d-%d", datePicker.getDayOfMonth(), datePicker.getMonth() + 1,
                                    datePicker.getYear()));
                            d.dismiss();
                        }
                    }
                });
                d.show();
            }

        });

        // Opens the address form inside SingleFragmentActivity for a result, with request code
        // 9999 and the current account as the user extra. The reply comes back through
        // onActivityResult.
        wardInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ApplicationController.getInstance().getAccount();
                Intent intent = new Intent(VerifyAccountFormActivity.this, SingleFragmentActivity.class);
                intent.putExtra("fragment", RegisterAddressFragment.class.getName());
                intent.putExtra("user", user);
                startActivityForResult(intent, 9999);
            }
        });
        // Province titles start loading once the form is built, so the loading indicator can
        // appear during onCreate.
        loadTitles();
        placeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        streetInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // This runs for every MotionEvent, not just taps. Each event adds another watcher
                // on streetInput that reports into provinceLayout, and starts another district
                // request with userInfo.getFee().
                attachValidator(provinceLayout, streetInput);
                loadDistricts(userInfo.getFee());

                // Returning false lets the EditText still handle the touch, so focus and the
                // cursor behave as usual.
                return false;
            }
        });
        provinceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Requests wards with userInfo.getDiscount() on every touch event, without
                // changing the field's normal touch handling.
                loadWards(userInfo.getDiscount());
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate closes the screen; any other item goes to the
                // base class.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(mi);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadDistricts(int id) {
        final ArrayList<ProvinceSearchModel> districtSearch = new ArrayList<>();
        // Both callbacks below hide the indicator, so it goes away whether the request closes or
        // returns a result.
        showLoading("Đang lấy dữ liệu...");
        ApiService.getDistricts(this, id, new JsonCallback() {
            @Override
            public void onClose() {
                hideLoading();
            }

            @Override
            public boolean handleResult(JSONObject json) {
                hideLoading();
                try {
                    int status = json.getInt("status");
                    // message is read before status is checked. A reply without a message field
                    // therefore throws even when status is 1, and no districts are parsed.
                    String message = json.getString("message");
                    if (status == 1) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject tmp = data.getJSONObject(i);
                            // Each entry needs title, id and vnp_code. A bad entry ends the loop
                            // but keeps the entries already added; a failure at index 2 leaves two
                            // districts in the list.
                            districtSearch.add(new ProvinceSearchModel(tmp.getString("title"), tmp.getInt("id"), tmp.getString("vnp_code")));
                        }
                    } else {
                        Snackbar.make(anchorView, message, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception, JSON errors included, is printed and goes no further, so a
                    // malformed reply shows the user nothing.
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    public void loadTitles() {
        showLoading("Đang lấy dữ liệu...");
        ApiService.getProvinces(this, new JsonCallback() {
            @Override
            public void onClose() {
                hideLoading();
            }

            @Override
            public boolean handleResult(JSONObject json) {
                hideLoading();
                try {
                    // There is no status check here. A reply without a data array throws
                    // JSONException, which is printed and leaves titles as it was; a failure
                    // partway keeps the titles added so far.
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject tmp = data.getJSONObject(i);
                        titles.add(new TitleItem(tmp.getString("title")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    /**
     * Adds a TextWatcher that writes errors into textLayout, choosing the message by comparing
     * editText's view id with each form field. Each call adds one more watcher, so calling it
     * twice on a field runs both watchers.
     */
    private void attachValidator(final TextInputLayout textLayout, final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptied text sets the field's error, resets its hint and moves focus back to it,
                // while any non-empty text clears the error. A field not listed in this chain,
                // such as streetInput, shows no error when emptied but still has its layout's
                // error cleared.
                if (s.toString().isEmpty()) {
                    if (editText.getId() == nameInput.getId()) {
                        textLayout.setError("Họ tên không được trống");
                        textLayout.setHint("Họ tên");
                        editText.requestFocus();
                    } else if (editText.getId() == birthDateInput.getId()) {
                        textLayout.setError("Ngày sinh không được trống");
                        textLayout.setHint("Ngày sinh");
                        editText.requestFocus();
                    } else if (editText.getId() == emailInput.getId()) {
                        textLayout.setError("Email không được trống");
                        textLayout.setHint("Email");
                        editText.requestFocus();
                    } else if (editText.getId() == cmndInput.getId()) {
                        textLayout.setError("Số CMND/CCCD không được trống");
                        textLayout.setHint("Số CMND/CCCD");
                        editText.requestFocus();
                    } else if (editText.getId() == issueDateInput.getId()) {
                        textLayout.setError("Ngày cấp không được trống");
                        textLayout.setHint("Ngày cấp");
                        editText.requestFocus();
                    } else if (editText.getId() == wardInput.getId()) {
                        textLayout.setError("Phường(xã)/Quận(huyện)/Tỉnh(thành) không được trống");
                        textLayout.setHint("Phường(xã)/Quận(huyện)/Tỉnh(thành)");
                        editText.requestFocus();
                    } else if (editText.getId() == districtInput.getId()) {
                        textLayout.setError("Phường(xã)/Quận(huyện)/Tỉnh(thành) không được trống");
                        textLayout.setHint("Phường(xã)/Quận(huyện)/Tỉnh(thành)");
                        editText.requestFocus();
                    } else if (editText.getId() == addressInput.getId()) {
                        textLayout.setError("Địa chỉ không được trống");
                        textLayout.setHint("Địa chỉ");
                        editText.requestFocus();
                    }
                } else {
                    textLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after onTextChanged, so for the email field a format error replaces
                // the empty-field error. The trimmed text is matched against
                // Patterns.EMAIL_ADDRESS.
                if (editText.getId() == emailInput.getId()) {
                    //validate email
                    String email = emailInput.getText().toString().trim();
                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        textLayout.setError("Địa chỉ email không đúng, vui lòng nhập lại");
                        textLayout.setHint("Email");
                        editText.requestFocus();
                    }
                }
            }
        });
    }


    /**
     * Same parsing as loadDistricts. Both onClose and handleResult hide the loading
     * indicator.
     */
    public void loadWards(int districtCode) {
        final ArrayList<ProvinceSearchModel> wardsSearch = new ArrayList<>();

        showLoading("Đang lấy dữ liệu...");
        // districtCode goes to getCommunes unchanged; onCreate passes userInfo.getDiscount() here.
        ApiService.getCommunes(this, districtCode, new JsonCallback() {
            @Override
            public void onClose() {
                hideLoading();
            }

            @Override
            public boolean handleResult(JSONObject json) {
                hideLoading();
                try {
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    if (status == 1) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject tmp = data.getJSONObject(i);
                            wardsSearch.add(new ProvinceSearchModel(tmp.getString("title"), tmp.getInt("id"), tmp.getString("vnp_code")));
                        }
                    } else {
                        // Any status other than 1 shows the server's message briefly on the form
                        // root, and no wards are parsed.
                        Snackbar.make(anchorView, message, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

}
