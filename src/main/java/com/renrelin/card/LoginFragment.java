/*
 * Runs the phone-and-password login screen, the two-step verification step and the
 * forgotten-password reset. A login reply goes first to handleTwoStepLogin. If the server asks for
 * a second step, requestTwoStepCode starts SMS retrieval and hands the next reply to
 * TwoStepLoginCallback, whose dialog and listener classes later feed completeLogin. Otherwise
 * completeLogin saves the user through SingleFragmentActivity and broadcasts login_success. The
 * forgotten-password flow chains three server calls: request a code, confirm it in verifyOtp, then
 * set the new password with the returned key. Dialog widgets live in package fields such as
 * twoStepDialog, phoneInput and dialogPassword, which the helper listeners and the SMS callback
 * read, so each dialog must be built before those readers run.
 */
package com.renrelin.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BalanceFragment;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity3;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.UserInfoVnp;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.notify.MySMSBroadcastReceiver;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Server replies arrive asynchronously, so most steps keep their state in fields rather than
 * locals. The broadcast receivers registered in onCreate are unregistered again in onDestroy.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Registered in onCreate with the local broadcast manager. The finish_activity action closes
     * the host activity. Any other action is read as a link whose Base64, UTF-8 payload is used as
     * the key that completes a pending two-step login.
     */
    public BroadcastReceiver deepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            if (paramIntent.getAction().equals("finish_activity")) {
                getActivity().finish();
            } else {
                // The link branch uses the fragment's views and dialogs, so it does nothing once
                // the fragment is no longer added.
                if (!isAdded()) return;
                String avalueBase64 = paramIntent.getStringExtra("link");
                byte[] avalueDecoded = Base64.decode(avalueBase64, Base64.DEFAULT);
                try {
                    String value = new String(avalueDecoded, "UTF-8");
                    // The decoded key is only used while the two-step dialog is on screen;
                    // otherwise the broadcast is dropped without any request.
                    if (twoStepDialog.isShowing()) {
                        twoStepDialog.dismiss();
                        final MaterialDialog progress = getDisplayTitle();
                        // Sends the temporary token saved by handleTwoStepLogin together with the
                        // decoded key. The reply is treated exactly like a normal login reply by
                        // completeLogin, and the progress dialog is dismissed on both callback
                        // paths.
                        ApiService.getWithKey(getActivity(), tempToken, value, new JsonCallback() {
                            @Override
                            public void onClose() {
                                progress.dismiss();
                            }

                            @Override
                            public boolean handleResult(JSONObject object) {
                                progress.dismiss();
                                completeLogin(object);
                                return false;
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    RippleView loginRipple = null;
    EditText phoneEdit = null;
    EditText passwordInput = null;
    TextView forgetPassword;
    Button loginButton;
    View rootView;
    TextView fingerPrintLogin;
    Activity activity;
    /**
     * Set by handleTwoStepLogin from data.temp_token when the server asks for a second step; the
     * deep-link receiver reuses it for the key exchange.
     */
    String tempToken;
    /**
     * Replaced with a new Dialog by TwoStepLoginCallback on each successful code request. The
     * close, resend and submit listeners dismiss it through this field.
     */
    Dialog twoStepDialog;
    TextView guideText;
    TextView firstOption;
    TextView secondOption;
    View otpView;
    TextView loginText;
    /**
     * Shared by two dialogs. The forgotten-password dialog stores its phone field here, and the
     * two-step dialog stores its code field here, so the field refers to whichever of them was
     * built last. SubmitOtpClickListener reads it as the code.
     */
    EditText phoneInput;
    /**
     * Registered on the application controller in onCreate; startSmsRetriever gives it the
     * callback that writes an extracted code into dialogPassword.
     */
    MySMSBroadcastReceiver smsReceiver;
    public LoginFragment(){
        boolean check=false;
    }
    /**
     * Ignores the tag and returns this, so calls can be chained.
     */
    public LoginFragment setTag(String tag) {
        return this;
    }

    /**
     * Asks the server to send a code for the chosen option and shows a non-cancelable progress
     * dialog. TwoStepLoginCallback dismisses that dialog, and SubmitOtpClickListener shows it
     * again on submit. SMS retrieval starts first, so the listener is already active when the code
     * is sent. Called from handleTwoStepLogin and again by ResendOtpClickListener with the same
     * token, option and type.
     */
    public void requestTwoStepCode(String tempToken, int optionId, String verifyType) {
        SweetAlertDialog progressDialog = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("Đang gửi yêu cầu");
        progressDialog.setContentText("Vui lòng chờ...");
        progressDialog.show();
        progressDialog.setCancelable(false);
        startSmsRetriever();
        ApiService.verifyLoginRequest(getActivity(), tempToken, optionId, new TwoStepLoginCallback(this, progressDialog,verifyType,tempToken, optionId));
    }

    /**
     * Returns true only when status is 1 and data.two_step_verify equals 1, after starting the
     * code request; the login callback then stops. It returns false for a plain success, a
     * detached fragment or a host that is not SingleFragmentActivity. For a non-1 status it shows
     * the message and also returns false, so completeLogin still runs on the same reply and shows
     * its own error dialog.
     */
    public boolean handleTwoStepLogin(final JSONObject object) {
        try {
            if (!isAdded() || getActivity() == null)
                return false;
            if (!(getActivity() instanceof SingleFragmentActivity)) {
                return false;
            }
            int status = object.getInt("status");
            String message = object.getString("message");
            if (status == 1) {
                JSONObject data = object.getJSONObject("data");
                // has() is checked first because ordinary success replies may lack the flag, and
                // getInt would otherwise throw into the generic error path.
                if (data.has("two_step_verify") && data.getInt("two_step_verify") == 1) {
                    tempToken = data.getString("temp_token");
                    // Only the first listed option is used. For example, options [{id: 3,
                    // verify_type: "TOTP"}, ...] requests a code for option 3 and later shows the
                    // authenticator link in the dialog.
                    JSONObject option = data.getJSONArray("options").getJSONObject(0);
                    final int optionId = option.getInt("id");
                    String verifyType = AppUtils.getJsonString(option, "verify_type");
                    requestTwoStepCode(tempToken, optionId, verifyType);
                    return true;
                } else {
                    return false;
                }
            } else {
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Snackbar.make(rootView, "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();
        }
        return false;
    }


    /**
     * Returns false on every path, so callers' handleResult also returns false. On status 1 every
     * profile field except fb_id is required: getInt, getString and getJSONArray throw when a key
     * is missing, and the catch then shows a generic Snackbar without saving anything.
     */
    public boolean completeLogin(final JSONObject object) {
        try {
            if (!isAdded() || getActivity() == null)
                return false;
            // Saving goes through a cast to SingleFragmentActivity, so any other host skips the
            // whole login handling.
            if (!(getActivity() instanceof SingleFragmentActivity)) {
                return false;
            }
            int status = object.getInt("status");
            String message = object.getString("message");

            if (status == 1) {
                JSONObject data = object.getJSONObject("data");
                int userId = data.getInt("id");
                String token = data.getString("token");
                int balance = data.getInt("balance");
                String email = data.getString("email");
                String userName = data.getString("user_name");
                String phone = data.getString("phone");
                // Read with getBoolean, so the key must hold a boolean or the text true or false;
                // any other value throws into the catch.
                boolean doPasswordExist = data.getBoolean("password");
                String bank = data.getString("bank");
                String addres = data.getString("address");
                JSONArray area = data.getJSONArray("area");

                String bankCode = null;
                String accountNumber = null;
                // bank and address are first read as strings because org.json turns a JSON null
                // into the text "null". That lets a null be told apart from an object, and only an
                // object is then read field by field. A null bank leaves bankCode and
                // accountNumber null for saveUserInfo.
                if (!bank.equals("null")) {
                    JSONObject bankInfor = data.getJSONObject("bank");
                    bankCode = bankInfor.getString("bank_code");
                    accountNumber = bankInfor.getString("account_number");
                }
                String province = null;
                String district = null;
                String commune = null;
                String address = null;
                String fullAddress = null;
                // Same null test as for bank: when address is null, all five address values stay
                // null.
                if (!addres.equals("null")) {
                    JSONObject getAddress = data.getJSONObject("address");
                    province = getAddress.getString("province");
                    district = getAddress.getString("district");
                    commune = getAddress.getString("commune");
                    address = getAddress.getString("address");
                    fullAddress = getAddress.getString("full_address");
                }
                // Collects each element's id in array order. For example, area [{id: 5}, {id: 9}]
                // gives [5, 9], and an empty array gives an empty list.
                ArrayList<Integer> integerAreaList = new ArrayList<>();
                if (area != null && area.length() > 0) {
                    JSONArray features = data.getJSONArray("area");
                    for (int i = 0; i < features.length(); i++) {
                        JSONObject object1 = features.getJSONObject(i);
                        int val = object1.getInt("id");
                        integerAreaList.add(val);
                    }
                }
                int transferMoneyStatus = data.getInt("transfer_money_status");
                // Level, gender and score are not taken from the reply. They are carried over from
                // the UserInfoVnp the application controller already holds.
                UserInfoVnp userInfoVnp = getApplicationController().getUserInfoVnp();
                int level = userInfoVnp.getLevel();
                int genden = userInfoVnp.getGender();
                int score = userInfoVnp.getScore();
                userInfoVnp.getPhone();
                // fb_id is optional and defaults to an empty string when the key is absent.
                String fbId = "";
                if(data.has("fb_id")){
                    fbId = data.getString("fb_id");
                }
                //action login success
                ((SingleFragmentActivity) activity).saveUserInfo(token, userId, balance, email, phone, doPasswordExist, userName,
                        fbId, bankCode, accountNumber,
                        province, district, commune, address, fullAddress, integerAreaList, transferMoneyStatus, level, genden, score);

                // Announces the login through a local broadcast; this method does not navigate
                // away itself.
                Intent intent = new Intent("login_success");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            } else {
                // A rejected login first clears any stored session with logout(true), then shows
                // the server's message in a cancelable error dialog.
                ApplicationController.getInstance().logout(true);
                SweetAlertDialog sDialog = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.ERROR_TYPE);
                sDialog.setTitleText("THÔNG BÁO");
                sDialog.setContentText(message);
                sDialog.setCancelable(true);
                sDialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Snackbar.make(rootView, "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Shows and returns an indeterminate, non-cancelable progress dialog. The caller must dismiss
     * it in both JSON callbacks, because neither back nor an outside touch closes it.
     */
    public MaterialDialog getDisplayTitle() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getActivity());
        builder.title(getAppResources().getString(R.string.title_processing));
        builder.content(getAppResources().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        return builder.show();
    }



    @Override
    public String getTitle() {
        return "Đăng nhập";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hostActivity comes from BaseFragment. completeLogin casts this saved reference, not
        // getActivity(), when it saves the user.
        activity = hostActivity;

        setHasOptionsMenu(true);

        // Registered with the local broadcast manager, so only in-app broadcasts whose action
        // matches this filter reach deepLinkReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deepLinkReceiver, new IntentFilter("finish_activity"));
        smsReceiver = new MySMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Uses the application controller's context rather than the activity's, and onDestroy
        // unregisters it from the same object. The SMS Retriever API delivers SMS_RETRIEVED_ACTION
        // broadcasts here.
        this.getApplicationController().registerReceiver(smsReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_blank, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {
        // Builds the login form, the forgotten-password dialog trigger, the register link, the
        // staggered fade of four line views and the keyboard-dismissal touch handlers.
        final View view = inflater.inflate(R.layout.login, container, false);
        loginButton = (Button) view.findViewById(R.id.login_ky);
        forgetPassword = (TextView) view.findViewById(R.id.txt_forget_pass);

        rootView = (View) view.findViewById(R.id.rootview);
        loginRipple = (RippleView) view.findViewById(R.id.login);

        loginRipple.setRippleDuration(50);
        fingerPrintLogin = (TextView) view.findViewById(R.id.login_with_finger_print);
        // Login form
        phoneEdit = (EditText) view.findViewById(R.id.number);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.ph_input);
        passwordInput = (EditText) view.findViewById(R.id.password);
        // The phone field is prefilled with the stored account's getNationality() value, or left
        // empty when no account is stored.
        User account = ApplicationController.getInstance().getAccount();
        UserInfoVnp userInfoVnp = ApplicationController.getInstance().getUserInfoVnp();
        String savedPhone = "";
        if (account != null){
            savedPhone = account.getNationality();
        }
        phoneEdit.setText(savedPhone);


        // This control offers no fingerprint login; it only shows an information dialog.
        fingerPrintLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                sDialog.setTitleText("Thông báo");
                sDialog.setContentText("Chức năng này đang phát triển.");
                sDialog.setCancelable(true);
                sDialog.show();
            }
        });

        loginRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(final RippleView rippleView) {
                // Both fields are trimmed before the empty check, so input made only of spaces
                // counts as empty and no request is sent.
                if (passwordInput.getText().toString().trim().length() == 0 || phoneEdit.getText().toString().trim().length() == 0) {
                    Snackbar.make(rootView, "Sai thông tin đăng nhập, vui lòng kiểm tra và thử lại!", Snackbar.LENGTH_LONG).show();
                    return;
                }
                // The format check runs on the trimmed number; on failure the error is shown on
                // the surrounding TextInputLayout and focus moves back to the field.
                if (!AppUtils.isValidMobileNumber(phoneEdit.getText().toString().trim())) {
                    phoneLayout.setError("Số điện thoại không đúng");
                    phoneEdit.requestFocus();
                    return;
                }

                final SweetAlertDialog progress = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                progress.setTitleText("Đang gửi yêu cầu");
                progress.setContentText("Vui lòng chờ...");
                progress.show();
                progress.setCancelable(false);

                // The phone number is sent untrimmed. The password is trimmed and then hashed with
                // AppUtils.md5 before it is sent.
                ApiService.login(getActivity(), phoneEdit.getText().toString(), AppUtils.md5(passwordInput.getText().toString().trim()), new JsonCallback() {
                    @Override
                    public void onClose() {
                        // In this class onClose is handled as a connection failure: the progress
                        // dialog is dismissed and a connectivity message is shown.
                        progress.dismiss();
                        Snackbar.make(rootView, "Kiểm tra kết nối Internet và thử lại!", Snackbar.LENGTH_LONG).show();
                    }

                    @Override
                    public boolean handleResult(JSONObject object) {
                        progress.dismiss();
                        // A two-step reply ends here, and the flow continues in
                        // TwoStepLoginCallback. Any other reply, success or error, goes to
                        // completeLogin.
                        if (handleTwoStepLogin(object)) return false;
                        return completeLogin(object);
                    }
                });
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoDismiss(false) keeps the dialog open after the positive button, so a
                // validation error or a server reply leaves the user in it. Only the negative
                // button dismisses it.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                builder.title("QUÊN MẬT KHẨU");
                builder.autoDismiss(false);
                builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                builder.titleGravity(GravityEnum.CENTER);
                builder.customView(R.layout.dialog_forget_pass, true);
                builder.positiveText("Lấy lại mật khẩu");
                builder.negativeText("Đóng");

                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        // phoneInput here is this dialog's phone field, assigned from the custom
                        // view just before the dialog is shown.
                        if (phoneInput.getText().toString().trim().length() == 0) {
                            Toast.makeText(getActivity(), "Vui lòng kiểm tra lại thông tin", Toast.LENGTH_LONG).show();
                        } else {
                            if (!AppUtils.isValidMobileNumber(phoneInput.getText().toString().trim())) {
                                resetPhoneLayout.setError("Số điện thoại không đúng");
                                phoneInput.requestFocus();
                                return;
                            }
                            // SMS retrieval starts before the request, so a code that arrives can
                            // be written into dialogPassword once the code dialog below exists.
                            startSmsRetriever();
                            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                            alertBuilder.title(getAppResources().getString(R.string.title_processing));
                            alertBuilder.content(getAppResources().getString(R.string.msg_waiting));
                            alertBuilder.progress(true, 0);
                            alertBuilder.cancelable(false);
                            alertBuilder.canceledOnTouchOutside(false);
                            final MaterialDialog progress = alertBuilder.show();
                            // Keeps the number for verifyOtp, so the number verified is the one
                            // sent here even if phoneInput is later reassigned by the two-step
                            // dialog.
                            phoneNumber = phoneInput.getText().toString();
                            ApiService.forgetPassword(getActivity(), phoneInput.getText().toString(), new JsonCallback() {
                                @Override
                                public void onClose() {
                                    progress.dismiss();
                                    Snackbar.make(rootView, "Kiểm tra kết nối Internet và thử lại!", Snackbar.LENGTH_LONG).show();
                                }

                                @Override
                                public boolean handleResult(JSONObject object) {
                                    progress.dismiss();
                                    try {
                                        int status = object.getInt("status");
                                        if (status == 1) {
                                            // On success, data.message is the guide text shown in
                                            // the code-entry dialog.
                                            JSONObject data = object.getJSONObject("data");
                                            String message = data.getString("message");
                                            JSONObject data1 = object.getJSONObject("data");
                                            // The code-entry dialog is transparent, undimmed, full
                                            // width and not cancelable. It closes only through its
                                            // close icon or through verifyOtp.
                                            Dialog dialog = new Dialog(getActivity());

                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            wmlp.dimAmount = 0.0f;
                                            dialog.setContentView(R.layout.dialog_cash_out_password);
                                            dialog.getWindow().setAttributes(wmlp);
                                            dialog.setCancelable(false);
                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                            // dialogPassword is the field the SMS callback fills.
                                            // Input is numeric and limited to 8 characters by the
                                            // length filter.
                                            dialogPassword = (TextView) dialog.findViewById(R.id.dialog_password);
                                            dialogPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            InputFilter[] FilterArray = new InputFilter[1];
                                            FilterArray[0] = new InputFilter.LengthFilter(8);
                                            dialogPassword.setFilters(FilterArray);
                                            TextView passwordButton = (TextView) dialog.findViewById(R.id.button_password);
                                            ImageView closeImageView = (ImageView) dialog.findViewById(R.id.vClose);

                                            TextView titleTv = (TextView) dialog.findViewById(R.id.tvTitle);
                                            titleTv.setText("NHẬP MÃ XÁC THỰC");

                                            TextView guideTv = (TextView) dialog.findViewById(R.id.txt_guide);
                                            guideTv.setText(message);
                                            closeImageView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            passwordButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Sends the number saved in phoneNumber with the
                                                    // field's current text. verifyOtp dismisses this
                                                    // dialog whatever the reply.
                                                    verifyOtp(view, dialog, phoneNumber, dialogPassword.getText().toString());
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            // On a non-1 status the top-level message is shown in
                                            // its own dialog, and the forgotten-password dialog
                                            // stays open for another try.
                                            String message = object.getString("message");
                                            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                                            alertBuilder.title("THÔNG BÁO");
                                            alertBuilder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                            alertBuilder.titleGravity(GravityEnum.CENTER);
                                            alertBuilder.content(message);
                                            alertBuilder.positiveText("Đóng");
                                            alertBuilder.show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Snackbar.make(rootView, "Có lỗi xảy ra, vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                    }
                                    return false;
                                }
                            });
                        }
                    }
                });

                // build() is used instead of show() so the custom view's fields can be found and
                // stored before the dialog appears.
                MaterialDialog dialogLamp = builder.build();
                dialogLamp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                // These assignments must come before any positive-button click, because the click
                // handler reads both fields.
                phoneInput = (EditText) dialogLamp.getCustomView().findViewById(R.id.edt_phone_number);
                resetPhoneLayout = (TextInputLayout) dialogLamp.getCustomView().findViewById(R.id.ipl_phone_number);

                dialogLamp.show();

            }
        });

        // Opens RegisterFragment in a new SingleFragmentActivity through the fragment extra.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", RegisterFragment.class.getName());
                startActivity(intent);
            }
        });
        if (getArguments() != null && getArguments().containsKey("next_fragment")) {
            getArguments().getString("next_fragment");
        } else if (getArguments() != null && getArguments().containsKey("fragment")) {
            getArguments().getString("fragment");
        }
        // The four line views are faded from alpha 0 to 1, one after another. Unless the layout
        // starts them transparent, lines two to four stay visible until their own fade begins.
        firstLine = view.findViewById(R.id.line1);
        secondLine = view.findViewById(R.id.line2);
        thirdLine = view.findViewById(R.id.line3);
        fourthLine = view.findViewById(R.id.line4);
        TextView txt_line1_text;
        TextView txt_line2_text;
        TextView txt_line3_text;
        TextView txt_line4_text;

        txt_line1_text = (TextView) firstLine.findViewById(R.id.txt_line1_text);
        txt_line2_text = (TextView) secondLine.findViewById(R.id.txt_line2_text);
        txt_line3_text = (TextView) thirdLine.findViewById(R.id.txt_line3_text);
        txt_line4_text = (TextView) fourthLine.findViewById(R.id.txt_line4_text);

        // Fade the four lines in one after another
        Animator alphaAnimator = ObjectAnimator.ofFloat(firstLine, "alpha", new float[]{0.0f, 1.0f});
        // Each AnimatorSet wraps a single animator. Each fade's onAnimationEnd starts the next
        // one, so the chain takes about 4 × 500 = 2000 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{alphaAnimator});
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Second fade; the nested listeners repeat the same pattern for the third and
                // fourth lines.
                Animator alphaAnimator = ObjectAnimator.ofFloat(secondLine, "alpha", new float[]{0.0f, 1.0f});
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{alphaAnimator});
                alphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Animator alphaAnimator = ObjectAnimator.ofFloat(thirdLine, "alpha", new float[]{0.0f, 1.0f});
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(new Animator[]{alphaAnimator});
                        alphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                Animator alphaAnimator = ObjectAnimator.ofFloat(fourthLine, "alpha", new float[]{0.0f, 1.0f});
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(new Animator[]{alphaAnimator});
                                // Last link of the chain, so it has no listener.
                                animatorSet.setDuration(500);
                                animatorSet.start();
                            }

                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }
                        });
                        animatorSet.setDuration(500);
                        animatorSet.start();
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }
                });
                animatorSet.setDuration(500);
                animatorSet.start();
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        animatorSet.setDuration(500);
        animatorSet.start();
        view.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the main activity the home replaces this screen; in a screen of its own (drawer
                // link, openCardFragment) closing it goes back to the home.
                if (getActivity() instanceof MainActivity3) {
                    ((MainActivity3) getActivity()).showFragment(new BalanceFragment());
                } else {
                    getActivity().finish();
                }
            }
        });

        // Applied to the whole inflated tree, so touching any view that is not an EditText hides
        // the keyboard.
        setupKeyboardDismissal(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers from the same managers they were registered with in onCreate,
        // the local broadcast manager and the application controller.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deepLinkReceiver);
        getApplicationController().unregisterReceiver(smsReceiver);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        super.onDestroy();
    }

    /**
     * Starts an SMS Retriever session. Only when the session starts does the receiver get a
     * callback, which writes the extracted code into dialogPassword if the forgotten-password code
     * dialog has been built. Called before each two-step and forgotten-password code request.
     */
    public void startSmsRetriever() {
        Task<Void> task = SmsRetriever.getClient(getContext()).startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                   @Override
                   public void onSuccess(Void a) {
                       smsReceiver.setCallback(new MySMSBroadcastReceiver.SmsCallback() {
                           @Override
                           public void onSmsCode(String code) {
                               // dialogPassword stays null until the forgotten-password code
                               // dialog is first built. Until then, a code that arrives is
                               // ignored.
                               if (dialogPassword != null) {
                                   dialogPassword.setText(code);
                               }
                           }

                           @Override
                           public void onTimeout() {
                           }
                       });
                   }
               });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed start only shows a toast; the code can still be typed by hand.
                Toast.makeText(getActivity(),"Không nhận được OTP",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Confirms the reset code for phoneNumber. The passed dialog is dismissed on every reply or
     * close. On status 1, data.key is carried into a set-password dialog, whose submit sends both
     * entries MD5-hashed together with that key.
     */
    public void verifyOtp(View view, Dialog dialog, String phoneNumber, String otp) {

        ApiService.forgetPasswordConfirm(this.getActivity(), phoneNumber, otp, new JsonCallback() {
            @Override
            public void onClose() {
                // Hides the host's loading indicator through a cast to BaseActivity, but only
                // while the fragment still has an activity.
                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                dialog.dismiss();
            }
            @Override
            public boolean handleResult(JSONObject object) {
                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                dialog.dismiss();
                // The follow-up dialogs are built only while the fragment is attached; a reply
                // arriving after detachment is dropped after the cleanup above.
                if (isAdded() && getActivity() != null) {
                    try {
                        int status = object.getInt("status");
                        // code is required here even though it is not read: a reply without it
                        // throws and ends in the generic error Snackbar.
                        String messageCode = object.getString("code");
                        String message = object.getString("message");
                        if (status == 1) {
                            JSONObject data = object.getJSONObject("data");
                            String key = data.getString("key");
                            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                            alertBuilder.title("ĐẶT LẠI MẬT KHẨU");
                            // With autoDismiss(false) and cancelable(false), only the Close button
                            // dismisses this dialog. Validation errors and server replies leave it
                            // open.
                            alertBuilder.autoDismiss(false);
                            alertBuilder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            alertBuilder.titleGravity(GravityEnum.CENTER);
                            alertBuilder.customView(R.layout.dialog_set_pass, true);
                            alertBuilder.positiveText("Lấy lại mật khẩu");
                            alertBuilder.cancelable(false);
                            alertBuilder.negativeText("Đóng");
                            alertBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                            alertBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(final MaterialDialog dialog, DialogAction which) {
                                    // The new password must be non-empty after trimming, and both
                                    // entries must match after trimming. For example, "abc " and
                                    // "abc" match.
                                    if (newPassword.getText().toString().trim().length() == 0) {
                                        passwordLayout.setError("Mật khẩu không được để trống");
                                        newPassword.requestFocus();
                                        return;
                                    }
                                    if (!newPassword.getText().toString().trim().equals(repeatPassword.getText().toString().trim())) {
                                        repeatPasswordLayout.setError("Mật khẩu không khớp");
                                        repeatPassword.requestFocus();
                                        return;
                                    }
                                    MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                                    alertBuilder.title(getAppResources().getString(R.string.title_processing));
                                    alertBuilder.content(getAppResources().getString(R.string.msg_waiting));
                                    alertBuilder.progress(true, 0);
                                    alertBuilder.cancelable(false);
                                    alertBuilder.canceledOnTouchOutside(false);
                                    final MaterialDialog progress = alertBuilder.show();

                                    // Each entry is trimmed and hashed separately before sending,
                                    // together with the key from the confirm reply.
                                    ApiService.setPassword(getActivity(), AppUtils.md5(newPassword.getText().toString().trim()), AppUtils.md5(repeatPassword.getText().toString().trim()), key, new JsonCallback() {
                                        @Override
                                        public void onClose() {
                                            progress.dismiss();
                                            Snackbar.make(rootView, "Kiểm tra kết nối Internet và thử lại!", Snackbar.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public boolean handleResult(JSONObject object) {
                                            progress.dismiss();
                                            try {
                                                int status = object.getInt("status");
                                                String message = object.getString("message");
                                                // The server message is shown whatever the status,
                                                // and the set-password dialog stays open behind it.
                                                MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                                                alertBuilder.title("THÔNG BÁO");
                                                alertBuilder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                                alertBuilder.titleGravity(GravityEnum.CENTER);
                                                alertBuilder.content(message);
                                                alertBuilder.positiveText("Đóng");
                                                alertBuilder.show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Snackbar.make(rootView, "Có lỗi xảy ra, vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                            }
                                            return false;
                                        }
                                    });
                                }
                            });

                            // Built rather than shown so the four fields below can be stored
                            // before the positive-button handler can run.
                            MaterialDialog dialogLampp = alertBuilder.build();
                            dialogLampp.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });

                            newPassword = (TextView) dialogLampp.getCustomView().findViewById(R.id.password);
                            repeatPassword = (TextView) dialogLampp.getCustomView().findViewById(R.id.repeat_password);
                            passwordLayout = (TextInputLayout) dialogLampp.getCustomView().findViewById(R.id.password_layout);
                            repeatPasswordLayout = (TextInputLayout) dialogLampp.getCustomView().findViewById(R.id.repeat_password_input);

                            dialogLampp.show();


                        } else {
                            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(LoginFragment.this.getActivity());
                            alertBuilder.title("THÔNG BÁO");
                            alertBuilder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            alertBuilder.titleGravity(GravityEnum.CENTER);
                            alertBuilder.content(message);
                            alertBuilder.positiveText("Đóng");
                            alertBuilder.show();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Snackbar.make(rootView, "Có lỗi xảy ra, vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });
    }
    TextView newPassword;
    TextView repeatPassword;
    /**
     * Code field of the forgotten-password dialog; startSmsRetriever's callback writes into it.
     */
    TextView dialogPassword;
    TextInputLayout resetPhoneLayout;
    TextInputLayout passwordLayout;
    TextInputLayout repeatPasswordLayout;
    TextInputLayout phoneLayout;

    /**
     * Walks the view tree recursively. Every view that is not an EditText gets a touch listener,
     * replacing any it had, that hides the keyboard and returns false, so the touch is not
     * consumed and still reaches the view's own handling.
     */
    public void setupKeyboardDismissal(View v) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getContext(), v);
                    return false;
                }

            });
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                setupKeyboardDismissal(innerView);
            }
        }
    }

    /**
     * Set in onCreateView and read by the nested fade listeners, which run after onCreateView
     * returns.
     */
    View firstLine, secondLine, thirdLine, fourthLine;

}
