/*
 * First step of a money transfer: it collects the sender name, mobile, id number, amount, content
 * and a delivery method, then validates them in order. On success it fills a new Transfer_item,
 * adding the sender address from the logged-in account, and opens TransferMoney2StepFragment in
 * SingleFragmentActivity with the item under "data". While the user types, the watchers show
 * empty-field errors. The amount is redisplayed with thousands grouping and a spelled-out hint,
 * and the mobile text is passed through CardNumberFormatter.
 */
package com.renrelin.transfer_money;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.card.AmountFormatter;
import com.renrelin.card.CardNumberFormatter;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;

public class TransferMoneyFragment extends BaseFragment {
    public RippleView continueButton;
    public TextInputLayout senderNameLayout;
    public TextInputLayout senderMobileLayout;
    public TextInputLayout amountLayout;
    public TextInputLayout idNumberLayout;
    public TextInputLayout contentLayout;
    public EditText senderNameInput;
    public EditText senderMobileInput;
    public EditText idNumberInput;
    public EditText contentInput;
    public EditText amountInput;
    public RadioButton counterRadio;
    public RadioButton homeDeliveryRadio;
    public TextInputLayout methodLayout;
    /**
     * Created empty in onCreate, filled by fillTransferItem on continue, and passed on as the
     * "data" extra.
     */
    public Transfer_item transferItem;
    /**
     * Read from ApplicationController only when continuing, so it reflects the account at that
     * moment.
     */
    User user;
    View rootView;
    RadioGroup methodGroup;
   /**
    * Redisplays the amount with thousands grouping. Parsing strips the separators again on each
    * edit.
    */
   DecimalFormat amountFormat=new DecimalFormat("###,###");


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transferItem = new Transfer_item();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transfer_money, container, false);
        senderNameLayout= (TextInputLayout) rootView.findViewById(R.id.l_s_fullname);
        senderNameInput= (EditText) rootView.findViewById(R.id.s_fullname);

        senderMobileInput = (EditText)  rootView.findViewById(R.id.s_mobile);
        senderMobileLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_mobile);

        amountInput = (EditText) rootView.findViewById(R.id.s_amount);
        amountLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_amount);
        idNumberInput = (EditText) rootView.findViewById(R.id.s_gttt);
        idNumberLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_gttt);
        homeDeliveryRadio = (RadioButton) rootView.findViewById(R.id.nhan_tainha);
        counterRadio = (RadioButton) rootView.findViewById(R.id.nhan_quay);
        methodLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_hinhthuc);
        methodGroup= (RadioGroup) rootView.findViewById(R.id.radioGroup);
        contentInput =(EditText) rootView.findViewById(R.id.s_content);
        contentLayout = (TextInputLayout) rootView.findViewById(R.id.ipls_content);
        watchInput(senderNameLayout,senderNameInput);
        watchInput(senderMobileLayout,senderMobileInput);
       watchInput(amountLayout,amountInput);
        watchInput(idNumberLayout,idNumberInput);
        watchInput(contentLayout,contentInput);


        continueButton = (RippleView) rootView.findViewById(R.id.tieptuc);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInput()) {
                    fillTransferItem();
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", TransferMoney2StepFragment.class.getName());
                    intent.putExtra("data", transferItem);
                    startActivity(intent);
                }
            }
        });
        // Any change of selection clears the missing-method error that validateInput sets.
        methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                methodLayout.setError(null);
            }
        });

        return rootView;
    }



    @SuppressLint("NewApi")
    private boolean validateInput() {
        if (senderNameInput.getText().toString().trim().isEmpty()) {
            senderNameLayout.setError("Họ tên người gửi không được trống");
            senderNameInput.requestFocus();
        } else if (senderMobileInput.getText().toString().trim().isEmpty()) {
            senderMobileLayout.setError("Số điện thoại không được trống");
            senderMobileInput.requestFocus();
        } else if (idNumberInput.getText().toString().trim().isEmpty()) {
            idNumberLayout.setError("Số GTTT không được trống");
            idNumberInput.requestFocus();
        } else if (!isPositiveAmount(amountInput.getText().toString())) {
            amountLayout.setError("Số tiền phải lớn hơn 0");
            amountInput.requestFocus();
        } else if (contentInput.getText().toString().trim().isEmpty()) {
            contentLayout.setError("Nội dung không để trống");
            contentInput.requestFocus();
        } else if (!AppUtils.isValidMobileNumber(senderMobileInput.getText().toString().trim())) {
            senderMobileLayout.setError("Số điện thoại không đúng");
            senderMobileInput.requestFocus();
        } else   if (counterRadio.isChecked()|| homeDeliveryRadio.isChecked())
        {
            return true;
        }
        else
        {
          methodLayout.setError("Bạn chưa chọn hình thức nhận tiền");
            return  false;
        }
        return false;
    }

    private boolean isPositiveAmount(String text) {
        // Keeps only digits and '+' before parsing, so "1,250,000" gives 1250000 and true, while
        // "0" gives false. Text with no digits leaves an empty string, which throws
        // NumberFormatException and gives false. So does a value past the long range, or a '+' in
        // the middle such as "1+2".
        try {
            return Long.parseLong(text.trim().replaceAll("[^\\d+]", "")) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void fillTransferItem() {
        // The account's province, district and ward values become the sender address fields below.
        user = ApplicationController.getInstance().getAccount();
        transferItem.setPhone(senderNameInput.getText().toString().trim());
        // Like the amount, the mobile text keeps only digits and '+' before it is stored.
        String sendermobile = senderMobileInput.getText().toString().trim().replaceAll("[^\\d+]", "");
        transferItem.setName(sendermobile);
        // The amount keeps only digits and '+', so "1,250,000" becomes 1250000. validateInput
        // has already checked that this text parses to an amount above zero.
        transferItem.setAmount(Long.parseLong(amountInput.getText().toString().trim().replaceAll("[^\\d+]","")));
        transferItem.setEmail(idNumberInput.getText().toString().trim());
        transferItem.setNote(ApplicationController.getInstance().getUserInfoVnp().getNote());
        transferItem.setSenderProvince(user.getHomeProvince());
        transferItem.setSenderDistrict(user.getWorkProvince());
        transferItem.setSenderWard(user.getBirthProvince());

        transferItem.setRemark(user.getNationality2());

        // Quantity records the delivery method: 2 for the counter and 1 for home delivery.
        // validateInput ensures one of them is checked.
        if (counterRadio.isChecked()) {
            transferItem.setQuantity(2);
        } else if (homeDeliveryRadio.isChecked()) {
            transferItem.setQuantity(1);
        }

    }

    /**
     * Attaches one TextWatcher per field. An empty text sets a field-specific error chosen by view
     * id and refocuses the field. Non-empty text clears the error. afterTextChanged reformats only
     * the amount and mobile fields.
     */
    private void watchInput(final TextInputLayout mTextInputLayout, final EditText mEditText){
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //Tu dong show thong bao cho cac EditText khi de trong
                if (s.toString().isEmpty()){

                    if (mEditText.getId() == senderNameInput.getId()) {

                        mTextInputLayout.setError("Họ tên người nhận không được trống");
                    senderNameInput.requestFocus();
                } else if (mEditText.getId() == senderMobileInput.getId()) {

                        mTextInputLayout.setError("Số điện thoại không được trống");
                        senderMobileInput.requestFocus();
                } else if (mEditText.getId() == idNumberInput.getId()) {

                        mTextInputLayout.setError("Số GTTT không được trống");
                        idNumberInput.requestFocus();
                }else if (mEditText.getId() == contentInput.getId()) {

                        mTextInputLayout.setError("Nội dung chuyển không để trống");
                    contentInput.requestFocus();
                }else if (mEditText.getId() == amountInput.getId()) {

                    mTextInputLayout.setError("Số tiền chuyển không để trống");
                    // afterTextChanged replaces the amount hint with the spelled-out value, so
                    // clearing the field puts the plain label back.
                    mTextInputLayout.setHint("Số tiền");
                    amountInput.requestFocus();
                }

                }else
                    mTextInputLayout.setError(null);

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(mEditText.getId() == amountInput.getId() ) {
                    // An empty amount is left as it is, so the error and the reset hint from
                    // onTextChanged stay.
                    if (!mEditText.getText().toString().equals("")) {
                        mEditText.removeTextChangedListener(this);
                        final long numberAmount;
                        try {
                            // Separators from the earlier formatting are stripped first. If
                            // parsing fails, for example on more than 19 digits, the watcher is
                            // attached again and the text is left as typed.
                            numberAmount=Long.valueOf(mEditText.getText().toString().replaceAll("[^\\d+]",""));
                        } catch (NumberFormatException e) {
                            mEditText.addTextChangedListener(this);
                            return;
                        }
                        String numberString= AmountFormatter.format(numberAmount," đồng");
                        // Upper-cases only the first character of the formatted amount with its "
                        // đồng" suffix.
                        String  numberHint=numberString.substring(0, 1).toUpperCase()+numberString.substring(1);
                        mTextInputLayout.setHint(numberHint);
                        // Typing "1250000" redisplays as "1,250,000". setText runs while the
                        // watcher is detached, so it does not trigger this method again.
                        mEditText.setText(amountFormat.format(numberAmount));
                        // Moves the cursor to the end so typing continues after the last digit.
                        mEditText.setSelection(mEditText.getText().length());
                        mEditText.addTextChangedListener(this);
                    }
                } else if (mEditText.getId() == senderMobileInput.getId()) {
                    try {
                        // Same detach, format and reattach sequence for the mobile field. If the
                        // formatter throws, setText is skipped, the typed text stays as is, the
                        // exception is printed and the watcher is attached again.
                        mEditText.removeTextChangedListener(this);
                        final String txCardNumber = CardNumberFormatter.formatCardNumber(mEditText.getText().toString());
                        mEditText.setText(txCardNumber);
                        mEditText.setSelection(mEditText.getText().length());
                        mEditText.addTextChangedListener(this);
                        String senderphone=mEditText.getText().toString();

                    } catch (Exception e2) {
                        e2.printStackTrace();
                        mEditText.removeTextChangedListener(this);
                        mEditText.addTextChangedListener(this);
                    }
                }
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public String getTitle() {
        return "Chuyển tiền";
    }
}
