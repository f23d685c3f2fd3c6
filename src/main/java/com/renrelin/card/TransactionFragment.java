/*
 * Shows the wallet's transaction history in a pinned-section list, under a header with avatar,
 * name and a masked balance, and above a guide footer. loadTransactions asks
 * ApiService.refreshWalletHistory for a page chosen by pageCursor and filterType. Its callback
 * parses transactions and deposit reminders into two lists, and rebuildItems flattens them with
 * section and date headers into displayItems for the adapter. Reaching the list end by touch
 * scrolling loads the next page, using the last transaction id as cursor; pull-to-refresh and the
 * three filter buttons reset the cursor to 0 and reload. The shared isLoading flag keeps refresh
 * and paging from starting while a request is open, and tapping a transaction opens a detail
 * dialog chosen by its type.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.BaseActivity;
import com.renrelin.adapters.PinnedListAdapter;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.database.model.DepositRemind;
import com.renrelin.database.model.DepositRemindBill;
import com.renrelin.events.ResultCallback;
import com.renrelin.util.ActivityLauncher;
import com.renrelin.util.DateFormatter;
import com.renrelin.util.DialogHelper;
import com.renrelin.util.NumberFormatter;
import com.renrelin.utils.AppUtils;

import de.halfbit.pinnedsection.PinnedSectionListView;
import de.hdodenhof.circleimageview.CircleImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private PinnedListAdapter adapter;
    private BaseActivity baseActivity;
    /**
     * Formats detail-dialog times as day/month and 24-hour clock, e.g. 5 March at 14:07 shows as
     * 05/03 14:07; the raw time is in seconds and is multiplied by 1000 before formatting.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");
    /**
     * Message from the last response's schedulers block; it becomes a DepositRemindBill row only
     * when reminders are present.
     */
    private String schedulerMessage;
    private SwipeRefreshLayout swipeRefresh;
    private PinnedSectionListView listView;

    ImageView showBalanceIcon;
    ImageView settingsIcon;
    private TextView nameText;
    private TextView balanceText;
    View rootView;
    View headerView = null;
    CircleImageView avatar;
    /**
     * First visible list index at the previous scroll callback, compared with the new one to
     * decide whether the floating menu hides or shows.
     */
    private int lastFirstVisible;

    /**
     * Paging cursor: 0 requests the first page and makes the response replace both lists; any
     * other value is the id of the last loaded transaction, and the response is appended.
     */
    int pageCursor = 0;
    /**
     * Starts true, so onRefresh and scroll paging are ignored until the first response or a
     * connection close clears it.
     */
    boolean isLoading = true;
    boolean noMoreData = false;
    /**
     * Armed only by a touch scroll and disarmed as soon as the list end is reached, so each touch
     * scroll arms at most one page request.
     */
    boolean canLoadMore = false;

    FloatingActionMenu actionMenu;
    FloatingActionButton allButton;
    FloatingActionButton inButton;
    FloatingActionButton outButton;

    /**
     * Empty for all transactions, "in" or "out" for one direction; set by the filter buttons and
     * sent with every history request.
     */
    String filterType = "";
    /**
     * Transactions loaded so far, in response order; the last element's id becomes the next page
     * cursor.
     */
    List<TopupTransaction> transactions = new ArrayList<>();

    /**
     * Open card dialog or null; the dialog's dismiss listener sets it back to null.
     */
    private CardListDialog topupCardPopup;
    View footerView;

    /**
     * Rows handed to the adapter, mixing String section and date headers with DepositRemind,
     * DepositRemindBill and TopupTransaction objects.
     */
    ArrayList<Object> displayItems = new ArrayList<>();
    private ArrayList<DepositRemind> reminders = new ArrayList<>();
    /**
     * When non-null, maps a reminder type to the title assigned to each parsed DepositRemind.
     */
    JSONObject remindStatusJson ;
    /**
     * Whether the real balance or the asterisk mask is shown; toggled by the eye icon.
     */
    boolean balanceVisible = false;

    /**
     * Rebuilds the whole row list from scratch: the reminder section first, then date-grouped
     * transactions. For 2 reminders with a scheduler message and 3 transactions on two dates, the
     * result is [bill-wait title, r1, r2, bill row, date1, t1, t2, date2, t3]; with no reminders,
     * neither the section title nor the bill row appears.
     */
    private void rebuildItems() {
        this.displayItems.clear();
        if (this.reminders.size() > 0) {
            this.displayItems.add(getAppResources().getString(R.string.title_bill_wait));
            this.displayItems.addAll(this.reminders);
            if (!TextUtils.isEmpty(this.schedulerMessage)) {
                this.displayItems.add(new DepositRemindBill(this.schedulerMessage));
            }
        }
        if (this.transactions.size() > 0) {
            this.displayItems.addAll(getDisplayTitle());
        }
        // The adapter is notified after every rebuild, since the list is replaced wholesale rather
        // than patched.
        this.adapter.setItems(this.displayItems);
        this.adapter.notifyDataSetChanged();
    }

    private void refreshHeader() {
        String sPhone = "" + ApplicationController.getInstance().getAccount().getUserId();
        // A non-empty Facebook id selects the Graph picture URL at 200x200, with the default user
        // image as placeholder; otherwise the default image is set directly.
        if(ApplicationController.getInstance().getAccount().getFbId() != null && ApplicationController.getInstance().getAccount().getFbId().length() > 0){
            String fbImageUrl = "https://graph.facebook.com/" +  ApplicationController.getInstance().getAccount().getFbId() + "/picture?width=200&height=200";
            Picasso.get().load(fbImageUrl)
                    .placeholder(getResources().getDrawable(R.drawable.img_user_defaul))
                    .noFade()
                    .into(this.avatar, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
        } else {
            this.avatar.setImageDrawable(getResources().getDrawable(R.drawable.img_user_defaul));
        }
        // Runs on creation and again on every resume, so name and avatar are re-read from the
        // account each time the fragment returns to the foreground.
        this.nameText.setText(ApplicationController.getInstance().getAccount().getFullName());
        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());
    }

    @Override
    public String getTitle() {
        return getAppResources().getString(R.string.title_transfer_history);
    }

    // Groups transactions under a date header line
    public ArrayList<Object> getDisplayTitle() {
        // A date header is emitted whenever the formatted date differs from the previous item's,
        // so grouping assumes transactions arrive ordered by time: dates A, A, B give [A, t1, t2,
        // B, t3], but A, B, A would give a second A header.
        String currentDate = "";
        ArrayList<Object> displays = new ArrayList<>();
        for (TopupTransaction item : this.transactions) {
            if (currentDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(DateFormatter.formatDate(item.getTime()))) {
                currentDate = DateFormatter.formatDate(item.getTime());
                displays.add(currentDate);
            }
            displays.add(item);
        }
        return displays;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while a card dialog is open; because its dismiss listener
        // clears topupCardPopup, a result arriving after dismissal is dropped.
        if (topupCardPopup != null) {
            this.topupCardPopup.detailDialog.onContactPicked(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, since the cast fails for any other activity; the
        // reference is used for the deposit screen and dialogs.
        this.baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_wallet_about, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_balance_manager_2, container, false);
        ApplicationController.getInstance().getAccount();
        DecimalFormat decimalFomat = new DecimalFormat("###,###");
        Bundle extras = getArguments();
        boolean goNext = false;
        boolean fromDeposit = false;
        boolean fromReset = false;
        String fragment = "";
        if (extras != null) {
            goNext = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            fromReset = getArguments().getBoolean("reset_pass", false);
            if (getArguments().containsKey("fragment")) {
                fragment = getArguments().getString("fragment");
            }

        }


        this.listView = (PinnedSectionListView) rootView.findViewById(R.id.listView);
        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        this.adapter = new PinnedListAdapter(getActivity());
        // Header and footer are inflated without a parent and added as non-selectable list rows,
        // so they take list positions of their own.
        this.headerView = inflater.inflate(R.layout.balance_manage_header_v2, null, false);
        nameText = (TextView) this.headerView.findViewById(R.id.txt_name);
        showBalanceIcon = (ImageView) this.headerView.findViewById(R.id.showBalance);
        settingsIcon = (ImageView) this.headerView.findViewById(R.id.img_setting);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", UpdateProfileFragment.class.getName());

                startActivity(intent);
            }
        });
        this.avatar = (CircleImageView) this.headerView.findViewById(R.id.img_avatar);
        // Header and footer are added before setAdapter further below, an order older ListView
        // versions require.
        this.listView.addHeaderView(this.headerView, null, false);
        this.footerView = inflater.inflate(R.layout.wallet_guide, null, false);
        this.listView.addFooterView(footerView, null, false);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the header row, so the item is looked up through the list view
                // rather than by adapter index; headers, reminders and the footer are ignored
                // here.
                if (!(listView.getItemAtPosition(position) instanceof TopupTransaction)) {
                    return;
                }
                TopupTransaction item = (TopupTransaction) listView.getItemAtPosition(position);

                // Dispatch on transaction type: card top-ups open CardListDialog, TOPUP and
                // negative-amount PAYBILL entries show a detail dialog, and every other type does
                // nothing on tap.
                if ("TOPUP_CARD".equals(item.transType))
                {
                    // The dialog is kept in topupCardPopup so that onActivityResult can pass a
                    // picked contact to its detail dialog until it is dismissed.
                    topupCardPopup = new CardListDialog(TransactionFragment.this, getActivity(), rootView, 1, item.provider, item.quantity, item.amount2, item.id,new CardListDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                        topupCardPopup = null;
                    }
                    });
                } else if ("TOPUP".equals(item.transType)){
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title("Giao dịch rút tiền");
                    builder.positiveText("ĐÓNG");
                    builder.customView(R.layout.topup_trans_item, false);
                    MaterialDialog dialog = builder.build();
                    View view1 = dialog.getCustomView();
                    TextView number = (TextView) view1.findViewById(R.id.number);
                    TextView value = (TextView) view1.findViewById(R.id.value);
                    TextView amount = (TextView) view1.findViewById(R.id.amount);
                    TextView time = (TextView) view1.findViewById(R.id.time);
                    number.setText(item.number);
                    // The value row shows amount2 as a plain number, while the amount row goes
                    // through NumberFormatter; both were read from the same JSON amount.
                    value.setText(String.valueOf(item.getAmount2()));
                    amount.setText(NumberFormatter.formatLong(item.amount));
                    // Multiplying by 1000L promotes the seconds value to long before conversion to
                    // milliseconds, so the product cannot overflow int.
                    time.setText(dateFormat.format(new Date(item.time * 1000L)));
                    dialog.show();
                } else if ("PAYBILL".equals(item.transType) && item.amount < 0){
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title("Thanh toán hóa đơn");
                    builder.positiveText("ĐÓNG");
                    builder.customView(R.layout.topup_trans_item, false);
                    MaterialDialog dialog = builder.build();
                    View view1 = dialog.getCustomView();
                    TextView number = (TextView) view1.findViewById(R.id.number);
                    TextView value = (TextView) view1.findViewById(R.id.value);
                    TextView amount = (TextView) view1.findViewById(R.id.amount);
                    TextView time = (TextView) view1.findViewById(R.id.time);
                    TextView subsType = (TextView) view1.findViewById(R.id.subs_type);
                    TextView subsTypeLabe = (TextView) view1.findViewById(R.id.txt_1);
                    // The shared layout is relabelled for bills; the value row defaults to a
                    // generic bill label and is replaced only for the TTDIEN bill code.
                    subsType.setText("Mã hóa đơn");
                    subsTypeLabe.setText("Loại hóa đơn");
                    value.setText("Hóa đơn");
                    number.setText(item.number);
                    if (item.billCode.equals("TTDIEN")) {
                        value.setText("Hóa đơn điện");
                    }
                    amount.setText(NumberFormatter.formatLong(item.amount));
                    time.setText(dateFormat.format(new Date(item.time * 1000L)));
                    dialog.show();
                }
            }
        });
        this.balanceText = (TextView) this.rootView.findViewById(R.id.current_balance);
        // The balance starts masked on every view creation; the eye icon toggles between the
        // balance filled in by UserInfoStore and the mask.
        this.balanceText.setText("*********");
        this.showBalanceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!balanceVisible) {
                    UserInfoStore.updateBalanceText(getActivity(),balanceText);
                    balanceVisible = true;
                } else {
                    balanceText.setText("*********");
                    balanceVisible = false;
                }
            }
        });
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 1 is SCROLL_STATE_TOUCH_SCROLL, so only a finger-driven scroll arms
                // paging, and layout changes that already show the list end do not trigger a
                // request.
                if (scrollState == 1) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the user has scrolled to the end of the list
                if (canLoadMore && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // The end check counts header and footer: header, 9 rows and footer give 11
                    // items, so first index 5 with 6 visible means the footer is on screen. The
                    // arm is cleared before the list checks, so a blocked attempt still uses it
                    // up.
                    canLoadMore = false;
                    if (transactions.size() > 0) {
                        if (!noMoreData && !isLoading) {
                            // The cursor is the id of the last transaction, not a page number;
                            // since it is then non-zero, the response will be appended.
                            pageCursor = ((TopupTransaction) transactions.get(transactions.size() - 1)).id;
                            loadTransactions(false);
                        }
                    }
                }
                // Scrolling down hides the floating filter menu and scrolling up brings it back;
                // an unchanged index leaves it as is.
                if (firstVisibleItem > lastFirstVisible) {
                    actionMenu.hideMenuButton(true);
                } else if (firstVisibleItem < lastFirstVisible) {
                    actionMenu.showMenuButton(true);
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
        this.swipeRefresh.setOnRefreshListener(this);
        this.adapter.setListener(new PinnedListAdapter.OnPinnedItemListener() {
            @Override
            public void onBind(Object item) {
                // The scheduler message row leads to the deposit screen; every other pinned item
                // is treated as a DepositRemind and offered for cancellation.
                if (item instanceof DepositRemindBill) {
                    ActivityLauncher.startDepositFragment(baseActivity, getAppResources().getString(R.string.title_deposit), -1, false);
                    return;
                }
                DepositRemind remind = (DepositRemind) item;
                // The reminder id is narrowed to int for the cancel request.
                DialogHelper.showCancelConfirm(baseActivity, remind.getType(), (int) remind.getId(),new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The callback can arrive after the fragment is detached, so the snackbar
                        // and list update run only while it is added.
                        if (isAdded()) {
                            Snackbar.make(rootView, "Hủy lịch thành công!", Snackbar.LENGTH_LONG).show();
                            try {
                                reminders.remove(remind);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Removing the reminder and rebuilding drops it from the list without
                            // a new request; if it was the last one, the section title and bill
                            // row disappear too.
                            rebuildItems();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (isAdded()) {
                            Snackbar.make(rootView, error, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Posting delays the first load until the refresh layout is attached and laid out, which
        // lets setRefreshing(true) show the spinner; only this first load passes removeOld as
        // true.
        this.swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadTransactions(true);
            }
        });

        DialogHelper.showSetPasswordDialog(getApplicationController(), baseActivity, getAppResources().getString(R.string.set_password));

        actionMenu = (FloatingActionMenu)rootView.findViewById(R.id.material_design_android_floating_action_menu);
        allButton = (FloatingActionButton)rootView.findViewById(R.id.material_design_floating_action_menu_item1);
        inButton = (FloatingActionButton)rootView.findViewById(R.id.material_design_floating_action_menu_item2);
        outButton = (FloatingActionButton)rootView.findViewById(R.id.material_design_floating_action_menu_item3);
        // The menu stays hidden until the first page arrives, because handleResult shows it
        // whenever pageCursor is 0.
        actionMenu.hideMenuButton(false);
        // Each filter button sets filterType and reloads from the first page. Since onRefresh
        // returns while isLoading is true, a filter chosen during a load is stored but applied
        // only by the next load.
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                filterType = "";
                onRefresh();
            }
        });
        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                filterType = "in";
                onRefresh();
            }
        });

        outButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.close(true);
                filterType = "out";
                onRefresh();
            }
        });
        // Header content is filled here and again on every resume.
        refreshHeader();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The about item shows a help dialog; the super call still runs for every item, including
        // this one.
        if (item.getItemId() == R.id.about) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title("Tài khoản của bạn");
            builder.content(R.string.wallet_help);
            builder.positiveText("ĐÓNG");
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHeader();
    }

    private ArrayList<DepositRemind> parseReminders(JSONObject json) {
        ArrayList<DepositRemind> result = new ArrayList<>();
        // Returns an empty list if the fragment is no longer attached, so late responses add no
        // reminders.
        if (!isAdded() || getActivity() == null) {
            return result;
        }
        try {
            // Expected shape is data.schedulers.item; a missing level or an empty array yields an
            // empty list and leaves schedulerMessage at its previous value.
            JSONObject obj = json.optJSONObject("data");
            if (obj == null) {
                return result;
            }
            JSONObject schedulers = obj.optJSONObject("schedulers");
            if (schedulers == null) {
                return result;
            }
            JSONArray infos = schedulers.optJSONArray("item");
            if (infos == null || infos.length() <= 0) {
                return result;
            }
            int count = infos.length();
            // Any exception stops the loop, and the reminders parsed before it are still returned.
            for (int i = 0; i < count; i++) {
                DepositRemind model = new DepositRemind(infos.getJSONObject(i));
                if (remindStatusJson != null) {
                    model.setTitle(remindStatusJson.optString(model.getType()));
                }
                result.add(model);
            }
            // optString gives an empty string when message is absent, which rebuildItems treats as
            // no bill row.
            this.schedulerMessage = schedulers.optString("message");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<TopupTransaction> parseTransactions(JSONObject json) {
        List<TopupTransaction> result = new ArrayList<>();
        // Detached fragments get an empty list, so a late response adds nothing.
        if (!isAdded() || getActivity() == null) {
            return result;
        }
        try {
            // A failed session check starts the login screen and finishes the host activity.
            if (!ApiService.checkSession(getActivity(), json)) {
                Intent newIntent = new Intent(getActivity(), SingleFragmentActivity.class);
                newIntent.putExtra("fragment", LoginFragment.class.getName());
                startActivity(newIntent);
                getActivity().finish();
            }
            // getJSONObject and getJSONArray throw on missing keys. A missing data, icons or
            // transactions entry ends parsing with an empty list; a missing field or icon key in
            // one transaction returns only the transactions before it.
            json = json.getJSONObject("data");
            JSONObject icons = json.getJSONObject("icons");
            JSONArray infos = json.getJSONArray("transactions");
            for (int i = 0; i < infos.length(); i++) {
                TopupTransaction model = new TopupTransaction();
                // The json parameter is reused for each array element; icons was captured
                // beforehand, so every transaction receives the same icon labels.
                json = infos.getJSONObject(i);
                // Both amount2 and amount are read from the same amount field.
                model.setAmount2(json.getInt("amount"));
                model.setId(json.getInt("id"));
                model.setDescription(json.getString("description"));
                model.setTransType(json.getString("trans_type"));
                model.setResponseDesc(json.getString("response_desc"));
                model.setCreateDate(json.getLong("create_date"));
                model.setSchedulerId(json.getString("scheduler_id"));
                model.setReferenceNumber(json.getString("reference_number"));
                model.setAmount(json.getInt("amount"));
                model.number = json.getString("number");
                model.provider = json.getString("provider");
                model.billCode = json.getString("bill_code");
                model.setQuantity(json.getInt("quantity"));
                //mapping icons
                model.setTopupLabel(icons.getString("TOPUP"));
                model.setTopupCardLabel(icons.getString("TOPUP_CARD"));
                model.setNapNhanhLabel(icons.getString("NAP_NHANH"));
                model.setNapVaoKmLabel(icons.getString("NAP_VAO_KM"));
                model.setNapChamLabel(icons.getString("NAP_CHAM"));
                model.setKm5kLabel(icons.getString("KM_5K"));
                model.setTransFrom(icons.getString("TRANS_FROM"));
                model.setTransTo(icons.getString("TRANS_TO"));
                model.setKmCtv4kLabel(icons.getString("KM_CTV_4K"));
                model.setNapChamTrasauLabel(icons.getString("NAP_CHAM_TRASAU"));
                model.setKm31032016Label(icons.getString("KM_31032016_5K"));
                model.setKmWhypay5kLabel(icons.getString("KM_WHYPAY5K"));
                model.setKmWpref3kLabel(icons.getString("KM_WPREF3K"));
                model.setTtDienLabel(icons.getString("TTDIEN"));
                model.setTtNuocLabel(icons.getString("TTNUOC"));
                model.setPayBillLabel(icons.getString("PAYBILL"));
                model.setTtInternetLabel(icons.getString("TT_INTERNET"));
                model.setKmInternetVtLabel(icons.getString("KM_INTERNET_VT"));
                model.setLixiLabel(icons.getString("LIXI"));
                model.setTransferLabel(icons.getString("TRANSFER"));
                model.setVexereLabel(icons.getString("VEXERE"));
                model.setCashOutBankLabel(icons.getString("CASH_OUT_BANK"));
                model.setDefaultLabel(icons.getString("DEFAULT"));
                result.add(model);
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void loadTransactions(final boolean removeOld) {
        // The spinner and isLoading are set before the request, and both callbacks clear
        // isLoading, so paging and refresh stay blocked until the request ends.
        swipeRefresh.setRefreshing(true);
        isLoading = true;
        ApiService.refreshWalletHistory(getActivity(), pageCursor, filterType, removeOld,new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject json) {
                // pageCursor is read when the response arrives; for the first page both lists are
                // cleared before appending, so the response replaces earlier content instead of
                // adding to it.
                if (pageCursor == 0) {
                    actionMenu.showMenuButton(true);
                    if (!transactions.isEmpty() || !reminders.isEmpty()) {
                        transactions.clear();
                        reminders.clear();
                    }
                }
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                if (isAdded() && getActivity() != null) {
                    // Parsed items are appended and the rows rebuilt; both parsers return empty
                    // lists if the fragment was detached in the meantime.
                    transactions.addAll(parseTransactions(json));
                    reminders.addAll(parseReminders(json));
                    rebuildItems();
                    // Once any response has been handled, the guide footer becomes invisible and
                    // the header visible.
                    footerView.setVisibility(View.INVISIBLE);
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }

            @Override
            public void onClose() {
                // On connection close, the loading flag is cleared so that a refresh can retry,
                // and a connection toast is shown while the fragment is attached.
                isLoading = false;
                if (isAdded()) {
                    swipeRefresh.setRefreshing(false);
                    Toast.makeText(getActivity(), "Vui lòng kết nối Internet!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh during a running request is ignored; this also covers the pull gesture before
        // the first load finishes.
        if (isLoading) {
            return;
        }
        // Resets paging and scroll tracking, clears all loaded data, and requests the first page
        // with the current filterType.
        lastFirstVisible = 0;
        noMoreData = false;
        pageCursor = 0;
        transactions.clear();
        reminders.clear();
        displayItems.clear();
        loadTransactions(false);
    }
}
