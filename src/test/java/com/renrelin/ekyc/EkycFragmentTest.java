/*
 * Tests the identity-verification flow through the server's eKYC API, as EkycApi exposes it. The
 * home screen's verify button opens EkycFragment in SingleFragmentActivity. The fragment checks
 * the typed document number, opens a session on the server and starts the external EkycActivity
 * module. When the person quits the module, the session records the step and outcome and the host
 * shows a result dialog. Each test signs in one account and reads that account's session back to
 * see what the app sent.
 */
package com.renrelin.ekyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvovo.ekycvideouploading.EkycActivity;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.EkycApi;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EkycFragmentTest {
    private StandInServer server;
    private StandInServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        account = AppHost.loggedIn(server, "0912000111", "secret1", 0);
        // The account starts with ekyc NONE, the state in which the test expects the home screen
        // to show btnVerify.
        account.ekyc = "NONE";
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void verifyBannerOpensEkycForTheTypedIdAndReportsTheOutcome() throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppHost.await(() -> home.findViewById(R.id.btnVerify).isShown());
        home.findViewById(R.id.btnVerify).performClick();
        AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent hostIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(EkycFragment.class.getName(), hostIntent.getStringExtra("fragment"));
        // Robolectric does not launch started activities itself, so the host is built from the
        // captured intent.
        SingleFragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, hostIntent).setup().get();

        ((EditText) host.findViewById(R.id.txtGTTT)).setText("012345678");
        // Nine digits with the CMND card chosen. The wait covers both the server session and the
        // module launch before either is read.
        host.findViewById(R.id.card_cmnd).performClick();
        AppHost.await(() -> EkycApi.of(server).sessionOf(account) != null && shadowOf(host).peekNextStartedActivity() != null);
        EkycApi.Session session = EkycApi.of(server).sessionOf(account);
        assertEquals("CMND", session.idCardType);
        assertEquals("012345678", session.idCardNo);

        Intent moduleIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(EkycActivity.class.getName(), moduleIntent.getComponent().getClassName());
        EkycActivity module = Robolectric.buildActivity(EkycActivity.class, moduleIntent).setup().get();
        // The session's PIN and EkycModuleManager.videoRecordInfo must both be set before the exit
        // is triggered.
        AppHost.await(() -> session.pin != null && EkycModuleManager.videoRecordInfo != null);
        assertNotNull(session.pin);

        // The person leaves at the first screen: the module logs the step and the host reports EXITED.
        module.findViewById(com.dalvovo.ekycvideouploading.R.id.toolbarCloseBtn).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait passes over any progress dialog. Only a showing MaterialDialog without a
        // progress bar counts as the result, and the server must already hold the quit step and
        // result.
        AppHost.await(() -> session.quitStep != null && session.result != null && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() == null);
        assertEquals("SELFIE", session.quitStep);
        assertEquals("EXITED", session.result);
        assertEquals("Xác minh không thành công", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void numberThatDoesNotFitItsDocumentIsRefusedAndNothingStarts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
        intent.putExtra("fragment", EkycFragment.class.getName());
        SingleFragmentActivity host = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();

        ((EditText) host.findViewById(R.id.txtGTTT)).setText("01234");
        // Five digits do not fit the chosen document, so the fragment must show the error text,
        // start no activity and open no session on the server.
        host.findViewById(R.id.card_cmnd).performClick();
        AppHost.await(() -> AppHost.visibleTexts(host.getWindow().getDecorView()).contains("Số giấy tờ không hợp lệ"));

        assertTrue(AppHost.visibleTexts(host.getWindow().getDecorView()).contains("Số giấy tờ không hợp lệ"));
        assertNull(shadowOf(host).getNextStartedActivity());
        assertNull(EkycApi.of(server).sessionOf(account));
    }
}
