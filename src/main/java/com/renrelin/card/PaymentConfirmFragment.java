/*
 * Shows a confirmation screen for one CardRequest received through fragment arguments, and sends
 * it to the server once the action button finishes its ripple. bindRequestViews first hides or
 * fills rows depending on whether the request is a card purchase or a top-up. The button then
 * calls getDisplayTitle for CARD_PURCHASE and submitTopupRequest for every other type. Both check
 * the password, send it through AppUtils.md5 via ApiService, and handle the JSON reply in the same
 * order: stop if the fragment is gone, go to login when the session check fails, open a deposit
 * screen when require_deposit is positive, and otherwise show a result dialog.
 */
package com.renrelin.card;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.util.NumberFormatter;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.EventNames;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PaymentConfirmFragment extends BaseFragment {

    TextView requestTypeText;
    TextView phoneText;
    TextView paidTypeText;
    TextView carrierText;
    TextView nameText;
    TextView quantityText;
    TextView totalText;
    RippleView actionButton;
    /**
     * Shared by bindRequestViews and both submit paths; the card path overwrites its phoneNumber
     * field before each send.
     */
    CardRequest request;
    /**
     * Starts empty and changes only when the arguments hold a "paidType" key. It is the top-up
     * target and is logged with toString(), so it must be non-null by then.
     */
    String phoneNumber = "";
    /**
     * Sent to the API as it is; 1 is shown as prepaid, and any other value, including the default
     * 0, is shown as postpaid.
     */
    int paidType;
    /**
     * Preformatted text from the arguments, shown as it is in the time row for slow top-ups.
     */
    String time;
    EditText emailInput;
    EditText passwordInput;
    View rootView;
    View resetPasswordView;
    /**
     * Formats the optional server time, which arrives in seconds: 3600 becomes 3,600,000 ms before
     * it is formatted as hour:minute day/month.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd/MM");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_confirm_layout, container, false);

        TextView tvtxt_phonenumber_name = (TextView) rootView.findViewById(R.id.txt_phonenumber_name);
        phoneText = (TextView) rootView.findViewById(R.id.txt_phone_number);
        carrierText = (TextView) rootView.findViewById(R.id.txt_carrier);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        quantityText = (TextView) rootView.findViewById(R.id.txt_quatity);
        totalText = (TextView) rootView.findViewById(R.id.txt_total);
        paidTypeText = (TextView) rootView.findViewById(R.id.txt_paid_type);
        requestTypeText = (TextView) rootView.findViewById(R.id.txt_request_type);

        actionButton = (RippleView) rootView.findViewById(R.id.action);

        emailInput = (EditText) rootView.findViewById(R.id.email);
        passwordInput = (EditText) rootView.findViewById(R.id.password);

        // The request is read only when arguments exist and hold "request"; without it, request
        // stays null and bindRequestViews skips filling the rows.
        if (getArguments() != null) {
            if (getArguments().containsKey("request")) {
                request = (CardRequest) getArguments().getSerializable("request");
            }
        }

        // phoneNumber is taken together with paidType, so one caller supplies both and they are
        // absent together.
        if (getArguments().containsKey("paidType")) {
            paidType = getArguments().getInt("paidType");
            phoneNumber = getArguments().getString("phoneNumber");
        }
        if (getArguments().containsKey("time")) {
            time = getArguments().getString("time");
        }

        resetPasswordView = rootView.findViewById(R.id.reset_password);
        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password reset is handed to UpdateProfileFragment with this fragment and its
                // root view; submitTopupRequest makes this row visible when the server answers
                // with code PWERR.
                UpdateProfileFragment.resetPassword(getActivity(), rootView, PaymentConfirmFragment.this);
            }
        });

        // Runs only after all views are found and the arguments are read, because it uses request,
        // time, phoneNumber and paidType.
        bindRequestViews();
        actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                // The path is chosen by request type on each tap; request must be non-null at this
                // point.
                if (request.requestType.equals(CardRequest.CARD_PURCHASE)) {
                    getDisplayTitle();
                } else {
                    submitTopupRequest();
                }
            }
        });
        return rootView;
    }

    /**
     * Sends the card purchase in this order: password check, progress alert, e-mail placement,
     * server call, then event logging. The alert created here is reused for the outcome by
     * changing its type instead of opening a new dialog.
     */
    public void getDisplayTitle() {

        final TextInputLayout passwordInputLayout = (TextInputLayout) rootView.findViewById(R.id.password_input);
        String password = passwordInput.getText().toString();
        // When the account requires a password, an empty field stops here with an inline error and
        // no request is sent. When it does not, an empty password is still hashed and sent.
        if (ApplicationController.getInstance().getAccount().isPasswordRequired() && password.equals("")) {
            passwordInputLayout.setErrorEnabled(true);
            passwordInputLayout.setError("Bạn chưa nhập mật khẩu");
            return;
        } else {
            passwordInputLayout.setErrorEnabled(false);
        }

        String email = emailInput.getText().toString();

        final SweetAlertDialog alert = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        alert.setTitleText("Đang gửi yêu cầu");
        alert.setContentText("Vui lòng chờ...");
        alert.show();
        // Not cancelable, so the user cannot dismiss it while the reply is pending; the outcomes
        // below either auto-dismiss it or give it a close button.
        alert.setCancelable(false);

        // the e-mail for the purchased card is sent in the phone number field
        if (email != null && !email.trim().equals("") && email.contains("@")) {
            // Any text containing "@" counts as an address: "a@b" is kept, while " x " and blank
            // input both send an empty string.
            request.setPhoneNumber(email);
        } else {
            request.setPhoneNumber("");
        }
        ApiService.requestCardTopup(getActivity(), request, AppUtils.md5(password), new JsonCallback() {
            @Override
            public void onClose() {
                alert.setTitleText("Lỗi kết nối Internet.");
                alert.setContentText("Vui lòng thử lại!");
                alert.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        alert.dismiss();
                    }
                }.start();
            }

            @Override
            public boolean handleResult(final JSONObject object) {
                try {
                    // The reply can arrive after the user has left; getActivity() would then be
                    // unusable, so nothing is shown.
                    if (!isAdded() || getActivity() == null) {
                        // has already quit
                        return false;
                    }

                    // A failed session check opens MainActivity2 showing LoginFragment and closes
                    // this activity.
                    if (!ApiService.checkSession(getActivity(), object)) {
                        // xem như đã đăng xuất
                        Intent intent = new Intent(getActivity(), MainActivity2.class);
                        intent.putExtra("fragment", LoginFragment.class.getName());
                        startActivity(intent);
                        getActivity().finish();
                        return false;
                    }

                    // A missing "status" or "message" throws JSONException, and the outer catch
                    // turns it into a generic error alert.
                    int status = object.getInt("status");
                    String message = object.getString("message");

                    // Only status 1 counts as success; the result dialog is built only after the
                    // success alert has been shown for 3 seconds.
                    if (status == 1) {
                        alert.setTitleText("Thành Công!");
                        alert.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        new CountDownTimer(3000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                alert.dismiss();
                                // Parsing happens inside onFinish, so a missing data field or a
                                // detached activity ends silently here, with the alert already
                                // dismissed.
                                try {
                                    JSONObject data = object.getJSONObject("data");
                                    int price = data.getInt("price");
                                    String message = data.getString("message");
                                    int value = data.getInt("value");
                                    int quantity = data.getInt("quantity");
                                    String carrier = data.getString("telco");
                                    String carrierLabel = data.getString("telco_name");
                                    int deposit = data.getInt("require_deposit");

                                    View view = getActivity().getLayoutInflater().inflate(R.layout.card_request_result, null, false);
                                    TextView tvamount = (TextView) view.findViewById(R.id.amount);
                                    TextView tivalue = (TextView) view.findViewById(R.id.ivalue);
                                    TextView tvvaluelabel = (TextView) view.findViewById(R.id.valuelabel);
                                    TextView tvquantity = (TextView) view.findViewById(R.id.quantity);
                                    TextView tvmessage = (TextView) view.findViewById(R.id.message);

                                    // price is shown in đồng, and value is shown beside "Thẻ"
                                    // followed by the telco_name from the reply.
                                    tvamount.setText(NumberFormatter.formatInt(price) + " đ");
                                    tivalue.setText(NumberFormatter.formatInt(value));
                                    tvquantity.setText(quantity + "");
                                    tvmessage.setText(message);
                                    tvvaluelabel.setText("Thẻ " + carrierLabel);

                                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                    builder.title("Đã gửi yêu cầu mua thẻ!");
                                    builder.customView(view, true);
                                    builder.positiveText("Tiếp tục mua thẻ");

                                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // The positive button closes the hosting activity and
                                            // returns to the screen that started it.
                                            getActivity().finish();
                                        }
                                    });

                                    // A positive require_deposit opens DepositFragment for that
                                    // amount instead of the result dialog, and the password field
                                    // keeps its text.
                                    if (deposit > 0) {
                                        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                        intent.putExtra("fragment", DepositFragment.class.getName());
                                        intent.putExtra("amount", deposit);
                                        intent.putExtra("title", "Thanh toán");
                                        startActivity(intent);
                                    } else {
                                        builder.show();
                                        passwordInput.setText("");
                                    }
                                } catch (Exception e) {
                                    // just igonre caught any exception
                                }

                            }
                        }.start();
                    } else {
                        // A status other than 1 shows the server message in the same alert with a
                        // close button.
                        alert.setTitleText("Thông báo");
                        alert.setContentText(message);
                        alert.setConfirmText("Đóng");
                        alert.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    }
                } catch (Exception e) {
                    // Any JSON or view error above leaves a generic error message in the alert.
                    e.printStackTrace();
                    alert.setTitleText("Thông báo");
                    alert.setContentText("Lỗi! Vui lòng thử lại sau");
                    alert.setConfirmText("Đóng");
                    alert.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }
                return false;
            }
        });
        // Logged right after the call is made, so every attempt that passed the password check is
        // recorded whatever the reply.
        ApplicationController.getInstance().logEvent(EventNames.CATEGORY_PAYMENT, EventNames.ACTION_BUY_CARD, request.getAmount() + " " + request.getName() + " " + request.getQuantity());
    }

    /**
     * Sends a phone top-up. Unlike the card path, it uses a separate MaterialDialog for progress
     * and reports errors with a Snackbar or a Toast.
     */
    public void submitTopupRequest() {
        final TextInputLayout passwordInputLayout = (TextInputLayout) rootView.findViewById(R.id.password_input);
        String password = passwordInput.getText().toString();
        if (ApplicationController.getInstance().getAccount().isPasswordRequired() && password.equals("")) {
            passwordInputLayout.setErrorEnabled(true);
            passwordInputLayout.setError("Bạn chưa nhập mật khẩu");
            return;
        } else {
            passwordInputLayout.setErrorEnabled(false);
        }

        final MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(getActivity());
        progressBuilder.title("Đang gửi yêu cầu");
        progressBuilder.content("Vui lòng chờ...");
        progressBuilder.progress(true, 0);
        progressBuilder.cancelable(false);
        final MaterialDialog progressDialog = progressBuilder.show();

        // The chosen type is saved as the default both in memory and through UserInfoStore before
        // sending, so it is kept even if the request fails.
        ApplicationController.getInstance().getUserInfo().setTopupType(request.getRequestType());
        UserInfoStore.setDefaultTopupType(getActivity(), request.getRequestType());

        // The API takes the debit flag as 1 or 0.
        int d = request.isDebit() ? 1 : 0;

        ApiService.requestTopup(getActivity(), request.getRequestType(), request.getAmount(), d, phoneNumber, paidType, AppUtils.md5(password), new JsonCallback() {
            @Override
            public void onClose() {
                progressDialog.dismiss();
                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(final JSONObject object) {
                // Dismissed first so that every path below, early returns included, leaves no
                // spinner on screen.
                progressDialog.dismiss();
                try {
                    if (!isAdded() || getActivity() == null) {
                        // has already quit
                        return false;
                    }

                    if (!ApiService.checkSession(getActivity(), object)) {
                        // xem như đã đăng xuất
                        Intent intent = new Intent(getActivity(), MainActivity2.class);
                        intent.putExtra("fragment", LoginFragment.class.getName());
                        startActivity(intent);
                        getActivity().finish();
                        return false;
                    }

                    int status = object.getInt("status");
                    String message = object.getString("message");

                    if (status == 1) {
                        // Cleared only on success, so a failed attempt keeps the typed password
                        // for a retry.
                        passwordInput.setText("");
                        JSONObject data = object.getJSONObject("data");
                        final int price = data.getInt("price");
                        String message2 = data.getString("message");
                        final int value = data.getInt("value");
                        final String type = data.getString("type");
                        final String number = data.getString("number");
                        int repeat = data.getInt("repeat");
                        final int deposit = data.getInt("require_deposit");
                        final int prepaid = data.getInt("prepaid");
                        // Time is optional and in seconds; 0 marks it as absent and keeps the time
                        // row hidden below.
                        final long time = data.has("time") ? data.getLong("time") : 0;
                        View view = getActivity().getLayoutInflater().inflate(R.layout.topup_request_result, null, false);
                        TextView tvamount = (TextView) view.findViewById(R.id.amount);
                        TextView tivalue = (TextView) view.findViewById(R.id.ivalue);
                        TextView tvnumber = (TextView) view.findViewById(R.id.number);
                        TextView tvtype = (TextView) view.findViewById(R.id.type);
                        TextView tvrepeat = (TextView) view.findViewById(R.id.repeat);
                        TextView tvtime = (TextView) view.findViewById(R.id.time);
                        TextView tvmessage = (TextView) view.findViewById(R.id.message);
                        TextView tvsubs_type = (TextView) view.findViewById(R.id.subs_type);
                        tvamount.setText(NumberFormatter.formatInt(price) + " đ");
                        tivalue.setText(NumberFormatter.formatInt(value));
                        // A type that getTopupLabel does not recognise is shown as empty text.
                        tvtype.setText(CardRequest.getTopupLabel(type));
                        tvnumber.setText(CardNumberFormatter.formatCardNumber(number));
                        // Any prepaid value other than 1 is shown as a postpaid number.
                        tvsubs_type.setText(prepaid == 1 ? "Số trả trước" : "Số trả sau");

                        // The monthly repeat note is shown only for a promo top-up whose repeat is
                        // 1.
                        if (repeat == 1 && type.equals(CardRequest.TOPUP_PROMO)) {
                           tvrepeat.setText("(lặp lại hàng tháng)");
                           tvrepeat.setVisibility(View.VISIBLE);
                        } else  {
                            tvrepeat.setVisibility(View.GONE);
                        }

                        tvmessage.setText(message2);
                        // A slow top-up with a known time swaps the type row for the time row and
                        // hides the repeat note; with time 0 the type row stays and the time row
                        // is hidden.
                        if (type.equals(CardRequest.TOPUP_SLOW) && time != 0) {
                            tvtype.setVisibility(View.GONE);
                            tvtime.setVisibility(View.VISIBLE);
                            tvtime.setText("Thời gian nạp trước: " + dateFormat.format(new Date(time * 1000)));
                            tvrepeat.setVisibility(View.GONE);
                        } else {
                            tvtime.setVisibility(View.GONE);
                        }

                        // A positive require_deposit skips the result dialog and opens
                        // DepositFragment with that amount.
                        if (deposit > 0) {
                            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                            intent.putExtra("fragment", DepositFragment.class.getName());
                            intent.putExtra("amount", deposit);
                            intent.putExtra("title", "Thanh toán");
                            startActivity(intent);
                        } else {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("Yêu cầu nạp thẻ thành công!");
                            builder.customView(view, true);

                            builder.positiveText("Nạp cho SĐT khác");
                            // The positive button finishes the activity, the negative one opens
                            // TransactionFragment with the history and then finishes, and the
                            // neutral handler opens DepositFragment with the reply's deposit.
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onAny(MaterialDialog dialog) {
                                    super.onAny(dialog);
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                    getActivity().finish();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                    intent.putExtra("fragment", TransactionFragment.class.getName());
                                    startActivity(intent);
                                    getActivity().finish();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                    dialog.dismiss();
                                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                    intent.putExtra("fragment", DepositFragment.class.getName());
                                    intent.putExtra("amount", deposit);
                                    intent.putExtra("title", "Thanh toán");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });

                            // Set after the callback but before show, so the negative button is
                            // present when the dialog appears.
                            builder.negativeText("Xem lịch sử giao dịch");
                            builder.show();
                        }

                        return true;
                    }

                    // A PWERR code reveals the reset-password row; errors while reading code are
                    // ignored.
                    try {
                        if (object.has("code")) {
                            String code = object.getString("code");
                            if (code.equals("PWERR")) {
                                resetPasswordView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {

                    }

                    try {
                        // The Snackbar needs a usable root view; if it throws, a Toast with a
                        // generic message is shown instead.
                        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // Any parse failure in the reply, such as a missing data field, falls back to
                    // a generic Toast.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Logged on every attempt that passes the password check, whatever the reply; phoneNumber
        // must be non-null here because toString() is called on it.
        ApplicationController.getInstance().logEvent(EventNames.CATEGORY_PAYMENT, EventNames.ACTION_TOPUP, request.getRequestType() + " " +request.getAmount() + " " + request.isDebit() + " " + phoneNumber.toString() + " " +paidType);
    }

    /**
     * Sets the visible rows for the request. The password row is hidden when the account does not
     * require one, and with no request only that step runs.
     */
    public void bindRequestViews() {

        if (!ApplicationController.getInstance().getAccount().isPasswordRequired()) {
            LinearLayout llConfirm = (LinearLayout) rootView.findViewById(R.id.password_layout);
            llConfirm.setVisibility(View.GONE);
        }
        if (request != null) {
            // A card purchase hides the payment-kind, request-type and phone rows, and fills the
            // carrier row from the description and the quantity row.
            if (this.request.getRequestType().equals(CardRequest.CARD_PURCHASE)) {
                LinearLayout llpaidtype = (LinearLayout) rootView.findViewById(R.id.ll_paid_type);
                llpaidtype.setVisibility(View.GONE);
                LinearLayout llRequest = (LinearLayout) rootView.findViewById(R.id.ll_request_type);
                llRequest.setVisibility(View.GONE);
                LinearLayout llphone = (LinearLayout) rootView.findViewById(R.id.ll_phonenumber_name);
                llphone.setVisibility(View.GONE);
                LinearLayout llphonenumber = (LinearLayout) rootView.findViewById(R.id.ll_phone_number);
                llphonenumber.setVisibility(View.GONE);


                // Prefills the e-mail field from the account, so getDisplayTitle sends that
                // address unless the user edits it.
                if (ApplicationController.getInstance().getAccount().getEmail() != null) {
                    emailInput.setText(ApplicationController.getInstance().getAccount().getEmail());
                }
                carrierText.setText(this.request.getDescription());
                quantityText.setText(this.request.getQuantity() + "");
            } else {

                // Ẩn bỏ ko dùng đến
                LinearLayout llEmail = (LinearLayout) rootView.findViewById(R.id.ll_email);
                // Top-ups hide the e-mail, quantity and carrier rows; the time row is made visible
                // only for slow top-ups.
                llEmail.setVisibility(View.GONE);
                LinearLayout llQuantity = (LinearLayout) rootView.findViewById(R.id.ll_quatity);
                llQuantity.setVisibility(View.GONE);
                LinearLayout llCarrier = (LinearLayout) rootView.findViewById(R.id.ll_carrier);
                llCarrier.setVisibility(View.GONE);
                LinearLayout llTime = (LinearLayout) rootView.findViewById(R.id.ll_time);


                // TOPUP_FAST and TOPUP_SLOW get their own labels; every other type,
                // TOPUP_POSTPAID_SLOW included, falls to the promo label.
                if (this.request.getRequestType().equals(CardRequest.TOPUP_FAST)) {
                    requestTypeText.setText("Nạp ngay");
                } else if (this.request.getRequestType().equals(CardRequest.TOPUP_SLOW)) {
                    requestTypeText.setText("Nạp chậm");
                    llTime.setVisibility(View.VISIBLE);
                    TextView txtTime = (TextView) rootView.findViewById(R.id.txt_time);
                    txtTime.setText(time);
                } else {
                    requestTypeText.setText("Nạp vào khuyến mại");
                }
            }
            // The name row shows the request amount and the total row shows the request's count
            // field, both formatted with NumberFormatter.formatInt and followed by " VND".
            nameText.setText(NumberFormatter.formatInt(this.request.getAmount()) + " VND");
            totalText.setText(NumberFormatter.formatInt(this.request.getCount()) + " VND");
            phoneText.setText(phoneNumber);
            // paidType 1 shows prepaid; 2, or 0 when the argument was missing, shows postpaid.
            if (paidType == 1) {
                paidTypeText.setText("Trả trước");
            } else {
                paidTypeText.setText("Trả sau");
            }
        }
    }

    @Override
    public String getTitle() {
        return "Xác nhận";
    }
}
