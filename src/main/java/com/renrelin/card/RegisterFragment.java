/*
 * Collects a password, its repeat and a phone number, checks them locally, then asks the server to
 * start registration and, on success, opens a follow-up phone-registration screen. onAttach caches
 * the Resources that the click handler later reads for the progress dialog text. The ripple
 * button's completion listener runs the whole check-and-submit chain. The follow-up screen is
 * started for a result, and onActivityResult closes this fragment's activity once that screen
 * reports success.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.andexert.library.RippleView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {
	private EditText passwordEdit;
	private EditText repeatPasswordEdit;
	private EditText phoneNumberEdit;
	private TextInputLayout phoneLayout;
	private RippleView actionButton;
	private User user;
	View rootView;
	private Resources resources;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9999 is the request code used when starting the follow-up screen; RESULT_OK from it ends
        // the host activity, while any other result leaves the user here.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so this is set before any button click can read the
		// dialog strings.
		this.resources = context.getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.get_regiter_code_fragment, container, false);
		passwordEdit = (EditText) rootView.findViewById(R.id.edt_password);
		repeatPasswordEdit = (EditText) rootView.findViewById(R.id.edt_repeat_password);
		phoneNumberEdit = (EditText)rootView.findViewById(R.id.edt_phone_number);
		phoneLayout = (TextInputLayout) rootView.findViewById(R.id.phone_layout);
		actionButton = (RippleView)rootView.findViewById(R.id.action);
		user = new User();
		actionButton.setRippleDuration(200);
		actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {

			// Checks run in a fixed order and stop at the first failure: empty password or phone,
			// short password, mismatched repeat, then phone format. An empty repeat field fails
			// the equality test rather than this check.
			if(passwordEdit.getText().toString().trim().length() == 0 || phoneNumberEdit.getText().toString().trim().length() == 0 ){
				Snackbar.make(rootView,"Vui lòng kiểm tra lại thông tin và thử lại!",Snackbar.LENGTH_LONG).show();
			}else{
				// Length is counted after trimming, but the equality test below compares raw text:
				// a password typed as "abcdefgh " passes here, yet fails against a repeat of
				// "abcdefgh".
				if(passwordEdit.getText().toString().trim().length() < 8){
					Snackbar.make(rootView,"Mật khẩu quá ngắn.",Snackbar.LENGTH_LONG).show();

				}else if(!passwordEdit.getText().toString().equals(repeatPasswordEdit.getText().toString())) {
					Snackbar.make(rootView, "Mật khẩu xác nhận không khớp.", Snackbar.LENGTH_LONG).show();

				}else {
					if (!AppUtils.isValidMobileNumber(phoneNumberEdit.getText().toString().trim())){
						phoneLayout.setError("Số điện thoại không đúng");
						phoneLayout.requestFocus();

					}else {
						// Non-cancelable progress dialog; both callback paths dismiss it first, so
						// the screen is not left blocked after a reply or a connection failure.
						final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title(resources.getString(R.string.title_processing)).content(resources.getString(R.string.msg_waiting)).progress(true, 0).cancelable(false).canceledOnTouchOutside(false).show();

						// The phone number goes in nationality, which the next screen shows in its OTP hint.
						user.setNationality(phoneNumberEdit.getText().toString().trim());
						// The server gets the value AppUtils.md5 makes from the trimmed password,
						// while the plain trimmed password is passed as an extra to the next
						// screen.
						ApiService.requestRegister(getActivity(), AppUtils.md5(passwordEdit.getText().toString().trim()), phoneNumberEdit.getText().toString().trim(),
								new JsonCallback() {
									@Override
									public void onClose() {
										dialog.dismiss();
										Snackbar.make(rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_LONG).show();
									}

									@Override
									public boolean handleResult(JSONObject result) {
										dialog.dismiss();
										try {
											// A reply without status or message throws
											// JSONException, which is only printed, so the user
											// sees no message once the dialog is gone.
											int status = result.getInt("status");
											String message = result.getString("message");
											if (status == 1) {
												Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
												intent.putExtra("fragment", RegisterByPhoneFragment.class.getName());
												intent.putExtra("phoneNumber", phoneNumberEdit.getText().toString().trim());
												intent.putExtra("password", passwordEdit.getText().toString().trim());
												intent.putExtra("user", user);
												// Uses the same request code that onActivityResult
												// checks, so a successful finish on the next screen
												// closes this one too.
												startActivityForResult(intent, 9999);
											} else {
												new MaterialDialog.Builder(getActivity()).title("Thông báo").content(message).positiveText("ĐÓNG").cancelable(true).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										return false;
									}
								});

					}
				}
			}
			}
		});

		setupKeyboardDismiss(rootView);
		return rootView;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public String getTitle() {
		return "LẤY MÃ XÁC NHẬN";
	}

	// Hides the keyboard when any view other than an EditText is touched.
	public void setupKeyboardDismiss(View view){
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					AppUtils.hideKeyboard(getContext(), view);
					// Returning false leaves the event unconsumed, so clicks and scrolling on the
					// touched view still work.
					return false;
				}
			});
		}
		// Recurses into every child, so nested containers get the same listener; a view's existing
		// touch listener is replaced.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupKeyboardDismiss(innerView);
			}
		}
	}
}
