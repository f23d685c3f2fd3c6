/*
 * Loads a bill-payment service definition by its code, lets the user pick a sub-service and enter
 * a customer code, queries the bill amount, and confirms and submits payment. onCreateView takes a
 * "bill" argument or "number"/"type"/"telco" extras and calls loadBill, whose success handler
 * rebuilds bill, fills the history list and calls getDisplayTitle to populate the spinner and wire
 * the query button. queryBill stores the chosen sub-service in selectedService and calls
 * ApiService.payBillQuery. For service code "TTTH" it fills a horizontal list of TV packages whose
 * clicks open showPaymentDialog; for other codes a positive amount opens that dialog at once.
 * showPaymentDialog keeps the password field and reminder choice in fields that submitPayment
 * reads when it calls ApiService.payBill.
 */
package com.renrelin.bill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.toankh.roundview.RoundTextView;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.DepositFragment;
import com.renrelin.card.TransactionTabsFragment;
import com.renrelin.utils.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPaymentFragment extends BaseFragment {
    private EditText valueInput;
    private Spinner cardValueSpinner;
    private LinearLayout getBillButton;
    private View rootView;
    private RecyclerView historyList;
    private TextView guideText;
    private TextView guideHeader;
    private TextView historyHeader;
    private View indicator;
    private View historyIndicator;
    private HistoryAdapter historyAdapter;
    /**
     * The same list instance is handed to historyAdapter, so loadBill adds rows here and then
     * calls notifyDataSetChanged to show them.
     */
    private ArrayList<HistoryItem> historyItems = new ArrayList<>();
    private Resources resources;
    /**
     * Set only when no "bill" argument is supplied; it prefills the customer-code input.
     */
    private String number;
    /**
     * Sub-service id as text, read only when no "bill" argument is given; getDisplayTitle parses
     * it to preselect the matching spinner entry.
     */
    private String telco;
    /**
     * Starts at 1 and is changed only by the reminder checkbox in the payment dialog; being a
     * field, the last choice carries into later dialogs of this fragment.
     */
    private int reminderFlag = 1;
    /**
     * Groups thousands with the default locale's separator and shows no decimals, e.g. 1500000
     * becomes "1,500,000" in an English locale.
     */
    DecimalFormat amountFormat = new DecimalFormat("###,###");
    /**
     * Null until loadBill succeeds when it was not passed as an argument; queryBill returns early
     * while it is null.
     */
    private BillService bill;
    private View loadingParent;
    private ProgressBar loadingProgress;
    private RoundTextView retryButton;
    /**
     * Service code from the "type" argument, used by loadBill and the retry button when bill is
     * null.
     */
    private String serviceType;
    LinearLayout tvPackageBlock;
    RecyclerView tvPackageList;
    TvPackageAdapter tvPackageAdapter;
    /**
     * Shared by reference with tvPackageAdapter; queryBill clears and refills it for "TTTH" bills.
     */
    ArrayList<TvPackage> tvPackages = new ArrayList<>();
    /**
     * Defaults to 0, the first spinner entry; getDisplayTitle changes it only when telco matches a
     * sub-service id.
     */
    private int selectedIndex;

    private void queryBill() {
        // A blank or whitespace-only code is rejected with a snackbar before any request is made.
        if (valueInput.getText().toString().trim().length() == 0) {
            Snackbar.make(rootView, "Vui lòng kiểm tra lại thông tin cần tra cứu", Snackbar.LENGTH_LONG).show();
            return;
        }

        // getSelectedItemPosition is negative when the spinner has no items, so this guard keeps
        // the list lookup below in range.
        if (bill == null || cardValueSpinner.getSelectedItemPosition() < 0) {
            return;
        }

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(resources.getString(R.string.title_processing));
        builder.content(resources.getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.canceledOnTouchOutside(false);
        builder.cancelable(false);

        // The dialog cannot be cancelled by the user, so both callbacks below dismiss it to
        // release the screen.
        final MaterialDialog dialog = builder.show();

        // Kept in a field rather than a local because TV package clicks later reuse it when
        // opening the payment dialog.
        selectedService = bill.getSubServices().get(cardValueSpinner.getSelectedItemPosition());
        ApiService.payBillQuery(getActivity(), bill.getServiceCode(), valueInput.getText().toString().trim(), selectedService.getId(), new JsonCallback() {
            @Override
            public void onClose() {
                dialog.dismiss();
                Snackbar.make(rootView, "Vui lòng kết nối internet!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                dialog.dismiss();
                try {
                    // A failed session check closes the host activity and stops processing this
                    // result.
                    if (!ApiService.checkSession(getActivity(), result)) {
                        getActivity().finish();
                        return false;
                    }
                    // Two status levels: the outer status reports the request itself, the inner
                    // response status reports whether a bill was found; any failure shows the
                    // matching message.
                    if (result.getInt("status") == 1) {
                        JSONObject response = result.getJSONObject("response");
                        if (response.getInt("status") == 1) {
                            int amount = response.getInt("amount");
                            if (bill.getServiceCode().equals("TTTH")) {

                                // For "TTTH" the amount is ignored; each entry of options becomes
                                // a TvPackage the user picks from.
                                JSONArray options = response.getJSONArray("options");
                                tvPackages.clear();
                                // The whole response is handed to the adapter so a package click
                                // can pass its "msg" and "cust_name" to showPaymentDialog.
                                tvPackageAdapter.setData(response);
                                for (int i = 0; i < options.length(); i++) {
                                    JSONObject option = options.getJSONObject(i);
                                    TvPackage tvPackage = new TvPackage(option);
                                    tvPackages.add(tvPackage);
                                }

                                // The package block and the customer name from "msg" appear only
                                // when at least one option came back.
                                if (tvPackages.size() > 0) {
                                    tvPackageBlock.setVisibility(View.VISIBLE);
                                    TextView customerName = (TextView) rootView.findViewById(R.id.customer_name);
                                    customerName.setText(Html.fromHtml(response.getString("msg")));
                                } else {
                                    tvPackageBlock.setVisibility(View.GONE);
                                }
                                tvPackageAdapter.notifyDataSetChanged();
                            } else if (amount > 0) {
                                // Non-TV bills pay the queried amount directly, with an empty
                                // package key.
                                showPaymentDialog(selectedService, amount, response, "");
                            } else {
                                showMessage(response.getString("msg"));
                            }

                        } else {
                            showMessage(response.getString("msg"));
                        }

                    } else {
                        showMessage(result.getString("desc"));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped JSON field lands here and shows a generic error
                    // snackbar.
                    e.printStackTrace();
                    Snackbar.make(rootView, "Đã có lỗi xảy ra. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                }

                return false;
            }
        });
    }


    /**
     * Renders the selected sub-service's HTML guide, turning each link into a ClickableSpan via
     * replaceLink, and sets the input hint to that sub-service's label.
     */
    private void showServiceInfo() {
        BillSubService selectedService = bill.getSubServices().get(cardValueSpinner.getSelectedItemPosition());
        String guideHtml = selectedService.getGuide().replaceAll("https", "http");
        CharSequence sequence = Html.fromHtml(guideHtml);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // The span array is collected first, so replaceLink can remove each URLSpan while this
        // loop walks the array.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceLink(strBuilder, span);
        }

        guideText.setText(strBuilder);
        guideText.setClickable(true);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links would
        // not react.
        guideText.setMovementMethod(LinkMovementMethod.getInstance());
        valueInput.setHint(selectedService.getInputLabel());
    }

    /**
     * Only refreshes the hint, using the same spinner position as showServiceInfo, so the spinner
     * must already have items.
     */
    private void updateHint() {
        BillSubService selectedService = bill.getSubServices().get(cardValueSpinner.getSelectedItemPosition());
        valueInput.setHint(selectedService.getInputLabel());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here so the progress dialogs in queryBill and submitPayment can read strings.
        resources = context.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates through the activity's menu inflater rather than the inflater passed in.
        getActivity().getMenuInflater().inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.bill_sub_service_fragment, container, false);

        cardValueSpinner = rootView.findViewById(R.id.card_value);
        valueInput = (EditText) rootView.findViewById(R.id.value);
        getBillButton = (LinearLayout) rootView.findViewById(R.id.get_bill);
        guideText = (TextView) rootView.findViewById(R.id.txt_guide);
        guideHeader = (TextView) rootView.findViewById(R.id.txt_head_guide);
        historyHeader = (TextView) rootView.findViewById(R.id.txt_head_history);
        historyList = (RecyclerView) rootView.findViewById(R.id.lv_history);
        tvPackageBlock = (LinearLayout) rootView.findViewById(R.id.block_tvPackage);

        indicator = rootView.findViewById(R.id.v_indicator);
        historyIndicator = rootView.findViewById(R.id.v_his_indicator);


        // A null result means the caller passed no "bill" argument; the else branch below then
        // uses the "number", "type" and "telco" extras.
        this.bill = (BillService) getArguments().getSerializable("bill");

        tvPackageList = (RecyclerView) rootView.findViewById(R.id.rc_tv);

        loadingParent = rootView.findViewById(R.id.sub_service_loading_parent);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.sub_service_loading);
        retryButton = (RoundTextView) rootView.findViewById(R.id.sub_service_retry);

        AppUtils.tintProgressBar(getApplicationController(), loadingProgress);

        historyAdapter = new HistoryAdapter(historyItems, getActivity());
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions.
        historyList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        historyList.setLayoutManager(layoutManager);
        historyList.setAdapter(historyAdapter);

        // Both branches call loadBill, so even a passed-in bill is fetched again by its code and
        // replaced when the request succeeds.
        if (bill == null) {
            this.number = getArguments().getString("number");
            serviceType = getArguments().getString("type");
            telco = getArguments().getString("telco");
            valueInput.setText(number);

            loadBill(serviceType);
        } else {
            loadBill(bill.serviceCode);
        }

        valueInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key-down or the keyboard's Done action; returning
                // false leaves the default editor handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    queryBill();
                }
                return false;
            }
        });

        guideHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });

        historyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        tvPackageList.setHasFixedSize(true);
        // TV packages scroll horizontally, side by side.
        RecyclerView.LayoutManager tvLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tvLayoutManager.setAutoMeasureEnabled(true);
        tvPackageList.setLayoutManager(tvLayoutManager);
        // The adapter holds the same tvPackages list that queryBill refills.
        tvPackageAdapter = new TvPackageAdapter(getActivity(), tvPackages);
        tvPackageList.setAdapter(tvPackageAdapter);

        // Runs after all views are looked up, walking the inflated tree once so touches outside
        // text fields close the keyboard.
        setupHideKeyboard(rootView);

        // Retry uses the loaded bill's code once one exists, otherwise the original "type"
        // argument.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bill == null) {
                    loadBill(serviceType);
                } else {
                    loadBill(bill.serviceCode);
                }
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scheduler item opens TransactionTabsFragment inside SingleFragmentActivity via the
        // "fragment" extra; the chat item defers to AppUtils.openChat.
        switch (item.getItemId()) {
            case R.id.topup_scheduler:
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", TransactionTabsFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
        }
        // Every item, handled or not, still goes through the superclass and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows the loading overlay, fetches the service definition, and on success rebuilds bill, the
     * history list and the spinner; a closed connection keeps the overlay but swaps the spinner
     * for the retry button.
     */
    private void loadBill(String billServiceCode) {
        loadingParent.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        ApiService.getBillService(getActivity(), billServiceCode, new JsonCallback() {
            @Override
            public void onClose() {
                loadingParent.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean handleResult(JSONObject result) {
                // The overlay is hidden before any checks, so it disappears even when the result
                // is an error or cannot be parsed.
                loadingParent.setVisibility(View.GONE);
                try {
                    // The request may finish after the fragment is detached; this guard stops it
                    // from touching a missing activity.
                    if (!isAdded() || getActivity() == null) {
                        return false;
                    }

                    if (!ApiService.checkSession(getActivity(), result)) {
                        getActivity().finish();
                        return false;
                    }

                    if (result.getInt("status") == 1) {
                        JSONObject data = result.getJSONObject("data");
                        // Casts the host to SingleFragmentActivity to set the screen title from
                        // the service name.
                        SingleFragmentActivity sfa = (SingleFragmentActivity) getActivity();
                        sfa.setTitle(data.getString("name"));
                        bill = new BillService(data);
                        // When the response carries history, the history tab is selected and its
                        // header shown; otherwise only the guide tab stays reachable.
                        if (data.has("history")) {
                            JSONArray history = data.getJSONArray("history");
                            switchTab(1);
                            historyHeader.setVisibility(View.VISIBLE);
                            // Rows are appended to the shared list; nothing here clears it first.
                            for (int i = 0; i < history.length(); i++) {
                                historyItems.add(new HistoryItem(history.getJSONObject(i)));
                            }
                            historyAdapter.notifyDataSetChanged();
                        } else {
                            switchTab(0);
                            historyHeader.setVisibility(View.GONE);
                        }

                        // Called only on status 1, so the spinner and the query button are wired
                        // only after a successful load.
                        getDisplayTitle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Set by queryBill and read by TvPackageAdapter clicks; it is null until the first query,
     * which is also the only path that shows TV packages.
     */
    private BillSubService selectedService;

    /**
     * Shows a server message in a dialog that only its close button can dismiss.
     */
    private void showMessage(String msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Thông báo");
        builder.content(msg);
        builder.cancelable(false);
        builder.negativeText("ĐÓNG");
        builder.show();
    }

    /**
     * Fills the spinner with sub-service names in server order, preselects the one matching telco,
     * and wires the spinner and query button.
     */
    public void getDisplayTitle() {
        List<String> items = new ArrayList<String>();
        for (final BillSubService subService : bill.getSubServices()) {
            items.add(subService.getName());

            // telco must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException otherwise; e.g. ids 5, 7, 9 with telco "7" give selectedIndex
            // 1.
            if (telco != null && subService.getId() == Integer.parseInt(telco)) {
                // If several sub-services share the id, the last match wins.
                selectedIndex = items.size() - 1;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, items);

        cardValueSpinner.setAdapter(adapter);
        cardValueSpinner.setSelection(selectedIndex);
        // Each selection change redraws the guide and hint for the newly chosen sub-service.
        cardValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showServiceInfo();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        getBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillPaymentFragment.hideKeyboard(getActivity());
                queryBill();
            }
        });

        valueInput.clearFocus();
        // Both calls read the selected sub-service, so they run only when the spinner has at least
        // one entry.
        if (!items.isEmpty()) {
            updateHint();
            showServiceInfo();
        }
    }

    /**
     * Tab 0 shows the guide; any other value shows history, with the active header in black and
     * the other in grey.
     */
    private void switchTab(int tab) {
        if (tab == 0) {
            indicator.setVisibility(View.VISIBLE);
            historyIndicator.setVisibility(View.INVISIBLE);

            historyHeader.setTextColor(Color.parseColor("#808080"));
            guideHeader.setTextColor(Color.parseColor("#000000"));

            historyList.setVisibility(View.GONE);
            guideText.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
            historyIndicator.setVisibility(View.VISIBLE);

            historyHeader.setTextColor(Color.parseColor("#000000"));
            guideHeader.setTextColor(Color.parseColor("#808080"));

            historyList.setVisibility(View.VISIBLE);
            guideText.setVisibility(View.GONE);
        }

    }

    /**
     * Holds one history row; only customer_code and customer_info are stored. On a JSONException
     * the fields not yet read stay null, and since id and sub_service_id are read first, a missing
     * one leaves both null.
     */
    public class HistoryItem {
        String customerCode;
        String customerInfo;

        public HistoryItem(JSONObject object) {
            try {
                int id = object.getInt("id");
                int subServiceId = object.getInt("sub_service_id");
                this.customerCode = object.getString("customer_code");
                this.customerInfo = object.getString("customer_info");
                String serviceCode = object.getString("service_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getCustomerCode() {
            return customerCode;
        }

        public String getCustomerInfo() {
            return customerInfo;
        }
    }

    /**
     * Reuses BillServiceAdapter.BillServiceHolder with its own row layout, so that layout must
     * provide the views the holder binds.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<BillServiceAdapter.BillServiceHolder> {
        private ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();

        /**
         * The context is not kept; the list is shared by reference with the fragment's
         * historyItems.
         */
        public HistoryAdapter(ArrayList<HistoryItem> items, Context context) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(BillServiceAdapter.BillServiceHolder holder, int position) {
            final HistoryItem item = items.get(position);
            holder.nameText.setText(item.getCustomerCode());
            holder.descriptionText.setText(item.getCustomerInfo());
            // Tapping a row puts its customer code in the input and runs the query straight away.
            holder.cardRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    valueInput.setText(item.getCustomerCode());
                    queryBill();
                }
            });
        }

        @Override
        public BillServiceAdapter.BillServiceHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bill_history_service_item_layout, viewGroup, false);
            BillServiceAdapter.BillServiceHolder holder = new BillServiceAdapter.BillServiceHolder(itemView);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public String getTitle() {
        return "Thanh toán hóa đơn";
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range and flags. On click, a URL
     * containing ".jpg" or ".png" opens a full-screen translucent dialog that loads the image with
     * Picasso; any other URL is handed to an ACTION_VIEW intent.
     */
    public void replaceLink(final SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        final ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String linkStr = span.getURL();
                // Only the image branch uses this rewritten URL; the intent branch parses the
                // span's URL as given.
                String newLinkStr = linkStr.replaceAll("https", "http");
                if (linkStr.contains(".jpg") || linkStr.contains(".png")) {
                    final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_image);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    wlp.gravity = Gravity.CENTER;
                    // Clears the blur-behind flag while keeping the window's other flags.
                    wlp.flags &= (~WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                    window.setAttributes(wlp);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    TextView close = (TextView) dialog.findViewById(R.id.txt_close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });

                    ImageView imgBill = (ImageView) dialog.findViewById(R.id.img_bill);
                    // A new Picasso instance is built on each click; its failure listener and load
                    // callbacks are empty, so a failed load is not reported to the user.
                    Picasso.Builder builder = new Picasso.Builder(getActivity());
                    builder.listener(new Picasso.Listener() {
                        @Override
                        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        }
                    }).build().load(newLinkStr.trim()).into(imgBill, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                    dialog.show();
                } else {

                    try {
                        // Failures such as no app being able to open the URI are printed and
                        // otherwise ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL().trim()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The new span is attached over the old range before the URLSpan is removed, so the text
        // stays linked.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Recursively attaches a touch listener to each non-EditText view in the tree; returning false
     * lets the touch continue to the view's normal handling.
     */
    public void setupHideKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(getActivity());
                    return false;
                }

            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupHideKeyboard(innerView);
            }
        }
    }

    /**
     * getCurrentFocus can return null when nothing has focus; the resulting exception is
     * swallowed, so the call is a no-op then.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Point at the views of the most recently opened payment dialog; submitPayment reads
     * passwordInput when the user confirms.
     */
    private EditText passwordInput;
    private View positiveButton;

    /**
     * amount is the sum to pay, response supplies "msg" and "cust_name", and co is the package
     * key, empty for non-TV bills. The dialog is built, not shown, so its custom views can be
     * filled before display.
     */
    private void showPaymentDialog(final BillSubService service, final int amount, JSONObject response, final String co) {

        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title("XÁC NHẬN THANH TOÁN");
            builder.customView(R.layout.dialog_confirm_pass, true);
            builder.positiveText("Thanh toán");
            builder.cancelable(false);
            builder.negativeText("Đóng");
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // reminderFlag is read at click time, so the checkbox's final state is what
                    // gets sent.
                    submitPayment(service.getId(), amount, reminderFlag, co);
                }
            });

            MaterialDialog dialog = builder.build();

            TextView txtMsg = (TextView) dialog.getCustomView().findViewById(R.id.txtMsg);
            TextView txtCusName = (TextView) dialog.getCustomView().findViewById(R.id.txt_cust_name);
            TextView txtAmount = (TextView) dialog.getCustomView().findViewById(R.id.txt_amount);;
            txtMsg.setText(response.getString("msg"));
            // The message is set but kept hidden.
            txtMsg.setVisibility(View.GONE);
            // E.g. 250000 is shown as "250,000 VNĐ" in an English locale.
            String fmAmount = amountFormat.format(amount) + " VNĐ";
            txtCusName.setText(response.getString("cust_name"));
            txtAmount.setText(fmAmount);

            positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
            passwordInput = (EditText) dialog.getCustomView().findViewById(R.id.password);

            // With a password required, the pay button follows whether the field has non-blank
            // text; otherwise it is enabled and the password row hidden, and submitPayment still
            // sends the field's empty text through AppUtils.md5.
            if (ApplicationController.getInstance().getAccount().isPasswordRequired()) {
                passwordInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        positiveButton.setEnabled(s.toString().trim().length() > 0);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {
                positiveButton.setEnabled(true);
                LinearLayout passLayout = (LinearLayout) dialog.getCustomView().findViewById(R.id.rl_pass);
                passLayout.setVisibility(View.GONE);
            }
            CheckBox cbPass = (CheckBox) dialog.getCustomView().findViewById(R.id.showPassword);
            cbPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the password as plain text; unchecked restores the password
                    // input type and masking.
                    passwordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setTransformationMethod(isChecked ? null : PasswordTransformationMethod.getInstance());
                }
            });

            CheckBox cbReminder = (CheckBox) dialog.getCustomView().findViewById(R.id.cb_reminder);
            cbReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    reminderFlag = isChecked ? 1 : 0;
                }
            });

            // A widget colour of 0 means none is set in the theme, so tinting falls back to
            // R.color.accent.
            int color = com.afollestad.materialdialogs.internal.ThemeSingleton.get().widgetColor;

            com.afollestad.materialdialogs.internal.MDTintHelper.setTint(cbPass, color == 0 ? getActivity().getResources().getColor(R.color.accent) : color);
            com.afollestad.materialdialogs.internal.MDTintHelper.setTint(passwordInput, color == 0 ? getActivity().getResources().getColor(R.color.accent) : color);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payment for the bill's service code and the input's current text, read at submit
     * time, with the trimmed password passed through AppUtils.md5.
     */
    private void submitPayment(int serviceId, int amount, int reminder, String co) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(resources.getString(R.string.title_processing));
        builder.content(resources.getString(R.string.msg_waiting));
        builder.progress(true, 0);
        builder.canceledOnTouchOutside(false);
        builder.cancelable(false);

        final MaterialDialog dialog = builder.show();

        ApiService.payBill(getActivity(), bill.getServiceCode(), valueInput.getText().toString().trim(), serviceId, amount, AppUtils.md5(passwordInput.getText().toString().trim()), reminder, co,
            new JsonCallback() {
            @Override
            public void onClose() {
                dialog.dismiss();
                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                dialog.dismiss();
                try {
                    // On status 1, a positive require_deposit offers to open DepositFragment for
                    // that amount; otherwise the server's message is shown.
                    if (result.getInt("status") == 1) {
                        JSONObject data = result.getJSONObject("data");
                        int require_deposit = data.getInt("require_deposit");
                        if (require_deposit > 0) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("Thông báo");
                            builder.content(data.getString("message"));
                            builder.positiveText("NẠP TK");
                            builder.negativeText("ĐÓNG");
                            builder.callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                                    intent.putExtra("fragment", DepositFragment.class.getName());
                                    // The deposit screen receives the required amount and a title
                                    // through intent extras.
                                    intent.putExtra("amount", require_deposit);
                                    intent.putExtra("title", "Thanh toán");
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        } else {
                            showMessage(data.getString("message"));
                        }
                    } else {
                        showMessage(result.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * One TV package option: price becomes the payment amount, key is sent as co, and html is what
     * the list shows.
     */
    private class TvPackage {
        private int price;
        private String html;
        private String key;
        public TvPackage(JSONObject object) {
            try {
                this.key = object.getString("key");
                this.html = object.getString("html");
                this.price = object.getInt("price");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getHtml() {
            return html;
        }

        public String getKey() {
            return key;
        }

        public int getPrice() {
            return price;
        }
    }

    /**
     * Shares tvPackages with the fragment; data holds the whole query response so any package
     * click can fill the payment dialog.
     */
    private class TvPackageAdapter extends RecyclerView.Adapter<TvPackageAdapter.TvPackageHolder> {

        ArrayList<TvPackage> tvPackages = new ArrayList<>();
        private JSONObject data;

        public TvPackageAdapter(Context context, ArrayList<TvPackage> tvPackages) {
            this.tvPackages = tvPackages;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onBindViewHolder(TvPackageHolder holder, int position) {
            final TvPackage tvPackage = tvPackages.get(position);
            holder.contentText.setText(Html.fromHtml(tvPackage.getHtml()));
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Combines selectedService from the last query with this package's price and
                    // key.
                    showPaymentDialog(selectedService, tvPackage.getPrice(), data, tvPackage.getKey());
                }
            });
        }

        @Override
        public TvPackageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tv_package_item, viewGroup, false);
            return new TvPackageHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return tvPackages.size();
        }

        /**
         * Caches the row's text view so binding does not look it up again.
         */
        public class TvPackageHolder extends RecyclerView.ViewHolder {
            protected TextView contentText;
            public TvPackageHolder(View itemView) {
                super(itemView);
                contentText = (TextView) itemView.findViewById(R.id.txt_content);
            }
        }
    }
}
