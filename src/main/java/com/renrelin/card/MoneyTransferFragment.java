/*
 * Runs a wallet-to-phone money transfer screen in three server round trips. The amount field is
 * regrouped with commas on every edit and also shown in words. Quick-amount buttons, a contact
 * picker and optional QR arguments can fill the form before the view is returned. Submit checks
 * the form locally and calls sendToWalletInfo to look up the recipient and fee, then asks for
 * confirmation and calls sendToWallet. That call returns a request id for an OTP dialog, and
 * verifyOtp sends the typed code with it to confirmSendToWallet. The fields amount, recipientName,
 * recipientMobile and fee carry state between these callbacks, so each step relies on the one
 * before it having set them.
 */
package com.renrelin.card;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTransferFragment extends BaseFragment{

    /**
     * Quick-amount buttons; each click writes a fixed, already grouped amount into amountInput,
     * which then runs through its text watcher.
     */
    private TextView button100,button200,button500,button1000,button2000,button5000;

    /**
     * Formats the amount in the success message; unlike amountFormat its grouping separator is not
     * overridden, so it uses the default locale's symbols.
     */
    private DecimalFormat plainFormat;
    EditText amountInput, accountNumberInput,messageInput;
    /**
     * Amount as last parsed on submit; the confirmation text, sendToWallet and verifyOtp all read
     * this value instead of re-reading the field, and the watcher's local amount never changes it.
     */
    int amount = 0;
    /**
     * Set when the server answers OTPMAX; after that the OTP dialog's button closes the screen
     * instead of verifying, and nothing in this class sets it back to false.
     */
    private boolean passwordLocked = false;
    /**
     * Request code for the contact picker, matched again in onActivityResult.
     */
    int contactPickRequestCode = 1;
    /**
     * Formats amounts for the input field and the confirmation text; onCreateView forces its
     * grouping separator to ',', so 1500000 becomes "1,500,000".
     */
    DecimalFormat amountFormat = new DecimalFormat("###,###");
    /**
     * Filled from the sendToWalletInfo response; recipientMobile is the number later sent to
     * sendToWallet, and recipientName appears in both the confirmation and the success text.
     */
    String recipientName, recipientMobile;
    int recipientId;
    /**
     * Becomes 1 when the fromQRcode argument is "1"; getDisplayTitle prefills the form only in
     * that case.
     */
    int fromQrMode = 0;
    /**
     * Parsed dataQr argument; it stays null when parsing fails, and getDisplayTitle checks for
     * that.
     */
    JSONObject qrPayload;
    /**
     * Fee reported by sendToWalletInfo; it is only shown in the confirmation dialog.
     */
    int fee;
    /**
     * Opens SingleFragmentActivity hosting LoginFragment; the recipient check calls it when the
     * server answers LOGIN_FAIL.
     */
    private void openAccountPicker() {
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(intent, 1);
    }
    @Override
    public String getTitle(){
        return "Chuyển tiền sang tài khoản khác";
    }

    /**
     * Copies mobile, a message built from name, and amount from qrPayload into the form when the
     * screen was opened from a QR code. Keys are read in that order and a JSONException is
     * swallowed, so a payload without name still fills the mobile field but leaves message and
     * amount empty. Setting amountInput fires its watcher, which regroups the number and fills the
     * words line.
     */
    public void getDisplayTitle(){
        if(fromQrMode==1){
            if(qrPayload != null){
                try {
                    accountNumberInput.setText(qrPayload.getString("mobile"));
                    messageInput.setText("Chuyển tiền cho " + qrPayload.getString("name"));
                    amountInput.setText(amountFormat.format(qrPayload.getInt("amount")));
                }catch (JSONException e){}
            }
        }
    }
    /**
     * Handles the contact picker result: it reads the picked contact's _ID, queries that contact's
     * phone rows and puts the first number, passed through AppUtils.sanitizePhoneNumber, into the
     * recipient field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == contactPickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Without READ_CONTACTS the permission is requested with code 100 and this pick is
                // not stored, so the user has to pick the contact again after granting it.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
                } else {
                    Uri uri = data.getData();

                    // getting contacts ID
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

                    if (cursor.moveToFirst()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        // Using the contact ID now we will get contact phone number
                        Cursor cursorPhone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId},
                                null);
                        // When the contact has several numbers, only the first phone row is used.
                        if (cursorPhone.moveToNext()) {
                            String phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            if (phoneNumber != null) {
                                String mobileNumber = AppUtils.sanitizePhoneNumber(phoneNumber);
                                accountNumberInput.setText(mobileNumber);
                            }

                        }
                        cursorPhone.close();
                    }
                    cursor.close();
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(
                R.layout.fragment_money_transfer, container, false);

        // Created here rather than at declaration; only verifyOtp reads it.
        plainFormat = new DecimalFormat("###,###");

        // Forcing ',' makes the field and the confirmation text group with commas whatever
        // separator the device locale uses.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        amountFormat.setDecimalFormatSymbols(symbols);


        amountInput = (EditText) rootView.findViewById(R.id.amount);
        messageInput =(EditText)rootView.findViewById(R.id.txt_msg);
        final TextView textFormat = (TextView)rootView.findViewById(R.id.text_format);
        TextView password = (TextView)rootView.findViewById(R.id.password);
        LinearLayout password_layout =(LinearLayout)rootView.findViewById(R.id.password_layout);
        ApplicationController.getInstance().getAccount();

        button100 = (TextView)rootView.findViewById(R.id.k100);
        button200 = (TextView)rootView.findViewById(R.id.k200);
        button500 = (TextView)rootView.findViewById(R.id.k500);
        button1000 = (TextView)rootView.findViewById(R.id.k1000);
        button2000 = (TextView)rootView.findViewById(R.id.k2000);
        button5000 = (TextView)rootView.findViewById(R.id.k5000);
        // Each preset writes its value already grouped, e.g. 100000 as "100,000"; the watcher then
        // parses it again and updates the words line.
        button100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(amountFormat.format(100000));
            }
        });
        button200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(amountFormat.format(200000));
            }
        });
        button500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(amountFormat.format(500000));
            }
        });
        button1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(amountFormat.format(1000000));
            }
        });
        button2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(amountFormat.format(2000000));
            }
        });
        button5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText(amountFormat.format(5000000));
            }
        });

        // listen
        rootView.findViewById(R.id.reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password reset is delegated to UpdateProfileFragment, which gets the activity,
                // the root view and this fragment.
                UpdateProfileFragment.resetPassword(getActivity(), rootView, MoneyTransferFragment.this);
            }
        });

        rootView.findViewById(R.id.pick_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked contact comes back through onActivityResult under
                // contactPickRequestCode.
                Intent contactPickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickIntent, contactPickRequestCode);
            }
        });

        // Keeps the amount field grouped and shows it in words on every edit.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher is detached while the text is rewritten, because setText would
                    // otherwise call afterTextChanged again and recurse; both the normal path and
                    // the catch attach it again.
                    amountInput.removeTextChangedListener(this);
                    // Local variable, separate from the amount field, which only submit sets.
                    long amount = 0;
                    try{
                        // Strips everything except digits and '+', so "12,345" parses to 12345;
                        // text that does not parse, such as an empty field, leaves the value at 0.
                        amount = Long.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                    } catch (Exception e){}
                    // Rewrites the text with grouping, e.g. typing a fifth digit into "1,234"
                    // gives "12,345".
                    amountInput.setText(amountFormat.format(amount));
                    String mAmountText =  AmountFormatter.toWords(amount," đồng");
                    // Capitalises the first letter of the words form; an empty result would throw
                    // here and reach the catch, which only logs and attaches the watcher again.
                    String aboveInput = mAmountText.substring(0,1).toUpperCase() + mAmountText.substring(1);
                    textFormat.setText(aboveInput);
                    // Keeps the cursor at the end after the text is replaced, so typing continues
                    // to the right.
                    amountInput.setSelection(amountInput.getText().length());
                    amountInput.addTextChangedListener(this);
                }catch (Exception ex) {
                    amountInput.addTextChangedListener(this);
                    ex.printStackTrace();
                }
            }
        });

        accountNumberInput = (EditText) rootView.findViewById(R.id.account_number);
        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(final View v) {
                try {
                    // Integer.valueOf throws for amounts above 2,147,483,647 and for empty text.
                    // The exception resets the amount to 0, so the check below rejects it.
                    amount = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                } catch (Exception e) {
                    amount = 0;
                }

                TextInputLayout amountLayout = (TextInputLayout)rootView.findViewById(R.id.amount_input);
                // Zero covers an empty or unparseable field as well as a typed 0; the error stays
                // on the amount layout until a later submit gets past this check.
                if(amount==0) {
                    amountLayout.setError("Hãy nhập số tiền bạn cần chuyển");
                    amountLayout.setErrorEnabled(true);
                    return;
                } else {
                    amountLayout.setErrorEnabled(false);
                }

                String accountNumber = accountNumberInput.getText().toString().trim();
                TextInputLayout bankLayout = (TextInputLayout)rootView.findViewById(R.id.bank_input);
                // An empty recipient is reported first; the mobile number check below only runs on
                // non-empty text.
                if(accountNumber.equals("")){
                	bankLayout.setError("Hãy nhập mã số người nhận");
                    bankLayout.setErrorEnabled(true);
                    return;
                } else {
                    bankLayout.setErrorEnabled(false);
                }
                // Unlike the checks above, this one does not call setErrorEnabled, and it moves
                // focus to the recipient layout.
                if(!AppUtils.isValidMobileNumber(accountNumber))
                {
                    bankLayout.setError("Số điện thoại không đúng");
                    bankLayout.requestFocus();
                    return;
                }

                // Non-cancelable spinner kept in checkLoading; each callback dismisses it, and it
                // is shown again for the sendToWallet call.
                final MaterialDialog.Builder checkDialog = new MaterialDialog.Builder(getActivity());
                checkDialog.title("Đang kiểm tra thông tin người nhận");
                checkDialog.content("Vui lòng chờ...");
                checkDialog.progress(true, 0);
                checkDialog.cancelable(false);
                final MaterialDialog checkLoading = checkDialog.show();

                // First round trip: the server checks the recipient and the amount and returns the
                // recipient user and the fee under data.
                ApiService.sendToWalletInfo(getActivity(), String.valueOf(amount),
                        accountNumber, new JsonCallback() {
                            @Override
                            public boolean handleResult(JSONObject result) {
                                // Dismissed before the attached check, so the spinner is closed
                                // even when the fragment is no longer attached.
                                checkLoading.dismiss();
                                if(!isAdded() || getActivity()==null){return false;}
                                try {
                                    int status = result.getInt("status");
                                    String code = result.getString("code");
                                    String msg = result.getString("message");

                                    // status 1 means the recipient was found; the values below are
                                    // kept in fields because the confirmation and the later
                                    // callbacks read them.
                                    if(status == 1){
                                        //success > confirm transfer
                                        recipientMobile = result.getJSONObject("data").getJSONObject("user").getString("mobile");
                                        recipientName = result.getJSONObject("data").getJSONObject("user").getString("user_name");
                                        recipientId = result.getJSONObject("data").getJSONObject("user").getInt("id");
                                        fee = result.getJSONObject("data").getInt("fee");

                                        MaterialDialog.Builder changePassWordDialog = new MaterialDialog.Builder(getActivity());
                                        changePassWordDialog.title("XÁC NHẬN");
                                        changePassWordDialog.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                        // Shows the parsed amount grouped, e.g. 1500000 as
                                        // "1,500,000 VND", while the fee is shown without
                                        // grouping.
                                        changePassWordDialog.content("Bạn đang thực hiện chuyển "+amountFormat.format(amount)+" VND cho " + recipientName + "\nPhí chuyển tiền là:"+String.valueOf(fee)+ " VND ?");
                                        changePassWordDialog.positiveText("CHUYỂN TIỀN");
                                        changePassWordDialog.negativeText("HỦY");

                                        changePassWordDialog.callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(final MaterialDialog dialog) {
                                                // The same spinner is shown again while the transfer
                                                // request runs.
                                                checkLoading.show();
                                                // Sends to the mobile number returned by the server
                                                // rather than the typed text, together with the
                                                // trimmed message.
                                                ApiService.sendToWallet(getActivity(), amount, recipientMobile,messageInput.getText().toString().trim(), new JsonCallback() {
                                                    @Override
                                                    public boolean handleResult(JSONObject result) {
                                                        checkLoading.dismiss();
                                                        if(!isAdded() || getActivity()==null){return false;}
                                                        try {
                                                            int status = result.getInt("status");
                                                            result.getString("code");
                                                            String msg = result.getString("message");
                                                            // status 1 means an OTP was issued; request_id links
                                                            // the code typed next to this transfer.
                                                            if(status == 1){
                                                                String requestId = result.getJSONObject("data").getString("request_id");
                                                                //NhapMaXacNhan
                                                                final Dialog MaXacNhan = new Dialog(getActivity());
                                                                MaXacNhan.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                WindowManager.LayoutParams layoutParams = MaXacNhan.getWindow().getAttributes();
                                                                MaXacNhan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                                // A dim amount of zero together with the transparent
                                                                // background leaves the screen behind the dialog
                                                                // undimmed.
                                                                layoutParams.dimAmount = 0;
                                                                MaXacNhan.setContentView(R.layout.dialog_cash_out_password);
                                                                MaXacNhan.getWindow().setAttributes(layoutParams);
                                                                MaXacNhan.setCancelable(false);
                                                                // Makes the dialog as wide as the screen and as tall
                                                                // as its content.
                                                                MaXacNhan.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                                                final EditText vPassword = (EditText)MaXacNhan.findViewById(R.id.dialog_password);
                                                                // Numeric keyboard and at most 8 characters for the
                                                                // OTP.
                                                                vPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                                vPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                                                                TextView vCheckPassword = (TextView)MaXacNhan.findViewById(R.id.button_password);
                                                                TextView vNameDialog = (TextView)MaXacNhan.findViewById(R.id.tvTitle);
                                                                vNameDialog.setText("NHẬP MÃ XÁC THỰC");
                                                                TextView vText = (TextView)MaXacNhan.findViewById(R.id.txt_guide);
                                                                // The server message becomes the guide text;
                                                                // verifyOtp later replaces it with error messages.
                                                                vText.setText(msg);
                                                                ImageView vCloses = (ImageView)MaXacNhan.findViewById(R.id.vClose);
                                                                vCloses.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        MaXacNhan.dismiss();
                                                                    }
                                                                });

                                                                vCheckPassword.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View view) {
                                                                        // Until OTPMAX locks it, each tap sends the typed
                                                                        // code; once locked, the same button closes the
                                                                        // dialog and the screen.
                                                                        if (!passwordLocked) {
                                                                            verifyOtp(view, MaXacNhan, requestId, vPassword.getText().toString());
                                                                        } else {

                                                                            MaXacNhan.dismiss();
                                                                            finishActivity();
                                                                        }
                                                                    }
                                                                });
                                                                MaXacNhan.show();
                                                            }else{
                                                                //error
                                                                try{
                                                                    String responseMsg = result.getString("message");
                                                                    Snackbar.make(rootView, responseMsg, Snackbar.LENGTH_LONG).show();
                                                                }catch(Exception e2){
                                                                    Snackbar.make(rootView, "Chuyển tiền lỗi. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                                                }
                                                            }

                                                        }catch(Exception e1){
                                                            Snackbar.make(rootView, "Chuyển tiền lỗi. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                                        }
                                                        return false;
                                                    }

                                                    // Network failure of the transfer call: the spinner
                                                    // is hidden and a connection error is shown, and no
                                                    // OTP dialog opens.
                                                    @Override
                                                    public void onClose() {
                                                        checkLoading.dismiss();
                                                        Snackbar.make(rootView, "Lỗi kết nối Internet, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                                                    }
                                                });
                                            }
                                        });
                                        changePassWordDialog.show();
                                    }else if(status == 0 && code.equals("LOGIN_FAIL")) {
                                        openAccountPicker();
                                    }else{
                                        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                                    }

                                }catch (Exception e){
                                    // A missing key anywhere in the response, including inside
                                    // data.user, ends up here.
                                    Snackbar.make(rootView, "Lỗi khi lấy dữ liệu.", Snackbar.LENGTH_LONG).show();
                                }

                                return false;
                            }

                            // Network failure of the recipient check; the snackbar is shown only
                            // while the fragment is attached.
                            @Override
                            public void onClose() {
                                checkLoading.dismiss();
                                if (isAdded() && getActivity() != null) {
                                    Snackbar.make(rootView, "Lỗi kết nối Internet, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        });

            }
        });
        // QR arguments are read after all views and listeners are set up, so getDisplayTitle below
        // can fill the fields and trigger the amount watcher.
        if (getArguments() != null) {
            String qrCode = getArguments().getString("fromQRcode");
            if(qrCode!=null) {
                String dataQr = getArguments().getString("dataQr");
                // Only the value 1 turns on prefilling; a payload that fails to parse leaves
                // qrPayload null and shows a snackbar.
                fromQrMode = Integer.parseInt(qrCode);
                if(fromQrMode == 1){
                    try {
                        qrPayload = new JSONObject(dataQr);
                    }catch (JSONException e){
                        Snackbar.make(rootView, "Không đúng định dạng của DemoWallet", Snackbar.LENGTH_SHORT).show();
                    }
                }

            }
        }
        getDisplayTitle();

        return rootView;
    }

    /**
     * Only code 100, requested from onActivityResult, is handled, and either outcome only shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){

            case 100:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getContext(),"onRequestPermissionsResult",Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(),"Until you grant the permission, we canot display the names",Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Final round trip: sends the code typed in the OTP dialog (requestCode here is that code, not
     * an activity request code) together with requestId to confirmSendToWallet and shows the
     * outcome. OTPERR and OTPMAX keep the OTP dialog open and change its text; success and other
     * failures show a notice whose button finishes the activity.
     */
    public void verifyOtp(final View v, final Dialog MaXacNhan, String requestId, String requestCode){
        MaterialDialog.Builder otpDialog = new MaterialDialog.Builder(getActivity());
        otpDialog.title("Đang xử lý...");
        otpDialog.content(getActivity().getString(R.string.msg_waiting));
        otpDialog.progress(true, 0);
        otpDialog.cancelable(false);
        otpDialog.canceledOnTouchOutside(false);

        final MaterialDialog otpLoading = otpDialog.build();
        otpLoading.show();
        ApiService.confirmSendToWallet(getActivity(), requestId, requestCode, new JsonCallback() {
            @Override
            public void onClose() {
                // Network failure closes both the spinner and the OTP dialog.
                otpLoading.dismiss();
                MaXacNhan.dismiss();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                otpLoading.dismiss();
                // Nothing is built or shown once the fragment is detached.
                if (!isAdded() || getActivity() == null) {
                    return false;
                }
                // The notice is built first and gets its content per outcome; closing it finishes
                // the hosting activity.
                MaterialDialog.Builder showDialog = new MaterialDialog.Builder(getActivity());
                showDialog.title("THÔNG BÁO");
                showDialog.titleGravity(GravityEnum.CENTER);
                showDialog.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                showDialog.content("");
                showDialog.positiveText("ĐÓNG");
                showDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
                final MaterialDialog originalDog = showDialog.build();

                try {
                    int status = result.getInt("status");
                    String code = result.getString("code");
                    String message = result.getString("message");
                    if (status == 1) {
                        String plainText = "Quý khách đã thực hiện chuyển tiền thành công ";
                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        // Uses the amount saved at submit and plainFormat, e.g. 500000 becomes
                        // "500,000 VND" in a locale that groups with commas; the amount and the
                        // recipient name are coloured.
                        String amountSpannable =  plainFormat.format(amount) + " VND";
                        Spannable spannable = new SpannableString(amountSpannable);
                        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, amountSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Spannable spannableName = new SpannableString(recipientName);
                        spannableName.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)),0,recipientName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append(plainText).append(spannable).append(" cho ").append(spannableName).append(". Chúc quý khách gặp nhiều may mắn!");

                        originalDog.setContent(builder);
                        originalDog.show();

                    } else if(status == 0 && code.equals("OTPERR")){
                        // Wrong code: the server message replaces the guide text and the dialog
                        // stays open for another try.
                        TextView txtGuide = ((TextView) MaXacNhan.findViewById(R.id.txt_guide));
                        txtGuide.setText(message);
                    } else if(status == 0 && code.equals("OTPMAX")){
                        // Too many attempts: the button is relabelled and passwordLocked is set,
                        // so the next tap closes the dialog and finishes the screen instead of
                        // verifying.
                        otpLoading.dismiss();
                        //show cancelbutton
                        ((TextView) MaXacNhan.findViewById(R.id.txt_guide)).setText(message);
                        ((TextView) MaXacNhan.findViewById(R.id.button_password)).setText("ĐÓNG");
                        passwordLocked = true;
                    } else {
                        // Any other outcome shows the server message in the notice, which finishes
                        // the activity when closed.
                        originalDog.setContent(message);
                        originalDog.show();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; no notice is shown and the OTP dialog stays as
                    // it was.
                    e.printStackTrace();
                }
                return false;
            }
        });

    }
}
