/*
 * Shows a confirmation screen for a withdrawal whose amount arrives in the fragment arguments,
 * loads the fee and VAT from the server to fill in the totals, and runs a two-step confirmation
 * when the user confirms. With a LinkModel argument it calls cashoutRequest and then
 * confirmCashout with an OTP. Without one it first asks for a password, sent as an MD5 hash,
 * through requestWithdraw, then sends the OTP through withdrawConfirm and on success switches to
 * CashOutAddressFragment. Both OTP steps share otpDialog, otpInput, otpButton and lockOtp, and a
 * LOGIN_FAIL code at any step opens LoginFragment through openCardPicker. onCreate must have read
 * the arguments before onCreateView and getDisplayTitle read cashOutData.
 */
package com.renrelin.cashout;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.AmountFormatter;
import com.renrelin.card.LoginFragment;
import com.renrelin.linkcard.LinkModel;
import com.renrelin.utils.AppUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.GravityEnum;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and dialog state for one confirmation; whether linkModel is null decides which
 * fee call and which confirmation chain run.
 */
public class CashOutFragment2 extends BaseFragment {
    private Button huyButton;
    private Button thucHienButton;
    private TextView userNameText;
    private TextView phiText;
    private TextView vatText;
    private TextView tongText;
    private TextView passwordButton;
    private TextView otpButton;
    private EditText passwordInput;
    private EditText otpInput;
    /**
     * Read from the "data" argument in onCreate; every amount shown or sent comes from it, so the
     * argument must be present before the view is created.
     */
    private CashOutAmount cashOutData;
    private TextView bangChuText;
    private TextView soTienText;
    /**
     * Recreated by showPasswordDialog on each non-linked confirm tap; its close and submit
     * listeners are attached by the caller after it is shown.
     */
    private Dialog passwordDialog;
    /**
     * Recreated by showOtpDialog, which first dismisses any earlier instance; result handlers look
     * up its txt_guide and button_otp views to show server messages.
     */
    private Dialog otpDialog;
    /**
     * Set after a PWMAX response; once true, the next tap on the password button broadcasts
     * "finish_activity" and logs out instead of sending another password.
     */
    private boolean lockPass = false;
    /**
     * Read from the "link" argument; when non-null the screen uses getBankFee and the
     * cashoutRequest/confirmCashout chain instead of the withdraw calls.
     */
    private LinkModel linkModel;
    /**
     * Groups digits in threes using the default locale's separator, so 1500000 is shown as
     * "1,500,000" with a comma separator.
     */
    private DecimalFormat formatter;
    /**
     * Set after an OTPMAX response; once true, the next tap on the OTP button closes the dialog
     * and calls finishActivity instead of sending the OTP.
     */
    private boolean lockOtp = false;

    /**
     * Kept so the network callbacks can anchor Snackbars to the fragment's layout after
     * onCreateView has returned.
     */
    View rootView;


