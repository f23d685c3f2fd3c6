/*
 * Lets the signed-in user set or change the wallet password. onCreateView inflates the form, shows
 * the old-password field only when the stored account is active, puts the account email in the
 * name field and wires the submit button. Submit first validates the new password locally and asks
 * for confirmation. It then passes both passwords through AppUtils.md5 and sends them to
 * ApiService.changePassword. A good reply updates the stored User's active flag through
 * UserInfoStore and ends in a success dialog that finishes the activity; any other outcome shows a
 * snackbar with the server or error message.
 */
package com.renrelin.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.User;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {
    View rootView;

    /**
     * Matched exactly with List.contains, so case and surrounding spaces count: "qwerty" is
     * refused, "Qwerty" is not.
     */
    String[] weakPasswords = {"123456", "123456789", "qwerty", "12345678", "111111", "000000", "1234567890", "1234567", "anhyeuem", "emyeuanh", "iloveyou", "asdfgh", "asdfghjkl", "222222", "333333", "444444", "555555", "666666", "777777", "888888", "999999", "password", "passw0rd", "login", "password1", "matkhau", "123456a@", "12345678a@", "123123", "987654321", "qwertyuiop", "123321", "1q2w3e4r", "654321", "1qaz2wsx", "google", "1q2w3e4r5t", "123qwe", "zxcvbnm", "zxcvbn", "1q2w3e", "admin", "Admin", "abc123", "admin@123", "abc@123", "123abc", "1234abcd"};

    public ChangePasswordFragment() {
        super();
    }

    @Override
    public String getTitle() {
        return getAppResources().getString(R.string.wallet_set_password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu for this fragment, so
        // the menu below would not be inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_blank, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_pass_tnt_layout, container, false);

        // Each flag defaults to false and the tag to an empty string, both when there is no
        // argument bundle and when a key is absent from it.
        boolean nextStep = false;
        boolean fromDeposit = false;
        boolean resetPass = false;
        String fragmentTag = "";
        if (getArguments() != null) {
            nextStep = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            resetPass = getArguments().getBoolean("reset_pass", false);
            if (getArguments().containsKey("fragment")) {
                fragmentTag = getArguments().getString("fragment");
            }
        }


        final TextView password = (TextView) rootView.findViewById(R.id.old_password);
        final View oldPasswordLayout = rootView.findViewById(R.id.old_password_layout);
        final TextView password2 = (TextView) rootView.findViewById(R.id.password);
        final TextView repeatPassword = (TextView) rootView.findViewById(R.id.repeat_password);
        final TextView name = (TextView) rootView.findViewById(R.id.name);
        final View resetPassword = rootView.findViewById(R.id.reset_password);
        final View submitButton = rootView.findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any error left on the repeat field by an earlier submit before the checks
                // run; the new-password field's error is cleared by the checks themselves.
                TextInputLayout repeatPasswordConfirm2 = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                repeatPasswordConfirm2.setError("");
                repeatPasswordConfirm2.setErrorEnabled(false);

                // Text is read once per tap into final strings, and the confirmation and network
                // callbacks use these copies, so edits made while the dialog is open are not sent.
                final String oldPassword = password.getText().toString();

                final String newPassword = password2.getText().toString();
                final String repeatPasswordConfirm = repeatPassword.getText().toString();

//                  Validate
                if (newPassword.length() > 0 && newPassword.trim().equals("")) {
                    TextInputLayout passwordInput = (TextInputLayout) rootView.findViewById(R.id.password_layout);
                    passwordInput.setErrorEnabled(true);
                    passwordInput.setError("Mật khẩu không hợp lệ");
                    return;
                } else {
                    TextInputLayout passwordInput = (TextInputLayout) rootView.findViewById(R.id.password_layout);
                    passwordInput.setErrorEnabled(false);
                }

                // Compared exactly, without trimming: "abc" against "abc " counts as a mismatch
                // and puts the error under the repeat field.
                if (newPassword.length() > 0 && !newPassword.equals(repeatPasswordConfirm)) {
                    TextInputLayout repeatPasswordConfirm1 = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                    repeatPasswordConfirm1.setErrorEnabled(true);
                    repeatPasswordConfirm1.setError("Mật khẩu không khớp nhau");
                    return;
                }

//                  Validate
                if (Arrays.asList(weakPasswords).contains(newPassword)) {
                    TextInputLayout repeatPasswordConfirm1 = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                    repeatPasswordConfirm1.setErrorEnabled(true);
                    repeatPasswordConfirm1.setError("Mật khẩu của bạn không đủ mạnh, vui lòng thử lại");
                    return;
                } else {
                    TextInputLayout passwordInput = (TextInputLayout) rootView.findViewById(R.id.repeat_password_input);
                    passwordInput.setErrorEnabled(false);
                }

                // The request is sent only from the positive button's callback; the negative
                // button has no handler, so tapping it just closes the dialog.
                MaterialDialog.Builder builder = new MaterialDialog.Builder
                        (getActivity());
                builder.title("Xác nhận");
                builder.content("Xác nhận cập nhật thông tin");
                builder.positiveText("TIẾP TỤC");
                builder.negativeText("HỦY");

                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // ApiService.changePassword receives the AppUtils.md5 form of both
                        // strings, not the text as typed.
                        ApiService.changePassword(getActivity(), AppUtils.md5(oldPassword), AppUtils.md5(newPassword), new JsonCallback() {

                            @Override
                            public void onClose() {
                                // The fragment may be torn down while the request is in flight;
                                // without this check Snackbar.make could be handed a null view.
                                if (rootView == null || getActivity() == null) {
                                    return;
                                }

                                Snackbar.make(rootView, "Lỗi kết nối Internet, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                            }

                            @Override
                            public boolean handleResult(JSONObject json) {
                                // isAdded guards every later use of getActivity and rootView,
                                // since the reply can arrive after the user has left this screen.
                                if (!isAdded() || getActivity() == null) {
                                    return false;
                                }

                                try {
                                    // getInt and getString throw JSONException when a key is
                                    // missing or has the wrong type; the catch below turns that
                                    // into a generic snackbar instead of a crash.
                                    int status = json.getInt("status");
                                    String msg = json.getString("message");
                                    if (status == 1) {

                                        JSONObject data = json.getJSONObject("data");

                                        // A status of 1 is not enough on its own: data.success
                                        // must also be true, otherwise the server's message is
                                        // shown and the stored account is left untouched.
                                        boolean success = data.getBoolean("success");
                                        if (!success) {
                                            Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                                            return false;
                                        }
                                        // getString throws when email or phone is missing, which
                                        // sends control to the catch before anything is saved.
                                        String email = data.getString("email");
                                        String phone = data.getString("phone");
                                        // This boolean shadows the old-password TextView named
                                        // password above; inside this block the name means the
                                        // server's flag.
                                        boolean password = data.getBoolean("password");

                                        User user = ApplicationController.getInstance().getAccount();

                                        // Only a true flag touches the password-set preference,
                                        // and it writes false; a false flag leaves that preference
                                        // as it was.
                                        if (password) {
                                            UserInfoStore.setPassWordSet(false, getActivity());
                                        }

                                        // The active flag copies the server flag and is saved; it
                                        // is the same isActive check that onCreateView uses to
                                        // show or hide the old-password field.
                                        user.setActive(password);
                                        UserInfoStore.saveUser(getActivity(), user);

                                        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(getActivity());
                                        builder1.title("Thông báo");
                                        builder1.content("Cập nhật thành công");
                                        builder1.positiveText("Đóng");
                                        // Closing the success dialog finishes the host activity,
                                        // not only this fragment.
                                        builder1.onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                getActivity().finish();
                                            }
                                        });
                                        builder1.show();

                                    } else {
                                        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Snackbar.make(rootView, "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();

                                }

                                // Every path returns false, whether the change worked, the server
                                // refused it or parsing failed.
                                return false;
                            }
                        });
                    }
                });
                builder.show();
            }
        });

        // When the account is not active the old-password field is hidden, but its text is still
        // read and hashed on submit.
        if (ApplicationController.getInstance().getAccount().isActive()) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
        }

        name.setText(ApplicationController.getInstance().getAccount().getEmail());

        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());

        return rootView;
    }
}
