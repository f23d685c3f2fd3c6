/*
 * Collects a cash-in amount, either typed freely or set by six preset buttons, and shows the
 * signed-in user's name and balance, which an eye icon masks and restores. A TextWatcher on the
 * amount field reformats every edit with thousands separators and puts the amount in words into
 * the field's hint, so preset taps and typing go through the same formatting. The confirm button
 * rejects an empty amount; otherwise it parses the digits into a fresh CashInAmount and asks the
 * hosting SingleFragmentActivity to show the next screen with it.
 */
package com.renrelin.cashin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.UserInfoStore;
import com.renrelin.card.AmountFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

/**
 * First step of a cash-in. It collects the amount and hands a CashInAmount under "keySoTien" to
 * CashInLinkedCardsFragment.
 */
public class CashInAmountFragment extends BaseFragment {

    /**
     * Created anew in each onCreateView and filled only when confirm passes the empty-amount
     * check.
     */
    private CashInAmount cashInData;
    public TextInputLayout amountInputLayout;
    public EditText amountEdit;
    private ImageView balanceToggleView;
    private RippleView confirmButton;

    private TextView nameText;
    private TextView balanceText;
    CircleImageView avatarView;
    /**
     * The pattern groups digits in threes with the default locale's grouping separator and shows
     * no fraction digits, so 1500000 formats as "1,500,000" in an English locale.
     */
    private DecimalFormat amountFormat = new DecimalFormat("###,###");
    private TextView infoTitleText;
    private TextView changeLabel;
    private TextView noteText;
    private TextView quick100Button;
    private TextView quick200Button;
    private TextView quick500Button;
    private TextView quick1000Button;
    private TextView quick2000Button;
    private TextView quick5000Button;

    /**
     * Tracks whether the balance text is currently masked; the eye icon flips it, and the stored
     * hide-balance setting can start it as true.
     */
    Boolean balanceHidden = false;

