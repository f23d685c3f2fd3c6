/*
 * Lets the user enter or pick a phone number, choose a top-up type and an amount, and see the
 * price before opening the payment confirmation screen. onCreateView binds the views, builds the
 * adapters and calls loadPriceData, which fills pricesByType, the amount grid, the type list and
 * the telco regexes from the server config. Typing, tapping an amount and tapping a type all write
 * into the shared request and call updatePrice, which picks showMessage (action disabled) or
 * showPrice (action enabled). The action button needs a prepaid/postpaid choice, records the
 * number in the recent list, then opens PaymentConfirmFragment directly or, for TOPUP_SLOW, only
 * after submitTopup's server check.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.cardlist.CardAccount;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.util.Router;
import com.renrelin.utils.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners and the inner adapters all read and write the same fields here, above all request and
 * selectedContact, so the order in which a handler sets them matters.
 */
public class TopupRequestFragment extends BaseFragment {
    /**
     * Request code sent with the contact picker intent and matched again in onActivityResult.
     */
    public static int pickContactRequestCode = 1;
    RecentNumberAdapter recentAdapter;
    RecyclerView recentList;
    PriceAdapter priceAdapter;
    TopupTypeAdapter typeAdapter;
    TopupTypeInfo selectedType;
    RecyclerView priceList;
    RippleView actionButton;
    EditText numberInput;
    TextView actionLabel;
    TextView topupTypeDesc;
    RecyclerView topupTypeList;
    TextView subsTypeAlert;
    List<TelcoPattern> telcoPatterns;
    View saveContactButton;
    View messagePanel;

