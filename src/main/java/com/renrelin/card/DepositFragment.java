/*
 * The deposit screen: the user types an amount, picks smartlink (paymentMode 0) or bank transfer
 * (paymentMode 1) and a bank, then goes on to the matching payment screen. For smartlink, the fee
 * is a fixed part (CardInfo.count) plus the amount times a fraction (CardInfo.amount), recomputed
 * by the amount watcher, the mode switches and bank taps. loadBanks runs two requests: one fills
 * both bank lists, the other fills the pending-request list, the cart, pendingAmount and balance
 * that updateSummary and CancelCallback use. onCreateView must bind every view before any mode or
 * summary method runs. The next button saves the chosen bank on the account so that the next
 * onCreateView can restore it.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.WebViewFragment;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.EventNames;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    RadioGroup paymentOptions;
    /**
     * When true, no pending request gets a cancel button; it comes from the arguments or the saved
     * state.
     */
    private boolean disableCancel = false;
    TextView feeText;
    TextView totalText;
    TextView guideText;
    TextView formattedText;
    /**
     * The bank used for the fee and for the next step. It is restored from the account in
     * onCreateView, replaced by the list's own entry in BankAdapter.setBanks and cleared by a mode
     * switch or a reload after the first load.
     */
    CardInfo selectedBank = null;
    BaseActivity activity;
    /**
     * Smartlink banks parsed from the "all" array, carrying fee fields.
     */
    List<CardInfo> banks = new ArrayList<>();
    /**
     * Transfer banks parsed from the "wp" array, carrying account name, number and branch.
     */
    List<CardInfo> transferBanks = new ArrayList<>();

    /**
     * 0 selects smartlink and 1 selects transfer; the fee, the total text and the next button
     * branch on it.
     */
    int paymentMode = 1;
    View cartDetail;
    String title = "Nạp tiền vào tài khoản";
    boolean smartLinkMode;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Grouping separator is set to ',' in onCreateView, so 1234567 prints as "1,234,567".
     */
    DecimalFormat moneyFormat = new DecimalFormat("###,###");
    /**
     * Keeps up to three decimals, so a fee fraction of 0.011 shown as a percent prints 1.1.
     */
    DecimalFormat percentFormat = new DecimalFormat("###,###.###");
    RecyclerView feedList;
    /**
     * Views that updateSummary writes; they are null until onCreateView assigns them.
     */
    private class SummaryViews {
        public TextView totalPriceText;
        public View totalRowView;
        public TextView totalPayText;
        public TextView balanceText;
    }
    private DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Lists the pending requests from parseTransactions, one row per request, with a cancel button
     * on the rows that may still be cancelled.
     */
    class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class TransactionViewHolder extends RecyclerView.ViewHolder {
            public TextView contentText;
            public TextView amountText;
            public View cancelButton;

            public TransactionViewHolder(View view) {
                super(view);
                contentText = (TextView)view.findViewById(R.id.content);
                amountText = (TextView)view.findViewById(R.id.amount);
                cancelButton = view.findViewById(R.id.cancel);
            }
        }

        private List<CardRequest> items = new ArrayList<>();

        public TransactionAdapter(Context context) {
        }

        public List<CardRequest> getItems() {
            return items;
        }

        /**
         * Keeps the caller's list itself. CancelCallback later removes the cancelled request from it.
         */
        public void setItems(List<CardRequest> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.topup_request_deposit_item, viewGroup, false);
            return new TransactionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            TransactionViewHolder holder = (TransactionViewHolder)viewHolder;
            final CardRequest request = items.get(i);
            // The amount column shows the request's count, which parseTransactions fills from the
            // "price" field.
            holder.amountText.setText(moneyFormat.format(request.getCount()));
            // The index is captured at bind time; CancelCallback removes the request object, not
            // this index, so a reload cannot shift it.
            final int position = i;
            String content = "";
            if (request.getRequestType().equals(CardRequest.CARD_PURCHASE)) {
                content = request.getQuantity() + " thẻ " + request.getDescription() + " " + AppUtils.formatThousandsAsK(request.getAmount());
                AppUtils.formatThousandsAsK(request.getQuantity() * request.getAmount());
            }else if (request.getRequestType().equals(CardRequest.CARD_PURCHASE)) {
                content = request.getQuantity() + " thẻ " + CardRequest.getCarrierLabel(request.getName()) + " " + AppUtils.formatThousandsAsK(request.getAmount());
                AppUtils.formatThousandsAsK(request.getQuantity() * request.getAmount());
            }else if (request.getEmail().equals(CardRequest.PAY_BILL)) {
                if (request.getRequestType().equals(CardRequest.PAY_ELECTRIC_BILL)) {
                    content = "Thanh toán " + AppUtils.formatThousandsAsK(request.getAmount()) + " cho HÓA ĐƠN ĐIỆN " + request.getCustomerName();
                }else {
                    content = "Thanh toán " + AppUtils.formatThousandsAsK(request.getAmount()) + " cho HÓA ĐƠN " + request.getCustomerName();
                }
            } else {
                // Any request not matched above is shown as a phone top-up for the number stored
                // in customer name.
                content = "Nạp thẻ " + AppUtils.formatThousandsAsK(request.getAmount()) + " cho SĐT " + request.getCustomerName();
                AppUtils.formatThousandsAsK(request.amount);
            }


            holder.contentText.setText(content);
            // Only requests whose status (kept in prepaid) equals CardRequest.zeroCounter can be
            // cancelled; the button is hidden on other rows because recycled views may still show
            // it from an earlier bind.
            if (!disableCancel && request.getPrepaid() == CardRequest.zeroCounter) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setOnClickListener(new CancelClickListener(DepositFragment.this, request, position));
            }else {
                holder.cancelButton.setVisibility(View.GONE);
            }
        }

    }


    SummaryViews summaryViews = new SummaryViews();
    /**
     * Switches the screen to smartlink, recomputes fee and total for the typed amount and shows
     * the smartlink banks. Example: fixed fee 1100, fraction 0.011, amount 100,000 gives fee
     * (int)(1100 + 1100.0) = 2200 and total 102,200; the cast drops any fraction of a unit.
     */
    private void showSmartLinkMode() {
        paymentMode = 0;
        guideText.setText(getString(R.string.smartlink_guide));
        paymentOptions.check(R.id.smartlink);

        // Fee needs both a typed amount and a bank; otherwise the previous fee and total texts
        // stay.
        if (!amountInput.getText().toString().equals("") && selectedBank != null) {
            try {
                // Strips everything but digits and '+', so "100,000" parses as 100000; text longer
                // than int range or containing '+' throws and is swallowed.
                int amt = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                int fee = (int) (selectedBank.count + amt * selectedBank.amount);
                feeText.setText(moneyFormat.format(fee) + " đ");
                totalText.setText(moneyFormat.format(fee + amt)  + " đ");
                String format = AmountFormatter.format(fee + amt, " đồng");
                // Capitalises only the first letter of the spelled-out amount; an empty result
                // throws and the words text is not updated.
                String formatCapped = format.substring(0, 1).toUpperCase() + format.substring(1);
                formattedText.setText(formatCapped);
            } catch (Exception ignored) {
            }
        }

        bankList.setVisibility(View.VISIBLE);
        // Clearing before setBanks lets setBanks set position 0 again when the selected bank is in
        // the new list.
        bankAdapter.clearSelection();
        bankAdapter.setBanks(banks);
        bankAdapter.notifyDataSetChanged();
    }

    /**
     * Switches to transfer: the total equals the amount because no fee is added, and the transfer
     * account list is shown.
     */
    private void showTransferMode() {

        paymentMode = 1;
        guideText.setText(Html.fromHtml(getString(R.string.transfer_guide_2)));
        paymentOptions.check(R.id.transfer);

        try {
            int amt = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
            // Transfer has no computed fee, so the fee text is blanked.
            feeText.setText("");
            totalText.setText(moneyFormat.format(amt)  + " đ");
            String format = AmountFormatter.format(amt, " đồng");
            String formatCapped = format.substring(0, 1).toUpperCase() + format.substring(1);
            formattedText.setText(formatCapped);
        } catch (Exception ignored) {
        }

        bankList.setVisibility(View.VISIBLE);
        bankAdapter.clearSelection();
        bankAdapter.setBanks(transferBanks);
        bankAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches the mode radio listener. onCreateView calls this before its first show*Mode call,
     * so the check() made there can also reach this listener.
     */
    void getDisplayTitle() {

        paymentOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Before the first pending-request load finishes the bank restored from the
                // account survives a mode switch; after it, switching clears the choice.
                if (loadCount > 0) {
                    selectedBank = null;
                }
                bankAdapter.clearSelection();
                if (i == R.id.smartlink) {
                    smartLinkMode = true;
                    showSmartLinkMode();
                } else {
                    smartLinkMode = false;
                    showTransferMode();
                }

            }
        });
    }

    BankAdapter bankAdapter;
    int cartDetailVisibility = View.GONE;


    /**
     * Shows bank logos in a grid and highlights one; the highlighted index and card view live
     * here, while the chosen CardInfo is stored on the fragment.
     */
    private class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private List<CardInfo> banks = new ArrayList<>();
        /**
         * The card currently painted green, kept so clearSelection can repaint it white.
         */
        CardView selectedCard = null;
        int selectedPosition = -1;
        Context context;

        public BankAdapter(Context context) {
            this.context = context;

        }

        /**
         * Repaints the last highlighted card white and drops the index; the card reference is
         * kept, so a second call only repaints it white again.
         */
        void clearSelection() {
            if (selectedCard != null) {
                selectedCard.setCardBackgroundColor(getResources().getColor(R.color.white));
            }

            selectedPosition = RecyclerView.NO_POSITION;

        }

        // Moves the previously chosen bank to the front and keeps it selected.
        public void setBanks(List<CardInfo> banks) {
            // The list passed in is changed in place, so the fragment's own banks or transferBanks
            // list is reordered. Adopting the list's entry matters for a bank restored from the
            // account, which only has name, code and fee fields, while a transfer entry also
            // carries the account details that the next step sends.
            if (selectedBank != null) {
                for (CardInfo bank: banks) {
                    if (bank.code.equals(selectedBank.code)) {
                        banks.remove(bank);
                        banks.add(0, bank);
                        selectedPosition = 0;
                        selectedBank = bank;
                        break;
                    }
                }
            }
            this.banks = banks;
        }

        @Override
        public void onClick(View view) {

        }

        class BankViewHolder extends RecyclerView.ViewHolder {
            public ImageView logoView;
            public CardView cardView;

            public BankViewHolder(View view) {
                super(view);
                logoView = (ImageView)view.findViewById(R.id.logo);
                cardView = (CardView)view.findViewById(R.id.card_view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.bank_grid_item, viewGroup, false);
            return new BankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            BankViewHolder holder = (BankViewHolder)viewHolder;
            final CardInfo bank = banks.get(i);
            // The logo is loaded from the bank's image address held in value.
            Picasso.get().load(bank.value).placeholder(R.drawable.progress_animation).into(holder.logoView);
            final int position = i;
            final BankViewHolder viewHolder1 = holder;
            holder.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one card may be highlighted, so the previous one is repainted white
                    // first.
                    clearSelection();
                    selectedCard = viewHolder1.cardView;
                    selectedPosition = position;
                    DepositFragment fragment = getFragment();
                    fragment.selectedBank = bank;
                    selectedCard.setCardBackgroundColor(getResources().getColor(R.color.material_green_500));
                    // In smartlink mode the fee text is recomputed for the new bank; the total and
                    // words texts are left until the amount changes or the mode is switched.
                    if (fragment.smartLinkMode) {
                        if (!amountInput.getText().toString().equals("")) {
                            try {
                                int amt = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                                int fee = (int) (fragment.selectedBank.count + amt * fragment.selectedBank.amount);
                                fragment.feeText.setText(moneyFormat.format(fee) + " đ");
                            } catch (Exception ignored) {}
                        }
                    }
                    fragment.bankErrorView.setVisibility(View.GONE);

                }
            });
            // Views are recycled, so each bind sets the colour from selectedPosition; the bound
            // card of the selected row becomes selectedCard again.
            if (i != selectedPosition) {
                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.white));

            } else {
                selectedCard = holder.cardView;
                selectedCard.setCardBackgroundColor(getResources().getColor(R.color.material_green_500));
            }
        }

        final DepositFragment getFragment() {
            return DepositFragment.this;
        }

        @Override
        public int getItemCount() {
            return banks.size();
        }
    }

    // Shows the cart total, the balance and the remaining amount to pay.
    void updateSummary(CardRequest cart) {
        summaryViews.totalPriceText.setText(moneyFormat.format(cart.getCount()));
        // The balance row is hidden when there is no balance to show.
        if (balance == 0) {
            summaryViews.totalRowView.setVisibility(View.GONE);
        } else {
            summaryViews.totalRowView.setVisibility(View.VISIBLE);
        }
        summaryViews.balanceText.setText(moneyFormat.format(balance));
        // What is left to pay is the cart total minus the balance, floored at zero: cart 150,000
        // with balance 50,000 shows 100,000; with balance 200,000 it shows 0.
        int diff = cart.getCount() - balance;
        if (diff < 0) diff = 0;
        summaryViews.totalPayText.setText(moneyFormat.format(diff));
    }

    public DepositFragment() { }

    View rootView;
    private RecyclerView bankList;
    TransactionAdapter transactionAdapter;
    View cartView;
    View bankErrorView;
    TextView itemCountText;
    /**
     * Totals of all pending requests, refilled by parseTransactions and reduced by CancelCallback.
     */
    CardRequest cart = new CardRequest();

    EditText amountInput;

    List<HashMap<String, String>> bankItems = new ArrayList<HashMap<String, String>>();

    /**
     * Pending total minus balance, floored at zero; it also prefills the amount field.
     */
    int pendingAmount = 0;
    int balance = 0;


    /**
     * Counts successful pending-request loads; zero means the first load has not finished.
     */
    int loadCount = 0;

    @Override
    public void onRefresh() {
        loadBanks();
    }

    /**
     * Starts both requests at once. Only the pending-request callbacks stop the refresh spinner,
     * on success and on failure.
     */
    private void loadBanks() {
        refreshLayout.setRefreshing(true);
        ApiService.getBanks(getActivity(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject response) {
                // A reply may arrive after the fragment is detached, when its views must not be
                // touched.
                if (isAdded() && getActivity() != null) {
                    bankItems = new ArrayList<>();
                    List<CardInfo> banks = new ArrayList<>();
                    try {
                        JSONArray bankArray = response.getJSONObject("data").getJSONArray("all");
                        for(int i=0; i < bankArray.length(); i++) {
                            JSONObject object = bankArray.getJSONObject(i);
                            CardInfo card = new CardInfo();
                            card.label = object.getString("bank_name");
                            card.value = object.getString("image");
                            card.code = object.getString("bank_code");
                            card.amount = object.getDouble("fee_percent");
                            // fee_percent is used as a fraction of the amount and fee_additional
                            // as a fixed amount added to it.
                            card.count = object.getInt("fee_additional");
                            banks.add(card);
                            HashMap<String,String> bankMap = new HashMap<>();
                            bankMap.put("name", card.label + " " + card.code);
                            bankMap.put("logo", card.value);
                            bankItems.add(bankMap);
                        }

                        // The smartlink list is replaced only after the whole "all" array parsed;
                        // a JSONException in "wp" leaves it updated but the transfer list
                        // unchanged.
                        DepositFragment.this.banks = banks;
                        List<HashMap<String, String>> transferItems = new ArrayList<>();
                        List<CardInfo> transfers = new ArrayList<>();
                        bankArray = response.getJSONObject("data").getJSONArray("wp");
                        for(int i=0; i < bankArray.length(); i++) {
                            JSONObject object = bankArray.getJSONObject(i);
                            CardInfo card = new CardInfo();
                            card.label = object.getString("bank_name");
                            card.value = object.getString("image");
                            card.note = object.getString("branch");
                            card.title = object.getString("account_name");
                            card.subtitle = object.getString("account_number");
                            card.code = object.getString("bank_code");
                            transfers.add(card);
                            HashMap<String,String> bankMap = new HashMap<>();
                            bankMap.put("name", card.label + " " + card.code);
                            bankMap.put("logo", card.value);
                            transferItems.add(bankMap);
                        }
                        transferBanks = transfers;
                        bankList.setVisibility(View.VISIBLE);
                        // The adapter gets the list of the current mode; setBanks may move the
                        // selected bank to the front.
                        if (paymentMode == 0) {
                            bankAdapter.setBanks(banks);
                            bankAdapter.notifyDataSetChanged();
                        } else {
                            bankAdapter.setBanks(transferBanks);
                            bankAdapter.notifyDataSetChanged();
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onClose() {
                if (isAdded() && getActivity() != null) {
                    Snackbar.make(rootView, "Vui lòng kết nối Internet", Snackbar.LENGTH_LONG).show();
                }
            }
        });


        ApiService.getDepositTopupsAuth(getActivity(), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject response) {
                if (isAdded() && getActivity() != null) {
                    // A reload after the first one drops the chosen bank, because it must be
                    // picked again from the fresh list.
                    if (loadCount > 0) {
                        selectedBank = null;
                    }
                    loadCount++;

                    refreshLayout.setRefreshing(false);
                    List<CardRequest> items = parseTransactions(response, cart);
                    // With no pending requests nothing below runs, so earlier rows, amount and
                    // summary stay as they were.
                    if (items.size() > 0) {
                        transactionAdapter.setItems(items);
                        transactionAdapter.notifyDataSetChanged();
                        // Prefills the amount with what is still owed; the amount watcher then
                        // recomputes fee and total.
                        amountInput.setText(moneyFormat.format(pendingAmount));
                        updateSummary(cart);

                        cartView.setVisibility(View.VISIBLE);
                        itemCountText.setText("" + items.size());
                        // The cart detail expands on the first load that has requests; later loads
                        // keep the state the user toggled.
                        if (cartDetailVisibility == View.GONE) {
                            cartDetailVisibility = View.VISIBLE;
                            TopupRequestFragment.expandView(cartDetail);
                        }
                    }
                }
                return false;
            }

            @Override
            public void onClose() {
                if (isAdded() && getActivity() != null) {
                    refreshLayout.setRefreshing(false);
                    Snackbar.make(rootView, "Lỗi kết nối Internet!", Snackbar.LENGTH_LONG).setAction("Thử lại", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying reruns both requests, including the bank list.
                            loadBanks();
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1111 comes back from the profile update that the next button opens for
        // transfers; the transfer screen opens only if the account's nationality field is now
        // filled.
        if (requestCode == 1111 && !ApplicationController.getInstance().getAccount().getNationality().equals("")) {
            int amt = 0;
            try {
                // An unparsable amount sends 0.
                amt = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
            } catch (NumberFormatException ignored) {
            }
            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
            intent.putExtra("fragment", BankTransferFragment.class.getName());
            intent.putExtra("amount", amt);
            intent.putExtra("bank_name", selectedBank.label);
            intent.putExtra("bank_acc_name", selectedBank.title);
            intent.putExtra("bank_acc_number", selectedBank.subtitle);
            intent.putExtra("bank_branch", selectedBank.note);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws ClassCastException.
        this.activity = (BaseActivity)activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /*
         * Inflate the menu; this adds items to the action bar if it is present.
         */
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_wallet_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The keyboard stays hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.fragment_deposit_v3, container, false);
        paymentOptions = (RadioGroup) rootView.findViewById(R.id.payment_options);
        View tableHeader = rootView.findViewById(R.id.table_header);
        View totalRow = rootView.findViewById(R.id.total_row);
        summaryViews.totalPriceText = (TextView)rootView.findViewById(R.id.total_price);
        summaryViews.totalPayText = (TextView)rootView.findViewById(R.id.totalpay);
        summaryViews.totalRowView = totalRow;
        summaryViews.balanceText = (TextView)rootView.findViewById(R.id.balance);
        cartView = rootView.findViewById(R.id.cart);
        itemCountText = (TextView) rootView.findViewById(R.id.item_count);
        cartDetail = rootView.findViewById(R.id.cart_detail);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cartDetailVisibility records the toggle because the expand helper is called
                // instead of setting visibility directly.
                if (cartDetailVisibility == View.GONE) {
                    cartDetailVisibility = View.VISIBLE;
                    TopupRequestFragment.expandView(cartDetail);
                } else {
                    cartDetailVisibility = View.GONE;
                    cartDetail.setVisibility(cartDetailVisibility);
                }
            }
        });

        amountInput = (EditText)rootView.findViewById(R.id.amount);
        final TextInputLayout amountLayout = (TextInputLayout) rootView.findViewById(R.id.amount_input);
        bankErrorView = rootView.findViewById(R.id.bank_error);
        feeText = (TextView)rootView.findViewById(R.id.fee);
        totalText = (TextView)rootView.findViewById(R.id.total);
        guideText = (TextView)rootView.findViewById(R.id.guide);
        formattedText = (TextView)rootView.findViewById(R.id.text_format);
        DecimalFormatSymbols symbol = new DecimalFormatSymbols();
        symbol.setGroupingSeparator(',');
        moneyFormat.setDecimalFormatSymbols(symbol);

        // A recreated fragment takes title and disableCancel from its saved state rather than from
        // its arguments.
        if (savedInstanceState != null) {
            disableCancel = savedInstanceState.getBoolean("disable_cancel", false);
            title = savedInstanceState.getString("title", title);
        } else if (getArguments() != null) {
            title = getArguments().getString("title", title);
            disableCancel = getArguments().getBoolean("disable_cancel", false);
        }

        // The adapter and both lists must exist before getDisplayTitle and the show*Mode calls
        // below, which use them.
        bankAdapter = new BankAdapter(getActivity());
        setupFeed(rootView);
        setupBankList(rootView);
        getDisplayTitle();

        // Restores the last chosen bank from the User's bank fields written by the next button
        // (name, code, fee fraction and fixed fee).
        if (ApplicationController.getInstance().getAccount().getBankName() != null &&
                !ApplicationController.getInstance().getAccount().getBankName().equals("")) {
            selectedBank = new CardInfo();
            UserInfoStore.loadUser(getActivity());
            selectedBank.label = ApplicationController.getInstance().getAccount().getBankName();
            selectedBank.code = ApplicationController.getInstance().getAccount().getBankCode();
            selectedBank.amount = ApplicationController.getInstance().getAccount().getBankFeePercent();
            selectedBank.count = ApplicationController.getInstance().getAccount().getBankFeeAdditional();
        }

        // The bank mode holds the last payment mode: 0 reopens smartlink and anything else reopens
        // transfer.
        if (ApplicationController.getInstance().getAccount().getBankMode() == 0) {
            showSmartLinkMode();
        } else {
            showTransferMode();
        }

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher sets text itself, so it detaches first to keep setText from calling
                // it again; it is attached again on success and on a parse error.
                if (!amountInput.getText().toString().equals("")) {
                    try {
                        amountInput.removeTextChangedListener(this);
                        int val = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                        // Without a chosen bank only the grouping is applied and the fee, total
                        // and words texts are not updated.
                        if (selectedBank != null) {
                            int fee = (int) (selectedBank.count + val * selectedBank.amount);
                            if (paymentMode == 0) {
                                feeText.setText(moneyFormat.format(fee) + " đ");
                                totalText.setText(moneyFormat.format(fee + val)  + " đ");
                                 String format = AmountFormatter.format(fee + val, " đồng");
                                String formatCapped = format.substring(0, 1).toUpperCase() + format.substring(1);
                                formattedText.setText(formatCapped);
                            } else {
                                feeText.setText("");
                                totalText.setText(moneyFormat.format(val)  + " đ");
                                String format = AmountFormatter.format(val, " đồng");
                                String formatCapped = format.substring(0, 1).toUpperCase() + format.substring(1);
                                formattedText.setText(formatCapped);
                            }
                        }

                        // Regroups the digits, so typing 1000000 becomes "1,000,000", and moves
                        // the cursor to the end.
                        amountInput.setText(moneyFormat.format(val));
                        amountInput.setSelection(amountInput.getText().length());
                        amountInput.addTextChangedListener(this);
                    } catch (Exception ignored) {
                        amountInput.addTextChangedListener(this);
                    }
                } else {
                    // An empty field clears fee, total and words.
                    feeText.setText("");
                    totalText.setText("");
                    formattedText.setText("");
                }
            }
        });

        rootView.findViewById(R.id.fee_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentMode == 0) {

                    // In smartlink mode a dialog explains the fee formula; with a bank and an
                    // amount above zero it adds the worked numbers, for example 1,100 + 1.1% *
                    // 100,000 = 2,200.
                    String guide = "Phí giao dịch = (phí cố định mỗi giao dịch) + (phí x %) * tổng số tiền";
                    if (selectedBank != null) {
                        try {
                            int amt = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                            int fee = (int) (selectedBank.count + amt * selectedBank.amount);
                            double percent = selectedBank.amount * 100;
                            if (amt > 0) {
                                guide = "Phí giao dịch = (phí cố định mỗi giao dịch) + (phí x %) * tổng số tiền" +
                                        "\n             = " + moneyFormat.format(selectedBank.count) + " + " + percentFormat.format(percent) + "% * " +
                                        moneyFormat.format(amt) + "\n             = " + moneyFormat.format(fee);
                            }
                        } catch (Exception ignored) {

                        }
                    }
                    guide = guide + "\nĐể tiết kiệm phí giao dịch, bạn có thể gộp nhiều yêu cầu và thanh toán chung một lần";
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                    dialogBuilder.title("Chi tiết phí giao dịch");
                    dialogBuilder.content(guide);
                    dialogBuilder.positiveText("ĐÓNG");
                    dialogBuilder.show();
                } else {
                    // In transfer mode the fee explanation is a web page shown in a
                    // WebViewFragment.
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", WebViewFragment.class.getName());
                    intent.putExtra("url", "https://payments.example/phichuyenkhoan.html");
                    intent.putExtra("title", "Phí chuyển khoản");
                    startActivity(intent);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        // Posting delays the first load until the refresh layout is laid out, so its spinner can
        // show.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadBanks();
            }
        });

        TextView nextButton = (TextView)rootView.findViewById(R.id.next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amt = 0;
                try {
                    amt = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
                } catch (NumberFormatException ignored) {
                }
                // Zero, an empty field and an unparsable amount are all rejected with the field
                // error.
                if (amt == 0) {
                    amountLayout.setError("Hãy nhập số tiền");
                    amountLayout.setErrorEnabled(true);
                    return;
                }
                amountLayout.setErrorEnabled(false);


                if (selectedBank == null) {
                    bankErrorView.setVisibility(View.VISIBLE);
                    return;
                }
                bankErrorView.setVisibility(View.GONE);
                // The choice is stored on the account so that onCreateView can restore the bank
                // and mode next time.
                final User user = getApplicationController().getAccount();
                user.setBankMode(paymentMode);
                user.setBankName(selectedBank.label);
                user.setBankCode(selectedBank.code);
                user.setBankFeePercent(selectedBank.amount);
                user.setBankFeeAdditional(selectedBank.count);
                getApplicationController().setUser(user);
                // Smartlink hands the amount, bank code and title to CardDepositFragment.
                if (paymentMode == 0) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", CardDepositFragment.class.getName());
                    intent.putExtra("amount", amt);
                    intent.putExtra("bank_code", selectedBank.code);
                    intent.putExtra("title", title);
                    startActivity(intent);

                    // Log event
                    ApplicationController.getInstance().logEvent(EventNames.DEPOSIT, EventNames.DEPOSIT_SMARTLINK,selectedBank.code + " " + amt);
                } else if (paymentMode == 1) {
                    // Transfer first needs the account's nationality field filled; otherwise the
                    // profile screen opens and onActivityResult resumes the flow.
                    if (ApplicationController.getInstance().getAccount().getNationality().equals("")) {
                        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                        dialogBuilder.title("Thông báo");
                        dialogBuilder.content("Hãy cập nhật Số điện thoại của bạn trước khi tiếp tục");
                        dialogBuilder.positiveText("ĐỒNG Ý");
                        dialogBuilder.callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                intent.putExtra("fragment", UpdateProfileFragment.class.getName());
                                intent.putExtra("from_deposit", true);
                                startActivityForResult(intent, 1111);
                            }
                        });
                        dialogBuilder.show();
                    } else {
                        // The account name, number and branch exist only on entries from the
                        // transfer list.
                        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                        intent.putExtra("fragment", BankTransferFragment.class.getName());
                        intent.putExtra("amount", amt);
                        intent.putExtra("bank_name", selectedBank.label);
                        intent.putExtra("bank_acc_name", selectedBank.title);
                        intent.putExtra("bank_acc_number", selectedBank.subtitle);
                        intent.putExtra("bank_branch", selectedBank.note);
                        startActivity(intent);


                        // Log event
                        ApplicationController.getInstance().logEvent(EventNames.DEPOSIT, EventNames.DEPOSIT_TRANSFER,selectedBank.label + " " + amt);
                    }
                }
            }
        });
        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Chat and the help pages are handled here; every item is still passed on to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
            case R.id.pay123:
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://payments.example/tin-tuc/huong-dan-su-dung-app/huong-dan-thanh-toan-online-bang-the-VISA-MASTER.html"));
                startActivity(intent);
                break;
            case R.id.smartlink:
                Intent intentG = new Intent(android.content.Intent.ACTION_VIEW);
                intentG.setData(Uri.parse("https://payments.example/tin-tuc/huong-dan-su-dung-app/huong-dan-thanh-toan-online-bang-the-ATM.html"));
                startActivity(intentG);
                break;
            case R.id.transfer:
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                dialogBuilder.title("Quy trình nạp tiền bằng chuyển khoản");
                dialogBuilder.items(R.array.wallet_transfer_help);
                dialogBuilder.positiveText("ĐÓNG");
                dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {

                    }
                });
                dialogBuilder.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the pending-request list and the cart totals from a reply and sets pendingAmount
     * and balance.
     */
    private List<CardRequest> parseTransactions(JSONObject response,
                                                CardRequest cart) {


        List<CardRequest> items = new ArrayList<>();
        // The cart is zeroed first because it is refilled by accumulating each parsed request.
        cart.setAmount(0);
        cart.setCount(0);
        cart.setTotal(0);

        try {
            // An expired session opens the login screen and finishes the activity, but parsing
            // continues.
            if (!ApiService.checkSession(getActivity(), response)) {
                Intent intent = new Intent(getActivity(), MainActivity2.class);
                intent.putExtra("fragment", LoginFragment.class.getName());
                startActivity(intent);
                getActivity().finish();
            }
            JSONObject dataObj = response.getJSONObject("data");
            // pendingAmount is the server total minus the balance, floored at zero: total 300,000
            // with balance 120,000 gives 180,000.
            pendingAmount = dataObj.getInt("total");
            balance = dataObj.getInt("balance");
            pendingAmount -= balance;
            if (pendingAmount < 0) {
                pendingAmount = 0;
            }

            JSONArray data = dataObj.getJSONArray("list");
            for(int i=0; i < data.length(); i++) {
                CardRequest req = new CardRequest();
                JSONObject object = data.getJSONObject(i);
                req.setRequestType(object.getString("type"));
                req.setEmail(object.getString("group_type"));

                if (req.getRequestType().equals(CardRequest.CARD_PURCHASE)) {
                    req.setQuantity(object.getInt("quantity"));
                    req.setName(object.getString("telco"));
                    req.setDescription(object.getString("telco_name"));
                } else {
                    req.setCustomerName(object.getString("number"));
                    req.ignoreDebit(object.getInt("prepaid") == 1);
                    req.ignoreTime(object.getLong("time"));
                    req.setDebit(object.getInt("repeat") == 1);
                }

                req.setCarrier(object.getString("message"));
                // The server fields map onto differently named members: price into count, id into
                // price (sent by the cancel dialog), status into prepaid and value into amount.
                req.setCount(object.getInt("price"));
                req.setPrice(object.getInt("id"));
                req.setTime(object.getLong("create_date"));
                req.setPrepaid(object.getInt("status"));
                req.setAmount(object.getInt("value"));
                items.add(req);
                cart.accumulate(req);
            }

        } catch (JSONException e) {
            // A malformed entry stops parsing; requests parsed before it are kept and already
            // counted in the cart.
            e.printStackTrace();
        }

        return items;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putBoolean("disable_cancel", disableCancel);
    }

    /**
     * Banks are laid out in two rows scrolling sideways.
     */
    private void setupBankList(View v) {
        bankList = (RecyclerView) v.findViewById(R.id.bank_choice);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getActivity(), 2, GridLayoutManager.HORIZONTAL, false);
        gridLayoutManager.setAutoMeasureEnabled(true);
        bankList.setLayoutManager(gridLayoutManager);
        bankList.setAdapter(bankAdapter);
    }

    private void setupFeed(View v) {
        feedList = (RecyclerView) v.findViewById(R.id.feed);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getActivity());
        feedList.setLayoutManager(linearLayoutManager);
        transactionAdapter = new TransactionAdapter(getActivity());
        feedList.setAdapter(transactionAdapter);
    }
}
