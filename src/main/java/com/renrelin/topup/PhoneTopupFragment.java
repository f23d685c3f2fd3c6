/*
 * Collects a recipient phone number and an amount for a phone top-up, then opens
 * PhoneTopupConfirmFragment in SingleFragmentActivity with a TopupModel. The amount field is
 * reformatted by a TextWatcher on every change, which also shows the amount in words, and preset
 * buttons feed the same field. The phone number can be typed, picked from contacts through
 * onActivityResult, or prefilled together with the amount from QR JSON passed in the arguments.
 * onCreateView binds the views, parses the QR data and only then calls getDisplayTitle, which
 * needs both.
 */
package com.renrelin.topup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.card.AmountFormatter;
import com.renrelin.card.UpdateProfileFragment;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneTopupFragment extends BaseFragment {
	/**
	 * Parsed from the "dataQr" argument when "fromQRcode" is "1"; getDisplayTitle reads its
	 * mobile, name and amount keys.
	 */
	JSONObject qrData;
	EditText amountInput;
	private TextView button100k, button200k, button500k, button20k, button50k, button300k;
	EditText phoneInput;
	EditText noteInput;
	/**
	 * Set only on submit, from the digits in the amount field.
	 */
	int amount = 0;
	/**
	 * Request code of the contact picker, matched in onActivityResult.
	 */
	int contactRequestCode = 1;
	DecimalFormat moneyFormat = new DecimalFormat("###,###");
	int fromQrCode = 0;

	@Override
	public String getTitle() {
		return "Nạp tiền điện thoại";
	}

	/**
	 * Keys are read in order, so a missing key stops at that point: with "name" missing, the phone
	 * is filled but the note and amount stay empty.
	 */
	public void getDisplayTitle() {
		if (fromQrCode == 1) {
			if (qrData != null) {
				try {
					phoneInput.setText(qrData.getString("mobile"));
					noteInput.setText("Chuyển tiền cho " + qrData.getString("name"));
					// Setting the text fires the amount TextWatcher, which reformats it and fills
					// the wording.
					amountInput.setText(moneyFormat.format(qrData.getInt("amount")));
				} catch (JSONException e) {
					// DO NOTHING
				}
			}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (reqCode == contactRequestCode && resultCode == Activity.RESULT_OK) {

			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				// Request the permission.
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 100);
			} else {
				// Permission granted
				Uri uriContact = data.getData();
				// The picked contact URI yields the contact _ID, and a second query on the phone
				// table by CONTACT_ID then takes the first number found.
				Cursor cursorID = getActivity().getContentResolver().query(uriContact, null, null, null, null);
				if (cursorID.moveToFirst()) {
					//Uri from getData() method will have contact id
					String contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));

					//Using the contact id (in cursor) query the phone number
					Cursor cursorPhone = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[]{String.valueOf(contactID)},
							null);
					if (cursorPhone.moveToNext()) {
						String phoneNumberValue = cursorPhone.getString(cursorPhone.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (phoneNumberValue != null) {
							String sanitizePhoneNumber = AppUtils.sanitizePhoneNumber(phoneNumberValue);
							phoneInput.setText(sanitizePhoneNumber);
						}
					}
					cursorPhone.close();
				}
				cursorID.close();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_teletopup, container, false);
		new DecimalFormat("###,###");

		// Comma grouping for moneyFormat. Parsing strips every character except digits and '+', so
		// the separator does not affect the parsed value.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		moneyFormat.setDecimalFormatSymbols(symbols);

		amountInput = rootView.findViewById(R.id.amount);
		TextView formatText = rootView.findViewById((R.id.text_format));
		TextView txtResetPassword = rootView.findViewById(R.id.password);
		LinearLayout lnResetPassword = rootView.findViewById(R.id.password_layout);
		View lnResetPass = rootView.findViewById(R.id.reset_password);
		ApplicationController.getInstance().getAccount();

		button100k = rootView.findViewById(R.id.k100);
		button200k = rootView.findViewById(R.id.k200);
		button500k = rootView.findViewById(R.id.k500);
		button20k = rootView.findViewById(R.id.k20);
		button50k = rootView.findViewById(R.id.k50);
		button300k = rootView.findViewById(R.id.k300);

		// Each preset writes formatted text, which the TextWatcher below reformats and spells out
		// in words.
		button100k.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				amountInput.setText(moneyFormat.format(100000));
			}
		});
		button200k.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				amountInput.setText(moneyFormat.format(200000));
			}
		});
		button500k.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				amountInput.setText(moneyFormat.format(500000));
			}
		});
		button20k.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				amountInput.setText(moneyFormat.format(20000));
			}
		});
		button50k.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				amountInput.setText(moneyFormat.format(50000));
			}
		});
		button300k.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				amountInput.setText(moneyFormat.format(300000));
			}
		});

		lnResetPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UpdateProfileFragment.resetPassword(getActivity(), rootView, PhoneTopupFragment.this);
			}
		});

		rootView.findViewById(R.id.pick_contact).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pick contact
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, contactRequestCode);
			}
		});

		// The watcher removes itself before rewriting the field, because its own setText would
		// otherwise call it again. It then strips the text to digits, writes the grouped form,
		// moves the cursor to the end and adds itself back. For example, typing "12345" leaves
		// "12,345" in the field.
		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					amountInput.removeTextChangedListener(this);
					long value = 0;
					try {
						// Empty text, or a number beyond long range, fails to parse and leaves 0.
						value = Long.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
					} catch (Exception e) {

					}
					amountInput.setText(moneyFormat.format(value));
					String result = AmountFormatter.formatAmount(value, " đồng");
					// Upper-cases the first letter of the wording from AmountFormatter.
					result = result.substring(0, 1).toUpperCase() + result.substring(1);
					formatText.setText(result);
					amountInput.setSelection(amountInput.getText().length());
					amountInput.addTextChangedListener(this);
				} catch (Exception ex) {
					// Re-added on failure too, so one exception does not stop later formatting.
					amountInput.addTextChangedListener(this);
					ex.printStackTrace();
				}
			}
		});

		// Bound before getDisplayTitle runs at the end, which writes the QR phone number into it.
		phoneInput = rootView.findViewById(R.id.account_number);

		rootView.findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					// The formatted text is stripped back to digits before parsing, so "50,000"
					// gives 50000. Text beyond int range fails to parse and sets amount to 0.
					amount = Integer.valueOf(amountInput.getText().toString().replaceAll("[^\\d+]", ""));
				} catch (Exception e) {
					amount = 0;
				}
				TextInputLayout txtInputLayout = rootView.findViewById(R.id.amount_input);
				// Also catches unparsable text, since the parse failure above sets 0; a minus sign
				// is stripped, so a negative amount cannot occur.
				if (amount == 0) {
					txtInputLayout.setError("Hãy nhập số tiền bạn cần nạp");
					txtInputLayout.setErrorEnabled(true);
					return;
				} else {
					txtInputLayout.setErrorEnabled(false);
				}

				// Trimmed, then checked in order: empty first, then AppUtils.isValidMobileNumber.
				String bankAccount = phoneInput.getText().toString().trim();
				TextInputLayout txtInputPhone = rootView.findViewById(R.id.bank_input);
				if (bankAccount.equals("")) {
					txtInputPhone.setError("Hãy nhập số điện thoại người nhận");
					txtInputPhone.setErrorEnabled(true);
					return;
				} else {
					txtInputPhone.setErrorEnabled(false);
				}

				if (!AppUtils.isValidMobileNumber(bankAccount)) {
					txtInputPhone.setError("Số điện thoại không đúng");
					txtInputPhone.requestFocus();
					return;
				}

				// The model's title carries the phone number, and coins and bonus are 0, so the
				// confirmation screen shows zero fee and discount until a voucher is priced.
				TopupModel topupModel = new TopupModel();
				topupModel.setAmount(amount);
				topupModel.setTitle(bankAccount);
				topupModel.setCoins(0);
				topupModel.setBonus(0);
				topupModel.setDescription("Cước viễn thông");
				// SingleFragmentActivity gets the fragment class name and the model as the "topup"
				// extra, which PhoneTopupConfirmFragment reads from its arguments.
				Intent gotoConfirm = new Intent(getActivity(), SingleFragmentActivity.class);
				gotoConfirm.putExtra("fragment", PhoneTopupConfirmFragment.class.getName());
				gotoConfirm.putExtra("topup", topupModel);
				startActivity(gotoConfirm);
			}
		});

		// Malformed QR JSON only shows a snackbar; qrData stays null and getDisplayTitle prefills
		// nothing.
		if (getArguments() != null) {
			if (getArguments().getString("fromQRcode") != null) {
				String jsonData = getArguments().getString("dataQr");
				fromQrCode = Integer.parseInt(getArguments().getString("fromQRcode"));
				if (fromQrCode == 1) {
					try {
						qrData = new JSONObject(jsonData);
					} catch (JSONException e) {
						Snackbar.make(rootView, "Không đúng định dạng của ExampleWallet", Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		}
		// Runs last, after qrData is parsed and all inputs and the amount watcher are in place.
		getDisplayTitle();
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 100 is the request made in onActivityResult; a grant only shows a toast, so the
		// contact still has to be picked again.
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getContext(), "onRequestPermissionsResult", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getContext(), "Until you grant the permission, we canot display the names",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