    /**
     * Groups thousands, so 100000 is shown as "100,000" in an English locale; the separator comes
     * from the default locale.
     */
    DecimalFormat priceFormat = new DecimalFormat("###,###");
    /**
     * One CardRequest is shared by every handler: requestType and amount come from the type and
     * amount grids, customerName holds the digits typed, name holds the matched telco and count
     * holds the configured price; the whole object is passed as the "request" extra.
     */
    CardRequest request = new CardRequest();
    /**
     * Set only when the number came from the contact picker, the call log or the recent list; the
     * number field's text watcher resets it to null on every change, so callers must assign it
     * after calling setText.
     */
    CardAccount selectedContact = null;
    List<CardAccount> recentItems = null;
    RadioGroup subsTypeGroup = null;
    /**
     * Keyed by PriceInfo.type as sent by the server; updatePrice looks up keys of the forms type,
     * type-telco, type-amount-telco and type-amount.
     */
    HashMap<String, PriceInfo> pricesByType = new HashMap<String, PriceInfo>();
    TextView telcoLabel = null;
    TextView amountView = null;
    TextView discountView = null;
    TextView messageView = null;
    /**
     * Formats the server's "time" value for the label passed to the confirmation screen in the
     * TOPUP_SLOW path.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm dd/MM");
    View rootView;
    /**
     * Returns the user's recent accounts when there are any; with none, returns a one-item list
     * holding the account's own formatted phone number; with neither, returns null, which callers
     * take to mean no recent list is shown.
     */
    private List<CardAccount> getDisplayTitle() {
        if (ApplicationController.getInstance().getUserInfo().getRecentAccounts().size() == 0 && ApplicationController.getInstance().getAccount().getPhoneNumber() != null && !ApplicationController.getInstance().getAccount().getPhoneNumber().equals("")) {
            List<CardAccount> result = new ArrayList<CardAccount>();
            // The third argument is the flag saveRecentItem passes as isPrepaid; it is true here
            // only when the account type is 1.
            result.add(new CardAccount("", CardNumberFormatter.formatCardNumber(ApplicationController.getInstance().getAccount().getPhoneNumber()), ApplicationController.getInstance().getUserInfo().getAccountType() == 1));
            return result;
        }
        if (ApplicationController.getInstance().getUserInfo().getRecentAccounts().size() > 0) {
            return ApplicationController.getInstance().getUserInfo().getRecentAccounts();
        } else {
            return null;
        }
    }
    /**
     * Used only for TOPUP_SLOW: shows an indeterminate progress dialog, asks the server to check
     * the chosen type and amount, and on success opens PaymentConfirmFragment with the same extras
     * as the direct path plus a time label; otherwise it shows the server's message.
     */
    private void submitTopup() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang kiểm tra");
        builder.content("Vui lòng đợi");
        builder.progress(true, 0);
        final MaterialDialog dialog = builder.show();
        ApiService.getConfigPrice(getActivity(), request.requestType, request.amount, 0, new JsonCallback() {
            @Override
            public void onClose() {
                // The progress dialog is dismissed on both a failed connection and a received
                // response, so it never stays on screen once the call ends.
                dialog.dismiss();
                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject data) {
                dialog.dismiss();
                // The response can arrive after the fragment has been detached; without this guard
                // getActivity() and the views could be null.
                if (isAdded() && getActivity() != null) {
                    try {
                        // A failed session check closes the whole activity instead of showing an
                        // error.
                        if (!ApiService.checkSession(getActivity(), data)) {
                            getActivity().finish();
                            return false;
                        }
                        int status = data.getInt("status");
                        String message = data.getString("message");
                        JSONObject responseData = data.getJSONObject("data");
                        if (status == 1) {
                            int fee = responseData.getInt("price");
                            String resultMessage = responseData.getString("message");

                            // Keeps only digits and '+', so "090 123 4567" becomes "0901234567".
                            final String phoneNumber = numberInput.getText().toString().replaceAll("[^\\d+]", "");

                            // The server time is in seconds and is multiplied by 1000 for Date;
                            // when "time" is absent the label shows the epoch, 0, formatted in the
                            // local time zone.
                            long timestamp = 0;
                            if (responseData.has("time")) {
                                timestamp = responseData.getLong("time");
                            }
                            String timeLabel = "Trước " + timeFormat.format(new Date(timestamp * 1000));
                            // 1 for prepaid, 0 for postpaid; the action button refuses to reach
                            // here without a checked button, so no unchecked case is handled.
                            final int paidType = (subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid) ? 1 : 0;
                            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                            intent.putExtra("fragment", PaymentConfirmFragment.class.getName());
                            intent.putExtra("request", request);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("paidType", paidType);
                            intent.putExtra("time", timeLabel);
                            startActivity(intent);
                        } else {
                            // getString throws JSONException when "link" is absent, which the
                            // catch below turns into a toast instead of the plain message dialog.
                            String link = responseData.getString("link");
                            if (link != null && link.length() > 0) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                builder.title("Thông báo");
                                builder.content(message);
                                builder.positiveText("Đồng ý");
                                builder.negativeText("Bỏ qua");
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // The link is turned into an intent by Router, and this
                                        // activity finishes once that screen is started.
                                        Intent intent = Router.getInstance().createIntent(getActivity(), link);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                                builder.show();
                            } else {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                                builder.title("Thông báo");
                                builder.content(message);
                                builder.negativeText("Đóng");
                                builder.show();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure in the response, including a missing "status",
                        // "message" or "data", ends in this toast.
                        Toast.makeText(getActivity(), "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });
    }
    /**
     * Fetches the top-up config once per view creation and loads it into the price map, the amount
     * grid, the type list and the telco patterns.
     */
    private void loadPriceData() {
        ApiService.getTopupConfig(getActivity(),new JsonCallback() {
            @Override
            public void onClose() {
                // The error is shown only while the fragment is still attached to an activity.
                if (getActivity() != null) {
                    Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean handleResult(JSONObject data) {
                if (getActivity() == null) {
                    return false;
                }
                if (!ApiService.checkSession(getActivity(), data)) {
                    getActivity().finish();
                    return false;
                }
                try {
                    // Cleared before refilling so that keys from an earlier response cannot
                    // survive a reload.
                    pricesByType.clear();
                    JSONObject responseData = data.getJSONObject("data");
                    JSONArray priceItems = responseData.getJSONArray("prices");
                    for (int i = 0; i < priceItems.length(); i++) {
                        // Entries are keyed by their "type" string, so a later entry with the same
                        // key replaces an earlier one.
                        PriceInfo info = new PriceInfo(priceItems.getJSONObject(i));
                        pricesByType.put(info.type, info);
                    }
                    JSONArray priceValues = responseData.getJSONArray("values");
                    ArrayList<Integer> priceList = new ArrayList<>();
                    for (int i = 0; i < priceValues.length(); i++) {
                        priceList.add(priceValues.getInt(i));
                    }
                    // The local list of amounts (it shadows the priceList view field) becomes the
                    // adapter's backing list.
                    priceAdapter.setPrices(priceList);
                    priceAdapter.notifyDataSetChanged();

                    JSONArray typeItems = responseData.getJSONArray("types");
                    ArrayList<TopupTypeInfo> types = new ArrayList<>();
                    for (int i = 0; i < typeItems.length(); i++) {
                        JSONObject object = typeItems.getJSONObject(i);
                        TopupTypeInfo info = new TopupTypeInfo(object.getString("key"), object.getString("name"), object.getBoolean("default"), object.getString("desc"));
                        // If several types are marked default the last one wins. If none is,
                        // selectedType stays null and requestType keeps its previous value, as it
                        // does when the arguments gave one (a re-order).
                        if (info.isDefault) {
                            if (request.requestType == null) {
                                request.requestType = info.key;
                            }
                            selectedType = info;
                        }
                        types.add(info);
                    }
                    typeAdapter.setTypes(types);
                    typeAdapter.notifyDataSetChanged();

                    // The telco list is replaced only at this point; until then findTelco returns
                    // null for every number.
                    JSONArray telcoPatternsResult = responseData.getJSONArray("telco_regex");
                    telcoPatterns = new ArrayList<>();
                    for (int i = 0; i < telcoPatternsResult.length(); i++) {
                        JSONObject object = telcoPatternsResult.getJSONObject(i);
                        telcoPatterns.add(new TelcoPattern(object.getString("regex"),
                                object.getString("telco"),object.getString("name")));
                    }
                    // A number given before the config arrived (arguments, a recent number) is
                    // priced now.
                    updatePrice();
                } catch (JSONException e) {
                    // A parse error stops loading where it occurred, so maps and adapters filled
                    // before it keep their new data and the final updatePrice is skipped.
                    e.printStackTrace();
                }
                return false;
            }

        });
    }
    /**
     * Decides what the price panel shows for the current request, checking in order: a blocked
     * type, the telco of the number, a blocked type-telco pair, then the amount price. For
     * example, with type A, amount 50000 and telco T, it reads "A", then "A-T", then "A-50000-T"
     * and finally "A-50000".
     */
    private void updatePrice() {
        // A status 0 entry for the whole type blocks the type for every number and amount.
        PriceInfo info = pricesByType.get(request.requestType);
        if (info != null && info.status == 0) {
            showMessage(info.message);
            return;
        }
        TelcoPattern telcoPattern = findTelco(request.customerName);
        if (telcoPattern == null) {
            // Up to 4 digits (or no text) is treated as still being typed and just shows "..."; a
            // longer number that no pattern matches gets the invalid-number message.
            if (request.customerName == null || request.customerName.length() <= 4) {
                telcoLabel.setText("...");
                showMessage("");
            } else {
                showMessage("Số điện thoại không hợp lệ");
            }
            // Cleared so that no telco from an earlier number stays in the request when the
            // current number matches none.
            request.name = null;
        } else {
            String priceLog = "updatePrice: " + request.customerName;
            // Made visible here; showMessage hides them again if the lookup below ends in a
            // message.
            amountView.setVisibility(View.VISIBLE);
            discountView.setVisibility(View.VISIBLE);
            request.name = telcoPattern.telco;
            PriceInfo typeTelcoInfo = pricesByType.get(request.requestType + "-" + request.name);
            // A status 0 entry for the type-telco pair blocks that telco for every amount.
            if (typeTelcoInfo != null && typeTelcoInfo.status == 0) {
                showMessage(typeTelcoInfo.message);
                return;
            }

            // Most specific price first (type-amount-telco), then type-amount
            String key = request.requestType + "-" + request.amount + "-" + request.name;
            String keyLog = "key: " + key;
            info = pricesByType.get(key);
            if (info == null) {
                String fallbackKeyLog = "key: " + request.requestType + "-" + request.amount;
                info = pricesByType.get(request.requestType + "-" + request.amount);
            }

            // With no price entry the message panel is emptied, which also disables the action
            // button, but the telco name is still shown.
            if (info == null) {
                showMessage("");
                telcoLabel.setText(telcoPattern.name);
            } else if (info.status == 1) {
                showPrice(telcoPattern.name, info);
            } else {
                showMessage(info.message);
            }
        }
    }
    /**
     * Returns the first pattern, in server order, that matches the whole digit string (matches,
     * not find); null before the config is loaded or for a null number.
     */
    private TelcoPattern findTelco(String number) {
        if (telcoPatterns == null || number == null) return null;
        for(TelcoPattern p : telcoPatterns) {
            Matcher matcher = p.pattern.matcher(number);
            if (matcher.matches()) {
                return p;
            }
        }
        return null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickContactRequestCode) {
            // User chose contact
            if(resultCode == Activity.RESULT_OK) {
                Uri contactUri = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
                // A contact URI that yields no row skips the phone lookup.
                if (cursor.moveToFirst()) {
                    final String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor phone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
                    // Several numbers for one contact are listed in a dialog titled with the
                    // display name read from the last phone row.
                    if (phone.getCount() > 1) {
                        final ArrayList<String> names = new ArrayList<>();
                        String displayName = "";
                        // A fresh cursor sits before its first row, so moveToNext visits every row
                        // starting at the first.
                        while (phone.moveToNext()) {
                            displayName = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            names.add(CardNumberFormatter.formatCardNumber(AppUtils.sanitizePhoneNumber(phone.getString(
                                    phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))));
                        }

                        final String selectedName = displayName;
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                        builder.title(displayName);
                        builder.items(names);
                        builder.itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                // setText runs the text watcher, which resets selectedContact, so
                                // the contact is assigned afterwards.
                                numberInput.setText(names.get(position));
                                selectedContact = new CardAccount(selectedName, names.get(position), true);
                                // Clearing the prepaid/postpaid choice makes the user pick it
                                // again for the new number, because the action button will not
                                // proceed without one.
                                if (subsTypeGroup != null) {
                                    subsTypeGroup.clearCheck();
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // On a fresh cursor this moves to the first row and is false when the
                        // contact has no phone number.
                        if (phone.moveToNext()) {
                            String number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String name = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // A row with a null number is ignored, leaving the current input and
                            // selectedContact untouched.
                            if (number != null) {
                                String formatted = CardNumberFormatter.formatCardNumber(AppUtils.sanitizePhoneNumber(number));
                                numberInput.setText(formatted);
                                selectedContact = new CardAccount(name, formatted, true);
                                if (subsTypeGroup != null) {
                                    subsTypeGroup.clearCheck();
                                }
                            }
                        }
                    }
                    phone.close();
                }
                cursor.close();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_topup_help, menu);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Binds the views, sets up the adapters and listeners, applies the arguments and returns
        // the root view.
        rootView = inflater.inflate(R.layout.topup_request_price_v4, container, false);
        ScrollView scrollView = (ScrollView)rootView.findViewById(R.id.layout);
        priceList = (RecyclerView)rootView.findViewById(R.id.rv_price);
        recentList = (RecyclerView)rootView.findViewById(R.id.rv_recent);
        actionButton = (RippleView)rootView.findViewById(R.id.action);
        actionLabel = (TextView)rootView.findViewById(R.id.action_label);
        scrollView = (ScrollView)rootView.findViewById(R.id.scroll);
        amountView = (TextView)rootView.findViewById(R.id.amount);
        discountView = (TextView)rootView.findViewById(R.id.discount);
        messageView = (TextView)rootView.findViewById(R.id.message);
        telcoLabel = (TextView)rootView.findViewById(R.id.telco);
        subsTypeAlert = (TextView)rootView.findViewById(R.id.subs_type_alert);
        topupTypeDesc = (TextView)rootView.findViewById(R.id.topup_type_desc);
        saveContactButton = rootView.findViewById(R.id.edit_save_contact);
        messagePanel = rootView.findViewById(R.id.message_panel);


        // Default amount before any argument; a "value" argument further down overrides it.
        request.amount = 100_000;
        // Amounts are laid out three per row, as are the top-up types below.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        priceList.setLayoutManager(layoutManager);
        priceAdapter = new PriceAdapter(getActivity());
        priceList.setAdapter(priceAdapter);

        topupTypeList = (RecyclerView)rootView.findViewById(R.id.rv_topup_type);
        RecyclerView.LayoutManager layoutManager1 = new GridLayoutManager(getActivity(), 3);
        layoutManager1.setAutoMeasureEnabled(true);
        topupTypeList.setLayoutManager(layoutManager1);
        typeAdapter = new TopupTypeAdapter(getActivity());
        topupTypeList.setAdapter(typeAdapter);

        // Every view that updatePrice and showMessage touch is bound above this call, so the
        // config callback can price safely once it runs.
        loadPriceData();

        numberInput = (EditText)rootView.findViewById(R.id.number);
        View pickContactButton = rootView.findViewById(R.id.pick_contact);
        View recentCallButton = rootView.findViewById(R.id.recent_call);
        // Shows recent calls in a dialog; choosing one fills the formatted number, sets
        // selectedContact afterwards (setText resets it) and closes the dialog.
        recentCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CallLogAdapter callLogAdapter = new CallLogAdapter(getActivity());
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title("Cuộc gọi gần đây");
                builder.titleColor(getResources().getColor(R.color.colorPrimary));
                builder.adapter(callLogAdapter, null);
                final MaterialDialog dialog = builder.show();
                callLogAdapter.setClickListener(new CallLogAdapter.CallLogClickListener() {
                    @Override
                    public void onCallLogClick(AppUsageInfo number) {
                        numberInput.setText(CardNumberFormatter.formatCardNumber(number.getLabel()));
                        selectedContact = new CardAccount(number.getKey(), number.getLabel());
                        dialog.dismiss();
                    }
                });
            }
        });

        subsTypeGroup = (RadioGroup)rootView.findViewById(R.id.subs_type);
        // Any change of the prepaid/postpaid choice hides the missing-choice alert and copies the
        // choice onto the selected contact, if there is one.
        subsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                subsTypeAlert.setVisibility(View.GONE);
                if (selectedContact != null) {
                    selectedContact.setPrepaid(subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid);
                }
            }
        });
        pickContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, pickContactRequestCode);
            }
        });

