/*
 * Collects a cash-out amount, checks it, and hands it on to the next step. Typed digits are
 * regrouped as the user types, with the amount in words shown as the hint; preset buttons fill in
 * fixed amounts. The balance display is masked or shown through the UserInfoStore hide flag, which
 * onCreateView sets to hidden first. On confirm, the amount must be non-empty, at least 10000 and
 * a multiple of 1000. It is then stored in a CashOutAmount and passed as "keySoTien" to
 * CashOutSelectFragment through SingleFragmentActivity.
 */
package com.renrelin.cashout;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.renrelin.cashin.CashInAmountFragment;
import com.renrelin.util.ActivityLauncher;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

public class CashOutFragment extends BaseFragment {

    CircleImageView avatarView;
    public TextInputLayout amountLayout;
    public EditText amountField;
    private RippleView confirmButton;
    private TextView userNameView;
    private TextView moneyView;
    private TextView changeLink;
    private TextView btn100k;
    private TextView btn200k;
    private TextView btn500k;
    private TextView btn1000k;
    private TextView btn2000k;
    private TextView btn5000k;
    private ImageView hideToggle;
    private DecimalFormat moneyFormat;

    /**
     * Created in onCreateView and filled by getDisplayTitle just before it is sent on.
     */
    private CashOutAmount amountRequest;

    public CashOutFragment() {
        Boolean.valueOf(false);
    }

    /**
     * Copies the numeric value of the amount field into amountRequest. It is called only after the
     * confirm checks pass, so the stripped text is a valid number.
     */
    private void getDisplayTitle(){

        // Keeps only digits and '+', so a grouped value such as "1,500,000" becomes "1500000".
        String soTien = amountField.getText().toString().replaceAll("[^\\d+]", "").trim();
        amountRequest.setAmount(Long.valueOf(soTien));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_cash_out_1, container, false);

        amountRequest = new CashOutAmount();

        // Resets the flag to hidden (1) each time the view is built, so the balance starts masked.
        UserInfoStore.setHideBalance(getApplicationController(), 1);

