/*
 * Takes a phone number and asks the server for a one-time password. On success it opens a
 * SingleFragmentActivity that hosts RegisterFragment with that number, then closes the current
 * activity. onAttach keeps the context's Resources so the click handler can read the dialog
 * strings. onCreateView wires the RippleView click, which checks the field, shows a progress
 * dialog that cannot be cancelled and sends the request through ApiService. Both JsonCallback
 * paths close that dialog before they do anything else.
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
import android.widget.Toast;

import com.andexert.library.RippleView;

import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOtpFragment extends BaseFragment {

    View rootView;
    EditText accountNumberField;
    RippleView rippleView;

    /**
     * Set in onAttach, before onCreateView builds the click handler that reads the progress
     * dialog's title and message from it.
     */
    private Resources resources;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        rootView = inflater.inflate(R.layout.fragment_get_otp_my_viettel, container, false);
        rippleView = (RippleView) rootView.findViewById(R.id.ripple_view);
        accountNumberField = (EditText) rootView.findViewById(R.id.account_number);

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected. There is no format check, so a single space
                // passes and is sent as the number.
                if (accountNumberField.getText().toString().length() > 0) {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                    dialogBuilder.title(resources.getString(R.string.title_processing));
                    dialogBuilder.content(resources.getString(R.string.msg_waiting));
                    dialogBuilder.progress(true, 0);
                    // Neither the back key nor a touch outside can close the dialog, so it stays
                    // up until one of the callbacks below dismisses it.
                    dialogBuilder.cancelable(false);
                    dialogBuilder.canceledOnTouchOutside(false);
                    final MaterialDialog dialog = dialogBuilder.show();

                    ApiService.getOtpViettel(getActivity(), accountNumberField.getText().toString(), new JsonCallback() {
                        @Override
                        public void onClose() {
                            // On this path the user only gets a toast asking them to check their
                            // Internet connection.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Vui lòng kiểm tra kết nối Internet", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public boolean handleResult(JSONObject jsonObject) {
                            dialog.dismiss();
                            try {
                                // A missing errorCode or message throws JSONException, which is
                                // only printed, so the user then sees no toast.
                                int errorCode = jsonObject.getInt("errorCode");
                                if (errorCode == 0) {
                                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                    // The target activity learns which fragment to host from the
                                    // class name. The number is read from the field again and sent
                                    // under the key userName, the key RegisterFragment looks up in
                                    // its arguments.
                                    intent.putExtra("fragment", RegisterFragment.class.getName());
                                    intent.putExtra("userName", accountNumberField.getText().toString());
                                    startActivity(intent);
                                    // Finishing this activity means going back from the
                                    // registration screen does not return to this form.
                                    getActivity().finish();
                                }
                                // This runs for both outcomes, so the server's message is shown on
                                // success as well as for any errorCode other than 0.
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "Vui lòng nhập số điện thoại", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return rootView;
    }
}
