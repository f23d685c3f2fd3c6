/*
 * Completes account registration for the user name passed in the fragment's arguments, using a
 * captcha, a one-time password and a password entered twice. getDisplayTitle fetches a captcha
 * image and its session id through ApiService.getCaptcha. The id is kept in sessionId, and the
 * submit handler sends it with the form through ApiService. A successful registration shows a
 * dialog whose close button finishes the activity. A rejected one loads a new captcha before
 * showing the server's message.
 */
package com.renrelin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {

    View rootView;
    ImageView captchaImage;
    EditText captchaField;
    EditText otpField;
    EditText passwordField;
    EditText repeatPasswordField;
    String userName;
    /**
     * Starts empty and is replaced each time a captcha loads. The registration request sends
     * whichever value arrived last.
     */
    String sessionId = "";
    /**
     * The four inputs that allFieldsFilled checks before a submit is allowed.
     */
    ArrayList<View> formFields;
    RippleView rippleView;

    private Resources resources;

    /**
     * Each call asks for a new captcha. Opening the screen, tapping the image and a rejected
     * registration all replace both the image and sessionId.
     */
    private void getDisplayTitle() {
        ApiService.getCaptcha(getActivity(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject jsonObject) {
                try {
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String url = data.getString("url");
                        sessionId = data.getString("sid");
                        // Both cache policies are off, so Picasso fetches the image again even
                        // when the URL repeats, instead of showing a cached captcha.
                        Picasso.get().load(url).memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE).into(captchaImage);
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onClose() {
                // On this path only a connection toast is shown, and the previous captcha image
                // and sessionId stay in place.
                Toast.makeText(getActivity(), "Vui lòng kiểm tra kết nôi Internet", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean allFieldsFilled() {
        for (View view : formFields) {
            // Input is trimmed, so a field holding only spaces counts as empty. The cast works
            // because every field in the list is an EditText.
            if (((TextView) view).getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the progress dialog strings that the submit handler reads.
        resources = context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public String getTitle() {
        return "ĐĂNG KÝ";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_my_viettel, container, false);
        // Read under the same key GetOtpFragment uses for the phone number. Arguments must be set,
        // because getArguments is dereferenced here.
        userName = getArguments().getString("userName");
        captchaImage = (ImageView) rootView.findViewById(R.id.img_captcha);
        captchaField = (EditText) rootView.findViewById(R.id.edt_captcha);
        otpField = (EditText) rootView.findViewById(R.id.edt_otp);
        passwordField = (EditText) rootView.findViewById(R.id.edt_password);
        repeatPasswordField = (EditText) rootView.findViewById(R.id.edt_repeat_password);

        formFields = new ArrayList<>();
        formFields.add(captchaField);
        formFields.add(otpField);
        formFields.add(passwordField);
        formFields.add(repeatPasswordField);

        // Loaded once when the view is built, so a sessionId exists before the first submit.
        getDisplayTitle();
        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDisplayTitle();
            }
        });

        rippleView = (RippleView) rootView.findViewById(R.id.ripple_view);

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allFieldsFilled()) {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                    dialogBuilder.title(resources.getString(R.string.title_processing));
                    dialogBuilder.content(resources.getString(R.string.msg_waiting));
                    dialogBuilder.progress(true, 0);
                    dialogBuilder.cancelable(false);
                    dialogBuilder.canceledOnTouchOutside(false);
                    final MaterialDialog dialog = dialogBuilder.show();

                    // Every form value is trimmed before sending, matching the trimmed check in
                    // allFieldsFilled. sessionId and userName are sent as stored.
                    ApiService.registerViettel(getActivity(), captchaField.getText().toString().trim(), sessionId, userName, passwordField.getText()
                            .toString().trim(), repeatPasswordField.getText().toString().trim(), otpField.getText().toString().trim(),
                            new JsonCallback() {
                                @Override
                                public void onClose() {
                                    // Only dismisses the progress dialog. Unlike the captcha
                                    // request, this path shows no toast.
                                    dialog.dismiss();
                                }

                                @Override
                                public boolean handleResult(JSONObject jsonObject) {
                                    dialog.dismiss();
                                    try {
                                        int errorCode = jsonObject.getInt("errorCode");
                                        if (errorCode == 0) {
                                            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                                            dialogBuilder.title("Thành công");
                                            dialogBuilder.content("Đăng ký thành công, vui lòng đăng nhập lại để sử dụng chức năng.");
                                            dialogBuilder.negativeText("Đóng");
                                            dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                                    // Closing the success dialog finishes the hosting
                                                    // activity, in line with its message asking the user
                                                    // to log in again.
                                                    getActivity().finish();
                                                }
                                            });
                                            dialogBuilder.show();
                                        } else {
                                            // A new captcha is fetched for any errorCode other
                                            // than 0, so the next attempt does not reuse the old
                                            // captcha and session id.
                                            getDisplayTitle();
                                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            });
                } else {
                    Toast.makeText(getActivity(), "Vui lòng nhập đầy đủ thông tin", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }
}
