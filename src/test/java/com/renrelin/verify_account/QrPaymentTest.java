/*
 * Robolectric tests that drive the app's "Mã QR của tôi" screen from the drawer: they decode the
 * QR bitmap it shows, share it, and scan payment codes chosen from a gallery picture. Payloads are
 * tag-length-value strings built by tlv. qrPicture encodes them into a PNG file that
 * pickFromGallery returns to the scanner as the chosen picture, and the scanner then starts either
 * a single-payment screen or a basket screen. Robolectric does not launch started activities, so
 * each step takes the started intent with started, builds the next activity itself, and
 * returnThrough or receiveResult passes results back up the chain. setUp gives each test a new
 * server, a logged-in user and a fresh QR screen, and tearDown stops the server.
 */
package com.renrelin.verify_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brarador.qr.IdRes;
import com.brarador.qr.StringResourceIds;
import com.brarador.qr.activity.Browser;
import com.brarador.qr.activity.PaymentQRDoubleActivity;
import com.brarador.qr.activity.PaymentQRSingleActivity;
import com.brarador.qr.activity.QRActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.card.WalletScreens;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** My QR code, scan to pay (single and basket) and the merchant page, from the drawer's "Mã QR của tôi". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrPaymentTest {
    /** One-time QR (reference label 01...): merchant account 970436 + 123456, amount 50000 VND. */
    static final String ONE_TIME = tlv("00", "01") + tlv("01", "12") + tlv("26", "970436123456")
            + tlv("59", "SHOP AN") + tlv("54", "50000") + tlv("53", "704")
            + tlv("62", tlv("05", "01" + "2403151230") + tlv("07", "T001"));
    /** A multi-use QR (reference label 02, no date, product PRODA) of the same merchant terminal T001. */
    static final String ITEM_A = tlv("00", "01") + tlv("01", "12") + tlv("26", "970436123456")
            + tlv("59", "SHOP AN") + tlv("54", "12000") + tlv("53", "704")
            + tlv("62", tlv("05", "02" + "0000000000" + "PRODA") + tlv("07", "T001"));

    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's server state.
     */
    private StandInServer server;
    /**
     * Built in setUp, after permissions and the user are in place; myQrCodeShowsTheUserAndShares
     * replaces it once the wallet login is done.
     */
    private QRCodeActivity qrScreen;

    /**
     * Writes the tag, then the value's length as two decimal digits, then the value. For example,
     * tlv("54", "50000") gives "540550000". Values must be at most 99 characters long, because a
     * longer one gets a three-digit length and shifts every field after it.
     */
    static String tlv(String tag, String value) {
        return tag + String.format("%02d", value.length()) + value;
    }

    /**
     * The storage root must be set before any screen is built, and the permissions granted before
     * the QR screen is built, so whatever that screen checks during setup already sees them.
     */
    @Before
    public void setUp() throws Exception {
        // The device's public Pictures folder lies under its external storage root, as the FileProvider paths say.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        server = AppHost.start();
        // The account that AppHost.loggedIn sets up gets the name that the decoded QR payload is
        // later searched for.
        AppHost.loggedIn(server, "0912345678", "secret", 0).name = "Nguyen Van An";
        User user = ApplicationController.getInstance().getAccount();
        // The email is given the same text, and updateUser then saves the changed user before the
        // screen reads it.
        user.setEmail("Nguyen Van An");
        ApplicationController.getInstance().updateUser(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // openFromDrawer gives the intent that the drawer entry would launch.
        qrScreen = Robolectric.buildActivity(QRCodeActivity.class, OpenWalletTest.openFromDrawer("Mã QR của tôi"))
                .setup().get();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Copies the pixels row by row, with the stride equal to the width, into ARGB ints. It
     * binarizes them with HybridBinarizer and reads them with ZXing's QRCodeReader, which throws
     * and so fails the test when no QR code is found.
     */
    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** A gallery picture holding the QR of payload. */
    static Uri qrPicture(String payload) throws Exception {
        // Encodes the payload as a 300×300 QR module matrix, whose get(x, y) takes the column
        // first.
        BitMatrix matrix = new MultiFormatWriter().encode(payload, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules become black and the rest white, so the scanner sees full contrast.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The next activity started for a result, of class type (earlier starts of other screens are skipped). */
    static Intent started(Activity from, Class<?> type) {
        // Drains the queue of intents started for a result. It skips intents with no component,
        // such as choosers, and intents for other classes, and those skipped entries are gone for
        // later calls. It throws an AssertionError when no intent matches.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName())) {
                return next.intent;
            }
        }
        throw new AssertionError(type.getName() + " was not started");
    }

    /** Scan tab → scanner → gallery pick of payload; returns the scanner. */
    private QRActivity scanFromGallery(String payload) throws Exception {
        // The scan button starts QRActivity for a result, which started then takes from the queue.
        qrScreen.findViewById(R.id.btn_scan_qrcode).performClick();
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, started(qrScreen, QRActivity.class)).setup().get();
        pickFromGallery(scanner, payload);
        return scanner;
    }

    /** The scanner's gallery button, and the picture of payload chosen in the gallery. */
    static void pickFromGallery(QRActivity scanner, String payload) throws Exception {
        // The gallery button starts a chooser for a result. The loop keeps the last ACTION_CHOOSER
        // intent and drops everything else from the queue.
        scanner.findViewById(IdRes.libary_btn).performClick();
        Intent pick = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(scanner).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.intent.getAction())) {
                pick = next.intent;
            }
        }
        // Robolectric matches the result to the request by the started intent, so the chooser
        // intent itself is passed back, with the QR picture's Uri as data.
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture(payload)));
    }

    /** Hands the result of the screen that scanner opened back up to the QR screen. */
    private void returnThrough(QRActivity scanner, Activity payment, Intent paymentStart) {
        // Forwards the payment screen's result code and data into the scanner under the intent
        // that the scanner used to start it. The scanner's own result then goes to the QR screen.
        shadowOf(scanner).receiveResult(paymentStart, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        // started already consumed the intent that the QR screen started, so an intent naming the
        // same component is rebuilt to identify that request.
        Intent toScanner = new Intent(qrScreen, QRActivity.class);
        shadowOf(qrScreen).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Login goes through the wallet's own login screen, and a new QR screen is then built, because
     * the one from setUp was created before the wallet account was stored.
     */
    @Test
    public void myQrCodeShowsTheUserAndShares() throws Exception {
        // Logged in on the wallet's own login screen, which stores the wallet account the QR carries.
        SingleFragmentActivity login = WalletScreens.fromDrawer("Đăng nhập ví");
        WalletScreens.logIn(login, "0912345678", "secret");
        AppHost.await(login::isFinishing);
        qrScreen = Robolectric.buildActivity(QRCodeActivity.class, OpenWalletTest.openFromDrawer("Mã QR của tôi"))
                .setup().get();
        ((ViewPager) qrScreen.findViewById(R.id.view_pager)).setCurrentItem(1);
        ImageView image = qrScreen.findViewById(R.id.qr_code);
        // The cast assumes that the QR image view holds a BitmapDrawable.
        String payload = decode(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertTrue(payload.contains("Nguyen Van An"));
        // The payload is expected to carry the phone number under the JSON key "tk". The payload
        // is passed as the failure message so a mismatch shows what was decoded.
        assertTrue(payload, payload.contains("\"tk\":\"0912345678\""));

        qrScreen.findViewById(R.id.share).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent. That intent's
        // stream Uri must use the app's FileProvider authority.
        Intent chooser = shadowOf(qrScreen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image2 = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renrelin.provider", image2.getAuthority());
    }

    /**
     * The reference label 01 in ONE_TIME leads the scanner to the single-payment screen. After
     * submit, the dialog on the QR screen shows tag 54 (50000) and the part of tag 26 after
     * 970436, so "970436123456" gives "123456".
     */
    @Test
    public void scanOneTimeQrFromGalleryPaysAndReturnsTheRequest() throws Exception {
        QRActivity scanner = scanFromGallery(ONE_TIME);
        Intent toPayment = started(scanner, PaymentQRSingleActivity.class);
        PaymentQRSingleActivity payment = Robolectric.buildActivity(PaymentQRSingleActivity.class, toPayment).setup().get();
        payment.findViewById(IdRes.btn_submit).performClick();

        returnThrough(scanner, payment, toPayment);
        String shown = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertEquals("Yêu cầu thanh toán 50000 cho 123456", shown);
    }

    /**
     * The reference label 02 leads to the basket. Traced: PRODA costs 12000, so the total starts
     * with "12". Adding PRODB at 30000 makes 42000, and raising PRODB to 2 makes 12000 + 60000 =
     * 72000, shown as "72". Deleting PRODA leaves 60000, shown as "60". Only the prefix is
     * checked, because the total's formatting is not asserted.
     */
    @Test
    public void basketAddsRemovesAndTotals() throws Exception {
        QRActivity scanner = scanFromGallery(ITEM_A);
        Intent toBasket = started(scanner, PaymentQRDoubleActivity.class);
        PaymentQRDoubleActivity basket = Robolectric.buildActivity(PaymentQRDoubleActivity.class, toBasket).setup().get();
        TextView total = basket.findViewById(IdRes.total_amount);
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("12"));

        addToBasket(basket, "PRODB");
        RecyclerView list = basket.findViewById(IdRes.items);
        // The list needs a measure and layout pass before it creates view holders; without it,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(IdRes.add).performClick();
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("72"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(IdRes.delete).performClick();
        // Removal takes effect only after the confirm dialog's right button is pressed.
        ShadowDialog.getLatestDialog().findViewById(IdRes.bt_right).performClick();
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("60"));
    }

    /** The basket's "more" button, and the scan of ITEM_A's terminal with the product code product. */
    private static void addToBasket(PaymentQRDoubleActivity basket, String product) throws Exception {
        // The "more" button starts a new scanner for a result. That scanner's result goes straight
        // back to the basket under the same intent.
        basket.findViewById(IdRes.btn_more).performClick();
        Intent add = started(basket, QRActivity.class);
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, add).setup().get();
        // The payload is ITEM_A with the amount set to 30000 and the product code swapped. "30000"
        // is as long as "12000", and the product code must be five characters, because the length
        // fields of tags 62 and 05 are not rewritten.
        pickFromGallery(scanner, ITEM_A.replace(tlv("54", "12000"), tlv("54", "30000")).replace("PRODA", product));
        shadowOf(basket).receiveResult(add, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Traced: PRODA is raised to 2, given a note and deleted, which leaves only the PRODB row.
     * Adding PRODC then brings two rows, which reuse the view holders of the earlier rows. Each
     * row must show its own quantity "01", an empty note and a disabled minus button, and no state
     * may carry over from the deleted PRODA row.
     */
    @Test
    public void basketRowReusedForAnotherItemShowsThatItemsQuantityNoteAndButtons() throws Exception {
        PaymentQRDoubleActivity basket = Robolectric.buildActivity(PaymentQRDoubleActivity.class,
                started(scanFromGallery(ITEM_A), PaymentQRDoubleActivity.class)).setup().get();
        RecyclerView list = basket.findViewById(IdRes.items);
        addToBasket(basket, "PRODB");
        // AppHost.await polls until the rows are laid out and the item animations have finished,
        // because holders are found only after that.
        AppHost.await(() -> list.getChildCount() == 2 && !list.isAnimating());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(IdRes.add).performClick();
        ((TextView) first.findViewById(IdRes.note)).setText("giao truoc 5h");
        first.findViewById(IdRes.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.bt_right).performClick();
        AppHost.await(() -> list.getChildCount() == 1 && !list.isAnimating());
        // When only one item is left, its row holds no delete view.
        assertNull(list.getChildAt(0).findViewById(IdRes.delete));

        // The rows of PRODB and PRODC (quantity 1, no note) get the holders the two rows had before.
        addToBasket(basket, "PRODC");
        AppHost.await(() -> list.getChildCount() == 2 && !list.isAnimating());
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("row " + i, "01", ((TextView) row.findViewById(IdRes.quantity)).getText().toString());
            assertEquals("row " + i, "", ((TextView) row.findViewById(IdRes.note)).getText().toString());
            assertFalse("row " + i, row.findViewById(IdRes.sub).isEnabled());
        }
    }

    /**
     * Only tag 53 changes, from 704 to 840. The result dialog must still show the bare amount from
     * tag 54, 12000, with no currency code next to it.
     */
    @Test
    public void basketInAnotherCurrencySendsTheTotalWithoutTheCurrencyCode() throws Exception {
        QRActivity scanner = scanFromGallery(ITEM_A.replace(tlv("53", "704"), tlv("53", "840")));
        Intent toBasket = started(scanner, PaymentQRDoubleActivity.class);
        PaymentQRDoubleActivity basket = Robolectric.buildActivity(PaymentQRDoubleActivity.class, toBasket).setup().get();
        basket.findViewById(IdRes.btn_submit).performClick();

        returnThrough(scanner, basket, toBasket);
        String shown = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertEquals("Yêu cầu thanh toán 12000 cho 123456", shown);
    }

    @Test
    public void unreadableQrAndRepeatedProductAreRefused() throws Exception {
        QRActivity scanner = scanFromGallery("not a payment code");
        assertEquals(scanner.getString(StringResourceIds.fail_qr),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(IdRes.tv_content)).getText().toString());

        QRActivity first = scanFromGallery(ITEM_A);
        PaymentQRDoubleActivity basket = Robolectric.buildActivity(PaymentQRDoubleActivity.class,
                started(first, PaymentQRDoubleActivity.class)).setup().get();
        // Scanning ITEM_A a second time from the same basket is refused with error_same_product,
        // and the scanner stays open rather than returning a result.
        basket.findViewById(IdRes.btn_more).performClick();
        QRActivity again = Robolectric.buildActivity(QRActivity.class, started(basket, QRActivity.class)).setup().get();
        pickFromGallery(again, ITEM_A);
        assertEquals(again.getString(StringResourceIds.error_same_product),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(IdRes.tv_content)).getText().toString());
        assertTrue(!again.isFinishing());
    }

    @Test
    public void merchantPageOpensInBrowser() throws Exception {
        // The scanner's merchant support button starts the browser without asking for a result, so
        // the intent is taken with getNextStartedActivity rather than started.
        qrScreen.findViewById(R.id.btn_scan_qrcode).performClick();
        Intent toScanner = started(qrScreen, QRActivity.class);
        QRActivity scanner = Robolectric.buildActivity(QRActivity.class, toScanner).setup().get();
        scanner.findViewById(IdRes.marchant_support).performClick();
        Intent toBrowser = shadowOf(scanner).getNextStartedActivity();
        Browser browser = Robolectric.buildActivity(Browser.class, toBrowser).setup().get();
        // The WebView must load exactly the "merchant" extra that the QR screen put into the
        // intent that started the scanner.
        assertEquals(toScanner.getStringExtra("merchant"), shadowOf((WebView) browser.findViewById(IdRes.webs)).getLastLoadedUrl());
    }
}