        amountLayout = (TextInputLayout) mView.findViewById(R.id.ip_so_tien);
        amountField = (EditText) mView.findViewById(R.id.so_tien);
        confirmButton = (RippleView) mView.findViewById(R.id.xac_nhan);
        moneyView = (TextView) mView.findViewById(R.id.money);
        userNameView = (TextView) mView.findViewById(R.id.user_name);
        avatarView = (CircleImageView) mView.findViewById(R.id.img_avatar);
        changeLink = (TextView) mView.findViewById(R.id.thay_doi);
        hideToggle = (ImageView) mView.findViewById(R.id.show_hidden);
        btn100k = (TextView) mView.findViewById(R.id.k100);
        btn200k = (TextView) mView.findViewById(R.id.k200);
        btn500k = (TextView) mView.findViewById(R.id.k500);
        btn1000k = (TextView) mView.findViewById(R.id.k1000);
        btn2000k = (TextView) mView.findViewById(R.id.k2000);
        btn5000k = (TextView) mView.findViewById(R.id.k5000);
        // The presets set formatted text, which passes through the amount watcher like typed
        // input. moneyFormat is assigned further down, before any click can arrive.
        btn100k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(moneyFormat.format(100000));
            }
        });
        btn200k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(moneyFormat.format(200000));
            }
        });
        btn500k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(moneyFormat.format(500000));
            }
        });
        btn1000k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(moneyFormat.format(1000000));
            }
        });
        btn2000k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(moneyFormat.format(2000000));
            }
        });
        btn5000k.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText(moneyFormat.format(5000000));
            }
        });

        // Attached before moneyFormat is assigned. The watcher reads that field only when the text
        // changes, which happens after onCreateView has finished.
        watchAmountInput(amountLayout, amountField);

        ApplicationController controller = ApplicationController.getInstance();
        User user = controller.getAccount();

        hideToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of 0 means shown and 1 means hidden; each tap flips it and updates the
                // balance text to match.
                if(UserInfoStore.getHideBalance(getApplicationController()) == 0) {
                    moneyView.setText("********");
                    UserInfoStore.setHideBalance(getApplicationController(), 1);
                }
                else {
                    UserInfoStore.updateBalanceText(getActivity(), moneyView);
                    UserInfoStore.setHideBalance(getApplicationController(), 0);
                }
            }
        });
        changeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startFragment(getActivity(), CashInAmountFragment.class.getName());
            }
        });
        avatarView.setImageDrawable(getResources().getDrawable(R.drawable.img_user_defaul));

        moneyFormat = new DecimalFormat("###,###");
        if (user != null) {
            userNameView.setText(user.getEmail());
            // Because the flag was set to 1 above, the balance is masked when the screen opens.
            if(UserInfoStore.getHideBalance(getApplicationController()) == 1)
                moneyView.setText("********");
            else
                moneyView.setText(moneyFormat.format(user.getBalance()) + " VND");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                // Hides the soft keyboard before showing an error or moving on to the next screen.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // The checks run in order and stop at the first failure: empty, below 10000, then
                // not a multiple of 1000.
                if (amountField.getText().toString().replaceAll("[^\\d+]", "").trim().isEmpty()) {
                    amountLayout.setError("Số tiền rút không được để trống");
                    amountField.requestFocus();

                } else if (Long.parseLong(amountField.getText().toString().replaceAll("[^\\d+]", "").trim()) < 10000) {
                    amountLayout.setError("Số tiền rút phải lớn hơn 10.000 VND");
                    amountField.requestFocus();
                } else if (Long.parseLong(amountField.getText().toString().replaceAll("[^\\d+]", "").trim()) % 1000 != 0) {
                    amountLayout.setError("Số tiền phải chòn 1000 đồng");
                    amountField.requestFocus();
                }
                else {
                    getDisplayTitle();

                    Intent data = new Intent();
                    data.putExtra("keySoTien", amountRequest);

                    SingleFragmentActivity activity = (SingleFragmentActivity)getActivity();
                    activity.showFragment(CashOutSelectFragment.class.getName(), data);
                }
            }
        });

        return mView;
    }


    /**
     * Regroups the amount on every edit and keeps the hint and error in step with it.
     * onTextChanged runs before afterTextChanged and clears the error whenever the text is
     * non-empty.
     */
    private void watchAmountInput(final TextInputLayout layout, final EditText editText) {
        editText.addTextChangedListener(

                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (editText.getId() == amountField.getId()) {
                            if (!editText.getText().toString().equals("")) {

                                // Detach while reformatting so setText does not re-trigger this watcher
                                editText.removeTextChangedListener(this);
                                long amount;
                                try {
                                    // Parses the digits and '+' only. A '+' alone, or a value too
                                    // large for a long, fails here.
                                    amount = Long.valueOf(editText.getText().toString()
                                            .replaceAll("[^\\d+]", ""));
                                } catch (NumberFormatException e) {
                                    // On a failed parse the watcher is reattached before
                                    // returning, so later edits are still handled.
                                    editText.addTextChangedListener(this);
                                    return;
                                }
                                // Only sets the error here. For a typed "1234", onTextChanged has
                                // already cleared it, and this step sets it again.
                                if (amount % 1000 != 0) {
                                    layout.setError("Số tiền phải chòn 1000 đồng");
                                }

                                String textAmount = AmountFormatter.format(amount, " đồng");

                                // Capitalises the first letter of the amount written in words
                                // before it becomes the field's hint.
                                textAmount = textAmount.substring(0, 1).toUpperCase() + textAmount.substring(1);

                                layout.setHint(textAmount);

                                // Replaces the raw digits with the grouped form, for example 1234
                                // becomes "1,234" with the locale's grouping separator.
                                editText.setText(moneyFormat.format(amount));
                                // Moves the cursor to the end, since setText would otherwise leave
                                // it at the start.
                                editText.setSelection(editText.getText().length());
                                editText.addTextChangedListener(this);
                            }
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // An empty field shows the empty-amount error and resets the hint to the
                        // plain label; any other text clears the error.
                        if (s.toString().isEmpty()) {
                            if (editText.getId() == amountField.getId()) {
                                layout.setError("Số tiền rút không được trống");
                                layout.setHint("Số tiền (VND)");
                                editText.requestFocus();
                            }
                        } else {
                            layout.setError(null);
                        }
                    }


                });
    }

    @Override
    public String getTitle() {
        return "Rút tiền";
    }
}
