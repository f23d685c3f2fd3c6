/*
 * Final step of a cash-in. It shows the amount and card taken from the "data" and "link"
 * arguments, plus the fee, VAT and total fetched from the server, and then submits the request.
 * The server either returns a verification link, which is opened in a WebViewFragment, or an empty
 * link, in which case an OTP dialog appears and its code is sent through cashinConfirm with the
 * returned request id. The otpLocked field and the otpDialog reference are shared by the nested
 * callbacks across retries: OTPERR keeps the dialog open for another try, while OTPMAX locks it so
 * that the next tap closes the screen. A LOGIN_FAIL answer from the fee or submit call opens
 * LoginFragment for result.
 */
package com.renrelin.cashin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.WebViewFragment;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;
import com.renrelin.linkcard.LinkModel;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CashInConfirmFragment extends BaseFragment {

    /**
     * Card chosen on the previous screen; getDisplayTitle, loadFee and submitCashIn read it, and
     * its getIssueDate() value is what both server calls receive for the card.
     */
    public LinkModel linkModel;
    private CashInAmount cashInData;
    private RippleView cashInButton;
    private RippleView homeButton;
    private TextView cardNumberText;
    private TextView bankCodeText;
    private TextView vatText;
    private TextView amountText;
    private TextView feeText;
    private TextView totalText;
    private ImageView bankIconView;
    /**
     * Created in onCreateView before getDisplayTitle formats the amount with it; loadFee's
     * callback uses it too.
     */
    private DecimalFormat amountFormat;
    /**
     * OTP dialog for the current request, kept in a field so the nested confirm callbacks can
     * update its guide text and dismiss it.
     */
    Dialog otpDialog;
    View rootView;
    /**
     * Once OTPMAX sets this, the OTP button stops sending codes and instead closes the dialog and
     * the activity; nothing shown resets it while the fragment lives.
     */
    Boolean otpLocked = false;

    /**
     * Opens a separate SingleFragmentActivity hosting LoginFragment with request code 1; the fee
     * and submit handlers call this when the server answers LOGIN_FAIL.
     */
    private void openLinkCardScreen() {
        Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
        i.putExtra("fragment", LoginFragment.class.getName());
        startActivityForResult(i, 1);
    }

    /**
     * Fills the screen from the arguments: first the amount, then a fee request, then the card
     * fields. Each part is skipped when its argument is null, and loadFee itself does nothing
     * without a card. It must run after onCreateView has bound the views.
     */
    public void getDisplayTitle() {
        if (cashInData != null) {

            amountText.setText(amountFormat.format(cashInData.getValue()) + " VND");

            loadFee(cashInData);
        }
        if (linkModel != null) {
            cardNumberText.setText(AppUtils.maskAllButLastFour(linkModel.getIdentityNumber()));
            bankCodeText.setText(linkModel.getCardNumber());
            // getBankCode() is handed to Glide as the image source and cropped to a circle for the
            // bank icon.
            Glide.with(getActivity()).load(linkModel.getBankCode())
                    .apply(RequestOptions.circleCropTransform()).into(bankIconView);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the fragment has lost its activity are ignored.
        if (getActivity() == null )
            return;

        // Only result code 1001 is looked at; other codes fall through.
        if (resultCode == 1001) {
            String token = data.getStringExtra("token");
            int id = data.getIntExtra("id", 0);
            int balance = data.getIntExtra("balance", 0);
            String email = data.getStringExtra("email");
            String phone = data.getStringExtra("phone");
            boolean isPasswordSet = data.getBooleanExtra("isPasswordSet", true);
            int isCTV = data.getIntExtra("isCTV", 0);

            int ctvRefer = data.getIntExtra("ctvRefer", 0);
            String fullName = data.getStringExtra("userName");
            String userFBId = data.getStringExtra("fbId");
            String bankCode = data.getStringExtra("bank_code");
            String bankCardNumber = data.getStringExtra("bank_card_number");
            String province = data.getStringExtra("province");
            String district = data.getStringExtra("district");
            String commune = data.getStringExtra("commune");
            String address = data.getStringExtra("address");
            String fullAddress = data.getStringExtra("full_address");
            ArrayList<Integer> area = data.getIntegerArrayListExtra("area");
        }
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }



    @Override
    public String getTitle() {
        return "Chuyển tiền";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The previous screen puts the amount under "data" and the card under "link"; a missing or
        // mistyped argument is swallowed here and leaves that field null.
        if (getArguments() != null) {
            try {
                cashInData = (CashInAmount) getArguments().getSerializable("data");
                linkModel = (LinkModel) getArguments().getParcelable("link");
            } catch (Exception ignored) {

            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        amountFormat = new DecimalFormat("###,###");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashin_verify,
                container, false);

        NestedScrollView rootLayout = (NestedScrollView) rootView.findViewById(R.id.main);
        homeButton = (RippleView) rootView.findViewById(R.id.home);

        cashInButton = (RippleView) rootView.findViewById(R.id.cashin);
        LinearLayout resultLayout = (LinearLayout) rootView.findViewById(R.id.result);
        TextView resultView = (TextView) rootView.findViewById(R.id.txt_result);
        bankCodeText = (TextView) rootView.findViewById(R.id.bank_code);
        cardNumberText = (TextView) rootView.findViewById(R.id.card_number);

        bankIconView = (ImageView) rootView.findViewById(R.id.bank_icon);

        feeText = (TextView) rootView.findViewById(R.id.fee);
        vatText = (TextView) rootView.findViewById(R.id.vat);
        totalText = (TextView) rootView.findViewById(R.id.total);
        amountText = (TextView) rootView.findViewById(R.id.amout);

        ImageView resultImageView = (ImageView) rootView.findViewById(R.id.img_result);

        // Bind listener
        cashInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new request with the amount from the arguments; the
                // non-cancelable progress dialog covers the screen while a request runs.
                submitCashIn(cashInData);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends "finish_activity" through LocalBroadcastManager so that receivers
                // registered for that action in this process can close, then finishes this
                // activity as well.
                Intent localIntent = new Intent("finish_activity");
                // Broadcasts the Intent to finish activity
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
                getActivity().finish();

            }
        });

        getDisplayTitle();

        return rootView;
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Sends the amount and card value to cashinRequest behind a non-cancelable progress dialog and
     * routes the answer. Status 1 with a link opens that link for verification, status 1 without a
     * link starts OTP entry, and any other status is split by its code.
     */
    private void submitCashIn(final CashInAmount cashin) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý...");
        builder.content(getActivity().getString(R.string.msg_waiting));

        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog = builder.build();
        dialog.show();

        ApiService.cashinRequest(getActivity(), cashin.getValue(), linkModel.getIssueDate(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject response) {
                // Responses that arrive after the fragment is detached are dropped.
                if (isAdded() && getActivity() != null) {
                    try {
                        int status = response.getInt("status");
                        // code and message are read before status is checked, so a response
                        // missing either key goes to the catch below even on success.
                        String code = response.getString("code");
                        String message = response.getString("message");

                        if (status == 1) {

                            JSONObject data = response.getJSONObject("data");
                            String link = data.getString("link");
                            int requestId = data.getInt("request_id");
                            // A JSON null read with getString comes back as the text "null", so
                            // both that and an empty string mean there is no web link and lead to
                            // OTP entry.
                            if (link.equals("") || link.equals("null")) {
                                dialog.dismiss();

                                // AppUtils.showOtpDialog receives the previous dialog and returns
                                // the one to use; its close button, OTP button and input are then
                                // looked up by id.
                                otpDialog = AppUtils.showOtpDialog(getActivity(), otpDialog, message);

                                ImageView c_btn = (ImageView) otpDialog.findViewById(R.id.vClose);
                                c_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        otpDialog.dismiss();
                                    }
                                });

                                final TextView btnOtp = (TextView) otpDialog.findViewById(R.id.button_otp);
                                final EditText otpEdittext = (EditText) otpDialog.findViewById(R.id.dialog_otp);
                                btnOtp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // Until OTPMAX locks the dialog, each tap sends the
                                        // trimmed OTP text together with the request id from the
                                        // first response.
                                        if (otpLocked == false) {
                                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                            builder.title("Đang xử lý ...");
                                            builder.content(getActivity().getString(R.string.msg_waiting));

                                            builder.progress(true, 0);
                                            builder.cancelable(false);
                                            builder.canceledOnTouchOutside(false);
                                            // This progress dialog shadows the outer one, which
                                            // was already dismissed when the OTP dialog opened.
                                            final MaterialDialog dialog = builder.build();

                                            dialog.show();

                                            ApiService.cashinConfirm(getActivity(), Integer.valueOf(requestId), otpEdittext.getText().toString().trim(), new JsonCallback() {
                                                @Override
                                                public boolean handleResult(JSONObject response) {
                                                    // Dismissed before the isAdded check so the progress
                                                    // dialog never stays up, even when the answer is
                                                    // otherwise ignored.
                                                    dialog.dismiss();
                                                    if (isAdded() && getActivity() != null) {
                                                        try {
                                                            String message = response.getString("message");
                                                            String errcode = response.getString("code");
                                                            int status = response.getInt("status");
                                                            TextView txtGuide = (TextView) otpDialog.findViewById(R.id.txt_guide);
                                                            // SUCCESS closes the OTP dialog and shows the
                                                            // message, passing false as the last showDialog
                                                            // argument; the error branches pass true.
                                                            if (status == 1 && errcode.equals("SUCCESS")) {
                                                                otpDialog.dismiss();
                                                                showDialog(getActivity(), message, false);

                                                            } else if (status == 0 && errcode.equals("LOGIN_FAIL")) {

                                                                // On LOGIN_FAIL only the OTP dialog closes; this
                                                                // path opens no login screen.
                                                                otpDialog.dismiss();

                                                            } else if (status == 0 && errcode.equals("OTPMAX")) {
                                                                // After OTPMAX the button is relabelled and the lock
                                                                // is set, so its next tap takes the else branch
                                                                // below and finishes the activity.
                                                                otpLocked = true;
                                                                TextView btnOtp = (TextView) otpDialog.findViewById(R.id.button_otp);
                                                                btnOtp.setText("ĐÓNG");
                                                                txtGuide.setText(message);

                                                            } else if (status == 0 && errcode.equals("OTPERR")) {
                                                                // OTPERR leaves the dialog open with the server
                                                                // message as guidance, so the user can enter another
                                                                // code for the same request id.
                                                                txtGuide.setText(message);
                                                            } else {
                                                                otpDialog.dismiss();
                                                                showDialog(getActivity(), message, true);
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    return false;
                                                }

                                                @Override
                                                public void onClose() {
                                                    // On connection failure both dialogs close, and a
                                                    // snackbar anchored to the tapped button is shown
                                                    // only while an activity is attached.
                                                    dialog.dismiss();
                                                    otpDialog.dismiss();
                                                    if (getActivity() != null)
                                                        Snackbar.make(v, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                                }
                                            });


                                        } else {
                                            // In the locked state a tap closes the dialog and
                                            // calls finishActivity instead of sending another
                                            // code.
                                            otpDialog.dismiss();
                                            finishActivity();
                                        }
                                    }
                                });
                            } else {
                                // A non-empty link opens in a WebViewFragment titled for
                                // verification; the progress dialog is dismissed after that
                                // activity is started.
                                Intent i = new Intent(getActivity(), SingleFragmentActivity.class);
                                i.putExtra("fragment", WebViewFragment.class.getName());
                                i.putExtra("url", link);
                                i.putExtra("title", "Xác thực");
                                startActivity(i);
                                dialog.dismiss();
                            }

                        } else {
                            // For a status other than 1, LOGIN_FAIL opens the login screen for
                            // result, INVALID_PARAMS shows the server message briefly in a
                            // snackbar, and any other code shows the message in a dialog.
                            if (status == 0 && code.equals("LOGIN_FAIL")) {
                                dialog.dismiss();
                                openLinkCardScreen();
                            } else if (status == 0 && code.equals("INVALID_PARAMS")) {
                                dialog.dismiss();
                                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                String error = response.getString("message");
                                showDialog(getActivity(), error, true);
                            }

                        }


                    } catch (Exception e) {
                        // Any parse error, such as a missing key or a "data" value that is not an
                        // object, ends here with the generic failure snackbar.
                        dialog.dismiss();
                        Snackbar.make(rootView, "Nạp tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();

                        e.printStackTrace();
                    }

                }
                return false;
            }

            @Override
            public void onClose() {
                // Connection failures close the progress dialog and show the generic failure
                // snackbar on rootView.
                dialog.dismiss();
                Snackbar.make(rootView, "Nạp tiền không thành công. Lỗi kết nối.", Snackbar.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Requests the fee for the "CASHIN_ECOM" type with the amount and card value, showing the
     * activity's loading indicator meanwhile; does nothing when no card was passed.
     */
    private void loadFee(final CashInAmount cashIn) {
        if (linkModel != null) {
            ((SingleFragmentActivity) getActivity()).showLoading("Đang tính phí");
            ApiService.getBankFee(getActivity(), "CASHIN_ECOM", cashIn.getValue(), linkModel.getIssueDate(), new JsonCallback() {
                @Override
                public boolean handleResult(JSONObject response) {
                    // The loading indicator is hidden whenever an activity is attached, before the
                    // isAdded check, so it is cleared even if the answer is then ignored.
                    if (getActivity() != null)
                        ((SingleFragmentActivity) getActivity()).hideLoading();
                    if (isAdded() && getActivity() != null) {
                        try {
                            int status = response.getInt("status");
                            String code = response.getString("code");
                            String message = response.getString("message");
                            if (status == 0 && code.equals("LOGIN_FAIL")) {
                                openLinkCardScreen();
                            } else if (status == 1) {

                                // fee and vat are read as int and total as long, and each is
                                // formatted the same way; for example, a fee of 11000 shows as
                                // "11,000 VND".
                                int fee = response.getJSONObject("data").getInt("fee");
                                int vat = response.getJSONObject("data").getInt("vat");
                                long total = response.getJSONObject("data").getLong("total");

                                feeText.setText(amountFormat.format(fee) + " VND");
                                vatText.setText(amountFormat.format(vat) + " VND");
                                totalText.setText(amountFormat.format(total).toString() + " VND");
                            } else {
                                // Other statuses show the server message; parse errors are only
                                // printed and leave the three fields as laid out.
                                Snackbar.make(getView(), message, Snackbar.LENGTH_SHORT).show();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }

                @Override
                public void onClose() {
                    // On connection failure the loading indicator is hidden, and a fee error
                    // snackbar is shown if the view still exists.
                    if (getActivity() != null)
                        ((SingleFragmentActivity) getActivity()).hideLoading();
                    if (getView() != null)
                        Snackbar.make(getView(), "Lỗi tính phí nạp tiền", Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }


}
