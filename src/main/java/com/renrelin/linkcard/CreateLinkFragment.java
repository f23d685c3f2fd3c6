/*
 * Collects a bank card number, full name, identity number and issue date for the bank code passed
 * in the fragment arguments, and submits them to link a card. The submit button runs
 * getDisplayTitle, which first calls validateInputs and then sends the form through
 * ApiService.linkBankRequest. A successful reply carries either a link, which opens in a
 * WebViewFragment hosted by SingleFragmentActivity, or an empty link, which opens an OTP dialog.
 * That dialog's confirm button posts the code with the returned request id to
 * ApiService.linkConfirm. The otpDialog and otpLocked fields carry the OTP dialog and its lock
 * state between those nested callbacks.
 */
package com.renrelin.linkcard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.WebViewFragment;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLinkFragment extends BaseFragment {
    TextView cardNumberView;
    TextView fullNameView;
    TextView identityNumberView;
    TextView issueDateView;
    TextInputLayout cardNumberLayout;
    TextInputLayout fullNameLayout;
    TextInputLayout identityNumberLayout;
    TextInputLayout issueDateLayout;
    View rootView;
    /**
     * Read from the "bankCode" argument in onCreate; stays null when no arguments were given and
     * is then sent as null in the link request.
     */
    String bankCode;
    RippleView submitButton;
    /**
     * Current OTP dialog; passed back into AppUtils.showOtpDialog on each new prompt and read
     * through the field by every nested callback, so they act on whatever instance it holds at
     * that moment.
     */
    Dialog otpDialog;
    /**
     * Set once the server answers OTPMAX; nothing in this class sets it back to false, so from
     * then on the confirm button only closes the dialog and the screen.
     */
    Boolean otpLocked = false;

    /**
     * Validates the form, shows a loading indicator and sends the four field values plus bankCode
     * to the link endpoint; the method returns at once and every outcome is handled inside the
     * callback.
     */
    private void getDisplayTitle() {
        if (!validateInputs()) {
            return;
        }
        ((BaseActivity) getActivity()).showLoading("Đang lấy dữ liệu...");
        ArrayList<LinkModel> cmndList = new ArrayList<>();
        ApiService.linkBankRequest(getActivity(), cardNumberView.getText().toString(), fullNameView.getText().toString(), issueDateView.getText().toString(), identityNumberView.getText().toString(), bankCode, new JsonCallback() {
            @Override
            public void onClose() {
                // Hides the loading indicator whenever the activity still exists, so it is not
                // left spinning on a failed request, then shows a connection-error snackbar on
                // rootView.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoading();
                }
                if (getActivity() == null) {
                    return;
                }
                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject jsonMessage) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoading();
                }
                // A reply that arrives after the fragment was detached is dropped, so getActivity
                // and the dialogs below are never touched without a host.
                if (!isAdded() || getActivity() == null) {
                    return false;
                }
                // Each read below throws when its key is missing, "code" included even though it
                // is not used afterwards; the catch only prints the trace, so such a reply leaves
                // the user with no message.
                try {
                    int status = jsonMessage.getInt("status");
                    String code = jsonMessage.getString("code");
                    String message = jsonMessage.getString("message");
                    if (status == 1) {
                        JSONObject data = jsonMessage.getJSONObject("data");
                        String link = data.getString("link");
                        final int requestId = data.getInt("request_id");
                        // An empty link, or the text "null" that a JSON null becomes through
                        // getString, means an OTP is needed instead of a web page; e.g. data
                        // {"link":"null","request_id":42} opens the OTP dialog and keeps 42 for
                        // the confirm call.
                        if (link.equals("") || link.equals("null")) {
                            // The returned dialog must contain vClose, button_otp, dialog_otp and
                            // txt_guide, which are looked up here and in the confirm callback.
                            otpDialog = AppUtils.showOtpDialog(getActivity(), otpDialog, message);
                            ImageView closeView = (ImageView) otpDialog.findViewById(R.id.vClose);
                            closeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    otpDialog.dismiss();
                                }
                            });
                            TextView confirmButton = (TextView) otpDialog.findViewById(R.id.button_otp);
                            final EditText otpInput = (EditText) otpDialog.findViewById(R.id.dialog_otp);
                            confirmButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // While unlocked, a non-cancelable progress dialog is shown
                                    // and the trimmed OTP is sent with requestId; once locked, the
                                    // same button, now labelled ĐÓNG, closes the dialog and calls
                                    // finishActivity.
                                    if(!otpLocked) {
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                        builder.title("Đang xử lý ...");
                                        builder.content(getActivity().getString(R.string.msg_waiting));
                                        builder.progress(true, 0);
                                        builder.cancelable(false);
                                        builder.canceledOnTouchOutside(false);
                                        final MaterialDialog dialog = builder.build();
                                        dialog.show();

                                        ApiService.linkConfirm(getActivity(), requestId, otpInput.getText().toString().trim(), new JsonCallback() {
                                            @Override
                                            public void onClose() {
                                                // A connection failure closes both the progress and
                                                // the OTP dialog, so the user has to submit the form
                                                // again to get a new OTP prompt.
                                                dialog.dismiss();
                                                otpDialog.dismiss();
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                Snackbar.make(v, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                                            }

                                            @Override
                                            public boolean handleResult(JSONObject jsonMessage) {
                                                dialog.dismiss();
                                                if (!isAdded() || getActivity() == null) {
                                                    return false;
                                                }
                                                try {
                                                    // Keys are read as message, code, then status; a
                                                    // missing one throws before any branch runs, leaving
                                                    // the OTP dialog open with the progress dialog
                                                    // already gone.
                                                    String message = jsonMessage.getString("message");
                                                    String code = jsonMessage.getString("code");
                                                    int status = jsonMessage.getInt("status");
                                                    final TextView guideText = (TextView) otpDialog.findViewById(R.id.txt_guide);
                                                    // Only status 1 with code SUCCESS counts as linked:
                                                    // the OTP dialog closes, the
                                                    // "finish_activity_banklist" local broadcast is
                                                    // sent, and a notice appears whose close button
                                                    // finishes this fragment's activity.
                                                    if (status == 1 && code.equals("SUCCESS")) {
                                                        otpDialog.dismiss();
                                                        Intent send = new Intent("finish_activity_banklist");
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(send);
                                                        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(getActivity());
                                                        builder1.title("THÔNG BÁO");
                                                        builder1.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                                                        builder1.content(message);
                                                        builder1.negativeText("ĐÓNG");
                                                        builder1.onNegative(new MaterialDialog.SingleButtonCallback() {
                                                            @Override
                                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                                dialog.dismiss();
                                                                getActivity().finish();
                                                            }
                                                        });
                                                        MaterialDialog dialog1 = builder1.build();
                                                        dialog1.show();
                                                    } else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                                        // Status 0 with LOGIN_FAIL closes the OTP dialog
                                                        // without showing any message here.
                                                        otpDialog.dismiss();
                                                    } else if (status == 0 && code.equals("OTPMAX")) {
                                                        // Status 0 with OTPMAX keeps the dialog open,
                                                        // relabels the button and shows the server text; the
                                                        // next press takes the locked path above.
                                                        otpLocked = true;
                                                        TextView confirmButton = (TextView) otpDialog.findViewById(R.id.button_otp);
                                                        confirmButton.setText("ĐÓNG");
                                                        guideText.setText(message);
                                                    } else if (status == 0 && code.equals("OTPERR")) {
                                                        // Status 0 with OTPERR means a wrong code: the
                                                        // server message replaces the guide text and the
                                                        // dialog stays open for another try with the same
                                                        // requestId.
                                                        guideText.setText(message);
                                                    } else {
                                                        // Any other status and code pair closes the OTP
                                                        // dialog and shows the server message through
                                                        // showDialog.
                                                        otpDialog.dismiss();
                                                        showDialog(getActivity(), message, true);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return false;
                                            }
                                        });
                                    }else{
                                        otpDialog.dismiss();
                                        finishActivity();
                                    }
                                }
                            });
                        } else {
                            // A non-empty link opens in a web view: SingleFragmentActivity
                            // receives the WebViewFragment class name plus the url and title
                            // extras.
                            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                            intent.putExtra("fragment", WebViewFragment.class.getName());
                            intent.putExtra("url", link);
                            intent.putExtra("title", "Xác thực");
                            startActivity(intent);
                        }
                    } else {
                        // Any status other than 1 shows the server message and opens neither the
                        // OTP dialog nor a web page.
                        showDialog(getActivity(), message, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @SuppressLint("NewApi")
    private boolean validateInputs() {
        if (cardNumberView.getText().toString().trim().isEmpty()) {
            cardNumberLayout.setError("Vui lòng nhập đúng số thẻ");
            cardNumberView.requestFocus();
            return false;
        }
        if (fullNameView.getText().toString().trim().isEmpty()) {
            fullNameLayout.setError("Vui lòng nhập họ tên ");
            fullNameView.requestFocus();
            return false;
        }
        if (identityNumberView.getText().toString().isEmpty()) {
            identityNumberLayout.setError("Vui lòng nhập đúng GTTT");
            identityNumberView.requestFocus();
            return false;
        }
        if (issueDateView.getText().toString().isEmpty()) {
            issueDateLayout.setError("Nhập đúng địa chỉ");
            issueDateView.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public String getTitle() {
        return "CHỌN NGÂN HÀNG";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bankCode = getArguments().getString("bankCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_create_link, container, false);
        // Each view is looked up once into the fields that validateInputs and getDisplayTitle
        // read; the submit RippleView is the only trigger of the link request.
        cardNumberView = (TextView) rootView.findViewById(R.id.cardNumber);
        fullNameView = (TextView) rootView.findViewById(R.id.fullname);
        identityNumberView = (TextView) rootView.findViewById(R.id.card_cmnd);
        issueDateView = (TextView) rootView.findViewById(R.id.issueDate);
        submitButton = (RippleView) rootView.findViewById(R.id.tieptuc);
        cardNumberLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_cardNumber);
        fullNameLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_fullname);
        identityNumberLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_gttt);
        issueDateLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_issueDate);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDisplayTitle();
            }
        });
        setupListeners();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupListeners() {

    }
}
