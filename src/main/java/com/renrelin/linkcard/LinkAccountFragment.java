/*
 * Lists the user's linked bank cards in a swipe-to-refresh RecyclerView and lets the user unlink
 * one after confirming with a password. loadBankAccounts fetches the cards through
 * ApiService.getLinkedBanks after the first layout, on every onResume and on each pull to refresh.
 * The adapter reports a tapped card to onCardSelected, which asks for confirmation, then builds
 * the password dialog with getDisplayTitle before wiring its buttons, since the dialog fields are
 * assigned only there. The password is hashed with AppUtils.md5 and sent with the card's "id" to
 * ApiService.unlinkBank, and the reply decides whether the dialog closes, shows an error or locks.
 */
package com.renrelin.linkcard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.activity.BanksListActivity;
import com.renrelin.adapters.LinkedCardAdapter;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkAccountFragment extends BaseFragment implements LinkedCardAdapter.OnCardActionListener, SwipeRefreshLayout.OnRefreshListener {
    View rootView;
    LinkedCardAdapter bankAdapter;
    RecyclerView bankListView;
    LinearLayout selectBankButton;
    /**
     * The dialog, its input and its confirm button are recreated on each getDisplayTitle call; the
     * listeners set in onCardSelected read these fields, so they act on the most recent dialog.
     */
    private Dialog passwordDialog;
    private EditText passwordInput;
    private TextView confirmButton;
    DecimalFormat df = new DecimalFormat("###,###");
    /**
     * Set to this in onCreate and handed to every new adapter, so card taps come back to
     * onCardSelected.
     */
    LinkedCardAdapter.OnCardActionListener itemListener;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set after a PWMAX reply and never reset in this class; while true, the confirm button logs
     * the user out instead of calling unlinkBank.
     */
    private boolean passwordLocked = false;

    public LinkAccountFragment() {
    }

    @Override
    public String getTitle() {
        return "Liên kết tài khoản";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationController.getInstance().getAccount();
        itemListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_link_account, container, false);
        rootView = root;
        TextView bankCode = (TextView) root.findViewById(R.id.account_number);
        TextView bankName = (TextView) root.findViewById(R.id.account_name);
        TextView createDate = (TextView) root.findViewById(R.id.createDate);

        bankListView = (RecyclerView) root.findViewById(R.id.listView);
        selectBankButton = (LinearLayout) root.findViewById(R.id.SelectBank);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Queued on the view, so the first load starts after onCreateView has returned and
        // refreshLayout is already in the hierarchy.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadBankAccounts();
            }
        });
        bankListView.setLayoutManager(linearLayoutManager);

        // Opens BanksListActivity to pick a bank for a new link; when the user comes back,
        // onResume reloads the list.
        selectBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(getActivity(), BanksListActivity.class);
                startActivity(intent1);
            }
        });


        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up cards that were linked or removed on other screens each time the
        // fragment becomes visible again.
        loadBankAccounts();
    }

    /**
     * Turns the refresh spinner on; both callbacks turn it off again whatever the outcome.
     */
    private void loadBankAccounts() {
        refreshLayout.setRefreshing(true);
        ApiService.getLinkedBanks(getActivity(), new JsonCallback() {
            @Override
            public void onClose() {
                refreshLayout.setRefreshing(false);
                Snackbar.make(rootView, "Lỗi kết nối", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public boolean handleResult(JSONObject jsonMessage) {
                refreshLayout.setRefreshing(false);
                if (!isAdded() || getActivity() == null) {
                    return false;
                }
                try {
                    // The reply must hold the cards as a JSON array under "data", and each load
                    // replaces the old adapter with a fresh one. If the key is missing or is not
                    // an array, the exception is only logged and the list shown before stays.
                    JSONArray cards = jsonMessage.getJSONArray("data");
                    bankAdapter = new LinkedCardAdapter(getContext(), cards, itemListener);
                    bankListView.setAdapter(bankAdapter);
                    bankAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Called by the adapter with the tapped card's JSON; shows a confirmation dialog whose
     * positive button opens the password prompt and sets up the unlink request.
     */
    @Override
    public void onCardSelected(final JSONObject card) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("THÔNG BÁO");
        builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
        builder.content("Bạn có chắc chắn muuốn xóa thẻ đã liên kết này không?.");
        builder.negativeText("ĐÓNG");
        builder.positiveText("THỰC HIỆN XÓA");
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, DialogAction which) {
                // Must run before the lookups below, because it creates passwordDialog and assigns
                // passwordInput and confirmButton.
                getDisplayTitle();
                ImageView buttonClose = (ImageView) passwordDialog.findViewById(R.id.vClose);
                final TextView guideText = (TextView) passwordDialog.findViewById(R.id.text_guide);

                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        passwordDialog.dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vx) {
                        // While unlocked, this shows a non-cancelable progress dialog, hashes the
                        // trimmed password with AppUtils.md5 and sends it with the card's "id".
                        if (!passwordLocked) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("Đang xử lý ...");
                            builder.content(getActivity().getString(R.string.msg_waiting));
                            builder.progress(true, 0);
                            builder.cancelable(false);
                            builder.canceledOnTouchOutside(false);
                            final MaterialDialog dialog2 = builder.build();
                            dialog2.show();
                            String oldPassword = AppUtils.md5(passwordInput.getText().toString().trim());
                            try {
                                ApiService.unlinkBank(getActivity(), card.getString("id"), oldPassword, new JsonCallback() {
                                    @Override
                                    public void onClose() {
                                        // On a connection failure the progress dialog closes and
                                        // the confirmation dialog from onCardSelected is shown
                                        // again with an unlink-error text.
                                        dialog2.dismiss();
                                        dialog.setContent("Hủy liên kết thẻ bị lỗi.");
                                        dialog.show();
                                    }

                                    @Override
                                    public boolean handleResult(JSONObject jsonMessage) {
                                        dialog2.dismiss();
                                        if (!isAdded() || getActivity() == null) {
                                            return false;
                                        }
                                        try {
                                            final TextView guideText = (TextView) passwordDialog.findViewById(R.id.txt_guide);
                                            String code = jsonMessage.getString("code");
                                            String message = jsonMessage.getString("message");
                                            int status = jsonMessage.getInt("status");
                                            // Status 1 means the card was unlinked: the password
                                            // dialog closes and the server message is shown. The
                                            // list is not reloaded here but on the next resume or
                                            // pull.
                                            if (status == 1) {
                                                passwordDialog.dismiss();
                                                showDialog(getActivity(), message, false);
                                            } else if (status == 0 && code.equals("LOGIN_FAIL")) {
                                                // LOGIN_FAIL closes the password dialog without a
                                                // message.
                                                passwordDialog.dismiss();
                                            } else if (status == 0 && code.equals("PWERR")) {
                                                // PWERR keeps the dialog open and shows the server
                                                // message, so the user can try again.
                                                guideText.setText(message);
                                            } else if (status == 0 && code.equals("PWMAX")) {
                                                // PWMAX locks the dialog: the button is relabelled
                                                // ĐÓNG and its next press takes the logout path
                                                // below.
                                                passwordLocked = true;
                                                TextView confirmButton = (TextView) passwordDialog.findViewById(R.id.button_password);
                                                confirmButton.setText("ĐÓNG");
                                                guideText.setText(message);
                                            } else {
                                                // Other codes leave the password dialog open and
                                                // show the message in a snackbar anchored on the
                                                // pressed button.
                                                Snackbar.make(vx, jsonMessage.getString("message"), Snackbar.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Locked path: the "finish_activity" local broadcast is sent and
                            // ApplicationController logs the user out before the dialog closes.
                            Intent send = new Intent("finish_activity");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(send);
                            ApplicationController.getInstance().logout(true);
                            passwordDialog.dismiss();
                        }
                    }
                });
            }
        });

        MaterialDialog dialog1 = builder.build();
        dialog1.show();
    }

    @Override
    public void onRefresh() {
        loadBankAccounts();
    }

    /**
     * Builds and shows the unlink password dialog from dialog_cash_out_password and stores it, its
     * input and its confirm button in fields. It has no title, a transparent background and no
     * dimming behind it, and it spans the full screen width.
     */
    public void getDisplayTitle() {
        // custom dialog
        passwordDialog = new Dialog(getActivity());
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams WMLP = passwordDialog.getWindow().getAttributes();

        passwordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WMLP.dimAmount = 0.0f;
        passwordDialog.getWindow().setAttributes(WMLP);
        // Not cancelable, so back press or an outside touch cannot close it; only vClose or one of
        // the reply branches dismisses it.
        passwordDialog.setCancelable(false);
        passwordDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The content view has to be set before findViewById can find the password input and the
        // button.
        passwordDialog.setContentView(R.layout.dialog_cash_out_password);
        passwordInput = (EditText) passwordDialog.findViewById(R.id.dialog_password);
        confirmButton = (TextView) passwordDialog.findViewById(R.id.button_password);
        passwordInput.requestFocus();
        // Asks for the soft keyboard to open with the dialog, since the input already has focus.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        passwordDialog.show();
    }


}
