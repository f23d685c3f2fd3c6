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
    boolean nextStep = false, fromDeposit = false, resetPass = false;
    String fragmentName = null;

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
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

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

        if (resetPass) {
            resetPassword(getActivity(), rootView, UpdateProfileFragment.this);
        }

        if (fromDeposit) {
            phoneView.requestFocus();
        }

        rootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String password = oldPasswordView.getText().toString();
                final String email = emailView.getText().toString();
                final String phone = phoneView.getText().toString();

                f.a.a.f_2.e_2 builder = new f.a.a.f_2.e_2(getActivity());
                builder.e("Xác nhận");
                builder.a("Xác nhận cập nhật thông tin");
                builder.d("TIẾP TỤC");
                builder.b("HỦY");
                builder.b(new f.a.a.f_2.n_2() {
                    @Override
                    public void a(f.a.a.f_2 dialog, f.a.a.b which) {
                        ApiService.updateProfile(UpdateProfileFragment.this.getActivity(), email, phone, AppUtils.md5(password), AppUtils.md5(password), new JsonCallback() {
                            @Override
                            public void onClose() {
                                if (rootView != null && UpdateProfileFragment.this.getActivity() != null) {
                                    Snackbar.a(rootView, "Lỗi kết nối Internet, vui lòng thử lại", 0).k();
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
                                            UpdateProfileFragment.this.getActivity().finish();
                                            return false;
                                        }
                                        int status = result.getInt("status");
                                        String message = result.getString("message");
                                        if (status == 1) {
                                            JSONObject data = result.getJSONObject("data");
                                            if (data.getBoolean("success")) {
                                                Snackbar.a(rootView, "Cập nhật thành công!", 0).k();
                                                String newEmail = data.getString("email");
                                                String newPhone = data.getString("phone");
                                                boolean hasPassword = data.getBoolean("password");
                                                User user = ApplicationController.getInstance().getUser();
                                                user.setAddress(newEmail);
                                                user.setNationality(newPhone);
                                                user.setActive(hasPassword);
                                                UserInfoStore.saveUser(UpdateProfileFragment.this.getActivity(), user);
                                                if (fromDeposit) {
                                                    UpdateProfileFragment.this.getActivity().finish();
                                                } else {
                                                    getDisplayTitle();
                                                }
                                            } else {
                                                Snackbar.a(rootView, message + ". Vui lòng thử lại", 0).k();
                                            }
                                        } else {
                                            Snackbar.a(rootView, message, 0).k();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Snackbar.a(rootView, "Lỗi trong quá trình đăng nhập", 0).k();
                                    }
                                }
                                return false;
                            }
                        });
                    }
                });
                builder.c();
            }
        });

        if (ApplicationController.getInstance().getUser().isActive()) {
            oldPasswordLayout.setVisibility(View.VISIBLE);
        } else {
            oldPasswordLayout.setVisibility(View.GONE);
        }

        if (ApplicationController.getInstance().getUser().getAddress() != null)
            emailView.setText(ApplicationController.getInstance().getUser().getAddress());
        if (ApplicationController.getInstance().getUser().getNationality() != null)
            phoneView.setText(ApplicationController.getInstance().getUser().getNationality());
        nameView.setText(ApplicationController.getInstance().getUser().getEmail());

        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());

        if (!(getActivity() instanceof SingleFragmentActivity)) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().a("Cập nhật thông tin");
        }
        return rootView;
    }

    public static void resetPassword(final Context context, final View rootView, final Fragment fragment){
        if (ApplicationController.getInstance().getUser().getAddress() != null && !ApplicationController.getInstance().getUser().getAddress().equals("")) {
            f.a.a.f_2.e_2 builder = new f.a.a.f_2.e_2(context);
            builder.e(context.getString(R.string.forget_pass));
            builder.a("Mật khẩu mới sẽ được gửi vào email " + ApplicationController.getInstance().getUser().getAddress() + " của bạn?");
            builder.b("KHÔNG");
            builder.d("GỬI MAIL");
            builder.a(new f.a.a.f_2.f_3() {
                @Override
                public void a(f.a.a.f_2 dialog) {
                    super.a(dialog);
                }

                @Override
                public void d(f.a.a.f_2 dialog) {
                    super.d(dialog);

                    final f.a.a.f_2.e_2 loadingDialog2 = new f.a.a.f_2.e_2(context);
                    loadingDialog2.e("Đang gửi yêu cầu");
                    loadingDialog2.a("Vui lòng chờ...");
                    loadingDialog2.a(true, 0);
                    loadingDialog2.b(false);
                    final f.a.a.f_2 dialog2 = loadingDialog2.c();
                    ApiService.resetPassword(context, new JsonCallback() {
                        @Override
                        public boolean handleResult(JSONObject result) {

                            if (fragment != null && fragment.isAdded()) {
                                if (context != null) {
                                    dialog2.dismiss();
                                    int success = 0;
                                    try {
                                        success = result.getJSONObject("data").getInt("success");
                                    } catch (JSONException ignored) {
                                    }
                                    if (success == 1) {
                                        f.a.a.f_2.e_2 builder = new f.a.a.f_2.e_2(context);
                                        builder.e("Thông báo");
                                        builder.a("Mật khẩu mới đã được gửi vào email " + ApplicationController.getInstance().getUser().getAddress() + ". Hãy dùng mật khẩu được cung cấp để đổi lại mật khẩu của bạn");
                                        builder.d("ĐÓNG");
                                        builder.c();
                                    } else {
                                        f.a.a.f_2.e_2 builder = new f.a.a.f_2.e_2(context);
                                        builder.e("Thông báo");
                                        builder.a("Không thể đổi mật khẩu. Vui lòng thử lại hoặc liên hệ với chúng tôi để được hỗ trợ");
                                        builder.d("ĐÓNG");
                                        builder.c();
                                    }
                                }
                            }
                            return false;
                        }

                        @Override
                        public void onClose() {
                            dialog2.dismiss();
                            Snackbar.a(rootView, "Lỗi kết nối Internet! Vui lòng thử lại", 0).k();
                        }
                    });
                }
            });
            builder.c();

        } else {
            f.a.a.f_2.e_2 builder = new f.a.a.f_2.e_2(context);
            builder.e("Opps");
            builder.a("Bạn không có email. Vui lòng liên hệ với chúng tôi để được hỗ trợ!");
            builder.d("ĐÓNG");
            builder.c();
        }
    }

    @Override
    public String getTitle() {
        return "Cập nhật thông tin";
    }
}
