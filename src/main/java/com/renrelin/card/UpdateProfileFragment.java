/*
 * Lets the signed-in user change their email and phone, and their password when the account
 * already has one; it also offers a password reset by mail. Arguments set three flags and an
 * optional follow-up fragment name. next_step shows a cancel button and makes a successful save
 * open the follow-up screen. from_deposit focuses the phone field and finishes the activity after
 * a save. reset_pass opens the reset dialog right away. A save runs a confirm dialog, then
 * ApiService.updateInfo and a session check, then copies the returned values onto the shared
 * account and persists it with UserInfoStore.
 */
package com.renrelin.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends BaseFragment {
    TextView oldPasswordView;
    View oldPasswordLayout, rootView;
    TextView emailView, phoneView, nameView;
    /**
     * These defaults hold when no arguments are given. onCreateView reads the arguments before
     * wiring any views that depend on them.
     */
    boolean nextStep = false, fromDeposit = false, resetPass = false;
    String fragmentName = null;

    /**
     * Starts SingleFragmentActivity hosting fragmentName, or TopupRequestFragment when no name was
     * passed. It does nothing unless nextStep is set, and it does not finish this screen.
     */
    private void getDisplayTitle () {
        if (nextStep) {
            if (fragmentName == null){
                fragmentName = TopupRequestFragment.class.getName();
            }
            Intent myIntent = new Intent(getActivity(), SingleFragmentActivity.class);
            myIntent.putExtra(
                    "fragment",
                    fragmentName);
            startActivity(myIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below would not run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflates menu_blank with the activity's inflater rather than the one passed in.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_blank, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.update_profile, container, false);

        View cancel = rootView.findViewById(R.id.cancel);

        if (getArguments() != null) {
            nextStep = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            resetPass = getArguments().getBoolean("reset_pass", false);
            if (getArguments().containsKey("fragment"))
                fragmentName = getArguments().getString("fragment");
        }

        // Cancel appears only in the next_step flow. There it skips the update and goes straight
        // to the follow-up screen.
        if (nextStep) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDisplayTitle();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }

        oldPasswordView = (TextView) rootView.findViewById(R.id.old_password);
        oldPasswordLayout = rootView.findViewById(R.id.old_password_layout);
        emailView = (TextView) rootView.findViewById(R.id.email);
        phoneView = (TextView) rootView.findViewById(R.id.phone);
        nameView = (TextView) rootView.findViewById(R.id.name);
        rootView.findViewById(R.id.reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword(getActivity(), rootView, UpdateProfileFragment.this);
            }
        });

        // With reset_pass, the reset dialog opens as the view is created, through the same path as
        // the reset button.
        if (resetPass) {
            resetPassword(getActivity(), rootView, UpdateProfileFragment.this);
        }

        if (fromDeposit) {
            phoneView.requestFocus();
        }

        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when submit is tapped, before the confirm dialog, so the
                // values sent are those present at that tap.
                final String password = oldPasswordView.getText().toString();
                final String email = emailView.getText().toString();
                final String phone = phoneView.getText().toString();

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title("Xác nhận");
                builder.content("Xác nhận cập nhật thông tin");
                builder.positiveText("TIẾP TỤC");
                builder.negativeText("HỦY");
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The old-password text is hashed with AppUtils.md5, and the same hash
                        // fills both password arguments.
                        ApiService.updateInfo(UpdateProfileFragment.this.getActivity(), email, phone, AppUtils.md5(password), AppUtils.md5(password), new JsonCallback() {
                            @Override
                            public void onClose() {
                                // A connection failure shows a snackbar only while the view and
                                // the activity still exist.
                                if (rootView != null && UpdateProfileFragment.this.getActivity() != null) {
                                    Snackbar.make(rootView, "Lỗi kết nối Internet, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public boolean handleResult(JSONObject result) {
                                if (UpdateProfileFragment.this.isAdded() && UpdateProfileFragment.this.getActivity() != null) {
                                    try {
                                        // an invalid session sends the user back to the main screen
                                        if (!ApiService.checkSession(UpdateProfileFragment.this.getActivity(), result)) {
                                            Intent intent = new Intent(UpdateProfileFragment.this.getActivity(), MainActivity2.class);
                                            intent.putExtra("fragment", LoginFragment.class.getName());
                                            UpdateProfileFragment.this.startActivity(intent);
                                            // Finishing the current activity after starting the
                                            // login screen removes it from the back stack.
                                            UpdateProfileFragment.this.getActivity().finish();
                                            return false;
                                        }
                                        int status = result.getInt("status");
                                        String message = result.getString("message");
                                        if (status == 1) {
                                            JSONObject data = result.getJSONObject("data");
                                            // Status 1 means the request was processed;
                                            // data.success decides whether the change took effect.
                                            // If success is false, the server message is shown
                                            // with a retry hint.
                                            if (data.getBoolean("success")) {
                                                Snackbar.make(rootView, "Cập nhật thành công!", Snackbar.LENGTH_LONG).show();
                                                String newEmail = data.getString("email");
                                                String newPhone = data.getString("phone");
                                                boolean hasPassword = data.getBoolean("password");
                                                // The shared account object is updated in place and
                                                // then saved, so other readers of
                                                // ApplicationController see the new values. The
                                                // email goes to setAddress, the phone to
                                                // setNationality and the password flag to setActive,
                                                // matching the getters that prefill this form.
                                                User user = ApplicationController.getInstance().getAccount();
                                                user.setAddress(newEmail);
                                                user.setNationality(newPhone);
                                                user.setActive(hasPassword);
                                                UserInfoStore.saveUser(UpdateProfileFragment.this.getActivity(), user);
                                                // After an edit opened from a deposit, the activity
                                                // finishes. Otherwise getDisplayTitle runs, which
                                                // navigates only when next_step was set.
                                                if (fromDeposit) {
                                                    UpdateProfileFragment.this.getActivity().finish();
                                                } else {
                                                    getDisplayTitle();
                                                }
                                            } else {
                                                Snackbar.make(rootView, message + ". Vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A missing key or wrong type anywhere in the response
                                        // lands here and shows a generic error snackbar.
                                        Snackbar.make(rootView, "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();
                                    }
                                }
                                // Returns false on every path, success included.
                                return false;
                            }
                        });
                    }
                });
                builder.show();
            }
        });

        // The old-password row shows only when the account's active flag is set; a successful
        // update sets that flag from the server's "password" field.
        if (ApplicationController.getInstance().getAccount().isActive()) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
        }

        // Null values leave the fields empty rather than showing the text "null".
        if (ApplicationController.getInstance().getAccount().getAddress() != null)
            emailView.setText(ApplicationController.getInstance().getAccount().getAddress());
        if (ApplicationController.getInstance().getAccount().getNationality() != null)
            phoneView.setText(ApplicationController.getInstance().getAccount().getNationality());
        // The name field shows the account's getEmail value.
        nameView.setText(ApplicationController.getInstance().getAccount().getEmail());

        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());

        // Inside SingleFragmentActivity the title is not set here. In any other host, the activity
        // must be an AppCompatActivity with a support action bar.
        if (!(getActivity() instanceof SingleFragmentActivity)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Cập nhật thông tin");
        }
        return rootView;
    }

    /**
     * Requires a non-empty address on the current account; without one it only shows a dialog
     * saying there is no email. With one, a confirm dialog leads to a non-cancelable loading
     * dialog and then ApiService.resetPassword.
     */
    public static void resetPassword(final Context context, final View rootView, final Fragment fragment){
        if (ApplicationController.getInstance().getAccount().getAddress() != null && !ApplicationController.getInstance().getAccount().getAddress().equals("")) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(context.getString(R.string.forget_pass));
            builder.content("Mật khẩu mới sẽ được gửi vào email " + ApplicationController.getInstance().getAccount().getAddress() + " của bạn?");
            builder.negativeText("KHÔNG");
            builder.positiveText("GỬI MAIL");
            builder.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onAny(MaterialDialog dialog) {
                    super.onAny(dialog);
                }

                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);

                    final MaterialDialog.Builder loadingDialog2 = new MaterialDialog.Builder(context);
                    loadingDialog2.title("Đang gửi yêu cầu");
                    loadingDialog2.content("Vui lòng chờ...");
                    loadingDialog2.progress(true, 0);
                    loadingDialog2.cancelable(false);
                    final MaterialDialog dialog2 = loadingDialog2.show();
                    ApiService.resetPassword(context, new JsonCallback() {
                        @Override
                        public boolean handleResult(JSONObject result) {

                            // The result is handled only while the fragment is added. Only then is
                            // the loading dialog dismissed and an outcome dialog shown.
                            if (fragment != null && fragment.isAdded()) {
                                if (context != null) {
                                    dialog2.dismiss();
                                    // success starts at 0, so a missing data object or key counts
                                    // as failure instead of throwing.
                                    int success = 0;
                                    try {
                                        success = result.getJSONObject("data").getInt("success");
                                    } catch (JSONException ignored) {
                                    }
                                    if (success == 1) {
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                                        builder.title("Thông báo");
                                        // The address is read again from the shared account when
                                        // the result arrives.
                                        builder.content("Mật khẩu mới đã được gửi vào email " + ApplicationController.getInstance().getAccount().getAddress() + ". Hãy dùng mật khẩu được cung cấp để đổi lại mật khẩu của bạn");
                                        builder.positiveText("ĐÓNG");
                                        builder.show();
                                    } else {
                                        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                                        builder.title("Thông báo");
                                        builder.content("Không thể đổi mật khẩu. Vui lòng thử lại hoặc liên hệ với chúng tôi để được hỗ trợ");
                                        builder.positiveText("ĐÓNG");
                                        builder.show();
                                    }
                                }
                            }
                            return false;
                        }

                        @Override
                        public void onClose() {
                            // On a connection failure, the loading dialog is dismissed and a
                            // snackbar is shown on rootView, without checking the fragment's
                            // state.
                            dialog2.dismiss();
                            Snackbar.make(rootView, "Lỗi kết nối Internet! Vui lòng thử lại", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            });
            builder.show();

        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title("Opps");
            builder.content("Bạn không có email. Vui lòng liên hệ với chúng tôi để được hỗ trợ!");
            builder.positiveText("ĐÓNG");
            builder.show();
        }
    }

    @Override
    public String getTitle() {
        return "Cập nhật thông tin";
    }
}
