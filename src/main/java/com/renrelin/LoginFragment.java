/*
 * Signs the user in to a carrier account, stores the returned token and credentials, then fetches
 * account info to keep two snapshots, an old one and a new one, in UserInfoStore. onCreateView
 * prefills any saved credentials and wires a register button to GetOtpFragment and a login button
 * to the sign-in call. When the screen opens, it either refreshes the snapshots or tries to move
 * on. refreshSession uses the stored snapshot's date to decide whether the fresh data starts a new
 * day, saves it accordingly and calls getDisplayTitle. getDisplayTitle replaces this screen with
 * DayCompareFragment once both snapshots exist.
 */
package com.renrelin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.EventNames;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carrier account login
 */
public class LoginFragment extends BaseFragment {
    /**
     * Captured in onAttach so the login listener can read string resources later.
     */
    private Resources resources7;
    RippleView actionButton = null;
    TextView phoneField=  null;
    TextView passwordField=  null;
    /**
     * Turns timestamps into day strings; two equal strings mean the same calendar day in the
     * default time zone, and both day checks below rely on this.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy");
    RippleView registerButton = null;

    @Override
    public String getTitle() {
        return ""+"ĐĂNG NHẬP";
    }


    /**
     * Navigates based on the stored snapshots. With both stored, it finishes this activity and
     * opens the day-comparison screen. With only the new one, it copies that into the old slot so
     * the next call can navigate. With no new snapshot, it does nothing.
     */
    private void getDisplayTitle() {
        if (UserInfoStore.getNewValue(getActivity()) != null) {
            if (UserInfoStore.getOldValue(getActivity()) != null) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                //nếu đã đăng nhập thì chuyển qua màn hình chinh
                intent.putExtra("fragment", DayCompareFragment.class.getName());
                getActivity().finish();
                startActivity(intent);
            } else {
                //nếu chưa đăng nhập thì
                UserInfoStore.saveOldValue(getActivity(),UserInfoStore.getNewValue(getActivity()).toString());
            }
        }
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        resources7=context.getResources();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_carrier_login, container, false);

        actionButton = (RippleView) view.findViewById(R.id.action);
        phoneField = (TextView) view.findViewById(R.id.number);
        passwordField = (TextView) view.findViewById(R.id.password);
        Button btnLogin = (Button) view.findViewById(R.id.btn_compare);
        registerButton = (RippleView) view.findViewById(R.id.regiter);
        // Saved credentials are a JSON object with acc and pass keys; a parse failure is only
        // logged and can leave one or both fields empty.
        if (UserInfoStore.getUserAndPass(getActivity()) != null) {
            try {
                phoneField.setText(UserInfoStore.getUserAndPass(getActivity()).getString("acc"));
                passwordField.setText(UserInfoStore.getUserAndPass(getActivity()).getString("pass"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        registerButton.setRippleDuration(200);
        registerButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", GetOtpFragment.class.getName());
                startActivity(intent);
            }
        });
        actionButton.setRippleDuration(200);

        actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(resources7.getString(R.string.title_processing));
                builder.content(resources7.getString(R.string.msg_waiting));
                builder.progress(true, 0);
                builder.cancelable(false);
                builder.canceledOnTouchOutside(false);
                final MaterialDialog dialog = builder.show();

                // The fields are sent exactly as typed; only the copies saved after a successful
                // sign-in are trimmed.
                ApiService.signinViettel(getActivity(),phoneField.getText().toString(),passwordField.getText().toString(),new JsonCallback() {
                    @Override
                    public boolean handleResult(JSONObject results) {
                        dialog.dismiss();
                        try {
                            int err = results.getInt("errorCode");

                            // An errorCode of 0 means success; any other code shows a generic
                            // failure toast and stores nothing.
                            if (err == 0) {
                                JSONObject data = results.getJSONObject("data");
                                String token = data.getString("token");
                                UserInfoStore.setMyViettelToken(getActivity(), token);
                                JSONObject userAndPass = new JSONObject();
                                userAndPass.put("acc",phoneField.getText().toString().trim());
                                userAndPass.put("pass",passwordField.getText().toString().trim());
                                // keyRefresh from the response is saved with the credentials, so
                                // after a successful login the stored object has acc, pass and
                                // keyRefresh.
                                userAndPass.put("keyRefresh",data.getString("keyRefresh"));
                                UserInfoStore.saveUserAndPass(getActivity(), userAndPass.toString());
                                Toast.makeText(getActivity(), "Đăng nhập thành công", Toast.LENGTH_SHORT).show();
                                // If this fetch succeeds, both snapshots end up stored before
                                // getDisplayTitle runs, so the comparison screen opens.
                                refreshSession(getActivity());

                            } else {
                                Toast.makeText(getActivity(), "Đã có lỗi xảy ra khi đăng nhập, vui lòng kiểm tra lại thông tin", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return false;

                    }

                    @Override
                    public void onClose() {
                        // onClose also dismisses the non-cancelable progress dialog, so it cannot
                        // stay on screen, and then shows a connection toast.
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Vui lòng kiểm tra lại kết nối internet", Toast.LENGTH_SHORT).show();
                    }
                });


            }
        });

        ApplicationController.getInstance().logEvent(EventNames.CATEGORY, EventNames.LOGIN, "Đăng nhập viettel portal");
        // Signed in before and the last snapshot is from an earlier day: take a fresh one first.
        JSONObject last = UserInfoStore.getNewValue(getActivity());
        // optLong returns 0 when the snapshot has no time; 0 formats to the epoch day, which
        // differs from today and forces a refresh. Without saved credentials or without a
        // snapshot, getDisplayTitle runs instead.
        if (UserInfoStore.getUserAndPass(getActivity()) != null && last != null
                && !dateFormat.format(last.optLong("time")).equals(dateFormat.format(System.currentTimeMillis()))) {
            refreshSession(getActivity());
        } else {
            getDisplayTitle();
        }
        return view;
    }

    private void refreshSession(final Context context) {

        // Becomes true only when a snapshot exists and its day string differs from today's; a
        // missing or unreadable time throws, is caught and leaves it false.
        boolean isChangeDay=false;
        if (UserInfoStore.getNewValue(context) != null) {
            JSONObject newObj = UserInfoStore.getNewValue(context);
            try {
                long newTime=newObj.getLong("time");
                long currentTime=System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(currentTime));
                String strDate = dateFormat.format(newTime);

                String strCurrentDate = dateFormat.format(currentTime);
                if(!strDate.equals(strCurrentDate)){
                    // The stored data is from another calendar day
                    isChangeDay=true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if(UserInfoStore.getUserAndPass(context) != null )
                UserInfoStore.getUserAndPass(context).length();
        }
        // Copied into a final local so the async callback reads the value computed now, before the
        // new data overwrites the store.
        final boolean isChangeDayFinal=isChangeDay;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang kiểm tra số dư");
        builder.content("Vui lòng đợi");
        builder.progress(true, 0);
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);
        final MaterialDialog dialog = builder.show();
        ApiService.getAccountInfo(context,new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject results) {
                dialog.dismiss();
                try {
                    int err = results.getInt("errorCode");

                    if (err == 0) {
                        JSONObject data = results.getJSONObject("data");
                        // The fetch time is stamped into the data so the next day check has a time
                        // to compare against.
                        data.put("time",System.currentTimeMillis());
                        // For example, a snapshot from the previous day moves to the old slot and
                        // today's data becomes the new one; on the same day, both slots get the
                        // fresh data.
                        if(isChangeDayFinal){
                            UserInfoStore.saveOldValue(context,UserInfoStore.getNewValue(context).toString());
                            UserInfoStore.saveNewValue(context,data.toString());
                        }else{
                            UserInfoStore.saveNewValue(context,data.toString());
                            UserInfoStore.saveOldValue(context,data.toString());
                        }
                        getDisplayTitle();
                    } else {
                        // For server-reported errors, the response's message is shown and the
                        // stored snapshots are left untouched.
                        Toast.makeText(context, results.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }



            @Override
            public void onClose() {
                dialog.dismiss();
                Toast.makeText(getActivity(), "Vui lòng kiểm tra lại kết nối internet", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