    /**
     * Parses the amount field into cashInData. The regex removes every character except digits and
     * '+', so "1,500,000" becomes 1500000; if nothing numeric remains, Long.valueOf throws, which
     * is why the confirm handler checks for an empty string before calling this.
     */
    private void getDisplayTitle() {
        cashInData.setValue(Long.valueOf(amountEdit.getText().toString().replaceAll("[^\\d+]", "").trim()));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = null;
        rootView = inflater.inflate(R.layout.fragment_cash_in_0, container, false);
        cashInData = new CashInAmount();
        amountInputLayout = (TextInputLayout) rootView.findViewById(R.id.ip_so_tien);
        amountEdit = (EditText) rootView.findViewById(R.id.so_tien);
        confirmButton = (RippleView) rootView.findViewById(R.id.xac_nhan);
        balanceText = (TextView) rootView.findViewById(R.id.money);
        nameText = (TextView) rootView.findViewById(R.id.user_name);
        avatarView = (CircleImageView) rootView.findViewById(R.id.img_avatar);
        infoTitleText = (TextView) rootView.findViewById(R.id.thong_tin_rut_tien);
        changeLabel = (TextView) rootView.findViewById(R.id.thay_doi);
        noteText = (TextView) rootView.findViewById(R.id.chu_y);
        balanceToggleView = (ImageView) rootView.findViewById(R.id.show_hidden);
        quick100Button = (TextView) rootView.findViewById(R.id.k100);
        quick200Button = (TextView) rootView.findViewById(R.id.k200);
        quick500Button = (TextView) rootView.findViewById(R.id.k500);
        quick1000Button = (TextView) rootView.findViewById(R.id.k1000);
        quick2000Button = (TextView) rootView.findViewById(R.id.k2000);
        quick5000Button = (TextView) rootView.findViewById(R.id.k5000);

        // Each preset writes an already formatted value such as "100,000"; the TextWatcher then
        // reparses it, writes the same text back and sets the hint to the amount in words.
        quick100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(amountFormat.format(100000L));
            }
        });
        quick200Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(amountFormat.format(200000L));
            }
        });
        quick500Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(amountFormat.format(500000L));
            }
        });
        quick1000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(amountFormat.format(1000000L));
            }
        });
        quick2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(amountFormat.format(2000000L));
            }
        });
        quick5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(amountFormat.format(5000000L));
            }
        });
        // Formatting and hint updates for manual typing come from this watcher.
        attachAmountFormatter(amountInputLayout, amountEdit);

        infoTitleText.setText("Thông tin nạp tiền");
        // INVISIBLE keeps the change label's space in the layout, while GONE removes the note
        // entirely.
        changeLabel.setVisibility(View.INVISIBLE);
        noteText.setVisibility(View.GONE);

        // May be null; the name, hide setting and balance below are then skipped, and those views
        // keep their layout contents.
        User userObject = ApplicationController.getInstance().getAccount();

        balanceToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The first tap masks the balance and the next restores the real figure through
                // UserInfoStore.updateBalanceText, so taps alternate between the two states.
                if (balanceHidden == false) {
                    balanceText.setText("********");
                    balanceHidden = true;
                } else {
                    if (balanceHidden == true) {
                        UserInfoStore.updateBalanceText(getActivity(), balanceText);
                        balanceHidden = false;
                    }
                }

            }
        });

        // The default avatar is always shown; nothing here loads a user picture.
        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.img_user_defaul)); // default
        if (userObject != null) {
            nameText.setText(userObject.getEmail());
            // The quick buttons and the text watcher both format with this formatter.
            amountFormat = new DecimalFormat("###,###");
            // A stored value of 1 starts the balance masked and sets balanceHidden, so the first
            // tap on the eye icon reveals it.
            int hideBalance = UserInfoStore.getHideBalance(getApplicationController());
            if (hideBalance == 1) {
                balanceText.setText("********");
                balanceHidden = true;
            } else
                balanceText.setText(amountFormat.format(userObject.getBalance()) + " VND");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same digit filter as getDisplayTitle; a field holding only separators
                // or spaces ends up empty and is rejected here.
                String amount = amountEdit.getText().toString().replaceAll("[^\\d+]", "").trim();

                // An empty amount shows the error on the input layout and returns focus to the
                // field without navigating.
                if (amount.isEmpty()) {
                    amountInputLayout.setError("Số tiền nạp không được để trống");
                    amountEdit.requestFocus();
                } else {
                    getDisplayTitle();
                    Intent i = new Intent();
                    // CashInLinkedCardsFragment reads this same key from its arguments, so both
                    // sides must change together.
                    i.putExtra("keySoTien", cashInData);
                    ((SingleFragmentActivity) getActivity()).showFragment(CashInLinkedCardsFragment.class.getName(), i);
                }
            }
        });

        return rootView;
    }

    /**
     * Adds a watcher that shows the empty-field error while the user types. After each change it
     * rewrites the text as a formatted number and sets the amount in words as the hint.
     */
    private void attachAmountFormatter(final TextInputLayout inputLayout, final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    // The id comparison limits the error and hint reset to the amount field; with
                    // the single caller here it always matches.
                    if (editText.getId() == amountEdit.getId()) {
                        inputLayout.setError("Số tiền nạp không được trống");
                        inputLayout.setHint("Số tiền (VND)");
                        editText.requestFocus();
                    }
                } else {
                    // Any non-empty text clears an earlier error, even before that text is parsed.
                    inputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == amountEdit.getId() && !editText.getText().toString().equals("")) {
                    // The listener is removed before setText because setText fires the watcher
                    // again, which would otherwise reformat without end.
                    editText.removeTextChangedListener(this);
                    long amount;
                    try {
                        // Separators are stripped before parsing. Text with no digits, or a value
                        // beyond the long range, throws; the listener is then restored and the
                        // text is left as typed.
                        amount = Long.valueOf(editText.getText().toString().replaceAll("[^\\d+]", ""));
                    } catch (NumberFormatException e) {
                        editText.addTextChangedListener(this);
                        return;
                    }
                    String touppercase = AmountFormatter.toWords(amount, " đồng");
                    // Capitalises the first letter of the words before they become the hint.
                    String stringdisplay = touppercase.substring(0, 1).toUpperCase() + touppercase.substring(1);
                    inputLayout.setHint(stringdisplay);

                    // Example: typing a fifth digit into "1,234" gives "1,2345", which is parsed
                    // as 12345 and rewritten as "12,345"; the cursor then moves to the end because
                    // the new text can be longer than before.
                    editText.setText(amountFormat.format(amount));
                    editText.setSelection(editText.getText().length());
                    // Re-adding the watcher last lets the next user edit be formatted again.
                    editText.addTextChangedListener(this);

                }
            }
        });
    }


    @Override
    public String getTitle() {
        return "Nạp tiền";
    }

}
