/*
 * Shows bank-transfer instructions built from the fragment arguments: the amount, bank name,
 * account holder, account number, branch, and a transfer message taken from the current account.
 * One shared listener copies the text of a tapped field to the clipboard; the amount is not
 * copyable. Two buttons leave the screen. One opens AtmFormFragment inside SingleFragmentActivity
 * with the amount. The other opens the SMS app with every detail prefilled. Both log an analytics
 * event tagged with the bank name and amount.
 */
package com.renrelin.card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.utils.EventNames;

import java.text.DecimalFormat;

public class BankTransferFragment extends BaseFragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer, container, false);
        // getArguments() is used without a null check, so the caller must supply a Bundle. A
        // missing string key shows empty text, and a missing "amount" reads as 0.
        final Bundle arg = getArguments();
        final String bankName = arg.getString("bank_name");
        final String accountName = arg.getString("bank_acc_name");
        final String accountNumber = arg.getString("bank_acc_number");
        final String branch = arg.getString("bank_branch");
        final int glAmount = arg.getInt("amount");

        TextView amount = (TextView)rootView.findViewById(R.id.amount);
        TextView bankNameText = (TextView)rootView.findViewById(R.id.bank_name);
        TextView accountNameText = (TextView)rootView.findViewById(R.id.account_name);
        TextView accountNumberText = (TextView)rootView.findViewById(R.id.account_number);
        TextView branchText = (TextView)rootView.findViewById(R.id.branch);
        TextView message = (TextView)rootView.findViewById(R.id.message);

        // Groups thousands with the default locale's separator, so 1500000 becomes "1,500,000"
        // under an English locale; the dong sign is then appended.
        DecimalFormat formatter = new DecimalFormat("###,###");
        amount.setText(formatter.format(glAmount) + " đ");
        accountNameText.setText(accountName);
        bankNameText.setText(bankName);
        accountNumberText.setText(accountNumber);
        branchText.setText(branch);

        // copies the tapped text to the clipboard
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = ((TextView)v).getText().toString();
                // The listener casts the clicked view to TextView, so it may only be attached to
                // TextViews. It looks up the activity at click time, not when the view is built.
                ClipboardManager clipboard = (ClipboardManager) BankTransferFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", str);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(BankTransferFragment.this.getActivity(), "Đã copy: " + str, Toast.LENGTH_SHORT).show();
            }
        };

        accountNameText.setOnClickListener(clickListener);
        bankNameText.setOnClickListener(clickListener);
        accountNumberText.setOnClickListener(clickListener);
        branchText.setOnClickListener(clickListener);
        // The message field is copyable too, so the user can paste the transfer note exactly as
        // shown.
        message.setOnClickListener(clickListener);

        // The same content string is shown on screen and reused in the SMS body, so the two always
        // match.
        final String content = "Nap vi " + ApplicationController.getInstance().getAccount().getNationality();
        message.setText(content);

        rootView.findViewById(R.id.atm_form_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getActivity(), SingleFragmentActivity.class);
                myIntent.putExtra(
                        "fragment",
                        AtmFormFragment.class.getName());
                // Only the amount is forwarded; the bank details are not passed to the ATM form.
                myIntent.putExtra("amount", glAmount);
                startActivity(myIntent);
                ApplicationController.getInstance().logEvent(EventNames.BANK_TRANSFER, EventNames.ATM_FORM, bankName + " " + glAmount);
            }
        });

        rootView.findViewById(R.id.send_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // An "sms:" URI with no number opens the messaging app with no recipient, and the
                // "sms_body" extra fills in the text.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", "Ngân hàng: " + bankName + ". Chủ tài khoản: " + accountName + ". Số tài khoản: " + accountNumber + ". Chi nhánh: " +branch + ". Noi dung: " + content);
                startActivity(sendIntent);
                ApplicationController.getInstance().logEvent(EventNames.BANK_TRANSFER, EventNames.SEND_SMS, bankName + " " + glAmount);
            }
        });

        return rootView;
    }

    @Override
    public String getTitle() {
        return "Hướng dẫn chuyển khoản";
    }
}
