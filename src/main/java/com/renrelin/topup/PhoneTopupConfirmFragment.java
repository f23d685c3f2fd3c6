/*
 * Shows the confirmation screen for one phone top-up, prices it with an optional voucher, and pays
 * it through an OTP step. onCreate reads the TopupModel from the arguments, and onCreateView binds
 * the labels and fills them through getDisplayTitle. The voucher button opens
 * DiscountListFragment, whose choice comes back through onDiscountSelected to applyDiscount; that
 * method asks the server for fee, discount and total and keeps the voucher code in transactionRef.
 * The pay button runs submitTopup, which sends that code and, on success, opens an OTP dialog tied
 * to the returned request_id. submitOtp then confirms the payment and reports the result.
 */
package com.renrelin.topup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONObject;

public class PhoneTopupConfirmFragment extends BaseFragment implements DiscountListFragment.DiscountSelectListener {
	private TopupModel topup;
	private RippleView payButton;
	private TextView mobileText;
	private TextView amountText;
	private TextView feeText;
	private TextView serviceText;
	private RippleView discountButton;
	private TextView discountText;
	private TextView discountAmountText;
	private TextView totalText;
	/**
	 * Voucher code of the last successful applyDiscount reply; it stays null until then, and
	 * submitTopup passes it on unchanged.
	 */
	private String transactionRef;
	DecimalFormat moneyFormat = new DecimalFormat("###,###");

	/**
	 * Set on an OTPMAX reply and cleared when a new OTP dialog opens for a fresh request.
	 */
	private boolean otpMaxReached = false;

	@Override
	public String getTitle() {
		return "XÁC THỰC";
	}

	/**
	 * Opens LoginFragment inside SingleFragmentActivity with request code 1; each server callback
	 * here calls it when a reply has status 0 and code LOGIN_FAIL.
	 */
	private void openLoginScreen() {
		Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
		intent.putExtra("fragment", LoginFragment.class.getName());
		startActivityForResult(intent, 1);
	}

	/**
	 * Created in onCreateView, so getDisplayTitle and every callback that formats with it need the
	 * view to have been created first; its grouping separator comes from the default locale, since
	 * only moneyFormat gets the explicit comma.
	 */
	private DecimalFormat vndFormat;

	/**
	 * Until a voucher is priced, the total label repeats the plain amount, fee shows coins and
	 * discount shows bonus.
	 */
	public void getDisplayTitle() {
		// Without a model the labels keep their layout text.
		if (topup != null) {
			mobileText.setText(topup.getTitle());
			amountText.setText(vndFormat.format(topup.getAmount()) + " vnd");
			feeText.setText(vndFormat.format(topup.getCoins()) + " vnd");
			serviceText.setText(topup.getDescription());
			discountText.setText(vndFormat.format(topup.getBonus()) + " vnd");
			totalText.setText(vndFormat.format(topup.getAmount()) + " vnd");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no "topup" parcelable is present, topup stays null, and the pay and voucher actions
		// both read it.
		if (getArguments() != null) {
			getArguments().getString("param1");
			getArguments().getString("param2");
			topup = (TopupModel) getArguments().getParcelable("topup");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(R.layout.fragment_tele_topup_verify, container, false);

		// Must exist before getDisplayTitle runs below, because that method formats every amount
		// with it.
		vndFormat = new DecimalFormat("###,###");
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		moneyFormat.setDecimalFormatSymbols(symbols);

		mobileText = rootView.findViewById(R.id.mobile);
		amountText = rootView.findViewById(R.id.amount);
		feeText = rootView.findViewById(R.id.fee);
		serviceText = rootView.findViewById(R.id.service);
		discountText = rootView.findViewById(R.id.txtDiscount);
		discountButton = rootView.findViewById(R.id.btnDiscount);
		discountAmountText = rootView.findViewById(R.id.txtdiscount);
		payButton = rootView.findViewById(R.id.btnPay);
		totalText = rootView.findViewById(R.id.total_money);

		// Runs after all findViewById calls, because it writes into those labels.
		getDisplayTitle();
		payButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				submitTopup(topup);
			}
		});

		discountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The voucher list opens over this screen in the same activity, so it hands the
				// choice back to this fragment and back leaves it (onDiscountSelected).
				DiscountListFragment discountList = new DiscountListFragment();
				Bundle args = new Bundle();
				args.putParcelable("TOPUP", topup);
				discountList.setArguments(args);
				// DiscountListFragment reaches this fragment's DiscountSelectListener through the
				// target fragment.
				discountList.setTargetFragment(PhoneTopupConfirmFragment.this, 0);
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, discountList).addToBackStack(null).commit();
			}
		});
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDiscountSelected(Discount.DiscountItem discount) {
		getActivity().onBackPressed();
		applyDiscount(discount);
	}


	/**
	 * Shows a non-cancelable spinner and calls getBillPrice with the amount, the phone number (the
	 * model's title), the voucher code and the service type "TOPUP". A status 1 reply fills fee,
	 * discount and total from its "data" object and records the voucher. Status 0 with LOGIN_FAIL
	 * opens login, and any other reply toasts the server message. onClose, the connection-failure
	 * path, toasts a retry hint.
	 */
	public void applyDiscount(final Discount.DiscountItem discount) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title("Đang thực hiện");
		builder.content("Vui lòng chờ...");
		builder.progress(true, 0);
		builder.cancelable(false);
		final MaterialDialog progressDialog = builder.show();

		ApiService.getBillPrice(getActivity(), topup.getAmount(), topup.getTitle(), discount.getVoucherCode(),
				"TOPUP", new JsonCallback() {
					@Override
					public boolean handleResult(JSONObject data) {
						// The spinner is dismissed before the isAdded check, so it does not stay
						// up when the user has already left the screen.
						progressDialog.dismiss();
						if (isAdded() && getActivity() != null) {
							try {
								// getInt and getString throw JSONException when a key is missing,
								// so every reply needs status, code and message, even on success;
								// the catch below turns that into the generic toast.
								int status = data.getInt("status");
								String code = data.getString("code");
								String message = data.getString("message");

								if (status == 1) {
									JSONObject dataObject = data.getJSONObject("data");
									// The voucher priced here is the one the payment request sends.
									transactionRef = discount.getVoucherCode();
									discountAmountText.setText(discount.getShortDesc());
									feeText.setText(vndFormat.format(dataObject.getInt("fee")) + " vnd");
									discountText.setText(vndFormat.format(dataObject.getInt("discount")) + " vnd");
									// The server total replaces the plain amount that
									// getDisplayTitle showed.
									totalText.setText(vndFormat.format((dataObject.getInt("total"))) + " vnd");

								} else {
									if (status == 0 && code.equals("LOGIN_FAIL")) {
										openLoginScreen();
									} else {
										Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception ex) {

								Toast.makeText(getActivity(), "Lỗi khi lấy dữ liệu.", Toast.LENGTH_LONG).show();
							}
						}

						return false;
					}

					@Override
					public void onClose() {
						progressDialog.dismiss();
						if (isAdded() && getActivity() != null) {
							Toast.makeText(getActivity(), "Lỗi kết nối Internet, vui lòng thử lại", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Sends amount, phone number and transactionRef to createBillPayment. On status 1 the reply's
	 * request_id is kept for submitOtp, and its message becomes the guide text of the OTP dialog;
	 * the other replies are handled as in applyDiscount.
	 */
	public void submitTopup(TopupModel topup) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title("Đang thực hiện");
		builder.content("Vui lòng chờ...");
		builder.progress(true, 0);
		builder.cancelable(false);
		final MaterialDialog progressDialog = builder.show();

		ApiService.createBillPayment(getActivity(), topup.getAmount(), topup.getTitle(),
				transactionRef, new JsonCallback() {
					@Override
					public boolean handleResult(JSONObject data) {
						progressDialog.dismiss();
						if (isAdded() && getActivity() != null) {
							try {
								int status = data.getInt("status");
								String code = data.getString("code");
								String message = data.getString("message");

								if (status == 1) {
									JSONObject dataObject = data.getJSONObject("data");
									String requestID = dataObject.getString("request_id");
									// A fresh request resets the flag, so the new dialog's button
									// submits the code rather than closing.
									otpMaxReached = false;

									// Show OTP input dialog
									final Dialog dialogInput = new Dialog(getActivity());
									dialogInput.requestWindowFeature(Window.FEATURE_NO_TITLE);
									WindowManager.LayoutParams params = dialogInput.getWindow().getAttributes();
									dialogInput.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
									params.dimAmount = 0.0f;
									dialogInput.setContentView(R.layout.dialog_cash_out_password);
									dialogInput.getWindow().setAttributes(params);
									dialogInput.setCancelable(false);
									dialogInput.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									final EditText edtPassCashout = dialogInput.findViewById(R.id.dialog_password);
									// Numeric keyboard, and at most 8 characters.
									edtPassCashout.setInputType(InputType.TYPE_CLASS_NUMBER);
									edtPassCashout.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
									final TextView btnCashout = dialogInput.findViewById(R.id.button_password);
									TextView title = dialogInput.findViewById(R.id.tvTitle);
									title.setText("NHẬP MÃ XÁC THỰC");
									TextView tvGuide = dialogInput.findViewById(R.id.txt_guide);
									tvGuide.setText(message);
									ImageView btnClose = dialogInput.findViewById(R.id.vClose);
									btnClose.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogInput.dismiss();
										}
									});
									btnCashout.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The same button first submits codes; after an OTPMAX
											// reply it closes the dialog and ends the screen
											// instead.
											if (!otpMaxReached) {
												submitOtp(v, dialogInput, requestID, edtPassCashout.getText().toString());
											} else {
												dialogInput.dismiss();
												finishActivity();
											}
										}
									});
									dialogInput.show();
								} else {
									if (status == 0 && code.equals("LOGIN_FAIL")) {
										openLoginScreen();
									} else {
										Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception ex) {
								Toast.makeText(getActivity(), "Lỗi khi lấy dữ liệu.", Toast.LENGTH_LONG).show();
							}
						}

						return false;
					}

					@Override
					public void onClose() {
						progressDialog.dismiss();
						if (isAdded() && getActivity() != null) {
							Toast.makeText(getActivity(), "Lỗi kết nối Internet, vui lòng thử lại", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Confirms the code with confirmBillPayment under requestID. On success the result dialog
	 * reports amount and phone number, and its button finishes the host activity. OTPERR writes
	 * the server message into the OTP dialog for another try. OTPMAX does the same, relabels the
	 * button and sets otpMaxReached. Any other reply shows its message in the result dialog.
	 * onClose dismisses both the spinner and the OTP dialog, so a new code needs a new payment
	 * request from submitTopup.
	 */
	public void submitOtp(View view, final Dialog dialog, String requestID, String otp) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		builder.title("Đang xử lý...");
		builder.content(getActivity().getString(R.string.msg_waiting));
		builder.progress(true, 0);
		builder.cancelable(false);
		builder.canceledOnTouchOutside(false);
		final MaterialDialog progressDialog = builder.build();
		progressDialog.show();

		ApiService.confirmBillPayment(getActivity(), requestID, otp, new JsonCallback() {
			@Override
			public boolean handleResult(JSONObject data) {
				progressDialog.dismiss();
				// Returns early here, unlike the other callbacks, because the result dialog below
				// is built from the activity.
				if (!isAdded() || getActivity() == null) {
					return false;
				}

				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title("THÔNG BÁO");
				builder.titleGravity(GravityEnum.CENTER);
				builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary));
				builder.content("");
				builder.positiveText("ĐÓNG");
				builder.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						getActivity().finish();
					}
				});
				// Every path that shows this dialog sets its content first.
				final MaterialDialog resultDialog = builder.build();

				if (isAdded() && getActivity() != null) {
					try {
						int status = data.getInt("status");
						String code = data.getString("code");
						String message = data.getString("message");

						if (status == 1) {
							SpannableStringBuilder resultMessage = new SpannableStringBuilder();

							// Reports the model's original amount, not the discounted total from
							// applyDiscount.
							String amountText = vndFormat.format(topup.getAmount()) + " VND";
							Spannable spannableAmount = new SpannableString(amountText);
							spannableAmount.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)),
									0, amountText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							Spannable spannableMobile = new SpannableString(topup.getTitle());
							spannableMobile.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.colorPrimary)),
									0, mobileText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							resultMessage.append("Quý khách đã thực hiện nạp tiền thành công ").append(spannableAmount).append(" cho số điện thoại ").append(spannableMobile).append(". " +
									"Chúc quý khách gặp nhiều may mắn!");

							resultDialog.setContent(resultMessage);

							resultDialog.show();
						} else {
							// The OTP dialog stays open and otpMaxReached stays false, so the next
							// tap submits again.
							if (status == 0 && code.equals("OTPERR")) {
								TextView textGuide = dialog.findViewById(R.id.txt_guide);
								textGuide.setText(message);
							} else if (status == 0 && code.equals("OTPMAX")) {
								progressDialog.dismiss();
								TextView textGuide = dialog.findViewById(R.id.txt_guide);
								textGuide.setText(message);

								TextView btnCashout = dialog.findViewById(R.id.button_password);
								btnCashout.setText("ĐÓNG");

								// From here the button's next tap closes the dialog and ends the
								// screen.
								otpMaxReached = true;
							} else {
								resultDialog.setContent(message);

								resultDialog.show();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getActivity(), "Lỗi khi lấy dữ liệu.", Toast.LENGTH_LONG).show();
					}
				}
				return false;
			}

			@Override
			public void onClose() {
				progressDialog.dismiss();
				dialog.dismiss();
			}
		});
	}
}
