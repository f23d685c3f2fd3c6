/*
 * Shows three on/off account settings and opens the password-change and account-verification
 * screens. On view creation it loads user info from the server, stores it in the application
 * controller and UserInfoStore, and then fetches the setting flags. These flags land in the
 * UserInfoVnp fields level (share_location), score (fingerprint) and gender (login_alert), and
 * they drive the three icons. Each toggle flips its field, saves it locally and sends all three
 * values through updateSettings. Turning fingerprint on needs createKey and then initCipher, in
 * that order, and only a successful scan in FingerprintHandler sets score to 1.
 */
package com.renrelin;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.ChangePasswordFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.utils.AppUtils;
import com.renrelin.verify_account.RegistrationFormFragment;
import com.renrelin.verify_account.VerifyAccountFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDoneCallback so onDone can fill in the package name text. The userInfo field is
 * shared by the load callbacks, the click handlers and FingerprintHandler.
 */
public class SettingsFragment extends BaseFragment implements OnDoneCallback {

    /**
     * Every Snackbar in this class is anchored to this view, so it must be inflated before any
     * request callback runs.
     */
    View rootView;

    private TextView packageNameText;
    private ImageView touchIdIcon;
    private ImageView warningIcon;
    private ImageView shareLocationIcon;
    /**
     * Built once in onCreateView and reused for every fingerprint attempt. It is shown when a scan
     * starts and is closed by the button, by the failed-precondition path or by
     * FingerprintHandler.
     */
    public MaterialDialog fingerprintDialog;
    /**
     * Set by createKey and read by initCipher, so createKey must run first.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    /**
     * Set by FingerprintHandler.authenticate for each scan so the dialog button and onDestroyView
     * can cancel it. It stays null until the first scan.
     */
    private CancellationSignal fingerprintCancellation;
    private LinearLayout verifyAccountLayout;
    private LinearLayout changePassLayout;
    /**
     * Starts as the controller's cached copy and is replaced by the parsed server info after a
     * successful getDisplayTitle. Every toggle mutates this same object before saving and sending
     * it.
     */
    UserInfoVnp userInfo;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.setting);
    }

    /**
     * Runs two chained requests. The settings request starts only after the user-info request
     * succeeds, because its flags are written into the freshly parsed userInfo. The loading
     * indicator is shown before each request and hidden in each callback.
     */
    public void getDisplayTitle() {
        ((BaseActivity) getActivity()).showProcessing();
        ApiService.getUserInfo(getContext(), new JsonCallback() {
            @Override
            public boolean handleResult(final JSONObject response) {
                // Loading is hidden before the attached check, so the indicator does not stay up
                // when the fragment has left but the activity is still alive.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoading();
                }

                // A detached fragment or an empty response returns at once, so no view or Snackbar
                // is touched.
                if (!isAdded() || getActivity() == null || response == null) {
                    return false;
                }

                try {
                    // Success needs both status 1 and code SUCCESS, otherwise the server message
                    // is shown. A missing key throws JSONException, which is only printed, so
                    // nothing is shown.
                    if (response.getInt("status") == 1
                            && response.getString("code").equals("SUCCESS")) {

                        userInfo = AppUtils.parseUserInfo(response);
                        // Stored both in the controller and in UserInfoStore, so other screens and
                        // later loads see the same info.
                        ApplicationController.getInstance().setUserInfoVnp(userInfo);
                        UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);

                        ((BaseActivity) getActivity()).showProcessing();
                        ApiService.getUserSetting(getContext(), new JsonCallback() {
                            @Override
                            public boolean handleResult(JSONObject response) {
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).hideLoading();
                                }

                                if (!isAdded() || getActivity() == null || response == null) {
                                    return false;
                                }

                                try {
                                    if (response.getInt("status") == 1
                                            && response.getString("code").equals("SUCCESS")) {

                                        int level, score, gender;
                                        // A JSON null comes back from getString as the text null
                                        // and maps to 0. For example, share_location null gives
                                        // level 0 and share_location 1 gives level 1. A value that
                                        // is neither null nor numeric throws and ends the whole
                                        // update.
                                        level = !"null".equals(response.getJSONObject("data").getString("share_location")) ? response.getJSONObject("data").getInt("share_location") : 0;
                                        score = !"null".equals(response.getJSONObject("data").getString("fingerprint")) ? response.getJSONObject("data").getInt("fingerprint") : 0;
                                        gender = !"null".equals(response.getJSONObject("data").getString("login_alert")) ? response.getJSONObject("data").getInt("login_alert") : 0;

                                        // The odd field names carry the settings: level holds
                                        // share_location, score holds fingerprint and gender holds
                                        // login_alert. Every updateSettings call uses the same
                                        // mapping.
                                        userInfo.setLevel(level);
                                        userInfo.setScore(score);
                                        userInfo.setGender(gender);

                                        // Only the values 0 and 1 change an icon. Any other value
                                        // leaves the image from the layout.
                                        if (userInfo.getLevel() == 0) {
                                            shareLocationIcon.setImageResource(R.drawable.vnp_unselected);
                                        } else if (userInfo.getLevel() == 1) {
                                            shareLocationIcon.setImageResource(R.drawable.vnp_selected);
                                        }
                                        if (userInfo.getGender() == 0) {
                                            warningIcon.setImageResource(R.drawable.vnp_unselected);
                                        } else if (userInfo.getGender() == 1) {
                                            warningIcon.setImageResource(R.drawable.vnp_selected);
                                        }
                                        // touchIdIcon becomes selected only through the score 1
                                        // branch below.
                                        if (userInfo.getScore() == 0) {
                                            touchIdIcon.setImageResource(R.drawable.vnp_unselected);
                                        } else if (userInfo.getScore() == 1) {
                                            if (userInfo.getLevel() == 0) {
                                                shareLocationIcon.setImageResource(R.drawable.vnp_unselected);
                                            } else if (userInfo.getLevel() == 1) {
                                                shareLocationIcon.setImageResource(R.drawable.vnp_selected);
                                            }
                                            if (userInfo.getGender() == 0) {
                                                warningIcon.setImageResource(R.drawable.vnp_unselected);
                                            } else if (userInfo.getGender() == 1) {
                                                warningIcon.setImageResource(R.drawable.vnp_selected);
                                            }
                                            if (userInfo.getScore() == 0) {
                                                touchIdIcon.setImageResource(R.drawable.vnp_unselected);
                                            } else if (userInfo.getScore() == 1) {
                                                touchIdIcon.setImageResource(R.drawable.vnp_selected);
                                            }
                                        }

                                    } else {
                                        // Any non-success answer shows the server's message text.
                                        Snackbar.make(rootView, response.getString("message"), Snackbar.LENGTH_LONG).show();
                                    }
                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }

                                return false;
                            }

                            @Override
                            public void onClose() {
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                ((BaseActivity) getActivity()).hideLoading();
                                Snackbar.make(rootView, "Không có kết nối Internet", Snackbar.LENGTH_LONG).show();
                            }
                        });

                    } else {
                        Snackbar.make(rootView, response.getString("message"), Snackbar.LENGTH_LONG).show();
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onClose() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).hideLoading();
                Snackbar.make(rootView, "Không có kết nối Internet", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public SettingsFragment() {
        Boolean.valueOf(false);
        Boolean.valueOf(false);
        Boolean.valueOf(false);
    }

    /**
     * Binds the views, builds the fingerprint dialog, starts getDisplayTitle and wires the click
     * handlers. The handlers read userInfo at click time, so they pick up the server copy once it
     * arrives.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        packageNameText = (TextView) rootView.findViewById(R.id.package_name);
        touchIdIcon = (ImageView) rootView.findViewById(R.id.login_with_touch_id);
        warningIcon = (ImageView) rootView.findViewById(R.id.login_warning);
        shareLocationIcon = (ImageView) rootView.findViewById(R.id.share_location);
        getActivity();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("THÔNG BÁO"); //Set your title here
        builder.titleColor(getActivity().getResources().getColor(R.color.colorPrimary)); //Set title color here
        builder.titleGravity(GravityEnum.CENTER);
        builder.content("Bạn hãy xác nhận vân tay để thiết lập đăng nhập"); //Set message in this dialog
        builder.positiveText("Đóng");
        // Closing the dialog cancels the scan and resets the icon. Score stays 0, so nothing is
        // saved or sent.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (fingerprintCancellation != null) {
                    fingerprintCancellation.cancel();
                }
                touchIdIcon.setImageResource(R.drawable.vnp_unselected);
            }

        });
        // The dialog's only button cancels the running scan, so the dialog acts as the visible
        // state of one scan.
        fingerprintDialog = builder.build();
        verifyAccountLayout = (LinearLayout) rootView.findViewById(R.id.verify_account);
        changePassLayout = (LinearLayout) rootView.findViewById(R.id.change_pass);

        getDisplayTitle();

        // Gives the handlers the cached info until a successful getDisplayTitle response replaces
        // it.
        userInfo = ApplicationController.getInstance().getUserInfoVnp();

        // Captured once here. Both layout handlers check this same reference on every click.
        final User currentUser = getApplicationController().getAccount();

        changePassLayout.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // A missing user, phone number or email opens the login screen with request code
                // 1. Otherwise the password-change screen opens.
                if (currentUser == null || TextUtils.isEmpty(currentUser.getPhoneNumber()) || TextUtils.isEmpty(currentUser.getEmail())

                        ) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", ChangePasswordFragment.class.getName());
                    startActivity(intent);
                }
            }
        });

        verifyAccountLayout.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // Same login gate as the password-change entry.
                if (currentUser == null || TextUtils.isEmpty(currentUser.getPhoneNumber()) || TextUtils.isEmpty(currentUser.getEmail())

                        ) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                    startActivityForResult(intent, 1);

                } else {

                    // Three-way choice. If limit is 1, the registration form opens with userInfo
                    // under keyIdDiaChi. Otherwise, if maxLimit is 1, the unverified dialog
                    // appears. Otherwise the verification screen opens with userInfo under info.
                    // Because limit is checked first, it wins when both are 1. The cast requires
                    // the host activity to be a SingleFragmentActivity.
                    if (userInfo.getLimit() == 1) {
                        Intent googApi = new Intent();
                        googApi.putExtra("keyIdDiaChi", userInfo);
                        ((SingleFragmentActivity) getActivity()).showFragment(RegistrationFormFragment.class.getName(), googApi);
                    } else if (userInfo.getMaxLimit() == 1) {
                        AppUtils.showUnverifiedAccountDialog(getActivity());
                    } else {
                        Intent verifyAccountIntent = new Intent();
                        verifyAccountIntent.putExtra("info", userInfo);
                        ((SingleFragmentActivity) getActivity()).showFragment(VerifyAccountFragment.class.getName(), verifyAccountIntent);
                    }
                }
            }
        });

        touchIdIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Turning on: the icon is selected and the dialog shown before any check. If a
                // precondition fails, both are reverted and a toast explains. score becomes 1 only
                // in showResult after a successful scan.
                if (userInfo.getScore() == 0) {
                    touchIdIcon.setImageResource(R.drawable.vnp_selected);

                    fingerprintDialog.show();

                    KeyguardManager keyguardManager = (KeyguardManager) hostActivity.getSystemService(Context.KEYGUARD_SERVICE);
                    FingerprintManager fingerprintManager =
                            (FingerprintManager) hostActivity.getSystemService(Context.FINGERPRINT_SERVICE);

                    // The order matters: each manager is null-checked before it is called, and
                    // permission is checked before the hardware and enrollment queries.
                    if (keyguardManager == null || !keyguardManager.isKeyguardSecure()
                            || fingerprintManager == null
                            || ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
                            || !fingerprintManager.isHardwareDetected()
                            || !fingerprintManager.hasEnrolledFingerprints()) {
                        fingerprintDialog.dismiss();
                        touchIdIcon.setImageResource(R.drawable.vnp_unselected);
                        Toast.makeText(getContext(), "Chưa có cài đặt vân tay trong điện thoại của bạn", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // createKey makes a fresh key under the alias that initCipher then loads. If
                    // initCipher returns false, no scan starts and the dialog stays until closed,
                    // which also resets the icon.
                    createKey();
                    if (initCipher()) {
                        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        FingerprintHandler helper = new FingerprintHandler(getContext());
                        helper.authenticate(fingerprintManager, cryptoObject);
                    }
                } else {
                    // Turning off needs no scan. It takes effect locally and is then sent.
                    touchIdIcon.setImageResource(R.drawable.vnp_unselected);
                    userInfo.setScore(0);
                    UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                    updateSettings(userInfo.getLevel(), userInfo.getGender(), userInfo.getScore(), userInfo);
                }
            }
        });

        warningIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Any gender other than 0 counts as on, so a click sets it to 0.
                if (userInfo.getGender() == 0) {
                    warningIcon.setImageResource(R.drawable.vnp_selected);
                    userInfo.setGender(1);
                    UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                    updateSettings(userInfo.getLevel(), userInfo.getGender(), userInfo.getScore(), userInfo);
                } else {
                    warningIcon.setImageResource(R.drawable.vnp_unselected);
                    userInfo.setGender(0);
                    UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                    updateSettings(userInfo.getLevel(), userInfo.getGender(), userInfo.getScore(), userInfo);
                }
            }
        });

        shareLocationIcon.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // Any level other than 0 counts as on. The literal 1 or 0 passed on equals the new
                // level.
                if (userInfo.getLevel() == 0) {
                    shareLocationIcon.setImageResource(R.drawable.vnp_selected);
                    userInfo.setLevel(1);
                    UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                    updateSettings(1, userInfo.getGender(), userInfo.getScore(), userInfo);
                } else {
                    shareLocationIcon.setImageResource(R.drawable.vnp_unselected);
                    userInfo.setLevel(0);
                    UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                    updateSettings(0, userInfo.getGender(), userInfo.getScore(), userInfo);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending scan so no callback reaches the dialog or icons after the view is
        // gone. onAuthenticationError ignores the error this produces.
        if (fingerprintCancellation != null) {
            fingerprintCancellation.cancel();
        }
        super.onDestroyView();
    }

    //Touch ID
    public boolean initCipher() {
        // AES/CBC/PKCS7 matches the block mode and padding that createKey allows for the key. A
        // mismatch would make cipher.init fail.
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // An AndroidKeyStore must be loaded before use. Its keys take no password, hence the
            // null.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("androidHive",
                    null);
            // The key requires user authentication, so this cipher is usable only once it is
            // wrapped in a CryptoObject and the scan succeeds.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * An inner class, so its callbacks can reach the fragment's dialog, icon and userInfo
     * directly.
     */
    public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
        private Context appContext;
        private CancellationSignal cancellationSignal;

        public FingerprintHandler(Context context) {
            appContext = context;
        }

        public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
            // A new signal for each scan, published to the fragment so it can cancel the current
            // attempt.
            cancellationSignal = new CancellationSignal();
            fingerprintCancellation = cancellationSignal;
            // The permission is checked again because authenticate requires it. Returning here
            // leaves the dialog open with no scan running.
            if (ContextCompat.checkSelfPermission(this.appContext,
                    Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // A cancel through the dialog button or onDestroyView also arrives here as an error.
            // It is ignored so no toast or icon change follows the user's own close.
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                return;
            }
            this.showResult("Đã xảy ra lỗi. Chưa có cài đặt vân tay trong điện thoại của bạn\n" + errString, false);
            fingerprintDialog.dismiss();
            touchIdIcon.setImageResource(R.drawable.vnp_unselected);
        }

        @Override
        public void onAuthenticationFailed() {
            // A non-matching finger does not end the scan, so only a toast is shown and scanning
            // continues.
            this.showResult("Đăng ký vân tay không thành công. Vân tay này không tồn tại", false);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            this.showResult("Trợ giúp\n" + helpString, false);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            this.showResult("Đăng ký vân tay thành công", true);
        }

        /**
         * Only the success path changes state: it hides the dialog, sets score to 1, saves locally
         * and sends the settings. Failure paths only show a toast.
         */
        public void showResult(String message, Boolean successful) {
            if (successful) {
                Toast.makeText(this.appContext, message, Toast.LENGTH_LONG).show();
                fingerprintDialog.hide();
                userInfo.setScore(1);
                UserInfoStore.saveUserInfoVnp(getActivity(), userInfo);
                updateSettings(userInfo.getLevel(), userInfo.getGender(), userInfo.getScore(), userInfo);
            } else {
                Toast.makeText(this.appContext, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Generates an AES key under the alias androidHive in AndroidKeyStore, for encrypt and decrypt
     * with CBC and PKCS7, usable only after user authentication. Each call generates again under
     * the same alias.
     */
    public void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException
                | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            // The store is loaded before key generation, and initCipher loads it again before
            // reading the key.
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("androidHive",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exception) {
            throw new RuntimeException(exception);
        }
    }

    @Override
    public void onDone() {
        // Ignored when the fragment is not attached, since packageNameText belongs to this
        // fragment's view.
        if (!isAdded()) {
            return;
        }

        // Shows displayName - packageName only when the tutorial flag is set, then clears the flag
        // so it happens once.
        if (ApplicationController.getInstance().isTutorialShown()) {
            packageNameText.setText(ApplicationController.getInstance().getUserInfo().getDisplayName() + " - "
                    + ApplicationController.getInstance().getUserInfo().getPackageName());
            ApplicationController.getInstance().setTutorialShown(false);
        }
    }

    /**
     * Argument order is level, gender, score, that is share_location, login_alert, fingerprint.
     * Callers have already changed and saved the local state, and the response content is not
     * checked. Any result only saves info again, and onClose shows a fixed Snackbar.
     */
    private void updateSettings(int level, int gender, int score, final UserInfoVnp info) {

        ApiService.updateSettings(getActivity(), level, gender, score, new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject response) {
                UserInfoStore.saveUserInfoVnp(getActivity(), info);
                return false;
            }

            @Override
            public void onClose() {
                Snackbar.make(rootView, "Vui lòng kiểm tra kết nối Internet !", Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
