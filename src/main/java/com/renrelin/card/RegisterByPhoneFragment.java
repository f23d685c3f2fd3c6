/*
 * Completes phone registration with a one-time code and a name. onCreate registers an SMS receiver
 * for SmsRetriever.SMS_RETRIEVED_ACTION and starts the retriever, so a code from a matching SMS is
 * written into the code field without typing. The submit button checks both fields, then sends the
 * name, phone number, code and AppUtils.md5 of the password from the arguments to
 * ApiService.registerAgent; on status 1 a dialog's OK returns RESULT_OK and finishes the activity.
 * The receiver is removed in onDestroy, and touches outside the text fields close the keyboard.
 */
package com.renrelin.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.notify.MySMSBroadcastReceiver;
import com.renrelin.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterByPhoneFragment  extends BaseFragment  implements
        GoogleApiClient.ConnectionCallbacks, MySMSBroadcastReceiver.SmsCallback,
        GoogleApiClient.OnConnectionFailedListener {
    private EditText otpInput, nameInput;
    private RippleView submitButton;
    View rootView;
    User user;
    private Resources resources4;
    private TextView otpHintView;
    /**
     * Set up in onCreate before startSmsRetriever runs, because the retriever's success listener
     * calls setCallback on it.
     */
    MySMSBroadcastReceiver smsReceiver;

    public void startSmsRetriever() {
        // The task completes asynchronously, so these listeners may run after this method has
        // returned.
        Task<Void> task = SmsRetriever.getClient(getContext())
                .startSmsRetriever();
        task.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Once the retriever starts, this callback replaces the fragment itself as the
                // receiver's callback: codes are then only written into the field, without the
                // toast in onSmsCode.
                smsReceiver.setCallback(new MySMSBroadcastReceiver.SmsCallback() {
                    @Override
                    public void onSmsCode(String otp) {
                        otpInput.setText(otp);
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        });
        task.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getActivity(), "Không nhận được OTP", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        resources4 =  context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("user");
        }

        smsReceiver = new MySMSBroadcastReceiver();
        smsReceiver.setCallback(RegisterByPhoneFragment.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registered through the application controller, so delivery does not depend on the
        // activity; onDestroy removes it, and the receiver must be registered before the retriever
        // starts.
        getApplicationController().registerReceiver(smsReceiver, intentFilter);
        startSmsRetriever();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_register_by_phone_number, container, false);
        otpInput = rootView.findViewById(R.id.edt_otp);
        otpHintView = rootView.findViewById(R.id.txtOtp);
        nameInput = rootView.findViewById(R.id.txt_name);

        String otpHintContent = otpHintView.getText().toString();
        // The hint text in the layout holds a "#####" marker that is replaced with the user's
        // nationality value.
        otpHintContent = otpHintContent.replace("#####", user.getNationality());
        otpHintView.setText(otpHintContent);

        submitButton = rootView.findViewById(R.id.action);
        // Both come from the arguments; the password is only used in the request, passed through
        // AppUtils.md5.
        String password = getArguments().getString("password");
        final String phoneNumber = getArguments().getString("phoneNumber");
        submitButton.setRippleDuration(200);
        submitButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                AppUtils.hideKeyboard(getContext(), submitButton);
                // Both fields are checked after trimming, so text of only spaces counts as empty
                // and no request is sent.
                if (otpInput.getText().toString().trim().length() == 0
                        || nameInput.getText().toString().trim().length() == 0) {
                    Snackbar.make(rootView, "Nhập thiếu thông tin, vui lòng kiểm tra và thử lại!", Snackbar.LENGTH_LONG).show();
                } else {
                    // The name typed here is stored on the user through setEmail before the
                    // request starts.
                    user.setEmail(nameInput.getText().toString().trim());
                    final MaterialDialog.Builder processingdialog = new MaterialDialog.Builder(getActivity());
                    processingdialog.title(resources4.getString(R.string.title_processing));
                    processingdialog.content(resources4.getString(R.string.msg_waiting));
                    processingdialog.progress(true, 0);
                    processingdialog.cancelable(false);
                    processingdialog.canceledOnTouchOutside(false);
                    // The dialog cannot be cancelled by the user; both callbacks dismiss it, so
                    // the screen stays blocked until the request ends.
                    final MaterialDialog dialog = processingdialog.show();
                    ApiService.registerAgent(getActivity(), nameInput.getText().toString(), phoneNumber, otpInput.getText().toString(), AppUtils.md5(password), new JsonCallback() {
                        @Override
                        public void onClose() {
                            dialog.dismiss();
                            Snackbar.make(rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
                        }

                        @Override
                        public boolean handleResult(JSONObject response) {
                            dialog.dismiss();
                            try {
                                int status = response.getInt("status");
                                // Status 1 shows a success dialog whose OK closes the activity
                                // with RESULT_OK; any other status shows the server's "message"
                                // text.
                                if (status == 1) {
                                    final MaterialDialog.Builder processingdialog = new MaterialDialog.Builder(getActivity());
                                    processingdialog.title("Thành công");
                                    processingdialog.content("Đăng ký thành công, vui lòng đăng nhập để tiếp tục.");
                                    processingdialog.negativeText("OK");
                                    processingdialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                            Intent result = new Intent();
                                            result.putExtra("result", 9999);
                                            getActivity().setResult(getActivity().RESULT_OK);
                                            getActivity().finish();
                                        }
                                    });
                                    processingdialog.show();
                                } else {
                                    Snackbar.make(rootView, response.getString("message"), Snackbar.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                }
            }
        });
        // Applied after the whole layout is inflated so every view in the tree is reached.
        attachHideKeyboardListener(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getApplicationController().unregisterReceiver(smsReceiver);
        smsReceiver = null;
    }

    /**
     * Walks the tree depth first: each view that is not an EditText gets a touch listener that
     * closes the keyboard, and each ViewGroup recurses into its children, so a container and its
     * non-text children all get one.
     */
    public void attachHideKeyboardListener(final View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("NewApi")
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideKeyboard(getContext(), view);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the touched view.
                    return false;
                }
            });
        }
        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachHideKeyboardListener(innerView);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a failed connection is reported; the other connection callbacks leave the screen
        // unchanged.
        Toast.makeText(getActivity(), "Lỗi nhận Otp", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onSmsCode(String otp) {
        Toast.makeText(getActivity(), "Otp Received " + otp, Toast.LENGTH_LONG).show();
        otpInput.setText(otp);
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public String getTitle() {
        return "ĐĂNG KÝ";
    }
}
