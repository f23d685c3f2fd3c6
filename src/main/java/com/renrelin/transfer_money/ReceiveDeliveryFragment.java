/*
 * Shows one incoming money-transfer task and lets the user accept or refuse it before a
 * server-given wait time runs out. onCreate takes task_id and expire from the arguments,
 * onCreateView wires the views and two buttons, and then loadTaskDetail asks ApiService for the
 * task and fills the screen and countdown. Both buttons show one shared dialog, call ApiService
 * and write the server's message into that dialog; closing it cancels the timer and finishes the
 * host activity. The countdown timer is shared state: loadTaskDetail starts it, dialog close,
 * login failure and onDestroyView cancel it, and its end also finishes the activity.
 */
package com.renrelin.transfer_money;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveDeliveryFragment extends BaseFragment {
    TextView countdownText;
    CountDownTimer countDownTimer;
    private TextView receiverNameText, addressText, phoneText, amountText, feeText;
    /**
     * Groups thousands for amounts, e.g. 1500000 formats as 1,500,000 in an English locale; the
     * separator follows the default locale.
     */
    DecimalFormat moneyFormat = new DecimalFormat("###,###");
    /**
     * taskId and expireTime stay "0" when no arguments are given; a bundle that lacks either key
     * sets that field to null.
     */
    private String taskId = "0";
    private String expireTime = "0";
    SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM");
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM/yyyy");
    /**
     * waitMillis is the timer length; waitSeconds is the number shown, decremented once per tick.
     */
    private int waitMillis;
    public int waitSeconds;
    RippleView confirmButton;
    RippleView cancelButton;

    public ReceiveDeliveryFragment() {
    }
    @Override
    public String getTitle() {
        return "Nhận chuyển tiền";
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while reading the arguments is swallowed, leaving whichever fields were
        // already set.
        if (getArguments() != null) {
            try {
                taskId = getArguments().getString("task_id");
                expireTime = getArguments().getString("expire");
            } catch (Exception e) {
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nhan_don, container, false);
        countdownText = (TextView) view.findViewById(R.id.countdown);
        LinearLayout content_error = (LinearLayout)view.findViewById(R.id.lcontent_error);
        LinearLayout content = (LinearLayout)view.findViewById(R.id.lcontent);
        amountText = (TextView)view.findViewById(R.id.money_transfer);
        feeText = (TextView)view.findViewById(R.id.transfer_fee);
        TextView expireText = (TextView)view.findViewById(R.id.expire_time);
        receiverNameText = (TextView)view.findViewById(R.id.transfer_receiver);
        addressText = (TextView)view.findViewById(R.id.transfer_address);
        phoneText = (TextView)view.findViewById(R.id.transfer_receiver_phone);
        confirmButton = (RippleView)view.findViewById(R.id.btn_nhandon);
        // One dialog serves both buttons: it opens with a placeholder text, and its content is
        // later replaced by the server reply or an error text.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("THÔNG BÁO");
        builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
        builder.content("Vui lòng chờ...");
        builder.positiveText("ĐÓNG");
        // The only button closes the whole screen whatever the request's outcome: it cancels the
        // countdown, finishes the activity and dismisses the dialog.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                if (countDownTimer!= null) {
                    countDownTimer.cancel();
                }
                getActivity().finish();
                dialog.dismiss();
            }
        });
        final MaterialDialog dialog2 = builder.build();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.show();
                // Accept request: onClose sets the error text and shows the dialog again; on a
                // reply the server's message is shown whatever the status, and a missing JSON
                // field falls back to the error text.
                ApiService.acceptTransfer(getActivity(), taskId, new JsonCallback() {
                    @Override
                    public void onClose() {
                        dialog2.setContent("Quá trình nhận đơn bị lỗi.");
                        dialog2.show();
                    }
                    @Override
                    public boolean handleResult(JSONObject jsonObject) {
                        try {
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            if (status == 1) {
                                dialog2.setContent(message);
                            } else {
                                dialog2.setContent(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog2.setContent("Quá trình nhận đơn bị lỗi.");
                        }
                        return false;
                    }
                });
            }
        });
        cancelButton = (RippleView)view.findViewById(R.id.btn_huy);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.show();
                // Refuse request: taskId must parse as an int, or Integer.parseInt throws before
                // any request is sent. Unlike accept, onClose here only sets the error text
                // without showing the dialog again.
                ApiService.cancelDeliver(getActivity(), Integer.parseInt(taskId), 1, "Từ chối nhận giao tiền", false, new JsonCallback() {
                    @Override
                    public void onClose() {
                        dialog2.setContent("Quá trình nhận đơn bị lỗi.");
                    }
                    @Override
                    public boolean handleResult(JSONObject jsonObject) {
                        try {
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            if (status == 1) {
                                dialog2.setContent(message);
                            } else {
                                dialog2.setContent(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog2.setContent("Quá trình nhận đơn bị lỗi.");
                        }
                        return false;
                    }
                });
            }
        });
        // Loads the details only once the view exists, so the views used in the callback are
        // already assigned.
        loadTaskDetail(taskId, expireTime);
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onDestroyView() {
        // Stops the timer so onTick cannot write into a destroyed view and onFinish cannot finish
        // the activity after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }
    /**
     * The expire string is passed unchanged to ApiService.getTransferInfo; an onClose call changes
     * nothing on screen.
     */
    private void loadTaskDetail(final String taskId, String expire) {
        ApiService.getTransferInfo(getActivity(), taskId, expire, new JsonCallback() {
            @Override
            public void onClose() {
            }
            @Override
            public boolean handleResult(JSONObject jsonObject) {
                JSONObject dataObject;
                try {
                    int status = jsonObject.getInt("status");
                    String message = jsonObject.getString("message");
                    String code = jsonObject.getString("code");
                    // Status 1 means data holds a task and a detail object; any missing key throws
                    // JSONException, which is only printed and can leave the views partly filled.
                    if (status == 1) {
                        dataObject = jsonObject.getJSONObject("data");
                        JSONObject taskObject = dataObject.getJSONObject("task");
                        JSONObject detailObject = dataObject.getJSONObject("detail");
                        amountText.setText(moneyFormat.format(detailObject.getInt("amount")) + " VND");
                        feeText.setText(moneyFormat.format(detailObject.getInt("r_commission")) + " VND");
                        receiverNameText.setText(detailObject.getString("r_name"));
                        // A literal "null" text becomes empty; otherwise a comma is appended. The
                        // full address has its pipes turned into commas, e.g. r_address "A" and
                        // r_full_address "B|C" show as "A,B,C".
                        String address_avt = detailObject.getString("r_address");
                        if (address_avt.equals("null")) {
                            address_avt = "";
                        } else {
                            address_avt = address_avt + ",";
                        }
                        String fullAddress = detailObject.getString("r_full_address");
                        addressText.setText(address_avt+fullAddress.replace("|",","));
                        phoneText.setText(detailObject.getString("r_mobile"));
                        // Example: wait_time 30 gives a 30000 ms timer ticking each second; the
                        // first tick shows 30s and each later tick one less, and onFinish sets 0s
                        // and finishes the activity if it is still attached.
                        waitMillis = dataObject.getInt("wait_time")*1000;
                        waitSeconds = dataObject.getInt("wait_time");
                        countDownTimer = new CountDownTimer(waitMillis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                countdownText.setText(String.valueOf(waitSeconds)+"s");
                                waitSeconds--;
                            }
                            @Override
                            public void onFinish() {
                                countdownText.setText("0s");
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        };
                        countDownTimer.start();
                    } else {
                        // A LOGIN_FAIL code stops any running timer and calls openCardFragment.
                        // Other failures show the server message in a new dialog unless the
                        // fragment is detached, in which case nothing is shown.
                        if (code.equals("LOGIN_FAIL")) {
                            if (countDownTimer!= null) {
                                countDownTimer.cancel();
                            }
                            openCardFragment();
                        } else {
                            if (getActivity() == null) {
                                return false;
                            }
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("THÔNG BÁO");
                            builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
                            builder.content(message);
                            builder.positiveText("ĐÓNG");
                            // Closing this error dialog cancels the timer and finishes the
                            // activity, as the shared dialog does.
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                                    if (countDownTimer!= null) {
                                        countDownTimer.cancel();
                                    }
                                    getActivity().finish();
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
}
