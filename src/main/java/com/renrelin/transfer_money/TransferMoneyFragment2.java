/*
 * Shows the confirmation step of a money transfer and drives its server round trips. The
 * Transfer_item passed in the arguments fills the sender, receiver and fee views, and calculateFee
 * asks the server for the fee and rewrites the fee rows. The transfer button then walks a fixed
 * chain. A password dialog feeds submitTransfer, whose request_id feeds an OTP dialog handled by
 * requestOtp, whose new request_id feeds a second OTP dialog handled by verifyOtp, which swaps the
 * form for the result panel. The passwordLocked and otpLocked fields are set by the server's PWMAX
 * and OTPMAX codes and turn the dialog buttons into exits.
 */
package com.renrelin.transfer_money;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Expects a Parcelable Transfer_item under the argument key "data". When the arguments are
 * missing, transferItem stays null and getDisplayTitle fills only the account rows.
 */
public class TransferMoneyFragment2 extends BaseFragment {
    private NestedScrollView scrollView;
    /**
     * Grouping format built in onCreateView. In a locale that groups with commas, 1500000 formats
     * as "1,500,000". It must exist before getDisplayTitle or any server callback formats with it.
     */
    private DecimalFormat moneyFormat;
    private RippleView homeButton, newTransferButton, transferButton;
    /**
     * Hidden result panel. The final branches of submitTransfer, requestOtp and verifyOtp hide
     * scrollView and show this panel instead.
     */
    private LinearLayout resultLayout;
    private TextView balanceText, mobileText, amountText, accountText, fullNameText, totalText, feeText, gtttText, typeText, receiverNameText, receiverMobileText, receiverGtttText, receiverAddressText, commissionText;
    private TextView resultText;
    private ImageView resultImage;
    /**
     * Set once the server answers PWMAX or OTPMAX. Nothing in this class resets them, so for the
     * rest of the fragment's life the matching dialog button ends the flow instead of sending
     * another attempt.
     */
    private boolean passwordLocked = false, otpLocked = false;

    /**
     * The transfer being confirmed. calculateFee writes the server's fee figures into it, and
     * submitTransfer sends it to createTransfer.
     */
    private Transfer_item transferItem;

    /**
     * Public no-argument constructor, which the framework uses when it re-creates the fragment.
     * The transfer arrives through the arguments instead.
     */
    public TransferMoneyFragment2() {
    }

    /**
     * Opens LoginFragment inside a SingleFragmentActivity for a result, with request code 1. Each
     * LOGIN_FAIL branch in this class calls this.
     */
    private void openCardFragment2() {
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(intent, 1);
    }

