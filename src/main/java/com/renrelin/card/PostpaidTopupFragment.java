/*
 * Lets the user top up a postpaid phone number in two steps: a price quote, then a confirmed order
 * request. The value field takes thousands of đồng and is reformatted on every edit. fetchPrice
 * turns it into an amount and asks ApiService.getConfigPrice for a quote; on success it stores
 * type and amount in userSession and enables the submit button. Submit checks the number and the
 * optional password, asks for confirmation, then sends ApiService.requestTopup with the stored
 * amount and a hash of the password, and shows either a result dialog or a deposit screen. The
 * phone field is filled by typing, through the contact picker via onActivityResult, or from the
 * fragment arguments, and a reply that fails ApiService.checkSession in either request sends the
 * user to the login screen.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.cardlist.CardAccount;
import com.renrelin.data.ActivationCommand;
import com.renrelin.util.NumberFormatter;
import com.renrelin.util.Router;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.EventNames;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds both steps of the flow; the view fields are bound in onCreateView and read by the
 * listeners and callbacks created there, so they are null until that method has run.
 */
public class PostpaidTopupFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    int contactPickRequestCode = 1;
    /**
     * Formats server times, which arrive in seconds and are multiplied by 1000 before formatting,
     * as hour:minute day/month.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm dd/MM");
    /**
     * Groups whole numbers in threes, so 150000 is shown as 150,000; onCreateView sets the
     * grouping separator to a comma, which the digit-only regex used on the value field strips
     * again.
     */
    DecimalFormat moneyFormat = new DecimalFormat("###,###");
    TextView resultTitle;
    ContactCompleteTextView phoneInput;
    View passwordLayout = null;
    View priceLayout;
    TextView timeView;
    TextView submitButton;
    View getPriceButton, getPrice2Button;
    /**
     * Type, amount and prepaid flag of the last successful price quote; the topup request at
     * submit reads its amount, so a submit sends what was last quoted, not the field's current
     * text.
     */
    CardRequest userSession = new CardRequest();
    /**
     * Amount in đồng parsed by fetchPrice: the field's thousands times 1000, or 0 when the field
     * holds no parsable number.
     */
    int amount = 0;
    ProgressBar loadingBar = null;
    TextView titleView = null;
    /**
     * Contact chosen through the picker; the phone watcher sets it back to null on every edit, so
     * it survives only while the field still holds the picked number.
     */
    CardAccount selectedContact = null;
    List<CardAccount> contactList = null;
    EditText valueInput = null;
    ScrollView scrollLayout = null;
    /**
     * Value the quote says will actually be credited, which can exceed amount; the confirm dialog
     * shows it.
     */
    int selectedValue;
    TextView amountView = null;
    View priceView = null;
    View passwordResetView = null;

    /**
     * Help dialog in which each carrier button runs its own USSD or SMS command through
     * AppUtils.openSmsOrDialer.
     */
    private void showPostpaidQueryDialog() {
        MaterialDialog.Builder queryBuilder = new MaterialDialog.Builder(getActivity());
        queryBuilder.title(R.string.postpaid_query);
        queryBuilder.iconRes(R.mipmap.ic_help);
        queryBuilder.customView(R.layout.postpaid_query, true);
        queryBuilder.positiveText("ĐÓNG");
        MaterialDialog queryDialog = queryBuilder.build();
        // The buttons are looked up in the built dialog's custom view, so build() must run before
        // their listeners can be attached.
        View viettelBtn = queryDialog.getCustomView().findViewById(R.id.viettel);
        View vinaBtn = queryDialog.getCustomView().findViewById(R.id.vina);
        View mobiBtn = queryDialog.getCustomView().findViewById(R.id.mobi);
        viettelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivationCommand command = new ActivationCommand();
                command.setType(ActivationCommand.TYPE_USSD);
                command.setUssdCode("*199#");
                AppUtils.openSmsOrDialer(command, getActivity());
            }
        });
        vinaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivationCommand command = new ActivationCommand();
                command.setType(ActivationCommand.TYPE_SMS);
                command.setSmsContent("CUOC");
                command.setSmsNumber("9889");
                AppUtils.openSmsOrDialer(command, getActivity());
            }
        });
        mobiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivationCommand command = new ActivationCommand();
                command.setType(ActivationCommand.TYPE_SMS);
                command.setSmsContent("TC");
                command.setSmsNumber("9233");
                AppUtils.openSmsOrDialer(command, getActivity());
            }
        });
        queryDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact-picker result is handled; a cancelled pick leaves the field and
        // selectedContact as they were.
        if (requestCode == contactPickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // The returned URI points to one contact; its _ID is then used to look up that
                // contact's phone rows.
                Cursor cursor = getActivity().getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
                    // Only the first phone row is used when a contact has several; a contact with
                    // no phone leaves the field untouched.
                    if (phones.moveToNext()) {
                        String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        if (number != null) {
                            number = AppUtils.normalizePhoneNumber(number);
                            // setText fires the phone watcher, which formats the number and clears
                            // selectedContact, so the contact must be assigned after this call or
                            // it would be lost.
                            phoneInput.setText(number);
                            selectedContact = new CardAccount(name, number, true);
                        }
                    }
                    phones.close();
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_topup_help, menu);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.topup_request_price_postpaid, container, false);
        scrollLayout = (ScrollView) rootView.findViewById(R.id.layout);
        titleView = (TextView) rootView.findViewById(R.id.title);
        valueInput = (EditText) rootView.findViewById(R.id.value);
        // Pressing Enter in the value field requests a quote, like the two price buttons; only
        // key-down is handled, so the matching key-up does not send a second request.
        valueInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    fetchPrice(rootView);
                    return true;
                }
                return false;
            }
        });
        final TextView textFormat = (TextView) rootView.findViewById(R.id.text_format);
        // A fixed comma separator keeps the field's format the same whatever the device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        moneyFormat.setDecimalFormatSymbols(symbols);

        valueInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher detaches itself before rewriting the text, because setText would
                    // otherwise call afterTextChanged again without end.
                    valueInput.removeTextChangedListener(this);
                    long value = 0;
                    try {
                        // Everything but digits and '+' is dropped, which removes the commas added
                        // by the last pass; typed text 1,2345 gives 12345. Empty or non-numeric
                        // text fails to parse and leaves value at 0, so the field then shows 0.
                        value = Long.valueOf(valueInput.getText().toString().replaceAll("[^\\d+]", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // In the example, 12345 is written back as 12,345.
                    String formatedValue = moneyFormat.format(value);
                    valueInput.setText(formatedValue);
                    // The field holds thousands of đồng, so the spoken form is built for value *
                    // 1000, 12,345,000 in the example, and its first letter is upper-cased below.
                    String valueString = AmountFormatter.toWords(value * 1000, " đồng");
                    String firstUpper = valueString.substring(0, 1).toUpperCase() + valueString.substring(1);
                    textFormat.setText(firstUpper);
                    // Moves the caret to the end after the text has been replaced, so typing
                    // continues after the last digit.
                    valueInput.setSelection(valueInput.getText().length());
                    valueInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    valueInput.addTextChangedListener(this);
                }
            }
        });
        phoneInput = (ContactCompleteTextView) rootView.findViewById(R.id.number);
        View pickContactButton = rootView.findViewById(R.id.pick_contact);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.waiting);
        priceView = rootView.findViewById(R.id.price_view);
        resultTitle = (TextView) rootView.findViewById(R.id.result_title);
        amountView = (TextView) rootView.findViewById(R.id.amount);
        passwordResetView = rootView.findViewById(R.id.reset_password);
        // Made visible after a PWERR reply to a topup request; the reset itself is delegated to
        // UpdateProfileFragment.resetPassword with this fragment.
        passwordResetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProfileFragment.resetPassword(getActivity(), rootView, PostpaidTopupFragment.this);
            }
        });
        // Opens the help dialog with the carrier query commands.
        rootView.findViewById(R.id.postpaid_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostpaidQueryDialog();
            }
        });
        priceLayout = rootView.findViewById(R.id.price_layout);
        timeView = (TextView) rootView.findViewById(R.id.time);
        submitButton = (TextView) rootView.findViewById(R.id.submit);
        getPriceButton = rootView.findViewById(R.id.get_price);
        getPrice2Button = rootView.findViewById(R.id.get_price2);

        rootView.findViewById(R.id.postpaid_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostpaidQueryDialog();
            }
        });

        passwordLayout = rootView.findViewById(R.id.password_layout);
        // The password field appears only when the account requires a password; submit repeats the
        // same check before sending.
        if (ApplicationController.getInstance().getAccount().isPasswordRequired()) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }
        // Kept final so the submit listener can set and clear the number error on it.
        final TextInputLayout numberInputLayout = (TextInputLayout) rootView.findViewById(R.id.number_input);
        pickContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system contact list; the chosen contact comes back through
                // onActivityResult with contactPickRequestCode.
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pickContactIntent, contactPickRequestCode);
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // showDropDown is posted to the view's queue so it runs after the focus
                        // change has been handled; a runtime error while posting is ignored.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                phoneInput.showDropDown();
                            }
                        });
                    } catch (RuntimeException e) {
                        // ignore if the dropdown cannot be shown
                    }
                }
            }
        });
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                phoneInput.showDropDown();
                // Returning false lets the field handle the touch normally, so focus and caret
                // placement still work after the dropdown opens.
                return false;
            }
        });
        phoneInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion closes both the list and the keyboard.
                phoneInput.dismissDropDown();
                AppUtils.hideKeyboardFromActivity(getActivity());
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops the contact chosen through the picker, so submit then treats the
                // number as unnamed.
                selectedContact = null;
                try {
                    // Same detach-and-reattach pattern as the value watcher, so the formatted
                    // setText does not re-enter this method.
                    phoneInput.removeTextChangedListener(this);
                    phoneInput.setText(CardNumberFormatter.formatCardNumber(phoneInput.getText().toString()));
                    phoneInput.setSelection(phoneInput.getText().length());
                    phoneInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        contactList = loadContacts();
        if (contactList != null) {
            phoneInput.setAdapter(new ArrayAdapter<CardAccount>(getActivity(), R.layout.phone_number_layout, contactList));
        }
        getPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPrice(rootView);
            }
        });
        getPrice2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPrice(rootView);
            }
        });
        // The preset value is in đồng (an order's value); the field takes thousands, and setText
        // runs it through the value watcher for formatting.
        if (getArguments() != null && getArguments().containsKey("value")) {
            int value = getArguments().getInt("value");
            // Integer division drops the remainder, so a value of 150500 fills the field with 150
            // and a later quote asks for 150000.
            valueInput.setText("" + value / 1000);
        }
        if (getArguments() != null && getArguments().containsKey("number")) {
            // The preset number goes through the phone watcher like typed text, so it is formatted
            // and selectedContact stays null.
            phoneInput.setText(getArguments().getString("number"));
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check counts the displayed text, including any characters added by
                // CardNumberFormatter, before digits are extracted below.
                if (phoneInput.getText().length() < 10) {
                    numberInputLayout.setError("Bạn chưa nhập SĐT");
                    numberInputLayout.setErrorEnabled(true);
                    return;
                }
                final String number = phoneInput.getText().toString();
                // Keeps only digits and '+', so the request gets the bare number while the confirm
                // dialog shows the formatted one.
                final String numberFormat = number.replaceAll("[^\\d+]", "");
                numberInputLayout.setErrorEnabled(false);
                final EditText passwordEdit = (EditText) rootView.findViewById(R.id.password);
                final TextInputLayout passwordInputLayout = (TextInputLayout) rootView.findViewById(R.id.password_input);
                final String password = passwordEdit.getText().toString();
                // An empty password is rejected only for accounts that require one; otherwise the
                // empty string goes through md5 as it is.
                if (ApplicationController.getInstance().getAccount().isPasswordRequired() && password.equals("")) {

                    passwordInputLayout.setErrorEnabled(true);
                    passwordInputLayout.setError("Bạn chưa nhập mật khẩu");
                    return;
                }
                passwordInputLayout.setErrorEnabled(false);
                if (selectedContact != null) {
                    selectedContact.setPrepaid(false);
                    saveContact(selectedContact.getName(), selectedContact.getNumber(), selectedContact.isPrepaid());
                } else {
                    saveContact("", numberFormat.toString(), false);
                }
                MaterialDialog.Builder confirmBuilder = new MaterialDialog.Builder(getActivity());
                confirmBuilder.title("Xác nhận");
                // The dialog shows selectedValue from the last quote, while the request below
                // sends userSession's amount from the same quote; the two differ when the quoted
                // value exceeds the typed amount.
                confirmBuilder.content(CardRequest.getTopupLabel(userSession.getType()) + " " + NumberFormatter.formatInt(selectedValue) + " cho SĐT trả sau " + number);
                confirmBuilder.positiveText("TIẾP TỤC");
                confirmBuilder.negativeText("HỦY");
                confirmBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // The progress dialog cannot be cancelled, so the user waits until
                        // handleResult or onClose dismisses it.
                        final MaterialDialog progressDialog = new MaterialDialog.Builder(getActivity())
                                .title("Đang gửi yêu cầu")
                                .content("Vui lòng chờ...")
                                .progress(true, 0)
                                .cancelable(false)
                                .show();
                        // The postpaid type is passed directly rather than userSession's type, and
                        // the password is sent only as its AppUtils.md5 hash.
                        ApiService.requestTopup(getActivity(), CardRequest.TOPUP_POSTPAID_SLOW, userSession.getAmount(), 0, numberFormat, 0, AppUtils.md5(password), new JsonCallback() {
                            @Override
                            public boolean handleResult(final JSONObject response) {
                                // Dismissed before the attachment check, so the progress dialog is
                                // closed even when the fragment has left its activity and the rest
                                // is skipped.
                                progressDialog.dismiss();
                                try {
                                    if (!isAdded() || getActivity() == null) return false;
                                    // A reply that fails the session check sends the user to the
                                    // login fragment inside MainActivity2 and finishes this
                                    // activity.
                                    if (!ApiService.checkSession(getActivity(), response)) {
                                        Intent intent = new Intent(getActivity(), MainActivity2.class);
                                        intent.putExtra("fragment", LoginFragment.class.getName());
                                        startActivity(intent);
                                        getActivity().finish();
                                        return false;
                                    }
                                    // A missing key or wrong type anywhere in the reply throws a
                                    // JSONException, which the outer catch turns into a generic
                                    // error toast.
                                    final int status = response.getInt("status");
                                    String message = response.getString("message");
                                    if (status == 1) {
                                        JSONObject data = response.getJSONObject("data");
                                        final int price = data.getInt("price");
                                        String msg2 = data.getString("message");
                                        final int iValue = data.getInt("value");
                                        final String type = data.getString("type");
                                        final String number = data.getString("number");
                                        data.getInt("repeat");
                                        final int depositAmount = data.getInt("require_deposit");
                                        final int prepaid = data.getInt("prepaid");
                                        // time is optional and in seconds; without it the label
                                        // formats a time of zero.
                                        final long time = data.has("time") ? data.getLong("time") : 0;
                                        // This inflated result layout and its amountView and
                                        // timeView shadow the fragment's fields of the same names
                                        // inside this branch; onNegative below reaches the
                                        // fragment's fields through PostpaidTopupFragment.this.
                                        View rootView = getActivity().getLayoutInflater().inflate(R.layout.topup_request_result, null, false);
                                        TextView valuelabel = (TextView) rootView.findViewById(R.id.valuelabel);
                                        TextView amountView = (TextView) rootView.findViewById(R.id.amount);
                                        TextView ivalueView = (TextView) rootView.findViewById(R.id.ivalue);
                                        TextView numberView = (TextView) rootView.findViewById(R.id.number);
                                        TextView typeView = (TextView) rootView.findViewById(R.id.type);
                                        TextView repeatView = (TextView) rootView.findViewById(R.id.repeat);
                                        TextView timeView = (TextView) rootView.findViewById(R.id.time);
                                        TextView messageView = (TextView) rootView.findViewById(R.id.message);
                                        TextView substypeView = (TextView) rootView.findViewById(R.id.subs_type);
                                        valuelabel.setText("Số tiền nạp: ");
                                        amountView.setText(moneyFormat.format(price) + " đ");
                                        ivalueView.setText(moneyFormat.format(iValue));
                                        typeView.setText(CardRequest.getTopupLabel(type));
                                        numberView.setText(CardNumberFormatter.formatCardNumber(number));
                                        // prepaid == 1 marks a prepaid number; any other value is
                                        // labelled postpaid.
                                        substypeView.setText((prepaid == 1) ? "Số trả trước" : "Số trả sau");
                                        repeatView.setVisibility(View.GONE);
                                        messageView.setText(msg2);
                                        timeView.setVisibility(View.VISIBLE);
                                        timeView.setText("Thời gian nạp trước: " + timeFormat.format(new Date(time * 1000)));
                                        // When the reply asks for a deposit, the deposit screen
                                        // opens with that amount instead of the result dialog, and
                                        // the password field is not cleared on this path.
                                        if (depositAmount > 0) {
                                            Intent receiptIntent = new Intent(getActivity(), SingleFragmentActivity.class);
                                            receiptIntent.putExtra("fragment", DepositFragment.class.getName());
                                            receiptIntent.putExtra("amount", depositAmount);
                                            receiptIntent.putExtra("title", "Thanh toán");
                                            startActivity(receiptIntent);
                                            return true;
                                        }
                                        MaterialDialog.Builder resultBuilder = new MaterialDialog.Builder(getActivity());
                                        resultBuilder.title("Đơn hàng!");
                                        resultBuilder.customView(rootView, true);
                                        resultBuilder.negativeText("Nạp cho SĐT khác");
                                        resultBuilder.callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onAny(MaterialDialog resultDialog) {
                                                super.onAny(resultDialog);
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog resultDialog) {
                                                // Resets the form for another number and disables
                                                // submit, so a new quote is needed before the next
                                                // order.
                                                priceView.setVisibility(View.GONE);
                                                passwordEdit.setText("");
                                                valueInput.setText("");
                                                PostpaidTopupFragment.this.amountView.setText("");
                                                priceLayout.setVisibility(View.INVISIBLE);
                                                PostpaidTopupFragment.this.timeView.setText("");
                                                phoneInput.setText("");
                                                phoneInput.clearFocus();
                                                phoneInput.dismissDropDown();
                                                submitButton.setEnabled(false);
                                            }

                                            @Override
                                            public void onNeutral(MaterialDialog resultDialog) {
                                                // Opens the transaction tabs, the same screen as the
                                                // scheduler menu entry.
                                                Intent scheduleIntent = new Intent(getActivity(), SingleFragmentActivity.class);
                                                scheduleIntent.putExtra("fragment", TransactionTabsFragment.class.getName());
                                                startActivity(scheduleIntent);
                                            }

                                            @Override
                                            public void onPositive(MaterialDialog resultDialog) {
                                                super.onPositive(resultDialog);
                                                resultDialog.dismiss();
                                                Intent receiptIntent = new Intent(getActivity(), SingleFragmentActivity.class);
                                                receiptIntent.putExtra("fragment",
                                                        DepositFragment.class.getName());
                                                receiptIntent.putExtra("amount", depositAmount);
                                                receiptIntent.putExtra("title", "Thanh toán");
                                                startActivity(receiptIntent);
                                            }
                                        });
                                        resultBuilder.neutralText("Xem lịch nạp thẻ");
                                        resultBuilder.show();
                                        // The password is cleared once the result dialog is shown,
                                        // so the next order needs it typed again.
                                        passwordEdit.setText("");
                                    } else {
                                        try {
                                            if (response.has("code")) {
                                                String code = response.getString("code");
                                                // Only the PWERR code reveals the password-reset
                                                // link; a missing or unreadable code is ignored, and
                                                // the server message is shown either way.
                                                if (code.equals("PWERR")) {
                                                    passwordResetView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        // rootView here is the fragment's root, because the
                                        // inflated result layout is scoped to the success branch.
                                        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                                }
                                return true;
                            }

                            @Override
                            public void onClose() {
                                // On a connection failure the progress dialog is closed and an
                                // error is shown; the form keeps its contents for a retry.
                                progressDialog.dismiss();
                                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                            }
                        });
                        // The event is logged as soon as the request is sent, before any reply,
                        // with the quote's type, amount and prepaid flag and the displayed number.
                        ApplicationController.getInstance().logEvent(EventNames.CATEGORY_TOPUP, EventNames.ACTION_TOPUP, userSession.getType() + " " + userSession.getAmount() + " " + userSession.isPrepaid() + " " + phoneInput.getText().toString() + " " + "0");
                    }
                });
                confirmBuilder.show();
            }
        });

        AppUtils.attachHideKeyboardOnTouch(rootView, getActivity());
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both entries fall through to super after starting their action, so the return value is
        // whatever the base class reports.
        switch (item.getItemId()) {
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
            case R.id.topup_scheduler:
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment",
                        TransactionTabsFragment.class.getName());
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests a price quote for the value field and shows it; called from Enter in the value
     * field and from both price buttons. Submit stays disabled from the start of this call until a
     * successful reply arrives.
     */
    private void fetchPrice(final View rootView) {
        submitButton.setEnabled(false);
        try {
            // The field holds thousands with comma grouping, so 1,500 becomes 1500 and then
            // 1,500,000 đồng; text that does not parse as an int gives 0.
            amount = Integer.valueOf(valueInput.getText().toString().replaceAll("[^\\d+]", "")) * 1000;
        } catch (Exception e) {
            amount = 0;
        }
        // A zero amount stops here with submit still disabled and nothing sent or logged.
        if (amount == 0) {
            Snackbar.make(rootView, "Bạn chưa nhập số tiền", Snackbar.LENGTH_LONG).show();
            return;
        }
        titleView.setVisibility(View.GONE);
        final Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        // The slide-in runs only while the price panel is hidden, on the first quote and after the
        // result dialog's reset; later quotes reuse the visible panel.
        if (priceView.getVisibility() == View.GONE) {
            slideInAnimation.setDuration(700);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Scrolls to the layout's bottom once the panel has slid in, bringing the
                    // quote into view.
                    scrollLayout.scrollTo(0, scrollLayout.getBottom());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            priceView.startAnimation(slideInAnimation);
            priceView.setVisibility(View.VISIBLE);
            phoneInput.dismissDropDown();
        }
        // The previous quote is hidden and the loader shown until handleResult or onClose runs.
        priceLayout.setVisibility(View.GONE);
        timeView.setText("");
        loadingBar.setVisibility(View.VISIBLE);
        ApiService.getConfigPrice(getActivity(), CardRequest.TOPUP_POSTPAID_SLOW, amount, 0, new JsonCallback() {
            @Override
            public boolean handleResult(final JSONObject response) {
                // The reply is dropped if the fragment has left its activity, since every step
                // below needs getActivity().
                if (!isAdded() || getActivity() == null) return false;
                loadingBar.setVisibility(View.GONE);
                try {
                    if (!ApiService.checkSession(getActivity(), response)) {
                        Intent intent = new Intent(getActivity(), MainActivity2.class);
                        intent.putExtra("fragment", LoginFragment.class.getName());
                        startActivity(intent);
                        getActivity().finish();
                        return false;
                    }

                    int status = response.getInt("status");
                    String message = response.getString("message");
                    // data is read before status is checked, so a reply without it ends in the
                    // generic error toast whatever its status.
                    JSONObject data = response.getJSONObject("data");
                    if (status == 1) {
                        final int price = data.getInt("price");
                        // selectedValue is what the server will credit; a value above amount, such
                        // as 200,000 for a typed 150,000, adds the msg3 note to the label below.
                        selectedValue = data.getInt("value");
                        String msg2 = data.getString("message");
                        long time = data.has("time") ? data.getLong("time") : 0;
                        priceLayout.setVisibility(View.VISIBLE);
                        amountView.setText(moneyFormat.format(price) + " VNĐ");
                        resultTitle.setText("Giá rẻ nhất tìm thấy: " + msg2);
                        String msg3 = selectedValue > amount ? " (số tiền thừa sẽ được dùng cho tháng sau)" : "";
                        // Html.fromHtml renders the bold tags around the credited value.
                        timeView.setText(Html.fromHtml("Vexora sẽ nạp cho bạn <b>" + moneyFormat.format(selectedValue) + "</b>" + msg3 + ". Thời gian nạp trước " + timeFormat.format(new Date(time * 1000))));
                        // userSession is updated only here, so submit sends the amount of the last
                        // successful quote.
                        userSession.setType(CardRequest.TOPUP_POSTPAID_SLOW);
                        userSession.setAmount(amount);
                        userSession.setPrepaid(false);
                        submitButton.setEnabled(true);
                    } else {
                        // On failure the reply must still carry a link string; getString throws
                        // when it is absent, which ends in the generic error toast.
                        final String link = data.getString("link");
                        if (link != null && link.length() > 0) {
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("Thông báo");
                            builder.content(message);
                            builder.positiveText("Đồng ý");
                            builder.negativeText("Bỏ qua");
                            // Either button finishes this activity: declining simply closes it,
                            // accepting first opens the screen that Router builds for the link.
                            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    getActivity().finish();
                                }
                            });
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction action) {
                                    Intent intent = Router.getInstance().createIntent(getActivity(), link);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            builder.show();
                        } else {
                            // Without a link, the message is shown in a dialog whose only button
                            // closes it.
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                            builder.title("Thông báo");
                            builder.content(message);
                            builder.negativeText("Đóng");
                            builder.show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                }
                return false;
            }

            @Override
            public void onClose() {
                // On a connection failure the loader is hidden and submit stays disabled, so no
                // order can follow a failed quote.
                loadingBar.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                Snackbar.make(rootView, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }
        });
        // Logged right after the request is sent, once for each quote attempt with a nonzero
        // amount.
        ApplicationController.getInstance().logEvent(EventNames.CATEGORY_TOPUP, EventNames.ACTION_CHECK_PRICE, "" + amount);
    }

    private void saveContact(String name, String number, boolean prepaid) {
    }

    private List<CardAccount> loadContacts() {
        return null;
    }

    /**
     * Title for the screen, supplied through BaseFragment's getTitle.
     */
    @Override
    public String getTitle() {
        return "Cước trả sau";
    }
}
