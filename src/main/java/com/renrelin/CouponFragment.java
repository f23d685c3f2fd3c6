/*
 * Lets the user enter a coupon code and submit it to the server, with a blocking progress dialog
 * while the request runs and a toast with the outcome. Two more buttons share the app and open a
 * promotion page through a view intent. The screen title is a fixed string rather than a resource.
 */
package com.renrelin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.api.ApiCallback;
import com.renrelin.api.ApiClient;
import com.renrelin.utils.AppUtils;

import org.json.JSONObject;

public class CouponFragment extends BaseFragment {

    /**
     * Shows a progress dialog that cannot be cancelled, then sends the code through ApiClient.
     * Each callback dismisses the dialog before showing a toast, so the dialog stays up until one
     * of them runs.
     */
    public void submitCoupon(String code) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang kết nối máy chủ");
        builder.content("Vui lòng chờ...");
        builder.progress(true, 0);
        builder.cancelable(false);
        MaterialDialog dialog = builder.show();
        ApiClient.submitCoupon(getActivity(), code, new ApiCallback() {
            @Override
            public void onFailure() {
                dialog.dismiss();
                Toast.makeText(getActivity(), "Lỗi, vui lòng thử lại", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean onSuccess(JSONObject response) {
                dialog.dismiss();
                String message = "";
                int success;
                // Reads data.success first. If data or success is missing or not an int, the
                // top-level message is read instead and success becomes 0. For example,
                // {"data":{"success":1}} shows the success toast, while {"message":"Expired"}
                // shows the failure toast followed by Expired.
                try {
                    success = response.getJSONObject("data").getInt("success");
                } catch (Exception e) {
                    try {
                        message = response.getString("message");
                    } catch (Exception ignored) {
                    }
                    success = 0;
                }
                if (success == 1) {
                    Toast.makeText(getActivity(), "Thành công!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Không thành công! " + message, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupon, container, false);

        EditText codeInput = (EditText) v.findViewById(R.id.code);
        TextInputLayout inputLayout = (TextInputLayout) v.findViewById(R.id.input_layout);

        v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty field is rejected; whitespace-only input is submitted as
                // typed. A later valid submit turns off the earlier error.
                if (codeInput.getText().toString().equals("")) {
                    inputLayout.setError("Hãy nhập mã");
                    inputLayout.setErrorEnabled(true);
                } else {
                    inputLayout.setErrorEnabled(false);
                    submitCoupon(codeInput.getText().toString());
                }
            }
        });

        v.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.shareApp(getActivity());
            }
        });

        v.findViewById(R.id.coupon_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://promo.example/km.php"));
                startActivity(intent);
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        return "Nhập mã nhận quà";
    }
}
