/*
 * Scans a QR payment code from the camera, a gallery image, an intent extra or a deep link, and
 * sends every decoded string through onScanResult. onScanResult parses the string into a
 * QrPayload, and openPaymentScreen picks the next step. When the caller passed earlier records as
 * "listQR", handleRecord checks the new record against them and returns it as this activity's
 * result. Otherwise a single-use or multi-use payment screen starts with request code 258, and
 * onActivityResult passes its successful result back to this activity's caller. The camera preview
 * is released in onPause and its scan thread is started again in onResume.
 */
package com.brarador.qr.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.brarador.qr.CameraPreview;
import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;
import com.brarador.qr.QrDecoder;
import com.brarador.qr.QrPayload;
import com.brarador.qr.StringResourceIds;
import com.brarador.qr.dialog.NoticeDialog;
import com.brarador.qr.text.AmountFormatter;

import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QRActivity extends AppCompatActivity implements CameraPreview.ScanCallback {

    private CameraPreview cameraPreview;
    private TextView flashIcon;
    private TextView titleView;
    /**
     * Records the caller already collected, read from the "listQR" JSON extra. While this is
     * non-null, each scan is checked against it by handleRecord instead of opening a payment
     * screen.
     */
    private List<QrPayload> qrRecords;
    private String merchantUrl;
    /**
     * Set only by parseDeepLink, and forwarded only to the one-time payment screen.
     */
    private String callbackUrl;
    private int theme;
    private String lang;
    /**
     * Created on first use by getDialog and then reused for every notice this activity shows.
     */
    NoticeDialog dialog;
    private String currencyType;

    static {
        // Runs once when the class loads, so AppCompat can load vector drawables from resources on
        // older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Posts its work to the UI thread, so any thread can call it. The right button starts the
     * preview again and dismisses the dialog, so scanning resumes only after the user acknowledges
     * the failure.
     */
    private void showFailDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cameraPreview.startPreview();
                        getDialog().dismiss();
                    }
                };
                NoticeDialog dialog = getDialog();
                dialog.reset();
                dialog.setMessage(getString(StringResourceIds.fail_qr));
                dialog.setRightListener(listener);
                dialog.setCancelEnabled(true);
            }
        });
    }
    private NoticeDialog getDialog() {
        if (dialog == null) {
            dialog = new NoticeDialog(this);
        }
        return dialog;
    }

    /**
     * Without storage permission it only requests it and returns; onRequestPermissionsResult calls
     * pickImage again once the permission is granted. The picked image comes back to
     * onActivityResult under request code 105.
     */
    private void pickImage() {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The constant is used here only as a request code; onRequestPermissionsResult
                // matches the same constant to tell this request apart from the camera request.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AmountFormatter.LARGE_TEXT_SIZE);
                return;
            }
            Intent intent = new Intent();
            try {
                String man = Build.MANUFACTURER;
                // Uses the media-store pick action for one manufacturer and a generic image
                // chooser on other devices. An empty manufacturer string takes the generic branch.
                if (!TextUtils.isEmpty(man) && man.equalsIgnoreCase("samsung")) {
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                }
                startActivityForResult(Intent.createChooser(intent, "Chọn ảnh QrCode"), 105);
            } catch (Exception ex) {
                ex.printStackTrace();
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Chọn ảnh QrCode"), 105);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches by the clicked view's id. The flash icon's selected state mirrors the preview's
     * flash state after each toggle, and the merchant button opens the browser screen with this
     * activity's theme and language.
     */
    public void IconClick(View v) {
        int id = v.getId();
        if (id == IdRes.flash_icon) {
            cameraPreview.toggleFlash();
            flashIcon.setSelected(cameraPreview.isFlashOn());
        } else if (id == IdRes.libary_btn) {
            pickImage();
        } else if (id == IdRes.marchant_support) {
            Intent intent = new Intent(this, Browser.class);
            intent.putExtra("title", getString(StringResourceIds.merchant));
            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);
            // If merchantUrl is null, trim() throws; the exception is printed and the browser
            // still starts, just without a "url" extra.
            try {
                intent.putExtra("url", merchantUrl.trim());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 105 is the gallery pick and request 258 is a payment screen started by
        // openPaymentScreen.
        if (requestCode == 105 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();
            try {
                if (selectedImage.toString().contains("/1/1/content://media/")) {
                    String image = selectedImage.toString().replace("/1/1/content://media/", "content://media/");
                    selectedImage = Uri.parse(image);
                }
                QrDecoder barcodeReader = QrDecoder.getInstance(this);
                Bitmap bmp = barcodeReader.loadBitmap(selectedImage, this);
                String imagePayload = barcodeReader.decode(bmp);
                if (!TextUtils.isEmpty(imagePayload)) {
                    // A decoded image takes the same path as a camera scan.
                    onScanResult(imagePayload);
                } else {
                    NoticeDialog dialog = getDialog();
                    dialog.reset();
                    dialog.setMessage(getString(StringResourceIds.fail_qr));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                showFailDialog();
            }
        } else if (resultCode == RESULT_OK && requestCode == 258 && data != null) {
            // The payment screen's result intent goes unchanged to this activity's caller, and
            // scanning ends.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Theme and language are read first because setTheme must run before setContentView to
        // affect the inflated layout.
        theme = getIntent().getIntExtra("theme", 0);
        lang = getIntent().getStringExtra("lang");
        if (theme != 0) {
            setTheme(theme);
        }
        setContentView(LayoutIds.activity_qr_pay);
        this.titleView = (TextView) findViewById(IdRes.title_page);
        this.titleView.setText(StringResourceIds.scanner_qr);
        View backbtn = findViewById(IdRes.btn_left);
        if (backbtn != null) {
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        merchantUrl = getIntent().getStringExtra("merchant");
        currencyType = getIntent().getStringExtra("currencyType");
        // The currency type selects the separator mode on the shared formatter singleton, which
        // later formats amounts in the payment rows.
        AmountFormatter.getInstance().setSeparatorMode(currencyType);
        flashIcon = (TextView) findViewById(IdRes.flash_icon);
        cameraPreview = (CameraPreview) findViewById(IdRes.videoSurface);
        // Without camera permission the preview is not initialized here; once the permission is
        // granted, onRequestPermissionsResult relaunches the activity so this branch initializes
        // it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, AmountFormatter.SMALL_TEXT_SIZE);
        } else {
            cameraPreview.initialize(this);
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // "listQR" takes precedence, so the logTag extra is read only when no list is given.
            // That payload is processed at once and then removed, so a relaunch with the same
            // intent (see onRequestPermissionsResult) does not process it again.
            if (extras.containsKey("listQR")) {
                this.qrRecords = AmountFormatter.getInstance().getGson().fromJson(extras.getString("listQR"), new TypeToken<List<QrPayload>>() {
                }.getType());
            } else if (extras.containsKey(AmountFormatter.getInstance().logTag)) {
                onScanResult(extras.getString(AmountFormatter.getInstance().logTag));
                getIntent().removeExtra(AmountFormatter.getInstance().logTag);
            }
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the screen leaves the foreground; onResume starts the scan
        // thread again.
        cameraPreview.release();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request asks for a single permission. A
        // camera grant relaunches this activity with the same intent and no transition, then
        // finishes the old instance. A storage grant retries pickImage. A denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == AmountFormatter.SMALL_TEXT_SIZE) {
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                finish();
            } else if (requestCode == AmountFormatter.LARGE_TEXT_SIZE) {
                pickImage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraPreview.startScanThread();
    }

    @Override
    protected void onStart() {
        // Runs on every start while the launching intent still carries a data URI; the URI is
        // cleared once read, so the same link is not parsed again after returning from another screen.
        super.onStart();
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            intent.setData(null);
            final String url = data.toString();
            if (!TextUtils.isEmpty(url)) {
                parseDeepLink(url);
            }
        }
    }

    /**
     * Both groups are greedy: group 1 runs from "view?data=" to the last "&callbackurl=", and
     * group 2 is the rest of the string. For example, "...view?data=abc%3D&callbackurl=cb" gives
     * the payload "abc=" and callbackUrl "cb". Only the data part is URL-decoded. Malformed input
     * is printed and ignored.
     */
    private void parseDeepLink(String url) {
        try {
            Pattern pattern = Pattern.compile("view\\?data=" + "(.*)&callbackurl=" + "(.*)");
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                callbackUrl = matcher.group(2);
                String payload = URLDecoder.decode((matcher.group(1)));
                onScanResult(payload);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when any stored record has a non-empty terminal id equal to the new record's
     * id. Stored records with an empty id never match. It expects qrRecords to be non-null, which
     * handleRecord checks first.
     */
    private boolean isDuplicate(QrPayload record) {
        for (QrPayload r : qrRecords) {
            if (!TextUtils.isEmpty(r.getTerminalId()) && r.getTerminalId().equals(record.getTerminalId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the scanner with request code 258. On success the caller receives either a payment
     * screen's result or, in list mode, the scanned record as JSON under the logTag key.
     */
    public static void start(Activity activity, String currency, String merchant, String lang, int theme) {
        Intent intent = new Intent(activity, QRActivity.class);
        intent.putExtra("merchant", merchant);
        intent.putExtra("lang", lang);
        intent.putExtra("theme", theme);
        intent.putExtra("currencyType", currency);
        activity.startActivityForResult(intent, 258);
    }

    /**
     * Does nothing when the list is null or empty. The new record is checked in this order:
     * account number against the first record, terminal label against the first record, duplicate
     * terminal id, and then multi-use type. The first check that fails shows its message, with a
     * button that resumes the preview. The account and label checks are skipped when the first
     * record's value is empty.
     */
    private void handleRecord(QrPayload record) {
        if (qrRecords == null || qrRecords.isEmpty()) return;
        record.getRawPayload();
        QrPayload firstQr = qrRecords.get(0);
        if (!TextUtils.isEmpty(firstQr.getAccountNumber()) && !firstQr.getAccountNumber().equals(record.getAccountNumber())) {
            NoticeDialog dialog = getDialog();
            dialog.reset();
            dialog.setMessageRes(StringResourceIds.error_merchan_id);
            dialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraPreview.startPreview();
                    getDialog().dismiss();
                }
            });
            dialog.setCancelEnabled(true);

        } else if (!TextUtils.isEmpty(firstQr.getTerminalLabel()) && !firstQr.getTerminalLabel().equals(record.getTerminalLabel())) {
            NoticeDialog dialog = getDialog();
            dialog.reset();
            dialog.setMessageRes(StringResourceIds.error_tid_id);
            dialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraPreview.startPreview();
                    getDialog().dismiss();
                }
            });
            dialog.setCancelEnabled(true);
        } else if (isDuplicate(record)) {
            NoticeDialog dialog = getDialog();
            dialog.reset();
            dialog.setMessageRes(StringResourceIds.error_same_product);
            dialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraPreview.startPreview();
                    getDialog().dismiss();
                }
            });
            dialog.setCancelEnabled(true);
        } else if (record.getType() != QrPayload.TYPE_MULTI_USE) {
            NoticeDialog dialog = getDialog();
            dialog.reset();
            dialog.setMessageRes(StringResourceIds.error_payment_type);
            dialog.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraPreview.startPreview();
                    getDialog().dismiss();
                }
            });
            dialog.setCancelEnabled(true);
        } else {
            // Every check passed: the record is returned to the caller as JSON under the logTag
            // key, and the scanner closes.
            Intent i = new Intent();
            i.putExtra(AmountFormatter.getInstance().logTag, AmountFormatter.getInstance().getGson().toJson(record));
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onScanResult(String payload) {
        // A null payload, a payload that does not parse, or one that parses as TYPE_UNKNOWN all
        // end in the failure dialog.
        if (payload == null) {
            showFailDialog();
            return;
        }
        QrPayload record = QrPayload.parse(payload);
        if (record != null && record.getType() != QrPayload.TYPE_UNKNOWN) {
            openPaymentScreen(record);
        } else {
            showFailDialog();
        }
    }

    /**
     * In list mode, handleRecord runs on the UI thread because it shows dialogs and may finish the
     * activity. Otherwise the record's type picks the screen: one-time goes to the single screen
     * (with the deep-link callback when present), multi-use to the double screen, and special to
     * the single screen without a callback. Other types do nothing. Every screen uses request 258,
     * so onActivityResult forwards a successful result.
     */
    private void openPaymentScreen(final QrPayload payload) {
        if (qrRecords != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleRecord(payload);
                }
            });
        } else if (QrPayload.TYPE_ONE_TIME == payload.getType()) {
            Intent intent = new Intent(this, PaymentQRSingleActivity.class);
            intent.putExtra(AmountFormatter.getInstance().logTag, AmountFormatter.getInstance().getGson().toJson(payload));
            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);
            if (!TextUtils.isEmpty(callbackUrl)) {
                intent.putExtra("call_back", callbackUrl);
            }
            startActivityForResult(intent, 258);
        } else if (QrPayload.TYPE_MULTI_USE == payload.getType()) {
            Intent intent = new Intent(this, PaymentQRDoubleActivity.class);
            intent.putExtra(AmountFormatter.getInstance().logTag, AmountFormatter.getInstance().getGson().toJson(payload));
            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);
            startActivityForResult(intent, 258);
        } else if (QrPayload.TYPE_SPECIAL == payload.getType()) {
            Intent intent = new Intent(this, PaymentQRSingleActivity.class);
            intent.putExtra(AmountFormatter.getInstance().logTag, AmountFormatter.getInstance().getGson().toJson(payload));
            intent.putExtra("theme", theme);
            intent.putExtra("lang", lang);
            startActivityForResult(intent, 258);
        }
    }

    @Override
    public void onCameraError() {

    }

}