        // Reformats the number on every change and keeps the request's digits and price in step
        // with it.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change, including a programmatic setText, drops the link to a picked
                // contact.
                selectedContact = null;
                try {
                    // The listener is removed while the text is rewritten; otherwise setText would
                    // call afterTextChanged again from inside itself.
                    numberInput.removeTextChangedListener(this);
                    numberInput.setText(CardNumberFormatter.formatCardNumber(numberInput.getText().toString()));
                    // Reformatting can change the length, so the cursor is moved to the end of the
                    // new text.
                    numberInput.setSelection(numberInput.getText().length());
                    numberInput.addTextChangedListener(this);

                    String text = numberInput.getText().toString().replaceAll("[^\\d+]", "");
                    request.customerName = text;
                    // Any exception while formatting or pricing is only printed, so typing never
                    // crashes the screen.
                    updatePrice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The list view is set up only when there is something to show; saveRecentItem creates the
        // adapter later if needed.
        recentItems = getDisplayTitle();
        if (recentItems != null) {
            recentAdapter = new RecentNumberAdapter(recentItems, getActivity());
            recentList.setHasFixedSize(true);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            recentList.setLayoutManager(manager);
            recentList.setAdapter(recentAdapter);
        }

        ApplicationController.getInstance().getUserInfo().refreshData();
        // Optional arguments preset the type, amount, number and prepaid choice, for example when
        // the screen is opened to repeat a top-up.
        if (getArguments() != null && getArguments().containsKey("type") ) {
            request.setRequestType(getArguments().getString("type"));
        }
        if (getArguments() != null && getArguments().containsKey("value") ) {
            request.amount = getArguments().getInt("value");
        }
        if (getArguments() != null && getArguments().containsKey("number") ) {
            // This runs the text watcher, so the number is priced at once; before the config
            // arrives that shows "..." or the invalid-number message until loadPriceData prices it
            // again.
            numberInput.setText(getArguments().getString("number"));
        }
        if (getArguments() != null && getArguments().containsKey("isPrepaid") ) {
            if (getArguments().getBoolean("isPrepaid")) {
                // check fires the change listener, which hides the missing-choice alert.
                subsTypeGroup.check(R.id.prepaid);
            } else {
                subsTypeGroup.check(R.id.postpaid);
            }

        }
        // Toggles the delete buttons on the recent numbers; it does nothing while there is no
        // recent list.
        saveContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recentAdapter != null) {
                    recentAdapter.toggleDeleteMode();
                    recentAdapter.notifyDataSetChanged();
                }
            }
        });

        actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // -1 means no radio button is checked; the alert is shown and nothing is
                // submitted.
                if ((subsTypeGroup.getCheckedRadioButtonId()) == -1) {
                    subsTypeAlert.setVisibility(View.VISIBLE);
                    return;
                }
                String contentNumber = numberInput.getText().toString();
                // A picked contact is saved with its name and the current prepaid choice; a typed
                // number is saved with an empty name and the raw displayed text.
                if (selectedContact != null) {
                    selectedContact.setPrepaid(subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid);
                    saveRecentItem(selectedContact.getName(), selectedContact.getNumber(), selectedContact.isPrepaid());
                } else {
                    saveRecentItem("", contentNumber, subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid);
                }
                if (UserInfoStore.getLocalizedString("nap_cham") != null) {
                    UserInfoStore.getLocalizedString("nap_cham");
                }
                // Digits and '+' only, as in submitTopup, so both paths pass the same number
                // format.
                final String phoneNumber = contentNumber.replaceAll("[^\\d+]", "");
                final int paidType = (subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid) ? 1 : 0;
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", PaymentConfirmFragment.class.getName());
                intent.putExtra("request", request);
                intent.putExtra("phoneNumber", phoneNumber);
                intent.putExtra("paidType", paidType);
                // TOPUP_SLOW must first pass the server check in submitTopup; other types open the
                // confirmation screen at once.
                if (request.requestType.equalsIgnoreCase(CardRequest.TOPUP_SLOW)) {
                    submitTopup();
                } else {
                    startActivity(intent);
                }
            }
        });

        // A touch on the root view hides the keyboard.
        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());

        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items open another screen; the event is still passed on to the superclass
        // afterwards.
        switch (item.getItemId()){
            case R.id.topup_scheduler:
                Intent paymentStatus = new Intent(getActivity(), SingleFragmentActivity.class);
                paymentStatus.putExtra("fragment", TransactionTabsFragment.class.getName());
                startActivity(paymentStatus);
                break;
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Slides a view open: it measures the view at its parent's width with unbounded height, starts
     * it at height 1 and grows it to the measured height, ending with WRAP_CONTENT so later
     * content changes still resize it. The parent must already be laid out, since its width is
     * read here.
     */
    public static void expandView(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // One millisecond per density-independent pixel: a 300 px panel at density 2 expands in
        // 150 ms.
        animation.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }
    /**
     * Moves a number to the front of the stored recent list, formatting it first so it matches
     * stored entries, then saves the list and refreshes the recent grid.
     */
    private void saveRecentItem(String name, String number, boolean isPrepaid) {
        List<CardAccount> items = ApplicationController.getInstance().getUserInfo().getRecentAccounts();
        number = CardNumberFormatter.formatCardNumber(number);
        // Only the first entry with the same formatted number is removed, and the loop breaks
        // straight after remove so the iterator is not used on the changed list.
        for(CardAccount item : items) {
            if (item.getNumber().equals(number)) {
                items.remove(item);
                break;
            }
        }
        // Trims to 20 before the new entry goes in, so 25 entries become 20 and then 21 after the
        // insert.
        if (items.size() > 20) {
            int size = items.size();
            while (size > 20) {
                items.remove(size - 1);
                size--;
            }
        }
        items.add(0, new CardAccount(name, number, isPrepaid));
        UserInfoStore.saveTopupContacts(getActivity(), items);
        // Rebuilds from the stored list; an existing adapter just gets the new items, otherwise
        // one is created the first time there is something to show.
        recentItems = getDisplayTitle();
        if (recentAdapter != null) {
            recentAdapter.items = recentItems;
            recentAdapter.notifyDataSetChanged();
        } else if (recentItems != null) {
            recentAdapter = new RecentNumberAdapter(recentItems, getActivity());
            recentList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recentList.setAdapter(recentAdapter);
        }
    }
    @Override
    public String getTitle() {
        return "Nạp tiền điện thoại";
    }
    /**
     * Shows recent numbers two per row with a coloured initial icon; a tap loads the number and
     * its prepaid choice, and in delete mode each row can be removed.
     */
    public class RecentNumberAdapter extends RecyclerView.Adapter<RecentNumberAdapter.RecentNumberViewHolder> {
        private List<CardAccount> items = new ArrayList();
        private boolean deleteMode = false;
        int[] colors = new int[] { R.color.colorPrimary, R.color.colorPrimary400, R.color.colorPrimary300, R.color.colorPrimary200, R.color.colorPrimaryDark };
        public RecentNumberAdapter(List<CardAccount> i, Context context) {
            items = i;
        }
        public void toggleDeleteMode() {
            deleteMode = !deleteMode;
        }
        public class RecentNumberViewHolder extends RecyclerView.ViewHolder {
            protected TextView text;
            protected View deleteButton;
            ImageView icon;
            TextView iconText;
            View root;
            public RecentNumberViewHolder(View v) {
                super(v);
                text = (TextView)v.findViewById(R.id.txt_content);
                deleteButton = v.findViewById(R.id.delete_contact);
                icon = (ImageView)v.findViewById(R.id.icon);
                iconText = (TextView)v.findViewById(R.id.icon_text);
                root = v;
            }
        }
        /**
         * Sums the code points of the string, so "123" gives 49 + 50 + 51 = 150.
         */
        private int nameHash(String name) {
            int result = 0;
            for (int i = 0; i < name.length(); i++) {
                result += name.codePointAt(i);
            }
            return result;
        }
        /**
         * 150 % 5 = 0 picks the first colour; the same number always gets the same colour.
         */
        private int colorFor(int hash) {
            return colors[hash % colors.length];
        }
        @Override
        public RecentNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_number_layout_v2, parent, false);
            RecentNumberViewHolder vh = new RecentNumberViewHolder(v);
            return vh;
        }
        @Override
        public void onBindViewHolder(RecentNumberViewHolder holder, final int position) {
            final CardAccount item = items.get(position);

            String text = item.getName() != null && item.getName().length() > 0 ? item.getNumber() : item.getNumber();
            holder.text.setText(text);

            // The icon shows the name when there is one, otherwise the number.
            String iconText = item.getName() == null || item.getName().isEmpty() ? item.getNumber() : item.getName();
            holder.iconText.setText(iconText);
            int hash = nameHash(item.getNumber());
            ((GradientDrawable)holder.icon.getDrawable()).setColor(getResources().getColor(colorFor(hash)));

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setText resets selectedContact and check fires the change listener before
                    // the item is stored, so the item ends up as selectedContact with its prepaid
                    // flag already applied.
                    if (recentItems != null) {
                        String contentNumber = item.getNumber();
                        numberInput.setText(contentNumber);
                        if (item.isPrepaid()) {
                            subsTypeGroup.check(R.id.prepaid);
                        } else {
                            subsTypeGroup.check(R.id.postpaid);
                        }
                        selectedContact = item;
                    }

                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position was captured at bind time; notifyDataSetChanged below rebinds every
                    // row so each delete button gets its new position.
                    items.remove(position);
                    String sizeLog = "onClick: " + items.size();
                    // The shortened list is saved at once, so a deletion persists even if no
                    // top-up follows.
                    UserInfoStore.saveTopupContacts(getActivity(), items);
                    recentAdapter.notifyDataSetChanged();
                }
            });
            // Buttons are shown or hidden on every bind, so toggleDeleteMode takes effect once the
            // adapter is notified.
            if (deleteMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        @Override
        public int getItemCount() {
            return items.size();
        }
    }
    /**
     * One priced entry of the config: status 1 means price and discount are shown, status 0 means
     * message is shown instead and the action stays disabled.
     */
    public class PriceInfo {
        int price;
        int status;
        String type;
        String discount;
        String message;
        /**
         * Fields are read in order. A missing field stops parsing, and the later fields keep 0 or
         * null, except message, which becomes empty. A missing "status" therefore reads as 0,
         * which updatePrice treats as unavailable.
         */
        PriceInfo(JSONObject object) {
            try {
                type = object.getString("type");
                price = object.getInt("price");
                status = object.getInt("status");
                discount = object.getString("discount");
                message = object.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                if (message == null) message = "";
            }
        }
    }
    /**
     * Shows the configured amounts and highlights the one equal to request's amount.
     */
    private class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {
        ArrayList<Integer> prices = new ArrayList<>();
        public PriceAdapter(Context context) {
        }
        public void setPrices(ArrayList<Integer> prices) {
            this.prices = prices;
        }
        public class PriceViewHolder extends RecyclerView.ViewHolder {
            protected TextView priceText;
            private RelativeLayout container;
            public PriceViewHolder(View view) {
                super(view);
                priceText = (TextView) view.findViewById(R.id.txt_name);
                TextView priceTextQuantity = (TextView) view.findViewById(R.id.txt_price);
                container = (RelativeLayout) view.findViewById(R.id.ll_root);
            }
        }
        @Override
        public void onBindViewHolder(PriceViewHolder holder, int position) {
            final int price = prices.get(position);
            holder.priceText.setText(priceFormat.format(price) + "đ");
            if (request.getAmount() == price) {
                holder.container.setBackground(getResources().getDrawable(R.drawable.regtange_solid_blue_boder));
                holder.priceText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.container.setBackground(getResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
                holder.priceText.setTextColor(getResources().getColor(R.color.material_grey_500));
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap sets the amount, reprices, and rebinds every row so that only the new
                    // amount is highlighted.
                    request.amount = price;
                    updatePrice();
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_price_item, parent, false);
            PriceViewHolder viewHolder = new PriceViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return prices.size();
        }
    }
    /**
     * A top-up type from the config: key goes into request.requestType, name is shown in the grid
     * and description in the text below it.
     */
    private class TopupTypeInfo {
        public TopupTypeInfo(String key, String name, boolean isDefault, String description) {
            this.key = key;
            this.name = name;
            this.isDefault = isDefault;
            this.description = description;
        }

        String key;
        String name;
        String description;
        boolean isDefault = false;
    }
    /**
     * Shows the top-up types and highlights the one whose key equals the current request type;
     * with no type set, none is highlighted.
     */
    private class TopupTypeAdapter extends RecyclerView.Adapter<TopupTypeAdapter.TopupTypeViewHolder> {
        ArrayList<TopupTypeInfo> types = new ArrayList<>();
        public TopupTypeAdapter(Context context) {
        }
        public void setTypes(ArrayList<TopupTypeInfo> types) {
            this.types = types;
        }
        public class TopupTypeViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout background;
            public TopupTypeViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.txt_name);
                background = (LinearLayout) view.findViewById(R.id.rl_bg);
            }
        }
        @Override
        public void onBindViewHolder(TopupTypeViewHolder holder, int position) {
            final TopupTypeInfo info = types.get(position);
            holder.nameText.setText(info.name);

            if (request.getRequestType() != null && info.key.equals(request.getRequestType())) {
                holder.background.setBackground(getResources().getDrawable(R.drawable.regtange_circle_solid));
                holder.nameText.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.background.setBackground(getResources().getDrawable(R.drawable.regtange_circle_stroke));
                holder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary400));
            }
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected type again falls back to the default type
                    if (!info.key.equals(request.requestType)) {
                        request.requestType = info.key;
                        topupTypeDesc.setText(info.description);
                    } else if (selectedType != null) {
                        request.requestType = selectedType.key;
                        topupTypeDesc.setText(selectedType.description);
                    }
                    updatePrice();
                    notifyDataSetChanged();
                }
            });
        }
        @Override
        public TopupTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topup_type_item, parent, false);
            TopupTypeViewHolder viewHolder = new TopupTypeViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return types.size();
        }
    }
    /**
     * A telco's number pattern, compiled once when the config loads so that each keystroke only
     * runs a match.
     */
    private class TelcoPattern {
        Pattern pattern;
        String telco;
        String name;

        public TelcoPattern(String regex, String telco, String telcoName) {
            pattern = Pattern.compile(regex);
            this.telco = telco;
            this.name = telcoName;
        }
    }
    /**
     * Puts the screen in its no-price state: amount and discount hidden, action button disabled
     * and greyed, panel styled as an alert. An empty message collapses the panel; a non-empty one
     * expands it if it was collapsed.
     */
    private void showMessage(String message) {
        if (message.isEmpty()) {
            messagePanel.setVisibility(View.GONE);
        }
        amountView.setVisibility(View.GONE);
        discountView.setVisibility(View.GONE);

        // The message is rendered as HTML, and LinkMovementMethod makes any links in it tappable.
        messageView.setText(Html.fromHtml(message));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        actionButton.setEnabled(false);
        actionLabel.setBackground(getResources().getDrawable(R.drawable.inactive_button));
        actionLabel.setTextColor(getResources().getColor(R.color.material_grey_500));
        messagePanel.setBackground(getResources().getDrawable(R.drawable.alert));
        messageView.setTextColor(getResources().getColor(R.color.white));
        // An empty message has already collapsed the panel above, so only a non-empty one triggers
        // the expand animation.
        if (messagePanel.getVisibility() == View.GONE && !message.isEmpty()) {
            expandView(messagePanel);
        }
    }
    /**
     * Puts the screen in its priced state: shows the price, the discount percentage and the telco
     * name, enables the action button, and opens the panel if it was collapsed.
     */
    private void showPrice(String telcoName, PriceInfo info) {
        messagePanel.setBackgroundColor(getResources().getColor(R.color.white));
        messageView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        messageView.setText("Giá:");

        amountView.setVisibility(View.VISIBLE);
        amountView.setText(priceFormat.format(info.price) + "đ");

        discountView.setVisibility(View.VISIBLE);
        discountView.setText("Giảm " + info.discount + "%");
        actionButton.setEnabled(true);
        telcoLabel.setText(telcoName);
        actionLabel.setBackground(getResources().getDrawable(R.drawable.card_bg3));
        actionLabel.setTextColor(getResources().getColor(R.color.white));
        // The configured price is stored in request.count, which is how the price reaches the
        // confirmation screen through the "request" extra.
        request.count = info.price;
        if (messagePanel.getVisibility() == View.GONE) {
            expandView(messagePanel);
        }
    }
}
