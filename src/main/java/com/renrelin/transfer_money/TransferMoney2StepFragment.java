/*
 * Second step of a money transfer: it takes the Transfer_item built in step one from its
 * arguments, shows the recipient fields and the total, and sends the updated item under "data" to
 * TransferMoneyFragment2 inside SingleFragmentActivity. The recipient province is picked in
 * ActivityProvince and comes back as a local broadcast named "userAddress". The receiver is
 * registered in onCreateView and unregistered in onDestroyView, and fillFromUser writes the result
 * into the item and the province field. Text watchers set or clear field errors while typing, and
 * validateInput gates the continue button before fillTransferItem copies the form into the item.
 */
package com.renrelin.transfer_money;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.activity.ActivityProvince;
import com.renrelin.card.CardNumberFormatter;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;

public class TransferMoney2StepFragment extends BaseFragment {
    private RippleView continueButton;
    /**
     * Read in onCreate from the "data" argument, the same key TransferMoneyFragment uses for its
     * intent extra. onCreateView reads it for the total, so the arguments must carry it.
     */
    private Transfer_item transferItem;
    private EditText recipientNameInput;
    private EditText recipientMobileInput;
    private EditText idNumberInput;
    private EditText addressInput;
    private EditText provinceInput;
    private TextInputLayout recipientNameLayout;
    private TextInputLayout recipientMobileLayout;
    private TextInputLayout provinceLayout;
    private TextInputLayout addressLayout;
    private  TextView totalText;
   /**
    * Created in onCreateView. The "###,###" pattern groups thousands with the default locale's
    * separator, so 1020000 shows as "1,020,000" in an English locale.
    */
   DecimalFormat amountFormat;

