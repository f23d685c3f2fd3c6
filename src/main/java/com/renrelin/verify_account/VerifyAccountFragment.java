/*
 * Displays the identity and address data held in a UserInfoVnp and the current User, then runs a
 * chain of server calls when the user confirms. onCreateView fills the views from userInfo (taken
 * from the "info" argument or the application controller) and from the account's pipe-separated
 * country string. The confirm button saves userInfo locally and sends it, with the account's
 * province codes, to updateUserInfo. If that succeeds it calls createWalletRequest, and on that
 * success opens an OTP dialog whose button passes the request id and the typed code to
 * showLinkSuccessDialog. showLinkSuccessDialog calls createWalletConfirm, writes the returned bank
 * data onto the account and shows a notice whose close button finishes the host activity with
 * RESULT_OK; a LOGIN_FAIL answer at either of the last two calls opens the login screen through
 * getDisplayTitle instead.
 */
package com.renrelin.verify_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.UserInfoStore;
import com.renrelin.UserInfoVnp;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccountFragment extends BaseFragment {

    TextView tvChangeAddress;
    RippleView btnConfirm;
    /**
     * View fields are bound once in onCreateView and used later by the click listeners; the Perm
     * views show the permanent area from userInfo, and the Cur views show the current area from
     * the User account.
     */
    TextView tvIdNumber, tvIssuePlace, tvIssueDate, tvFullName, tvBirthDate, tvGender, tvEmail;
    TextView tvPermProvince, tvPermDistrict, tvPermWard, tvPermAddress;
    TextView tvCurProvince, tvCurDistrict, tvCurWard, tvCurAddress;
    /**
     * Source of every identity field shown and of most updateUserInfo arguments; it is also the
     * object saved by UserInfoStore and passed to the address form.
     */
    UserInfoVnp userInfo;
    /**
     * Account read from ApplicationController; it supplies the current-address views and the home,
     * work and birth province codes sent in the update.
     */
    User user;
    /**
     * Opens SingleFragmentActivity hosting LoginFragment with request code 1; it is called when
     * createWalletRequest or createWalletConfirm answers status 0 with code LOGIN_FAIL.
     */
    private void getDisplayTitle() {
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(intent, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_verify_account,container, false);
        tvChangeAddress = rootView.findViewById(R.id.thay_doi);
        btnConfirm = rootView.findViewById(R.id.xac_nhan);

        tvIdNumber = rootView.findViewById(R.id.so_cnnd);
        tvIssuePlace = rootView.findViewById(R.id.noi_cap);
        tvIssueDate = rootView.findViewById(R.id.ngay_cap);
        tvFullName = rootView.findViewById(R.id.ho_ten);
        tvBirthDate = rootView.findViewById(R.id.ngay_sinh);
        tvGender = rootView.findViewById(R.id.gioi_tinh);
        tvEmail = rootView.findViewById(R.id.email);

        tvPermProvince = rootView.findViewById(R.id.tinh_thuong_tru);
        tvPermDistrict = rootView.findViewById(R.id.quan_thuong_tru);
        tvPermWard = rootView.findViewById(R.id.xa_thuong_tru);
        tvPermAddress = rootView.findViewById(R.id.dia_chi_thuong_tru);

        tvCurProvince = rootView.findViewById(R.id.tinh_hien_tai);
        tvCurDistrict = rootView.findViewById(R.id.quan_hien_tai);
        tvCurWard = rootView.findViewById(R.id.xa_hien_tai);
        tvCurAddress = rootView.findViewById(R.id.dia_chi_hien_tai);

        // The "info" argument wins; the application-wide UserInfoVnp is used only when arguments
        // exist but carry no "info" parcel.
        if (getArguments() != null) {
            userInfo = getArguments().getParcelable("info");
            if(userInfo == null){

                userInfo = ApplicationController.getInstance().getUserInfoVnp();
            }
        }
        user = ApplicationController.getInstance().getAccount();
        // Each null text becomes an empty string. The issue date view shows getSessionToken and
        // the birth date view shows getSessionId; the confirm handler parses these same two values
        // as dd-MM-yyyy dates.
        tvIdNumber.setText(userInfo.getUserId() == null ? "" : userInfo.getUserId());
        tvIssuePlace.setText(userInfo.getProvinceName() == null ? "" : userInfo.getProvinceName());
        tvIssueDate.setText(userInfo.getSessionToken() == null ? "" : userInfo.getSessionToken());
        tvFullName.setText(userInfo.getFullName() == null ? "" : userInfo.getFullName());
        tvBirthDate.setText(userInfo.getSessionId() == null ? "" : userInfo.getSessionId());
        // Only the exact strings FEMALE and MALE are mapped, to Nữ and Nam; any other status
        // leaves the gender view with its layout text.
        if(userInfo.getStatus().equals("FEMALE")){
            tvGender.setText("Nữ");
        }else if(userInfo.getStatus().equals("MALE")){
            tvGender.setText("Nam");
        }
        // "ward|district|province"
        String[] arrInfo= userInfo.getPermanentArea().split("\\|");
        tvEmail.setText(userInfo.getEmail() ==null?"": userInfo.getEmail());
        // split takes a regex, hence the escaped pipe. For "W1|D2|P3" the parts are W1, D2 and P3,
        // so index 2 fills the province and index 0 the ward. With fewer than three parts, such as
        // "D2|P3", no permanent-address view is set, including the street line from getCity.
        if(arrInfo.length>=3){
            tvPermProvince.setText(arrInfo[2]);
            tvPermDistrict.setText(arrInfo[1]);
            tvPermWard.setText(arrInfo[0]);
            tvPermAddress.setText(userInfo.getCity() == null ? "" : userInfo.getCity());
        }

        // The current address uses the same part order from the account's country string, with the
        // street line from getNationality2, and is skipped the same way when there are fewer than
        // three parts.
        String[] arrCountry= user.getCountry().split("\\|");
        if(arrCountry.length>=3){
            tvCurProvince.setText(arrCountry[2]);
            tvCurDistrict.setText(arrCountry[1]);
            tvCurWard.setText(arrCountry[0]);
            tvCurAddress.setText(user.getNationality2() ==null?"": user.getNationality2());
        }


        tvChangeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the click from acting once the fragment is detached, when getActivity
                // would no longer give the host.
                if (!isAdded()) return;
                Intent intent = new Intent();
                // The whole userInfo parcel is handed to RegistrationFormFragment under
                // keyIdDiaChi; the cast requires the host to be a SingleFragmentActivity.
                intent.putExtra("keyIdDiaChi", userInfo);
                ((SingleFragmentActivity)getActivity()).showFragment(RegistrationFormFragment.class.getName(), intent);
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // userInfo is saved locally before any network call, so the stored copy changes
                // even when the server update later fails.
                UserInfoStore.saveUserInfoVnp(getContext(), userInfo);

                String issueUnixTime = "";
                String birthUnixTime = "";

                // Both strings stay empty unless parsing succeeds. The birth date is parsed first:
                // if it fails, the issue date is not tried and both go to the server empty, and if
                // only the issue date fails, only issueUnixTime stays empty. Parsing uses the
                // device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                try {


                    Date birthDate = sdf.parse(userInfo.getSessionId());
                    // getTime is in milliseconds, so dividing by 1000 gives Unix seconds, and OR
                    // with 0 leaves the value unchanged. With a UTC default zone, 02-01-1970 gives
                    // 86400000 ms and the string 86400.
                    birthUnixTime = String.valueOf((long) birthDate.getTime() / 1000 | 0);

                    Date exprDate = dateFormat.parse(userInfo.getSessionToken());
                    issueUnixTime = String.valueOf((long) exprDate.getTime() / 1000 | 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ((BaseActivity)getActivity()).showProcessing();
                // Sends the full profile: the personal fields and the two converted timestamps,
                // then getFee, getDiscount, getTotal and getCity from userInfo, then the three
                // province codes and getNationality2 from the account.
                ApiService.updateUserInfo(getContext(), userInfo.getFullName(), userInfo.getUserId(),
                        issueUnixTime ,userInfo.getProvinceName(),userInfo.getEmail(),
                        birthUnixTime,userInfo.getStatus(), userInfo.getFee(),
                        userInfo.getDiscount(),userInfo.getTotal(),userInfo.getCity(),
                        user.getHomeProvince().getCode(),user.getWorkProvince().getCode(),
                        user.getBirthProvince().getCode(),user.getNationality2(),  new JsonCallback() {
                            // This is the no-answer path: it clears the loading indicator and
                            // shows a connection error, and no later step runs.
                            @Override
                            public void onClose() {
                                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public boolean handleResult(JSONObject jsonObject) {
                                // Loading is hidden even when the fragment is no longer added;
                                // only the work after the check is skipped in that case.
                                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                                if (!isAdded()) return false;

                                if (jsonObject != null) {
                                    try {
                                        // Only status 1 together with code SUCCESS moves on to the
                                        // wallet request; any other answer shows its message
                                        // field.
                                        if (jsonObject.getInt("status") == 1
                                                && jsonObject.getString("code").equals("SUCCESS")) {

                                            ((BaseActivity)getActivity()).showProcessing();
                                            // The loading indicator is shown again for this second
                                            // call after being hidden above, and the callback
                                            // hides it once more.
                                            ApiService.createWalletRequest(getContext(), new JsonCallback() {
                                                @Override
                                                public void onClose() {
                                                    if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                                                    Snackbar.make(rootView, "Không có kết nối Internet", Snackbar.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public boolean handleResult(JSONObject response) {
                                                    if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                                                    // A null response or a detached fragment ends the
                                                    // step with nothing shown.
                                                    if (!isAdded() || (getActivity() == null) || response == null) return false;
                                                    try {
                                                        // status, code and message are all read before
                                                        // branching, so a reply without message goes to the
                                                        // catch even on success, and no dialog appears.
                                                        int status = response.getInt("status");
                                                        String code = response.getString("code");
                                                        String msg = response.getString("message");


                                                        if (response.getInt("status") == 1
                                                                && response.getString("code").equals("SUCCESS")) {

                                                            // show input otp dialog
                                                            JSONObject data = response.getJSONObject("data");
                                                            // request_id links the OTP entered next to this
                                                            // wallet request; it is passed unchanged to
                                                            // createWalletConfirm.
                                                            String requestId = data.getString("request_id");

                                                            final Dialog dialog = new Dialog(getActivity());
                                                            // requestWindowFeature has to run before
                                                            // setContentView, because Android rejects feature
                                                            // requests once content is set.
                                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                            final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                            // A transparent window background and zero dim let
                                                            // the layout draw its own frame without dimming the
                                                            // screen behind. The attributes are applied after
                                                            // setContentView, and the width is then forced to
                                                            // fill the screen.
                                                            lp.dimAmount = 0.0f;

                                                            dialog.setContentView(R.layout.dialog_cash_out_password);
                                                            dialog.getWindow().setAttributes(lp);
                                                            // Not cancelable, so back presses and outside taps
                                                            // do nothing; it closes through the close icon or
                                                            // when the OTP confirm call answers.
                                                            dialog.setCancelable(false);
                                                            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                                    WindowManager.LayoutParams.WRAP_CONTENT);

                                                            final EditText passwordEdit = (EditText)dialog.findViewById(R.id.dialog_password);
                                                            // A numeric keypad and an eight-character cap limit
                                                            // the OTP entry; the text is not checked further, so
                                                            // an empty code is sent as it is.
                                                            passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                            passwordEdit.setFilters(new InputFilter[] {
                                                                    new InputFilter.LengthFilter(8)
                                                            });
                                                            TextView btnPassword = (TextView) dialog.findViewById(R.id.button_password);

                                                            TextView tvTitle = (TextView)dialog.findViewById(R.id.tvTitle);
                                                            tvTitle.setText("NHẬP MÃ XÁC THỰC");
                                                            TextView tvMsg = (TextView)dialog.findViewById(R.id.txt_guide);
                                                            // The guide text is the server's message from this
                                                            // reply.
                                                            tvMsg.setText(msg);

                                                            ImageView ivClose = (ImageView)dialog.findViewById(R.id.vClose);
                                                            ivClose.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                                            btnPassword.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    String otp = passwordEdit.getText().toString();
                                                                    // confirm the OTP
                                                                    showLinkSuccessDialog(view, dialog, requestId, otp);
                                                                }
                                                            });

                                                            dialog.show();
                                                        }else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                                            // Status 0 with LOGIN_FAIL opens the login screen;
                                                            // other failures show the message briefly.
                                                            getDisplayTitle();
                                                        }
                                                        else {
                                                            Snackbar.make(rootView, msg, Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    return false;
                                                }
                                            });
                                        }else{
                                            // A failed update shows the server message; a reply
                                            // without message throws and ends in the catch with
                                            // nothing shown.
                                            String msg = jsonObject.getString("message");
                                            Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return false;
                            }
                        });
            }
        });

        return rootView;
    }
    /**
     * Builds the notice first, then confirms the OTP and uses the reply to decide whether to show
     * the notice with its fixed text, with the server message, or not at all.
     */
    public void showLinkSuccessDialog(View rootView, final Dialog parentDialog, String requestId, String otp) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
        builder.title("THÔNG BÁO");
        builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
        builder.content("Chúc mừng bạn đã tạo tài khoản VietnamPostPay thành công, bạn hãy nạp tiền vào VietnamPostPay để sử dụng dịch vụ.");
        builder.negativeText("ĐÓNG");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Closing the notice ends the host activity with RESULT_OK. The same dialog also
                // carries error messages, so this also happens after a failed confirm.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        // Built before the call so the success and error branches of the callback can show the
        // same instance.
        final MaterialDialog linkSuccessDialog = builder.build();

        // xac nhan ma OTP
        ((BaseActivity)getActivity()).showProcessing();
        ApiService.createWalletConfirm(getActivity(), requestId, otp, new JsonCallback() {
            @Override
            public void onClose() {
                // When there is no answer, the OTP dialog is closed and no message is shown.
                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                parentDialog.dismiss();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                if (getActivity() != null) ((BaseActivity) getActivity()).hideLoading();
                // The OTP dialog is dismissed before the isAdded check, so it closes even when the
                // fragment is no longer added and nothing else runs.
                parentDialog.dismiss();
                if (!isAdded()) return false;

                try {
                    int status = response.getInt("status");
                    String code = response.getString("code");
                    String msg = response.getString("message");

                        msg = response.getString("message");
                        // Here any status 1 counts as success, and code is not checked.
                        if (status == 1) {

                            // update the stored user
                            JSONObject data = response.getJSONObject("data");
                            String bankCode = data.getString("bank_code");
                            String holderName = data.getString("holder_name");
                            String accountNumber = data.getString("account_number");

                            // bank_code, holder_name and account_number are written onto the
                            // shared account object, which is then passed to updateUser.
                            User user = ApplicationController.getInstance().getAccount();
                            user.setHolderName(holderName);
                            user.setBankCode(bankCode);
                            user.setAccountNumber(accountNumber);
                            ApplicationController.getInstance().updateUser(user);

                            // show link success dialog
                            linkSuccessDialog.show();
                        }else if (status == 0 && code.equals("LOGIN_FAIL")) {
                            // LOGIN_FAIL opens the login screen and the notice stays hidden.
                            getDisplayTitle();
                        }
                        else {
                            msg = response.getString("message");
                            // Other answers reuse the notice with the server message in place of
                            // the success text.
                            linkSuccessDialog.setContent(msg);
                            linkSuccessDialog.show();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
    @Override
    public String getTitle() {
        // Screen title supplied to BaseFragment through getTitle.
        return "Xác thực thông tin tài khoản";
    }
}