    /**
     * Opens LoginFragment inside a new SingleFragmentActivity with request code 1; every
     * LOGIN_FAIL branch in this fragment calls it.
     */
    private void openCardPicker(){
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both cashOutData and linkModel stay null.
        if (getArguments() != null) {
            try {
                // Any exception while reading either argument is ignored, so a wrongly typed
                // "data" value leaves cashOutData null and a failing "data" read also skips
                // reading "link".
                cashOutData = (CashOutAmount) getArguments().getSerializable("data");
                linkModel = getArguments().getParcelable("link");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cash_out_2, container, false);
        // The account's email is shown as the user name on the screen.
        User user = ApplicationController.getInstance().getAccount();

        thucHienButton = (Button) rootView.findViewById(R.id.thuc_hien);
        huyButton = (Button) rootView.findViewById(R.id.huy);
        userNameText = (TextView) rootView.findViewById(R.id.user_name);
        soTienText = (TextView) rootView.findViewById(R.id.so_tien2);
        bangChuText = (TextView) rootView.findViewById(R.id.thanh_chu);
        tongText = (TextView) rootView.findViewById(R.id.tong_tien);
        phiText = (TextView) rootView.findViewById(R.id.phi_rut);
        vatText = (TextView) rootView.findViewById(R.id.vat);
        userNameText.setText(user.getEmail());
        formatter = new DecimalFormat("###,###,###");
        String tongTienString;
        // These are placeholder values until the fee call in getDisplayTitle answers: the fee
        // field shows getMinAmount and the total is amount plus min amount, e.g. 1,000,000 and
        // 11,000 give 1,011,000.
        soTienText.setText(formatter.format(cashOutData.getAmount()));
        phiText.setText(formatter.format(cashOutData.getMinAmount()));
        tongText.setText(formatter.format(cashOutData.getMinAmount() + cashOutData.getAmount()));
        Long moneyLong = cashOutData.getMinAmount() + cashOutData.getAmount();
        moneyLong.toString();
        // AmountFormatter turns the total into words with the " đồng" suffix; the next lines
        // upper-case only the first character and keep the rest as returned.
        tongTienString = AmountFormatter.formatAmount((long) moneyLong, " đồng");
        String first = tongTienString.substring(0, 1).toUpperCase();
        String array = tongTienString.substring(1);
        tongTienString = first + array;
        bangChuText.setText(tongTienString);



        // Each confirm tap first shows a progress dialog that neither back nor an outside touch
        // can close, then picks the linked or the password branch.
        thucHienButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title("Đang xử lý ...");
                builder.content(getActivity().getString(R.string.msg_waiting));
                builder.progress(true, 0);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);
                final MaterialDialog dialog = builder.build();
                dialog.show();

                if (linkModel != null) {
                    // The linked branch sends the amount and the link's issue date; the server
                    // answers with a request_id that the OTP step must send back.
                    ApiService.cashoutRequest(getActivity(), cashOutData.getAmount(), linkModel.getIssueDate(), new JsonCallback() {
                        @Override
                        public void onClose() {
                            // On a connection failure this branch only closes the progress dialog
                            // and shows no message.
                            dialog.dismiss();
                        }

                        @Override
                        public boolean handleResult(JSONObject object) {
                            dialog.dismiss();
                            // Views and the activity are touched only while the fragment is still
                            // attached, since the response may arrive after the user has left.
                            if (isAdded() && getActivity() != null) {
                                try {
                                    int status = object.getInt("status");
                                    String code = object.getString("code");
                                    String message = object.getString("message");
                                    if (status == 1) {
                                        JSONObject data = object.getJSONObject("data");
                                        final String requestId = data.getString("request_id");
                                        // showOtpDialog must run before the lookups below because
                                        // it creates otpDialog and reassigns otpInput and
                                        // otpButton.
                                        showOtpDialog(message);
                                        ImageView vClose = otpDialog.findViewById(R.id.vClose);
                                        vClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                otpDialog.dismiss();
                                            }
                                        });
                                        // The listener captures this response's requestId, so each
                                        // OTP submitted confirms the request that was just
                                        // created.
                                        otpButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View finalView) {
                                                if (!lockOtp) {
                                                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                                    builder.title("Đang xử lý ...");
                                                    builder.content(getActivity().getString(R.string.msg_waiting));
                                                    builder.progress(true, 0);
                                                    builder.cancelable(false);
                                                    builder.canceledOnTouchOutside(false);
                                                    final MaterialDialog loading = builder.build();
                                                    loading.show();
                                                    // Sends the request id and the trimmed OTP text; the
                                                    // input filter in showOtpDialog limits it to at most
                                                    // 8 digits.
                                                    ApiService.confirmCashout(getActivity(), requestId, otpInput.getText().toString().trim(), new JsonCallback() {
                                                        @Override
                                                        public void onClose() {
                                                            // A connection failure closes both the loading and
                                                            // the OTP dialog, so the user has to start again
                                                            // from the confirm button.
                                                            loading.dismiss();
                                                            otpDialog.dismiss();
                                                            if (getActivity() != null) {
                                                                Snackbar.make(finalView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                                            }
                                                        }

                                                        @Override
                                                        public boolean handleResult(JSONObject object) {
                                                            loading.dismiss();
                                                            if (isAdded() && getActivity() != null) {
                                                                try {
                                                                    String message = object.getString("message");
                                                                    String code = object.getString("code");
                                                                    int status = object.getInt("status");
                                                                    TextView guide = (TextView) otpDialog.findViewById(R.id.txt_guide);
                                                                    // Only status 1 together with code SUCCESS counts as
                                                                    // completed; the result dialog can only be closed
                                                                    // with its button, which finishes the host activity.
                                                                    if (status == 1 && code.equals("SUCCESS")) {
                                                                        otpDialog.dismiss();
                                                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                                                        builder.title("THÔNG BÁO");
                                                                        builder.titleGravity(GravityEnum.CENTER);
                                                                        builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                                                        builder.content(message);
                                                                        builder.cancelable(false);
                                                                        builder.negativeText("ĐÓNG");
                                                                        builder.onNegative((dialog1, which) -> {
                                                                            getActivity().finish();
                                                                        });
                                                                        MaterialDialog dialog = builder.build();
                                                                        dialog.show();

                                                                    } else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                                                        otpDialog.dismiss();
                                                                        openCardPicker();
                                                                    } else if (status == 0 && code.equals("OTPMAX")) {
                                                                        lockOtp = true;
                                                                        TextView button = (TextView) otpDialog.findViewById(R.id.button_otp);
                                                                        button.setText("ĐÓNG");
                                                                        guide.setText(message);
                                                                    } else if (status == 0 && code.equals("OTPERR")) {
                                                                        guide.setText(message);
                                                                    } else {
                                                                        otpDialog.dismiss();
                                                                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                            return false;
                                                        }
                                                    });
                                                } else {
                                                    // Reached only after OTPMAX has set lockOtp.
                                                    otpDialog.dismiss();
                                                    finishActivity();
                                                }
                                            }
                                        });
                                        dialog.dismiss();
                                    } else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                        dialog.dismiss();
                                        openCardPicker();
                                    } else if(status == 0 && code.equals("INVALID_PARAMS")){
                                        dialog.dismiss();
                                        Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        dialog.dismiss();
                                        String message_ = object.getString("message");
                                        Snackbar.make(rootView, message_, Snackbar.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Snackbar.make(rootView, "Nạp tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                    });
                } else {
                    // The progress dialog shown above stays open under the password dialog until
                    // the close icon is tapped or requestWithdraw answers.
                    showPasswordDialog();
                    ImageView vClose = passwordDialog.findViewById(R.id.vClose);
                    TextView report = (TextView) passwordDialog.findViewById(R.id.text_guide);
                    // Closing the password dialog also closes the waiting progress dialog, since
                    // no request is pending yet.
                    vClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordDialog.dismiss();
                            dialog.dismiss();
                        }
                    });
                    // showPasswordDialog has just assigned passwordButton and passwordInput, so
                    // this listener belongs to the new dialog instance.
                    passwordButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View finalView) {
                            if (!lockPass) {
                                // The trimmed password is hashed with AppUtils.md5 before sending,
                                // together with the withdrawal amount.
                                ApiService.requestWithdraw(getActivity(), cashOutData.getAmount(), AppUtils.md5(passwordInput.getText().toString().trim()), new JsonCallback() {
                                    @Override
                                    public void onClose() {
                                        // A connection failure closes the progress dialog but
                                        // leaves the password dialog open for another attempt.
                                        dialog.dismiss();
                                        if (getActivity() != null) {
                                            Snackbar.make(finalView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public boolean handleResult(JSONObject object) {
                                        dialog.dismiss();
                                        if (isAdded() && getActivity() != null) {
                                            try {
                                                String message = object.getString("message");
                                                int status = object.getInt("status");
                                                String code = object.getString("code");
                                                // The password dialog's guide text is where PWERR
                                                // and PWMAX messages are shown.
                                                TextView guide = (TextView) passwordDialog.findViewById(R.id.txt_guide);
                                                // Success closes the password dialog and opens the
                                                // OTP dialog with the server message as its guide
                                                // text.
                                                if (object.getInt("status") == 1) {
                                                    passwordDialog.dismiss();
                                                    JSONObject data = object.getJSONObject("data");
                                                    final String requestId = data.getString("request_id");
                                                    showOtpDialog(message);
                                                    ImageView vClose = otpDialog.findViewById(R.id.vClose);
                                                    vClose.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            otpDialog.dismiss();
                                                        }
                                                    });
                                                    // Mirrors the linked OTP flow, but confirms through
                                                    // withdrawConfirm and continues to the address
                                                    // screen on success.
                                                    otpButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (!lockOtp) {
                                                                final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                                                builder.title("Đang xử lý ...");
                                                                builder.content(getActivity().getString(R.string.msg_waiting));
                                                                builder.progress(true, 0);
                                                                builder.cancelable(false);
                                                                builder.canceledOnTouchOutside(false);
                                                                final MaterialDialog loading = builder.build();
                                                                loading.show();
                                                                // Sends the request id from requestWithdraw and the
                                                                // trimmed OTP text.
                                                                ApiService.withdrawConfirm(getActivity(), requestId, otpInput.getText().toString().trim(), new JsonCallback() {
                                                                    @Override
                                                                    public void onClose() {
                                                                        loading.dismiss();
                                                                        otpDialog.dismiss();
                                                                        if (getActivity() != null) {
                                                                            Snackbar.make(view, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public boolean handleResult(JSONObject object) {
                                                                        loading.dismiss();
                                                                        if (isAdded() && getActivity() != null) {
                                                                            try {
                                                                                String message = object.getString("message");
                                                                                String code = object.getString("code");
                                                                                int status = object.getInt("status");
                                                                                TextView guide = (TextView) otpDialog.findViewById(R.id.txt_guide);
                                                                                if (status == 1 && code.equals("SUCCESS")) {
                                                                                    otpDialog.dismiss();
                                                                                    Intent mIntent = new Intent();
                                                                                    // Passes the stored user info from
                                                                                    // ApplicationController to the next fragment under
                                                                                    // the "keyDiaChi" extra.
                                                                                    mIntent.putExtra("keyDiaChi", ApplicationController.getInstance().getUserInfoVnp());
                                                                                    // The cast requires the host activity to be a
                                                                                    // SingleFragmentActivity, which then swaps in
                                                                                    // CashOutAddressFragment.
                                                                                    SingleFragmentActivity activity = (SingleFragmentActivity) getActivity();
                                                                                    activity.showFragment(CashOutAddressFragment.class.getName(), mIntent);

                                                                                } else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                                                                    otpDialog.dismiss();
                                                                                    openCardPicker();
                                                                                } else if (status == 0 && code.equals("OTPMAX")) {
                                                                                    lockOtp = true;
                                                                                    TextView button = (TextView) otpDialog.findViewById(R.id.button_otp);
                                                                                    button.setText("ĐÓNG");
                                                                                    guide.setText(message);
                                                                                } else if (status == 0 && code.equals("OTPERR")) {
                                                                                    guide.setText(message);
                                                                                } else {
                                                                                    otpDialog.dismiss();
                                                                                    Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                                                                                }
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                        return false;
                                                                    }
                                                                });
                                                            } else {
                                                                otpDialog.dismiss();
                                                                finishActivity();
                                                            }
                                                        }
                                                    });
                                                } else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                                    passwordDialog.dismiss();
                                                    openCardPicker();
                                                } else if (status == 0 && code.equals("PWERR")) {
                                                    guide.setText(message);
                                                } else if (status == 0 && code.equals("PWMAX")) {
                                                    lockPass = true;
                                                    TextView button = (TextView) passwordDialog.findViewById(R.id.button_password);
                                                    button.setText("ĐÓNG");
                                                    guide.setText(message);
                                                } else {
                                                    // Other codes show the message anchored to the
                                                    // tapped button while the password dialog stays
                                                    // open.
                                                    String message2 = object.getString("message");
                                                    Snackbar.make(finalView, message2, Snackbar.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                // Reached only after PWMAX: sends a local "finish_activity"
                                // broadcast, logs the account out and closes the password dialog.
                                Intent mIntent = new Intent("finish_activity");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mIntent);
                                ApplicationController.getInstance().logout(true);
                                passwordDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });


        // Cancel just finishes the host activity; no request is sent.
        huyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Loads the fee, VAT and total from the server each time the view is created, replacing
        // the placeholder values set above.
        getDisplayTitle();
        return rootView;

    }

    /**
     * Builds a fresh undimmed, full-width OTP dialog with the given guide text and a numeric
     * field, then shows it with the keyboard open; callers attach the button and close listeners
     * after it returns.
     */
    public void showOtpDialog(String msg) {
        // Only one OTP dialog exists at a time, since a new confirmation replaces the earlier one.
        if (otpDialog != null) {
            otpDialog.dismiss();
        }
        otpDialog = new Dialog(getActivity());
        otpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlmp = otpDialog.getWindow().getAttributes();
        otpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A zero dim amount keeps the screen behind the dialog undarkened, and the background is
        // transparent.
        wlmp.dimAmount = 0.0f;

        otpDialog.getWindow().setAttributes(wlmp);
        // Back and outside taps do not close it; only the close icon or a result handler does.
        otpDialog.setCancelable(false);
        otpDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The content view must be set before the findViewById calls below, which return its
        // children.
        otpDialog.setContentView(R.layout.dialog_cash_out_otp);

        otpInput = (EditText) otpDialog.findViewById(R.id.dialog_otp);
        TextView text = (TextView) otpDialog.findViewById(R.id.txt_guide);
        text.setText(msg);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps the OTP at 8 characters; the input type allows only digits.
        filterArray[0] = new InputFilter.LengthFilter(8);
        otpInput.setFilters(filterArray);

        otpButton = (TextView) otpDialog.findViewById(R.id.button_otp);
        otpInput.requestFocus();
        otpDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        otpDialog.show();
    }

    /**
     * Shows a progress dialog and asks the server for the fee; linked payments use getBankFee,
     * others getWithdrawFee, and either result overwrites the fee, VAT, total and amount-in-words
     * fields.
     */
    public void getDisplayTitle(){
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog2 = builder.build();
        dialog2.show();
        if (linkModel != null) {
            //call api load fee
            ApiService.getBankFee(getActivity(), "CASHOUT_ECOM", cashOutData.getAmount(), linkModel.getIssueDate(), new JsonCallback() {
                @Override
                public void onClose() {
                    // On a connection failure the placeholder totals from onCreateView stay on
                    // screen and an error Snackbar is shown if the view still exists.
                    dialog2.dismiss();
                    if (getView() != null) {
                        Snackbar.make(getView(), "Lỗi tính phí nạp tiền", Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public boolean handleResult(JSONObject object) {
                    if (isAdded() && getActivity() != null) {
                        // The progress dialog is dismissed only when the fragment is still
                        // attached.
                        dialog2.dismiss();
                        try {
                            int status = object.getInt("status");
                            String code = object.getString("code");
                            String message = object.getString("message");

                            // LOGIN_FAIL opens the login screen without changing the shown
                            // amounts.
                            if (status == 0 && code.equals("LOGIN_FAIL")) {
                                openCardPicker();
                            } else if (status == 1) {
                                // Fee and VAT are read as ints and the total as a long, all taken
                                // from data without any local arithmetic.
                                int fee = object.getJSONObject("data").getInt("fee");
                                int vatPhi = object.getJSONObject("data").getInt("vat");
                                long total = object.getJSONObject("data").getLong("total");
                                phiText.setText(formatter.format(fee));
                                vatText.setText(formatter.format(vatPhi));
                                tongText.setText(formatter.format(total).toString());
                                String tongTienString;
                                tongTienString = AmountFormatter.formatAmount(total, " đồng");
                                String first = tongTienString.substring(0, 1).toUpperCase();
                                String array = tongTienString.substring(1);
                                tongTienString = first + array;
                                bangChuText.setText(tongTienString);
                            } else {
                                // Any other status shows the server message and keeps the
                                // placeholder totals.
                                Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        } else {
            // The non-linked fee call sends only the amount; the total is then computed locally
            // from the returned fee and VAT.
            ApiService.getWithdrawFee(getActivity(), cashOutData.getAmount(), new JsonCallback() {
                @Override
                public void onClose() {
                    dialog2.dismiss();
                    if (getView() != null) {
                        Snackbar.make(getView(), "Lỗi tính phí nạp tiền", Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public boolean handleResult(JSONObject object) {
                    if (isAdded() && getActivity() != null) {
                        dialog2.dismiss();
                        try {
                            int status = object.getInt("status");
                            String code = object.getString("code");
                            String message = object.getString("message");

                            if (status == 0 && code.equals("LOGIN_FAIL")) {
                                openCardPicker();
                            } else if (status == 1) {
                                int fee = object.getJSONObject("data").getInt("fee");
                                int vatPhi = object.getJSONObject("data").getInt("vat");
                                long tongCuoi;
                                // the total is kept as long before it is shown
                                tongCuoi = (long) cashOutData.getAmount() + fee + vatPhi;
                                phiText.setText(formatter.format(fee));
                                vatText.setText(formatter.format(vatPhi));
                                tongText.setText(formatter.format(tongCuoi).toString());
                                String tongTienString;
                                // As in onCreateView, the total in words gets its first character
                                // upper-cased.
                                tongTienString = AmountFormatter.formatAmount(tongCuoi, " đồng");
                                String first = tongTienString.substring(0, 1).toUpperCase();
                                String array = tongTienString.substring(1);
                                tongTienString = first + array;
                                bangChuText.setText(tongTienString);
                            } else {
                                Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Builds and shows a new undimmed, full-width password dialog with the keyboard open, and
     * reassigns passwordInput and passwordButton to its views so the caller can attach the submit
     * listener.
     */
    public void showPasswordDialog(){
        passwordDialog = new Dialog(getActivity());
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wlmp = passwordDialog.getWindow().getAttributes();
        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wlmp.dimAmount = 0.0f;

        passwordDialog.getWindow().setAttributes(wlmp);
        // Back and outside taps do not close it, so the close icon or a response handler must
        // dismiss it.
        passwordDialog.setCancelable(false);
        passwordDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        passwordDialog.setContentView(R.layout.dialog_cash_out_password);
        passwordInput = (EditText) passwordDialog.findViewById(R.id.dialog_password);
        passwordButton = (TextView) passwordDialog.findViewById(R.id.button_password);
        passwordInput.requestFocus();
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        passwordDialog.show();
    }

    /**
     * Returns the fixed title for this screen.
     */
    @Override
    public String getTitle() {
        return "Rút tiền";
    }
}
