/*
 * Collects an identity document number, lets the user pick one of three document kinds, and starts
 * account identity verification with the server. A card tap validates the field, then
 * startVerification calls ApiService.initEkyc behind a blocking progress dialog. On success the
 * number is stored in the shared user info, and the response either starts EkycModuleManager's
 * video flow or opens the registration form. The module's callback sends its outcome to
 * submitVerificationResult, which reports it through ApiService.clientCallback and shows a result
 * dialog, while server errors appear as a Snackbar.
 */
package com.renrelin.ekyc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoVnp;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.util.ActivityLauncher;
import com.renrelin.verify_account.RegistrationFormFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkycFragment extends BaseFragment {

    private EditText idNumberInput;
    private TextInputLayout idNumberLayout;

    private View rootView;

    private CardView cardArmy, cardCmnd, cardPassport;
    /**
     * The shared user info object, read in onCreate and written back after a successful initEkyc
     * response.
     */
    private UserInfoVnp userInfo;

    /**
     * Returns true when the trimmed number is non-empty; for an empty or all-space entry such as "
     * " it sets the layout error, moves focus to the field and returns false.
     */
    @SuppressLint("NewApi")
    private boolean getDisplayTitle() {
        boolean valid = true;
        String idNumber = idNumberInput.getText().toString().trim();
        if (idNumber.isEmpty()) {
            idNumberLayout.setError("Vui lòng nhập số giấy tờ tùy thân");
            idNumberInput.requestFocus();
            valid = false;
        }

        return valid;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Read once at creation. onCreateView dereferences this object, so it may not be null by
        // then; a user id not set yet shows as an empty field.
        userInfo = ApplicationController.getInstance().getUserInfoVnp();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_e_kyc, container, false);
        idNumberLayout = rootView.findViewById(R.id.tlpGTTT);
        cardArmy = rootView.findViewById(R.id.card_army);
        cardCmnd = rootView.findViewById(R.id.card_cmnd);
        cardPassport = rootView.findViewById(R.id.card_passport);
        idNumberInput = rootView.findViewById(R.id.txtGTTT);
        String gtt = String.valueOf(userInfo.getUserId());
        idNumberInput.setText(gtt.replace("null", ""));
        // Attached after the pre-fill, so setting the stored number does not run the watcher.
        bindIdNumberWatcher(idNumberLayout, idNumberInput);
        // The three cards run the same check and differ only in the document code sent: CMND,
        // CMNDQD or PASSPORT.
        cardCmnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDisplayTitle()) {
                    String idType = "CMND";
                    startVerification(idType, idNumberInput.getText().toString());
                }
            }
        });

        cardArmy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDisplayTitle()) {
                    String idType = "CMNDQD";
                    startVerification(idType, idNumberInput.getText().toString());
                }
            }
        });

        cardPassport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDisplayTitle()) {
                    String idType = "PASSPORT";
                    startVerification(idType, idNumberInput.getText().toString());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getTitle() {
        return "XÁC THỰC TÀI KHOẢN";
    }

    private void startVerification(String idType, final String idNumber) {
        // The dialog cannot be cancelled by back press or outside touch; only the callback
        // dismisses it, through onClose or handleResult.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog = builder.build();
        dialog.show();

        ApiService.initEkyc(getActivity(), idType, idNumber, new JsonCallback() {
            @Override
            public void onClose() {
                // Runs on a connection failure and closes the progress dialog.
                Snackbar.make(rootView, "Lỗi kết nối.", Snackbar.LENGTH_LONG).show();
                dialog.dismiss();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                // If the fragment was detached while the request ran, nothing is touched, the
                // dialog included, since rootView and the activity may be gone.
                if (!isAdded() || getActivity() == null) {
                    return false;
                }
                dialog.dismiss();
                try {
                    // getInt and getString throw JSONException on a missing key, which jumps to
                    // the catch below; a reply lacking "code" or "message" therefore shows
                    // nothing, even with status 1.
                    int status = response.getInt("status");
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (status == 1) {
                        JSONObject result = response.getJSONObject("data");
                        // Saving the accepted number means the next EkycFragment pre-fills it from
                        // getUserId.
                        userInfo.setUserId(idNumber);
                        ApplicationController.getInstance().setUserInfoVnp(userInfo);
                        // The data.ekyc flag picks the path: true starts the video module, false
                        // opens the registration form.
                        boolean isEkycVietNamPostService = result.getBoolean("ekyc");
                        if (isEkycVietNamPostService) {
                            // A missing endpoint, partnerCode, sessionId or token throws here, so
                            // the module is not started and the user sees no message.
                            try {
                                // Khởi tạo module
                                new EkycModuleManager()
                                        .setEndpoint(result.getString("endpoint"))
                                        .setPartnerCode(result.getString("partnerCode"))
                                        .setSessionId(result.getString("sessionId"))
                                        .setToken(result.getString("token"))
                                        // The module names the ID cards CCCD and CMTQD.
                                        .setIdCardType(idType.equals("CMND") ? "CCCD" : idType.equals("CMNDQD") ? "CMTQD" : idType)
                                        .setCallbackListener(value -> {
                                            value.toString();
                                            try {
                                                // The module's value is passed on as text;
                                                // submitVerificationResult compares that text to
                                                // FINISHED, ERROR and EXPIRED.
                                                submitVerificationResult(result.getString("sessionId"), value.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        })
                                        .start(getActivity());
                                String endpointinfo = result.getString("endpoint") +
                                        "..."+
                                        result.getString("partnerCode");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The identifyNo extra is read from the field's current text rather
                            // than from the idNumber argument.
                            HashMap<String, String> extras = new HashMap<String, String>();
                            extras.put("identifyNo", idNumberInput.getText().toString());
                            ActivityLauncher.startFragmentWithExtras(getActivity(), RegistrationFormFragment.class.getName(), extras);
                        }

                    } else {
                        // Any status other than 1 shows the server's message and stays on this
                        // screen.
                        String message = response.getString("message");
                        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

        });
    }

    /**
     * Shows the required-field error whenever the text becomes empty and clears it for any other
     * text; unlike the trimmed check in getDisplayTitle, a single space clears the error here.
     */
    private void bindIdNumberWatcher(
            final TextInputLayout textInputLayout,
            final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().isEmpty()) {
                    // Limits the error to the ID number field by comparing view ids.
                    if (editText.getId() == idNumberInput.getId()) {
                        textInputLayout.setError("Vui lòng nhập số giấy tờ tùy thân");
                        editText.requestFocus();
                    }
                } else {
                    textInputLayout.setError(null);
                }
            }

        });
    }

    /**
     * Runs after the video module reports back, with the session id from the initEkyc response and
     * the module's outcome text.
     */
    public void submitVerificationResult(String sessionId, final String result) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang xử lý ...");
        builder.content(getActivity().getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog = builder.build();
        dialog.show();
        ApiService.clientCallback(getActivity(), sessionId, result, new JsonCallback() {
            @Override
            public void onClose() {
                Snackbar.make(rootView, "Lỗi kết nối.", Snackbar.LENGTH_LONG).show();
                dialog.dismiss();
            }

            @Override
            public boolean handleResult(JSONObject response) {
                if (!isAdded() || getActivity() == null) {
                    return false;
                }
                dialog.dismiss();
                try {
                    int status = response.getInt("status");
                    String code = response.getString("code");
                    String msg = response.getString("message");
                    if (status == 1) {
                        // Matching is exact and case-sensitive: "FINISHED" shows the server's
                        // message with false as the last argument, while "finished" or any unknown
                        // text falls to the generic failure dialog.
                        if (result.toString().equals("FINISHED") ) {
                            showDialog(getActivity(), msg, false);
                        } else if (result.toString().equals("ERROR")) {
                            // ERROR and EXPIRED each ask the user to repeat verification, passing
                            // true as the last argument.
                            showDialog(getActivity(), "Quá trình định danh bị lỗi,Bạn vui lòng thực hiện lại", true);
                        } else if(result.toString().equals("EXPIRED")) {
                            showDialog(getActivity(), "Phiên xác thực đã hết hạn, Bạn vui lòng thực hiện lại", true);
                        }else {
                            showDialog(getActivity(), "Xác minh không thành công", true);
                        }
                    } else {
                        // With a status other than 1 the outcome text is ignored and the server's
                        // message is shown.
                        String message = response.getString("message");
                        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }

        });
    }

}