    /**
     * Fills the form from the logged-in account and from transferItem, then starts the fee
     * request. It dereferences moneyFormat and the view fields, so it may only run after
     * onCreateView has bound them.
     */
    public void getDisplayTitle() {
        User user = ApplicationController.getInstance().getAccount();

        if (user != null) {
            accountText.setText(user.getEmail());
            // The balance uses the same grouping: with comma grouping, a balance of 250000 shows
            // as "250,000 VND".
            balanceText.setText(moneyFormat.format(user.getBalance()) + " VND");
        }

        if (transferItem != null) {
            fullNameText.setText(transferItem.getPhone());
            mobileText.setText(transferItem.getName());
            amountText.setText(moneyFormat.format(transferItem.getAmount()) + " VND");
            gtttText.setText(transferItem.getEmail());
            // quantity carries the transfer type here. TRANSFER_AT_DESK selects the
            // receive-at-counter label, and every other value selects the receive-at-home label.
            if (transferItem.quantity == TransferType.TRANSFER_AT_DESK) {
                typeText.setText("Nhận tại quầy");
            } else {
                typeText.setText("Nhận tại nhà");
            }

            receiverNameText.setText(transferItem.getReceiverPhone());
            receiverMobileText.setText(transferItem.getReceiverName());
            receiverGtttText.setText(transferItem.getWardName());
            receiverAddressText.setText(transferItem.getFullAddress());

            // Sends the fee request. The three rows set just after it show whatever fee values
            // transferItem already holds, and the callback in calculateFee rewrites the same rows
            // when the server answers.
            calculateFee(transferItem);

            commissionText.setText(moneyFormat.format(transferItem.getFee()) + " VND");
            feeText.setText(moneyFormat.format(transferItem.getDiscount()) + " VND");
            // Total is amount plus discount, where discount holds the server's "fee". An amount of
            // 1000000 with a fee of 20000 shows "1,020,000 VND". The commission row is not added
            // in.
            totalText.setText(String.valueOf(moneyFormat.format(transferItem.getAmount() + transferItem.getDiscount())) + " VND");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((getActivity() != null) && (resultCode == 1001)) {
            data.getStringExtra("token");
            data.getIntExtra("id", 0);
            data.getIntExtra("balance", 0);
            data.getStringExtra("email");
            data.getStringExtra("phone");
            data.getBooleanExtra("isPasswordSet", true);
            data.getIntExtra("isCTV", 0);
            data.getIntExtra("ctvRefer", 0);
            data.getStringExtra("userName");
            data.getStringExtra("fbId");
            data.getStringExtra("bank_code");
            data.getStringExtra("bank_card_number");
            data.getStringExtra("province");
            data.getStringExtra("district");
            data.getStringExtra("commune");
            data.getStringExtra("address");
            data.getStringExtra("full_address");
            data.getIntegerArrayListExtra("area");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so transferItem is read from "data" by the time
        // getDisplayTitle fills the form.
        if (getArguments() != null) {
            transferItem = getArguments().getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here, before getDisplayTitle runs at the end of this method, because
        // getDisplayTitle formats with it.
        moneyFormat = new DecimalFormat("###,###");
        View rootView = inflater.inflate(R.layout.fragment_3step_transfer_money, container, false);
        scrollView = rootView.findViewById(R.id.main);
        homeButton = rootView.findViewById(R.id.home);
        newTransferButton = rootView.findViewById(R.id.newTransfer);
        resultLayout = rootView.findViewById(R.id.result);
        resultText = rootView.findViewById(R.id.txt_result);
        accountText = rootView.findViewById(R.id.s_account);
        balanceText = rootView.findViewById(R.id.s_balance);
        fullNameText = rootView.findViewById(R.id.s_fullname);
        mobileText = rootView.findViewById(R.id.s_mobile);
        amountText = rootView.findViewById(R.id.s_amount);
        gtttText = rootView.findViewById(R.id.s_gttt);
        typeText = rootView.findViewById(R.id.type);
        TextView nhan_quay = rootView.findViewById(R.id.nhan_quay);
        receiverNameText = rootView.findViewById(R.id.r_fullname);
        receiverMobileText = rootView.findViewById(R.id.r_mobile);
        receiverGtttText = rootView.findViewById(R.id.r_gttt);
        receiverAddressText = rootView.findViewById(R.id.r_address);
        feeText = rootView.findViewById(R.id.money_fee);
        totalText = rootView.findViewById(R.id.total_money);
        TextView r_No_address = rootView.findViewById(R.id.r_No_address);
        transferButton = rootView.findViewById(R.id.transfer);
        resultImage = rootView.findViewById(R.id.img_result);
        commissionText = rootView.findViewById(R.id.s_commission_money);

        // Each click opens a fresh password dialog, which starts the password, OTP and
        // confirmation chain.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptPassword(transferItem);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local "finish_activity" broadcast goes out before this fragment finishes its
                // own host, so any receiver registered for that action can close as well.
                Intent intent = new Intent("finish_activity");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                getActivity().finish();
            }
        });

        newTransferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this step with TransferMoneyFragment and a new empty Transfer_item
                // under "data", starting a fresh transfer in the same activity.
                Intent intent = new Intent();
                intent.putExtra("data", new Transfer_item());
                ((SingleFragmentActivity) getActivity()).showFragment(TransferMoneyFragment.class.getName(), intent);
            }
        });

        // Runs last, once every view above is bound.
        getDisplayTitle();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getTitle() {
        return "Chuyển tiền";
    }

    /**
     * Builds the password dialog. Its done button sends the trimmed password to submitTransfer, or
     * ends the flow once passwordLocked is set.
     */
    private void promptPassword(Transfer_item transferItem) {
        final int[] counter = {0};
        // The one-element array gives the anonymous listeners below a final handle on the dialog.
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = new Dialog(getActivity());
        dialog[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = dialog[0].getWindow().getAttributes();
        dialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // There is no dimming behind the dialog, and the transparent window background leaves only
        // the layout's own drawing visible.
        lpWindow.dimAmount = 0.0f;
        dialog[0].setContentView(R.layout.dialog_cash_out_password);
        dialog[0].getWindow().setAttributes(lpWindow);
        // Back and outside touches cannot cancel it, so the close icon and the done button are the
        // only ways out.
        dialog[0].setCancelable(false);
        // Set after setContentView so the window spans the screen width and wraps its height.
        dialog[0].getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        EditText inputPassword = dialog[0].findViewById(R.id.dialog_password);
        TextView buttonDone = dialog[0].findViewById(R.id.button_password);
        TextView tvTitle = dialog[0].findViewById(R.id.tvTitle);
        tvTitle.setText("NHẬP MẬT KHẨU");

        ImageView vClose = dialog[0].findViewById(R.id.vClose);
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog[0].dismiss();
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!passwordLocked) {
                    // Whitespace around the password is trimmed before submitTransfer hashes it.
                    // An empty entry is still sent.
                    submitTransfer(view, dialog[0], inputPassword.getText().toString().trim());
                } else {
                    // Too many wrong passwords: close the flow and log out
                    Intent intent = new Intent("finish_activity");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    ApplicationController.getInstance().logout(true);
                    dialog[0].dismiss();
                }
            }
        });

        dialog[0].show();
    }

    /**
     * Asks the server for the fee based on transferItem's type, amount, sender ward and receiver
     * ward, with a loading overlay shown until the callback answers. On status 1 it stores the
     * server's fee, s_commission and r_commission in transferItem and rewrites the fee, commission
     * and total rows.
     */
    private boolean calculateFee(Transfer_item transferItem) {
        ((SingleFragmentActivity) getActivity()).showLoading("Đang tính phí");
        final boolean[] status = {false};

        // The amount goes as a plain decimal string, so 1500000 becomes "1500000", without the
        // grouping used on screen.
        ApiService.getTransferFee(this.getActivity(), transferItem.quantity, String.valueOf(transferItem.getAmount()), transferItem.getSenderWard(), transferItem.getWard(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject response) {
                // The overlay is hidden before the isAdded check, so it comes down even when the
                // fragment is no longer added.
                if (getActivity() != null) {
                    ((SingleFragmentActivity) getActivity()).hideLoading();
                }

                if (TransferMoneyFragment2.this.isAdded() && getActivity() != null) {
                    try {
                        // A missing status, code or message key throws and lands in the catch,
                        // which only prints the trace. The rows then keep their earlier values.
                        int status = response.getInt("status");
                        String error_code = response.getString("code");
                        String error_message = response.getString("message");

                        // Status 0 with LOGIN_FAIL sends the user to the login screen. Any other
                        // non-1 status shows the server's message in a snackbar.
                        if (status == 0 && error_code.equals("LOGIN_FAIL")) {
                            openCardFragment2();
                        } else if (status == 1) {
                            JSONObject jsonRoot = response.getJSONObject("data");

                            // The server's fee goes into discount, s_commission into fee, and
                            // r_commission into updatedTime. The rows below read them back through
                            // those getters.
                            transferItem.setDiscount(jsonRoot.getLong("fee"));
                            transferItem.setFee(jsonRoot.getLong("s_commission"));
                            transferItem.setUpdatedTime(jsonRoot.getLong("r_commission"));

                            feeText.setText(moneyFormat.format(transferItem.getDiscount()) + " VND");
                            commissionText.setText(moneyFormat.format(transferItem.getFee()) + " VND");
                            // Total again adds only discount and amount, matching getDisplayTitle.
                            totalText.setText(String.valueOf(moneyFormat.format(transferItem.getDiscount() + transferItem.getAmount())) + " VND");

                        } else {
                            Snackbar.make(getView(), error_message, Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return false;
            }

            @Override
            public void onClose() {
                // onClose hides the overlay and shows a fee-error snackbar. Each step is guarded
                // so neither runs against a detached fragment.
                if (getActivity() != null) {
                    ((SingleFragmentActivity) getActivity()).hideLoading();
                }
                if (getView() != null) {
                    Snackbar.make(getView(), "Lỗi tính phí chuyển tiền", Snackbar.LENGTH_SHORT).show();
                }
                status[0] = false;
            }
        });

        return status[0];
    }

    /**
     * Sends transferItem with the MD5 of the password to createTransfer, behind a non-cancelable
     * progress dialog. On status 1 it opens an OTP dialog bound to the returned request_id and
     * closes the password and progress dialogs. The listed error codes keep the password dialog
     * open, with the server message in its guide text.
     */
    public void submitTransfer(final View anchor, final Dialog dialog, String pass) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        // Indeterminate progress: the max of 0 plays no part in that mode.
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog1 = builder.build();
        dialog1.show();

        // The password travels only as AppUtils.md5(pass). transferItem here is the field, not
        // promptPassword's argument.
        ApiService.createTransfer(getActivity(), transferItem, AppUtils.md5(pass), new JsonCallback() {
            @Override
            public void onClose() {
                // onClose removes both the progress and password dialogs, so a retry starts again
                // from the transfer button.
                dialog1.dismiss();
                dialog.dismiss();
                Snackbar.make(anchor, "Chuyển tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                if (isAdded() && (getActivity() != null)) {
                    try {
                        int status = response.getInt("status");
                        String error_code = response.getString("code");
                        String error_message = response.getString("message");

                        // Looked up in the password dialog before branching. The PWERR,
                        // INVALID_PARAMS and PWMAX branches write the server message into it.
                        TextView txt_guide = (TextView) dialog.findViewById(R.id.txt_guide);

                        if (status == 1) {
                            JSONObject jsonRoot = response.getJSONObject("data");
                            // request_id ties the OTP entered next to this pending transfer, and
                            // requestOtp sends it back.
                            String requestId = jsonRoot.getString("request_id");

                            Dialog dialogOtp = new Dialog(getActivity());
                            dialogOtp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            WindowManager.LayoutParams lpWindow = dialogOtp.getWindow().getAttributes();
                            dialogOtp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            lpWindow.dimAmount = 0.0f;
                            dialogOtp.setContentView(R.layout.dialog_cash_out_password);
                            dialogOtp.getWindow().setAttributes(lpWindow);
                            dialogOtp.setCancelable(false);
                            dialogOtp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            EditText dialog_password = dialogOtp.findViewById(R.id.dialog_password);
                            // A numeric keypad and an 8-character cap turn the reused password
                            // layout into an OTP field. The filter drops a ninth digit.
                            dialog_password.setInputType(InputType.TYPE_CLASS_NUMBER);
                            dialog_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            TextView buttonDone = dialogOtp.findViewById(R.id.button_password);
                            TextView tvTitle = dialogOtp.findViewById(R.id.tvTitle);
                            tvTitle.setText("NHẬP MÃ XÁC THỰC");
                            TextView txtGuide = dialogOtp.findViewById(R.id.txt_guide);
                            // On success the server's message becomes the OTP hint rather than an
                            // error.
                            txtGuide.setText(error_message);

                            ImageView vClose = dialogOtp.findViewById(R.id.vClose);
                            vClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                    dialogOtp.dismiss();
                                }
                            });

                            buttonDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!otpLocked) {
                                        // The OTP is sent untrimmed, unlike the password.
                                        requestOtp(view, dialogOtp, requestId, dialog_password.getText().toString());
                                    } else {
                                        finishActivity();
                                    }
                                }
                            });

                            // The OTP dialog is shown before the password and progress dialogs are
                            // dismissed.
                            dialogOtp.show();
                            dialog.dismiss();
                            dialog1.dismiss();
                        } else if (status == 0 && error_code.equals("LOGIN_FAIL")) {
                            dialog1.dismiss();
                            openCardFragment2();
                        } else if (status == 0 && error_code.equals("PWERR")) {
                            // PWERR and INVALID_PARAMS close only the progress dialog and leave
                            // the password dialog open for another try.
                            dialog1.dismiss();
                            txt_guide.setText(error_message);
                            Snackbar.make(anchor, error_message, Snackbar.LENGTH_SHORT).show();
                        } else if (status == 0 && error_code.equals("INVALID_PARAMS")) {
                            dialog1.dismiss();
                            txt_guide.setText(error_message);
                            Snackbar.make(anchor, error_message, Snackbar.LENGTH_SHORT).show();
                        } else if (status == 0 && error_code.equals("PWMAX")) {
                            dialog1.dismiss();
                            // After PWMAX the same dialog's button reads ĐÓNG. Its listener in
                            // promptPassword checks passwordLocked on every click, so the next
                            // click takes the logout path.
                            passwordLocked = true;
                            TextView dialogButton = dialog.findViewById(R.id.button_password);
                            dialogButton.setText("ĐÓNG");
                            txt_guide.setText(error_message);
                        } else {
                            // Any other answer is final: both dialogs close and the result panel
                            // shows the failure with the server message.
                            dialog.dismiss();
                            dialog1.dismiss();

                            String dialog_desc = response.getString("message");

                            Snackbar.make(anchor, dialog_desc, Snackbar.LENGTH_SHORT).show();

                            scrollView.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultText.setText("Giao dịch không thành công.\n" + dialog_desc);
                            resultImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vnp_cancel));
                        }
                    } catch (Exception e) {
                        // A malformed answer closes only the progress dialog and reports a
                        // connection error. The password dialog stays open.
                        dialog1.dismiss();
                        Snackbar.make(anchor, "Chuyển tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });
    }

    /**
     * Final step: sends the second OTP, with the request_id from requestOtp, to
     * createTransferConfirm. Success, LOGIN_FAIL and any unrecognised answer end on the result
     * panel. OTPERR and OTPMAX return early and keep the OTP dialog open.
     */
    public void verifyOtp(final View anchor, final Dialog dialog, String requestId, String cashOutCheckCode) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog1 = builder.build();

        dialog1.show();
        ApiService.createTransferConfirm(getActivity(), cashOutCheckCode, requestId, new JsonCallback() {
            @Override
            public void onClose() {
                // Here onClose dismisses both dialogs without showing any message.
                dialog1.dismiss();
                dialog.dismiss();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                if (isAdded() && (getActivity() != null)) {
                    // The progress dialog closes before any branch, so every outcome below has
                    // already dropped it.
                    dialog1.dismiss();
                    try {
                        int status = response.getInt("status");
                        String error_code = response.getString("code");
                        String error_message = response.getString("message");

                        if (status == 1) {
                            dialog.dismiss();

                            try {
                                long transfer_amount = transferItem.getAmount();

                                SpannableStringBuilder builder = new SpannableStringBuilder();

                                // The success text colours the amount and the receiver phone with
                                // colorPrimary. With an amount of 500000, the coloured part is
                                // "500,000 VND".
                                String mFeeCashOut = moneyFormat.format(transfer_amount) + " VND";
                                Spannable accountNumberSpannable = new SpannableString(mFeeCashOut);
                                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to the
                                // text appended after each span.
                                accountNumberSpannable.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, mFeeCashOut.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                Spannable mTotal = new SpannableString(transferItem.getReceiverPhone());
                                mTotal.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)), 0, transferItem.getReceiverPhone().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                builder.append("Quý khách đã thực hiện chuyển tiền thành công ");
                                builder.append(accountNumberSpannable);
                                builder.append(" cho ");
                                builder.append(mTotal);
                                builder.append(". Quý khách hãy chờ kết quả giao tiền đến người nhận.");

                                resultImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vnp_ok));
                                resultText.setText(builder);
                            } catch (Exception e) {
                                // Plain-text fallback when the styled message cannot be built
                                String mNotiApp = "Quý khách đã thực hiện chuyển tiền thành công" + transferItem.getAmount() + " VND cho " + transferItem.getReceiverPhone()
                                        + ". Quý khách hãy chờ kết quả giao tiền đến người nhận.";

                                resultImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vnp_ok));
                                resultText.setText(mNotiApp);
                            }
                        } else if (status == 0 && error_code.equals("LOGIN_FAIL")) {
                            dialog.dismiss();
                            openCardFragment2();
                        } else if (status == 0 && error_code.equals("OTPERR")) {
                            // OTPERR writes the message into the OTP dialog and returns at once,
                            // skipping the panel switch so the user can retype.
                            TextView dialogMessage = (TextView) dialog.findViewById(R.id.txt_guide);
                            dialogMessage.setText(error_message);
                            Snackbar.make(anchor, error_message, Snackbar.LENGTH_SHORT).show();
                            return false;
                        } else if (status == 0 && error_code.equals("OTPMAX")) {
                            TextView txt_guide = dialog.findViewById(R.id.txt_guide);
                            txt_guide.setText(error_message);

                            TextView buttonPassword = dialog.findViewById(R.id.button_password);
                            buttonPassword.setText("ĐÓNG");
                            // From here the dialog's button reads ĐÓNG. requestOtp's listener
                            // checks otpLocked on each click and then calls finishActivity instead
                            // of verifying.
                            otpLocked = true;

                            return false;
                        } else {
                            // Unrecognised codes close the OTP dialog and show the server message
                            // as the failure text.
                            dialog.dismiss();

                            resultImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vnp_cancel));
                            resultText.setText(error_message);
                        }
                        // Reached after the success, LOGIN_FAIL and fallback branches. It swaps
                        // the form for the result panel.
                        scrollView.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When the fragment is no longer added, the OTP dialog is still dismissed so
                    // it is not left on screen.
                    dialog.dismiss();
                }

                return false;
            }
        });
    }

    /**
     * Middle step: sends the first OTP and the request_id from submitTransfer to
     * createTransferPreConfirm. On status 1 the server issues a new request_id, and a second OTP
     * dialog, wired to verifyOtp, replaces the first. OTPERR, OTPMAX and INVALID_PARAMS keep the
     * current dialog open.
     */
    public void requestOtp(final View anchor, final Dialog dialog, String requestID, String otp) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog1 = builder.build();

        dialog1.show();

        ApiService.createTransferPreConfirm(getActivity(), requestID, otp, new JsonCallback() {
            @Override
            public void onClose() {
                // A connection failure closes both dialogs, so the chain must be restarted from
                // the transfer button.
                dialog.dismiss();
                dialog1.dismiss();
                Snackbar.make(anchor, "Chuyển tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                if (isAdded() && (getActivity() != null)) {
                    try {
                        int status = response.getInt("status");
                        String error_code = response.getString("code");
                        String error_message = response.getString("message");

                        if (status == 1) {
                            // The first OTP dialog is dismissed before the second is built.
                            dialog.dismiss();

                            JSONObject jsonRoot = response.getJSONObject("data");
                            // verifyOtp confirms this newer request_id, not the one returned by
                            // submitTransfer.
                            String requestId = jsonRoot.getString("request_id");

                            Dialog dialogOtp = new Dialog(getActivity());
                            dialogOtp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            WindowManager.LayoutParams lpWindow = dialogOtp.getWindow().getAttributes();
                            dialogOtp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            lpWindow.dimAmount = 0.0f;
                            dialogOtp.setContentView(R.layout.dialog_cash_out_password);
                            dialogOtp.getWindow().setAttributes(lpWindow);
                            dialogOtp.setCancelable(false);
                            dialogOtp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            EditText dialogPassword = (EditText) dialogOtp.findViewById(R.id.dialog_password);
                            dialogPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
                            dialogPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                            TextView buttonDone = (TextView) dialogOtp.findViewById(R.id.button_password);
                            TextView tvTitle = (TextView) dialogOtp.findViewById(R.id.tvTitle);
                            tvTitle.setText("NHẬP MÃ XÁC THỰC");
                            TextView txt_guide = (TextView) dialogOtp.findViewById(R.id.txt_guide);
                            txt_guide.setText(error_message);

                            ImageView vClose = (ImageView) dialogOtp.findViewById(R.id.vClose);
                            vClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                    dialogOtp.dismiss();
                                }
                            });

                            buttonDone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the shared otpLocked flag on each click. Once
                                    // verifyOtp sees OTPMAX, the next click closes the dialogs and
                                    // calls finishActivity.
                                    if (!otpLocked) {
                                        verifyOtp(view, dialogOtp, requestId, dialogPassword.getText().toString());
                                    } else {
                                        dialog1.dismiss();
                                        dialogOtp.dismiss();

                                        finishActivity();
                                    }
                                }
                            });

                            dialogOtp.show();

                            // The progress dialog is dismissed only after the new OTP dialog is
                            // shown.
                            dialog1.dismiss();
                        } else if (status == 0 && error_code.equals("LOGIN_FAIL")) {
                            dialog1.dismiss();
                            openCardFragment2();
                        } else if (status == 0 && error_code.equals("OTPERR")) {
                            dialog1.dismiss();
                            TextView txt_guide = (TextView) dialog.findViewById(R.id.txt_guide);
                            txt_guide.setText(error_message);
                            Snackbar.make(anchor, error_message, Snackbar.LENGTH_SHORT).show();
                        } else if (status == 0 && error_code.equals("OTPMAX")) {
                            dialog1.dismiss();
                            TextView txt_guide = (TextView) dialog.findViewById(R.id.txt_guide);
                            txt_guide.setText(error_message);
                            TextView dialogButton = (TextView) dialog.findViewById(R.id.button_password);
                            dialogButton.setText("ĐÓNG");
                            // Locks the first OTP dialog: its listener in submitTransfer now calls
                            // finishActivity on the next click.
                            otpLocked = true;

                            Snackbar.make(anchor, error_message, Snackbar.LENGTH_SHORT).show();
                        } else if (status == 0 && error_code.equals("INVALID_PARAMS")) {
                            dialog1.dismiss();
                            TextView txt_guide = (TextView) dialog.findViewById(R.id.txt_guide);
                            txt_guide.setText(error_message);
                            Snackbar.make(anchor, error_message, Snackbar.LENGTH_SHORT).show();
                        } else {
                            // As in submitTransfer, any unlisted answer closes both dialogs and
                            // ends on the failure panel.
                            dialog1.dismiss();
                            dialog.dismiss();

                            String dialog_desc = response.getString("message");
                            Snackbar.make(anchor, dialog_desc, Snackbar.LENGTH_SHORT).show();

                            scrollView.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultText.setText("Giao dịch không thành công.\n" + dialog_desc);
                            resultImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.vnp_cancel));
                        }
                    } catch (Exception e) {
                        // Parse errors close only the progress dialog, and the OTP dialog stays
                        // open for another attempt.
                        dialog1.dismiss();
                        Snackbar.make(anchor, "Chuyển tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                return false;
            }
        });
    }
}
