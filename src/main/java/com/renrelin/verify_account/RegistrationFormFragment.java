/*
 * Collects and submits identity details for account verification, then runs a two-step wallet
 * opening that ends with a one-time code. onCreate seeds the shared userInfo from the arguments or
 * the application controller and starts loadUserInfo, which may replace it with server data.
 * onCreateView prefills the form from userInfo and wires up validation. The confirm button copies
 * the form into userInfo and calls submitVerification, which sends updateUserInfo, then on success
 * openWalletRequest, then shows a code dialog whose button calls verifyOtp. The otpLocked flag,
 * shared by that dialog and verifyOtp, switches the button from verifying to finishing the
 * activity.
 */
package com.renrelin.verify_account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.UserInfoStore;
import com.renrelin.UserInfoVnp;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFormFragment extends BaseFragment {

    /**
     * Logged-in account, read in onCreateView; its home, work and birth province ids and
     * nationality are sent with updateUserInfo.
     */
    User user;
    View rootView;
    /**
     * Working copy of the identity data: seeded in onCreate, possibly replaced by loadUserInfo,
     * overwritten from the form on confirm, and read back by submitVerification.
     */
    UserInfoVnp userInfo;
    MaterialDialog alertDialog;
    CheckBox termsCheckBox;
    TextInputLayout termsLayout;
    /**
     * Set to true only when verifyOtp gets code OTPMAX and never reset in this class, so from then
     * on the code dialog's button finishes the activity instead of verifying.
     */
    Boolean otpLocked = false;

    private RippleView confirmButton;
    private EditText idNumberField;
    private EditText issueDateField;
    private EditText fullNameField;
    private EditText birthDateField;
    /**
     * Stays "" when there are no arguments; with arguments it takes the "identifyNo" string, which
     * is null when that key is absent.
     */
    String identifyNumber = "";

    private EditText emailField;
    TextInputLayout idNumberLayout;
    TextInputLayout issueDateLayout;
    TextInputLayout fullNameLayout;
    TextInputLayout birthDateLayout;
    TextInputLayout emailLayout;

    /**
     * Birth date text split on hyphens at each confirm click, e.g. "15-03-1990" gives ["15", "03",
     * "1990"].
     */
    ArrayList<String> birthDateParts;
    RadioButton femaleRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A userInfo passed in the arguments wins, and the controller's cached copy is the
            // fallback; with no arguments at all, userInfo stays null until loadUserInfo succeeds.
            userInfo = getArguments().getParcelable("keyIdDiaChi");
            if (userInfo == null) {
                userInfo = ApplicationController.getInstance().getUserInfoVnp();
            }
            try {
                // Bundle.getString returns null rather than throwing for a missing key, so
                // identifyNumber can become null here, which onCreateView treats as absent.
                identifyNumber = getArguments().getString("identifyNo");
            } catch (Exception ex) {
                // the identify number is optional
            }

        }
        // The request is asynchronous, so its result can arrive after onCreateView has filled the
        // fields; it then replaces userInfo without refilling the form.
        loadUserInfo();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verify_account_form_registration, container, false);
        termsCheckBox = rootView.findViewById(R.id.checkBox);
        // Lets links inside the checkbox label be tapped.
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        idNumberField = rootView.findViewById(R.id.so_cmnd);
        issueDateField = rootView.findViewById(R.id.ngay_cap);
        fullNameField = rootView.findViewById(R.id.ho_ten);
        birthDateField = rootView.findViewById(R.id.ngay_sinh);
        termsLayout = rootView.findViewById(R.id.tlp_checkBox);
        RadioButton maleRadio = rootView.findViewById(R.id.gioi_tinh_nam);
        femaleRadio = rootView.findViewById(R.id.gioi_tinh_nu);
        emailField = rootView.findViewById(R.id.email);

        confirmButton = rootView.findViewById(R.id.xac_nhan);
        idNumberLayout = rootView.findViewById(R.id.layout_so_cmnd);
        issueDateLayout = rootView.findViewById(R.id.layout_ngay_cap);
        fullNameLayout = rootView.findViewById(R.id.layout_ho_ten);
        birthDateLayout = rootView.findViewById(R.id.layout_ngay_sinh);
        emailLayout = rootView.findViewById(R.id.layout_email);

        this.user = ApplicationController.getInstance().getAccount();

        if (this.userInfo != null) {
            fullNameField.setText(userInfo.getFullName());
            // The birth date is kept in userInfo's sessionId and the issue date in sessionToken;
            // submitVerification parses them back from those same fields, so the pairing must stay
            // matched.
            birthDateField.setText(userInfo.getSessionId());
            // A null identifyNumber falls back to the stored user id, while the "" default is
            // written as is.
            if (this.identifyNumber == null) {
                idNumberField.setText(userInfo.getUserId());

            } else {
                idNumberField.setText(this.identifyNumber);
            }
            issueDateField.setText(userInfo.getSessionToken());
            // An APPROVE tag locks the four identity fields against editing; email stays editable.
            if (userInfo.getTag().equals("APPROVE")) {
                fullNameField.setEnabled(false);
                birthDateField.setEnabled(false);
                idNumberField.setEnabled(false);
                issueDateField.setEnabled(false);
            }
        }
        // Watchers are attached after the prefill, so the setText calls above raise no errors and
        // steal no focus.
        addFieldWatcher(idNumberLayout, idNumberField);
        addFieldWatcher(issueDateLayout, issueDateField);
        addFieldWatcher(fullNameLayout, fullNameField);
        addFieldWatcher(birthDateLayout, birthDateField);
        addFieldWatcher(emailLayout, emailField);

        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only clears the error; unchecking does not restore it, as that happens on the
                // next confirm click.
                if (termsCheckBox.isChecked())
                    termsLayout.setError(null);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                birthDateParts = new ArrayList<String>(Arrays.asList(birthDateField.getText().toString().split("\\-")));
                int lIdNo = idNumberField.getText().toString().replaceAll("[^\\d+]", "").length();
                // Checks run in a fixed order (full name, birth date, terms, email, id number,
                // issue date) and only the first failure is reported per click; they test
                // blankness only, as the email format is flagged by the watcher.
                if (fullNameField.getText().toString().trim().isEmpty()) {
                    fullNameLayout.setError("Họ tên không được trống");
                    fullNameLayout.setHint("Họ tên");

                    fullNameField.requestFocus();


                } else if (birthDateField.getText().toString().trim().isEmpty()) {
                    birthDateLayout.setError("Ngày sinh không được trống");
                    birthDateLayout.setHint("Ngày sinh");

                    birthDateField.requestFocus();

                } else if (!termsCheckBox.isChecked()) {
                    termsLayout.setError("Bạn chưa đồng ý với điều khoản định danh");
                } else if (emailField.getText().toString().trim().isEmpty()) {
                    emailLayout.setError("Vui lòng nhập email");
                    emailLayout.setHint("Email");

                    emailField.requestFocus();

                } else if (idNumberField.getText().toString().trim().isEmpty()) {
                    idNumberLayout.setError("Số CMND/CCCD không được trống");
                    idNumberLayout.setHint("Số CMND/CCCD");

                    idNumberField.requestFocus();

                } else if (issueDateField.getText().toString().trim().isEmpty()) {
                    issueDateLayout.setError("Ngày cấp không được trống");
                    issueDateLayout.setHint("Ngày cấp");

                    issueDateField.requestFocus();

                } else {
                    // Any state but female checked, including neither radio checked, records MALE.
                    if (femaleRadio.isChecked()) {
                        userInfo.setStatus("FEMALE");
                    } else {
                        userInfo.setStatus("MALE");
                    }
                    // The form is copied into userInfo before sending, because submitVerification
                    // and its callbacks read from userInfo, not the views; only the email is
                    // trimmed.
                    userInfo.setFullName(fullNameField.getText().toString());
                    userInfo.setEmail(emailField.getText().toString().trim());
                    userInfo.setUserId(idNumberField.getText().toString());
                    userInfo.setSessionToken(issueDateField.getText().toString());
                    userInfo.setSessionId(birthDateField.getText().toString());
                    submitVerification();
                }

            }


        });
        return rootView;
    }

    @Override
    public String getTitle() {
        return "Xác thực thông tin tài khoản";
    }

    /**
     * Shows empty-field errors for name, birth date, id number and issue date from onTextChanged,
     * and email format errors from afterTextChanged.
     */
    private void addFieldWatcher(final TextInputLayout inputLayout, final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied email matches none of these branches; its error comes from
                // afterTextChanged instead.
                if (s.toString().isEmpty()) {
                    if (editText.getId() == fullNameField.getId()) {
                        inputLayout.setError("Họ tên không được trống");
                        inputLayout.setHint("Họ tên");
                        editText.requestFocus();
                    } else if (editText.getId() == birthDateField.getId()) {
                        inputLayout.setError("Ngày sinh không được trống");
                        inputLayout.setHint("Ngày sinh");
                        editText.requestFocus();
                    } else if (editText.getId() == idNumberField.getId()) {
                        inputLayout.setError("Số CMND/CCCD không được trống");
                        inputLayout.setHint("Số CMND/CCCD");
                        editText.requestFocus();
                    } else if (editText.getId() == issueDateField.getId()) {
                        inputLayout.setError("Ngày cấp không được trống");
                        inputLayout.setHint("Ngày cấp");
                        editText.requestFocus();
                    }
                } else {
                    // Any non-empty text clears the field's error, including the email's.
                    inputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == emailField.getId()) {
                    if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                        inputLayout.setError("Địa chỉ email không đúng, vui lòng nhập lại");
                        inputLayout.setHint("Email");
                        editText.requestFocus();
                    }

                }
            }
        });
    }

    /**
     * Parses both dates, then chains updateUserInfo and openWalletRequest behind one progress
     * dialog, ending in the code-entry dialog.
     */
    private void submitVerification() {
        // SimpleDateFormat is lenient by default, so "31-02-1990" rolls over into March instead of
        // failing; only text that does not begin with a day-month-year pattern reaches the catch.
        // Parsing uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date issueDate = null;
        Date birthDate = null;
        // If either date fails to parse, the user is told and nothing is sent.
        long issueTime = 0;
        long birthTime = 0;
        try {
            issueDate = dateFormat.parse(userInfo.getSessionToken());
            birthDate = dateFormat.parse(userInfo.getSessionId());
            // Milliseconds become seconds by integer division, e.g. 1,500,000,000,000 ms gives
            // 1,500,000,000.
            issueTime =  issueDate.getTime() / 1000;
            birthTime =  birthDate.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            Snackbar.make(rootView, "Ngày sinh và ngày cấp phải có dạng ngày-tháng-năm, ví dụ 15-03-1990", Snackbar.LENGTH_LONG).show();
            return;
        }
        // Final copies let the nested callback send the same seconds to openWalletRequest.
        final long finalIssueTime = issueTime;
        final long finalBirthTime = birthTime;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        // The user cannot dismiss the progress dialog, so every callback path below dismisses it
        // itself.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog alertDialog0 = builder.build();
        alertDialog0.show();
        // Both dates travel as decimal strings of epoch seconds.
        ApiService.updateUserInfo(getContext(), userInfo.getFullName(), userInfo.getUserId(), String.valueOf(issueTime), userInfo.getAvatarUrl(), userInfo.getEmail(), String.valueOf(birthTime), userInfo.getStatus(), userInfo.getFee(), userInfo.getDiscount(), userInfo.getTotal(), userInfo.getCity(), user.getHomeProvince().getId(), user.getWorkProvince().getId(), user.getBirthProvince().getId(), user.getNationality2(), new JsonCallback() {
            @Override
            public void onClose() {
                alertDialog0.dismiss();
                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                // Dismissing before the isAdded check closes the progress dialog even when the
                // fragment has detached.
                alertDialog0.dismiss();
                if (!isAdded()) {
                    return false;
                }
                try {
                    if (response != null) {
                        int status = response.getInt("status");
                        if (status == 1) {
                            // The same progress dialog is shown again for the second request.
                            alertDialog0.show();
                            ApiService.openWalletRequest(getContext(), String.valueOf(finalIssueTime), String.valueOf(finalBirthTime), new JsonCallback() {
                                @Override
                                public void onClose() {
                                    alertDialog0.dismiss();
                                    Snackbar.make(rootView, "Không có kết nối Internet", Snackbar.LENGTH_LONG).show();
                                }

                                @Override
                                public boolean handleResult(JSONObject response) {
                                    alertDialog0.dismiss();
                                    // Both guards come before any use of getActivity, which the
                                    // dialog construction below needs.
                                    if (!isAdded() || getActivity() == null)
                                        return false;
                                    if (response != null) {
                                        try {
                                            int status = response.getInt("status");
                                            String code = response.getString("code");
                                            final String message = response.getString("message");
                                            if (status == 1) {
                                                JSONObject data = response.getJSONObject("data");
                                                final String requestId = data.getString("request_id");
                                                final Dialog dialog = new Dialog(getActivity());
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                // Transparent background with no dimming, so only
                                                // the dialog layout's own drawing is visible.
                                                lp.dimAmount = 0.0f;
                                                dialog.setContentView(R.layout.dialog_cash_out_password);
                                                dialog.getWindow().setAttributes(lp);
                                                dialog.setCancelable(false);
                                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                                final EditText password = dialog.findViewById(R.id.dialog_password);
                                                password.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                // Code entry is limited to digits and at most 8
                                                // characters.
                                                password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                                                TextView btnCancel = dialog.findViewById(R.id.button_password);
                                                TextView title = dialog.findViewById(R.id.tvTitle);
                                                TextView guide = dialog.findViewById(R.id.txt_guide);
                                                title.setText("NHẬP MÃ XÁC THỰC");
                                                guide.setText(message);
                                                ImageView vClose = dialog.findViewById(R.id.vClose);
                                                vClose.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                btnCancel.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View v) {
                                                        // Before an OTPMAX reply each tap sends the typed
                                                        // code; after it, the relabelled button finishes the
                                                        // activity.
                                                        if (!otpLocked)
                                                            verifyOtp(v, dialog, requestId, password.getText().toString());
                                                        else {
                                                            finishActivity();
                                                        }
                                                    }

                                                });
                                                dialog.show();
                                            } else {
                                                // A non-1 status shows the server message in a
                                                // dialog stored in the alertDialog field.
                                                alertDialog = showDialog(getActivity(), message, false);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Always returns false; a JSON error is only printed and shows
                                    // nothing to the user.
                                    return false;
                                }
                            });
                        } else {
                            // The first request's failure message uses the same dialog path; a
                            // null response or JSON error shows nothing.
                            alertDialog = showDialog(getActivity(), response.getString("message"), false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }


        });
    }

    /**
     * Fetches the server copy of the identity data; on status 1 it replaces userInfo and caches it
     * in the application controller and the persistent store.
     */
    private void loadUserInfo() {
        ApiService.getUserInfo(getActivity(), new JsonCallback() {

            @Override
            public void onClose() {
                Toast.makeText(getActivity(), "Lỗi kết nối.", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                // Checked before reading the response, so a detached fragment neither parses nor
                // shows anything.
                if (!isAdded() || getActivity() == null)
                    return false;
                try {
                    int status = response.getInt("status");
                    String code = response.getString("code");
                    String message = response.getString("message");
                    if (status == 1) {
                        userInfo = AppUtils.parseUserInfo(response);
                        ApplicationController.getInstance().setUserInfoVnp(userInfo);
                        UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                    } else if (code.equals("LOGIN_FAIL")) {
                        openCardFragment();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Sends requestId and the typed code to openWalletConfirm; the reply decides whether the code
     * dialog closes, shows a retry message or locks.
     */
    public void verifyOtp(final View v, final Dialog dialog, String requestId, String password) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        // This local shadows the alertDialog field; the field is reached through
        // RegistrationFormFragment.this below.
        final MaterialDialog alertDialog = builder.build();
        alertDialog.show();
        ApiService.openWalletConfirm(getActivity(), requestId, password, new JsonCallback() {
            @Override
            public void onClose() {
                alertDialog.dismiss();
                // On close both dialogs go away, so the flow can restart only from the confirm
                // button.
                dialog.dismiss();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                alertDialog.dismiss();
                if (!isAdded() || getActivity() == null)
                    return false;
                try {
                    int status = response.getInt("status");
                    String code = response.getString("code");
                    String message = response.getString("message");
                    if (status == 1) {
                        dialog.dismiss();
                        RegistrationFormFragment.this.alertDialog = showDialog(getActivity(), message, false);
                    } else if (status == 0 && code.equals("OTPERR")) {
                        TextView guide = dialog.findViewById(R.id.txt_guide);
                        guide.setText(message);
                        return false;
                    } else if (status == 0 && code.equals("OTPMAX")) {
                        alertDialog.dismiss();
                        TextView guide = dialog.findViewById(R.id.txt_guide);
                        guide.setText(message);
                        TextView btnCancel = dialog.findViewById(R.id.button_password);
                        btnCancel.setText("ĐÓNG");
                        otpLocked = true;
                        return false;
                    } else {
                        dialog.dismiss();
                        RegistrationFormFragment.this.alertDialog = showDialog(getActivity(), message, false);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
}
