/*
 * Loads the user's bill reminders from the server, shows them in a list with a footer of totals,
 * and submits the chosen ones for payment. onCreateView binds the views and starts fetchReminds,
 * whose result goes through parseData into the shared fields reminds, balance and message, and
 * then updateList and updateTotals draw them. Toggling a reminder only recomputes the footer
 * totals. Paying goes from submitPayment through payWithCode, which sends every reminder with its
 * on or off state and then opens either showSuccessDialog or showFailure. Both dialogs post
 * hideRunnable on the same Handler, and onDestroyView cancels it.
 */
package com.renrelin.bill;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.toankh.ui.regular.recyclerview.headerfooter.HeaderFooterAdapter;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.activity.BaseActivity;
import com.renrelin.activity.EmptyStateView;
import com.renrelin.adapters.BillRemindAdapter;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.UpdateProfileFragment;
import com.renrelin.database.model.BillRemind;
import com.renrelin.database.model.HomeRemind;
import com.renrelin.events.AppStateNotifier;
import com.renrelin.util.ActivityLauncher;
import com.renrelin.util.NumberFormatter;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends EmptyStateView so that a failed or empty load shows an empty state, and onRetry runs
 * fetchReminds again from that state.
 */
public class BillRemindFragment extends EmptyStateView
        implements View.OnClickListener, EmptyStateView.RetryListener {
    private static final String TAG = BillRemindFragment.class.getSimpleName();

    private View rootView;
    private View footerView;
    private View passwordLayout;
    private View bottomView;

    private EditText passwordInput;
    private TextView resetText;

    private RecyclerView recyclerView;

    private TextView totalText;
    private TextView balanceText;
    private TextView needText;

    private RoundTextView payButton;

    private Handler handler;

    private BillRemindAdapter adapter;
    private HeaderFooterAdapter headerAdapter;

    /**
     * Set anew by each successful parse and set to null after a failed one; updateTotals and
     * buildReminderJson read isEnabled from these entries.
     */
    private ArrayList<BillRemind> reminds;

    /**
     * Account balance from the last successful parse, or 0 after a failed one; updateTotals
     * subtracts it from the selected total.
     */
    private long balance;
    private String title;
    /**
     * Text shown when the list is empty; a failed fetch does not reset it, so it keeps the last
     * server message, or null if no fetch has succeeded.
     */
    private String message;

    private BaseActivity activity;

    /**
     * Each on/off toggle in the list only redraws the footer figures; nothing is sent until the
     * user pays.
     */
    private BillRemindAdapter.OnRemindToggleListener listener2 = new BillRemindAdapter.OnRemindToggleListener() {
        @Override
        public void onToggle(boolean isSelected) {
            updateTotals();
        }
    };

    public BillRemindFragment() {
        new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String code = null;
                if (dialog.getCustomView() != null) {
                    EditText editText = dialog.getCustomView().findViewById(R.id.confirm_payment_code);
                    code = editText.getText().toString().trim();
                }
                payWithCode(code);
            }
        };
    }

    /**
     * The adapter, its header/footer wrapper, the layout manager and the divider are created only
     * on the first non-empty load, because addItemDecoration would stack another divider on each
     * call; later loads just swap the data and notify the wrapper.
     */
    private void updateList() {
        if (reminds != null && !reminds.isEmpty()) {
            bottomView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new BillRemindAdapter(getApplicationController(), reminds, listener2);
                headerAdapter = new HeaderFooterAdapter(adapter);

                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(
                        new DividerItemDecoration(
                                activity,
                                R.drawable.divider_large));
                // The footer holding the total, balance and need texts is attached here, so
                // updateTotals must not draw before this branch has run at least once.
                headerAdapter.addFooterView(footerView);
                recyclerView.setAdapter(headerAdapter);
            } else {
                adapter.setReminders(reminds);
                headerAdapter.notifyDataSetChanged();
            }
            updateTotals();
            // The password row is shown only when the account requires a password, but
            // submitPayment reads the field either way.
            boolean isPasswordNeeded = getApplicationController().getAccount().isPasswordRequired();
            passwordLayout.setVisibility(isPasswordNeeded ? View.VISIBLE : View.GONE);
        } else {
            // An empty or failed load shows message and hides the pay bar, so the user cannot pay
            // with nothing listed.
            showMessage(this.message);
            bottomView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the reminder list; the result path runs parseData and then updateList in that
     * order, because updateList reads the fields that parseData sets.
     */
    private void fetchReminds() {
        ApiService.getDepositTopups(getApplicationController(), new JsonCallback() {

            @Override
            public void onClose() {
                // The response can arrive after the fragment is detached, and showing errors or
                // touching resources then would fail, so the callback stops here.
                if (!isAdded()) {
                    return;
                }
                showUndefinedError();
                bottomView.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean handleResult(JSONObject jsonObject) {
                if (!isAdded() || activity == null)
                    return false;
                getDisplayTitle();
                parseData(jsonObject);
                updateList();
                return false;
            }
        });
    }

    /**
     * Builds the payload sent with a payment, one object per reminder: for example id 5 on and id
     * 7 off give [{"id":5,"status":0},{"id":7,"status":9}]. It returns "" when there are no
     * reminders.
     */
    private String buildReminderJson() {
        if (reminds == null || reminds.isEmpty())
            return "";
        JSONArray array = new JSONArray();
        try {
            for (BillRemind remind : reminds) {
                JSONObject object = new JSONObject();
                object.put("id", remind.getId());
                object.put("status", remind.isEnabled() ? 0 : 9);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Takes the password field's text, trimmed, even when the field is hidden, so an account
     * without a password sends the digest of an empty string.
     */
    private void submitPayment() {
        String code = passwordInput.getText().toString().trim();

        payWithCode(code);
    }

    private void bindClicks() {
        payButton.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    /**
     * Adds up the prices of enabled reminders and shows the total, the balance and the shortfall.
     * Example: enabled prices 50000 and 30000 with a balance of 60000 give total 80000 and need
     * 20000; with a balance of 100000 the need is clamped to 0.
     */
    private void updateTotals() {
        long total = 0;
        long need = 0;

        if (reminds != null && !reminds.isEmpty()) {
            for (BillRemind remind : reminds) {
                if (remind.isEnabled()) {
                    total += remind.getPrice();
                }
            }
        }

        need = total - balance;
        if (need < 0) {
            need = 0;
        }

        totalText.setText(String.format(
                getAppResources().getString(R.string.msg_amount),
                NumberFormatter.formatLong(total)));

        balanceText.setText(String.format(
                getAppResources().getString(R.string.msg_amount),
                NumberFormatter.formatLong(balance)));

        needText.setText(String.format(
                getAppResources().getString(R.string.msg_amount),
                NumberFormatter.formatLong(need)));
    }

    /**
     * Prefers the title from the arguments or from saved state, and falls back to the
     * bill-reminder string resource.
     */
    @Override
    public String getTitle() {
        return title == null
                ? getAppResources().getString(R.string.title_bill_remind)
                : title;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseActivity, otherwise this cast throws; the alert and progress
        // calls below depend on it.
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_remind_password_reset:
                UpdateProfileFragment.resetPassword(getActivity(), rootView, this);
                break;
            case R.id.bill_remind_pay:
                submitPayment();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews must fill recyclerView before setupEmptyView uses it, and
        // fetchReminds runs last so its callback finds all views bound.
        this.rootView = inflater.inflate(R.layout.fragment_bill_remind, container, false);
        this.handler = new Handler();
        readTitle(savedInstanceState);
        bindViews(this.rootView, inflater, container);
        setupEmptyView(inflater, recyclerView, this);
        bindClicks();
        fetchReminds();
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A hide posted by either dialog would otherwise run after the view is gone.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // readTitle restores this key, so a title given in the arguments survives recreation.
        outState.putString("title", title);
    }

    /**
     * Shows progress, then sends every reminder's on/off state with the MD5 digest of the code. An
     * invalid session sends the user to login; a status other than 1 shows the server message;
     * success reads data.require_deposit, which defaults to 0.
     */
    private void payWithCode(String code) {
        activity.showRequesting();
        String reminder = buildReminderJson();
        String s = "getDataRequest: " + reminder;
        final String confirmCode = AppUtils.md5(code);
        ApiService.confirmTopupScheduler(
                getApplicationController(), reminder, confirmCode, new JsonCallback() {

                    @Override
                    public void onClose() {
                        if (!isAdded()) {
                            return;
                        }
                        showFailure(-1, null);
                    }

                    @Override
                    public boolean handleResult(JSONObject jsonObject) {
                        if (!isAdded() || activity == null)
                            return false;
                        if (!ApiService.checkSession(activity, jsonObject)) {
                            ActivityLauncher.openLoginActivity(activity);
                            return false;
                        }

                        // A missing status defaults to 0 and is treated as a failure; a missing
                        // message falls back to the generic undefined-error string.
                        int status = jsonObject.optInt("status", 0);
                        String message = jsonObject.optString(
                                "message",
                                getAppResources().getString(R.string.msg_e_601_not_define));
                        if (status != 1) {
                            showFailure(status, message);
                        } else {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            int requireDeposit = 0;
                            if (dataObj != null) {
                                requireDeposit = dataObj.optInt("require_deposit");
                            }
                            showSuccessDialog(requireDeposit, getAppResources().getString(R.string.title_request_success));
                        }

                        return false;
                    }
                });
    }

    /**
     * Called from the empty-state retry and repeats the same load as the first one.
     */
    @Override
    public void onRetry() {
        fetchReminds();
    }

    /**
     * Only status 1 with a data object counts as success, and a missing status defaults to -1. On
     * success a fresh list is built from data.list, and an entry that fails to parse stops the
     * loop while keeping the entries before it. On failure reminds becomes null, so updateList
     * shows the empty state.
     */
    private void parseData(JSONObject jsonObject) {
        int status = jsonObject.optInt("status", -1);
        JSONObject data = jsonObject.optJSONObject("data");

        if (status == 1 && data != null) {
            balance = data.optLong("balance", 0);
            message = data.optString("message",
                    getAppResources().getString(R.string.msg_e_601_not_define));
            JSONArray remindArray = data.optJSONArray("list");
            reminds = new ArrayList<>();
            if (remindArray != null) {
                try {
                    for (int i = 0, c = remindArray.length(); i < c; i++) {
                        reminds.add(new BillRemind(remindArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            balance = 0;
            reminds = null;
        }
    }

    /**
     * Saved state wins over the arguments, so a restored fragment keeps the title it had; if
     * neither has one, title stays null and getTitle falls back to the resource.
     */
    private void readTitle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
        } else {
            if (getArguments() != null) {
                title = getArguments().getString("title");
            }
        }
    }

    private void bindViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        // The footer is inflated on its own, not attached, so its total texts can be bound here
        // before updateList adds it to the list.
        footerView = inflater.inflate(R.layout.footer_bill_remind, container, false);

        recyclerView = rootView.findViewById(R.id.bill_remind_recycler);
        bottomView = rootView.findViewById(R.id.bill_remind_bottom);
        passwordLayout = rootView.findViewById(R.id.bill_remind_password_layout);
        passwordInput = rootView.findViewById(R.id.bill_remind_password);
        resetText = rootView.findViewById(R.id.bill_remind_password_reset);
        payButton = rootView.findViewById(R.id.bill_remind_pay);

        totalText = footerView.findViewById(R.id.footer_remind_total);
        balanceText = footerView.findViewById(R.id.footer_remind_balance);
        needText = footerView.findViewById(R.id.footer_remind_need);
    }

    /**
     * Posted 3000 ms after either result dialog is shown, so the alert closes on its own if the
     * user does nothing.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            activity.hideAlert();
        }
    };

    /**
     * When the dialog is dismissed, a positive amount opens the deposit screen with that amount,
     * and the activity is then finished in every case. Before that, the current home reminder's id
     * is stored as the last one, the home reminder is cleared, and listeners get the foreground
     * notice.
     */
    private void showSuccessDialog(final int amount, String message) {
        activity.updateAlert(message, "", 2, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.hideAlert();
                if (amount > 0) {
                    ActivityLauncher.startDepositFragment(
                            activity,
                            getAppResources().getString(R.string.title_deposit),
                            amount,
                            true);
                }
                activity.finish();
            }
        });
        HomeRemind homeRemind = UserInfoStore.loadHomeRemind(activity);
        if (homeRemind != null)
            UserInfoStore.setHomeRemindLastId(activity, homeRemind.getId());

        UserInfoStore.setHomeRemind(activity, "");
        AppStateNotifier.getInstance().notifyForeground();
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * A status of -1 comes from the network failure path in payWithCode; it replaces the message
     * and sets a title, while other statuses show the server message with an empty title.
     */
    private void showFailure(final int status, String message) {
        String title = "";
        if (status == -1) {
            message = getAppResources().getString(R.string.title_network_error);
            title = getAppResources().getString(R.string.msg_e_01_try_again);
        }

        activity.updateAlert(message, title, 1, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.hideAlert();
            }
        });
        handler.postDelayed(hideRunnable, 3000);
    }
}