    /**
     * ActivityProvince broadcasts the picked address as "userAddress"; it is handed to fillFromUser.
     */
    private final BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra arrives as null, and fillFromUser ignores null.
            fillFromUser((User) intent.getParcelableExtra("userAddress"));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            transferItem = getArguments().getParcelable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_2step_transfer_money, container, false);
        amountFormat = new DecimalFormat("###,###");
        recipientNameInput = (EditText) view.findViewById(R.id.r_fullname);
        recipientNameLayout = (TextInputLayout) view.findViewById(R.id.iplr_fullname);
        recipientMobileInput = (EditText) view.findViewById(R.id.r_mobile);
        recipientMobileLayout = (TextInputLayout) view.findViewById(R.id.iplr_mobile);
        idNumberInput = (EditText) view.findViewById(R.id.r_gttt);
        TextInputLayout idNumberLayout = (TextInputLayout) view.findViewById(R.id.iplr_gttt);
        provinceInput = (EditText) view.findViewById(R.id.r_addressProvince);
        provinceLayout = (TextInputLayout) view.findViewById(R.id.iplr_address);
        TextView feeText = (TextView) view.findViewById(R.id.money_fee);
        totalText = (TextView)view.findViewById(R.id.total_money);
        addressInput = (EditText) view.findViewById(R.id.r_No_address);
        addressLayout = (TextInputLayout) view.findViewById(R.id.iplr_No_address);


        // With focus turned off, no keyboard opens for this field. A tap starts ActivityProvince
        // instead, and the chosen address comes back through addressReceiver.
        provinceInput.setFocusable(false);
        provinceInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityProvince.class);
                intent.putExtra("fromFragment", "TransferMoney_2stepFragment");
                startActivity(intent);
            }
        });
        // Live error handling covers only these three fields.
        watchInput(recipientNameLayout,recipientNameInput);
        watchInput(recipientMobileLayout,recipientMobileInput);
        watchInput(addressLayout,addressInput);

        // The total is the discount plus the amount. For example, amount 1000000 and discount
        // 20000 display as "1,020,000 VND".
        totalText.setText(amountFormat.format(transferItem.getDiscount() + transferItem.getAmount()) + " VND");



        continueButton = (RippleView) view.findViewById(R.id.tieptuc);
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // fillTransferItem runs only after every check passes, so the item sent onward
                // always carries non-empty recipient fields.
                if(validateInput()) {
                    fillTransferItem();
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", TransferMoneyFragment2.class.getName());
                    intent.putExtra("data", transferItem);
                    startActivity(intent);

                }
            }
        });
        // Paired with the unregister in onDestroyView, so a broadcast that arrives after the view
        // is gone never reaches fillFromUser and its views.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addressReceiver, new IntentFilter("userAddress"));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addressReceiver);
        super.onDestroyView();
    }

    @SuppressLint("NewApi")
    private boolean validateInput() {
        if(recipientMobileInput.getText().toString().trim().isEmpty()){
            recipientMobileLayout.setError("Số điện thoại không được trống");
            recipientMobileInput.requestFocus();
        }else if(recipientNameInput.getText().toString().trim().isEmpty()){
            recipientNameLayout.setError("Họ tên người nhận không được trống");
            recipientNameInput.requestFocus();
        }else if(provinceInput.getText().toString().trim().isEmpty()){
            provinceLayout.setError("Địa chỉ người nhận phải có");
            provinceInput.requestFocus();
        }else if(addressInput.getText().toString().trim().isEmpty()){
            addressLayout.setError("Địa chỉ người nhận phải có");
            addressInput.requestFocus();
        }else
        if (!AppUtils.isValidMobileNumber(recipientMobileInput.getText().toString().trim())) {
            recipientMobileLayout.setError("Số điện thoại không đúng");
            recipientMobileInput.requestFocus();
        }else {
            return true;
        }
        return false;
    }

    /**
     * Copies the form into transferItem and must run only after validateInput succeeds.
     */
    private void fillTransferItem() {
        transferItem.setReceiverPhone(recipientNameInput.getText().toString().trim());
        // The regex keeps only digits and '+', so "0912 345 678" becomes "0912345678".
        String recipientmobile = recipientMobileInput.getText().toString().trim().replaceAll("[^\\d+]", "");
        transferItem.setReceiverName(recipientmobile);
        transferItem.setWardName(idNumberInput.getText().toString().trim());
        // Payment type is always set to 0 on this screen.
        transferItem.setPaymentType(0);
       transferItem.setStreet(addressInput.getText().toString().trim());

    }
    /**
     * Attaches one TextWatcher per field. When the whole text becomes empty, it picks the error
     * message by comparing view ids and puts focus back on that field. Any non-empty text clears
     * the error.
     */
    private void watchInput(final TextInputLayout mTextInputLayout, final EditText mEditText){
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the full current text, so typing one character clears the error at once.
            if (s.toString().isEmpty()) {
                //Tu dong show thong bao cho cac EditText khi de trong
                    if (mEditText.getId() == recipientNameInput.getId()) {

                        mTextInputLayout.setError("Họ tên người nhận không được trống");
                        recipientNameInput.requestFocus();
                    } else if (mEditText.getId() == recipientMobileInput.getId()) {

                        mTextInputLayout.setError("Số điện thoại không được trống");
                        recipientMobileInput.requestFocus();
                    } else if (mEditText.getId() == idNumberInput.getId()) {

                        mTextInputLayout.setError("Số điện thoại không được trống");
                        idNumberInput.requestFocus();
                    } else if (mEditText.getId() == provinceInput.getId()) {

                        mTextInputLayout.setError("Địa chỉ người nhận phải có");
                        provinceInput.requestFocus();
                    }else if (mEditText.getId() == addressInput.getId()) {

                        mTextInputLayout.setError("Địa chỉ người nhận phải có");
                        addressInput.requestFocus();
                    }

                }else {
                    mTextInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the mobile field is reformatted as it changes.
                if (mEditText.getId() == recipientMobileInput.getId()) {
                    try {
                        // The watcher detaches itself before setText, because setText would
                        // otherwise call this same afterTextChanged again and keep recursing. It
                        // is attached again after the cursor is moved.
                        mEditText.removeTextChangedListener(this);
                        final String txCardNumber = CardNumberFormatter.formatCardNumber(mEditText.getText().toString());
                        mEditText.setText(txCardNumber);
                        // Replacing the text would otherwise leave the cursor at the start, so it
                        // is put back at the end.
                        mEditText.setSelection(mEditText.getText().length());
                        mEditText.addTextChangedListener(this);
                        String senderphone = mEditText.getText().toString();

                    } catch (Exception e2) {
                        e2.printStackTrace();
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
    /**
     * Takes the User sent by ActivityProvince. Its province, district and ward values go into
     * transferItem, and its country text is shown in the read-only province field, which is what
     * validateInput checks for emptiness. A null user changes nothing.
     */
    public void fillFromUser(User user){
        if(user!=null){
            transferItem.setProvince(user.getHomeProvince());
            transferItem.setDistrict(user.getWorkProvince());
            transferItem.setWard(user.getBirthProvince());
            provinceInput.setText(user.getCountry());
        }
    }
}
